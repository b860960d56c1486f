/*
 * Checked exception for server-side processing failures; the four constructors only forward
 * message and cause to Exception and add no state.
 */
package com.galvetia.hsmart.core.exception;

/**
 * 서버처리 Exception 클래스
 */
public class ServerException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServerException() {
		super();
	}

	public ServerException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ServerException(String detailMessage) {
		super(detailMessage);
	}

	public ServerException(Throwable throwable) {
		super(throwable);
	}

}
