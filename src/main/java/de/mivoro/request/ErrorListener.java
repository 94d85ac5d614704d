/*
 * Turns a failed Volley request into a message shown as a crouton on the activity. Connectivity is
 * checked first, then timeouts. For server or auth failures the response body is parsed as a JSON
 * Error object, and its code picks a string resource. Code 40301 shows no crouton; it clears the
 * saved user and returns to MainActivity. The parsed object stays readable through getError after
 * onErrorResponse returns.
 */
package de.mivoro.request;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.obreto.android.request.BaseErrorListener;
import com.obreto.android.util.MyLog;
import com.obreto.android.util.NetworkUtil;

import de.mivoro.R;
import de.mivoro.model.Error;
import de.mivoro.ui.MainActivity;
import de.mivoro.ui.view.AppCrouton;
import de.mivoro.util.AppPreferences;

import java.io.StringReader;

public class ErrorListener extends BaseErrorListener {

    private final Activity activity;
    /**
     * Set only when a ServerError or AuthFailureError body is parsed; later calls that take
     * another branch leave the previous value in place.
     */
    private Error mError;

    public ErrorListener(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        super.onErrorResponse(volleyError);
        // This default message stays for other error classes, for bodies that fail to parse and
        // for codes the switch does not handle.
        String message = activity.getString(R.string.error_unknown);

        // The check runs before any look at the error, so with no data connection the network
        // message wins whatever the error type is.
        if (!NetworkUtil.isDataAvailable(activity)) {
            message = activity.getString(R.string.error_network_unreacheable);
        } else if (volleyError != null) {
            if (volleyError instanceof TimeoutError) {
                message = activity.getString(R.string.error_timeout);
            } else if (volleyError instanceof ServerError || volleyError instanceof AuthFailureError) {
                if (volleyError.networkResponse != null) {
                    try {
                        // The body bytes are decoded with the platform default charset; a null or
                        // empty body skips parsing and keeps the unknown-error message.
                        String jsonString = volleyError.networkResponse.data != null ? new String(
                                                                                                  volleyError.networkResponse.data) : null;
                        if (!TextUtils.isEmpty(jsonString)) {
                            Gson gson = new GsonBuilder().create();
                            JsonReader reader = new JsonReader(new StringReader(jsonString));
                            // Lenient mode accepts slightly malformed JSON; anything Gson still
                            // rejects lands in the catch below with the default message kept.
                            reader.setLenient(true);
                            mError = gson.fromJson(reader, Error.class);
                            if (mError != null && mError.getError() != null) {
                                switch (mError.getError().getCode()) {
                                    case 40001:
                                        message = activity.getString(R.string.error_login_credentials);
                                        break;

                                    case 40301:
                                        // A null message suppresses the crouton, because logout
                                        // shows its own toast.
                                        message = null;
                                        logout();
                                        break;

                                    case 42201:
                                        message = "";
                                        for (String errorField : mError.getError().getFieldsWithErrors()) {
                                            if (errorField.equals("notice")) {
                                                message += "\n" + activity.getString(R.string.error_field_notice);
                                            } else if (errorField.equals("sourceEmail")) {
                                                message += "\n" + activity.getString(R.string.error_field_source_email);
                                            } else if (errorField.equals("file")) {
                                                message += "\n" + activity.getString(R.string.error_field_file);
                                            }
                                        }
                                        message = message.replaceFirst("\n", "");
                                        break;

                                    case 42901:
                                        message = activity.getString(R.string.error_rate_limit);
                                        break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        MyLog.e("Could not parse error object.", e);
                    }
                }
            }
        }
        // Null or empty messages, and activities already finishing, show nothing.
        if (activity != null && !activity.isFinishing() && !TextUtils.isEmpty(message)) {
            new AppCrouton(activity, message).show();
        }
    }

    /**
     * Clears the stored user and shows a toast. Unless the activity is already MainActivity, it
     * then starts MainActivity in a new task that clears the back stack and finishes the current
     * activity.
     */
    private void logout() {
        AppPreferences.getInstance(activity).saveUser(null);
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity.getApplicationContext(), R.string.error_login_token_invalid, Toast.LENGTH_SHORT).show();
            if (!(activity instanceof MainActivity)) {
                Intent intent = new Intent(activity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }

    /**
     * Returns the last parsed server error, or null if none was parsed yet.
     */
    public Error getError() {
        return mError;
    }
}
