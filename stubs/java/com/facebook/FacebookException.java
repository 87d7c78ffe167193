// Stand-in for the Facebook Android SDK's com.facebook.FacebookException (4.x API).
package com.facebook;

public class FacebookException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
