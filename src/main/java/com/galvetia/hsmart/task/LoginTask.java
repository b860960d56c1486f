/*
 * Sends a login request and handles the JSON reply in one of three ways. If the reply body has
 * remote_wipe true, it deletes the local content folder, blanks the stored network and account
 * settings, and restarts at the controller's start activity. That path returns null without
 * storing a Response. Otherwise, a reply that JsonUtil counts as a result saves the request's user
 * id and password in ConfigurationModel, sets the ActivityObserver time and yields a successful
 * Response. Any other reply or exception yields an error Response.
 */
package com.galvetia.hsmart.task;

import android.content.Intent;

import com.galvetia.hsmart.configuration.model.ConfigurationModel;
import com.galvetia.hsmart.controller.Smart2ProcessController;
import com.galvetia.hsmart.core.comm.CommManager;
import com.galvetia.hsmart.core.comm.ICommService;
import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.util.FileUtils;
import com.galvetia.hsmart.core.util.ImageUtil;
import com.galvetia.hsmart.util.ActivityObserver;
import com.galvetia.hsmart.util.JsonUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * 사용자 인증을받기위한 Task
 * 
 * 
 */
public class LoginTask extends BaseTask {

	/** TAG */
	private final String tag = this.toString();

	private Response processLogin() {

		// 결과객체
		Response response = new Response();

		// 요청객체
		Request request = getRequest();

		try {

			Logger.d(tag, "doInBackground");

			CommManager commManager = CommManager.getInstance();
			Logger.d(tag, "CommManager::" + commManager);

			ICommService commService = commManager
					.getService("http");
			Logger.d(tag, "commService::" + commService);

			// 전송 & 응답수신
			JSONObject responseJson = sendReq(request);

			// Stays false when the reply has no body or no remote_wipe key, so only an explicit
			// true triggers the wipe.
			boolean isRemoteWipe = false;
			// 2.1 remote wipe 수신
			
			JSONObject body;
			if (responseJson.has("body")) {
				body = responseJson.getJSONObject("body");
				if (body.has("remote_wipe")) {
					isRemoteWipe = body
							.getBoolean("remote_wipe");
				} else {
					Logger.d(tag, "remote_wipe is not Found");	
				}
			}

			// 2-2. remote-wipe
			if (isRemoteWipe) {
				File localfileroot;
				// Deleted only if present, so a wipe with no downloaded content still goes on to
				// reset the settings.
				localfileroot = new File(ImageUtil.ROOT_PATH
						+ ImageUtil.CONTENT_ROOT + "/");
				if (localfileroot.exists()) {
					FileUtils.delete(localfileroot);
					
				}
				// login할때 저장되는 ConfigurationModel초기화
				ConfigurationModel config = ConfigurationModel
						.getConfigurationModel();
				config.setNetwork_accessIP("");
				config.setNetwork_accessPort("");
				config.setServerContextRoot("");
				config.setNetwork_SSL("");
				config.setNetwork_downloadURL("");
				config.setNetwork_downloadPort("");
				config.setNetwork_downloadContext("");
				config.setNetwork_downloadSSL("");
				config.setImageMode(0);
				config.setNetwork_resourceURL("");
				config.setContentsRoot("");
				config.setUserId("");
				config.setPassword("");
				
				// The controller must be a Smart2ProcessController. Otherwise the cast throws
				// after files and settings are already cleared, and the result is an error
				// Response.
				Smart2ProcessController processConroller = (Smart2ProcessController) request
						.getSrcActivity().getController();
				
				Class nextActivity = processConroller
						.getActivityClass(Smart2ProcessController.START_ACTIVITY);
				
				Intent it = new Intent(request.getSrcActivity(),
						nextActivity);
				it.putExtra("Exit", true);
				// CLEAR_TOP with SINGLE_TOP brings back an existing start activity, drops the
				// activities above it and hands it the Exit extra. The current activity is then
				// finished.
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				request.getSrcActivity().startActivity(it);
				request.getSrcActivity().finish();
				Logger.d(tag, "remote_wipe finish");	
				return null;
			}
			
			// 결과메세지
			if (JsonUtil.isResponseResult(responseJson)) {

				Logger.d(tag, "response::result");

				int pageCount = JsonUtil.getResposeIntValue(responseJson, "page_count");
				String emailYn= JsonUtil.getResposeStringValue(responseJson, "email");
				String mailUserId= JsonUtil.getResposeStringValue(responseJson, "mail_user_id");
				String mailServiceId = JsonUtil.getResposeStringValue(responseJson, "mail_service_id");
				Logger.d(tag, "onSuccess remote  " + isRemoteWipe);
				Logger.d(tag, "onSuccess page_count  " + pageCount);
				Logger.d(tag, "onSuccess email  " + emailYn);
				Logger.d(tag, "onSuccess mailUserId  " + mailUserId);
				Logger.d(tag, "onSuccess mailServiceId  " + mailServiceId);
				
				// Credentials come from the request's param.info, not from the reply. If user_id
				// or password is missing, this throws and a successful reply still becomes an
				// error Response.
				JSONObject requestParamInfo = ((JSONObject) request.getData()).getJSONObject("param").getJSONObject("info");
				String userId = requestParamInfo.getString("user_id");
				String password = requestParamInfo.getString("password");
				ConfigurationModel.getConfigurationModel().setUserId(userId);
				ConfigurationModel.getConfigurationModel().setPassword(password);
				
				// login 연속모션 startTimer
				int tiemout = 1800;
				ActivityObserver.setTime(tiemout);

				// 에러 없이 수행됨
				response.setError(false);
				// Data설정
				response.setData(responseJson);
			} else {

				Logger.d(tag, "response::result");

				// 에러 발생
				response.setError(true);
				// 응답 설정
				response.setData(responseJson);
			}

		} catch (Exception e) {
			// 에러 발생
			response.setError(true);
			// Exception설정
			response.setData(e);

			Logger.e(tag, "response::fail::" + e);
		}

		Logger.d(tag, "requestListener::" + request.getListener());

		// 요청객체도 결과에 같이포함
		response.setRequest(request);

		// 결과값 설정
		setResponse(response);

		// 수행결과를 넘김
		return response;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return processLogin();
	}
}
