/*
 * Builds the JSON request for password recovery by storing the emailed code and a new password
 * under their own keys; each setter returns false and stores nothing when its value is empty.
 */
package org.alvalix.velvalin.provisioning.sdk.utils.json;

import com.alvalix.velvalin.api.sdk.utils.json.RequestData;

import org.velvaLin.common.utils.Validator;
import org.velvaLin.common.utils.exceptions.PasswordValidationException;

/**
 * Request data for user/recover: the emailed recovery code, the new password and the username.
 */
public class RecoverPasswordData extends RequestData {

    public static final String FIELD_CODE = "code";
    public static final String FIELD_NEW_PASSWORD = "newpassword";

    public RecoverPasswordData() {
        super();
    }

    public boolean setCode(String code) {
        return Validator.isNullOrEmpty(code) ? false : putString(FIELD_CODE, code);
    }

    /**
     * A password that is too short or holds whitespace makes Validator.validatePassword throw
     * PasswordValidationException before anything is stored.
     */
    public boolean setNewPassword(String password) throws PasswordValidationException {
        return Validator.validatePassword(password) ? putString(FIELD_NEW_PASSWORD, password) : false;
    }
}
