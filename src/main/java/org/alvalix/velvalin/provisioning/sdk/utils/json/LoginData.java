package org.alvalix.velvalin.provisioning.sdk.utils.json;

import com.alvalix.velvalin.api.sdk.utils.json.RequestData;

import org.velvaLin.common.utils.Validator;

/**
 * Request data for user/authenticate: username and password (for Google and Facebook the password
 * is the provider's token).
 */
public class LoginData extends RequestData {

    public LoginData() {
        super();
    }

    /**
     * @return false for an empty password, true once it is stored
     */
    public boolean setPassword(String password) {
        return Validator.isNullOrEmpty(password) ? false : putString(FIELD_REQUEST_PASSWORD, password);
    }
}
