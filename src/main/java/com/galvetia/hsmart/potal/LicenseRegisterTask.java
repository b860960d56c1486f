/*
 * Registers the app's license with a license server at most once every 30 days. registerLicense
 * compares the current time in seconds with the last successful registration stored under
 * "REGISTER_LICENSE", and stops early if fewer than 30 days have passed. Otherwise it takes the
 * message and url from the request's param, or falls back to Def defaults and a fixed url, and
 * posts them through sendRegisterRequest. The timestamp is updated only when that call reports
 * success, so a failed attempt is retried on the next run. registerLicense returns null on every
 * path.
 */
package com.galvetia.hsmart.potal;

import com.galvetia.hsmart.configuration.model.ConfigurationModel;
import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.def.Def;
import com.galvetia.hsmart.task.BaseTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class LicenseRegisterTask extends BaseTask {


    
    private final String logTag = this.toString();
    @Override
    protected Object doInBackground(Object... params) {
        
        return registerLicense();

    }


    private Response registerLicense() {
        Request req = getRequest();
        
        //라이센스 정보 등록을 위한 요청값 생성
        //정상등록 시 30일 후 재등록을 위해 마지막 등록시간 저장
        
        ConfigurationModel cm = ConfigurationModel.getConfigurationModel();
        // The value is stored in seconds, cast to int when saved, and read back here as a long.
        long last = cm.getIntSharedPreferences("REGISTER_LICENSE");
        
        // Divided by 1000 to give seconds, the same unit as the stored value.
        long now = System.currentTimeMillis()/1000;
        long diff = now - last;
        
        Logger.d(logTag,"last Register Time : " +  last);
        // The second figure is the remainder after whole hours, not minutes: diff 90061 logs 25
        // hours and 61 seconds.
        Logger.d(logTag,"등록후 : "+ (diff/3600) +" 시간 경과  "+(diff%3600)+" 초 경과");
        
        
        // 30 days is 2,592,000 seconds. A registration 10 days ago gives a diff of 864,000, so the
        // method returns without sending.
        if(diff < 30*24*60*60){ //60*60 : 1시간 단위, 24 : 1일, 30 : 30일 주기
            Logger.d(logTag,"no need to register");
            return null; //30일 경과가 되지않으면 라이센스신청하지 않음
        }


        try {
            JSONObject message = null; 
            String url = null;
            // The request data must be a JSONObject. If param is present it must hold both message
            // and url, or the lookup throws and is only printed, with no registration.
            if ( (req.getData() != null) && (( JSONObject ) req.getData()).has("param")) {
                message = ((JSONObject) req.getData()).getJSONObject("param").getJSONObject("message");
                url = ((JSONObject) req.getData()).getJSONObject("param").getString("url");
            } else {
                Logger.d(logTag,"param not found Set Default Option ");
                //License 등록을 위한 message 등록
                message = new JSONObject();

                message.put("license_no", Def.LICENSE_NO_VALUE);
                message.put("user_type", Def.USER_TYPE_VALUE); 
                message.put("device_type", Def.DEVICE_TYPE_VALUE);
                message.put("user_id", Def.USER_ID_VALUE);  
                message.put("device_id", Def.DEVICE_ID_VALUE); 
                message.put("company_id", Def.COMPANY_ID_VALUE);
                message.put("app_key", Def.APPLICTION_NAME);                
                Logger.d(logTag,"Set Default  message : " +  message.toString());

                url = "http://license-server.example:28080/support/license/insertLicense.json";
                Logger.d(logTag,"Set Default  url : " +  url);

            }
            
            // Exceptions from sendRegisterRequest land in the catch below, which leaves the stored
            // time unchanged.
            if(sendRegisterRequest(message, url)){
                cm.setIntSharedPreferences("REGISTER_LICENSE", (int)now);
                Logger.d(logTag,"REGISTER_LICENSE : " +  now);
            }
        } catch ( Exception e) {
            e.printStackTrace();
        }  
        
        return null;
    }
    
    /**
     * 서버와 라이센스 신청 목록 전송
     * @param message : 전송할 메시지 - 라이센스 신청시 필요한 메시지
     * @param urlString : 라이센스 신청을 받는 url
     * @throws Exception
     */
    private boolean sendRegisterRequest(JSONObject message, String urlString) throws Exception {

        // The result becomes true only for HTTP 200 with a JSON body whose result_code is
        // "SUCCESS". Any other status, any other code, or a missing key returns false.
        boolean ret = false;
        HttpURLConnection httpConn = null;

        try {
            // getBytes uses the platform default charset, and Content-Length is set from this byte
            // count, not from the string length.
            byte[] data = message.toString().getBytes();
            URL url = new URL(urlString);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);
            httpConn.setRequestMethod("POST");
            httpConn.setRequestProperty("Content-Type", "application/json");
            httpConn.setRequestProperty("Content-Length", Integer.toString(data.length));
            OutputStream outStream = httpConn.getOutputStream();
            outStream.write(data);
            outStream.close();

            int responseCode = httpConn.getResponseCode();
            Logger.d(logTag,"ResponseCode : "+ responseCode);

            if (responseCode == 200) {

                InputStream responseStream = httpConn.getInputStream();
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                // The body is read in 1024-byte chunks until read returns -1, then decoded as a
                // whole.
                byte[] bytes = new byte[1024]; 
                int len;
                while ((len = responseStream.read(bytes)) != -1) {
                    bout.write(bytes, 0, len);
                }
                byte[] result = bout.toByteArray();
                bout.close();
                responseStream.close();

                String resultString = new String(result);
                Logger.d(logTag,"result : "+ resultString);
                JSONObject msg = new JSONObject(resultString);
                if(msg.has("result_code")){

                    if (msg.getString("result_code").equals("SUCCESS")) {
                        ret = true;
                    } else {
                        Logger.d(logTag,"register fail : " +  msg.toString());
                    }

                }else{
                    Logger.d(logTag,"result_code not found");
                }


            }
            else {
                Logger.d(logTag,"HTTP RESPOSE ERROR : "+ responseCode);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // The exception is rethrown after printing so the caller skips saving the time;
            // finally still disconnects.
            throw ex;
        } finally {

            if (httpConn != null) {

                try {
                    httpConn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return ret;
    }

}
