package com.alvalix.velvalin.api.sdk.https;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * X509 trust manager that defers every decision to the platform's default trust manager, so a
 * server is trusted exactly when its chain ends in one of the system's certificate authorities.
 */
public class MyTrustManager implements X509TrustManager {

	private final X509TrustManager mDefaultTrustManager;

	public MyTrustManager() throws NoSuchAlgorithmException, KeyManagementException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		try {
			// A null key store selects the system's trusted certificates
			factory.init((KeyStore) null);
		} catch (KeyStoreException e) {
			throw new KeyManagementException("Unable to load the default trust store: " + e.getMessage());
		}

		X509TrustManager defaultTrustManager = null;
		for (TrustManager trustManager : factory.getTrustManagers()) {
			if (trustManager instanceof X509TrustManager) {
				defaultTrustManager = (X509TrustManager) trustManager;
				break;
			}
		}
		if (defaultTrustManager == null) {
			throw new KeyManagementException("No default X509 trust manager found");
		}
		mDefaultTrustManager = defaultTrustManager;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		mDefaultTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		mDefaultTrustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return mDefaultTrustManager.getAcceptedIssuers();
	}
}
