/*
 * Runs file downloads over the shared HTTP comm service as an Android service, either
 * asynchronously with status-bar progress or synchronously with progress shown in the source
 * activity's dialog. On the async path, beforeAsyncDownload resolves the file name, shows a toast
 * and registers an ongoing notification in notificationMap under the request. download streams the
 * body to disk while updating that notification and broadcasting progress, then cancels and
 * unregisters it in every outcome. afterAsyncDownload posts a completion notification and
 * broadcast under the same id. impSyncDownload appends to the target file through a
 * RandomAccessFile; in mode 3 it resumes into a temp_ file that is renamed to the final name only
 * after a full transfer.
 */
package com.galvetia.hsmart.download;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.galvetia.hsmart.R;
import com.galvetia.hsmart.controller.Smart2ProcessController;
import com.galvetia.hsmart.core.comm.CommManager;
import com.galvetia.hsmart.core.comm.ICommService;
import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.exception.ReqCancelException;
import com.galvetia.hsmart.core.exception.ResponseException;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.def.Def;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;

public class DownloadServiceImpl extends BaseDownloadService {
	private final String TAG = this.toString();

	private static final String FILE_NAME_LOG = "fileName::";
	private static final String ZERO_PERCENT = "0%";
	private static final String BEFORE_ASYNC_DOWNLOAD = "beforeAsyncDownload::";
	private static final String CURRENT_THREAD = "currentThread::";
	private static final String ASYNC_DOWNLOAD = "asyncDownload::";
	private static final String STRING_PERCENT = "%";
	private static final String AFTER_ASYNC_DOWNLOAD = "afterAsyncDownload::";
	private static final String FILE_SIZE_HEADER = "file_size";
	private static final String DISPLAY_NAME = "display_name";
	private static final String URI = "uri";
	private static final String PARAM = "param";
	private static final String REQUEST_URL = "requestURL";
	private static final String COMM_SERVICE = "commService::";
	private static final String REQUEST = "request::";
	private static final String SKIP_CNT = "skipCnt::";
	private static final String FILE_SIZE = "fileSize::";
	private static final String PERCENT = "percent";
	private static final String MS = "ms";
	private static final String ELAPSED_TIME = "elapsedTime::";
	private static final String FILE_NAME = "fileName";
	private static final String ICON = "icon";
	private static final String COM_MCNC_HSMART_DOWNLOAD_BROADCAST = "com.galvetia.hsmart.downloadBroadcast";
	private static final String COM_MCNC_HSMART_DRAWABLE_STAT_SYS_DOWNLOAD_ANIM = "com.galvetia.hsmart:drawable/stat_sys_download_anim";
	private static final String DOWNLOAD_COMPLETED_TICKER = " 이(가)\n다운로드 완료되었습니다.";
	private static final String DOWNLOAD_COMPLETED = "다운로드 완료되었습니다.";
	private static final String COMM_MANAGER = "CommManager::";
	private static final String DO_IN_BACKGROUND = "doInBackground";
	private static final String REQ_CANCELED = "reqCanceled";

	private static final String WILL_BE_DOWNLOADED = "이(가) 다운로드됩니다.";

	private static final int BUFFER_SIZE = 8 * 1024;

	/**
	 * Receives the chosen file name from beforeAsyncDownload and shows it as a short toast; a
	 * Handler built without a Looper is bound to the constructing thread's looper, so the toast
	 * runs there whichever thread sends the message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(getApplicationContext(), msg.obj + WILL_BE_DOWNLOADED, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 다운로드를 수행하기 전에 파일이 저장될 경로를 확인하고 다운로드 중인 상태를 알려줄 수 있는 노티피케이션을 활성화 한다.
	 */
	@Override
	void beforeAsyncDownload(Request req) throws Exception {
		Logger.d(TAG, BEFORE_ASYNC_DOWNLOAD + req);
		File f = null;
		
		// Rebuilds the shared destination from path on each call and creates missing directories,
		// so download writes into a folder that exists.
		if(!(downloadDest = new File(path)).exists()){
			downloadDest.mkdirs();
		}
		
		JSONObject request = (JSONObject) req.getData();
		// checkedName throws IOException for names that resolve outside the download directory,
		// such as "../x", before any file is touched.
		String displayName = checkedName(downloadDest, request.getJSONObject(PARAM).getString(DISPLAY_NAME));
		f = new File(downloadDest, displayName);

		// An old file with the same name is removed, so the new download replaces it.
		if (f.exists())
			f.delete();

		// getFileName probes the path just deleted, so it normally returns displayName unchanged;
		// only if the file is still there does it yield a numbered name such as "name(1).ext".
		String fileName = getFileName(downloadDest, displayName, 1);
		
		Logger.d(TAG, FILE_NAME_LOG + fileName);

		// download later reads this name to open the output file and to label its broadcasts.
		req.setDownloadFileName(fileName);

		Message msg = new Message();
		msg.what = 0;
		msg.obj = fileName;
		handler.sendMessage(msg);

		// Tapping the notification opens the controller's download activity; CLEAR_TOP brings an
		// existing instance forward and closes activities above it.
		Class<?> clsActivity = ((Smart2ProcessController) req.getSrcActivity().getController()).getActivityClass(Smart2ProcessController.DOWN_ACTIVITY);
		Intent intent = new Intent(this, clsActivity);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, 0);

		int icon = android.R.drawable.ic_input_add;
		CharSequence tickerText = null;
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		notification.icon = 2130837519;
		notification.iconLevel = 0;

		// Stored before its views are filled in; the map holds this same object, so the setup
		// below and the updates in download act on this notification.
		notificationMap.put(req, notification);

		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.contentView = new RemoteViews(getApplicationContext().getPackageName(), 2130903041);
		notification.contentIntent = pendingIntent;

		notification.contentView.setImageViewResource(R.id.status_icon, 2130837530);
		notificationMap.get(req).contentView.setTextViewText(R.id.percent, ZERO_PERCENT);
		notification.contentView.setTextViewText(R.id.status_text, fileName);
		notification.contentView.setProgressBar(R.id.progress_big, 100, 0, false);

		// req.hashCode() is the notification id; download updates and cancels with the same id,
		// and afterAsyncDownload reuses it for the completion notice.
		notificationManager.notify(req.hashCode(), notification);

	}

	/**
	 * 실제 파일 다운로드를 수행한다.
	 */
	@Override
	void download(Request request) throws Exception {
		Logger.d(TAG, ASYNC_DOWNLOAD + request);
		Logger.d(TAG, CURRENT_THREAD + Thread.currentThread());

		FileOutputStream fout = null;
		BufferedInputStream bis = null;
		HttpResponse httpResponse = null;

		try {
			CommManager commManager = CommManager.getInstance();
			Logger.d(TAG, COMM_MANAGER + commManager);
			ICommService commService = commManager.getService("http");
			Logger.d(TAG, COMM_SERVICE + commService);
			// The param uri must contain '?': below, the text before it becomes the path under
			// ROOT_DOWNLOAD_URL_DIR and the text after it the query; without one, substring(0, -1)
			// throws. The multi-argument URI constructor quotes characters that are illegal in
			// each part.
			JSONObject req = (JSONObject) request.getData();
			// http://ip:port/root_dir/uri?arg1=param1&arg1=param2&...
			URI uri = new URI(Def.getDownloadPrefixURL(), null, Def.ROOT_DOWNLOAD_URL_IP, Integer.parseInt(Def.ROOT_DOWNLOAD_URL_PORT), "/"
					+ Def.ROOT_DOWNLOAD_URL_DIR + "/" + req.getJSONObject(PARAM).getString(URI).substring(0, req.getJSONObject(PARAM).getString(URI).indexOf("?")), req
					.getJSONObject(PARAM).getString(URI).substring(req.getJSONObject(PARAM).getString(URI).indexOf("?") + 1), null);

			Logger.d(TAG, "uri::" + uri.toString());

			// The full address is stored in the JSON that is passed to commService.send below.
			req.put(REQUEST_URL, uri.toString());
			Logger.d(TAG, REQUEST + req);
			// The name is checked against the directory again before FileOutputStream creates or
			// truncates the file.
			File outputFile = new File(downloadDest, checkedName(downloadDest, request.getDownloadFileName()));
			Logger.d(TAG, "outputFile = " + downloadDest.getAbsolutePath() + "/" + request.getDownloadFileName());

			byte[] bytes = new byte[BUFFER_SIZE];
			int size = 0;
			fout = new FileOutputStream(outputFile);

			long start = System.currentTimeMillis();

			httpResponse = (HttpResponse) commService.send(req);

			// The error_code header is checked before the status; its URL-encoded info_text,
			// decoded as UTF-8, becomes the ResponseException message.
			if (httpResponse.containsHeader("error_code")) {
				String info_text = httpResponse.getFirstHeader("info_text").getValue();
				info_text = URLDecoder.decode(info_text, "utf-8");

				throw new ResponseException(info_text);
			}
			// 200이 아닐 때
			else if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				throw new HttpResponseException(httpResponse.getStatusLine().getStatusCode(), "Http Error " + httpResponse.getStatusLine().getStatusCode() + " "
						+ httpResponse.getStatusLine().getReasonPhrase());
			// 정상적으로 바로 떨어질 때
			else {
				// The file_size header is required here; it is the byte count that progress
				// percentages are measured against.
				float totalSize = Float.parseFloat(httpResponse.getFirstHeader(FILE_SIZE_HEADER).getValue());
				Logger.d(TAG, FILE_SIZE + totalSize);
				bis = new BufferedInputStream(httpResponse.getEntity().getContent(), BUFFER_SIZE);
				float viewTotalSize = 0;
				int skipCnt = 0;

				// Counts reads per roughly one percent of the file: 8,192,000 bytes gives
				// ceil(81,920 / 8,192) = 10, so every tenth read updates, and any size under
				// 819,200 gives 1, an update on every read. Reads can return fewer than 8 KB, so
				// this is approximate.
				double targetSkipCnt = java.lang.Math.ceil((totalSize / (float) 100) / (float) BUFFER_SIZE);
				Logger.d(TAG, SKIP_CNT + targetSkipCnt);
				while ((size = bis.read(bytes)) != -1) {
					// Cancellation is checked once per buffer; the ReqCancelException passes
					// through the catch and finally below, which close the streams and clear the
					// notification.
					if (request.isTerminated()) {
						Logger.d(TAG, REQ_CANCELED);
						throw new ReqCancelException();
					}

					fout.write(bytes, 0, size);
					viewTotalSize += size;

					// The post-increment makes the first read (count 0) always update. With
					// targetSkipCnt 0 the double remainder is NaN, never 0, so no update fires.
					if ((skipCnt++) % targetSkipCnt == 0) {
						// Looks up the animation frame by its full resource name ending in the
						// current iconLevel; getIdentifier returns 0 when no such drawable exists.
						int nResourceId = getResources().getIdentifier(COM_MCNC_HSMART_DRAWABLE_STAT_SYS_DOWNLOAD_ANIM + notificationMap.get(request).iconLevel, null, null);

						// Levels 0 to 5 set frames anim0 to anim5; at level 6 the frame is left as
						// is and the level is reset to 0, which the increment below turns into 1.
						if (notificationMap.get(request).iconLevel < 6)
							notificationMap.get(request).contentView.setImageViewResource(R.id.status_icon, nResourceId);
						else
							notificationMap.get(request).iconLevel = 0;

						// Truncated toward zero, e.g. 2,500,000 of 10,000,000 bytes gives 25.
						int percent = (int) (viewTotalSize / totalSize * 100);

						notificationMap.get(request).contentView.setProgressBar(R.id.progress_big, 100, percent, false);
						notificationMap.get(request).contentView.setTextViewText(R.id.percent, percent + STRING_PERCENT);
						notificationManager.notify(request.hashCode(), notificationMap.get(request));

						// Receivers registered for the download broadcast action get the icon
						// level, percent and file name of each update.
						Intent intent = new Intent();
						intent.setAction(COM_MCNC_HSMART_DOWNLOAD_BROADCAST);
						intent.putExtra(ICON, notificationMap.get(request).iconLevel);
						intent.putExtra(PERCENT, percent);
						intent.putExtra(FILE_NAME, request.getDownloadFileName());
						getApplicationContext().sendBroadcast(intent);

						notificationMap.get(request).iconLevel++;
					}
				}

				long end = System.currentTimeMillis();
				Logger.i(TAG, ELAPSED_TIME + (end - start) + MS);
			}
		} catch (Exception e) {
			// Logged and rethrown, so asyncDownload skips afterAsyncDownload on failure.
			e.printStackTrace();
			throw e;
		} finally {
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (httpResponse != null) {
				// An entity that is still streaming is consumed so the underlying connection is
				// released.
				if (httpResponse.getEntity().isStreaming()) {
					try {
						httpResponse.getEntity().consumeContent();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// Runs on success, failure and cancel alike, so no ongoing notification is left
			// behind; afterAsyncDownload then posts its own under the same id.
			notificationManager.cancel(request.hashCode());
			notificationMap.remove(request);
		}
	}

	/**
	 * Called only after download returns normally; replaces the progress notification with a
	 * tappable completion notice and broadcasts complete=true with the file name.
	 */
	@Override
	void afterAsyncDownload(Request req) throws Exception {
		Logger.d(TAG, AFTER_ASYNC_DOWNLOAD + req);
		Class<?> clsActivity = ((Smart2ProcessController) req.getSrcActivity().getController()).getActivityClass(Smart2ProcessController.DOWN_ACTIVITY);
		Intent intent = new Intent(this, clsActivity);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

		int icon = android.R.drawable.ic_menu_agenda;
		CharSequence tickerText = req.getDownloadFileName() + DOWNLOAD_COMPLETED_TICKER;
		long when = System.currentTimeMillis();

		Notification notification = new Notification.Builder(getApplicationContext()).setSmallIcon(icon).setTicker(tickerText).setWhen(when)
				.setContentTitle(req.getDownloadFileName()).setContentText(DOWNLOAD_COMPLETED).setContentIntent(pendingIntent).build();

		Intent intent2 = new Intent();
		intent2.setAction(COM_MCNC_HSMART_DOWNLOAD_BROADCAST);
		intent2.putExtra("complete", true);
		intent2.putExtra(FILE_NAME, req.getDownloadFileName());
		getApplicationContext().sendBroadcast(intent2);

		notificationManager.notify(req.hashCode(), notification);
	}
	
	/**
	 * 동기적으로 파일 다운로드를 수행한다.
	 */
	public void syncDownload(Request req, Response resp) throws Exception {
		// Same as the three-argument form with size verification turned off.
		impSyncDownload(req, resp, false);
	}

	/**
	 * 동기적으로 파일 다운로드를 수행한다.<br/>
	 * 다운로드 완료시 파일의 크기를 isVaryfyFileSize 유무를 통해 결정한다.
	 */
	public void syncDownload(Request req, Response resp, boolean isVaryfyFileSize) throws Exception {
		impSyncDownload(req, resp, isVaryfyFileSize);
	}

	/**
	 * Resolves both paths canonically, so "..", "." and symbolic links are followed, and requires
	 * the target to lie strictly inside base. Appending the separator keeps "/dl2/x" from passing
	 * for base "/dl". Returns name unchanged; "." or "sub/.." resolve to base itself and are
	 * rejected.
	 */
	private static String checkedName(File base, String name) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = new File(base, name).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.startsWith(prefix)) {
			throw new IOException("Invalid file name: " + name);
		}
		return name;
	}

	/**
	 * Performs a blocking download into the directory from path, driven by param uri, display_name
	 * and an optional mode. Bytes are appended at the end of the target file, so a temp file left
	 * from an earlier mode-3 attempt continues from its length, and the server is sent that offset
	 * as an index query parameter.
	 */
	public void impSyncDownload(Request req, Response resp, boolean isVaryfyFileSize) throws Exception {
		RandomAccessFile randomAccessFile = null;
		BufferedInputStream bis = null;
		HttpResponse httpResponse = null;
		// temp 파일과 최종 파일 패스
		String tempFilePath = "";
		String destFilePath = "";

		// 1 is the default; 3 means resume.
		int mode = 1;
		boolean moveTempFile = false;
		try {
			Logger.d(TAG, DO_IN_BACKGROUND);

			CommManager commManager = CommManager.getInstance();
			Logger.d(TAG, COMM_MANAGER + commManager);
			ICommService commService = commManager.getService("http");
			Logger.d(TAG, COMM_SERVICE + commService);
			JSONObject request = (JSONObject) req.getData();
			// http://ip:port/root_dir/uri?arg1=param1&arg1=param2&...
			String uriPath = request.getJSONObject(PARAM).getString(URI);
			
			//mode - 3:resume 재개
			if(request.getJSONObject(PARAM).has("mode")){
				mode = request.getJSONObject(PARAM).getInt("mode");
			}

			URI uri = new URI(Def.getDownloadPrefixURL(), null, Def.ROOT_DOWNLOAD_URL_IP, Integer.parseInt(Def.ROOT_DOWNLOAD_URL_PORT), "/" + Def.ROOT_DOWNLOAD_URL_DIR
					+ "/" + uriPath.substring(0, uriPath.indexOf("?")), uriPath.substring(uriPath.indexOf("?") + 1), null);

			if(!(downloadDest = new File(path)).exists()){
				downloadDest.mkdirs();
			}
			
			String displayName = checkedName(downloadDest, request.getJSONObject(PARAM).getString(DISPLAY_NAME));
			String outputFilePath = "";
			// The two branches differ in what they store as the download name: the absolute path
			// here, the bare display name in the replace branch.
			if(!req.isReplaceDownloadFile()){

				File f = null;
				f = new File(downloadDest, displayName);

				// Only the final file is deleted; a temp_ file from an earlier mode-3 attempt
				// stays so its bytes can be resumed.
				if (f.exists())
					f.delete();

				if(mode == 3){
					// Mode 3 writes to temp_ plus the display name; destFilePath is where that
					// file is moved after success.
					tempFilePath = new File(downloadDest, checkedName(downloadDest, "temp_" + displayName)).getAbsolutePath();
					destFilePath = new File(downloadDest, displayName).getAbsolutePath();
					outputFilePath = tempFilePath;
				} else {
					outputFilePath = new File(downloadDest, displayName).getAbsolutePath();
				}
				req.setDownloadFileName(outputFilePath);
			} else {
				File f = null;
				f = new File(downloadDest, displayName);

				if (f.exists())
					f.delete();

				outputFilePath = new File(downloadDest, displayName).getAbsolutePath();
				req.setDownloadFileName(displayName);
			}

			File outputFile = null;
			// 파일이 없으면 신규로 다운로드
			if(!(outputFile = new File(outputFilePath)).exists()){
				outputFile.createNewFile();
			} 
			// Seeking to the current length makes writes append. After the deletes above this is
			// 0, unless a temp file survived: one of 1,048,576 bytes resumes at that offset.
			randomAccessFile = new RandomAccessFile(outputFile.getAbsolutePath(), "rw");
			long tempFileLength = randomAccessFile.length();
			randomAccessFile.seek(tempFileLength);
			if(mode == 3){
				// Appends the offset as an extra query parameter, e.g. "&index=1048576".
				uri = new URI(uri.toString() + "&index=" + tempFileLength);
			}

			Logger.d(TAG, "uri::" + uri.toString());

			byte[] bytes = new byte[BUFFER_SIZE];
			int size = 0;

			long start = System.currentTimeMillis();

			request.put(REQUEST_URL, uri.toString());
			Logger.d(TAG, REQUEST + request);

			httpResponse = (HttpResponse) commService.send(request);
			// The stream is opened before the status checks; finally closes it in either case.
			bis = new BufferedInputStream(httpResponse.getEntity().getContent(), BUFFER_SIZE);

			if (httpResponse.containsHeader("error_code")) {
				String info_text = httpResponse.getFirstHeader("info_text").getValue();
				info_text = URLDecoder.decode(info_text, "utf-8");
				throw new ResponseException(info_text);
			}
			// 200이 아닐 때 
			else if(httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
				// Unlike download, this path reports non-200 statuses as ResponseException.
				throw new ResponseException("Http Error " + httpResponse.getStatusLine().getStatusCode() + " " + httpResponse.getStatusLine().getReasonPhrase());
			}
			// 정상적으로 바로 떨어질 때
			else{
				// Parsed as int, so a file_size above Integer.MAX_VALUE throws
				// NumberFormatException. It is compared below with the bytes received in this
				// call, so it is treated as the length of this response, not of the whole file.
				int fileSize = Integer.parseInt(httpResponse.getFirstHeader(FILE_SIZE_HEADER).getValue());
				Logger.d(TAG, FILE_SIZE + fileSize);
				int skipCnt = 0;

				// fileSize / 100 is integer division done before the double step: 8,192,000 gives
				// 81,920 / 8,192 = 10. Under 100 bytes it gives 0, the remainder test is NaN, and
				// only the completion test below shows progress.
				double targetSkipCnt = Math.ceil(fileSize / 100 / (double) BUFFER_SIZE);
				Logger.d(TAG, SKIP_CNT + targetSkipCnt);
				int totalSize = (int) tempFileLength;
				while (true) {
					// 리드
					if ((size = bis.read(bytes)) != -1) {
						// 취소
						if (req.isTerminated()) {
							Logger.d(TAG, REQ_CANCELED);
							throw new ReqCancelException();
						}
						// 쓰기
						randomAccessFile.write(bytes, 0, size);
						totalSize = totalSize + size;
						// A final copy is needed for capture by the Runnable.
						final int viewTotalSize = totalSize;
						// && binds tighter than ||, so progress shows only when the activity has a
						// dialog, and then on every targetSkipCnt-th read or when this call's
						// bytes reach fileSize.
						if (req.getSrcActivity().getDlg() != null && (skipCnt++) % targetSkipCnt == 0
								|| req.getSrcActivity().getDlg() != null && fileSize == totalSize - tempFileLength) {
							// Dialog calls are posted to the activity's UI thread.
							req.getSrcActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Percent of the whole file, counting resumed bytes: 1,000
									// already on disk plus 2,000 of 3,000 new bytes gives 3,000 /
									// 4,000 = 75.
									req.getSrcActivity().getDlg().setProgress((int)(viewTotalSize / (float)(fileSize + tempFileLength) * 100.0f));
									req.getSrcActivity().getDlg().show();
								}
							});
						}	
					} else {
						break;
					}
				}

				long end = System.currentTimeMillis();
				Logger.i(TAG, ELAPSED_TIME + (end - start) + MS);
				// 다운로드 파일 사이즈 체크
				if(isVaryfyFileSize && fileSize != totalSize - tempFileLength){
					throw new Exception("file size Error");
				}
				// Set only after the whole body is read and checked; the finally block uses it to
				// decide the rename.
				moveTempFile = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (httpResponse != null) {
				if (httpResponse.getEntity().isStreaming()) {
					try {
						httpResponse.getEntity().consumeContent();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Only a completed mode-3 transfer moves the temp file over any existing final file
			// and points the request at the final absolute path.
			if(mode == 3 && moveTempFile){
				try {
					File f1 = new File(tempFilePath);
					File f2 = new File(destFilePath);
					if(f2.exists()){
						f2.delete();
					}
					f1.renameTo(f2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				req.setDownloadFileName(destFilePath);
			}
		}

	}
}
