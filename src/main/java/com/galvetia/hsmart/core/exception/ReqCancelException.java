/*
 * Checked exception for a cancelled request; each of the four constructors passes its message and
 * cause straight to Exception, so callers must catch or declare it.
 */
package com.galvetia.hsmart.core.exception;

/**
 * 요청 취소 Exception 클래스
 */
public class ReqCancelException extends Exception {

	private static final long serialVersionUID = 1L;
	private final static String MSG = "요청처리가 취소 되었습니다.";

	public ReqCancelException() {
		super();
	}

	public ReqCancelException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ReqCancelException(String detailMessage) {
		super(detailMessage);
	}

	public ReqCancelException(Throwable throwable) {
		super(throwable);
	}

}
