/*
 * Adds or removes an image in the user's favorite images. Add POSTs the imageId parameter to the
 * collection path, and Delete targets the id appended to it. Both declare Void results.
 */
package de.mivoro.request;

import com.android.volley.Request;
import com.android.volley.Response;

public class FavoriteImagesRequest {

    public static class Add extends BaseRequest<Void> {

        public Add(int imageId, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
            super(Request.Method.POST, "user/favoriteImages", Void.class, listener, errorListener);
            addParam("imageId", imageId);
        }
    }

    public static class Delete extends BaseRequest<Void> {

        public Delete(int imageId, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
            // For example, imageId 7 gives "user/favoriteImages/7".
            super(Request.Method.DELETE, String.format("user/favoriteImages/%d", imageId), Void.class, listener, errorListener);
        }
    }

}
