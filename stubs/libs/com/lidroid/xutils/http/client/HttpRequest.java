// A small replacement of xUtils 2, written for this app: only the holder of HttpMethod.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	private HttpRequest() {
	}

	/**
	 * Only GET and POST exist in this stub; the xUtils 2 enum also lists PUT, DELETE and other
	 * methods.
	 */
	public enum HttpMethod {
		GET, POST
	}
}
