package com.galvetia.hsmart.imageViewer;

/** Generic viewing area of web image viewer
 */
public interface IViewArea {
	
}
