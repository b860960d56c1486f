/*
 * Shows one image file in a zoomable ImageViewerTouch, with an optional forced screen orientation
 * and an optional close button. The path comes from the "imgName" extra or, failing that, from
 * "imgPath". Files of 1 MiB or more are decoded at half resolution to save memory. The bitmap is
 * released in onDestroy. Back runs a request rather than finishing the screen, and most of the
 * other callbacks are left empty.
 */
package com.galvetia.hsmart.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.download.AbstractDownloadService;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.view.BaseActivity;
import com.galvetia.hsmart.core.view.param.LayoutParam;
import com.galvetia.hsmart.util.ActivityObserver;
import com.galvetia.hsmart.viewer.ImageViewerTouch;
import com.galvetia.hsmart.wrapper.ImageWrappter;
import com.renvovia.api.Plugin;

import java.io.File;
import java.io.IOException;

public class ImageViewActivity extends BaseActivity implements View.OnClickListener {
	private final String logTag = toString();
	
	/**
	 * Stays null when neither image extra is present, which is why onDestroy checks it.
	 */
	ImageViewerTouch imageView = null;
	
	/**
	 * Left empty, so the screen has no header.
	 */
	@Override
	protected void setHeader(LinearLayout parent) {
	    
	}

    @Override
	protected void setBody(LinearLayout parent) {
        // Any exception while reading the image or setting the orientation is printed and
        // swallowed, and the body keeps whatever was added before it.
        try {

			// Get bundle info.
			Intent intent = getIntent();
			
		    String imgPath = null;
		    
			if (intent.hasExtra("imgName")) {
				
			    String imgName = intent.getStringExtra("imgName");
			    Logger.d(logTag, "imgName::"+imgName);
                // A name under /data/data/ or external storage is already a full path. Any other
                // name is resolved against the download directory.
                if (imgName.startsWith("/data/data/") || imgName.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    imgPath = imgName;
                } else {
                    imgPath = AbstractDownloadService.getDownloadPath()+"/"+imgName;
                }
				imageView = new ImageViewerTouch(this);
	            
				Bitmap bmData = null;
				BitmapFactory.Options opt = new BitmapFactory.Options();
				
				File file = new File(imgPath);
				
				// if file load size < 1M
				if (file.length() < 1048576L) {
					// A missing file has length 0 and so takes this branch. decodeFile then
					// returns null, and the view receives no bitmap.
					opt.inSampleSize = 1;
				} else {
					// A 2 MiB file is decoded at half its width and height, which means a quarter
					// of the pixels.
					opt.inSampleSize = 2;
				}
				
				bmData = BitmapFactory.decodeFile(imgPath, opt);
				
				imageView.setImageBitmap(bmData);
				
				 parent.addView(imageView, LayoutParam.FF1);
			} else if (intent.hasExtra("imgPath")) {
			    imgPath = intent.getStringExtra("imgPath");
			    
			    Logger.d(logTag, "imgPath::"+imgPath);
			    imageView = new ImageViewerTouch(this);
			    
			    Bitmap bmData = null;
                BitmapFactory.Options opt = new BitmapFactory.Options();
                
                File file = new File(imgPath);
                
                // if file load size < 1M
                if (file.length() < 1048576L) {
                    opt.inSampleSize = 1;
                } else {
                    opt.inSampleSize = 2;
                }
                
                bmData = BitmapFactory.decodeFile(imgPath, opt);
			    imageView.setImageBitmap(bmData);
                
                 parent.addView(imageView, LayoutParam.FF1);
                 
			}

			// Without this extra the screen keeps its default orientation.
			if (!intent.hasExtra("orientation"))
				return;
			String orientation = intent.getStringExtra("orientation");

			if (!intent.hasExtra("orientation"))
				return;
			// Matching is by prefix, so "land" and "landscape" both force landscape. Unknown
			// values are logged and treated like "none".
			if (orientation.startsWith("land")) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (orientation.startsWith("portrait")) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (orientation.startsWith("none")) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			} else {
				Logger.d(logTag, "request orientation :"
						+ orientation + "set to all");
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    @Override
protected void setBottom(LinearLayout parent) {
   	Intent intent = getIntent();
	// The close row is added only when the caller asks for it.
	boolean useCloseButton = intent.getBooleanExtra("useCloseButton", false);
     if (useCloseButton) {
 	LinearLayout closeLayout = new LinearLayout(this);
 	LinearLayout.LayoutParams closeLayoutParams = new LinearLayout.LayoutParams(
 			android.view.ViewGroup.LayoutParams.FILL_PARENT,
 			70);
 	closeLayout.setGravity(Gravity.RIGHT);

 	Drawable closeDrawable = null;
		try {
			// If the asset cannot be read, the drawable stays null and a plain text button
			// labelled "X" is used instead.
			closeDrawable = ImageWrappter.getDrawableAsset("native/bizmob_imageview_close.png", this);
		} catch (IOException e) {
			e.printStackTrace();
		}
 			if (closeDrawable == null) {
 			Button closeButton = new Button(this);
 closeButton.setText("X");

 	LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
 			android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
 			android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

 	buttonParams.setMargins(0, 10, 10, 0);

 	closeButton.setOnClickListener(new View.OnClickListener() {
 		@Override
 		public void onClick(final View v) {
 			finish();
 		}
 	});
 // A grey background at alpha 200 out of 255, so it is partly see-through.
 closeButton.setBackgroundColor(Color.argb(200, 150, 150, 150));
 	closeLayout.addView(closeButton, buttonParams);
 			} else {

 	ImageButton closeButton = new ImageButton(this);

 	LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
 			android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
 			android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

 	buttonParams.setMargins(0, 10, 10, 0);

 	closeButton.setOnClickListener(new View.OnClickListener() {
 		@Override
 		public void onClick(final View v) {
 			finish();
 		}
 	});
 	closeButton.setPadding(0,10,10,0);
 	closeButton.setAlpha(200);
 	closeLayout.addView(closeButton, buttonParams);
 	closeButton.setBackgroundDrawable(closeDrawable);
 			}
 	
 	// Added to the inherited frameLayout, not to the parent passed in.
 	frameLayout.addView(closeLayout, closeLayoutParams);
    	}
	}
	/**
	 * Responses, clicks and actions are all ignored on this screen.
	 */
	@Override
	public void onSuccess(Response resp) {

	}

	@Override
	public void onError(Response resp) {

	}

	@Override
	public void onClick(View v) {
		
	}
	
    @Override
    protected void onAction(View v) { 
    } 
    
    @Override
    protected void onAction(WebView webView, String url) {
    }

    /**
     * back key event
     */
	@Override
	public void onBackPressed() {
		
		Logger.d(logTag, "onBackPressed::clicked");
		Request req = new Request();
		req.setSrcActivity(this);
		
		try {
			// Back runs the request named "2" with this activity as its source; a failure is only
			// logged.
			this.execute("2", req, false, 0);
		} catch(Exception e) {
			Logger.e(logTag, e.toString());
			e.printStackTrace();
		}

	}
	
    @Override
    protected void onResume() {
        super.onResume();
        // The session is checked on every resume, including the return from other activities.
        ActivityObserver.sessionCheck(this);
    }
    
    @Override
	protected void onPageFinished(WebView view, String url) {
    }

	@Override
	public void sendJavascript(String script) {
		
	}

	@Override
	public void addService(String service, String param) {
		
	}
	
	@Override
	public void startActivityForResult(Plugin command, Intent intent, int requestCode) {

	}	
	
	@Override
	public void onDestroy() {
		// Releases the image memory before the base teardown, then drops the reference.
		if (imageView != null) {
			imageView.releaseMemory();
		}
		imageView = null;
		super.onDestroy();
	}
}
