/*
 * Shows a native alert dialog described by the request's JSON param: an optional title, an
 * optional message and a buttons array of text/callback pairs. A button's callback name runs in
 * the source activity's webView as a JavaScript function call. One button gives a positive button
 * and two buttons give positive and negative buttons. Any other count, including zero, gives a
 * cancelable list dialog. doInBackground returns null, so the dialog is the task's only effect.
 */
package com.galvetia.hsmart.task;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.view.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alert DialogTask
 * 
 * 
 */
public class AlertDialogTask extends BaseTask {

	final String tag = this.toString();
    
	@Override
	protected Object doInBackground(Object... arg0) {
		
		final Request request = getRequest();
		Logger.d(tag, "data::"+request.getData());
		
		// Dialogs must be built on the UI thread, so this work is posted there. doInBackground
		// returns at once without waiting for the user.
		request.getSrcActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				String title="",message="";
				JSONObject paramobj= null;
				// Starts empty so that a missing param or buttons key, caught below, leaves
				// length() at 0 and sends control to the list-dialog branch with no items.
				JSONArray paramArry= new JSONArray();
		    	try {
		    		
					paramobj=((JSONObject)request.getData()).getJSONObject("param");
					if(paramobj.has("title")){
						title=paramobj.getString("title");
					}
			    	if(paramobj.has("message")){	
			    		message=paramobj.getString("message");
			    	}
		    		paramArry=((JSONObject)request.getData()).getJSONObject("param").getJSONArray("buttons");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
		    	if(paramArry.length() == 1 ){
		    		try {
						final String buttonText1= paramArry.getJSONObject(0).getString("text");
						final String callback1 = paramArry.getJSONObject(0).getString("callback");
		    		
			    		// Not cancelable, so only the button closes it. For example, callback
			    		// "onOk" loads javascript:onOk().
			    		AlertDialog.Builder Builder= 	new AlertDialog.Builder(request.getSrcActivity())
			    		.setTitle(title)
		        		.setMessage(message)
		        		.setCancelable(false)
		        		.setPositiveButton(buttonText1,  new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								Logger.d(tag, "javascript:"+callback1+"()");
								// An empty callback string means the button only closes the
								// dialog.
								if(!callback1.equals("")){
									request.getSrcActivity().webView.loadUrl("javascript:"+callback1+"()");
								}
							}
						});
			    		 AlertDialog alertdialog = Builder.create();
			    		 alertdialog.show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
		    		 	
		    	}else if(paramArry.length() == 2){
		    		try {
						final String buttonText1= paramArry.getJSONObject(0).getString("text");
						final String buttonText2= paramArry.getJSONObject(1).getString("text");
						final String callback1 = paramArry.getJSONObject(0).getString("callback");
						final String callback2 = paramArry.getJSONObject(1).getString("callback");
		    		
			    		AlertDialog.Builder Builder= 	new AlertDialog.Builder(request.getSrcActivity())
						.setTitle(title)
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton(buttonText1, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								Logger.d(tag, "javascript:"+callback1+"()");
								if(!callback1.equals("")){
									request.getSrcActivity().webView.loadUrl("javascript:"+callback1+"()");
								}
							}
						})
						.setNegativeButton(buttonText2, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								Logger.d(tag, "javascript:"+callback2+"()");
								if(!callback2.equals("")){
									request.getSrcActivity().webView.loadUrl("javascript:"+callback2+"()");
								}
							}
						});
						
			    		AlertDialog alertdialog = Builder.create();
			    		 alertdialog.show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
		    		 
		    	}else{// 그 외: 버튼 목록을 리스트 다이얼로그로 표시
		    		try {
			    		// Both arrays share indices with the buttons array, so the clicked
			    		// position picks its own callback. A missing text or callback key throws
			    		// and no dialog is shown.
			    		final String[] items = new String[paramArry.length()];
			    		final String[] callbacks = new String[paramArry.length()];
	    				for(int i=0; i<items.length; i++){
	    					JSONObject  jobj=paramArry.getJSONObject(i);
	    					items[i] = jobj.getString("text");
	    					callbacks[i]= jobj.getString("callback");
	    				}
			    		final BaseActivity activity = request.getSrcActivity();
			   		    ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,items) {
			   		         public View getView(int position, View convertView, ViewGroup parent) {
			   		             View view = super.getView(position, convertView, parent);
			   		             TextView text = (TextView) view.findViewById(android.R.id.text1);
			   		             text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			   		             text.setTextColor(Color.BLACK);    // 아이템의 색을 지정
			   		             return view;
			   		         }
			   		      };
			    		
			    		
			    		// Title and message are joined with no separator, so "A" and "B" show as
			    		// "AB". Unlike the button forms, this dialog can be cancelled.
			    		AlertDialog.Builder Builder= 	new AlertDialog.Builder(activity)
						.setTitle(title+message)
						.setCancelable(true)
						.setAdapter(adapter, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
							// Unlike the button forms, the callback is loaded without an
							// empty-string check.
							String s = callbacks[which];
								Logger.d(tag, s);
								activity.webView.loadUrl("javascript:"+s+"()");
							}
						});
			    		
			    		 AlertDialog alertdialog = Builder.create();
			    		 alertdialog.show();
		    		}catch (Exception e) {
						e.printStackTrace();
					}
		    		
		    	}
			}
		});
		
		return null;
	}
	

}
