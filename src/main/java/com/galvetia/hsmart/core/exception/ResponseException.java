/*
 * Checked exception for failures while handling a response; the four constructors only forward
 * message and cause to Exception and add no state.
 */
package com.galvetia.hsmart.core.exception;

/**
 * 응답처리 Exception 클래스
 */
public class ResponseException extends Exception {

	private static final long serialVersionUID = 1L;

	public ResponseException() {
		super();
	}

	public ResponseException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ResponseException(String detailMessage) {
		super(detailMessage);
	}

	public ResponseException(Throwable throwable) {
		super(throwable);
	}

}
