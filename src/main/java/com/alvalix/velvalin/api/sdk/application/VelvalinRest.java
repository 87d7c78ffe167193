/*
 * Static setters that forward the debug flag, brand id and API domain to the shared
 * GlobalConfiguration singleton, so code that reads that singleton afterwards sees these values.
 */
package com.alvalix.velvalin.api.sdk.application;

import com.alvalix.velvalin.api.sdk.utils.GlobalConfiguration;

public class VelvalinRest {
	public static void setDebugableEnabled(boolean isDebugable) {
		GlobalConfiguration.getInstance().setDebugable(isDebugable);
	}
	
	public static void setBrandId(int brandId) {
		GlobalConfiguration.getInstance().setBrandId(brandId);
	}

	public static void setApiDomain(String apiDomain) {
		GlobalConfiguration.getInstance().setApiDomain(apiDomain);
	}
}
