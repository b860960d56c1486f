/*
 * Fetches page images of a document conversion from a server and hands them to registered
 * listeners. getImage starts at most one GetImageRequestThread at a time. That thread polls
 * conversion status through requestImageFile and sendReq. Once the server's completed count
 * reaches the wanted index, it downloads the image into the temp folder with imageDownload2. Most
 * outcomes become the current ImageEventSource and are broadcast as acquired or error events, and
 * acquired files are kept in a map keyed by image index. stopToGetImage sets a flag on the running
 * thread and interrupts it, and the thread then reports a cancel event.
 */
package com.galvetia.hsmart.imageViewer;

import com.galvetia.hsmart.core.comm.CommManager;
import com.galvetia.hsmart.core.comm.ICommService;
import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.exception.ReqCancelException;
import com.galvetia.hsmart.core.exception.ResponseException;
import com.galvetia.hsmart.core.exception.ServerException;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.util.FileUtils;
import com.galvetia.hsmart.core.util.ImageUtil;
import com.galvetia.hsmart.def.Def;
import com.galvetia.hsmart.imageViewer.ImageEventSource.ResultCode;
import com.galvetia.hsmart.util.JsonUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageViewerModel {

	private static final String CURRENT_THREAD = "currentThread::";
	private static final String ASYNC_DOWNLOAD = "asyncDownload::";
	private static final String FILE_SIZE_HEADER = "file_size";
	private static final String URI = "uri";
	private static final String FILE_SIZE = "fileSize::";
	private static final String FILE_NAME = "file_name";
	private static final String REQ_CANCELED = "reqCanceled";
	private static final String MS = "ms";
	private static final String SEND_REQUEST = "sendRequest";
	private static final String NO_ROUTE_TO_HOST = "No route to host";
	private static final String NETWORK_UNREACHABLE = "Network unreachable";
	private static final String RETRY_COUNT = "retryCount::";
	private static final String EXCEPTION_MSG = "exceptionMsg::";
	private static final String EXCEPTION = "exception::";
	private static final String ELAPSED_TIME = "elapsedTime::";
	private static final String BYTES = "bytes";
	private static final String RESPONSE_BYTES_LENGTH = "responseBytes.length::";
	private static final String REQUEST_URL = "requestURL";
	private static final String MESSAGE = "message";
	private static final String PARAM = "param";
	private static final String REQUEST = "request::";
	private static final String COMM_SERVICE = "commService::";
	private static final String COMM_MANAGER = "CommManager::";
	/**
	 * Pause in milliseconds before sendReq retries, used only for the two network messages below.
	 */
	private static final int SLEEPTIME = 2000;
	/**
	 * Read buffer size for both the JSON response in sendReq and the file body in imageDownload2.
	 */
	private static final int BUFFER_SIZE = 8192;
	private static final String TAG = "commUtil";
	/**
	 * Static, so every instance and thread shares this counter of sendReq retries; it is unrelated
	 * to the thread's polling retryCount field of the same name.
	 */
	private static int retryCount = 0; 
	/**
	 * With a limit of 3, one sendReq call sends at most 4 requests: the first plus 3 retries.
	 */
	private static int maxRetryCnt = 3;
	
	/**
	 * Holds IImageViewEventListener objects, notified in the order added; notification runs on
	 * whatever thread raises the event, often the worker thread.
	 */
	private List listeners = new ArrayList();

	// cache
	private Map imageFileMap = new HashMap();

	/**
	 * Latest event; getImage hands it to each new thread, which uses it to build its cancel event.
	 */
	private ImageEventSource imageEventSource = new ImageEventSource();

	/**
	 * Only reference to a worker thread; it is replaced each time getImage starts one and is never
	 * cleared.
	 */
	private GetImageRequestThread requestGetImageJob;
	
	/**
	 * A thread that has finished counts as not running, so getImage may start a new one.
	 */
	private boolean isRunningRequestGetImageJob() {
		if (requestGetImageJob != null)
			return requestGetImageJob.isAlive();

		return false;
	}

	private void setRequestGetImageJob(GetImageRequestThread requestJob) {
		this.requestGetImageJob = requestJob;
	}

	/**
	 * Does nothing until a thread has been started; on a finished thread it only sets that
	 * thread's flag.
	 */
	private void stopRequestGetImageJob() {

		Logger.d("[ImageViewerModel]", "removeAllRequestGetImageJobs, cancel GetImageRequestThread");

		if (this.requestGetImageJob != null)
			this.requestGetImageJob.cancelRequest();  // 유일한 쓰레드를 interrupt하고 종료한다.
	}
	
	public ImageEventSource getImageEventSource() {
		return imageEventSource;
	}

	public void setImageEventSource(ImageEventSource imageEventSource) {
		this.imageEventSource = imageEventSource;
	}

	/**
	 * Returns null for an index that was never cached or was cleared; the int is boxed to the same
	 * Integer key that cacheImageFile uses.
	 */
	public File getCachedImageFile(int imageIndex) {
		
		return (File) imageFileMap.get(imageIndex);

	}

	/**
	 * Runs on a new thread, so the method returns before the map is cleared and the temp folder is
	 * deleted.
	 */
	public void removeAllCachedImageFiles() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				Logger.d("[ImageViewerModel]", "removeAllCachedImageFiles, clean image file map : size = "
						+ imageFileMap.size());

				imageFileMap.clear();

				// Delete temp folder
				Logger.d("[ImageViewerModel]", "removeAllCachedImageFiles " + ImageUtil.ROOT_PATH + "/"
						+ Def.ROOT_DIR_TEMP);

				FileUtils.delete(new File(ImageUtil.ROOT_PATH + "/" + Def.ROOT_DIR_TEMP));
			}
		}).start();

	}

	/**
	 * A second put for the same index replaces the earlier file.
	 */
	public void cacheImageFile(int imageIndex, File file) {

		imageFileMap.put(imageIndex, file);

	}

	public void addListener(IImageViewEventListener listener) {
		listeners.add(listener);

	}

	public void removeListener(IImageViewEventListener listener) {
		listeners.remove(listener);

	}

	/**
	 * Calls each listener on the caller's thread; an exception from one listener stops the rest
	 * from being called.
	 */
	public void notifyListenersImageAcquired(ImageEventSource event) {

		Iterator iterator = listeners.iterator();

		while (iterator.hasNext()) {
			((IImageViewEventListener) iterator.next()).onImageAcquired(event);
		}

	}

	private void notifyListenersErrorOccured(ImageEventSource event) {

		Iterator iterator = listeners.iterator();

		while (iterator.hasNext()) {
			((IImageViewEventListener) iterator.next()).onErrorOccured(event);
		}

	}

	/**
	 * Resolves a file name inside the temp image folder.
	 * 
	 * @param nextFileName
	 * @return the file in the temp folder
	 */
	private File toFile(String nextFileName) {

		// Uses the same folder path that doWork passes to imageDownload2, so a returned download
		// name resolves to the written file.
		File folder = new File(ImageUtil.ROOT_PATH + "/" + Def.ROOT_DIR_TEMP);
		return new File(folder, nextFileName);
		
	}

	/**
	 * File existence alone decides between success and FAIL_NOT_EXISTED_IMAGE. On success,
	 * listeners run before the file is cached, so getCachedImageFile called from onImageAcquired
	 * still returns the old entry or null for this index.
	 */
	public void processImageAcquired(int imageIndex, boolean completion, boolean imageResult, int imageCount,
			String nextFileName) {

		File nextFile = toFile(nextFileName);
		
		Logger.d("[ImageViewerModel]","before renaming, source=, target="+nextFile.getAbsolutePath());
		
		Logger.d("[ImageViewerModel]","after renaming, source=, target="+nextFile.getAbsolutePath());
		
		if (nextFile.exists()) {
			
			ImageEventSource event = new ImageEventSource(imageIndex, completion, imageResult, imageCount, nextFile,
					ResultCode.SUCCESS_OK, null);

			Logger.d("[ImageViewerModel]", "a image file exist : " + event.toString());

			setImageEventSource(event);

			notifyListenersImageAcquired(event);

			cacheImageFile(imageIndex, nextFile);

		} else {

			ImageEventSource event = new ImageEventSource(imageIndex, completion, imageResult, imageCount, nextFile,
					ResultCode.FAIL_NOT_EXISTED_IMAGE, null);

			Logger.d("[ImageViewerModel]", "error, a image file doesn't exist : " + event.toString());

			setImageEventSource(event);

			notifyListenersErrorOccured(event);

		}
	}

	/**
	 * Starts a background request for the image unless one is already running.
	 */
	public void getImage(String conversionId, int imageIndex, int delaytime, int retryCount, String serverId, String cacheKey, String cacheName) {
		
		Logger.d("[ImageViewerModel]", "create a thread for getting image request and start");

		// If a thread is still alive, the call is dropped without any event to listeners.
		if (isRunningRequestGetImageJob() == false) {

			GetImageRequestThread newRequestGetImageJob = new GetImageRequestThread(conversionId, imageIndex, delaytime,
					retryCount, this.getImageEventSource(), serverId, cacheKey, cacheName);
			newRequestGetImageJob.start();
			this.setRequestGetImageJob(newRequestGetImageJob);

		}

	}

	public void stopToGetImage() {

		this.stopRequestGetImageJob();

	}

	/**
	 * Inner class, so it reports through the enclosing model's event, notify and cache methods.
	 */
	class GetImageRequestThread extends Thread {

		private final String conversionId;
		private final int imageIndex;
		private int delaytime;
		/**
		 * Number of status polls for this request; inside the class it hides the model's static
		 * field of the same name.
		 */
		private final int retryCount;
		private final ImageEventSource previousImageEventSource;
		private final String serverId;
		private final String cacheKey;
		private final String cacheName;

		/**
		 * Volatile so that doWork sees a cancel made from another thread.
		 */
		private volatile boolean requestCanceled = false;

		public GetImageRequestThread(String conversionId, int imageIndex, int delaytime, int retryCount,
				ImageEventSource previousImageEventSource, String serverId, String cacheKey, String cacheName) {

			this.conversionId = conversionId;
			this.imageIndex = imageIndex;
			this.delaytime = delaytime;
			this.retryCount = retryCount;
			this.previousImageEventSource = previousImageEventSource;
			this.serverId = serverId;
			this.cacheKey = cacheKey;
			this.cacheName = cacheName;
		}

		/**
		 * The interrupt wakes a Thread.sleep in doWork; a cancel that lands during a download is
		 * caught only by the flag check after it.
		 */
		public void cancelRequest() {

			requestCanceled = true;

			// this thread can be sleeping, so interrupt it.
			this.interrupt();

		}

		private boolean isRequestCanceled() {

			return requestCanceled;

		}

		/**
		 * Both cancel routes end in onRequestCancled; a false result means doWork has already sent
		 * its own event.
		 */
		@Override
		public void run() {
			try {
				boolean canceledByFlag = doWork();

				if (canceledByFlag) {
					Logger.d("[GetImageRequestThread]", "canceled Get Image Request by flag");
					onRequestCancled();
				}

			} catch (InterruptedException e) {
				Logger.d("[GetImageRequestThread]", "canceled Get Image Request by thread interrupt");
				onRequestCancled();
			}

		}

		private void onRequestCancled() {

			// Built from the event captured when the thread started, so it repeats that earlier
			// index, count and file. It is not stored with setImageEventSource, so the model's
			// current event stays the same.
			ImageEventSource event = new ImageEventSource(previousImageEventSource.getCurrentImageIndex(),
					previousImageEventSource.isCompleted(), previousImageEventSource.isImageResult(),
					previousImageEventSource.getImageCount(), previousImageEventSource.getFile(),
					ResultCode.FAIL_REQUEST_CANCELED, null);

			notifyListenersErrorOccured(event);

		}

		/**
		 * @return true if the request was canceled by flag, otherwise false
		 */
		private boolean doWork() throws InterruptedException {

			// Each pass sends one status request. Only the wait branch loops again; every other
			// branch returns. For example, with retryCount 5 and delaytime 2 there are up to 5
			// polls, each followed by a 2 s sleep, then FAIL_RETRY_REQUEST_OVER. With retryCount 0
			// or less, that failure is reported at once.
			for (int tryCount = 0; tryCount < retryCount; tryCount++) {
				try {
					
					Logger.d("[GetImageRequestThread]", 
							"start trying to Get Image Request: RetryCount = "+ tryCount);
					System.out.println("trying to get image: "+(tryCount+1));
					
					
					// Any failure here other than an interrupt goes to the broad catch below,
					// which ends the request with FAIL_SMARF_EXCEPTION.
					JSONObject fileInfo = requestImageFile(conversionId, serverId, cacheKey, cacheName, imageIndex);
					
					Logger.d("[GetImageRequestThread]", 
							"end trying to Get Image Request: RetryCount = "+ tryCount);
					
					// When keys are missing, these defaults apply: a response without
					// completion_count matches only an imageIndex of 0 or less.
					int receivedImageIndex = 0;
					boolean isCompleted = false;
					boolean isImageResult = false;
					fileInfo.has("delay_time");
					
					if (fileInfo.has("completion_count")) {
						receivedImageIndex = fileInfo.getInt("completion_count");
					}

					if (fileInfo.has("completion")) {
						isCompleted = fileInfo.getBoolean("completion");
					}
					
					if (fileInfo.has("conversion_id")) {
						fileInfo.getString("conversion_id");
					}
					
					if (fileInfo.has("server_id")) {
						fileInfo.getString("server_id");
					}
					
					if (fileInfo.has("cache_key")) {
						fileInfo.getString("cache_key");
					}
					
					if (fileInfo.has("cache_name")) {
						fileInfo.getString("cache_name");
					}
					
					String nextFileName = "";

					
					// Downloads once the server reports at least imageIndex completed. For
					// example, index 3 with completion_count 5 downloads; with completion_count 2
					// it waits, or reports no more images if completion is true.
					if (receivedImageIndex >= imageIndex) {
						
						JSONObject requestData = new JSONObject();
						JSONObject reqBody = new JSONObject();
						// The image index is sent as file_name; imageDownload2 splits this string
						// at its '?' into path and query.
						reqBody.put("uri", "/download/document/" + conversionId + "?mode=1&cache_key=" + cacheKey + "&cache_name="
								+ cacheName + "&server_id=" + serverId + "&file_name=" + imageIndex);
						requestData.put("param", reqBody);
						Request req = new Request();
						req.setData(requestData);
						req.setTrCode("");
						// Gets back the name the file was saved under, which toFile resolves in
						// processImageAcquired.
						nextFileName = imageDownload2(req, ImageUtil.ROOT_PATH + "/" + Def.ROOT_DIR_TEMP);
						isImageResult = true;
						
					}
					
					// True only when this pass completed a download.
					if (isImageResult) {

						if (isRequestCanceled() == false) {

							processImageAcquired(imageIndex, isCompleted, isImageResult, receivedImageIndex, nextFileName);
						
							return false;
							
						} else {

							// On cancel the downloaded file is still cached for later lookup, but
							// no acquired event is sent; true makes run report the cancel.
							File nextFile = toFile(nextFileName);

							cacheImageFile(imageIndex, nextFile);
							
							return true;
							
						}

						
					} else {

						// Conversion finished without reaching imageIndex; the image count comes
						// from the model's current event.
						if (isCompleted) {

							ImageEventSource event = new ImageEventSource(imageIndex, isCompleted, isImageResult,
									getImageEventSource().getImageCount(), null, ResultCode.FAIL_NO_MORE_IMAGE, null); 

							Logger.d("[GetImageRequestThread]", "no more image : " + event.toString());
							
							setImageEventSource(event);
							
							notifyListenersErrorOccured(event);

							return false;
							
						} else {

							try {
								// delaytime is in seconds; an interrupt from cancelRequest lands
								// in the catch below.
								Thread.sleep(delaytime * 1000);     // image not ready yet, wait and request again
								continue;
							} catch (InterruptedException e) {

								// isImageResult is false on this path, so an interrupt during the
								// wait is rethrown and run reports the cancel.
								if(isImageResult && isRequestCanceled())
								{
									File nextFile = toFile(nextFileName);
									cacheImageFile(imageIndex, nextFile);
									return true;
								}else{
									
									throw e;
									
								}
								
							}

						}

					}
					
				} catch (InterruptedException e) {
					// Rethrown here so the broad catch below does not turn a cancel into an error
					// event.
					throw e;
				} catch (Exception e) {

					e.printStackTrace();

					// completion true and result false mark this error as final for listeners.
					ImageEventSource errorEvent = new ImageEventSource(imageIndex, true, false,
							getImageEventSource().getImageCount(), null, ResultCode.FAIL_SMARF_EXCEPTION, e);

					Logger.d("[GetImageRequestThread]", "smaf internal exception : " + errorEvent.toString());

					setImageEventSource(errorEvent);

					notifyListenersErrorOccured(errorEvent);

					return false;
				}

			} //for-loop

			Logger.d("[GetImageRequestThread]", "image request try fail, retryCount = " + retryCount);

			// Unlike the other error events, the image count here is 0 instead of the model's
			// current count.
			ImageEventSource event = new ImageEventSource(imageIndex, true, false, 0, null,
					ResultCode.FAIL_RETRY_REQUEST_OVER, null);

			setImageEventSource(event);

			notifyListenersErrorOccured(event);

			return false;

		}

	}

	/**
	 * Wraps header and body as param.message; sendReq reads that object and builds the URL from
	 * the root URL, this trCode and the URL extension, so the trCode chooses the endpoint.
	 */
	private JSONObject requestImageFile(String conversionId, String serverId, String cacheKey, String cacheName, int imageIndex)
			throws JSONException, Exception, IOException, ReqCancelException {

		Logger.d("ImageViewerModel", "Enter requestImageFile");

		Request req = new Request();

		req.setTrCode("ZZ0007");

		// body
		JSONObject headerReq = JsonUtil.addRequestHeader(null, "ZZ0007", "1");
		JSONObject body = JsonUtil.addRequestBody(headerReq, "conversion_id", conversionId);
		body = JsonUtil.addRequestBody(body, "server_id", serverId);
		body = JsonUtil.addRequestBody(body, "cache_key", cacheKey);
		body = JsonUtil.addRequestBody(body, "cache_name", cacheName);
		
		// message
		JSONObject message = new JSONObject();
		message.put("message", body);
		JSONObject param = new JSONObject();
		param.put("param", message);

		req.setData(param);

		Logger.d("ImageViewerModel", "param = " + param.toString());

		JSONObject result = sendReq(req);

		// On failure, the thrown message joins the header's error_code and error_text with a
		// space.
		if (JsonUtil.isResponseResult(result)) {
			return result.getJSONObject("body");
		} else {
			Logger.d("ImageViewerModel", "result = " + result.toString());
			throw new ServerException(result.getJSONObject("header").getString("error_code") + " "
					+ result.getJSONObject("header").getString("error_text"));
		}
	}
	
	/**
	 * Checks for termination before sending and during each read. It buffers the whole body in
	 * memory and decodes it with the platform default charset before parsing it as JSON.
	 */
	protected JSONObject sendReq(Request req) throws JSONException, Exception, IOException, ReqCancelException {

		ByteArrayOutputStream baos = null;
		HttpResponse response = null;
		BufferedInputStream bis = null;

		try {
			Logger.d(TAG, SEND_REQUEST);
			
			if (req.isTerminated()) {
				throw new ReqCancelException();
			}
			
			CommManager manager = CommManager.getInstance();
			Logger.d(TAG, COMM_MANAGER + manager);
			ICommService commService = manager.getService("http");
			Logger.d(TAG, COMM_SERVICE + commService);
			
			JSONObject request = null;
			request = ((JSONObject) req.getData()).getJSONObject(PARAM).getJSONObject(MESSAGE);
			// put changes the message object itself, so the JSON passed to the service carries
			// requestURL next to the header and body fields.
			request.put(REQUEST_URL, Def.getRootURL() + req.getTrCode() + Def.ROOT_URL_EXT);

			baos = new ByteArrayOutputStream();

			byte[] buffer = new byte[BUFFER_SIZE];
			int read = 0;

			long start = System.currentTimeMillis();

			response = (HttpResponse) commService.send(request); // url request

			int statusCode = response.getStatusLine().getStatusCode();

			// HttpResponseException is an IOException, so a non-200 status goes through the retry
			// path below just like a network error.
			if (statusCode != HttpStatus.SC_OK) {
				throw new HttpResponseException(response.getStatusLine().getStatusCode(), "Http Error " + response.getStatusLine().getStatusCode() + " " + response.getStatusLine().getReasonPhrase());
			}
			
			bis = new BufferedInputStream(response.getEntity().getContent(), BUFFER_SIZE);

			while ((read = bis.read(buffer)) != -1) {

				if (req.isTerminated()) {
					throw new ReqCancelException();
				}

				baos.write(buffer, 0, read);
			}

			long end = System.currentTimeMillis();
			Logger.i(TAG, ELAPSED_TIME + (end - start) + MS);

			byte[] responseBytes = baos.toByteArray();

			Logger.d(TAG, RESPONSE_BYTES_LENGTH + responseBytes.length + BYTES);

			String responsePlainString = new String(responseBytes);
			Logger.d(TAG, "responsePlainString::" + responsePlainString);
			JSONObject result = new JSONObject(responsePlainString);	

			// Reset on success so the next call, from any thread, gets the full retry allowance.
			retryCount = 0;
			return result;

		} catch (IOException ie) {

			Logger.e(TAG, "exception::" + ie);
			Logger.e(TAG, "exceptionMsg::" + ie.getMessage());
			
			Logger.i(TAG, RETRY_COUNT + retryCount);
			
			// retryCount is static. It is reset when a request succeeds or gives up, so each request
			// gets up to maxRetryCnt (3) retries.
			if(retryCount < maxRetryCnt){

				retryCount++;

				// network unreachable 이면 sleep 후 재시도
				if(ie.getMessage() != null && (ie.getMessage().equals(NETWORK_UNREACHABLE) == true || ie.getMessage().equals(NO_ROUTE_TO_HOST) == true)){ // No route to host
					
					// Only these two exact messages cause the 2 s pause; other IO errors are
					// retried at once.
					Thread.sleep(SLEEPTIME);

				}

				// Recursive retry; this frame's finally runs after the nested call returns,
				// closing this attempt's stream and response.
				return sendReq(req);

			} else {

				// Reset before rethrowing so a later request does not start with the limit already
				// used up.
				retryCount = 0;
				throw ie;
				
			}

		} finally {

			if (null != bis) {
				
				try {
					
					bis.close();
					
				} catch (IOException e1) {
					
					e1.printStackTrace();
				}
				
				bis = null;

			}

			// Drains any content still left in a streaming entity, including after an early exit
			// from the read loop.
			if(response != null){

				if(response.getEntity().isStreaming())
					try {
						response.getEntity().consumeContent();
					} catch (IOException e) {
						e.printStackTrace();
					}

			}

		} 

	}
	
	
	/**
	 * Creates only the last directory level with mkdir, so the parent path must already exist. The
	 * request's param.uri must contain '?'; without one, substring fails with an index exception.
	 * Returns the name the body was saved under.
	 */
	public static String imageDownload2(Request req, String path) throws Exception {

		File downloadPath = null;
		HttpResponse response = null;
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		String downloadFileName = null;

		downloadPath = new File(path);

		if (!downloadPath.exists()) {

			downloadPath.mkdir();

		}

		Logger.d(TAG, ASYNC_DOWNLOAD + req);
		Logger.d(TAG, CURRENT_THREAD + Thread.currentThread());

		try {

			CommManager manager = CommManager.getInstance();
			Logger.d(TAG, COMM_MANAGER + manager);
			ICommService commService = manager.getService("http");
			Logger.d(TAG, COMM_SERVICE + commService);

			JSONObject request = null;
			JSONObject jsonData = (JSONObject) req.getData();
			Logger.d(TAG, "jsonData::" + jsonData);

			String uriPath = jsonData.getJSONObject(PARAM).getString(URI);

			// The part before the first '?' becomes the path under the download directory and the
			// rest becomes the query; this URI constructor quotes characters that are not legal
			// there. A non-numeric port makes parseInt throw NumberFormatException.
			URI uriPathTemp = new URI(Def.getDownloadPrefixURL(), null,
					Def.ROOT_DOWNLOAD_URL_IP, Integer.parseInt(Def.ROOT_DOWNLOAD_URL_PORT), "/" + Def.ROOT_DOWNLOAD_URL_DIR + "/" + uriPath.substring(0, uriPath.indexOf("?")), uriPath.substring(uriPath.indexOf("?") + 1), null);
			Logger.d(TAG, "uri::" + uriPathTemp.toString());

			jsonData.put(REQUEST_URL, uriPathTemp.toString());

			request = jsonData;
			Logger.d(TAG, REQUEST + request);

			long start = System.currentTimeMillis();

			response = (HttpResponse) commService.send(request); // url request

			// An error_code header is checked before the status code; its info_text header is
			// URL-decoded into the ResponseException message.
			if (response.containsHeader("error_code")) {

				String infoText = response.getFirstHeader("info_text").getValue();
				infoText = URLDecoder.decode(infoText, "utf-8");
				throw new ResponseException(infoText);

			} else {

				int statusCode = response.getStatusLine().getStatusCode();

				if (statusCode != HttpStatus.SC_OK) {

					throw new HttpResponseException(response.getStatusLine().getStatusCode(), "Http Error " + response.getStatusLine().getStatusCode() + " " + response.getStatusLine().getReasonPhrase());

				}

				downloadFileName = req.getDownloadFileName();

				if (downloadFileName == null) {
					// response.getFirstHeader(FILE_NAME) 값이 없을 수 있으니 예외처리
					if(response.containsHeader(FILE_NAME)){
						
						String encodeDownloadFileName = response.getFirstHeader(FILE_NAME).getValue();
						downloadFileName = URLDecoder.decode(encodeDownloadFileName, "utf-8");
						
					}else{
						Logger.d(TAG, "request.getDownloadFileName(), getFirstHeader(FILE_NAME) 값없음..default.txt로 생성");
						downloadFileName = "default.txt";
					}

				}

				// Required header: getFirstHeader returns null when it is absent, which throws a
				// NullPointerException here; the value is only logged.
				float fileSize = Float.parseFloat(response.getFirstHeader("file_size").getValue());	

				Logger.d(TAG, FILE_SIZE + fileSize);

				// path, filename 통한 파일객체 생성

				File file = new File(downloadPath, downloadFileName);

				// Compares canonical paths, so a name such as "../x" or an absolute path that
				// resolves outside downloadPath is rejected before any file is created.
				if (!isInsideFolder(downloadPath, file)) {
					throw new IOException("Invalid file name: " + downloadFileName);
				}

				byte[] buffer = new byte[BUFFER_SIZE];
				int read = 0;

				// An existing file with the same name is overwritten.
				fos = new FileOutputStream(file);

				bis = new BufferedInputStream(response.getEntity().getContent(), BUFFER_SIZE);

				while ((read = bis.read(buffer)) != -1) {

					// On cancel the partly written file stays on disk, since nothing deletes it.
					if (req.isTerminated()) {

						Logger.d(TAG, REQ_CANCELED);
						throw new ReqCancelException();

					}

					fos.write(buffer, 0, read);

				}

				long end = System.currentTimeMillis();

				Logger.i(TAG, ELAPSED_TIME + (end - start) + MS);

			}

		} catch (Exception e) {

			e.printStackTrace();
			// Logged and rethrown unchanged; finally still closes both streams and drains the
			// response.
			throw e;

		} finally {

			if (null != fos) {

				try {

					fos.close();

				} catch (IOException e) {

					e.printStackTrace();

				}

				fos = null;

			}

			if (null != bis) {

				try {

					bis.close();

				} catch (IOException e) {

					e.printStackTrace();

				}

				bis = null;

			}

			if(response != null)
			{
				if(response.getEntity().isStreaming())
					try {
						response.getEntity().consumeContent();
					} catch (IOException e) {
						e.printStackTrace();
					}

			}

		}

		return downloadFileName;

	}

	/**
	 * The separator is added so that a folder "/r/temp" does not accept "/r/temp2/x", while
	 * "/r/temp/x" passes. The folder's own path has no trailing separator, so it is never counted
	 * as inside itself.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

}
