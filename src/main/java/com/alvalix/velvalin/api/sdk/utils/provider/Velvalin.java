package com.alvalix.velvalin.api.sdk.utils.provider;

import android.content.Context;

public class Velvalin extends Provider {

    // ==========================================================================================
    // CONSTRUCTOR AREA
    // ==========================================================================================

    /**
     * Creates an object to handle the request based on the social network provider
     *
     * @param context the callback context
     */
    public Velvalin(Context context) {
        // The provider type is always PROVIDER_TYPE.VELVALIN. This class adds nothing else to
        // Provider.
        super(PROVIDER_TYPE.VELVALIN, context);
    }

}
