package com.alvalix.velvalin.api.sdk.utils.provider;

import android.content.Context;

import com.alvalix.velvalin.api.sdk.utils.delegates.OnHttpRequestListener;

public class Facebook extends SocialNetworks {

    /**
     * The provider type is always PROVIDER_TYPE.FACEBOOK; only the context varies.
     */
    public Facebook(Context context) {
        super(PROVIDER_TYPE.FACEBOOK, context);
    }

    @Override
    public void requestAuthToken(OnHttpRequestListener listener) {
        // TODO: implement the get auth token using the facebook libraries
    }
}
