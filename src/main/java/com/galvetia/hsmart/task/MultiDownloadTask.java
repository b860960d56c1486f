/*
 * Downloads a list of files described in a JSON request and reports each outcome to a JavaScript
 * callback in a WebView. runDownloads reads param.callback, method, progressbar and uri_list, then
 * handles the entries in order. For each entry it resolves and checks the target path and skips
 * files that already exist when overwrite is false. It then downloads http(s) URIs through
 * downloadDirect, rejects ftp and svn, and sends every other URI to the app's download service
 * through downloadViaService. Each outcome is a JSON object that sendCallback runs as
 * javascript:callback(data) on a UI thread, so failures arrive as error codes instead of
 * exceptions.
 */
package com.galvetia.hsmart.task;

import android.app.ProgressDialog;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.download.AbstractDownloadService;
import com.galvetia.hsmart.core.download.IDownload;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.view.AbstractActivity;
import com.galvetia.hsmart.core.view.BaseActivity;
import com.galvetia.hsmart.util.ActivityStack;
import com.galvetia.hsmart.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ClassName  : MultiDownloadTask 
 * FileName   : MultiDownloadTask.java  
 * Description: 다중 파일 다운로드를 처리하는 클래스
 * 
 */
public class MultiDownloadTask extends BaseTask {

	private final String logTag = this.toString();

	// json data
	final String keyCallback = "callback";
	/**
	 * For method, "foreground" may show a native progress dialog and "background" sends callbacks
	 * to the top activity on ActivityStack. Any other value sends callbacks to the source activity
	 * and shows no progress dialog.
	 */
	final String keyMethod = "method";
	final String keyForeground = "foreground";
	final String keyBackground = "background";
	final String keyProgressBar = "progressbar";
	final String keyProvider = "provider";
	final String keyNative = "native";

	final String keyType = "type";
	final String keyDefault = "default";

	/**
	 * Each uri_list entry must carry uri, file_id, overwrite, target_path and target_path_type. A
	 * missing key throws a JSONException, which ends the whole loop in the outer catch, so that
	 * entry and all later entries get no callback.
	 */
	final String keyUriList = "uri_list";
	final String keyUri = "uri";
	final String keyTargetPath = "target_path";
	final String keyTargetPathType = "target_path_type";
	final String keyOverwrite = "overwrite";
	final String keyFileId = "file_id";

	/**
	 * These keys form each callback object. It always holds result, and then either file_path on
	 * success or error_code and error_text on failure.
	 */
	final String keyResult = "result";
	final String keyFilePath = "file_path";
	final String keyCurrentCount = "current_count";
	final String keyTotalCount = "total_count";
	final String keyErrorText = "error_text";
	final String keyErrorCode = "error_code";

	@Override
	protected Object doInBackground(Object... params) {
		return runDownloads();
	}

	private Response runDownloads() {
		Response response = new Response();
		Request req = getRequest();

		String callback = "";
		String method = "";
		JSONObject progressInfo = null;
		boolean isShowProgress = false;
		JSONArray uriList = null;
		long begin = 0;
		final BaseActivity activity = req.getSrcActivity();

		try {
			JSONObject data = (JSONObject) req.getData();
			// param is required. Without it getJSONObject throws, and the task returns an error
			// Response without sending any callback.
			data = data.getJSONObject("param");
			String uri = "";
			String filePath = "";
			boolean isOverWrite = false;
			boolean isSuccess = false;
			int fileId = 0;
			int listCount = 0;
			JSONObject outData = null;
			if (data.has(keyCallback)) {
				callback = data.getString(keyCallback);
			}

			/**
			 * 다운로드 실행 메소드 설정
			 */
			if (data.has(keyMethod)) {
				method = data.getString(keyMethod);
			}

			/**
			 * 전추번호 설정
			 */
			final String totalCount = "total_count";
			final String currentCount = "current_count";
			// total and current stay at -1 and are reported only in the empty-list error.
			int total = -1;
			int current = -1;

			/**
			 * 프로그래스바 설정
			 */
			if (data.has(keyProgressBar)) {
				progressInfo = data.getJSONObject(keyProgressBar);
			}

			/**
			 * 다운로드 리스트 설정
			 */
			if (data.has(keyUriList)) {
				uriList = data.getJSONArray(keyUriList);
			}

			if (method.equals(keyForeground)) {
				// foreground의 경우 progressBar의 표시여부를 체크한다.
				if (progressInfo != null && progressInfo.has(keyProvider) && progressInfo.getString(keyProvider).equals(keyNative)) {
					isShowProgress = true;
					begin = System.currentTimeMillis();
				}
			}

			if (isShowProgress) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.showDialog(AbstractActivity.DIALOG_ID_PROGRESS_DEFAULT);
						ProgressDialog dlg = activity.getDlg();
						dlg.setMessage("다운로드 중입니다.");
						activity.dlg = dlg;
					}
				});
			} else {
				// activity.dlg is cleared when no dialog is shown.
				activity.dlg = null;
			}

			if (uriList != null && uriList.length() > 0) {
				listCount = uriList.length();
				// current_count is 1-based. With three entries, the second reports current_count 2
				// and total_count 3.
				for (int i = 0, len = listCount; i < len; i++) {
					JSONObject info = uriList.getJSONObject(i);
					isSuccess = false;
					outData = null;
					uri = info.getString(keyUri);
					fileId = info.getInt(keyFileId);
					isOverWrite = info.getBoolean(keyOverwrite);

					String tmpFilePath = info.getString(keyTargetPath);
					String pathType = info.getString(keyTargetPathType);
					filePath = FileUtil.getAbsolutePath(pathType, tmpFilePath);

					// The path is checked before any file access. An escaping path is reported as
					// CE0001 and that entry is skipped. An IOException from canonicalisation ends
					// the whole loop through the outer catch.
					if (!isInsideBaseDir(pathType, filePath)) {
						outData = new JSONObject();
						outData.put(keyResult, false);
						outData.put(keyErrorCode, "CE0001");
						outData.put(keyErrorText, "invalid target path");
						outData.put(keyFileId, fileId);
						outData.put(totalCount, listCount);
						outData.put(currentCount, i + 1);

						sendCallback(callback, outData, activity, method);
						continue;
					}

					if (!isOverWrite) {
						File file = new File(filePath);

						// With overwrite false, an existing file is reported as a success with its
						// path and is not downloaded again. The report follows a 100 ms pause.
						if (file.exists()) {
							isSuccess = true;
							outData = new JSONObject();

							outData.put(keyResult, isSuccess);
							outData.put(keyFilePath, filePath);
							outData.put(keyFileId, fileId);
							outData.put(totalCount, listCount);
							outData.put(currentCount, i + 1);

							try {
								Thread.sleep(100);
							} catch (Exception e) {
								;
							}
							sendCallback(callback, outData, activity, method);
							continue;
						}
					}

					// download request
					if (uri.startsWith("https://") || uri.startsWith("http://")) {
						// 직접 다운로드
						outData = downloadDirect(uri, filePath);
						// downloadDirect catches its own failures and returns either result and
						// file_path or the error fields. The entry's id and counters are added
						// here.
						outData.put(keyFileId, fileId);
						outData.put(totalCount, listCount);
						outData.put(currentCount, i + 1);

						sendCallback(callback, outData, activity, method);

					} else if (uri.startsWith("ftp://") || uri.startsWith("svn://")) {
						// ftp and svn URIs are refused with WE0001 without any network access.
						outData = new JSONObject();
						outData.put(keyResult, false);
						outData.put(keyErrorCode, "WE0001");
						outData.put(keyErrorText, "not support protocal");
						outData.put(keyFileId, fileId);
						outData.put(totalCount, listCount);
						outData.put(currentCount, i + 1);

						sendCallback(callback, outData, activity, method);
					} else {
						// hsmart내부 downlaod request
						outData = downloadViaService(activity, uri, filePath);
						// Every other URI, meaning anything that is not http(s), ftp or svn, goes
						// through the app's own download service.
						outData.put(keyFileId, fileId);
						outData.put(totalCount, listCount);
						outData.put(currentCount, i + 1);

						sendCallback(callback, outData, activity, method);
					}
					// download request end
				}
			} else {
				// A missing or empty uri_list produces one WE0002 callback whose total_count and
				// current_count are -1.
				outData = new JSONObject();
				outData.put(keyResult, false);
				outData.put(keyErrorCode, "WE0002");
				outData.put(keyErrorText, "check list lenth");
				outData.put(totalCount, total);
				outData.put(currentCount, current);

				sendCallback(callback, outData, activity, method);
			}
		} catch (Exception ex) {
			// Callbacks already sent for earlier entries stay sent. Only the returned Response
			// records the failure.
			ex.printStackTrace();
			response.setError(true);
			response.setData(ex);
		} finally {
			if (isShowProgress) {
				long end = System.currentTimeMillis();
				long interval = end - begin;
				// The dialog stays up for at least 200 ms: for example, if the downloads took 150
				// ms, the task sleeps 50 ms more. An interval of 0 does no sleep. The dialog is
				// then removed on the UI thread.
				if (interval < 200 && interval > 0) {
					try {
						Thread.sleep(200 - interval);
					} catch (InterruptedException e) {
						;
					}
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.removeDialog(AbstractActivity.DIALOG_ID_PROGRESS_DEFAULT);
						activity.dlg = null;
					}
				});
			}
		}

		// On success the Response carries only the request, and the per-file results reach the
		// page only through the callbacks.
		response.setRequest(req);
		setResponse(response);

		return response;
	}

	private void sendCallback(final String callback, final JSONObject data, final BaseActivity activity, String method) {
		// For "background", the last entry in ActivityStack is the target. With an empty stack
		// nothing is sent, only logged.
		if (method.equals(keyBackground)) {
			ArrayList activities = ActivityStack.getActivityList();
			int size = activities.size();
			if (size > 0) {
				final BaseActivity target = (BaseActivity) activities.get(size - 1);

				target.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (target.webView != null) {
							Logger.d(logTag, "javascript:" + callback + "(" + data + ")");
							if (callback != null && callback.length() > 0) {
								if (data != null) {
									// data is placed in the URL as its JSON text, so a callback
									// "onDone" with {"result":true} runs
									// javascript:onDone({"result":true}). Nothing runs when the
									// WebView is null or the callback is empty.
									target.webView.loadUrl("javascript:" + callback + "(" + data + ")");
								} else {
									target.webView.loadUrl("javascript:" + callback + "()");
								}
							}
						}
					}
				});
			} else {
				Logger.d(logTag, "Activity Stack Size : 0");
			}
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (activity.webView != null) {
						Logger.d(logTag, "javascript:" + callback + "(" + data + ")");
						if (callback != null && callback.length() > 0) {
							if (data != null) {
								activity.webView.loadUrl("javascript:" + callback + "(" + data + ")");
							} else {
								activity.webView.loadUrl("javascript:" + callback + "()");
							}
						}
					}
				}
			});
		}
	}

	/**
	 * 
	 * Method     : downloadViaService  
	 * Description: hsmart service를 이용하여 다운로드 하는 메소드(다운로드 후 파일 경로 반환)
	 * @param activity
	 * @param uri
	 * @param filePath
	 * @return
	 */
	private JSONObject downloadViaService(BaseActivity activity, String uri, String filePath) {
		// Points the static download path of AbstractDownloadService at the target file's
		// directory and runs a synchronous "direct" download. The request names the file by its
		// last path segment and sets replaceDownloadFile to true. The previous path is put back in
		// finally because the value is shared by every download.
		Request req = new Request();
		Response res = new Response();
		req.setSrcActivity(activity);
		res.setRequest(req);

		JSONObject outData = new JSONObject();

		int index;
		String displayName;
		String downloadDir;

		String tmpDownloadDir = AbstractDownloadService.getDownloadPath();

		try {
			downloadDir = ensureParentDir(filePath); 
			index = filePath.lastIndexOf("/");
			// For "/sdcard/x/doc.pdf", index is 9 and displayName is "doc.pdf". A path with no
			// slash, or with a slash only at position 0, is used whole.
			displayName = filePath.substring(index > 0 ? index + 1 : 0);

			Logger.d(this.logTag, "uri:" + uri);
			AbstractDownloadService.setDownloadPath(downloadDir);

			JSONObject jsonData = new JSONObject();
			JSONObject jsonParam = new JSONObject();
			jsonData.put("param", jsonParam);
			jsonParam.put("display_name", displayName);
			jsonParam.put("uri", uri);
			jsonParam.put("method", "direct");

			req.setData(jsonData);
			IDownload downloadService = activity.getController().getDownloadService();
			req.setReplaceDownloadFile(true);
			downloadService.syncDownload(req, res, false);
			Logger.d(this.logTag, "SET download path : " + downloadDir);

			outData.put(keyResult, true);
			outData.put(keyFilePath, filePath);
		} catch (Exception ex) {
			try {
				// A partial file at the target is deleted before the error is reported.
				File unclosedFile = new File(filePath);

				if (unclosedFile.exists()) {
					unclosedFile.delete();
				}

				outData.put(keyResult, false);

				// ConnectTimeoutException, SocketTimeoutException and HttpResponseException are
				// all subclasses of IOException, so they must be tested before the IOException
				// branch. HttpResponseException status 404, for example, becomes "HE0404".
				if (ex instanceof HttpResponseException) {
					outData.put(keyErrorCode, "HE0" + ((HttpResponseException) ex).getStatusCode());
					outData.put(keyErrorText, ex.getMessage());
				} else if (ex instanceof ConnectTimeoutException) {
					outData.put(keyErrorCode, "NE0001");
					outData.put(keyErrorText, ex.getMessage());
				} else if (ex instanceof SocketTimeoutException) {
					outData.put(keyErrorCode, "NE0002");
					outData.put(keyErrorText, ex.getMessage());
				} else if (ex instanceof IOException) {
					outData.put(keyErrorCode, "NE0003");
					outData.put(keyErrorText, ex.getMessage());
				} else if (ex instanceof NullPointerException) {
					outData.put(keyErrorCode, "CE0001");
					outData.put(keyErrorText, "NullPointerException");
				} else {
					outData.put(keyErrorCode, "CE0001");
					outData.put(keyErrorText, ex.getMessage());
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} finally {
			AbstractDownloadService.setDownloadPath(tmpDownloadDir);
			Logger.d(this.logTag, "Restore download path : " + tmpDownloadDir);
		}

		return outData;
	}

	/**
	 * 
	 * Method     : downloadDirect  
	 * Description: 인터넷을 통해 http 프로토콜을 이용해 다운로드 하는 메소드(다운로드 후 파일 경로 반환)
	 * @param uri
	 * @param filePath
	 * @return
	 */
	private JSONObject downloadDirect(String uri, String filePath) {
		// Streams the HTTP body into filePath in 8192-byte chunks. An HTTP error status is raised
		// by getInputStream as an IOException and is therefore reported as NE0003.
		JSONObject outData = new JSONObject();
		
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {

			// The parent directories must exist before FileOutputStream opens the file.
			ensureParentDir(filePath);
			
			URL url = new URL(uri);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.connect();
			File file = new File(filePath);
			fos = new FileOutputStream(file);
			bis = new BufferedInputStream(urlConnection.getInputStream(), 8192);
			bos = new BufferedOutputStream(fos, 8192);

			byte[] buffer = new byte[8192];
			int data;
			while ((data = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, data);
			}

			outData.put(keyResult, true);
			outData.put(keyFilePath, filePath);
		} catch (Exception ex) {
			try {
				File unclosedFile = new File(filePath);

				if (unclosedFile.exists()) {
					unclosedFile.delete();
				}

				outData.put(keyResult, false);

				if (ex instanceof HttpResponseException) {
					outData.put(keyErrorCode, "HE0" + ((HttpResponseException) ex).getStatusCode());
					outData.put(keyErrorText, ex.getMessage());
				} else if (ex instanceof ConnectTimeoutException) {
					outData.put(keyErrorCode, "NE0001");
					outData.put(keyErrorText, ex.getMessage());
				} else if (ex instanceof SocketTimeoutException) {
					outData.put(keyErrorCode, "NE0002");
					outData.put(keyErrorText, ex.getMessage());
				} else if (ex instanceof IOException) {
					outData.put(keyErrorCode, "NE0003");
					outData.put(keyErrorText, ex.getMessage());
				} else if (ex instanceof NullPointerException) {
					outData.put(keyErrorCode, "CE0001");
					outData.put(keyErrorText, "NullPointerException");
				} else {
					outData.put(keyErrorCode, "CE0001");
					outData.put(keyErrorText, ex.getMessage());
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} finally {
			// The streams are closed input first, then the buffered output, whose flush pushes the
			// remaining bytes into fos, then fos. Each close has its own try so that one failure
			// does not skip the others.
			try {
				if (bis != null) {
					bis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (bos != null) {
					bos.flush();
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if(fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return outData;
	}

	/**
	 * 
	 * Method     : isInsideBaseDir  
	 * Description: file path가 path type의 기준 디렉토리 안에 있는지 확인하는 메소드
	 * @param pathType
	 * @param filePath
	 * @return
	 */
	private static boolean isInsideBaseDir(String pathType, String filePath) throws IOException {
		// Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
		// stops a sibling from matching: with base "/d/files", "/d/files2/x" fails while
		// "/d/files/x" and "/d/files" itself pass.
		String base = new File(FileUtil.getAbsolutePath(pathType, "")).getCanonicalPath();
		String target = new File(filePath).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * 
	 * Method     : ensureParentDir  
	 * Description: file path를 이용하여 parent directory 가 없을 경우 생성하는 메소드
	 * @param filePath
	 */
	private static String ensureParentDir(String filePath) {
		String result = "";
		// "/x/y/z.bin" gives "/x/y". For "a.txt" or "/a.txt" the result is empty and no directory
		// is created. The mkdirs result is ignored, so a failure shows up only when the file is
		// opened.
		int index = filePath.lastIndexOf('/');
		if (index > 0) {
			result = filePath.substring(0, index);
		}
		File dir = new File(result);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		return result;
	}
}
