/*
 * Shows the device-registration form with the header, footer and empty layouts hidden, and submits
 * the activation request. setBody inflates the "register" layout, prefills the phone number from
 * the SIM when one is available, and wires the button to processActivation. processActivation
 * picks the phone number, builds a {param:{message, info}} payload and passes it to execute under
 * "ACTIVACTION_TR". Failures come back through onError as an alert. The back key and, in
 * non-release builds, the menu key send exit and settings requests.
 */
package com.galvetia.hsmart.potal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galvetia.hsmart.configuration.model.ConfigurationModel;
import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.def.Def;
import com.galvetia.hsmart.util.ExceptionUtil;
import com.galvetia.hsmart.util.RUtil;
import com.galvetia.hsmart.view.MainActivity;

import org.json.JSONObject;

public class DeviceRegistActivity extends MainActivity {
    private final String TAG = this.toString();

    private Button loginButton;
    private EditText userIdEditText;
    private EditText passwordEditText;
    private Context mContext;
    private String number;
    private int state = 0;
    private int count = 0;

	@Override
	public void onCreateContent(Bundle savedInstanceState) {
		super.onCreateContent(savedInstanceState);

		if ( headerLayout != null ) {
		    headerLayout.setVisibility(View.GONE);
		}
		
		if ( bottomLayout != null ) {
			bottomLayout.setVisibility(View.GONE);
		}
		
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }
	}
	
    @Override
    protected void onAction(View v) {
        super.onAction(v);
    }

    @Override
    protected void onAction(WebView webView, String url) {
        super.onAction(webView, url);
    }

    @Override
    protected void onPageFinished(WebView webView, String url) {
    	super.onPageFinished(webView, url);
    }

    /**
     * Turns the error payload into text by its type: a JSONObject is treated as a server error
     * reply and a String is shown as is. Anything else is cast to Exception, so the payload must
     * be one of these three kinds.
     */
    @Override
    public void onError(Response error) {
		String msg = null;

    	if ( error.getData() instanceof JSONObject ) {
    		msg = ExceptionUtil.process(ExceptionUtil.toServerException(((JSONObject) error.getData())));
    	} else if ( error.getData() instanceof String ) {
    		msg = (String) error.getData();
    	} else {
    		msg = ExceptionUtil.process((Exception) error.getData());
    	}

        // The message is built first, but no dialog is shown once the activity is finishing,
        // because its window may already be going away.
        if ( isFinishing() ) {
            return;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(DeviceRegistActivity.this);
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    @Override
	protected void setHeader(LinearLayout layout) {
	}

	@Override
	protected void setBottom(LinearLayout layout) {
	}

	@Override
	protected void setBody(LinearLayout layout) {
	    Logger.d(TAG, "setBody setBody setBody");
	    LinearLayout body = new LinearLayout(DeviceRegistActivity.this);
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);

	    LayoutInflater inflater = LayoutInflater.from(DeviceRegistActivity.this);
	    // The layout and the view ids below are looked up by name through RUtil rather than
	    // through generated R constants.
	    View loginLayout = inflater.inflate(RUtil.getLayoutR(DeviceRegistActivity.this, "register"), null);
	    body.addView(loginLayout);
	    layout.addView(body, params);

	    loginButton = (Button)loginLayout.findViewById(RUtil.getR(DeviceRegistActivity.this, "id", "id_login_LoginButton"));
	    userIdEditText = (EditText)loginLayout.findViewById(RUtil.getR(DeviceRegistActivity.this, "id", "id_login_EditText_userId"));
	    passwordEditText = (EditText)loginLayout.findViewById(RUtil.getR(DeviceRegistActivity.this, "id", "id_login_EditText_password"));

	    // The form reuses a login layout: the user-id field takes the auth number and the password
	    // field takes the phone number.
	    userIdEditText.setHint("인증번호");
	    passwordEditText.setHint("전화번호");

	    TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	    number = telManager.getLine1Number();

	    // A null or empty line number leaves the phone field editable for manual entry. Otherwise
	    // the field is filled with the SIM number and locked.
	    if (number == null || "".equals(number)) {
	        passwordEditText.setEnabled(true);
	    } else {
	        if(number.equals("")) {
	            passwordEditText.setEnabled(true);
	        }else {
	            passwordEditText.setEnabled(false);
	            passwordEditText.setText(number);
	        }
	    }

	    // When the model name contains "sdk", as an emulator's does, the field is cleared and
	    // unlocked, overriding any number read above.
	    if(Build.MODEL.contains("sdk")) {
	        passwordEditText.setEnabled(true);
            passwordEditText.setText("");
	    }
	    setEventListener();
	}
	
    public void setEventListener() {
        /**********************************************************************
         * 고정 이벤트 처리
         **********************************************************************/
        Logger.d(TAG,"loginButton.onClick");
        loginButton.setOnClickListener(new Button.OnClickListener() {
            public final void onClick(View v) {

                Logger.d(TAG,"loginButton.onClick");
                processActivation();

            }
        });
    }
    
    public void processActivation(){
        // The choice mirrors setBody, so the submitted number matches what the field showed. Typed
        // text is used when the line number is null or empty or the model name contains "sdk";
        // otherwise the SIM number is used. Example: number "" on a phone gives the trimmed field
        // text.
        String phoneNumber = number;

        if (number == null) {
            phoneNumber = passwordEditText.getText().toString().trim();
        } else {
            if(number.equals("")) {
                phoneNumber = passwordEditText.getText().toString().trim();
            }else {
                if(Build.MODEL.contains("sdk")) {
                    phoneNumber = passwordEditText.getText().toString().trim();
                }else {
                    phoneNumber = number;
                }
            }
        }
        // Saved before the request is sent, so it is kept even if activation later fails.
        ConfigurationModel.getConfigurationModel().setStringSharedPreferences( "manual_phone_number", phoneNumber);

        request = new Request();
        // "ZZ0005" matches the TR code that makeActivationTR puts in the message header.
        request.setTrCode("ZZ0005");
        request.setTargetPage("targetPage");
        request.setSrcActivity(DeviceRegistActivity.this);

        TelephonyManager deviceTM = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        try {
            JSONObject data = new JSONObject();
            JSONObject param = new JSONObject();
            JSONObject info = new JSONObject();
            
            String device_id = deviceTM.getDeviceId();

            // When the telephony device id is null, the Android secure ID is used instead.
            if ( device_id == null ) {
                device_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            JSONObject message = PotalLogic.makeActivationTR(phoneNumber,userIdEditText.getText().toString().trim(), device_id);
            // param is filled after being put into data, which works because data holds a
            // reference to it. The result is {"param":{"message":…,"info":{}}}, the shape
            // ActivationTask reads back.
            data.put("param", param);
            param.put("message", message);
            param.put("info", info);

            request.setData(data);
        } catch (Exception e) {
            Logger.e(TAG, e.toString() );
        }

        execute("ACTIVACTION_TR", request, false, 0);
    }

    @Override
    public void onBackPressed() {
        // super is not called here; back sends an "APPLICATION_EXIT" request instead of only
        // closing this screen.
        request = new Request();
        request.setSrcActivity(DeviceRegistActivity.this);
        execute("APPLICATION_EXIT", request, false, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only in non-release builds does the menu key send a "GOTO_SETTINGS" request; every key
        // is still passed on to super.
        if (!Def.IS_RELEASE) {
            // 테스트용 이벤트 처리
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                Logger.d(TAG, "onKeyDown MENU");
                request = new Request();
                request.setSrcActivity(this);
                execute("GOTO_SETTINGS", request, false, 0);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

}
