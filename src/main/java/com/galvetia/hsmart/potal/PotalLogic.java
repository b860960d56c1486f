/*
 * Keeps device-registration state in the configuration SharedPreferences and builds the JSON
 * request messages for activation and login. Each setter writes its keys and commits at once, and
 * checkRestry treats any non-empty DEVICE_REGIST value as registered. Both builders start from
 * null and let JsonUtil add a header with a TR code, then add the body fields one at a time.
 */
package com.galvetia.hsmart.potal;

import android.content.SharedPreferences;

import com.galvetia.hsmart.configuration.model.InitializeConfiguration;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *   설    명 : Portal 로직 Class
 *
 */
public class PotalLogic {
    
    public static final String DEVICE_REGIST = "DEVICE_REGIST";
    public static final String DEVICE_TYPE = "DEVICE_TYPE";
    public static final String MANUAL_NUMBER = "MANUAL_NUMBER";
    public static final String DEVICE_REGIST_CODE = "DEVICE_REGIST_CODE";

    private static final String TAG = "PotalLogic";

    /**
     * 단말정보 등록 후 설정정보 확인
     * @return
     */
    public static boolean checkRestry() {

        String value = null;

        value = InitializeConfiguration.getConfigurationSharedPreferences().getString(DEVICE_REGIST, "");

        // The value is false only when the key is missing or stored as empty.
        if(value.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 단말정보 등록 완료 후 설정정보 변경
     * @param value
     */
    public static void setRestryConfig(String value) {
        // commit writes synchronously, so checkRestry sees the value as soon as this returns.
        InitializeConfiguration.getConfigurationSharedPreferences().edit().putString(DEVICE_REGIST, value).commit();
    }

    /**
     * 단말정보 등록 완료 후 디바이스 타입, 전화번호 정보수정
     * @param deviceType
     * @param phoneNumber
     */
    public static void setRestryConfig(String deviceType, String phoneNumber) {
        SharedPreferences pref = InitializeConfiguration.getConfigurationSharedPreferences();

        // Each value gets its own edit and commit instead of one combined edit.
        pref.edit().putString(DEVICE_TYPE, deviceType).commit();
        pref.edit().putString(MANUAL_NUMBER, phoneNumber).commit();
    }
    
    public static void setRestryCode(String authNo) {
        InitializeConfiguration.getConfigurationSharedPreferences().edit().putString(DEVICE_REGIST_CODE, authNo).commit();
    }
    
    public static String getRestryCode() {
        // Returns an empty string when no code has been saved.
        return InitializeConfiguration.getConfigurationSharedPreferences().getString(DEVICE_REGIST_CODE, "");
    }

    /**
     * 단말 등록 TR 생성
     * @param phoneNumber
     * @param authNo
     * @param deviceId
     * @return
     */
    public static JSONObject makeActivationTR( String phoneNumber, String authNo, String deviceId ) {

        JSONObject body = null;

        try {

            // body starts as null, so each JsonUtil result must be reassigned to carry the built
            // object forward. The header TR code "ZZ0005" matches the Request TR code set in
            // DeviceRegistActivity.
            body = JsonUtil.addRequestHeader(body, "ZZ0005", "1");
            body = JsonUtil.addRequestBody(body, "phone_number", phoneNumber);
            body = JsonUtil.addRequestBody(body, "auth_no", authNo);
            body = JsonUtil.addRequestBody(body, "device_id", deviceId);

        } catch (JSONException e) {
            // On JSONException, whatever body held at that point is returned, which is null if the
            // header step failed.
            e.printStackTrace();
        }
        // 인증번호가 로그에 남지 않도록 본문은 출력하지 않음
        Logger.d(TAG, "activation TR created");
        return body;
    }
    
    
    /*
     * 로그인 TR 생성
     */
    public static JSONObject makeLoginTR(String password, String legacytrcode, String legacymessage, String userId, String ostype, boolean isManual, String device_id,
    		boolean emulatorFlag, String app_key, String phone_number) {
        JSONObject body = null;
        
        try {

            body = JsonUtil.addRequestHeader(body,  "LOGIN", "1");
            body = JsonUtil.addRequestBody(body, "password", password);
            body = JsonUtil.addRequestBody(body, "legacy_trcode", legacytrcode);
            body = JsonUtil.addRequestBody(body, "legacy_message", legacymessage);
            body = JsonUtil.addRequestBody(body, "user_id", userId);
            body = JsonUtil.addRequestBody(body, "os_type", ostype);
            // The "manual_phone_number" field carries the isManual flag, not a phone number.
            body = JsonUtil.addRequestBody(body, "manual_phone_number", isManual);
            body = JsonUtil.addRequestBody(body, "device_id", device_id);
            body = JsonUtil.addRequestBody(body, "emulator_flag", emulatorFlag);
            body = JsonUtil.addRequestBody(body, "app_key", app_key);
            body = JsonUtil.addRequestBody(body, "phone_number", phone_number);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 비밀번호가 로그에 남지 않도록 본문은 출력하지 않음
        Logger.d(TAG, "login TR created");
        
        return body;
    }

}
