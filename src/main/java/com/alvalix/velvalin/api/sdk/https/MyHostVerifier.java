/*
 * Host-name check for TLS connections that first limits the host to a fixed allow-list, then lets
 * AbstractVerifier compare the host with the certificate's common names and subject alternative
 * names.
 */
package com.alvalix.velvalin.api.sdk.https;

import com.alvalix.velvalin.api.sdk.utils.Logger;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ssl.AbstractVerifier;

public class MyHostVerifier extends AbstractVerifier {
	
	/**
	 * Exact hosts allowed; a host also passes if it ends with a dot plus one of these, e.g.
	 * "x.api.provider.example".
	 */
	String[] allowHost = { 				
			"provider.example",
			"providertelecom.example",
			"api.provider.example",
			"api.stage.provider.example",
			"172.16.105.125"
	
			};

	@Override
	public void verify(String host, String[] cns, String[] subjectAlts)
			throws SSLException {

		Logger.d("", "#############################################################"
				+ " ====> The host is: " + host);

		// Accept an allowed host itself or any of its subdomains, provided the
		// certificate names match the host
		for (int i = 0; i < allowHost.length; i++) {
			if (host.equals(allowHost[i]) || host.endsWith("." + allowHost[i])) {
				verify(host, cns, subjectAlts, false);
				return;
			}
		}
		throw new SSLException("##################### Fail to verify the host.");
	}

}
