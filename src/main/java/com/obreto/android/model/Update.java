/*
 * Gson model of an app update, filled from the JSON keys named by the SerializedName annotations.
 * Being Serializable lets it travel as an intent extra, and getChangeLog returns URL-decoded
 * copies of the change log lines.
 */
package com.obreto.android.model;

import com.google.gson.annotations.SerializedName;
import com.obreto.android.util.MyLog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class Update implements Serializable {
    @SerializedName("package_name")
    private String packageName;
    @SerializedName("version_code")
    private int versionCode;
    @SerializedName("url_apk")
    private String urlApk;
    @SerializedName("change_log")
    private String[] changeLog;

    public String getPackageName() {
        return packageName;
    }

    /**
     * @return The new version code
     */
    public int getVersionCode() {
        return versionCode;
    }

    public String getUrlApk() {
        return urlApk;
    }

    public String[] getChangeLog() {
        String[] decoded = changeLog.clone();
        int index = 0;
        for (String entry : changeLog) {
            try {
                // index advances before decoding, so an entry that fails to decode keeps its raw
                // text from the clone; for example "Fixed+crash%21" becomes "Fixed crash!".
                decoded[index++] = URLDecoder.decode(entry, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                MyLog.e(e.getLocalizedMessage(), e);
            }
        }
        return decoded;
    }
}
