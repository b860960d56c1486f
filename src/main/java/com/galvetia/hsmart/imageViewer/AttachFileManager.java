/*
 * Classifies attachment file names by extension. getExt takes the text after the last dot, and the
 * public helpers first lowercase the bare file name, dropping any directories, before calling it.
 * The three Is* checks match a type against fixed extension arrays, and getMimetypeString asks
 * Android's MimeTypeMap for the MIME type of the extracted extension.
 */
package com.galvetia.hsmart.imageViewer;

import android.webkit.MimeTypeMap;

import java.io.File;

public class AttachFileManager {

	private final static String[] Dn_WEBVIEW_SUPPORT_EXT = new String[] {};

	private final static String[] DN_OFFICER_VIEWER_SUPPORT_EXT = new String[] {};
	
	// extensions that can be converted to images
	private final static String[] IMAGE_CONVERT_EXT = new String[]{"hwp", "pdf", "doc", "docx", "xlsx", "ppt", "pptx", "tif", "tiff", "diff", "rtf", "txt", "jpg", "bmp", "png", "gif", "html", "htm", "mht", "mhtml"};
	
	/*
	 * Check file extension : office docs 
	 */
	public static boolean IssupportOfficeViewer(String type) {
		for (String s : DN_OFFICER_VIEWER_SUPPORT_EXT) {
			if (s.indexOf(type) == 0) {
				return true;
			}
		}
		return false;
	}

	/*
	 * Check file extension : webview support
	 */
	public static boolean IsSupportWebviewr(String type) {
		for (String s : Dn_WEBVIEW_SUPPORT_EXT) {
			if (s.indexOf(type) == 0) {
				return true;
			}
		}
		return false;
	}
	
	/*
	 * Check file extension : image conversion support
	 */
	public static boolean IsSupportImageCovert(String type) {
		// Matches when a listed extension starts with type, not only when the two are equal: "doc"
		// hits "doc", "pp" hits "ppt", and an empty type hits the first entry.
		for (String s : IMAGE_CONVERT_EXT) {
			if (s.indexOf(type) == 0) {
				return true;
			}
		}
		return false;
	}

	public String getMimetype(File file) {

		String extension = file.getName().toLowerCase();
		extension = getExt(extension);

		MimeTypeMap.getSingleton();

		return extension;
	}

	public static String getExtString(String fileName) {
		File file = new File(fileName);
		String extension = file.getName().toLowerCase();
		extension = getExt(extension);
		return extension;
	}

	public static String getMimetypeString(String fileName) {
		String type = null;
		File file = new File(fileName);
		String extension = file.getName().toLowerCase();
		extension = getExt(extension);
		MimeTypeMap map = MimeTypeMap.getSingleton();
		// MimeTypeMap returns null for an extension it has no mapping for, and that null is passed
		// straight back to the caller.
		type = map.getMimeTypeFromExtension(extension);

		return type;
	}

	/**
	 * Returns the text after the last dot, or an empty string when there is no dot: "scan.tar.gif"
	 * gives "gif", "readme" gives "" and "a." gives "".
	 */
	private static String getExt(String filename) {
		int pos = filename.lastIndexOf('.');
		if (pos == -1) {
			return filename.substring(filename.length());
		}
		return filename.substring(pos + 1);
	}
}
