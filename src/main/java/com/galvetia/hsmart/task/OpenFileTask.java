/*
 * Opens a local file named by param.target_path, resolved against a root chosen by
 * param.target_path_type, which defaults to "external". A file that exists inside that root opens
 * in ImageViewActivity through a returned Intent if it is an image. Any other file is started at
 * once with an ACTION_VIEW intent for another app. The outcome goes back as result_data with
 * result and file_path, together with param.callback. The Response error flag stays false even
 * when opening fails.
 */
package com.galvetia.hsmart.task;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.galvetia.hsmart.configuration.provider.LocalFileProviderHsmart;
import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.util.FileUtil;
import com.galvetia.hsmart.view.ImageViewActivity;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 로컬 파일 열기 Task
 * 
 * 
 */
public class OpenFileTask extends BaseTask {
	/** TAG */
	private final String tag = this.toString();

	private Response openFile() {

		// 결과객체
		Response response = new Response();

		Request request = getRequest();

		// 결과값
		String callback = "";
		String target_path = "";
		String target_path_type = "external";

		JSONObject result_data = new JSONObject();
		Activity activity = request.getSrcActivity();

		Intent imgViewIntent;

		try {
			JSONObject paramJson = ((JSONObject) (request.getData())).getJSONObject("param");

			if (paramJson.has("callback")) {
				callback = paramJson.getString("callback");
			}
			if (paramJson.has("target_path")) {
				target_path = paramJson.getString("target_path");
			}
			if (paramJson.has("target_path_type")) {
				target_path_type = paramJson.getString("target_path_type");
			}

			String filePath = FileUtil.getAbsolutePath(target_path_type, target_path);
			String basePath = FileUtil.getAbsolutePath(target_path_type, "");
			
			try {
				File file = new File(filePath);
				// Both must hold: the file exists, and its canonical path lies inside the root.
				// Paths that climb out with .. or through a link are treated as not found.
				if (file.exists() && isWithin(new File(basePath), file)) {
					// local 이미지
					if (FileUtil.isImage(filePath)) {

						// 이미지를 보여주는 Activity로 이동
						imgViewIntent = new Intent(
								request.getSrcActivity(), ImageViewActivity.class);
						imgViewIntent.putExtra("imgName", filePath);
						imgViewIntent.putExtra("modal", false);

						// 에러 없이 수행됨
						response.setError(false);
						// 결과값 설정
						response.setIntent(imgViewIntent);

						// 결과값
						result_data.put("result", true);
						result_data.put("file_path", filePath);

					} else {
						// 이미지 외 파일은 외부 앱으로 열기

						File targetFile = new File(filePath);
						Uri fileUri;
						// Files under external storage get a file URI. Any other path is rewritten
						// to a content URI under LocalFileProviderHsmart.URI_LOCALFILE.
						if (filePath.startsWith(Environment.getExternalStorageDirectory()
								.getAbsolutePath())) {
							fileUri = Uri.fromFile(targetFile);// 외부 저장소 파일
						} else {
							// 외부 저장소 밖의 파일은 content provider URI로 변환
							Uri uri = Uri.fromFile(targetFile);
							// Drops the first URI_PREFIX.length() + 7 characters of the file URI
							// string and keeps the rest as the content path.
							String filename = uri.toString()
									.substring(LocalFileProviderHsmart.URI_PREFIX.length() + 7);
							fileUri = Uri.parse("content://"
									+ LocalFileProviderHsmart.URI_LOCALFILE + "/" + filename);
						}

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("modal", false);

						// mimetype 정보 얻기
						String mime_type = FileUtil.getMimetypeString(filePath);
						// The extension check overrides FileUtil's lookup, so any .hwp file, in
						// any letter case, is sent as application/hwp.
						if (FileUtil.getExt(filePath).toLowerCase().equals("hwp")) {
							mime_type = "application/hwp";
						}
						intent.setDataAndType(fileUri, mime_type);
						Logger.d(tag, fileUri.toString());
						Logger.d("OA2", "mime_type:" + mime_type);

						try {
							activity.startActivity(intent);
							// 결과값
							result_data.put("result", true);
							result_data.put("file_path", filePath);
						} catch (ActivityNotFoundException e) {
							// 파일 타입에 따른 실행 가능한 프로그램을 찾을 수 없을 때 예외처리
							result_data.put("result", false);
							result_data.put("file_path", "");
							// A missing viewer app is reported as result false plus a toast naming
							// the MIME type. The toast is posted to the UI thread because it must
							// be shown there.
							final String msg = mime_type+"\n처리 할수 있는 앱을 설치해주세요.";
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
								    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
								}
							});

						}
					}
				} else {
					Logger.d(tag, "File Not found : " + filePath);
					result_data.put("result", false);
					result_data.put("file_path", "");
				}
			} catch (Exception e) {
				e.printStackTrace();
				result_data.put("result", false);
				result_data.put("file_path", "");
			}

			// Data설정
			response.setData(result_data);
			// 콜백설정
			response.setCallback(callback);

			// 에러 없이 수행됨
			response.setError(false);
		} catch (Exception e) {// stirng file open 실패
			e.printStackTrace();
			try {
				result_data.put("file_path", "");
				result_data.put("result", false);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Even when the request data or param cannot be read, the error flag stays false. The
			// failure shows only as result false, and no callback is set.
			response.setError(false);
			// Data설정
			response.setData(result_data);
		}

		Logger.d(tag, "requestListener::" + request.getListener());

		// 요청객체도 결과에 같이포함
		response.setRequest(request);

		// 결과값 설정
		setResponse(response);

		// 수행결과를 넘김
		return response;
	}

	/**
	 * Compares canonical paths, so .. segments and links are resolved first. The added separator
	 * stops matches on sibling names: base /data/app with file /data/apple/x fails, while
	 * /data/app/x passes. A file equal to the base passes.
	 */
	private static boolean isWithin(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String path = file.getCanonicalPath();
		if (path.equals(basePath)) {
			return true;
		}
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return path.startsWith(basePath);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return openFile();
	}
}
