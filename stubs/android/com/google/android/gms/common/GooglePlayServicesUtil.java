/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (not
 * served by any registry): the dialog for a Play services error. Error codes are those of
 * ConnectionResult; the dialog texts are German, like the app.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class GooglePlayServicesUtil {

    private static final int SERVICE_MISSING = 1;
    private static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    private static final int SERVICE_DISABLED = 3;

    private static final String PACKAGE = "com.google.android.gms";

    private GooglePlayServicesUtil() {
    }

    /**
     * A dialog explaining the error, whose button leads to where the user can fix it (the store
     * page of Play services, or their app settings), started with activity.startActivityForResult
     * under requestCode. Null for codes the user cannot fix.
     */
    public static Dialog getErrorDialog(int errorCode, final Activity activity, final int requestCode) {
        final String message;
        final String button;
        final Intent intent;
        switch (errorCode) {
            case SERVICE_MISSING:
                message = "Diese App benötigt die Google Play-Dienste, die auf deinem Gerät fehlen.";
                button = "Installieren";
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE));
                break;
            case SERVICE_VERSION_UPDATE_REQUIRED:
                message = "Diese App benötigt eine neuere Version der Google Play-Dienste.";
                button = "Aktualisieren";
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE));
                break;
            case SERVICE_DISABLED:
                message = "Diese App funktioniert erst, wenn du die Google Play-Dienste aktivierst.";
                button = "Aktivieren";
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", PACKAGE, null));
                break;
            default:
                return null;
        }

        return new AlertDialog.Builder(activity)
                .setTitle("Google Play-Dienste")
                .setMessage(message)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .create();
    }
}
