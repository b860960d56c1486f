/*
 * Downloads a requested file in the background and turns the result into something the user can
 * open. doInBackground calls downloadAndOpen, which reads param.method from the request to choose
 * an asynchronous service download or a synchronous one. On the synchronous path it shows a
 * cancelable progress dialog on the UI thread and downloads the file. It then builds an
 * image-viewer Intent, starts an APK install, or builds a generic ACTION_VIEW Intent, judged by
 * the file name. installApk is a static helper that copies an APK into app-private storage before
 * it launches the package installer.
 */
package com.galvetia.hsmart.task;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.galvetia.hsmart.configuration.provider.LocalFileProviderHsmart;
import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.download.AbstractDownloadService;
import com.galvetia.hsmart.core.download.IDownload;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.view.AbstractActivity;
import com.galvetia.hsmart.core.view.BaseActivity;
import com.galvetia.hsmart.def.Def;
import com.galvetia.hsmart.util.FileUtil;
import com.galvetia.hsmart.view.ImageViewActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ClassName  : DownloadResultTask 
 * FileName   : DownloadResultTask.java  
 * Description: 파일 다운로드 후 결과처리를 하는 클래스
 * 
 */
public class DownloadResultTask extends BaseTask {
	private final String logTag = this.toString();
	
	@Override
	protected Object doInBackground(Object... params) {
		return downloadAndOpen();
	}

	/**
	 * 파일을 다운로드하고 다운로드한 파일을 열기 위한 메소드
	 * 
	 * @return 데이터를 담은 Response객체
	 */
	private Response downloadAndOpen(){
		Logger.d(this.logTag, "doInBackground::"+Thread.currentThread());
		Request req = this.getRequest();
		IDownload downloadService = this.getController().getDownloadService();
		Logger.d(this.logTag, "downloadService::"+downloadService);
	
		if( downloadService != null ){
			try {
				// A method value of "manager" makes the download asynchronous and any other value
				// makes it synchronous; when param or method is absent the request keeps its
				// existing mode. A JSONException is only printed, and the request continues in
				// whatever mode it already had.
				JSONObject data = (JSONObject) req.getData();
				if (data.has("param")) {
					data = data.getJSONObject("param");
					if (data.has("method")) {
						req.setAsyncDownload(data.getString("method").equals("manager"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 동기처리 또는 비동기처리
			if(!req.isAsyncDownload()){
				// This runs on a background thread, so the dialog must be shown through
				// runOnUiThread.
				final BaseActivity activity = req.getSrcActivity();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.showDialog(AbstractActivity.DIALOG_ID_PROGRESS_BAR_CANCELABLE);
						activity.getDlg();
					}
				});

				Response response = new Response();
				Logger.d(this.logTag, "requestListener::"+req.getListener());
				response.setRequest(req);
				try {
					// syncDownload blocks until the transfer ends. The branches below then treat
					// req.getDownloadFileName() as the path of the downloaded file.
					downloadService.syncDownload(req, response, false);
					// 이미지, APK, 문서, 기타파일 구분하여 처리
					if (FileUtil.isImage(req.getDownloadFileName())) {
						Intent intent = new Intent(req.getSrcActivity(), ImageViewActivity.class);
						intent.putExtra("imgName", req.getDownloadFileName());
						intent.putExtra("modal", false);
						response.setIntent(intent);
						response.setError(false);
					}
					else if(req.getDownloadFileName().contains("apk")){
						// When the download folder is on external storage, the install is handed
						// to APKInstallTask with the bare file name. Otherwise the file is first
						// copied into app-private storage by installApk.
						if( AbstractDownloadService.getDownloadPath().startsWith( Environment.getExternalStorageDirectory().getAbsolutePath()) ){
							// InstallApkTask는 다운로드 폴더 기준의 파일 이름을 받는다
							req.setDownloadFileName(new File(req.getDownloadFileName()).getName());
							getController().execute("APKInstallTask", req, req.getListener());
						}
						else{
							installApk(req.getSrcActivity(), new File(req.getDownloadFileName()).getName());
						}
					}// end else if
					else{
						String fullPath = req.getDownloadFileName();
						final File file = new File(fullPath);
						Uri uri;

						// 사용자 내부저장소 여부에 따라 외부 패키지에게 전달해 줄 file path 를 결정한다.
						if (fullPath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
							uri = Uri.fromFile(file);
						} else {
							uri = Uri.fromFile(file);
							uri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + LocalFileProviderHsmart.URI_LOCALFILE
											+ "/" + uri.toString().substring(uri.toString().indexOf(Def.ROOT_DOWNLOAD_DIR)));
						}

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.putExtra("modal", false);
						String mime = FileUtil.getMimetypeString(req.getDownloadFileName());
						intent.setDataAndType(uri, mime);
						Logger.d(this.logTag, uri.toString());
						Logger.d("OA2", "Mail type:" + mime);
						
						response.setIntent(intent);
					}// end else
				} catch (Exception e) {
					// Any failure from the download or the Intent building marks the response as
					// an error and stores the exception as its data.
					e.printStackTrace();
					response.setError(true);
					response.setData(e);
				}
				this.setResponse(response);
				return response;
			} else {
				// The asynchronous path sets no response and the method returns null.
				try {
					downloadService.asyncDownload(req);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * APK install 시 로컬 StreamFile로 변경한다.
	 * 
	 * @param activity
	 *            : ViewActivity
	 * @param filePath
	 *            : File이 저장된 Path
	 */
	public static void installApk(Activity activity, String filePath) {
		// Copies the download path plus filePath into the app's files directory under
		// Def.INSTALL_APP_NAME in 10 KB chunks, then opens that copy with the package-archive MIME
		// type. The copy is opened world-readable so the installer can read it.
		InputStream is = null;
		BufferedOutputStream bos = null;

		String path = AbstractDownloadService.getDownloadPath();
        File srcFile = new File(path, filePath);
	        try {
	        	is = new FileInputStream(srcFile); //old APK File

				bos = new BufferedOutputStream(activity.openFileOutput(Def.INSTALL_APP_NAME,
						Context.MODE_WORLD_READABLE), 1024 * 10);

				byte[] buffer = new byte[1024 * 10];
				int bytes;
				while ((bytes = is.read(buffer)) != -1) {
					bos.write(buffer, 0, bytes);
				}
	        } 
	        catch (Exception fe) {
	        	fe.printStackTrace();
	        	// A null srcFile is the flag that stops both the source delete and the installer
	        	// launch.
	        	srcFile = null; // keeps the download; nothing to install
	        } 
	        finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					if (bos != null) {
						bos.flush();
						bos.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
					// If closing the copy fails, the source is kept and no install is attempted.
					srcFile = null;
				}
				// The source APK is deleted only when the copy and the close of the copy both
				// succeeded.
				if (srcFile != null) {
					srcFile.delete(); //delete old apk file
				}
			}
	        if (srcFile == null) {
	        	return;
	        }

	        File newFile = activity.getBaseContext().getFileStreamPath(Def.INSTALL_APP_NAME);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(newFile),
					"application/vnd.android.package-archive");
			activity.startActivity(intent);
	}
}
