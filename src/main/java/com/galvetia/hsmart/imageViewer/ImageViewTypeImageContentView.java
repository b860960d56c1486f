/*
 * Wraps one ImageViewerTouch, made in the constructor, as an IImageContentView. getView always
 * returns that same view, and setImageURL parses the string into a Uri and shows it there.
 */
package com.galvetia.hsmart.imageViewer;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import com.galvetia.hsmart.viewer.ImageViewerTouch;


public class ImageViewTypeImageContentView implements IImageContentView {

	private ImageViewerTouch view;

	public ImageViewTypeImageContentView(Context context) {
		this.view = new ImageViewerTouch(context);
	}
	
	@Override
	public View getView() {
		return view;
	}
	
	@Override
	public void setImageURL(String url) {
		view.setImageURI(Uri.parse(url));
	}

}
