/*
 * Requests an emailed registration activation code through a Velvalin provider and passes the
 * provider's start and finish callbacks on to an OnConfirmationServiceListener. Confirm builds the
 * request, records the confirmation type and hands itself to the provider as the HTTP listener, so
 * both callbacks report that stored type. A null listener silences both callbacks.
 */
package org.alvalix.velvalin.provisioning.sdk.services;

import android.content.Context;

import com.alvalix.velvalin.api.sdk.utils.delegates.OnHttpRequestListener;
import com.alvalix.velvalin.api.sdk.utils.provider.Velvalin;
import com.alvalix.velvalin.api.sdk.utils.provider.Provider;

import org.alvalix.velvalin.provisioning.sdk.utils.delegate.OnConfirmationServiceListener;
import org.alvalix.velvalin.provisioning.sdk.utils.json.AccessCodeData;

/**
 * ConfirmationService class used to send confirmation (via email) using current user email
 *
 */
public class ConfirmationService implements OnHttpRequestListener {

    private Context mContext;
    private String mPhoneNumber;
    private Provider mProvider;
    private OnConfirmationServiceListener mListener;
    /**
     * Set in Confirm before the request is sent, so the start and finish callbacks report the type
     * of the latest request.
     */
    private CONFIRMATION_TYPE mType;

    public ConfirmationService(Context context, OnConfirmationServiceListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }


    /**
     * Each call builds a fresh Velvalin provider and requests a registration code sent by email,
     * with the email as both username and owner.
     */
    public void Confirm(String email) {
        // A new provider is made on every call, so repeated calls each send their own request.
        mProvider = new Velvalin(mContext);
        AccessCodeData accessCodeData = new AccessCodeData();
        accessCodeData.setUsername(email);
        accessCodeData.setType("registration");
        accessCodeData.setDelivery("email");
        mType = CONFIRMATION_TYPE.CONFIRMATION_EMAIL;
        accessCodeData.setOwner(email);
        mProvider.requestActivationCode(this, accessCodeData);
    }

    @Override
    public void onRequestStarted(Provider.REQUEST_TYPE type, Provider.PROVIDER_TYPE providerType) {
        if (mListener != null)
            mListener.onConfirmationServiceStarted(mType);
    }

    @Override
    public void onRequestFinished(Provider.REQUEST_TYPE type, Provider.PROVIDER_TYPE providerType, int status, String errorMsg, Object response) {
        // Only activation-code results reach the listener; finish callbacks for any other request
        // type are dropped.
        if (type == Provider.REQUEST_TYPE.ACTIVATION_CODE) {
            if (mListener != null)
                mListener.onConfirmationServiceFinished(mType, status, response, mPhoneNumber);
        }
    }


    public enum CONFIRMATION_TYPE {
        CONFIRMATION_EMAIL,
        CONFIRMATION_DIGITS
    }
}
