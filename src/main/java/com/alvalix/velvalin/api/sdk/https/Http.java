/*
 * Thin verb-specific wrapper over MyHttpClient: the constructor passes the basic-auth username and
 * password to the parent, and each of post, get, put and delete calls the shared execute with its
 * matching request type. Each returns the raw HttpResponse, or null when the parent has no client
 * or the request failed.
 */
package com.alvalix.velvalin.api.sdk.https;

import com.alvalix.velvalin.api.sdk.utils.json.RequestData;

import org.apache.http.HttpResponse;

public class Http extends MyHttpClient {
	/**
	 * Status code constants for callers to compare against a response's status line; nothing in
	 * this class reads them.
	 */
	public final static int HTTP_UNKNOWN = 306;
	public final static int HTTP_SUCCESS = 200;
	public final static int HTTP_UNSUPORTED_DEVICE = 415;
	public final static int HTTP_NOT_ACCEPTABLE = 406;
	public final static int HTTP_NOT_FOUND = 404;
	public final static int HTTP_BAD_REQUEST = 400;
	public final static int HTTP_UNAUTHORIZED = 401;
	public final static int HTTP_REQUEST_TIMEOUT = 408;
	public final static int HTTP_UNAUTHORIZED_CUSTOMER = 403;
	public final static int HTTP_UNEXPECTED_ERROR = 500;
	public final static int HTTP_NOT_IMPLEMENTED = 501;
	public final static int HTTP_SERVICE_UNAVAILABLE = 503;
	public final static int HTTP_METHOD_FAILURE = 424;
	public final static int HTTP_CONFLICT = 409;
	
	public Http(String username, String password) {
		super(username, password);
	}
	
	public HttpResponse post(String url, RequestData data) {
		return super.execute(HTTP_REQUEST_TYPE.POST, url, data);
	}
	
	public HttpResponse get(String url, RequestData data) {
		return super.execute(HTTP_REQUEST_TYPE.GET, url, data);
	}
	
	public HttpResponse put(String url, RequestData data) {
		return super.execute(HTTP_REQUEST_TYPE.PUT, url, data);
	}
	
	public HttpResponse delete(String url, RequestData data) {
		return super.execute(HTTP_REQUEST_TYPE.DELETE, url, data);
	}
	
}
