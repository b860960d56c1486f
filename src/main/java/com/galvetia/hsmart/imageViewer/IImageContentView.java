/*
 * Shows an image loaded from a URL and exposes the View that hosts it.
 */
package com.galvetia.hsmart.imageViewer;

import android.view.View;

public interface IImageContentView {

	public void setImageURL(String url);
	public View getView();
	
}
