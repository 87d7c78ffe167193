// Stand-in for Login with Amazon's com.amazon.identity.auth.device.AuthError: why an authorization failed.
package com.amazon.identity.auth.device;

public class AuthError extends Exception {

    private static final long serialVersionUID = 1L;

    public AuthError(String message) {
        super(message);
    }
}
