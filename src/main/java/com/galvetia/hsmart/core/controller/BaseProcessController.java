package com.galvetia.hsmart.core.controller;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.download.AbstractDownloadService;
import com.galvetia.hsmart.core.download.IDownload;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.task.AbstractBaseTask;
import com.galvetia.hsmart.core.upload.AbstractUploadService;
import com.galvetia.hsmart.core.upload.IUpload;
import com.galvetia.hsmart.core.view.IResponseListener;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Random;

/**
 * <pre>
 * 설명           : 애플리케이션의 각 View에서 발생한 요청을 수행하고, 결과를 반환하기 위한 추상 클래스
 * </pre>
 */
public abstract class BaseProcessController extends Application implements IResponseListener {
	/**
	 * Comes from Object.toString, so log lines carry this instance's class name and hash tag.
	 */
	private final String TAG = toString();

    // Logging Strings
	private static final String TASK_NOT_FOUND = "requestID를 처리하기위한 AsyncTask가 존재하지 않습니다.";
	/**
	 * Bound through an intent with this action within this package, so the service must declare a
	 * matching intent filter.
	 */
	private static final String COM_MCNC_HSMART_DOWNLOAD_SERVICE = "com.galvetia.hsmart.downloadService";
	/**
	 * Like the download action, this upload action must match an intent filter that a service in
	 * this package declares.
	 */
	private static final String COM_MCNC_HSMART_UPLOAD_SERVICE = "com.galvetia.hsmart.uploadService";
	private static final String DOWNLOAD_SERVICE_BINDING = "downloadServiceBinding...";
	private static final String UPLOAD_SERVICE_BINDING = "uploadServiceBinding...";
	private static final String EXECUTE_WITH_REQUEST = "executeWithRequest::";
	private static final String TASK = "task::";
	private static final String START = "::start";
	private static final String TASK_NOT_FOUND_LOG = "task::notFound";
	private static final String ORIGINAL_LISTENER = "originalListener::";
	private static final String ON_ERROR = "onError::";
	private static final String ON_SUCCESS = "onSuccess::";
	private static final String HANDLE_MESSAGE_THREAD = "HandleMessage[thread]::";
	private static final String HANDLE_MESSAGE_WHAT = "HandleMessage[what]::";
	private static final String HANDLE_MESSAGE_OBJ = "HandleMessage[obj]::";
	private static final String HANDLE_MESSAGE_IS_ERROR = "HandleMessage[isError]::";
	private static final String REQ_CANCELED = "reqCanceled";
	private static final String SERVICE = "service::";    
	private static final String DOWNLOAD_SERVICE = "downloadService::";
	private static final String ON_SERVICE_DISCONNECTED = "onServiceDisconnected";
	private static final String ON_SERVICE_CONNECTED = "onServiceConnected";

	 //HashMap등록을 위한 String tokens.
    public static String START_ACTIVITY = "START_ACTIVITY";
    public static String HOME_ACTIVITY = "HOME_ACTIVITY";
    public static String MAIN_ACTIVITY = "MAIN_ACTIVITY";
    public static String DOWN_ACTIVITY = "DOWN_ACTIVITY";

    // Task ID Base value
    public static final int TASK_ID_BASE = 1000;
    
	// Service instances
	protected static IDownload downloadService;
	/**
	 * Static, so it is shared across instances. It stays null until its service connects and is
	 * set back to null when that service disconnects.
	 */
	protected static IUpload uploadService;
	
	// HashMaps
	protected final HashMap tasks = new HashMap();
    /**
     * Maps activity codes to Class objects through putActivityClass and getActivityClass. The
     * tasks map above maps request IDs to task classes; subclasses fill it, since no method here
     * adds to it.
     */
    protected final HashMap activities = new HashMap();
	/**
	 * Holds strings under five-digit keys made by putDataMap; getDataMap removes each entry the
	 * first time it is read.
	 */
	private final HashMap dataMap = new HashMap();
	
	// Response Handler
	private Handler handler = new Handler() {
		// A Handler built without a Looper binds to the thread that creates the controller, the
		// application's main thread, so processResponse runs there whatever thread a task reports
		// from.
		public final void handleMessage(Message msg) {
		    processResponse(msg);
		}
	};

    /*
     * 애플리케이션 최초 실행시, 다운로드/업로드 서비스에 바인딩한다.
     */
    public void onCreate() {
        super.onCreate();
        //다운로드 서비스 기동
        ServiceConnection conn = new ServiceConnection() {
            public final void onServiceConnected(ComponentName name, IBinder service) {
                Logger.d(TAG, ON_SERVICE_CONNECTED);
                Logger.d(TAG, SERVICE + service);
                // The cast needs the binder to be the DownloadServiceBinder returned by a service
                // in the same process.
                downloadService = ((AbstractDownloadService.DownloadServiceBinder) service).getService();
                Logger.d(TAG, DOWNLOAD_SERVICE + downloadService);
            }
            public final void onServiceDisconnected(ComponentName name) {
                Logger.d(TAG, ON_SERVICE_DISCONNECTED);
                //downloadService 초기화
                downloadService = null;
            }
        };
        Intent serviceIntent = new Intent();
        serviceIntent.setAction(COM_MCNC_HSMART_DOWNLOAD_SERVICE);
        // Restricting the intent to this package keeps it explicit, and Android 5.0 and later
        // require that for bindService.
        serviceIntent.setPackage(getPackageName());
        Logger.d(TAG, DOWNLOAD_SERVICE_BINDING);
        // BIND_AUTO_CREATE starts the service if it is not running. Binding is asynchronous, so
        // getDownloadService returns null until onServiceConnected has run.
        bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE);
        
        //업로드 서비스 기동
        conn = new ServiceConnection() {
            public final void onServiceConnected(ComponentName name, IBinder service) {
                Logger.d(TAG, ON_SERVICE_CONNECTED);
                Logger.d(TAG, SERVICE + service);
                uploadService = ((AbstractUploadService.UploadServiceBinder) service).getService();
                Logger.d(TAG, DOWNLOAD_SERVICE + downloadService);
            }
            public final void onServiceDisconnected(ComponentName name) {
                Logger.d(TAG, ON_SERVICE_DISCONNECTED);
                //uploadService 초기화
                uploadService = null;
            }
        };
        serviceIntent = new Intent();
        serviceIntent.setAction(COM_MCNC_HSMART_UPLOAD_SERVICE);
        serviceIntent.setPackage(getPackageName());
        Logger.d(TAG, UPLOAD_SERVICE_BINDING);
        bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE);
        
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void onLowMemory() {
        super.onLowMemory();
    }

    public void onTerminate() {
        super.onTerminate();
    }
    
    /**
     * <pre>
     * 참고 : AsyncTask를 시작하는 메소드.
     * </pre>
     * @param requestID
     * @param request
     * @param listener
     */
	public void execute(String requestID, Request request, IResponseListener listener) {
		Logger.d(TAG, EXECUTE_WITH_REQUEST + request);

		// 1. Get AsyncTask by requestID
		AbstractBaseTask task = getTask(requestID);
        
		if (task != null) {
			Logger.d(TAG, TASK + task);

			// 2. Set request to AsyncTask
			task.setRequest(request);

			// 3. Set AsyncTask's ResponseListener : this(self instance)
			task.setResponseListener(this);

			// 4. Start AsyncTask
			Logger.i(TAG, task.toString() + START);
			task.execute();
		} else {
			Logger.d(TAG, TASK_NOT_FOUND_LOG);
			// 5. 태스크를 찾을 수 없는 경우 Error call the Error callback.
			IResponseListener originalListener = request.getListener();
			Logger.d(TAG, ORIGINAL_LISTENER + originalListener);
			if (originalListener != null) {
				Response response = new Response();
				response.setData(TASK_NOT_FOUND);
				originalListener.onError(response);
			}

		}
	}

    /**
    * <pre>
    * 참고 : RequestID에따른 Task 클래스 분기 처리.
    * </pre>
    *
    * @param requestID
    * @return
    */
	private AbstractBaseTask getTask(String requestID) {
		AbstractBaseTask task = null;
		Class taskClass = null;
		// Returns null when the ID is not registered, is mapped to null, or the class cannot be
		// instantiated, e.g. it is abstract or has no public no-argument constructor; such
		// failures are only printed.
		if (tasks.containsKey(requestID)) {
			taskClass = (Class) tasks.get(requestID);
			if (taskClass != null) {
				try {
					task = (AbstractBaseTask) taskClass.newInstance();
					// The controller is set here, before execute sets the request and the
					// listener.
					task.setController(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return task;
	}
    
    public void putActivityClass(String activityCode, Class activityClass){

        activities.put(activityCode, activityClass);
	}
	

    public Class getActivityClass(String activityCode){
		
		Class targetActivity = null;
        // Returns null for a code that was never registered.
        if(activities.containsKey(activityCode)){
        	targetActivity = (Class)activities.get(activityCode);
        }
        return targetActivity;
    }

    /*
     * onError()메소드에 대한 구현 메소드.
     */
    @Override
	public void onError(Response response) {
    	Logger.d(TAG, ON_ERROR + response);
    	// Success and error follow the same path; processResponse later reads the Response's error
    	// flag to decide which callback of the view's listener to call.
    	handleResponse(response);
	}

    @Override
	public void onSuccess(Response response) {
    	Logger.d(TAG, ON_SUCCESS + response);
    	handleResponse(response);
	}
    
    /**
    * <pre>
    * 참고 : Response객체를 내부 Handler로 전달하는 메소드.
    * </pre>
    *
    * @param response
    */
    private void handleResponse(Response response) {
        Message msg = new Message();
        // what is always 0; processResponse only logs it and decides by the Response's fields.
        msg.what = 0;
        msg.obj = response;
        handler.sendMessage(msg);
    }
    
    /**
    * <pre>
    * 참고 : handleResponse()메소드(내부 핸들러의 sendMessage()콜백 메소드) 호출시, 내부 핸들러에서 콜백되는 메소드. 
    * 결과를 View에 반환처리한다. View의 onSuccess()/onError() 콜백메소드 호출이 주요 코드이다.
    * </pre>
    *
    * @param msg
    */
    private void processResponse(Message msg) {
        try{
            Logger.d(TAG, HANDLE_MESSAGE_THREAD + Thread.currentThread().getName());
            Logger.d(TAG, HANDLE_MESSAGE_WHAT + msg.what);
            Logger.d(TAG, HANDLE_MESSAGE_OBJ + msg.obj);
            
            Response response = (Response) msg.obj;
            Logger.d(TAG, HANDLE_MESSAGE_IS_ERROR + response.isError());
            
            // The Response must carry a request; a null request throws a NullPointerException,
            // which the catch below logs. A terminated request skips both the listener and the
            // intent.
            if (response.getRequest().isTerminated() == false) {
            	
				IResponseListener originalListener = response.getRequest().getListener();
				Logger.d(TAG, ORIGINAL_LISTENER + originalListener);
				if (originalListener != null) {
					if (!response.isError()) {
						originalListener.onSuccess(response);
					} else {
						originalListener.onError(response);
					}
				}
				
				// 추가 기능 처리.
				Intent intent = response.getIntent();
                if (intent != null) {
                	// The intent starts only after the listener has been called, using the
                	// request's source activity, which is null if setSrcActivity was never called.
                	startActivityForResult(intent, response.getRequest().getSrcActivity());
                }else{
                	Logger.d(TAG, "intentIsNull");
                }
            } else {
                Logger.d(TAG, REQ_CANCELED);
            }
            
        } catch(Exception e){
            // Any exception is logged and swallowed, including a ClassCastException when obj is
            // not a Response, so one bad message does not stop later ones.
            Logger.e(TAG, e.toString());
            e.printStackTrace();
        }    
    }
    
    
    /**
     * Subclasses decide how an intent is launched from the source activity; only the ForResult
     * variant is called in this class.
     */
    protected abstract void startActivity(Intent intent, Activity sourceActivity);
    
    protected abstract void startActivityForResult(Intent intent, Activity sourceActivity);

    public String getDataMap(String randomNumber){
        // Removing the entry means each key can be read only once; an unknown or already used key
        // returns null.
        return (String)dataMap.remove(randomNumber);
    }
    
    public String putDataMap(String data){
        // nextInt(100000) gives 0 to 99999, which is padded to five digits, e.g. 42 becomes
        // "00042". If a key is already in use, its earlier entry is overwritten.
        int randomNumber = new Random().nextInt(100000);
        String key = new Formatter().format("%05d", randomNumber).toString();
        Logger.d(TAG, "randomNumber::"+key);
        dataMap.put(key, data);
        return key;
    }
    
    public IDownload getDownloadService(){
        // May be null while the service is not bound.
        return downloadService;
    }
    
    public IUpload getUploadService(){
        return uploadService;
    }
    
    
}
