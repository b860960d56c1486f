package com.galvetia.hsmart.imageViewer;

/**
 * Interface for image viewer which describes the behaviour of image viewer
 */
public interface IImageViewer {

	/**
	 * open the Progress dialog
	 */
	public abstract void openProgressDialog();

	/**
	 * close the Progress dialog
	 */
	public abstract void closeProgressDialog();

	/**
	 * alert "No More Images"
	 */
	public abstract void alertNoMoreImage();

	/**
	 * finish the image viewer screen 
	 */
	public abstract void finishImageViewer();

}
