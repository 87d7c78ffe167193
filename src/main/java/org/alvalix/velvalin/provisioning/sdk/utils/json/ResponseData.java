package org.alvalix.velvalin.provisioning.sdk.utils.json;

import com.alvalix.velvalin.api.sdk.utils.json.RequestData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the error part of a server reply:
 * {"errors": {"code": 21, "usrmsg": "...", "transaction": "...", "data": ..., "suggestions": [...]}}
 * ("errors" may also be an array, whose first entry is read). A reply without it, or a body that
 * is not JSON, gives code 0 and an empty message.
 */
public class ResponseData extends RequestData {

    public ResponseData(String json) {
        super(json == null ? "" : json);
        if (this.json == null) {
            this.json = new JSONObject();
        }
    }

    public int getCode() {
        JSONObject error = getError();
        return error == null ? 0 : error.optInt(FIELD_RESPONSE_ERROR_CODE);
    }

    public String getUserMessage() {
        JSONObject error = getError();
        return error == null ? "" : error.optString(FIELD_RESPONSE_ERROR_USR_MESSAGE);
    }

    private JSONObject getError() {
        Object errors = json.opt(FIELD_RESPONSE_ERROR);
        if (errors instanceof JSONObject) {
            return (JSONObject) errors;
        }
        if (errors instanceof JSONArray) {
            return ((JSONArray) errors).optJSONObject(0);
        }
        return null;
    }
}
