/*
 * Turns a download request into a fixed three-step sequence, and supplies a helper that picks a
 * file name not yet present in the download directory. asyncDownload runs beforeAsyncDownload,
 * download and afterAsyncDownload in order on the caller's thread, so an exception from one step
 * skips the rest. getFileName probes the directory and calls itself with a numbered name until it
 * reaches one that does not exist.
 */
package com.galvetia.hsmart.download;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.download.AbstractDownloadService;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseDownloadService extends AbstractDownloadService {
	private final String TAG = this.toString();
	
	private static final String FILE_NAME_EXISTS = "fileNameExists";
	private static final String FILE_NAME = "fileName::";
	private static final String DIGITS_REGEX = "[0-9]{1,}";
	/**
	 * Matches a trailing "(n).ext" whose extension is exactly three letters, e.g. "(2).txt" in
	 * "a(2).txt"; longer or shorter extensions never match.
	 */
	private static final String DUPLICATE_SUFFIX_REGEX = "\\((\\d{1,})\\)\\.[a-zA-Z]{3}$";
	
	private Pattern duplicateSuffixPattern = Pattern.compile(DUPLICATE_SUFFIX_REGEX);
	private Pattern digitsPattern = Pattern.compile(DIGITS_REGEX);
	
	/**
	 * Static, so every instance shares one destination; the subclass reassigns it from path before
	 * each download.
	 */
	protected static File downloadDest = new File(path);
	
	/**
	 * 비동기적으로 파일 다운로드를 수행한다.
	 */
	public void asyncDownload(Request req) throws Exception {
		beforeAsyncDownload(req);
		download(req);
		afterAsyncDownload(req);
	}
	
	/**다운로드할 파일 이름을 설정한다.
	 * 
	 * @param dest 다운로드 디렉토리
	 * @param fileName 파일이름
	 * @param cnt 몇번째 중복된 파이일인지
	 * @return 중복되지 않는 파일 이름
	 */
	protected String getFileName(File dest, String fileName,  int cnt) {
		File f = new File(dest, fileName);
		String returnStr = f.getName();
		if (f.exists()) {
			Matcher matcher = duplicateSuffixPattern.matcher(fileName);
			StringBuffer sb = new StringBuffer();
			
			String newFileName = "";
			// The name is already numbered, so its number is bumped: "a(2).txt" becomes
			// "a(3).txt", and cnt carries the new number.
			if (matcher.find()) {
				String suffix = matcher.toMatchResult().group();
				Matcher matcherNumber = digitsPattern.matcher(suffix);
				
				String existsNumber = null;
				String newNumber = "0";
				if (matcherNumber.find()) {
					existsNumber = matcherNumber.toMatchResult().group();
					newNumber = String.valueOf(Integer.parseInt(existsNumber) + 1);
					cnt = Integer.parseInt(newNumber);
				}
				
				String newSuffix = suffix.replace(existsNumber, newNumber);
				matcher.appendReplacement(sb, newSuffix);
				matcher.appendTail(sb);
				
				newFileName = sb.toString();
			} else {
				// Splits at the last dot only: "report.pdf" with cnt 1 gives "report(1).pdf", and
				// a name without a dot gives "readme(1)".
				String[] arrayFileName = fileName.split("\\.(?=[^.]*$)");
				if (arrayFileName.length == 1)
					newFileName = new StringBuilder(arrayFileName[0]).append("(" + cnt + ")").toString();
				else
					newFileName = new StringBuilder(arrayFileName[0]).append("(" + cnt + ").").append(arrayFileName[1]).toString();
			}
			
			// Recurses until a name is free; each round checks existence again, so the result is a
			// name that was absent when last probed.
			return getFileName(dest, newFileName, cnt);
		}
		
		return returnStr;
	}
	
	abstract void beforeAsyncDownload(Request req) throws Exception;
	
	abstract void download(Request req) throws Exception;
	
	abstract void afterAsyncDownload(Request req) throws Exception;
}
