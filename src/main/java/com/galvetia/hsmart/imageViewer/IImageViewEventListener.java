/*
 * Callbacks that report either a finished image load or a failed one.
 */
package com.galvetia.hsmart.imageViewer;

public interface IImageViewEventListener {
	
	void onImageAcquired(final ImageEventSource imageEventSource);
	
	void onErrorOccured(final ImageEventSource imageEventSource);

}
