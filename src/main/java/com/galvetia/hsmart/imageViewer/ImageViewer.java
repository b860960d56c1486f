/*
 * Activity that shows images page by page. setBody builds a top navigation bar with previous and
 * next buttons plus an image view, creates an ImageViewerModel and an ImageViewerController from
 * the intent extras, registers itself as the model listener and asks for the current image. Load
 * results come back through onImageAcquired and onErrorOccured, which update the title, image URL
 * and page menu on the UI thread and close the progress dialog. Going back detaches the listener,
 * stops the controller's jobs and drops its cached images before finishing.
 */
package com.galvetia.hsmart.imageViewer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvetia.hsmart.configuration.provider.LocalFileProviderHsmart;
import com.galvetia.hsmart.controller.Smart2ProcessController;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.view.BaseActivity;
import com.galvetia.hsmart.core.view.param.LayoutParam;
import com.galvetia.hsmart.def.Def;
import com.galvetia.hsmart.util.ActivityObserver;
import com.galvetia.hsmart.util.DialogUtility;
import com.galvetia.hsmart.util.ExceptionUtil;
import com.galvetia.hsmart.util.RUtil;
import com.galvetia.hsmart.wrapper.ImageWrappter;

import java.io.IOException;

/** Activity to view the image
 * 
 */
public class ImageViewer extends BaseActivity implements
		IImageViewEventListener, IImageViewer {

	public static final int COMMAND_OPEN_WAIT_DIALOG = 0;
	public static final int COMMAND_CLOSE_WAIT_DIALOG = 1;

	private ProgressDialog progressDialog = null;
	private ImageViewerModel model;
	private ImageViewerController controller;
	private IImageContentView imageContentView;
	/**
	 * Fully transparent colour, set as the prev/next button background so that only their
	 * drawables show.
	 */
	public static int publicTransparent;

	static {
		ImageViewer.publicTransparent = Color.argb(0, 0, 0, 0);
	}

	protected void onAction(final View v) {
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent() calls return this one instead of
		// the launching intent.
		setIntent(intent);
	}

	protected void onAction(final WebView webView, final String post) {
	}

	protected void onPageFinished(final WebView webView, final String url) {
	}

	protected void setBody(final LinearLayout layout) {
		final LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setLayoutParams(LayoutParam.FF);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setBackgroundColor(Color.WHITE);
		topview = TopArea.createView(this, TopArea.TYPE_NAVI);
		// The title reads "1 Page" until the first load reports its own index.
		final String title = "1" + ImageViewer.TEXT_IMAGE_SELECTION_MENU_IMAGE_POST_FIX;
		// Only a TYPE_NAVI bar has these buttons; with another type findViewById returns null and
		// the calls below throw.
		final ImageButton pre = (ImageButton) topview
				.findViewById(TopArea.TopView.PREV);
		final ImageButton next = (ImageButton) topview
				.findViewById(TopArea.TopView.NEXT);
		pre.setBackgroundColor(ImageViewer.publicTransparent);
		next.setBackgroundColor(ImageViewer.publicTransparent);
		pre.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				ImageViewer.this.getImageController().showPrevImage();
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				ImageViewer.this.getImageController().showNextImage();
			}
		});
		// If an asset fails to load, the remaining drawables in this block are skipped and the
		// stack trace is printed, while the layout build carries on.
		try {
			topview.setTitle(title)
					.setBackgroundDrawable(
							ImageWrappter
									.getDrawableAsset(
											(Def.ROOT_DIR_NATIVE + "/bg_title.png"),
											this));
			pre.setImageDrawable(ImageWrappter.getDrawableAsset(
					(Def.ROOT_DIR_NATIVE + "/btn_prev_img.png"),
					this));
			next.setImageDrawable(ImageWrappter.getDrawableAsset(
					(Def.ROOT_DIR_NATIVE + "/btn_next_img.png"),
					this));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Seeds the menu with home, "1 Page" and the more entry, so the options menu works before
		// any load finishes.
		updateImageSelectionMenuUI(1, false);
		linearLayout.addView(topview, LayoutParam.FW);
		linearLayout.setLayoutParams(LayoutParam.FF);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER);
		imageContentView = new ImageViewTypeImageContentView(this);
		linearLayout
				.addView(imageContentView.getView(), LayoutParam.FF1);
		layout.addView(linearLayout);
		// The model and controller are created after the views exist, and the listener is
		// registered before showCurrentImage, because a load result updates topview,
		// imageContentView and the menu.
		final ImageViewerModel model = new ImageViewerModel();
		model.addListener(this);
		setModel(model);
		final Intent intent = this.getIntent();
		// A missing extra gives 0 for delay_time and null for each of the four string ids, and
		// these values reach the controller as they are.
		final int delayTime = intent.getIntExtra("delay_time", 0);
		final String conversionId = intent.getStringExtra("conversion_id");
		final String serverId = intent.getStringExtra("server_id");
		final String cacheKey = intent.getStringExtra("cache_key");
		final String cacheName = intent.getStringExtra("cache_name");
		final ImageViewerController controller = new ImageViewerController(
				this, model, conversionId, delayTime, serverId, cacheKey,
				cacheName);
		this.setController(controller);
		Logger.d("[ImageViewer]", "B810 - in case attahcment is office file or etc except for image, show a first image");
		getImageController().showCurrentImage();
	}

	protected void setBottom(final LinearLayout layout) {
	}

	protected void setHeader(final LinearLayout layout) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityObserver.sessionCheck(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		getModel().removeListener(this);
		getImageController().stopAllJobs();
		getImageController().removeAllCachedImages();
		closeProgressDialog();
		super.finish();
	}

	private void setProgressDialog(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	private ProgressDialog getProgressDialog() {
		return this.progressDialog;
	}

	private void setModel(final ImageViewerModel model) {
		this.model = model;
	}

	private ImageViewerModel getModel() {
		return this.model;
	}

	private void setController(final ImageViewerController controller) {
		this.controller = controller;
	}

	private ImageViewerController getImageController() {
		return this.controller;
	}

	/**
	 * Rewrites the title as the index plus " Page", so 3 gives "3 Page", and reloads the title
	 * background; an IOException leaves the background as it was and prints the trace.
	 */
	private void updateTopTitleUI(final int currentImageIndex) {
		final String title = currentImageIndex
				+ TEXT_IMAGE_SELECTION_MENU_IMAGE_POST_FIX;
		Logger.d("imageView", "move() top Page" + title + " "
				+ currentImageIndex);
		try {
			topview
					.setTitle(title)
					.setBackgroundDrawable(
							ImageWrappter
									.getDrawableAsset(
											(Def.ROOT_DIR_NATIVE + "/bg_title.png"),
											this));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String toUrl(final String path) {
		return "content://"
				+ LocalFileProviderHsmart.URI_LOCALFILE
				+ "/"
				+ path.substring(path
						.indexOf(Def.ROOT_DIR_TEMP));
	}

	private void updateImageContentViewUI(final String path) {
		try {
			// A NullPointerException while building or setting the URL shows the no-page alert;
			// any other exception, including the one from toUrl, is dropped without a message.
			imageContentView.setImageURL(toUrl(path));
		} catch (NullPointerException e) {
			DialogUtility
					.alert(this,
							ImageViewer.TEXT_IMAGE_NOPAGE);
		} catch (Exception ex) {
		}
	}

	/**
	 * Opens the page selection dialog instead of a system options menu, and returning false keeps
	 * the platform menu from showing.
	 */
	public boolean onCreateOptionsMenu(final Menu menu) {
		getImageSelectionMenu().show();
		return false;
	}

	private AlertDialog.Builder getImageSelectionMenu() {
		return this.imageSelectionMenu;
	}

	private void setImageSelectionMenu(final AlertDialog.Builder builder) {
		this.imageSelectionMenu = builder;
	}

	// Builds the page selection menu; a "more" entry is appended while loading is not completed
	private void updateImageSelectionMenuUI(final int imageCount,
			boolean completed) {
		// Item 0 is the home entry and item i is "i Page". For example, imageCount 3 gives home
		// plus "1 Page" to "3 Page" when completed, and adds the more entry as a fifth item
		// otherwise.
		String[] items = null;
		if (completed) {
			items = new String[imageCount + 1];
			items[0] = TEXT_IMAGE_SELECTION_MENU_HOME;
			for (int i = 1, il = items.length; i < il; ++i) {
				items[i] = i
						+ ImageViewer.TEXT_IMAGE_SELECTION_MENU_IMAGE_POST_FIX;
			}
		} else {
			items = new String[imageCount + 2];
			items[0] = TEXT_IMAGE_SELECTION_MENU_HOME;
			for (int i = 1, il = items.length - 1; i < il; ++i) {
				items[i] = i
						+ ImageViewer.TEXT_IMAGE_SELECTION_MENU_IMAGE_POST_FIX;
			}
			items[items.length - 1] = TEXT_IMAGE_SELECTION_MENU_MORE_IMAGE;
		}
		// The length is zero only for imageCount -1 when completed or -2 otherwise; in that case a
		// toast is shown and the previous builder stays in use.
		if (items.length == 0) {
			Toast.makeText(ImageViewer.this, ImageViewer.TEXT_IMAGE_NOLIST, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// Each row's text is set to 18sp and black as it is created.
		final ArrayAdapter<String> menu = new ArrayAdapter<String>(
				this, android.R.layout.simple_list_item_1, items) {
			@Override
			public View getView(final int pos, final View v, final ViewGroup g) {
				final View pv = super.getView(pos, v, g);
				final TextView tv = (TextView) pv
						.findViewById(android.R.id.text1);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
				tv.setTextColor(Color.BLACK);
				return pv;
			}
		};
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		builder.setTitle(ImageViewer.TEXT_IMAGE_MOVEPAGE);
		builder.setAdapter(menu,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						dialog.dismiss();
						// The clicked position goes to the controller unchanged: 0 is the home
						// entry, 1..n are pages and, while loading is not completed, n+1 is the
						// more entry.
						ImageViewer.this.getImageController().showSelectedImage(
								id);
					}
				});
		this.setImageSelectionMenu(builder);
	}

	@Override
	public void onImageAcquired(final ImageEventSource imageEventSource) {
		// The callback is not assumed to run on the UI thread, so all view updates are posted
		// there, and the progress dialog closes only after the page, title and menu are set.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateTopTitleUI(imageEventSource.getCurrentImageIndex());
				updateImageContentViewUI(imageEventSource.getFile()
						.getAbsolutePath());
				updateImageSelectionMenuUI(imageEventSource.getImageCount(),
						imageEventSource.isCompleted());
				closeProgressDialog();
			}
		});
	}

	@Override
	public void onErrorOccured(final ImageEventSource imageEventSource) {
		// FAIL_NO_MORE_IMAGE keeps the viewer open and refreshes the menu with the reported count,
		// while the next five codes show an error dialog whose button finishes the activity.
		switch (imageEventSource.getResultCode()) {
		case FAIL_NO_MORE_IMAGE:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateImageSelectionMenuUI(imageEventSource.getImageCount(),
							imageEventSource.isCompleted());
				}
			});
			alertNotExistedImage();
			break;
		case FAIL_RETRY_REQUEST_OVER:
		case FAIL_NOT_EXISTED_IMAGE:
		case FAIL_IMAGE_CONVERSION:
		case FAIL_SERVER_EXCPETION:
		case FAIL_SMARF_EXCEPTION:
			String errMsg = ExceptionUtil.process(imageEventSource.getExcetion());
			// When ExceptionUtil.process yields an empty message, the fixed load-failure text is
			// shown instead.
			if (errMsg.length() == 0) {
				errMsg = ImageViewer.TEXT_IMAGE_LOAD_FAIL;
			}
			DialogUtility.alertNoneTitle(this, errMsg,
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int which) {
							dialog.dismiss();
							ImageViewer.this.finish();
						}
					});
			break;
		default:
			break;
		}
		// Runs for every code, including INIT, SUCCESS_OK and FAIL_REQUEST_CANCELED, which show
		// nothing else.
		closeProgressDialog();
	}

	@Override
	public void openProgressDialog() {
		if (getProgressDialog() != null) {
			if (!getProgressDialog().isShowing()) {
				createAndOpenProgressDialog();
			}
		} else {
			createAndOpenProgressDialog();
		}
	}

	private ProgressDialog createAndOpenProgressDialog() {
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(ImageViewer.TEXT_IMAGE_WAIT);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(final DialogInterface dialog,
					final int keyCode, final KeyEvent event) {
				// The back key is consumed: jobs stop and the dialog closes while the activity stays
				// open; other keys pass through.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					ImageViewer.this.getImageController().stopAllJobs();
					ImageViewer.this.closeProgressDialog();
					return true;
				}
				return false;
			}
		});
		dialog.show();
		// The stored reference is what openProgressDialog and closeProgressDialog check, and it
		// replaces any earlier dialog.
		setProgressDialog(dialog);
		return dialog;
	}

	@Override
	public void closeProgressDialog() {
		// Dismisses only a showing dialog and keeps the reference, so a call with no dialog, or a
		// second call, does nothing.
		if (getProgressDialog() != null && getProgressDialog().isShowing()) {
			getProgressDialog().dismiss();
		}
	}

	public void alertNotExistedImage() {
		DialogUtility
				.alert(this, ImageViewer.TEXT_IMAGE_NOPAGE);
	}

	@Override
	public void alertNoMoreImage() {
		DialogUtility.alertNoneTitle(this, TEXT_IMAGE_ENDOFLIST);
	}

	@Override
	public void finishImageViewer() {
		// Requires the application object to be a Smart2ProcessController; any other application
		// class makes this cast throw ClassCastException.
		Smart2ProcessController controller = (Smart2ProcessController) ImageViewer.this
				.getApplication();
		Class<?> homeActivityClass = controller
				.getActivityClass(Smart2ProcessController.HOME_ACTIVITY);
		Intent intent = new Intent(ImageViewer.this,
				homeActivityClass);
		// CLEAR_TOP with SINGLE_TOP brings an existing home activity to the front and finishes the
		// activities above it, this viewer included, instead of stacking a new home.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		// The zoom animations are looked up by resource name at run time through RUtil.
		overridePendingTransition(RUtil.getR(getApplicationContext(), "anim",
				"zoom_enter"), RUtil.getR(getApplicationContext(), "anim",
				"zoom_exit"));
	}

	protected TopArea.TopView topview;
	private static final String TEXT_IMAGE_NOPAGE = "존재하지 않는 페이지입니다.";
	private static final String TEXT_IMAGE_NOLIST = "목록이 없습니다.";
	private static final String TEXT_IMAGE_SELECTION_MENU_HOME = "홈으로";
	private static final String TEXT_IMAGE_MOVEPAGE = "페이지 이동";
	private static final String TEXT_IMAGE_LOAD_FAIL = "이미지 불러오기에 실패하였습니다.";
	private static final String TEXT_IMAGE_WAIT = "잠시만 기다려 주십시오.";
	private static final String TEXT_IMAGE_ENDOFLIST = "마지막 항목입니다.";
	private static final String TEXT_IMAGE_SELECTION_MENU_MORE_IMAGE = "더 보기";
	private static final String TEXT_IMAGE_SELECTION_MENU_IMAGE_POST_FIX = " Page";
	private AlertDialog.Builder imageSelectionMenu;
}
