// A small replacement of xUtils 2, written for this app: the callbacks of HttpUtils, all run on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
	public RequestCallBack() {
	}

	public void onStart() {
	}

	/** Upload progress of the request body (isUploading true), or download progress of a file (false). */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
