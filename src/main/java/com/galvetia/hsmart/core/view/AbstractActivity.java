/*
 * Base activity that sends service calls through the app-wide BaseProcessController and manages
 * four progress dialogs around them. A subclass does its setup in onCreateContent and calls
 * execute. execute can first show a progress dialog by id, then passes the request to the
 * controller, tagged with the service name and with this activity as listener. Results return
 * through the IResponseListener callbacks, and hideProgress closes whichever dialog is open. The
 * dlg field holds the dialog built last and is cleared when a dialog is removed or cancelled.
 */
package com.galvetia.hsmart.core.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.controller.BaseProcessController;
import com.galvetia.hsmart.core.log.Logger;
import com.renvovia.api.PhonegapActivity;

/**
 * <pre>
 * View단의 Activity의 기반 Class이다.
 * </pre>
 * 
 */
public abstract class AbstractActivity extends PhonegapActivity implements IResponseListener {

	private final String TAG = this.toString();
	/**
	 * These four ids pick a dialog style in onCreateDialog; showProgress and hideProgress take
	 * them, and the no-argument hideProgress removes all four.
	 */
	public static final int DIALOG_ID_PROGRESS_DEFAULT = 1526144;
	public static final int DIALOG_ID_PROGRESS_DEFAULT_CANCELABLE = 1526145;
	public static final int DIALOG_ID_PROGRESS_BAR = 1526146;
	public static final int DIALOG_ID_PROGRESS_BAR_CANCELABLE = 1526147;

	public static String DEFAULT_PROGRESS_MESSAGE = "처리중입니다. \n잠시만 기다려주세요.";
	/**
	 * Read only when a dialog is built; since hideProgress removes dialogs rather than dismissing
	 * them, a changed message appears on the next showProgress.
	 */
	public static String PROGRESS_MESSAGE =  DEFAULT_PROGRESS_MESSAGE;

	/**
	 * Exposed through getDlg so callers can update a bar's progress; null after a removal until
	 * the next dialog is built.
	 */
	public ProgressDialog dlg = null;
	public Request request;

	/**
	 * Activity 생성시 호출되는 callback method이다.
	 */
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		// onCreate is final so the setup in super always runs before onCreateContent, where
		// subclasses put their own setup.
		super.onCreate(savedInstanceState);               
		onCreateContent(savedInstanceState);
	}

	/**
	 * Application Cotroller를 반환한다.
	 * 
	 * @return BaseProcessController 반환한다.
	 */
	public BaseProcessController getController() {
		// Throws ClassCastException unless the app's Application class is a BaseProcessController.
		return (BaseProcessController) this.getApplication();
	}

	/**
	 * 호출된 Activity에 대한 내부적인 전처리를 수행하고 App의 Main Page를 loading한다.
	 * 
	 * @param savedInstanceState
	 *            이보존 객체
	 */
	protected abstract void onCreateContent(Bundle savedInstanceState);

	/**
	 * Service명과 Data Protocal 정보를 수신하여 Service에 대한 수행을 결정한다. 
	 * 따라서 Service를 구현하고 있는 Activity는 모두 본 method를 이 method를 이용한다.
	 * 
	 * @param service Service가 정의되어 있는 Service명
	 * @param request data protocal 정보가 있는 Request 객체
	 * @param isDlgFlag Progress 표시 여부 있는 경우엔 ture, 없는 경우엔 false.
	 * @param dialogId 유저에게 보여지는 dialogId를 명시함.
	 */
	public final void execute(final String service, final Request request, boolean isDlgFlag, final int dialogId) {
		// The dialog is shown before the request is dispatched, so it is already up if the
		// controller answers at once.
		if (isDlgFlag) {
          	showProgress(dialogId);
		}

		// Listener and id must be set before dispatch; the service name also serves as the request
		// id.
		request.setListener(this);
		request.setID(service);
		this.getController().execute(service, request, this);
	}
  
  	/**
	 * ProgressDialog를 보여준다.
	 * 
	 * @param dialogId ProgressDialog의 dialogID
	 */
	protected void showProgress(final int dialogId) {
     	 // The first showDialog for an id calls onCreateDialog; later calls reuse the cached
     	 // dialog until removeDialog drops it.
     	 this.showDialog(dialogId);
	}

	/**
	 * ProgressDialog를 닫는다.
	 * 
	 */
	protected void hideProgress() {
		// Removing all four ids closes whichever progress dialog is showing, so the caller need
		// not know which was used; an IllegalArgumentException from a removal is printed and the
		// removals after it are skipped.
		try {
          this.removeDialog(DIALOG_ID_PROGRESS_DEFAULT);
          this.removeDialog(DIALOG_ID_PROGRESS_DEFAULT_CANCELABLE);
          this.removeDialog(DIALOG_ID_PROGRESS_BAR);
          this.removeDialog(DIALOG_ID_PROGRESS_BAR_CANCELABLE);
          dlg = null;
        } catch(IllegalArgumentException e) {
          e.printStackTrace();
        }
	}
  
  	/**
	 * ProgressDialog를 닫는다.
	 * 
	 * @param dialogId 닫을 ProgressDialog의 dialogID
	 */
	protected void hideProgress(final int dialogId) {
		try {
          this.removeDialog(dialogId);
          dlg = null;
        } catch(IllegalArgumentException e) {
          e.printStackTrace();
        }
	}

	/**
	 * Progress Dialog Control 하기 위한 Callback 함수이다.
	 * 
	 * @param id 결정할 Progress Dialog 형태의 Dialog id 
	 * @return 형태에 따른 Progress Dialog를 반환한다.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids other than the four progress ids fall through to the superclass.
		switch(id) {
        case DIALOG_ID_PROGRESS_DEFAULT: 
          	dlg = new ProgressDialog(this);
          	dlg.setMessage(PROGRESS_MESSAGE);
          	dlg.setCancelable(false);
        	return dlg; 
          
        case DIALOG_ID_PROGRESS_DEFAULT_CANCELABLE:
          	dlg = new ProgressDialog(this);
          	dlg.setMessage(PROGRESS_MESSAGE);
          	// On Honeycomb and later the back key cannot cancel this dialog; on earlier versions
          	// it can, and cancelling runs the listener below.
          	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            	dlg.setCancelable(false);
            } else {
            	dlg.setCancelable(true);
            }
          	dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            	public void onCancel(DialogInterface dialog) {
              		Logger.i(TAG, "onCanceled");
              		// Marks the request in the request field as terminated when one is set, then
              		// removes the dialog so the next show builds a fresh one.
              		if(request!=null){
                		request.setTerminated(true);
              		}
                    removeDialog(DIALOG_ID_PROGRESS_DEFAULT_CANCELABLE);
                    dlg = null;
              	}});
          	return dlg;
        
        case DIALOG_ID_PROGRESS_BAR: 
          	dlg = new ProgressDialog(this);
          	// Horizontal bar with a maximum of 100, so values passed to setProgress on getDlg's
          	// dialog read as percentages.
          	dlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
          	dlg.setMessage("Loading...");
          	dlg.setMax(100);
          	dlg.setCancelable(false);
        	return dlg; 
          
        // Same bar as DIALOG_ID_PROGRESS_BAR, with the cancel handling of the cancelable default
        // dialog.
        case DIALOG_ID_PROGRESS_BAR_CANCELABLE:
          	dlg = new ProgressDialog(this);
          	dlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
          	dlg.setMessage("Loading...");
          	dlg.setMax(100);
          	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            	dlg.setCancelable(false);
            } else {
            	dlg.setCancelable(true);
            }
          	dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            	public void onCancel(DialogInterface dialog) {
              		Logger.i(TAG, "onCanceled");
              		if(request!=null){
                		request.setTerminated(true);
              		}
                    removeDialog(DIALOG_ID_PROGRESS_BAR_CANCELABLE);
                    dlg = null;
              	}});
          	return dlg;
                
          default:
            return super.onCreateDialog(id);
      	}
	}
  
  	public ProgressDialog getDlg() {
      return dlg;  
    }
}
