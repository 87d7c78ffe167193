package org.alvalix.velvalin.provisioning.sdk.utils.json;

import com.alvalix.velvalin.api.sdk.utils.json.RequestData;

import java.util.regex.Pattern;

import org.velvaLin.common.utils.Validator;
import org.velvaLin.common.utils.exceptions.EmailValidationException;
import org.velvaLin.common.utils.exceptions.NameValidationException;
import org.velvaLin.common.utils.exceptions.PasswordValidationException;

/**
 * Request data for user/user (create an account). Each setter returns false for an empty value and
 * throws the matching validation exception for a value in the wrong form.
 */
public class NewAccountData extends RequestData {

    public static final String FIELD_FIRST_NAME = "firstname";
    public static final String FIELD_LAST_NAME = "lastname";
    public static final String FIELD_TOKEN = "token";
    public static final String FIELD_CODE = "code";
    public static final String FIELD_ACCOUNT = "account";

    private static final int NAME_MAX_LENGTH = 50;
    private static final Pattern NAME_PATTERN = Pattern.compile("^[\\p{L} .'-]+$");

    public NewAccountData() {
        super();
    }

    /**
     * Restores the data from its toJson() text.
     */
    public NewAccountData(String json) {
        super(json);
    }

    public boolean setName(String name) throws NameValidationException {
        return Validator.isNullOrEmpty(name) ? false : putString(FIELD_FIRST_NAME, validateName(name));
    }

    public boolean setLName(String lastName) throws NameValidationException {
        return Validator.isNullOrEmpty(lastName) ? false : putString(FIELD_LAST_NAME, validateName(lastName));
    }

    /**
     * The email is the account's username.
     */
    public boolean setEmail(String email) throws EmailValidationException {
        return Validator.validateEmailFormat(email) ? setUsername(email) : false;
    }

    public boolean setPassword(String password) throws PasswordValidationException {
        return Validator.validatePassword(password) ? putString(FIELD_REQUEST_PASSWORD, password) : false;
    }

    /**
     * The provider token (Google or Facebook) the account is created from.
     */
    public boolean setToken(String token) {
        return Validator.isNullOrEmpty(token) ? false : putString(FIELD_TOKEN, token);
    }

    /**
     * The confirmation code the user received by email.
     */
    public boolean setConfirmationCode(String code) {
        return Validator.isNullOrEmpty(code) ? false : putString(FIELD_CODE, code);
    }

    /**
     * The provider account (e.g. the Google account name) the token belongs to.
     */
    public boolean setAccount(String account) {
        return Validator.isNullOrEmpty(account) ? false : putString(FIELD_ACCOUNT, account);
    }

    private static String validateName(String name) throws NameValidationException {
        String trimmed = name.trim();
        if (trimmed.length() == 0 || !NAME_PATTERN.matcher(trimmed).matches()) {
            throw new NameValidationException("Use only letters, spaces, apostrophes and hyphens");
        }
        if (trimmed.length() > NAME_MAX_LENGTH) {
            throw new NameValidationException("Use at most " + NAME_MAX_LENGTH + " characters");
        }
        return trimmed;
    }
}
