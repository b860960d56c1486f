/*
 * Carries one user request through the controller: its transaction code, its payload, the listener
 * that receives the result, the page and button it came from, and options for target pages,
 * activities, downloads and WebView calls. It is a mutable holder that is filled through one of
 * the constructors and the setters. The controller reads the listener, the source activity and the
 * terminated flag when a response arrives. The no-argument constructor logs each creation and
 * counts it in a static counter; the five-argument constructor does neither.
 */
package com.galvetia.hsmart.core.common;

import android.webkit.WebView;

import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.view.BaseActivity;
import com.galvetia.hsmart.core.view.IResponseListener;

/**
 * <pre>
 * 설명           : 사용자의 Request정보를 구조화하여 담아두기 위한 클래스
 * </pre>
 */
public class Request {
    /**
     * Set from Object.toString when the field is initialised, so each instance logs under its own
     * class name and hash tag.
     */
    private String TAG = toString();
    private Object data;
    private IResponseListener listener;
    /**
     * -1 means no source page was given; the five-argument constructor overwrites it.
     */
    private int sourcePageID = -1;
    private int buttonID;
    private String callMethod;
    private String callType;
    private String ID;
    private boolean asyncDownload;
    private String downloadFileName;
    private boolean replaceDownloadFile = false; // 기본값은 false.
    private String targetPage;
    private String trCode;
    /**
     * Once set to true, the controller drops any response to this request: it calls no listener
     * and starts no intent.
     */
    private boolean terminated;
    private Class targetActivity;
    private WebView wv;
    private BaseActivity srcActivity; // request를 요청한 activity.

    /**
     * A counter shared by all instances. Only the no-argument constructor increments it, and
     * nothing ever decrements it.
     */
    private static int classCnt = 0;
    public Request(){
        Logger.d(TAG, "requestCreated::"+this);
        classCnt++;
        Logger.d(TAG, "classCnt::"+classCnt);
    }
    /**
    * <pre>
    * 참고 : Request객체를 생성하는 생성자
    * </pre>
    *
    * @param trCode
    * @param data
    * @param listener
    * @param sourcePageID
    * @param buttonID
    */
    public Request(String trCode, Object data, IResponseListener listener, int sourcePageID, int buttonID) {
        // Only these five fields are set here; callMethod, callType, ID, targetPage and the
        // download options keep their defaults of null or false.
        this.trCode = trCode;
        this.data = data;
        this.listener = listener;
        this.sourcePageID = sourcePageID;
        this.buttonID = buttonID;
    }

    public BaseActivity getSrcActivity() {
        return srcActivity;
    }

    /**
     * The controller passes this activity to startActivityForResult when a response carries an
     * intent; it stays null unless it is set here.
     */
    public void setSrcActivity(BaseActivity srcActivity) {
        this.srcActivity = srcActivity;
    }

    public String getTrCode() {
        return trCode;
    }

    public void setTrCode(String trCode) {
        this.trCode = trCode;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public IResponseListener getListener() {
        return listener;
    }

    public void setListener(IResponseListener listener) {
        this.listener = listener;
    }

    public int getSourcePageID() {
        return sourcePageID;
    }

    public void setSourcePageID(int sourcePageID) {
        this.sourcePageID = sourcePageID;
    }

    public int getButtonID() {
        return buttonID;
    }

    public void setButtonID(int buttonID) {
        this.buttonID = buttonID;
    }

    public String getTargetPage() {
        return targetPage;
    }

    public void setTargetPage(String targetPage) {
        this.targetPage = targetPage;
    }

    public boolean isTerminated() {
        return terminated;
    }

    public void setTerminated(boolean terminated) {
        this.terminated = terminated;
    }

    public String getCallMethod() {
        return callMethod;
    }

    public void setCallMethod(String callMethod) {
        this.callMethod = callMethod;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public boolean isAsyncDownload() {
        return asyncDownload;
    }

    public void setAsyncDownload(boolean asyncDownload) {
        this.asyncDownload = asyncDownload;
    }

    public String getDownloadFileName() {
        return downloadFileName;
    }

    public void setDownloadFileName(String downloadFileName) {
        this.downloadFileName = downloadFileName;
    }

    public boolean isReplaceDownloadFile() {
        return replaceDownloadFile;
    }

    public void setReplaceDownloadFile(boolean replaceDownloadFile) {
        this.replaceDownloadFile = replaceDownloadFile;
    }

    public Class getTargetActivity() {
        return targetActivity;
    }

    public void setTargetActivity(Class targetActivity) {
        this.targetActivity = targetActivity;
    }

    public void setRequestWebView(WebView wv) {
        this.wv = wv;
    }

    public WebView getRequestWebView() {
        return wv;
    }
}
