/*
 * Builds an HTTP Basic credential pair "username:password" from encoded strings that a subclass
 * supplies. Each string is Base64-decoded, XORed with a repeating key and read as UTF-8. encrypt
 * runs the same steps in reverse to produce such strings.
 */
package de.mivoro.util;

import android.util.Base64;

import com.obreto.android.util.MyLog;

public abstract class BaseAuthentication {

    private final String CHARSET = "UTF-8";
    private final String SECRET_KEY = "d8_w:8p[~v;##R67vr";

    private byte[] basicAuth;

    protected abstract String getUsername();

    protected abstract String getPassword();

    /**
     * Computed on the first call and cached per instance. getBytes uses the platform default
     * charset. A failed decrypt returns null, which String.format writes as the text "null".
     */
    public byte[] getBasicAuth() {
        if (basicAuth == null) {
            basicAuth = String.format("%s:%s", decrypt(getUsername()), decrypt(getPassword()))
                    .getBytes();
        }

        return basicAuth;
    }

    protected String decrypt(String text) {
        try {
            byte[] xored = Base64.decode(text, Base64.DEFAULT);
            return new String(xor(xored, SECRET_KEY.getBytes(CHARSET)), CHARSET);
        } catch (Exception exception) {
            MyLog.i(exception.getMessage(), exception);
            return null;
        }
    }

    protected String encrypt(String text) {
        try {
            return Base64.encodeToString(xor(text.getBytes(CHARSET), SECRET_KEY.getBytes(CHARSET)),
                    Base64.DEFAULT);
        } catch (Exception exception) {
            MyLog.i(exception.getMessage(), exception);
            return null;
        }
    }

    /**
     * Byte i is XORed with key byte i modulo the key length, so with a 3-byte key input byte 4
     * uses key byte 1. Applying the same key twice restores the input, which is why encrypt and
     * decrypt share this method.
     */
    private byte[] xor(final byte[] input, final byte[] secret) {
        final byte[] output = new byte[input.length];
        for (int i = 0; i < input.length; ++i) {
            output[i] = (byte) (input[i] ^ secret[i % secret.length]);
        }
        return output;
    }

}
