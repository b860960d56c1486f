/*
 * Checked exception for failures while handling a request; the four constructors only forward
 * message and cause to Exception and add no state.
 */
package com.galvetia.hsmart.core.exception;

/**
 * 요청처리 Exception 클래스
 */
public class RequestException extends Exception {

	private static final long serialVersionUID = 1L;

	public RequestException() {
		super();
	}

	public RequestException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public RequestException(String detailMessage) {
		super(detailMessage);
	}

	public RequestException(Throwable throwable) {
		super(throwable);
	}

}
