// A small replacement of xUtils 2, written for this app: why a request failed (HTTP status, or the I/O error).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int exceptionCode;

	public HttpException(int exceptionCode, String msg) {
		super(msg);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
		this.exceptionCode = 0;
	}

	/** The HTTP status code, or 0 when no answer came. */
	public int getExceptionCode() {
		return exceptionCode;
	}
}
