/*
 * Sends requests to the server through the "http" service obtained from CommManager and reads the
 * responses. imageDownload streams a response body into a file under a local directory and returns
 * the file name. sendReq reads the whole body into memory, parses it as JSON and retries failed
 * I/O by calling itself. Both take their payload from request.getData() and set a requestURL field
 * on it before sending. Both check request.isTerminated() between buffer reads so a request can be
 * cancelled, and in finally they close their stream and consume any streaming entity.
 */
package com.galvetia.hsmart.util;

import com.galvetia.hsmart.core.comm.CommManager;
import com.galvetia.hsmart.core.comm.ICommService;
import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.exception.ReqCancelException;
import com.galvetia.hsmart.core.exception.ResponseException;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.def.Def;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

public class commUtil {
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
private static final String PARAM="param";
private static final String REQUEST = "request::";
private static final String COMM_SERVICE = "commService::";
private static final String COMM_MANAGER = "CommManager::";
private static final int SLEEPTIME = 2000;
private static final int BUFFER_SIZE = 8192;
private static final String TAG = "commUtil";
/**
 * Static, so the count carries over into sendReq's retries and is shared by every thread that
 * calls it. It is reset when a request succeeds or gives up.
 */
private static int retryCount = 0;
/**
 * Counts retries after the first attempt, so sendReq makes at most 1 + 3 = 4 sends before it
 * rethrows the IOException.
 */
private static int maxRetryCnt = 3;
private static final String CURRENT_THREAD = "currentThread::";
private static final String ASYNC_DOWNLOAD = "asyncDownload::";
private static final String FILE_SIZE_HEADER = "file_size";
private static final String URI = "uri";
private static final String FILE_SIZE = "fileSize::";
private static final String FILE_NAME = "file_name";
private static final String REQ_CANCELED = "reqCanceled";
public commUtil() {
}
/*-----------------------------------------------------------
 * Method : 이미지 다운로드
 *-----------------------------------------------------------*/
public static String imageDownload(Request request, String _localDir) throws Exception{

    FileOutputStream fos = null;
    BufferedInputStream bis = null;
    HttpResponse response = null;
    String fileName = null;
    long startTime = 0;
    long endTime = 0;
    int size = 0;

    File dir = new File(_localDir);

    // mkdir creates only the last level of the path.
    if(!dir.exists()) {
        dir.mkdir();
    }

    Logger.d(TAG, ASYNC_DOWNLOAD + request);
    Logger.d(TAG, CURRENT_THREAD + Thread.currentThread());

    try{

        CommManager manager = CommManager.getInstance();
        Logger.d(TAG, COMM_MANAGER + manager);
        ICommService commService = manager.getService("http");
        Logger.d(TAG, COMM_SERVICE + commService);

        // 이미지 다운로드용 JsonObject
        JSONObject jsonData = (JSONObject)request.getData();
        Logger.d(TAG, "jsonData::" + jsonData);
        // The download address is the download root from Def followed by the uri inside the
        // request's param object.
        jsonData.put(REQUEST_URL, Def.getDownloadRootURL() + jsonData.getJSONObject(PARAM).getString("uri"));
        Logger.d(TAG, REQUEST + jsonData);
        startTime = System.currentTimeMillis();
        response = (HttpResponse) commService.send( jsonData );

        // A server-side error arrives as an error_code header; its URL-encoded info_text header is
        // decoded as UTF-8 and becomes the ResponseException message. This check runs before the
        // status check, so it applies whatever the status code is.
        if(response.containsHeader("error_code")) {
            String infoText = URLDecoder.decode(response.getFirstHeader("info_text").getValue(), "utf-8");
            
            throw new ResponseException(infoText);
        }
        
        // - Http Status 처리(업무적인 exception 외엔 모두 HttpResponseException으로 처리)
        if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            // Any non-200 status becomes an HttpResponseException that carries the code and the
            // reason phrase.
            throw new HttpResponseException(response.getStatusLine().getStatusCode(), "Http Error " + response.getStatusLine().getStatusCode() +" "+ response.getStatusLine().getReasonPhrase());
        }

        // A name set on the request takes priority; otherwise the file_name header is used, and
        // without either the file is written as default.txt.
        if( (fileName = request.getDownloadFileName()) == null ) {
            if(response.containsHeader(FILE_NAME)) {
                fileName = URLDecoder.decode(response.getFirstHeader(FILE_NAME).getValue(), "utf-8");
                // Only the header-supplied name is checked here. new File(name).getName() equals
                // name only when the name has no directory part, so together with rejecting . and
                // .. the file lands directly inside dir.
                if (!new File(fileName).getName().equals(fileName) || fileName.equals(".") || fileName.equals("..")) {
                    throw new IOException("Invalid file name: " + fileName);
                }
            }
            else {
                fileName = "default.txt";
                Logger.d(TAG, "request.getDownloadFileName(), getFirstHeader(FILE_NAME) 값없음.." + fileName +"로 생성");
            }
        }
        String strFileSize = response.getFirstHeader(FILE_SIZE_HEADER).getValue();
        // The file_size header is parsed only for the log line below; the loop reads until the end
        // of the stream regardless of this value.
        float fileSize = Float.parseFloat(strFileSize);
        Logger.d(TAG, FILE_SIZE + fileSize);

        File file = new File( dir, fileName );
        byte[] bytes = new byte[ BUFFER_SIZE ];

        fos = new FileOutputStream( file );
        bis = new BufferedInputStream( response.getEntity().getContent(), BUFFER_SIZE );

        while( ( size = bis.read( bytes ) ) != -1 ) {
            // Cancellation is checked after each read and before the write, so a cancelled
            // download stops at the next read and the buffer just read is not written.
            if(request.isTerminated()) {
                Logger.d(TAG, REQ_CANCELED);
                throw new ReqCancelException();
            }
            else{
                fos.write(bytes, 0, size);
                
            }
        }

        //여기 시점에서 다운로드 완료
        endTime = System.currentTimeMillis();
        Logger.i(TAG, ELAPSED_TIME + (endTime - startTime) + MS);
    }
    catch(Exception e){
        e.printStackTrace();
        throw e;
    }
    finally {
        try {
            if( fos != null ) {
                fos.close();
            }
        }
        catch( IOException e ) {
            e.printStackTrace( );
        }
        try {
            if( bis != null ) {
                bis.close();
            }
        }
        catch( IOException e ) {
            e.printStackTrace( );
        }
        finally {
            // Consuming a streaming entity reads off whatever is left so the connection can be
            // released; this runs even when closing the streams failed.
            if( response != null && response.getEntity().isStreaming() ) {
                try {
                    response.getEntity().consumeContent();
                }
                catch( IOException e ) {
                    e.printStackTrace( );
                }
            }
        }
    }
    // Returns only the name, not the full path; the file lives in _localDir.
    return fileName;
}



/*-----------------------------------------------------------
 * Method : 전송
 *-----------------------------------------------------------*/
public static JSONObject sendReq(Request request) throws JSONException, Exception, IOException, ReqCancelException{

    ByteArrayOutputStream baos = null;
    BufferedInputStream bis = null;
    HttpResponse response = null;
    JSONObject responseData = null;
    long startTime = 0;
    long endTime = 0;
    int size = 0;

    try{

        Logger.d(TAG, SEND_REQUEST);
        
        // This check runs before sending, and because each retry re-enters here it also stops a
        // cancelled request from being retried.
        if(request.isTerminated()) {
            //TODO 다른 작업들.. --> TransactionManager와 역할을 나누어야 할듯. --> 그냥 Exception 던지고 끝냄.
            throw new ReqCancelException();
        }
        else{

            CommManager manager = CommManager.getInstance();
            Logger.d(TAG, COMM_MANAGER + manager);
            ICommService commService = manager.getService("http");
            Logger.d(TAG, COMM_SERVICE + commService);

            JSONObject jsonData = (JSONObject)request.getData();
            Logger.d(TAG, REQUEST + jsonData);

            // Only the param.message object is sent, after requestURL is set on it to the root URL
            // plus the transaction code and the extension from Def.
            JSONObject message = jsonData.getJSONObject(PARAM).getJSONObject(MESSAGE);

            message.put(REQUEST_URL, Def.getRootURL() + request.getTrCode() + Def.ROOT_URL_EXT);

            baos = new ByteArrayOutputStream();
            startTime = System.currentTimeMillis();
            response = (HttpResponse) commService.send( message );

            bis = new BufferedInputStream( response.getEntity().getContent(), BUFFER_SIZE );
            byte[] bytes = new byte[ BUFFER_SIZE ];

            while( ( size = bis.read( bytes ) ) != -1 ) {
                if(request.isTerminated()) {
                    //TODO 다른 작업들.. --> TransactionManager와 역할을 나누어야 할듯..
                    throw new ReqCancelException();
                }
                else{
                    baos.write(bytes, 0, size);
                    
                }
            }

            //여기 시점에 spec별 치명적인 예외처리 로직 들어가야 할듯..
            
            endTime = System.currentTimeMillis();
            Logger.i(TAG, ELAPSED_TIME +(endTime - startTime)+ MS);

            byte[] data = baos.toByteArray();
            Logger.d(TAG, RESPONSE_BYTES_LENGTH + data.length + BYTES);

            // The body is decoded with the platform default charset. A body that is not a JSON
            // object raises JSONException, which is not an IOException and so is not retried.
            responseData = new JSONObject( new String(data) );
            // Reset on success so the next call starts with the full three retries.
            retryCount = 0;
        }

    }
    catch (IOException e){

        Logger.e(TAG, EXCEPTION + e );
        Logger.e(TAG, EXCEPTION_MSG + e.getMessage());
        Logger.i(TAG, RETRY_COUNT + retryCount);

        // With maxRetryCnt 3, failures at retryCount 0, 1 and 2 each retry, and a failure at 3
        // resets the count to 0 and rethrows.
        if(retryCount < maxRetryCnt) {
            retryCount++;
            // 네트워크 단절 시 잠시 대기 후 재시도
            if(e.getMessage() != null) {
                // The 2000 ms pause happens only when the message is exactly one of these two
                // strings; other I/O errors retry at once.
                if(e.getMessage().equals(NETWORK_UNREACHABLE) || e.getMessage().equals(NO_ROUTE_TO_HOST)) {
                    Thread.sleep(SLEEPTIME);
                }
            }
            // Each retry is a nested call, so this call's finally closes its own stream only after
            // the retry returns or throws.
            return sendReq(request);
        }
        else {
            retryCount = 0;
            throw e;
        }
    }
    finally {
        try {
            if( bis != null ) {
                bis.close();
            }
        }
        catch( IOException e ) {
            e.printStackTrace();
        }
        finally {
            // Drains any unread streaming body, for example after a cancellation, so the
            // underlying connection is released.
            if( response != null && response.getEntity().isStreaming() ) {
                try {
                    response.getEntity().consumeContent();
                }
                catch( IOException e ) {
                    e.printStackTrace();
                }
            }
        }
    }
    return responseData;
}
}
