/*
 * Provides the shared request routine for task subclasses: sendReq takes a Request whose data
 * holds param.message, sets the target URL on that message, hands it to the "http" service from
 * CommManager, then reads the whole 200 response body and parses it as one JSON object.
 * IOExceptions from connection loss are retried recursively after a two-second pause, bounded by a
 * retry limit shared by all instances. Cancellation is checked before sending and after every
 * chunk read. The finally block releases the stream, the entity and the HttpPost whatever the
 * outcome.
 */
package com.galvetia.hsmart.task;

import com.galvetia.hsmart.core.comm.CommManager;
import com.galvetia.hsmart.core.comm.ICommService;
import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.exception.ReqCancelException;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.task.AbstractTask;
import com.galvetia.hsmart.def.Def;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 업무 Task들의 부모 클래스이다.
 * 서버로 요청을 전송하고 응답을 JSON으로 받는 기능(sendReq)을 제공한다.
 * 
 * @abstract 이 클래스는 abstract이다. 따라서 {@link com.galvetia.hsmart.core.task.AbstractTask}으로 부터 상속받은 
 * <code>doInBackground()</code> 함수를 클래스 내에 구현해야 한다.
 * 
 */
public abstract class BaseTask extends AbstractTask {
	
	/**
	 * Log tag taken from this instance's toString, computed once at construction.
	 */
	private final String TAG = this.toString();
	
	private static final String MS = "ms";
	private static final String SEND_REQUEST = "sendRequest";
	/**
	 * The exact IOException messages that sendReq treats as transient network loss and retries
	 * after SLEEPTIME.
	 */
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
	private static final String COMM_SERVICE = "commService::";
	private static final String COMM_MANAGER = "CommManager::";

	/**
	 * Counts retries made by this task instance; each caught IOException adds one when the count
	 * is still below the limit.
	 */
	private int retryCount = 0;
	/**
	 * Static, so the limit is shared by every BaseTask; with the default 3 a request gets at most
	 * four attempts, the first plus three retries.
	 */
	private static int maxRetryCnt = 3;
    /**
     * Pause in milliseconds before a network retry.
     */
    private final static int  SLEEPTIME = 2000;
    private static final int BUFFER_SIZE = 8192;
    /**
     * Last HttpPost built by sendReq, kept in a field so the finally block and the timer task can
     * abort it.
     */
    private HttpPost post;
    private TimerTask timerTask;
    private Timer timer;
    
	/**
	 * Expects request.getData() to be a JSONObject holding param.message. Returns the response
	 * body parsed as JSON. Throws ReqCancelException when the request is terminated,
	 * HttpResponseException for a non-200 status, or the IOException once retries are used up.
	 */
	protected JSONObject sendReq(Request request) throws JSONException, Exception, IOException, ReqCancelException {
		BufferedInputStream bis = null;
		HttpResponse response = null;
        try {
        	
        	Logger.d(TAG,SEND_REQUEST);
            try {
            	
            	// Checked before any network work, so a request cancelled while queued never
            	// reaches the server.
            	if(request.isTerminated()) {
            		throw new ReqCancelException();
            	}
            	
            	CommManager cm = CommManager.getInstance();
            	Logger.d(TAG,COMM_MANAGER+cm);
            	ICommService commService = cm.getService("http");
            	Logger.d(TAG,COMM_SERVICE+commService);
            	
            	JSONObject param = ((JSONObject) request.getData()).getJSONObject(
						PARAM);
            	
            	JSONObject requestMessage = param.getJSONObject(MESSAGE);
            	// Message bodies are logged only when Logger.LogLevel is below Logger.DEBUG.
            	if(Logger.LogLevel<Logger.DEBUG) {
            		Logger.d(TAG, "request message::"+requestMessage);
            	}
            	String rootURL = Def.getRootURL();
            	// The URL is rootURL + trCode + Def.ROOT_URL_EXT. It is written into the caller's
            	// own message under requestURL, so the message passed to the comm service carries
            	// it, and the HttpPost below is built from the same value.
            	requestMessage.put(REQUEST_URL, rootURL+request.getTrCode() +
        						Def.ROOT_URL_EXT);
            	
    			ByteArrayOutputStream baos = new ByteArrayOutputStream();

				long start = 0;

				start = System.currentTimeMillis();

                post = new HttpPost(requestMessage.getString(REQUEST_URL));
				
				timerTask = new TimerTask()
    			{
    				public final void run() {
    					if(post != null) {
    						post.abort();
    					}
    				}
    			};
    			
				// The service receives only the JSON message, and its result is cast to
				// HttpResponse.
				response = (HttpResponse) commService.send(requestMessage);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					HttpEntity resEntity = response.getEntity();
					
					byte[] buffer = new byte[BUFFER_SIZE];
					
					int read;
					// The whole body is copied into baos in 8192-byte chunks; checking
					// isTerminated inside the loop lets a cancel stop a large download part way.
					bis = new BufferedInputStream(resEntity.getContent(), BUFFER_SIZE);

					while ((read = bis.read(buffer)) != -1) {

						if(request.isTerminated()) {
								throw new ReqCancelException();
						}
						
						baos.write(buffer, 0, read);
					}
					   
					long end  = 0;
					
					end = System.currentTimeMillis();
					
					long elapsed = (end - start);
					
					Logger.i(TAG,  ELAPSED_TIME+elapsed + MS);

					byte[] responseBytes = baos.toByteArray();

					Logger.d(TAG,RESPONSE_BYTES_LENGTH + responseBytes.length + BYTES);

					// Decoded with the platform default charset.
					String responsePlainString = new String(responseBytes);
					if(Logger.LogLevel<Logger.DEBUG) {
						Logger.d(TAG,"responsePlainString::"+responsePlainString);
					}
					
					JSONObject responseJSONObject= new JSONObject(responsePlainString);

					return responseJSONObject;

				} else {

					// HttpResponseException is an IOException, so this also passes through the
					// catch below; it counts toward retryCount but matches neither retry case and
					// is rethrown.
					throw new HttpResponseException(response.getStatusLine().getStatusCode(),
							"Http Error " + response.getStatusLine().getStatusCode()
									+ " " + response.getStatusLine().getReasonPhrase());

				}

			} catch (IOException e) {
				Logger.e(TAG, EXCEPTION + e);
				Logger.e(TAG, EXCEPTION_MSG + e.getMessage());
				Logger.i(TAG, RETRY_COUNT + retryCount);

	    		if (retryCount >= maxRetryCnt) 
	    		{
	    			throw e;
	    		}
	    		else
	    		{
	    			retryCount++;
	    			// Only these two messages and HttpHostConnectException are retried. Each retry
	    			// sleeps two seconds and recurses, so the retried call's own finally block
	    			// runs before this one.
	    			if (e.getMessage() != null && 
	    					(e.getMessage().equals(NETWORK_UNREACHABLE) ||
	    						e.getMessage().equals(NO_ROUTE_TO_HOST))) {
	    				Thread.sleep(SLEEPTIME);
	    				return sendReq(request);
	    			}
	    			else if(e instanceof HttpHostConnectException)
	    			{
	    				Thread.sleep(SLEEPTIME);
	    				return sendReq(request);
	    			}
	    			else
	    			{
						throw e;
	    			}
	    		}
			}

		} finally {

			if(bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// Consuming a streaming entity releases the underlying connection to HttpClient even
			// when reading stopped early or failed.
			if(response != null) {
				HttpEntity entity = response.getEntity();
				if(entity != null && entity.isStreaming()) {
					try {
						entity.consumeContent();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if(post != null) {
				post.abort();
			}
  
	     }
	}
	
	/**
	 * Sets the static limit, so it changes retries for all BaseTask instances, not just this one.
	 */
	public void setRetryCount(int maxRetryCount) {
    	maxRetryCnt = maxRetryCount;
    }
}
