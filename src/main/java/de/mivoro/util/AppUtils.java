/*
 * Shows short Crouton banners in one of three colours and shows dialogs wrapped in an
 * ErrorDialogFragment through the activity's support fragment manager. showLocationSettingsDialog
 * offers to open the system location settings, and the activity later gets the given request code
 * back in onActivityResult. showPlayServicesErrorDialog shows the Play services dialog for a
 * connection result when the library supplies one.
 */
package de.mivoro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.obreto.android.ui.fragment.LocationAwareFragment;
import com.obreto.android.util.MyLog;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import de.mivoro.R;

public class AppUtils {

    /**
     * backgroundRes is a colour resource id, as the three wrappers below pass R.color values; the
     * banner uses the short duration.
     */
    public static void showCrouton(Activity activity, String message, int backgroundRes) {
        Configuration configuration = new Configuration.Builder().setDuration(Configuration.DURATION_SHORT).build();
        Style style = new Style.Builder().setBackgroundColor(backgroundRes).build();
        Crouton crouton = Crouton.makeText(activity, message, style);
        crouton.setConfiguration(configuration);
        crouton.show();
    }

    /**
     * The three wrappers differ only in the colour resource: gray, red or green.
     */
    public static void showCroutonWarning(Activity activity, String message) {
        showCrouton(activity, message, R.color.sk_gray);
    }

    public static void showCroutonError(Activity activity, String message) {
        showCrouton(activity, message, R.color.sk_red);
    }

    public static void showCroutonSuccess(Activity activity, String message) {
        showCrouton(activity, message, R.color.sk_green);
    }

    /**
     * Only the positive button leaves the app; the negative button just cancels the dialog.
     */
    public static void showLocationSettingsDialog(final ActionBarActivity context,
            final int requestCode) {
        AlertDialog.Builder errorDialog = new AlertDialog.Builder(context);
        errorDialog.setTitle(R.string.settings_location_title);
        errorDialog.setMessage(R.string.settings_location_message);
        errorDialog.setPositiveButton(R.string.settings_location_positive, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Started for a result, so returning from the settings screen calls the activity's
                // onActivityResult with requestCode.
                context.startActivityForResult(intent, requestCode);
            }
        });
        errorDialog.setNegativeButton(R.string.settings_location_negative, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // The built dialog is handed to an ErrorDialogFragment and shown under the MyLog.TAG tag.
        LocationAwareFragment.ErrorDialogFragment errorFragment = new LocationAwareFragment.ErrorDialogFragment();
        errorFragment.setDialog(errorDialog.create());
        errorFragment.show(context.getSupportFragmentManager(), MyLog.TAG);
    }

    public static void showPlayServicesErrorDialog(ActionBarActivity context, int connectionResult) {
        // getErrorDialog returns null when no dialog applies to the result, and then nothing is
        // shown; 9000 is the request code for any resolution activity it starts.
        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(connectionResult, context, 9000);

        if (dialog != null) {
            LocationAwareFragment.ErrorDialogFragment errorFragment = new LocationAwareFragment.ErrorDialogFragment();
            errorFragment.setDialog(dialog);
            errorFragment.show(context.getSupportFragmentManager(), MyLog.TAG);
        }
    }
}
