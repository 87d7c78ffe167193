// Stand-in for the Facebook Android SDK's com.facebook.GraphResponse (4.x API): the raw body of a
// Graph reply, null when the request failed, plus the failure message.
package com.facebook;

public class GraphResponse {

    private final String mRawResponse;
    private final String mErrorMessage;

    public GraphResponse(String rawResponse, String errorMessage) {
        mRawResponse = rawResponse;
        mErrorMessage = errorMessage;
    }

    public String getRawResponse() {
        return mRawResponse;
    }

    @Override
    public String toString() {
        return "{GraphResponse: " + (mErrorMessage != null ? "error: " + mErrorMessage : mRawResponse) + "}";
    }
}
