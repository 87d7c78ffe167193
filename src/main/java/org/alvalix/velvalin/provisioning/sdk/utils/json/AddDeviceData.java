package org.alvalix.velvalin.provisioning.sdk.utils.json;

import com.alvalix.velvalin.api.sdk.utils.json.RequestData;

import java.util.regex.Pattern;

import org.velvaLin.common.utils.Validator;
import org.velvaLin.common.utils.exceptions.AliasException;

/**
 * Request data for user/device (add a virtual device to the account): username, alias and phone.
 */
public class AddDeviceData extends RequestData {

    public static final String FIELD_ALIAS = "alias";
    public static final String FIELD_PHONE = "phone";

    private static final int ALIAS_MAX_LENGTH = 30;
    private static final Pattern ALIAS_PATTERN = Pattern.compile("^[\\p{L}0-9 ._'-]+$");

    public AddDeviceData() {
        super();
    }

    /**
     * @return false for an empty alias, true once it is stored
     * @throws AliasException when the alias is too long or holds other than letters, digits,
     *                        spaces and . _ ' -
     */
    public boolean setAlias(String alias) throws AliasException {
        if (Validator.isNullOrEmpty(alias)) {
            return false;
        }
        String trimmed = alias.trim();
        if (trimmed.length() == 0 || !ALIAS_PATTERN.matcher(trimmed).matches()) {
            throw new AliasException("Use only letters, digits, spaces and . _ ' -");
        }
        if (trimmed.length() > ALIAS_MAX_LENGTH) {
            throw new AliasException("Use at most " + ALIAS_MAX_LENGTH + " characters");
        }
        return putString(FIELD_ALIAS, trimmed);
    }

    /**
     * The phone number is optional; a missing number is sent as "".
     */
    public boolean setPhone(String phone) {
        return putString(FIELD_PHONE, phone == null ? "" : phone);
    }
}
