package com.galvetia.hsmart.core.common;

import android.content.Intent;

/**
 * <pre>
 * 설명         : 서버의 응답 정보를 구조화하여 담기 위한 클래스
 * </pre>
 */
public class Response {
    private Request request;

    private String targetPage;
    private int targetActivityID;
    private Class targetActivity;
    /**
     * Typed Object here, while Request keeps its trCode as a String.
     */
    private Object trCode;

    private Object data;
    private boolean error;
    /**
     * When non-null, BaseProcessController starts this intent for result after calling the
     * listener, for error responses too.
     */
    private Intent intent;
    private boolean modal = false;
    private String callback;

    /**
     * Used for the "task not found" error; request stays null, and error stays false even though
     * onError is called.
     */
    public Response(){}



    /**
    * <pre>
    * 참고 : Response객체 생성자
    * </pre>
    *
    * @param trCode
    * @param data
    * @param request
    * @param targetPage
    * @param error
    */
    public Response(Object trCode, Object data, Request request, String targetPage, boolean error) {
        this.trCode = trCode;
        this.data = data;
        this.request = request;
        this.targetPage = targetPage;
        // Target activity, its ID, the intent, modal and the callback keep their defaults until
        // set.
        this.error = error;
    }



    public Object getTrCode() {
        return trCode;
    }

    public void setTrCode(Object trCode) {
        this.trCode = trCode;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    /**
     * Returns the String field widened to Object.
     */
    public Object getTargetPage() {
        return targetPage;
    }

    public void setTargetPage(String targetPage) {
        this.targetPage = targetPage;
    }

    /**
     * The int is boxed, so callers get an Integer; 0 when never set.
     */
    public Object getTargetActivityID() {
        return targetActivityID;
    }

    public void setTargetActivityID(int targetActivityID) {
        this.targetActivityID = targetActivityID;
    }

    public Class getTargetActivity() {
        return targetActivity;
    }

    public void setTargetActivity(Class targetActivity) {
        this.targetActivity = targetActivity;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * <pre>
     * 참고 : modal 여부
     * </pre>
     * @return the modal
     */
    public boolean isModal() {
        return modal;
    }

    /**
     * <pre>
     * 참고 : modal 여부
     * </pre>
     * @param modal the modal to set
     */
    public void setModal(boolean modal) {
        this.modal = modal;
    }

    /**
     * <pre>
     * 참고 : modal callback
     * </pre>
     * @return the callback
     */
    public String getCallback() {
        return callback;
    }

    /**
     * <pre>
     * 참고 : modal callback
     * </pre>
     * @param callback the callback to set
     */
    public void setCallback(String callback) {
        this.callback = callback;
    }



    @Override
    public String toString() {
        // modal is not included; request is printed through Request's own toString().
        return "Response [trCode=" + trCode + ", data=" + data + ", request=" + request + ", targetPage=" + targetPage
                + ", targetActivityID=" + targetActivityID + ", error=" + error + ", targetActivity=" + targetActivity
                + ", intent=" + intent + ", callback=" + callback + "]";
    }
}
