package com.alvalix.velvalin.api.sdk.utils.delegates;

import com.alvalix.velvalin.api.sdk.utils.provider.Provider;

/**
 * Generic request listener interface that all the providers use
 */
public interface OnHttpRequestListener {

    /**
     * Callback triggered when the HTTP request is started
     *
     * @param requestType      the request type that is being called
     * @param providerType the provider name that is execution the action
     */
    void onRequestStarted(Provider.REQUEST_TYPE requestType, Provider.PROVIDER_TYPE providerType);

    /**
     * Callback triggered when the HTTP request is finished and a result is returned
     *
     * @param requestType      the request type that is being called
     * @param statusCode   the status code from the request
     * @param provider     the provider name that is execution the action
     * @param errorMessage the error message if any
     * @param result       the result from the request
     */
    void onRequestFinished(Provider.REQUEST_TYPE requestType, Provider.PROVIDER_TYPE provider,
                           int statusCode, String errorMessage, Object result);
}
