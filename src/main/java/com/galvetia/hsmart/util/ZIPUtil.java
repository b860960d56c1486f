/*
 * Packs a file or directory tree into a zip file, and unpacks a zip file into a directory.
 * Compression walks the tree recursively, writing one entry per file with paths relative to the
 * source. Decompression creates the target directory, skips entries whose last name part starts
 * with a dot or whose canonical path falls outside the target, and writes every other file,
 * replacing any existing file.
 */
package com.galvetia.hsmart.util;

import android.util.Log;

import com.galvetia.hsmart.core.log.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZIPUtil {
	private static String TAG = "ZIPUtil";
	
	/**
	 * Returns true whenever it finishes; failures surface as IOException. Entry names are relative
	 * to src. For example, directory "/a" holding "b/c.txt" yields the entry "b/c.txt", and a
	 * plain file "x.txt" yields "x.txt".
	 */
	public static boolean compress(File src, File dst) throws IOException {
		FileOutputStream fos = new FileOutputStream(dst);
	    ZipOutputStream zos = new ZipOutputStream(fos);
		zipDir(src.getAbsolutePath(), zos, "");

        // Closing the zip stream writes the archive's central directory and also closes fos.
        zos.close();
        return true;
    }
	/**
	 * currentDir is the entry-name prefix: "" at the top, then each subdirectory name followed by
	 * "/".
	 */
	private static void zipDir(String dir2zip, ZipOutputStream zos, String currentDir) throws IOException	{
		File zipDir = new File(dir2zip);
		String[] dirList = zipDir.list();
		byte[] readBuffer = new byte[1024];
		int bytesIn = 0;
		ZipEntry anEntry = null;
		// Taken when compress is given a single file rather than a directory.
		if(zipDir.isDirectory() == false) {
			FileInputStream fis = new FileInputStream(zipDir);
			try {
				anEntry = new ZipEntry(currentDir + zipDir.getName());
				zos.putNextEntry(anEntry);
				bytesIn = fis.read(readBuffer);
				while(bytesIn != -1) {
					zos.write(readBuffer, 0, bytesIn);
					bytesIn = fis.read(readBuffer);
				}
			} catch (Throwable e) {
				// errors while writing a single file entry are ignored
			}
			fis.close();
		} else {
			// Directories get no entry of their own, so empty directories are not stored.
			for(int i=0; i<dirList.length; i++) {
				File f = new File(zipDir, dirList[i]);
				if(f.isDirectory()) {
					String filePath = f.getPath();
					// Recurses with an extended prefix. For example, "" becomes "b/" for
					// subdirectory b.
					zipDir(filePath, zos, currentDir + f.getName() + "/");
					continue;
				}
				FileInputStream fis = new FileInputStream(f);
				try {
					anEntry = new ZipEntry(currentDir + f.getName());
					zos.putNextEntry(anEntry);
					bytesIn = fis.read(readBuffer);
					while(bytesIn != -1) {
						zos.write(readBuffer, 0, bytesIn);
						bytesIn = fis.read(readBuffer);
					}
				} 
				finally {
					// Each input file is closed even when a write fails, and the IOException then
					// propagates out of compress.
					fis.close();
				}
			}
		}
	}

	/**
	 * Returns true after every entry is handled. A missing src, or a directory that cannot be
	 * created, throws IOException.
	 */
	public static boolean decompress(File src, File dst) throws Exception {
		if(!src.exists()) {
			throw new IOException(src.getAbsolutePath() + " does not exist");
		}

		if(!buildDirectory(dst)) {
			throw new IOException("Could not create directory: " + dst);
		}

		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(src);

			Enumeration<?> items = zipfile.entries();
			while(items.hasMoreElements()) {
				ZipEntry aEntry = (ZipEntry) items.nextElement();
				if(isVaildFileName(aEntry.getName()) == false) {
					Logger.e(TAG, "File Name Error : "+aEntry.getName());
					continue;
				}
				// The canonical check below rejects entries such as "../x" that would escape dst.
				File destPath = new File(dst, File.separator + aEntry.getName());
				// For example, with dst "/d", the entry "../x" resolves to "/x", which does not
				// start with "/d/", so it is skipped.
				if(isInsideDirectory(dst, destPath) == false) {
					Logger.e(TAG, "File Name Error : "+aEntry.getName());
					continue;
				}
				// Parent directories are created first, because a file entry may appear before any
				// entry for its directory.
				if(!buildDirectory(destPath.getParentFile())) {
					throw new IOException("Could not create directory: " + destPath.getParentFile());
				}
				if(!aEntry.isDirectory()) {
					if(destPath.exists() == true) {
						destPath.delete();
						if(Logger.LogLevel < Log.INFO)	
						Logger.d(TAG, "Delete File : "+destPath.getAbsolutePath());
					}
					InputStream in = zipfile.getInputStream(aEntry);
					if(in == null) {
						System.out.println();
					}

					OutputStream out = new BufferedOutputStream(new FileOutputStream(destPath), 8192);

					// copyInputStream closes both streams itself, so the output needs no separate
					// close here.
					copyInputStream(in, out);
					in.close();
				}
				else {
					if(!buildDirectory(destPath)) {
						throw new IOException("Could not create directory: " + destPath);
					}
				}
			}
		} 
		catch (Exception e) {
			// On any failure the archive is closed and the same exception is rethrown.
			if(zipfile != null) {
				zipfile.close();
			}
			throw e;
		}
		return true;
	}

	// rejects entries whose file name (after the last "/") starts with a dot
	private static boolean isVaildFileName(String _filename) {
		boolean isVaild = true;

		// For example, "a/.hidden" gives index 1 and the rest ".hidden", which is rejected, while
		// "a/b.txt" passes. A name with no "/" is not checked.
		int idx = _filename.lastIndexOf("/");
		if(idx != -1 ) {
				if(_filename.substring(idx+1).startsWith(".")) {
					isVaild = false;
				}
		}

		return isVaild;
	}


	private static boolean isInsideDirectory(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The trailing separator stops a sibling such as "/d2/x" from matching base "/d".
		// Canonical paths resolve ".." and symlinks before the comparison.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

	private static void copyInputStream(InputStream in, OutputStream out) throws IOException	{
		if(in == null || out == null) {
			System.out.println();
		}

		byte[] buffer = new byte[8192];
		int len = in.read(buffer);
		// read returns -1 at end of stream. A zero-length read writes nothing and the loop
		// continues.
		while(len >= 0) {
			out.write(buffer, 0, len);
			len = in.read(buffer);
		}
		in.close();
		out.close();
	}
	private static boolean buildDirectory(File file) {
		boolean result = true;
		// A path that already exists counts as success, whether it is a directory or not.
		if(!file.exists()) {
			result = file.mkdirs();
			Logger.d(TAG, "Create Directory : "+result +"   "+ file.getAbsolutePath());
		}
		return result;
	}
}
