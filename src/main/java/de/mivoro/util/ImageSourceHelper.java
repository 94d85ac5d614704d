/*
 * Supports picking and loading images. It builds a chooser that offers the gallery plus a camera
 * capture into a fixed file under the app's external files folder, resolves the Uri that comes
 * back, decodes it scaled to a target width, and writes a bitmap to a cache file.
 * createImageSourceIntent prepares the capture file that getImageUri falls back to when a result
 * carries no data. decodeUri opens the Uri twice, first to read the size and then to read the
 * pixels.
 */
package de.mivoro.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.Display;
import android.view.WindowManager;

import com.obreto.android.util.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageSourceHelper {

    /**
     * Marker value; decodeUri replaces it with getDisplayWidth.
     */
    public static final int DISPLAY_SIZE = -1;

    /**
     * Builds <external storage>/Android/data/<package>/files/ with a trailing slash, so names are
     * appended directly.
     */
    private static String getCameraImageDirectoryPath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separatorChar + "Android/data/" + context.getPackageName() + "/files/";
    }

    /**
     * For example, the name "avatar" gives ".../files/avatar.jpg".
     */
    public static String getCameraImagePath(Context context, String name) {
        return getCameraImageDirectoryPath(context) + name + ".jpg";
    }

    /**
     * Reads the DATA column for the Uri. Any failure, such as a null cursor, a missing column or
     * an empty cursor, makes it fall back to the Uri's own path.
     */
    public static String getPath(Context context, Uri contentUri) {
        String path;
        Cursor cursor = null;

        try {
            String[] proj = {
                    MediaStore.Images.Media.DATA
            };
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        }
        catch (Exception e) {
            path = contentUri.getPath();
        }
        finally {
            // Closes the cursor on both the success and the failure path.
            if (cursor != null) {
                cursor.close();
            }
        }

        return path;
    }

    public static Intent createImageSourceIntent(Context context, String sourceChooserTitle,
            String imageName) {
        List<Intent> cameraIntents = new ArrayList<Intent>();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // A .nomedia file keeps the media scanner from indexing the captured images in this
        // folder.
        File noMediaFile = new File(getCameraImageDirectoryPath(context) + ".nomedia");
        File file = new File(getCameraImagePath(context, imageName));

        try {
            if (!noMediaFile.exists()) {
                noMediaFile.getParentFile().mkdirs();
                noMediaFile.createNewFile();
            }

            if (!file.exists()) {
                file.createNewFile();
            }
        }
        catch (IOException exception) {
            // A failure is only logged; the capture intent still points at the file.
            MyLog.e("Could not create image storage file.", exception);
        }

        // The camera writes the full image to this file instead of returning it in the result
        // intent.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        cameraIntents.add(captureIntent);

        final Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.putExtra("return-data", true);

        // The gallery pick is the chooser's main target and the camera capture is added as an
        // extra initial choice.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, sourceChooserTitle);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                cameraIntents.toArray(new Parcelable[0]));

        return chooserIntent;
    }

    public static Bitmap decodeUri(Activity activity, Uri selectedImageUri)
            throws FileNotFoundException {
        return decodeUri(activity, selectedImageUri, DISPLAY_SIZE);
    }

    /**
     * A first pass with inJustDecodeBounds reads only the size; the second pass decodes the pixels
     * with a power-of-two sample size.
     */
    public static Bitmap decodeUri(Activity activity, Uri selectedImageUri, final int desiredWidth)
            throws FileNotFoundException {
        int REQUIRED_SIZE = desiredWidth;
        int scale = 1;

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        InputStream input = activity.getContentResolver().openInputStream(selectedImageUri);
        BitmapFactory.decodeStream(input, null, o);
        close(input);

        int width_tmp = o.outWidth;
        int height_tmp = o.outHeight;

        // The display width is looked up only when the caller asked for DISPLAY_SIZE.
        if (REQUIRED_SIZE == DISPLAY_SIZE) {
            REQUIRED_SIZE = getDisplayWidth(activity);
        }

        // Scales the longer side to the target. For a 4000x3000 source and a 1080 target the scale
        // is 0.27, which gives 1080x810.
        float destImgScale = REQUIRED_SIZE / (float) Math.max(width_tmp, height_tmp);
        final int destWidth = Math.round(width_tmp * destImgScale);
        final int destHeight = Math.round(height_tmp * destImgScale);

        // Halves the size while either half is still at least the target. For 4000x3000 and 1080,
        // one halving gives 2000x1500 with scale 2, and then 1000 and 750 both fall below 1080, so
        // the loop stops.
        while (true) {
            if ((width_tmp / 2 < REQUIRED_SIZE) && (height_tmp / 2 < REQUIRED_SIZE)) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        // The stream is opened again because the bounds pass consumed and closed the first one.
        input = activity.getContentResolver().openInputStream(selectedImageUri);
        Bitmap destBitmap = BitmapFactory.decodeStream(input, null, o2);
        close(input);

        // Final exact resize after the power-of-two subsampling; upscales when the source is
        // smaller than the target. Content that is no image decodes to null, which is returned.
        return destBitmap != null ? Bitmap.createScaledBitmap(destBitmap, destWidth, destHeight, true) : null;
    }

    /**
     * A failed close is only logged, so decoding still returns its result.
     */
    private static void close(InputStream input) {
        try {
            input.close();
        }
        catch (IOException exception) {
            MyLog.e("Could not close image stream.", exception);
        }
    }

    @SuppressLint("NewApi")
    private static int getDisplayWidth(Activity activity) {
        Point size = new Point();
        int width = 0;

        WindowManager windowManager = activity.getWindowManager();
        boolean isPortrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            windowManager.getDefaultDisplay().getSize(size);
            width = isPortrait ? size.x : size.y;
        }
        else {
            Display display = windowManager.getDefaultDisplay();
            width = isPortrait ? display.getWidth() : display.getHeight();
        }

        return width;
    }

    public static Uri getImageUri(Context context, Intent intent, String imageName) {
        Uri tempFilePath;

        // Camera capture can return no intent, or one without data, so the preset capture file is
        // used then.
        if (intent == null || intent.getData() == null) {
            tempFilePath = Uri.fromFile(new File(getCameraImagePath(context, imageName)));
        }
        else {
            tempFilePath = intent
                    .getData();
        }

        return tempFilePath;
    }

    /**
     * Writes to one fixed cache file and deletes any earlier copy, so each call replaces the
     * previous result. The bitmap is compressed into memory first and the bytes are then written
     * to the file. If createNewFile returns false nothing is written but the File is still
     * returned; I/O errors return null.
     */
    public static File convert(Context context, Bitmap bitmap, int quality,
            Bitmap.CompressFormat format) {
        File file = new File(getCameraImagePath(context, "image_source_helper_convert_cache"));
        ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();

        if (file.exists()) {
            file.delete();
        }

        try {
            if (file.createNewFile()) {
                bitmap.compress(format, quality, byteOutStream);
                byte[] bitmapData = byteOutStream.toByteArray();
                byteOutStream.flush();
                byteOutStream.close();

                FileOutputStream fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(bitmapData);
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        }
        catch (FileNotFoundException e) {
            file = null;
        }
        catch (IOException e) {
            file = null;
        }

        return file;
    }
}
