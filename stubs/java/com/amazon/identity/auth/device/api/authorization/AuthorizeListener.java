// Stand-in for Login with Amazon's AuthorizeListener: hears how an authorization ended.
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.AuthError;

public interface AuthorizeListener {

    void onSuccess(AuthorizeResult result);

    void onError(AuthError error);
}
