package org.alvalix.velvalin.provisioning.sdk.utils.delegate;

import org.alvalix.velvalin.provisioning.sdk.models.UserSessionItem;
import org.alvalix.velvalin.provisioning.sdk.screens.BaseActivity;

/**
 * Implemented by the host app and registered with VelvalinProvisioning.setProvisionListener to hear
 * about a completed sign-in.
 */
public interface OnProvisionListener {

    /**
     * Called on the UI thread once the account and its device are stored.
     *
     * @param session  the signed-in user's session
     * @param activity the provisioning screen that finished the sign-in, for the host to close or
     *                 navigate from
     */
    void onProvisionSuccessfullySignIn(UserSessionItem session, BaseActivity activity);
}
