/*
 * Holds the state of one image load step and is passed to IImageViewEventListener callbacks. That
 * state is the page index, total count, completion flag, file, result code and exception.
 * ImageViewer reads the index, file and count on success, and switches on the result code on
 * failure.
 */
package com.galvetia.hsmart.imageViewer;

import java.io.File;

class ImageEventSource implements Cloneable{

	/**
	 * ImageViewer.onErrorOccured handles these codes in three ways. FAIL_NO_MORE_IMAGE refreshes
	 * the menu and shows an alert, and the next five codes show an error dialog that finishes the
	 * viewer. INIT, SUCCESS_OK and FAIL_REQUEST_CANCELED only close the progress dialog.
	 */
	enum ResultCode {
		INIT,
		SUCCESS_OK,
		FAIL_NO_MORE_IMAGE,
		FAIL_RETRY_REQUEST_OVER,
		FAIL_NOT_EXISTED_IMAGE, 
		FAIL_IMAGE_CONVERSION,
		FAIL_SERVER_EXCPETION,
		FAIL_SMARF_EXCEPTION,
		FAIL_REQUEST_CANCELED
	}
	
	private boolean completed = false;
	/**
	 * Starts at 1 because pages are numbered from 1, and ImageViewer puts this value straight into
	 * its title, so 2 becomes "2 Page".
	 */
	private int currentImageIndex = 1;
	private File file = null;
	private int imageCount = 0;
	private boolean imageResult = false;
	private ResultCode resultCode = ResultCode.INIT;
	private Exception ex = null;
	
	public ImageEventSource() {
		
	}
	
	/**
	 * @param currentImageIndex
	 * @param completed
	 * @param imageResult
	 * @param imageCount
	 * @param file
	 * @param resultCode
	 * @param ex
	 */
	public ImageEventSource(int currentImageIndex,
			boolean completed,
			boolean imageResult, 
			int imageCount, 
			File file,
			ResultCode resultCode, 
			Exception ex) {
		this.currentImageIndex = currentImageIndex;
		this.completed = completed;
		this.imageResult = imageResult;
		this.imageCount = imageCount;
		this.file = file;
		this.resultCode = resultCode;
		this.ex = ex;
	}
	
	public boolean isImageResult() {
		return imageResult;
	}

	public void setImageResult(boolean imageResult) {
		this.imageResult = imageResult;
	}

	public int getImageCount() {
		return imageCount;
	}

	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}

	public void setCurrentImageIndex(int currentImageIndex) {
		this.currentImageIndex = currentImageIndex;
	}
	
	public int getCurrentImageIndex() {
		return currentImageIndex;
	}
	
	public boolean isCompleted() {
		return completed;
	}
	
	public void setCompleted(boolean completed) {
		this.completed = completed;
	}
	
	public File getFile() {
		return file;
	}
	
	public void setFile(File file) {
		this.file = file;
	}
	
	public ResultCode getResultCode() {
		return resultCode;
	}
	
	public void setResultCode(ResultCode resultCode) {
		this.resultCode = resultCode;
	}
	
	public Exception getExcetion() {
		return ex;
	}
	
	public void setExcetion(Exception ex) {
		this.ex = ex;
	}

	@Override
	public String toString() {
		return "ImageEventSource [completed=" + completed
				+ ", currentImageIndex=" + currentImageIndex + ", file="
				+ file + ", imageCount=" + imageCount + ", imageResult="
				+ imageResult + ", resultCode=" + resultCode + "]";
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Copies field by field through the constructor instead of calling super.clone, so it
		// never throws, and the File and Exception references stay shared with the source.
		return new ImageEventSource(
				this.getCurrentImageIndex(), 
				this.isCompleted(), 
				this.isImageResult(), 
				this.getImageCount(), 
				this.getFile(), 
				this.getResultCode(),
				this.getExcetion());
	}
	
}
