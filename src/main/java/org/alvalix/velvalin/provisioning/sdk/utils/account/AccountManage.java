/*
 * Composite account that delegates to Tv and User accounts: adding writes only the TV account,
 * removing clears both, and updating reports success without changing anything.
 */
package org.alvalix.velvalin.provisioning.sdk.utils.account;

import android.content.Context;

import org.json.JSONObject;

public class AccountManage extends Account {

    public static final String TAG = AccountManage.class.getCanonicalName();

    public AccountManage(Context context) {
        super(context);
    }

    @Override
    public boolean addAccount(JSONObject accountJson) {
        boolean result;
        if (accountJson == null) {
            result = false;
        }
        else {
            result = false;
            Tv phone;

            // getAccount(TV) returns a new Tv over the same context, so this cast holds.
            phone = (Tv) getAccount(ACCOUNT_TYPE.TV);
            result |= phone.addAccount(accountJson);

        }
        return result;
    }

    @Override
    public boolean updateAccount(JSONObject account) {
        return true;
    }

    @Override
    public boolean removeAccount() {
        boolean result = true;

        // Both removals run even if the first returns false, because &= does not short-circuit;
        // the result is true only if both succeed.
        result &= ((Tv) getAccount(ACCOUNT_TYPE.TV)).removeAccount();
        result &= ((User) getAccount(ACCOUNT_TYPE.USER)).removeAccount();

        return result;
    }

    @Override
    public void setDefaults() {

    }

}
