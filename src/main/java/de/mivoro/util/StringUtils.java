package de.mivoro.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;

/**
 * String helpers for building request query strings.
 */
public final class StringUtils {

    private static final String CHARSET = "UTF-8";

    private StringUtils() {
    }

    /**
     * Form-encodes the value as UTF-8; null gives an empty string, so a query reads "&name=" and
     * not "&name=null".
     */
    public static String urlEncode(CharSequence value) {
        if (value == null) {
            return "";
        }

        try {
            return URLEncoder.encode(value.toString(), CHARSET);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Joins the parts with the separator; null or no parts give an empty string.
     */
    public static String join(Collection<String> parts, String separator) {
        StringBuilder builder = new StringBuilder();

        if (parts != null) {
            boolean first = true;
            for (String part : parts) {
                if (!first) {
                    builder.append(separator);
                }
                builder.append(part);
                first = false;
            }
        }

        return builder.toString();
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
