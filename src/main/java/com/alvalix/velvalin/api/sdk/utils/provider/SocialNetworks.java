/*
 * Abstract Provider subclass; concrete subclasses must implement requestAuthToken, which takes
 * only an OnHttpRequestListener.
 */
package com.alvalix.velvalin.api.sdk.utils.provider;

import android.content.Context;

import com.alvalix.velvalin.api.sdk.utils.delegates.OnHttpRequestListener;

public abstract class SocialNetworks extends Provider
{

	protected SocialNetworks(PROVIDER_TYPE provider, Context activity)
	{
		super(provider, activity);
	}
	
	public abstract void requestAuthToken(final OnHttpRequestListener delegate);
}
