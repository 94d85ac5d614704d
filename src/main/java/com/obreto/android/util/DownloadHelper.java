package com.obreto.android.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.obreto.android.App;

/**
 * Downloads files in the background through the system's {@link DownloadManager}.
 */
public final class DownloadHelper {
    private static final String MIME_TYPE_APK = "application/vnd.android.package-archive";

    /**
     * Don't allow instantiation.
     */
    private DownloadHelper() {
    }

    /**
     * Enqueues the download of an app package into the public Downloads folder, with a
     * notification that stays until the user opens the finished file.
     */
    public static void downloadFile(Context context, String url) {
        Uri uri = Uri.parse(url);
        String fileName = uri.getLastPathSegment();

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(fileName);
        request.setMimeType(MIME_TYPE_APK);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        // The package lies on the update server, so it needs the same authorization as the
        // update request.
        String authorization = App.getInstance().getUpdateAuthorization();
        if (!TextUtils.isEmpty(authorization)) {
            request.addRequestHeader("Authorization",
                    "Basic " + Base64.encodeToString(authorization.getBytes(), Base64.NO_WRAP));
        }

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }
}
