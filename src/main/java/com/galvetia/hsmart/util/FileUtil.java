/*
 * Small helpers for file names: extension lookup, MIME type and image checks, and building a full
 * path from a storage type and a name.
 */
package com.galvetia.hsmart.util;

import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.galvetia.hsmart.core.download.AbstractDownloadService;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.util.ImageUtil;

import java.io.File;

public class FileUtil {
	public static String TAG = "FileUtil";
	
	/**
	 * Takes the text after the last dot, so "a.tar.gz" gives "gz". A name with no dot gives an
	 * empty string, because substring starts at the string's length.
	 */
	public static String getExt(String name) {
		int index = name.lastIndexOf('.');
        return name.substring(index == -1 ? name.length() : index + 1);
    }
	
	public static String getMimetypeString(String filePath) {
		File file = new File(filePath);
		// The name is lowercased before the lookup, and getMimeTypeFromExtension returns null for
		// an unknown extension.
		String ext = getExt(file.getName().toLowerCase());
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);		
	}
	
	public static boolean isImage(String name){
		String ext = getExt(name).toLowerCase();
		if(ext.equals("jpg")){
			return true;
		}if(ext.equals("jpeg")){
			return true;
		} else if(ext.equals("bmp")){
			return true;
		} else if(ext.equals("png")){
			return true;
		} else if(ext.equals("gif")){
			return true;
		}
		return false;
	}

	/**
	 * A name that already starts with the internal root or the external storage path is returned
	 * unchanged, whatever the type. Otherwise the type picks the base. "internal" is joined to the
	 * name without a separator, and an unknown type is logged and the name is returned as given.
	 */
	public static String getAbsolutePath(String type, String fileName) {
		String path;
		if(fileName.startsWith(ImageUtil.ROOT_PATH)){
			path = fileName;
			Logger.d(TAG, "internal AbsolutePath : " + path);
		}else if(fileName.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())){
			path = fileName;
			Logger.d(TAG, "external AbsolutePath : " + path);
		}else{
			if(type.equals("internal")){
				path = ImageUtil.ROOT_PATH + fileName;
			}else if(type.equals("external")){
				path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
						+ fileName;
			}else if(type.equals("temporary")){
				path = AbstractDownloadService.getDownloadPath() + fileName;
			} else if(type.equals("download")){
				path = AbstractDownloadService.getDownloadPath() + fileName;
			} else if(type.equals("contents")){
				path = ImageUtil.ROOT_PATH + ImageUtil.CONTENT_ROOT + "/"
						+ fileName;
			} else if(type.equals("absolute")){
				path = fileName;
			} else if(type.equals("camera")){
				path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/" + fileName;
			}else{
				Logger.d(TAG, "maybe error : " + fileName);
				path = fileName;
			}
		}
		return path;
	}
}
