package com.alvalix.velvalin.api.sdk.https;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTPS socket factory for the Apache client: sockets come from the given SSLContext (and so are
 * checked by its trust managers), and every handshake is followed by the host name check of the
 * given verifier. A host the verifier refuses closes the socket with an SSLException.
 */
public class MySSLSocketFactory implements LayeredSocketFactory {

	private final javax.net.ssl.SSLSocketFactory mSocketFactory;
	private final MyHostVerifier mHostVerifier;

	public MySSLSocketFactory(SSLContext sslContext, MyHostVerifier hostVerifier) {
		mSocketFactory = sslContext.getSocketFactory();
		mHostVerifier = hostVerifier;
	}

	@Override
	public Socket createSocket() throws IOException {
		return mSocketFactory.createSocket();
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params)
			throws IOException, UnknownHostException, ConnectTimeoutException {
		if (host == null) {
			throw new IllegalArgumentException("Target host may not be null.");
		}
		if (params == null) {
			throw new IllegalArgumentException("Parameters may not be null.");
		}

		SSLSocket sslSocket = (SSLSocket) ((sock != null) ? sock : createSocket());

		if ((localAddress != null) || (localPort > 0)) {
			// A negative port means "any port"
			if (localPort < 0) {
				localPort = 0;
			}
			sslSocket.bind(new InetSocketAddress(localAddress, localPort));
		}

		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);

		try {
			sslSocket.connect(new InetSocketAddress(host, port), connTimeout);
		} catch (SocketTimeoutException e) {
			throw new ConnectTimeoutException("Connect to " + host + ":" + port + " timed out");
		}
		sslSocket.setSoTimeout(soTimeout);

		verifyHost(host, sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
		SSLSocket sslSocket = (SSLSocket) mSocketFactory.createSocket(socket, host, port, autoClose);
		verifyHost(host, sslSocket);
		return sslSocket;
	}

	@Override
	public boolean isSecure(Socket sock) throws IllegalArgumentException {
		if (sock == null) {
			throw new IllegalArgumentException("Socket may not be null.");
		}
		if (!(sock instanceof SSLSocket)) {
			throw new IllegalArgumentException("Socket not created by this factory.");
		}
		if (sock.isClosed()) {
			throw new IllegalArgumentException("Socket is closed.");
		}
		return true;
	}

	/**
	 * Runs the handshake (through the verifier) and closes the socket when the host is refused.
	 */
	private void verifyHost(String host, SSLSocket sslSocket) throws IOException {
		try {
			mHostVerifier.verify(host, sslSocket);
		} catch (IOException e) {
			try {
				sslSocket.close();
			} catch (IOException ignored) {
				// the verification failure is what the caller needs to hear about
			}
			throw e;
		}
	}
}
