// A small replacement of xUtils 2, written for this app: the answer handed to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	/** The response body as a String (UTF-8), or the downloaded File. */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
