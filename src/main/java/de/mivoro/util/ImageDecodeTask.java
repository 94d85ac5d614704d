/*
 * Decodes an image Uri on a background thread through ImageSourceHelper.decodeUri and passes the
 * bitmap to an optional listener on the UI thread. It publishes false before decoding and true
 * after it. A missing file or content that does not decode to a bitmap leads to onError.
 */
package de.mivoro.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.FileNotFoundException;

public class ImageDecodeTask extends AsyncTask<Uri, Boolean, Bitmap> {

    private Activity mActivity;
    private final int mSize;
    private OnImageDecodedListener mListener;

    /**
     * DISPLAY_SIZE makes decodeUri scale the image to the screen's shorter side.
     */
    public ImageDecodeTask(Activity activity) {
        this(activity, ImageSourceHelper.DISPLAY_SIZE);
    }

    public ImageDecodeTask(Activity activity, int size) {
        mActivity = activity;
        mSize = size;
    }

    /**
     * Callbacks read the field when they run, so a listener set before results arrive receives
     * them.
     */
    public void setOnImageDecodedListener(OnImageDecodedListener listener) {
        mListener = listener;
    }

    /**
     * The listener gets the published value unchanged: false when decoding starts and true when it
     * ends.
     */
    @Override
    protected void onProgressUpdate(Boolean... values) {
        boolean isCompleted = values[0];

        if (mListener != null) {
            if (isCompleted) {
                mListener.onProgressStateChanged(true);
            }
            else {
                mListener.onProgressStateChanged(false);
            }
        }
    }

    @Override
    protected Bitmap doInBackground(Uri... params) {
        publishProgress(false);

        Bitmap image = null;

        try {
            image = ImageSourceHelper.decodeUri(mActivity, params[0], mSize);
        }
        catch (FileNotFoundException exception) {
            // Don't do anything.
        }

        // Published after a failure as well, so the listener always gets the end signal before
        // onPostExecute.
        publishProgress(true);

        return image;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (mListener != null) {
            if (bitmap == null) {
                mListener.onError();
            }
            else {
                mListener.onDecoded(bitmap);
            }
        }
    }

    public interface OnImageDecodedListener {

        public abstract void onDecoded(Bitmap bitmap);

        public abstract void onError();

        public abstract void onProgressStateChanged(boolean inProgress);
    }
}
