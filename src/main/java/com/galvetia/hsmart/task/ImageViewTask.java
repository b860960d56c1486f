/*
 * Builds an Intent for ImageViewActivity with the request's download file name as the imgName
 * extra, but never starts it itself. The Intent goes back inside a successful Response that is
 * also stored via setResponse.
 */
package com.galvetia.hsmart.task;

import android.content.Intent;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.view.ImageViewActivity;

/**
 * 이미지 Open Task
 * 
 * 
 */
public class ImageViewTask extends BaseTask {

	private final String tag = this.toString();

	/**
	 * 실질적으로 수행되는 메소드
	 */
	@Override
	protected Object doInBackground(Object... params) {

		Logger.d(tag, "doInBackground::" + Thread.currentThread());

		Request request = getRequest();

		Response response = new Response();

		// 이미지를 보여주는 Activity로 이동
		Intent imgViewIntent = new Intent(request.getSrcActivity(),
				ImageViewActivity.class);
		imgViewIntent.putExtra("imgName", request.getDownloadFileName());

		// 에러 없이 수행됨
		response.setError(false);
		// 요청객체도 결과에 같이포함
		response.setRequest(request);
		// 결과값 설정
		response.setIntent(imgViewIntent);

		setResponse(response);

		// 수행결과를 넘김
		return response;
	}
}
