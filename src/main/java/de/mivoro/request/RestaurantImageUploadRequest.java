/*
 * Uploads a photo with a title to one restaurant as a multipart form. The constructor builds the
 * body once from two parts: a JPEG part named "file" with a time-based filename, and a plain-text
 * "title" part. getBodyContentType and getBody expose that body to Volley in place of ordinary
 * form parameters. The reply is parsed into a RestaurantImage.
 */
package de.mivoro.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.obreto.android.util.MyLog;
import com.squareup.mimecraft.Multipart;
import com.squareup.mimecraft.Part;

import de.mivoro.model.RestaurantImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

public class RestaurantImageUploadRequest extends BaseRequest<RestaurantImage> {

    /**
     * Joined with FORM_DATA_FILENAME for the file part, used alone for the title part.
     */
    private static final String FORM_DATA_NAME = "form-data; name=\"%s\"";
    private static final String FORM_DATA_FILENAME = "; filename=\"%s\"";
    private static final String FILENAME_CURRENT_TIME = "foto-%d.jpeg";

    private final Multipart mMultipart;

    public RestaurantImageUploadRequest(long restaurantId, File image, final String title, Response.Listener<RestaurantImage> listener,
            Response.ErrorListener errorListener) {
        super(Request.Method.POST, String.format("restaurants/%d/images", restaurantId), RestaurantImage.class,
                listener, errorListener);

        // Current time in milliseconds, so 123456 gives "foto-123456.jpeg".
        final String filename = String.format(FILENAME_CURRENT_TIME, System.currentTimeMillis());

        mMultipart = new Multipart.Builder().type(Multipart.Type.FORM)
                .addPart(new Part.Builder()
                                 .contentDisposition(String.format(FORM_DATA_NAME + FORM_DATA_FILENAME, "file", filename))
                                 .contentType("image/jpeg")
                                 .body(image)
                                 .build())
                .addPart(new Part.Builder()
                                 .contentDisposition(String.format(FORM_DATA_NAME, "title"))
                                 .contentType("text/plain")
                                 .body(title)
                                 .build())
                .build();
    }

    @Override
    public String getBodyContentType() {
        // Taken from the multipart headers so the boundary in the type matches the one writeBodyTo
        // uses.
        return mMultipart.getHeaders().get("Content-Type");
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The body is serialized anew on every call.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            mMultipart.writeBodyTo(out);
            MyLog.i(new String(out.toByteArray(), Charset.forName("UTF-8")));
        } catch (IOException e) {
            // On write failure the request fails instead of sending the partly written bytes.
            MyLog.e(e.getMessage(), e);
            // Wrapped in AuthFailureError because getBody may throw no other checked exception.
            throw new AuthFailureError(e.getMessage(), e);
        }
        return out.toByteArray();
    }
}
