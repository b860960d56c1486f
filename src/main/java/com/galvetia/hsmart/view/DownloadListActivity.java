/*
 * Lists the files in the download directory together with downloads still in progress, and lets
 * the user open or delete them. A static list of DownloadObject entries is shared by every
 * instance of the screen. setBody merges the files found on disk into that list, and a broadcast
 * receiver, registered only between onResume and onPause, updates entries by file name as progress
 * arrives. The adapter renders each entry as either completed or in progress. Row clicks send
 * images, APKs and other files down different open paths.
 */
package com.galvetia.hsmart.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvetia.hsmart.R;
import com.galvetia.hsmart.configuration.provider.LocalFileProviderHsmart;
import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.download.AbstractDownloadService;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.view.BaseActivity;
import com.galvetia.hsmart.core.view.param.LayoutParam;
import com.galvetia.hsmart.def.Def;
import com.galvetia.hsmart.download.DownloadObject;
import com.galvetia.hsmart.task.DownloadResultTask;
import com.galvetia.hsmart.util.ActivityObserver;
import com.galvetia.hsmart.util.DialogUtility;
import com.galvetia.hsmart.util.FileUtil;
import com.galvetia.hsmart.wrapper.ImageWrappter;
import com.renvovia.api.Plugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class DownloadListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Built from the instance's toString, so each activity instance logs under its own tag.
	 */
	private final String logTag = this.toString();
	private LinearLayout headerLayout;
	private ImageView backButton;
	private TextView titleView;

	/**
	 * Static, so entries outlive the activity and are shared with every later instance. The
	 * adapter wraps this same list, which is why list indexes and adapter positions match. Nothing
	 * here removes entries.
	 */
	static ArrayList downloadObjects = new ArrayList();
	DownloadAdapter adapter;
	
	@Override
	public void onError(Response error) {
	}

	@Override
	public void onSuccess(Response response) {
	}

	@Override
	protected void onAction(WebView view, String command) {
	}

	@Override
	protected void onAction(View view) {
	}

	@Override
	protected void setHeader(LinearLayout headerContainer) {
		headerLayout = new LinearLayout(this);
		// Full width, with a fixed height of 50 passed straight to LayoutParams.
		LinearLayout.LayoutParams headerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 50);
		
		Logger.d(logTag, "headerLayout::" + headerLayout);
		
		try {
			// A missing asset is only printed, and the header then has no background image.
			headerLayout.setBackgroundDrawable(ImageWrappter.getDrawableAsset(Def.ROOT_DIR_NATIVE + "/bg_title.png", this));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		backButton = new ImageView(this);
		try {
			backButton.setBackgroundDrawable(ImageWrappter.getDrawable("app/images/common/back_btn.png", this));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The tag is the task id that onClick hands to execute.
		backButton.setTag("2");
		backButton.setOnClickListener(this);
		LinearLayout.LayoutParams backParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		backParam.setMargins(5, 10, 5, 10);
		headerLayout.addView(backButton,backParam);
		
		headerContainer.addView(headerLayout, headerParam);
		
		String title = "다운로드목록";
		
		titleView = new TextView(this);
		titleView.setGravity(Gravity.CENTER);

		titleView.setText(title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Def.top_DipFontSize);
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/hangul152.ttf");
		titleView.setTypeface(typeFace);
		titleView.setTextColor(Def.topTitleColor_01);

		headerLayout.addView(titleView, LayoutParam.FF1);
	}

	@Override
	protected void setBody(LinearLayout bodyContainer) {
		FrameLayout frameLayout = new FrameLayout(this);
		LinearLayout.LayoutParams bodyParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
		
		// get directory
		adapter = new DownloadAdapter(this, downloadObjects);
		// Scans the download directory and appends any file not already in the list as a completed
		// entry, matching by name. Example: the disk holds a.pdf and b.apk, and the list already
		// has b.apk at 40 percent. Only a.pdf is added, and b.apk keeps its progress state.
		// listFiles gives null for a missing directory, and the loop then adds nothing.
		File file = null;
		File[] files = null;
		String downloadDir = AbstractDownloadService.getDownloadPath();
        file = new File(downloadDir);
        files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
        	Logger.d(logTag, "files[" + i + "]::" + files[i].getName());
        	DownloadObject downloadObject = null;
        	for (Iterator it = downloadObjects.iterator(); it.hasNext();) {
        		downloadObject = (DownloadObject)it.next();
        		if (downloadObject.getFileName().equals(files[i].getName())) {
        			Logger.d(logTag, "DownloadObjectFound::" + downloadObject);
    				break;
    			}
    			// Reset on every non-matching pass, so the variable is null after the loop unless
    			// break kept a match.
    			downloadObject = null;
    		}
        	if (downloadObject == null) {
        		Logger.d(logTag, "DownloadObjectNotFound");
        		downloadObject = new DownloadObject();
        		downloadObject.setFileName(files[i].getName());
        		downloadObject.setComplete(true);
        		// Adding at index size() appends, so existing positions stay stable.
        		downloadObjects.add(downloadObjects.size(), downloadObject);
        	}
        }		
        
		ListView listView = new ListView(this);
		listView.setAdapter(adapter);
		// Lets focusable views inside rows, such as the delete icon, receive focus alongside the
		// row itself.
		listView.setItemsCanFocus(true);
		listView.setOnItemClickListener(this);
		
		frameLayout.addView(listView);
		bodyContainer.addView(frameLayout, bodyParam);
		
	}

	@Override
	protected void setBottom(LinearLayout bottomContainer) {
		Logger.d(logTag, "setBottom::" + bottomContainer);
	}

	@Override
	public void onClick(View view) {
		Logger.d(logTag, "view::" + view);
		Request request = new Request();
		request.setSrcActivity(this);
		try {
			Logger.d(logTag, "TASKID::" + view.getTag());
			execute((String)view.getTag(), request, false, 0);
		} catch (Exception e) {
			Logger.e(logTag, e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Reuses convertView when given one. Each branch sets the visibility of every view it toggles,
	 * because a recycled row may still show the other state.
	 */
	final class DownloadAdapter extends ArrayAdapter {
		   private final String logTag = this.toString();

		   public DownloadAdapter(Context context, ArrayList downloadObjects) {
			      super(context, R.layout.download, downloadObjects);
		   }
		   
		   public View getView(final int position, View convertView, ViewGroup parent) {
		      View v = convertView;
		      if (v == null) {
		         LayoutInflater vi;
		         vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		         v = vi.inflate(R.layout.download, null);
		      }
		      
		      final DownloadObject downloadObject = (DownloadObject)getItem(position);
		      if (downloadObject != null) {
		    	  if (downloadObject.isComplete()) {
				    	 TextView mainTextView = (TextView)v.findViewById(R.id.download_textview);
				    	 mainTextView.setText(downloadObject.getFileName() + "\nCompleted");
				    	 ImageView iconImageView = (ImageView)v.findViewById(R.id.download_imageview);
				    	 iconImageView.setImageResource(android.R.drawable.ic_menu_agenda);
				    	 ProgressBar bar = (ProgressBar)v.findViewById(R.id.download_progressbar);
				    	 bar.setVisibility(View.GONE);
				    	 TextView textView = (TextView)v.findViewById(R.id.textView);
				    	 textView.setVisibility(View.GONE);
				    	 ImageView deleteView = (ImageView)v.findViewById(R.id.delete_imageview);
				    	 deleteView.setImageResource(android.R.drawable.ic_delete);
				    	 // The row position is stored so deleteClickListener can look the entry up
				    	 // again in downloadObjects.
				    	 deleteView.setTag(position);
				    	 deleteView.setOnClickListener(deleteClickListener);
				    	 deleteView.setVisibility(View.VISIBLE);
		    	  } else {
			    	 TextView mainTextView = (TextView)v.findViewById(R.id.download_textview);
			    	 mainTextView.setText(downloadObject.getFileName());
			    	 ImageView iconImageView = (ImageView)v.findViewById(R.id.download_imageview);
			    	 // The resource name is built from a fixed prefix plus the entry's icon
			    	 // number. For example, icon 3 looks up stat_sys_download_anim3. getIdentifier
			    	 // returns 0 when no such drawable exists.
			    	 iconImageView.setImageResource(getResources().getIdentifier("com.galvetia.hsmart:drawable/stat_sys_download_anim" + downloadObject.getIcon(), null, null));
			    	 ProgressBar bar = (ProgressBar)v.findViewById(R.id.download_progressbar);
			    	 bar.setProgress(downloadObject.getPercent());
			    	 bar.setVisibility(View.VISIBLE);
			    	 TextView textView = (TextView)v.findViewById(R.id.textView);
			    	 textView.setText(downloadObject.getPercent() + "%");
			    	 textView.setVisibility(View.VISIBLE);
			    	 ImageView deleteView = (ImageView)v.findViewById(R.id.delete_imageview);
			    	 deleteView.setVisibility(View.GONE);
		    	  }
		      }
		      
		      return v;
		   }
		}
	
	private Runnable refreshRunnable = new Runnable() {
		public void run() {
			adapter.notifyDataSetChanged();
		}
	};
	
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
        	Bundle bundle = intent.getExtras();
			// Rejects names that carry a path or are empty, before any list lookup or change.
			if (!isPlainFileName(bundle.getString("fileName"))) {
				Logger.d(logTag, "DownloadObjectIgnored");
				return;
			}
			DownloadObject object = null;
        	for (Iterator it = downloadObjects.iterator(); it.hasNext();) {
				object = (DownloadObject)it.next();
				if (object.getFileName().equals(bundle.getString("fileName"))) {
        			Logger.d(logTag, "DownloadObjectFound::" + object);
        			object.setIcon(bundle.getInt("icon"));
        			object.setPercent(bundle.getInt("percent"));
        			object.setComplete(bundle.getBoolean("complete"));
        			break;
    			}
    			// Same null reset as in setBody, so object is null after the loop only when no
    			// name matched.
    			object = null;
    		}
        	if (object == null) {
        		Logger.d(logTag, "DownloadObjectNotFound");
        		object = new DownloadObject();
        		object.setFileName(bundle.getString("fileName"));
        		object.setIcon(bundle.getInt("icon"));
        		object.setPercent(bundle.getInt("percent"));
        		object.setComplete(bundle.getBoolean("complete"));
        		downloadObjects.add(downloadObjects.size(), object);
        	}
			adapter.notifyDataSetChanged();
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		Logger.d(logTag, "onResume");
		IntentFilter intentFilter = new IntentFilter("com.galvetia.hsmart.downloadBroadcast");
		// Registered here and unregistered in onPause, so progress broadcasts update the list only
		// while the screen is in the foreground. The two calls must stay paired.
		registerReceiver(downloadReceiver, intentFilter);
		ActivityObserver.sessionCheck(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.d(logTag, "onPause");
		unregisterReceiver(downloadReceiver);
	}

	public View.OnClickListener deleteClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// The position comes from the tag set in getView.
			int position = (Integer)view.getTag();
			// The entry is captured now, so the confirm listener acts on this object even if the
			// list changes while the dialog is open.
			final DownloadObject object = (DownloadObject)downloadObjects.get(position);
			DialogInterface.OnClickListener positiveClickListener = new DownloadDeleteClickListener(DownloadListActivity.this, object);
			// Shows an untitled confirmation dialog. The delete itself happens only in the
			// positive-button listener.
			DialogUtility.alertNoneTitle(DownloadListActivity.this, "파일을 삭제하시겠습니까?", positiveClickListener);
		}
	};
	
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		Logger.d(logTag, "AdapterView::" + parent);
		Logger.d(logTag, "view::" + view);
		Logger.d(logTag, "index1::" + position);
		Logger.d(logTag, "index2::" + id);
		
		// Positions index downloadObjects directly, because the adapter wraps that list.
		DownloadObject downloadObject = (DownloadObject)downloadObjects.get(position);
		Logger.d(logTag, "fileName::" + downloadObject.getFileName());
		
			Request request = new Request();
			request.setSrcActivity(this);
			request.setDownloadFileName(downloadObject.getFileName());
			// Images go to ImageViewTask. Names containing apk go to installation. Every other
			// file is opened through an ACTION_VIEW intent.
			if (FileUtil.isImage(downloadObject.getFileName())) {
				execute("ImageViewTask", request, false, 0);
			} else {
				// This is a substring test, so a name such as apkguide.pdf also takes the install
				// path.
				if (downloadObject.getFileName().contains("apk")) {
					//apk install
					String downloadPath = AbstractDownloadService.getDownloadPath();
					// Downloads under external storage install through APKInstallTask. Otherwise
					// DownloadResultTask installs the file directly.
					if (downloadPath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
						execute("APKInstallTask", request, false, 0);
					} else {
						DownloadResultTask.installApk(DownloadListActivity.this, downloadObject.getFileName());
					}
				} else {			
					// not image file
					String downloadPath = AbstractDownloadService.getDownloadPath();
					String filePath = downloadPath + "/" + request.getDownloadFileName();
					File file = new File(filePath);
					Uri uri = null;
					// Files on external storage are passed as file URIs. Other files are exposed
					// through a content URI served by LocalFileProviderHsmart.
					if (filePath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
						uri = Uri.fromFile(file);
					} else {
						Uri orgUri = Uri.fromFile(file);
						// Keeps the part of the file URI that starts at Def.ROOT_DOWNLOAD_DIR and
						// prefixes it with the provider's URI_LOCALFILE. Def.ROOT_DOWNLOAD_DIR
						// must occur in the path. If it does not, indexOf gives -1 and substring
						// throws StringIndexOutOfBoundsException.
						uri = Uri.parse("content://" + LocalFileProviderHsmart.URI_LOCALFILE + "/" + orgUri.toString().substring(orgUri.toString().indexOf(Def.ROOT_DOWNLOAD_DIR)));
					}
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The MIME type is chosen from the file name alone.
					String mimeType = FileUtil.getMimetypeString(request.getDownloadFileName());
					intent.setDataAndType(uri, mimeType);
					Logger.d(logTag, uri.toString());
					Logger.d("OA2", "Mail type:"+mimeType);
					// Not caught here, so the call throws ActivityNotFoundException when no
					// installed app handles the URI and MIME type.
					startActivity(intent);
				}
			}
	}

	/**
	 * Accepts only a bare file name. It returns false for null, empty, "." and "..", and for any
	 * name that File.getName would shorten. For example, sub/a.pdf yields a.pdf, which is not
	 * equal, so it returns false, while a.pdf returns true.
	 */
	private static boolean isPlainFileName(String name) {
		if (name == null || name.length() == 0 || ".".equals(name) || "..".equals(name)) {
			return false;
		}
		return name.equals(new File(name).getName());
	}

	public void addService(String serviceType, String className) {
	}

	public void sendJavascript(String statement) {
	}

	public void startActivityForResult(Plugin plugin, Intent intent, int requestCode) {
	}
	
	protected void onPageFinished(WebView view, String url) {
	}
}
