package com.alvalix.velvalin.api.sdk.utils.provider;

import android.content.Context;

import com.alvalix.velvalin.api.sdk.utils.delegates.OnHttpRequestListener;

public class Google extends SocialNetworks {

    /**
     * The provider type is always PROVIDER_TYPE.GOOGLE; only the context varies.
     */
    public Google(Context context) {
        super(PROVIDER_TYPE.GOOGLE, context);
    }

    @Override
    public void requestAuthToken(OnHttpRequestListener listener) {
        // TODO: implement the get auth token using the google libraries
    }
}
