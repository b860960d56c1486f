/*
 * Static helpers for the app's file work: copying a raw resource or a file, moving a file into a
 * possibly missing folder, MD5 hashing, and clearing scratch and data folders. Several methods
 * catch their own exceptions and only print or log them, so callers get no error; filemove instead
 * throws IOException when the target is absent after the move. Folder clean-up runs through the
 * recursive delete, while cleanupWorkingDirsall asks isNeeddir_file which names to spare. The
 * scratch-folder methods share the one path in temp_dirName.
 */
package com.galvetia.hsmart.core.util;

import android.content.Context;
import android.os.Environment;

import com.galvetia.hsmart.core.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

/**
 * 파일 관련 유틸리티 클래스
 * <p> 간단한 File처리를 위한 유틸 메소드 제공 </p>
 */
public class FileUtils {

	/**
	 * getWorkingTempDir_Sdcard creates this folder and cleanupWorkingTempDirs_Sdcard removes it
	 * along with its contents.
	 */
	private static String temp_dirName="/sdcard/hs_temp/";

	/**
	 * 파일 생성 메소드
	 * <p> res에서 해당하는 InputFile을 목적하는 File로 생성</p>
	 *
	 * @param context 컨텍스트 객체
	 * @param resFileId 원본 raw 리소스 ID
	 * @param targetFile 타겟 파일
	 */
	static public void CreateReourceFile(Context context, int resFileId, File targetFile) {
		// Copies the resource in 1 KB chunks; any failure, such as an unwritable target, is only
		// passed to Logger.e, so the target may be partial or absent.
		try {
			InputStream fis = context.getResources().openRawResource(resFileId);

			OutputStream os = new FileOutputStream(targetFile);
			byte[] buffer = new byte[1024];
			int len;

			while ((len = fis.read(buffer)) > 0) {
				os.write(buffer, 0, len);
			}

			os.close();
			fis.close();
		} catch (Exception e) {
			Logger.e("createInitFile", e.getMessage());
		}
	}

	/**
	 * Copies with FileChannel.transferTo from position 0 over the whole source size. The source
	 * opens first, so when it is missing the target is never created; every error is printed, not
	 * thrown.
	 */
	public static void fileCopy(String inFilePath, String outFilePath) {
		Logger.d("source file", inFilePath);
		Logger.d("target file", outFilePath);

		File inFile = new File(inFilePath);

		FileInputStream fis = null;
		FileOutputStream fos = null;
		FileChannel src = null;
		FileChannel dst = null;
		try {
			fis = new FileInputStream(inFile);
			fos = new FileOutputStream(outFilePath);
			src = fis.getChannel();
			dst = fos.getChannel();
			src.transferTo(0, src.size(), dst);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// Each channel and stream closes in its own try so that one failing close does not
			// stop the others.
			try {
				if (dst != null) {
					dst.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (src != null) {
					src.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Instance method that copies byte by byte into the app's private storage through
	 * Context.openFileOutput, so tofile is a bare file name and mode is a Context MODE_ flag such
	 * as MODE_PRIVATE.
	 */
	public  void fileCopy(Context ctx, String fromFile, String tofile, int mode) {
		Logger.d("OA", "File copy:source: " + fromFile);
		Logger.d("OA", "File copy: target: " + tofile);
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		try {
			bis = new BufferedInputStream(new FileInputStream(fromFile));
			bos = new BufferedOutputStream(ctx.openFileOutput(tofile, mode));

			int i = 0;
			while ((i = bis.read()) != -1) {
				bos.write(i);
			}			
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Closing bos flushes its last buffered bytes to the file; before this, the end of the
			// copy may exist only in memory.
			try {
				if (bos != null) {
					bos.close();
				}
				bos = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				if (bis != null) {
					bis.close();
				}
				bis = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}	

	 /*
     * 다른 폴더로 옮김 
     */
    public static void filemove(File fOri,File fTarget) throws IOException {
    	
    	// When the target is not already a file, its parent folder is made if missing; mkdir adds
    	// only that one level, so a deeper missing path ends in the IOException below.
    	if(!fTarget.isFile()) {
    		File fParent = new File(fTarget.getParent());
    		
    		if(!fParent.exists()) {
    			fParent.mkdir();
    		}else {
    			Logger.d("test", " file move aleady existence fParent.getName():"+fParent.getName());
    		}
    	}
    	else {
    		Logger.d("test", "file move aleady existenced fTarget.getName()"+fTarget.getName());
    		Logger.d("test", "file move aleady existenced fTarget.getParent()"+fTarget.getParent());
    	}
    	
    	// The rename result is not used. Success is judged by fTarget.isFile() below, and failure
    	// throws IOException.
    	fOri.renameTo(fTarget);
    	
        // renameTo does not move files between different file systems; then the target stays
        // absent, and this branch logs both paths before throwing.
        if(!fTarget.isFile()) {
        	Logger.d("test", "error no fTargetexistece  fTarget.getName() :"+fTarget.getName());
        	Logger.d("test", "error no fTarget existece  fTarget.getAbsolutePath() :"+fTarget.getAbsolutePath());
        	Logger.d("test", "error no fTarget existece  fTarget.getName() :"+fTarget.getName());
        	
        	Logger.d("test", "error no fOri existece   fOri.getName() :"+fOri.getName());
        	Logger.d("test", "error no fOri existece  fOri.getAbsolutePath() :"+fOri.getAbsolutePath());
        	Logger.d("test", "error no fOri existece  fOri.getName() :"+fOri.getName());
        	throw new IOException("file not moved: " + fOri.getAbsolutePath());
        }

    }

	/** 
	 * 파일에 대한 MD5를 구한다. 
	 */ 
	public static String getMD5(File file) {

		// Hashes the file in 8 KB blocks and returns 32 lowercase hex characters through
		// byteToString; any failure, such as a missing file, prints the trace and returns null, so
		// callers must test for null.
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream is = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int read = 0;
			while ((read=is.read(buffer)) != -1){
				digest.update(buffer, 0, read);
			}
			is.close();
			return byteToString(digest.digest());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}		
	}

	/** 
	 * 스트림에 대한 MD5를 구한다. 
	 */
	public static String getMD5(InputStream is) {

		// Reads the stream to its end but leaves it open, since the caller owns it; any read
		// failure returns null.
		try {

			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int read = 0;

			while ((read=is.read(buffer)) != -1)
				digest.update(buffer, 0, read);

			return byteToString(digest.digest());

		} catch (Exception e) {

			e.printStackTrace();

			return null;

		}		
	}

	/** 
	 * 바이트를 hex값으로 변환 
	 */
	private static String byteToString(byte[] buffer) {

		// Capacity 32 fits a 16-byte MD5 digest at two hex digits per byte.
		StringBuilder out = new StringBuilder(32);

		for (int i = 0; i < buffer.length; ++i) {

			// Maps the signed byte to 0..255; for example -1 becomes 255, written as ff.
			int n = buffer[i] < 0 ? buffer[i] + 256 : buffer[i]; 

			// Values below 16 get a leading zero so every byte takes two digits: 10 gives 0a, not
			// a.
			if (n <= 0xf) out.append('0');

			out.append(Integer.toHexString(n));

		}

		return out.toString();

	}

	/**
	 * Sdcard 상의 working temp Dir을 생성한다.
	 */	
	static public File getWorkingTempDir_Sdcard() {
		// The mkdirs result is ignored, so the folder is returned whether or not it could be
		// created, for example when external storage is absent.
		File sdTempDir = new File(temp_dirName);
		
		sdTempDir.mkdirs();
		return sdTempDir;
	}

	/**
	 * Sdcard 상의 working temp Dir을 정리 삭제한다.
	 */
	static public void cleanupWorkingTempDir_Sdcard(File workingDir) {
		// delete only empties the folder; File.delete removes a directory only once it is empty,
		// so the folder itself is deleted second.
		delete(workingDir);
		workingDir.delete();
	}
	  
	static public void cleanupWorkingTempDirs_Sdcard() {
		// The scratch folder is cleared only while external storage is mounted; otherwise the call
		// just logs and returns.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			File sdTempDir = new File(temp_dirName);
			delete(sdTempDir);		
			sdTempDir.delete();			
			
		} else { 
			Logger.d("FileUtil", " cleanupWorkingTempDirs_Sdcard NO SDCARD" + temp_dirName);
		}
	}
	
	/**
	 * Returns true when the entry may be deleted, false when its name is kept. The match runs the
	 * other way round: a kept name must start with the entry's name, so an entry named Con is kept
	 * because of Config, while Config2 is not.
	 */
	static public boolean isNeeddir_file(File file) {
		boolean isDel = true;

		String[] keepdir = { "Config","lib","Log","shared_prefs" ,"Mplus" };
		String[] keepfile = { "private.key", "TrInfo.mif","AppInfo.ini" };
		
		for (String keepDirName : keepdir) {
			if (keepDirName.indexOf(file.getName()) == 0) {
				isDel = false;
				break;
			}
		}

		if (isDel) {
			for (String keepFileName : keepfile) {
				if (keepFileName.indexOf(file.getName()) == 0) {
					isDel = false;
					break;
				}
			}
		}
		return isDel;
	}
	
	static public void cleanupWorkingDirsall(String deldir_name) {
		
        if(deldir_name==""){
        	 Logger.e("FileUtil", "Error dir null");
             return;
        }
        File tmpRootDir = new File(deldir_name);
        
        // Only direct children are checked; a child folder not on the keep list is removed only if
        // it is already empty, since File.delete does not recurse.
        if(tmpRootDir.isDirectory()){
        	 for (File file : tmpRootDir.listFiles()) {
        		 if(isNeeddir_file(file)) {
        			 file.delete();
        			 Logger.d("FileUtil", "delete "+file.getAbsolutePath() +", name:"+file.getName());
        		 }else {
        			 Logger.d("FileUtil", "**no delete "+file.getAbsolutePath() +", name: "+file.getName()); 
        		 }
             }
        }else {
        	// A path that is not a folder is deleted outright, with no keep-list check.
        	try {
        		Logger.d("FileUtil", "file,tmpRootDir "+tmpRootDir.getAbsolutePath() +", name:"+tmpRootDir.getName());
                tmpRootDir.delete();
        	}catch (Exception e) {
				e.printStackTrace();
			}
        }

	}

	/**
	 * Empties dirName through delete, then removes the now-empty folder itself.
	 */
	static public void cleanupData(String dirName) {
		File tmpRootDir = new File(dirName);
			delete(tmpRootDir);
			tmpRootDir.delete();
	}

	// descendant 지우기 위한 Recursive Method
	static public void delete(File file) {
		Logger.d("FileUtil", "file.getAbsolutePath()"+file.getAbsolutePath());
		
		if(file.getAbsolutePath()=="") {
			Logger.d("FileUtil", "Error delete file"+file);
			return;
		}
		
		// Depth first: each child is emptied by the recursive call before its own delete, so
		// nested folders go bottom up. The folder passed in is left for the caller to delete.
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				delete(child);
				Logger.d("FileUtil", "delete directory"+child.getAbsolutePath() +", name:"+child.getName());
				
				try {
					child.delete();					
				}catch (Exception e) {
				}
				
			}
		} else {
			try {
				Logger.d("FileUtil", "delete file"+file.getAbsolutePath() +", name:"+file.getName());
				file.delete();
			}catch (Exception e) {
			}
		}
	}
	/**
	 * Walks down from dir following only the first listed entry at each level, logging each path,
	 * and stops at an empty folder or the first file; nothing is changed. listFiles gives no fixed
	 * order, so the branch followed may vary.
	 */
	static public void DirFilelistChek(File dir) {

		File tmpDir = dir;
		
		while (true) {
			Logger.d("FileUtil", "DirFilelistChek"+tmpDir.getAbsolutePath());
			if (tmpDir.isDirectory()) {
				File[] dirlist = tmpDir.listFiles();
				if(dirlist.length==0) {
					break;
				}
				File filedir = dirlist[0];
				Logger.d("FileUtil", "dir: getAbsolutePath(): "+filedir.getAbsolutePath());				
				if (filedir.isDirectory()) {
					tmpDir = filedir;
				}else{
					Logger.d("FileUtil", "1file: getName(): "+tmpDir.getName());
					break;
				}				
			} else {
				Logger.d("FileUtil", "2file: getName(): "+tmpDir.getName());
				break;
			}
		}
	}


	/**
	 * For a directory, only its first listed entry is deleted, and only if it is a file; filter is
	 * not used there. For a non-directory, it is deleted when filter ends with its name.
	 */
	public static void delFilterFile(File dir, String filter) {
		if (dir.isDirectory()) {
			File[] dirlist = dir.listFiles();
			if(dirlist.length==0) {				
			}else {
				File filedir = dirlist[0];
				Logger.d("FileUtil", "dir: getAbsolutePath(): "+filedir.getAbsolutePath());
				if(!filedir.isDirectory()) {
					filedir.delete();
					Logger.d("FileUtil", "Delete file: getName(): "+filedir.getName());			
				}
			}
			
		}else {
			// The test is filter.endsWith(name): filter a/b.txt removes a file named b.txt, and a
			// file named txt would match too.
			if(filter.endsWith(dir.getName())){
				dir.delete();
				Logger.d("FileUtil", "Delete file: getName(): - "+dir.getName());
			}else {
				Logger.d("FileUtil", "Pass file: getName(): "+dir.getName());
			}
		}
	}
}
