/*
 * Supplies the encoded username and password strings to BaseAuthentication through one instance
 * created when the class loads.
 */
package de.mivoro.util;

public class Authentication extends BaseAuthentication {

    private static Authentication instance = new Authentication();

    public static Authentication getInstance() {
        return instance;
    }

    @Override
    protected String getUsername() {
        return "F0g6HkldGzoMAl4OQjxSRRkbAA==";
    }

    @Override
    protected String getPassword() {
        return "JQoeNFJqHg4TB0NvdDpHbUEiHQ8XRHF6";
    }
}
