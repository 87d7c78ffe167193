package org.alvalix.velvalin.provisioning.sdk.utils.delegate;

import com.alvalix.velvalin.api.sdk.utils.provider.Provider;

/**
 * Lifecycle of the requests ProvisioningService runs for a sign-in screen.
 */
public interface OnProvisioningListening {

    void onProvisioningRequestStarted(Provider.REQUEST_TYPE type, Provider.PROVIDER_TYPE identifier);

    void onProvisioningRequestFinished(Provider.REQUEST_TYPE type, Provider.PROVIDER_TYPE identifier);

    void onProvisioningDidCreatedAccount(Provider.REQUEST_TYPE type, Provider.PROVIDER_TYPE identifier, boolean status, Object object);

    void onProvisioningDidSignIn(Provider.REQUEST_TYPE type, Provider.PROVIDER_TYPE identifier, boolean succeed, Object object);

    /**
     * @param message    text for the user
     * @param showDialog true when the message should be shown, false when it only needs logging
     */
    void onProvisioningDidFail(Provider.REQUEST_TYPE type, Provider.PROVIDER_TYPE identifier, String message, boolean showDialog);
}
