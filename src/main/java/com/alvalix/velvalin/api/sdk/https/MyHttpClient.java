/*
 * Builds one Apache HttpClient per instance and sends JSON requests through it. The constructor
 * sets up a TLS context around MyTrustManager, a socket factory that checks hosts with
 * MyHostVerifier, a pooled thread-safe connection manager, and an interceptor that attaches
 * basic-auth credentials before any challenge; if building fails, the client stays null. execute
 * maps a request type to GET, POST, PUT or DELETE, fills the URL, body and headers from
 * RequestData, and returns the response or null.
 */
package com.alvalix.velvalin.api.sdk.https;

import com.alvalix.velvalin.api.sdk.utils.Logger;
import com.alvalix.velvalin.api.sdk.utils.Validator;
import com.alvalix.velvalin.api.sdk.utils.json.RequestData;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class MyHttpClient 
{
	private static final String TAG = MyHttpClient.class.getSimpleName();
	
	private HttpClient httpClient;
	
	/**
	 * Connection-establishment timeout in milliseconds (3 seconds), applied through
	 * HttpConnectionParams.
	 */
	private static final int TIMEOUT = 3000;
	
	/**
	 * Pool limits: at most 20 open connections overall and 10 to any single route, so two hosts
	 * can each use their full share at once.
	 */
	private static final int MAX_CONNECTIONS = 20;
	private static final int MAX_CONN_PER_ROUTE = 10;
	
	private static final String sUserAgent = "velvaLin Android";
	
	/**
	 * Kept false so POST and PUT bodies go out at once instead of waiting for a 100-continue
	 * reply.
	 */
	private static final boolean sUseExpectContinue = false;
	private HttpRequestInterceptor mPreemptiveAuth;
	
	public MyHttpClient() {
		this("", "");
	}
	
	public MyHttpClient(String username, String password) {		
		// Key-management and algorithm failures are logged and swallowed, leaving httpClient null;
		// execute checks for that and returns null instead of sending.
		try {
			UsernamePasswordCredentials creds = new UsernamePasswordCredentials(username, password);		
			httpClient = createHttpClient(creds);
		} catch (KeyManagementException e) {
			Logger.d(TAG, "Unable to create the http client: " + e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			Logger.d(TAG, "Unable to create the http client: " + e.getMessage());
		}
	}
	
	/**
	 * Steps run in dependency order: SSL context, then params, then the scheme registry, then the
	 * connection manager that needs both, and finally the client.
	 */
	private HttpClient createHttpClient(UsernamePasswordCredentials creds) throws NoSuchAlgorithmException, KeyManagementException {	
		MyTrustManager myX509TrustManager = new MyTrustManager();
        final TrustManager[] tms = {myX509TrustManager};
		SSLContext sslcontext = SSLContext.getInstance("TLS"); // TLS or ssl
		// Null key managers and random source let the installed JSSE providers supply their
		// defaults; only the trust managers are customised.
		sslcontext.init(null, tms, null);
		
		MySSLSocketFactory sslsf = new MySSLSocketFactory(sslcontext, new MyHostVerifier());

		HttpParams params = new BasicHttpParams();
				
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setUseExpectContinue(params, sUseExpectContinue);
        HttpProtocolParams.setUserAgent(params, sUserAgent);
	            
        ConnPerRoute connPerRoute = new ConnPerRouteBean(MAX_CONN_PER_ROUTE);
        ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
        ConnManagerParams.setMaxTotalConnections(params, MAX_CONNECTIONS);
        
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Plain http uses the library's plain socket factory on port 80, while https below goes on
        // 443.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                
        SocketFactory factory = SSLSocketFactory.getSocketFactory();
        
        // sslsf is a freshly constructed object, so https always uses MySSLSocketFactory and the
        // library default is replaced.
        if (sslsf != null) {
        	factory = sslsf;
        }
                
        schemeRegistry.register(new Scheme("https", factory, 443));
        
        // The thread-safe manager lets one client be shared across threads, pooling connections
        // under the limits set above.
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

        // Sends basic auth credentials with the first request instead of waiting for a challenge
        mPreemptiveAuth = new HttpRequestInterceptor() {
    		@Override
    		public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
    			AuthState authState = (AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE);
    			CredentialsProvider authProvider = (CredentialsProvider) context.getAttribute(ClientContext.CREDS_PROVIDER);
    			HttpHost targetHost = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);

    			// Acts only when no auth scheme is chosen yet, so a scheme picked after a server
    			// challenge is not replaced.
    			if (authState.getAuthScheme() == null) {
    				AuthScope authScope = new AuthScope(targetHost.getHostName(), targetHost.getPort());
    				// Because the credentials are registered below for any host, port and realm,
    				// this lookup finds them for every target.
    				Credentials creds = authProvider.getCredentials(authScope);
    				if (creds != null) {
    					authState.setAuthScheme(new BasicScheme());
    					authState.setCredentials(creds);
    				}
    			}
    		}
        };  
        
        DefaultHttpClient client = new DefaultHttpClient(manager, params);
        // Index 0 places this interceptor ahead of those already on the client, so the auth state
        // is filled before they run.
        client.addRequestInterceptor(mPreemptiveAuth, 0);
        client.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT, AuthScope.ANY_REALM), creds);
        
		return client;
	}
	

	private static TrustManager[] trustManagers;
	
	private static final String TRUSTSTORE_PASSWORD = "<truststore-password>";
	
	private File localTrustStoreFile;

	public enum HTTP_REQUEST_TYPE {
		PUT, GET, POST, DELETE
	}
	
	/**
	 * Precondition: data must not be null, since its header fields are read before the switch.
	 * Returns null when there is no client or when an encoding, protocol or I/O exception is
	 * caught.
	 */
	public HttpResponse execute(HTTP_REQUEST_TYPE type, String url, RequestData data) {
		if(httpClient == null) { 
			return null;
		}
		
		try {
			String customHeaderName = data.getCustomHeaderName();
			String customHeaderValue = data.getCustomHeaderValue();
			
			switch (type) {
			case POST:
				HttpPost postReq = new HttpPost(url);
				// The body is data.toJson() encoded as UTF-8, and both Accept and Content-type
				// declare JSON.
				StringEntity postEntity = new StringEntity(data.toJson(), HTTP.UTF_8);
				postReq.setEntity(postEntity);
				postReq.setHeader("Accept", "application/json");
				postReq.setHeader("Content-type", "application/json");
				// The custom header is added only when Validator.isNullOrEmpty rejects neither the
				// name nor the value; otherwise only the JSON headers go out.
				if ((!Validator.isNullOrEmpty(customHeaderName)) && (!Validator.isNullOrEmpty(customHeaderValue))) {
					postReq.setHeader(data.getCustomHeaderName(), data.getCustomHeaderValue());
				}
				return httpClient.execute(postReq);
			case GET:
				// GET carries no body; data.toUrl() is appended to url as-is, with no separator
				// added here.
				String getUrl = url + data.toUrl();
				HttpGet getReq = new HttpGet(getUrl);
				getReq.setHeader("Accept", "application/json");
				getReq.setHeader("Content-type", "application/json");
				if ((!Validator.isNullOrEmpty(customHeaderName)) && (!Validator.isNullOrEmpty(customHeaderValue))) {
					getReq.setHeader(data.getCustomHeaderName(), data.getCustomHeaderValue()); 
				}
				return httpClient.execute(getReq);
			case PUT:
				HttpPut putReq = new HttpPut(url);
				// PUT builds its body the same way as POST.
				StringEntity putEntity = new StringEntity(data.toJson(), HTTP.UTF_8);
				putReq.setEntity(putEntity);
				putReq.setHeader("Accept", "application/json");
				putReq.setHeader("Content-type", "application/json");
				if ((!Validator.isNullOrEmpty(customHeaderName)) && (!Validator.isNullOrEmpty(customHeaderValue))) {
					putReq.setHeader(data.getCustomHeaderName(), data.getCustomHeaderValue());
				}
				return httpClient.execute(putReq);
			case DELETE:
				// DELETE, like GET, appends data.toUrl() to url and sends no body, yet still
				// declares a JSON Content-type.
				String deleteUrl = url + data.toUrl();
				HttpDelete deleteReq = new HttpDelete(deleteUrl);
				deleteReq.setHeader("Accept", "application/json");
				deleteReq.setHeader("Content-type", "application/json");
				if ((!Validator.isNullOrEmpty(customHeaderName)) && (!Validator.isNullOrEmpty(customHeaderValue))) {
					deleteReq.setHeader(data.getCustomHeaderName(), data.getCustomHeaderValue());
				}
				return httpClient.execute(deleteReq);
			}	
		} catch (UnsupportedEncodingException e) {
			Logger.d(TAG, "UnsupportedEncodingException: " + e.getMessage());
		} catch (ClientProtocolException e) {
			Logger.d(TAG, "ClientProtocolExeption: " + e.getMessage());
		} catch (IOException e) {
			Logger.d(TAG, "IOException: " + e.getMessage());
		}
		return null;
	}
}
