package org.alvalix.velvalin.provisioning.sdk.services;

import android.content.Context;

/**
 * BaseService class is base class for service classes ( eg. signin service, signup service )
 *
 */
public class BaseService {


    /**
     * Set once by the constructor; subclasses use it for resources and providers.
     */
    protected Context mContext;

    public BaseService(Context context){
        this.mContext=context;
    }

}
