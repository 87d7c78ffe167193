package org.alvalix.velvalin.provisioning.sdk.utils.delegate;

import org.alvalix.velvalin.provisioning.sdk.services.ConfirmationService;

/**
 * Listener of ConfirmationService; both calls arrive on the request's worker thread.
 */
public interface OnConfirmationServiceListener {

    void onConfirmationServiceStarted(ConfirmationService.CONFIRMATION_TYPE type);

    /**
     * @param status   the HTTP status, 0 when the request failed
     * @param response the response body
     * @param other    the phone number the code went to, if any
     */
    void onConfirmationServiceFinished(ConfirmationService.CONFIRMATION_TYPE type, int status, Object response, String other);
}
