/*
 * Turns exceptions into user-facing message text and builds a ServerException from an error
 * response header. process tests types from most specific to least, so the order matters wherever
 * one class extends another.
 */
package com.galvetia.hsmart.util;

import com.galvetia.hsmart.core.exception.ReqCancelException;
import com.galvetia.hsmart.core.exception.ResponseException;
import com.galvetia.hsmart.core.exception.ServerException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionUtil {

	public static String HTTPHOSTCONNECTEXCEPTION = "서버와 연결할수 없습니다. 잠시 후 다시 시도해 주세요";
    public static String HTTPSOCKETTIMEOUTEXCEPTION = "서버에서 응답이 없습니다. 잠시 후 다시 시도해 주세요";
    public static String SOCKETEXCEPTION = "통신상태가 양호하지 않습니다. 네트워크 연결을 확인해 주세요.";
    public static String IOEXCEPTION = "통신상태가 양호하지 않습니다. 네트워크 연결을 확인해 주세요.";
    public static String REQCANCELEXCEPTION = "요청이 취소되었습니다.";
    public static String JSONEXCEPTION = "InvalidResponseData::";
    public static String NULLPOINTEREXCEPTION = "NullPointerException";
    
    public static String process(Exception e){
    	return process(e, null);
    }
    
    /**
     * For example, ConnectException is matched before the more general SocketException branch, and
     * SocketTimeoutException and HttpResponseException are tested before IOException, which both
     * extend. A null e matches no branch and yields the empty string. Branches that return
     * getMessage may yield null.
     */
    public static String process(Exception e, String layout){
    	String error = "";
    	if (e instanceof NullPointerException) {
    		error = NULLPOINTEREXCEPTION;
    	} else if (e instanceof JSONException){
    		error = JSONEXCEPTION + e.getMessage();
    	} else if (e instanceof HttpHostConnectException) {
    		error = HTTPHOSTCONNECTEXCEPTION;
    	} else if (e instanceof ConnectException) {
    		error = HTTPHOSTCONNECTEXCEPTION;
    	} else if (e instanceof SocketTimeoutException) {
    		error = HTTPSOCKETTIMEOUTEXCEPTION;
    	} else if (e instanceof HttpResponseException) {
    		error = e.getMessage();
    	} else if (e instanceof SocketException) {
			error = SOCKETEXCEPTION;
		} else if (e instanceof IOException) {
			error = IOEXCEPTION;
		} else if (e instanceof ReqCancelException) {
			error = REQCANCELEXCEPTION;
		} else if (e instanceof ResponseException) {
			error = e.getMessage();
		} else if (e instanceof ServerException) {
			error = e.getMessage();
		} else if (e instanceof Exception) {
			error = e.getMessage();
		}
    	return error;
    }
    
    /**
     * Example: a header with error_text "Bad", trcode "T1" and error_code "E9" gives
     * "Bad\nTrCode:T1\nErrCode:E9". If a key is missing, the text built so far is kept. A null
     * response throws NullPointerException.
     */
    public static ServerException toServerException(JSONObject response){
    	String errorText = "";
		try {
			JSONObject header = response.getJSONObject("header");
			errorText = header.getString("error_text");
			errorText += "\nTrCode:"+header.getString("trcode");
			errorText += "\nErrCode:"+header.getString("error_code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return new ServerException(errorText);
    }

}
