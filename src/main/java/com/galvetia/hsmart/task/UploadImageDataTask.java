/*
 * Uploads the files listed in the request's param.stream_data through the controller's upload
 * service. For each stream marked resize_flag it first writes a resized JPEG copy to external
 * storage and points that stream's file_id at the copy. A cancelable progress dialog is shown on
 * the UI thread around syncUpload, the temporary copies are deleted afterwards, and the page's
 * success or error JavaScript callback is invoked on the web view. The finally block keeps the
 * dialog up for at least 200 ms and then dismisses it.
 */
package com.galvetia.hsmart.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.upload.IUpload;
import com.galvetia.hsmart.core.view.AbstractActivity;
import com.galvetia.hsmart.core.view.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 필요 시 이미지를 리사이즈한 뒤 업로드한다.
 *
 */
public class UploadImageDataTask extends BaseTask {
	
	private final String TAG = this.toString();

	/**
	 * Returns null on success and when there is no upload service; only the failure path returns a
	 * Response, marked as an error with the exception as its data.
	 */
	@Override
	protected Response doInBackground(Object... params) {
		
		long start = System.currentTimeMillis();

		Logger.d(TAG, "doInBackground::"+Thread.currentThread());
		Request request = this.getRequest();
		Response response = new Response();

		IUpload upload = getController().getUploadService();

		final BaseActivity activity = request.getSrcActivity();
		Logger.d(TAG,"downloadService::"+upload);

		if (upload != null) {
			try {
				
				JSONObject req = (JSONObject) request.getData();
				
				JSONObject reqParam = req.getJSONObject("param");
				
				// A missing success_callback or stream_data throws here and goes to the catch
				// block before any file is touched.
				final String successCallback = reqParam.getString("success_callback");
				
				// error_callback 값이 없으면 예외 처리된다
				reqParam.getString("error_callback");
				
				JSONArray streams = reqParam.getJSONArray("stream_data");
				
				
				for(int i = 0 ; i < streams.length() ; i++) {
					JSONObject stream = streams.getJSONObject(i);
					
					
					if(stream.getBoolean("resize_flag")) { 
						
						// Temp names depend only on the index, so stream 2 becomes temp_2.jpg at
						// the storage root; the cleanup loop rebuilds the same names, so both
						// loops must stay in step.
						String tempPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp_" + i + ".jpg"; 

						imageResize(stream.getString("file_id"), tempPath, stream.getInt("resize_width"));
						// file_id is rewritten in the request data itself, so the request handed
						// to syncUpload names the resized copy instead of the original.
						stream.put("file_id", tempPath);						
					} 
				}
				
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						activity.showDialog(AbstractActivity.DIALOG_ID_PROGRESS_BAR_CANCELABLE);
						activity.getDlg();
					}
				});
				
				Logger.d(TAG,"requestListener::"+request.getListener());

				upload.syncUpload(request, response);
				
				for (int i = 0; i < streams.length(); i++) {
					JSONObject stream = streams.getJSONObject(i);
					if (stream.getBoolean("resize_flag")) {
						String tempPath = Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/temp_" + i + ".jpg";

						File tempFile = new File(tempPath);
						if (tempFile.exists()) {
							tempFile.delete();
						}
					}
				}
				
				if (request.getSrcActivity().webView != null) {
					request.getSrcActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							request.getSrcActivity().webView.loadUrl("javascript:"+successCallback+"()");
						}
					});
				}
				
				return null;

				
			} catch (Exception e) {
				
				// error_callback is read again here because the local from the try block is out of
				// scope; if it is missing, the JSONException is only printed and no callback runs.
				JSONObject requestData = (JSONObject) request.getData();
				String errorCallback;
				try {
					errorCallback = requestData.getJSONObject("param").getString("error_callback");
					if (request.getSrcActivity().webView != null) {
						request.getSrcActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								request.getSrcActivity().webView.loadUrl("javascript:"+errorCallback+"()");
							}
						});
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				e.printStackTrace();
				response.setRequest(request);
				response.setError(true);
				response.setData(e);
				return response;
			}
			finally
			{
				long end = System.currentTimeMillis();
				long elapsed = end - start;
				
				// 진행 다이얼로그를 최소 200ms 동안 보여준다
				if(elapsed < 200L && elapsed > 0)
				{
					// For example, an elapsed time of 50 ms sleeps another 150 ms, while an
					// elapsed time of 0 ms, or of 200 ms and above, dismisses at once.
					try {
						Thread.sleep(200L - elapsed);
					} catch (InterruptedException e) {
						// NOP
					}
				}
				
				// The dialog is dismissed here on every path, including the error path.
				if(activity != null) {
					if(activity.getDlg() != null) {
						activity.getDlg().dismiss();
					}
				}
			}

		}
				
		return null;
	}
	
	/**
	 * Decodes srcPath, scales it to resizeWidth keeping the aspect ratio, writes it to destPath as
	 * a JPEG at quality 100 and copies the source EXIF orientation onto the new file. Returns
	 * destPath, or an empty string if any step throws.
	 */
	protected String imageResize(String srcPath, String destPath, int resizeWidth) {
		
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			
			int inSampleSize = 1;
			
			File file = new File(srcPath);
			
			// Files of 1 MiB (1048576 bytes) or more are decoded at half width and half height to
			// reduce memory use, so the width used below is already halved.
			if(file.length() < 1*1024*1024) {
				inSampleSize = 1;
			} else {
				inSampleSize = 2;
			}
			
			options.inSampleSize = inSampleSize;
			
			Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
			
			int height = bitmap.getHeight();
			int width = bitmap.getWidth();
			
			// The height keeps the aspect ratio: a decoded 2000x1500 image with resizeWidth 800
			// gives 1500*800/2000 = 600. A resizeWidth of 0 or less gives a height of 0 or less,
			// so both sides fall back to the decoded size.
			int heightSize = height * resizeWidth / width;
			int widthSize = resizeWidth;
			if(heightSize <= 0) {
				heightSize = height;
			}
			
			if(resizeWidth <= 0) {
				widthSize = width;
			}
			
			ExifInterface exif = new ExifInterface(srcPath);
			
			// The orientation is read before re-encoding because the compressed output carries no
			// EXIF data; it is stored on destPath after the file is closed.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
						
			Bitmap resizeBitmap = Bitmap.createScaledBitmap(bitmap, widthSize, heightSize, true);
			

			FileOutputStream out = new FileOutputStream(destPath);

			resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

			bitmap.recycle();
			out.close();
			resizeBitmap.recycle();
			
			exif = new ExifInterface(destPath);
			
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation + "");
			exif.saveAttributes();
			
			return destPath;

		} catch (Exception e) {

			e.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * Maps the three EXIF rotate tags to degrees; any other value, including normal and the flip
	 * tags, gives 0.
	 */
	public int exifOrientationToDegrees(int exifOrientation) {

		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;

		} else {
			return 0;
		}
	}
	/**
	 * Returns src unchanged for 0 degrees or a null bitmap. Otherwise it rotates about the centre
	 * and recycles src only when createBitmap returned a different object, because createBitmap
	 * may hand back the same bitmap.
	 */
	public Bitmap rotate(Bitmap src, int degree) {

		if (degree == 0 || src == null) {
			return src;
		}

		Matrix matrix = new Matrix();

		matrix.setRotate(degree, src.getWidth() / 2.0F, src.getHeight() / 2.0F);

		try {

			// 이미지를 회전시킨다
			Bitmap rotatedBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);

			if (src != rotatedBitmap) {
				src.recycle();
				src = rotatedBitmap;
			}
		} catch (OutOfMemoryError ex) {
			// We have no memory to rotate. Return the original bitmap.
		}

		return src;
	}
}
