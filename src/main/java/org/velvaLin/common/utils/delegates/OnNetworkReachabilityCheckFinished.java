/*
 * Callback with one method that receives two boolean results from a reachability check.
 */
package org.velvaLin.common.utils.delegates;

public interface OnNetworkReachabilityCheckFinished {
	public void onNetworkReachabilityCheckFinished(boolean hasInternet, boolean proxyServerAvailable);
}
