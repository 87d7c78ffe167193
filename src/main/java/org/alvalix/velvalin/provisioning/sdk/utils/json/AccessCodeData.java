package org.alvalix.velvalin.provisioning.sdk.utils.json;

import com.alvalix.velvalin.api.sdk.utils.json.RequestData;

import org.velvaLin.common.utils.Validator;

/**
 * Request data for user/authcode: asks the server to deliver a code (type "registration" or
 * "recovery") to the owner through the delivery channel ("email").
 */
public class AccessCodeData extends RequestData {

    public static final String FIELD_OWNER = "owner";
    public static final String FIELD_DELIVERY = "delivery";

    public AccessCodeData() {
        super();
    }

    public boolean setOwner(String owner) {
        return Validator.isNullOrEmpty(owner) ? false : putString(FIELD_OWNER, owner);
    }

    public boolean setDelivery(String delivery) {
        return Validator.isNullOrEmpty(delivery) ? false : putString(FIELD_DELIVERY, delivery);
    }
}
