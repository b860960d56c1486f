/*
 * Builds the home screen as a flipper of web pages, one per page, with the page count taken from
 * the "page_count" intent extra. Only the first page is created up front. The others are built in
 * addPage the first time a horizontal fling lands on them, and are inserted so the flipper's child
 * order matches page order. Every page shares one touch listener that feeds the fling detector,
 * and each flip repoints the inherited webView at the page being shown, so later JavaScript
 * callbacks from onActivityResult reach that page. Pressing back sends a logout request instead of
 * closing the screen.
 */
package com.galvetia.hsmart.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.view.BaseWebView;
import com.galvetia.hsmart.def.Def;
import com.galvetia.hsmart.wrapper.ImageWrappter;

public class HomeActivity extends MainActivity {
	/**
	 * Built from toString, so the tag tells instances of this activity apart in the log.
	 */
	private final String logTag = toString();

	// view
	private ViewFlipper pageFlipper;
	/**
	 * Indexed by page number, and an entry stays null until that page is created; pageLoaded marks
	 * which entries exist.
	 */
	private BaseWebView[] webViews;
	private int pageCount = 0;
	private int pageIndex = 0;
	private boolean[] pageLoaded;
	/**
	 * Stays null when there is only one page, which is why touchListener checks it before
	 * forwarding events.
	 */
	private GestureDetector gestureDetector;

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		super.onCreateContent(savedInstanceState);

		isHomeActivity = true;
		
	}

	@Override
	protected void setBody(LinearLayout layout) {
		bodyFramLayout = new FrameLayout(this);

		LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1);

		pageFlipper = new ViewFlipper(this);
		pageFlipper.setVerticalFadingEdgeEnabled(false);

		// A missing extra gives one page. A value of 0 leaves both arrays empty, and the write to
		// webViews[0] below then throws.
		pageCount = getIntent().getIntExtra("page_count", 1);

		webViews = new BaseWebView[pageCount];
		pageLoaded = new boolean[pageCount];

		// File names count pages from 1, so page index 0 loads main_1.html.
		String url = ImageWrappter.getUri("main/html/main_" + 1 + ".html");
		webViews[0] = new BaseWebView(this, url);

		webViews[0].setOnTouchListener(touchListener);
		webViews[0].getSettings().setDomStorageEnabled(true);
		webViews[0].setVerticalScrollBarEnabled(false);
		webViews[0].getSettings().setBuiltInZoomControls(false);

		pageFlipper.addView(webViews[0]);
		// Marking page 0 as loaded keeps flings from rebuilding it and makes addPage count it when
		// placing later pages.
		pageLoaded[0] = true;
		Logger.d(logTag, "bodyLayout : " + webViews[0]);
		// Points the inherited webView at the visible page, which is where onActivityResult sends
		// its JavaScript.
		webView = webViews[0];

		bodyFramLayout.addView(pageFlipper);

		layout.addView(bodyFramLayout, bodyParams);

        // Swiping is set up only when there is more than one page.
        if (pageCount > 1) {
            mGestures = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
                public boolean onFling(MotionEvent e1, MotionEvent e2,
                        float velocityX, float velocityY) {

                    int disX = (int) e2.getX() - (int) e1.getX();

                    // animates the base activity's flipper, not the page flipper
                    if (Math.abs(disX) > 80) {
                        if (disX > 0) {
                            Logger.d(logTag, "  " + "Action => " + "Direct ");
                            flipper.setInAnimation(HomeActivity.this,
                                    2130968583);
                            flipper.setOutAnimation(HomeActivity.this,
                                    2130968582);
                            flipper.showPrevious();
                        } else {
                            Logger.d(logTag, "  " + "Action <= " + "Direct ");
                            flipper.setInAnimation(HomeActivity.this,
                                    2130968580);
                            flipper.setOutAnimation(HomeActivity.this,
                                    2130968581);
                            flipper.showNext();
                        }
                        return true;
                    } else {
                        return false;
                    }
                };
            });

			gestureDetector = new GestureDetector(
					new GestureDetector.SimpleOnGestureListener() {

						public boolean onFling(MotionEvent e1, MotionEvent e2,
								float velocityX, float velocityY) {

							// Only the horizontal distance in pixels counts. A fling of 80 pixels
							// or less returns false, so the event is not consumed.
							int disX = (int) e2.getX() - (int) e1.getX();

                            if (Math.abs(disX) > 80) {
                                if (disX > 0) {
                                    Logger.d(logTag, "  " + "Action => " + "Direct ");

                                    // Finds the visible page's number by looking up the shown view
                                    // in webViews. The flipper's child index differs from the page
                                    // number while some pages are still unloaded.
                                    int displayedChild = java.util.Arrays.asList(webViews).indexOf(pageFlipper.getCurrentView());
                                    // Adding pageCount keeps the result non-negative before the
                                    // modulo. With 3 pages and page 0 shown, (3 + 0 - 1) % 3 = 2,
                                    // so swiping right from the first page wraps to the last.
                                    int targetPage = (pageCount + displayedChild - 1) % pageCount;

                                    // The page must exist before the flip. Inserted at its
                                    // page-order position, it becomes the flipper child next to
                                    // the current one, so showPrevious lands on it.
                                    if (!pageLoaded[targetPage]) {
                                        addPage(targetPage);
                                    }

                                    // Updated before the animation starts, so any callback that
                                    // arrives during the flip goes to the new page.
                                    webView = webViews[targetPage];

                                    pageFlipper.setInAnimation(HomeActivity.this,
                                            2130968583);
                                    pageFlipper.setOutAnimation(HomeActivity.this,
                                            2130968582);
                                    pageFlipper.showPrevious();

                                } else {
                                    Logger.d(logTag, "  " + "Action <= " + "Direct ");

                                    int displayedChild = java.util.Arrays.asList(webViews).indexOf(pageFlipper.getCurrentView());
                                    // With 3 pages and page 2 shown, (3 + 2 + 1) % 3 = 0, so
                                    // swiping left from the last page wraps to the first.
                                    int targetPage = (pageCount + displayedChild + 1) % pageCount;

                                    if (!pageLoaded[targetPage]) {
                                        addPage(targetPage);
                                    }

                                    webView = webViews[targetPage];

                                    pageFlipper.setInAnimation(HomeActivity.this,
                                            2130968580);
                                    pageFlipper.setOutAnimation(HomeActivity.this,
                                            2130968581);
                                    pageFlipper.showNext();
                                }

                                return true;

                            } else {
                                return false;
                            }
						};
					});
			
		}
		
	}
		
	@Override
	protected void setBottom(LinearLayout layout) {
		super.setBottom(layout);
	}

	/**
	 * Returning false leaves the WebView to handle the touch itself for scrolling and links; the
	 * gesture detector only observes the events.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {

			Logger.d(logTag, "menuBodyTouchListener::" + event.toString());

			if (gestureDetector != null) {
				gestureDetector.onTouchEvent(event);
			}

			return false;
		}
	};

	@Override
	public void onError(Response resp) {
		// Hides the progress indicator before delegating, for both failed and successful
		// responses.
		hideProgress();
		super.onError(resp);
	}

	@Override
	public void onSuccess(Response resp) {
		hideProgress();
		super.onSuccess(resp);
	}

	@Override
	public void onClick(View v) {
		this.onAction(v);
	}
	
    @Override
    protected void onAction(View v) { 
        super.onAction(v); 
    } 
    
    @Override
    protected void onAction(WebView webView, String url) {
        super.onAction(webView, url);
    }

    /**
     * back key event
     */
	@Override
	public void onBackPressed() {
		// Back does not finish the activity directly; it runs the "APP_FUNC_LOG_OUT" request with
		// this activity as its source.
		Request logout = new Request();
		logout.setSrcActivity(this);
		execute("APP_FUNC_LOG_OUT", logout, false, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from the gallery request are ignored here.
		if (requestCode == Def.GALLARY_REQUEST_CODE) {
            return;
        }

		// Results without extras are ignored.
		if (data != null && data.getExtras() != null) {
            Bundle bCallback = data.getExtras();
            
            String action = bCallback.getString("action");
            Logger.i(logTag, "onActivityResult: " + action);
            
            if (action.equals("DISMISS_WEB_MODAL")) {
                String callback = bCallback.getString("callback");
                String message = bCallback.getString("message");
                
                Logger.i(logTag, "javascript:"+callback+"("+message+")");
                
                // The message is inserted into the call as raw text, so it must already be a valid
                // JavaScript argument. For example, callback onDone with message 'ok' loads
                // javascript:onDone('ok') into the current page.
                webView.loadUrl("javascript:"+callback+"("+message+")");
                
            } else if (action.equals("QR_BAR_CODE")) {
                String callback = bCallback.getString("callback");
                String message = bCallback.getString("message");
                
                Logger.i(logTag, "javascript:"+callback+"("+message+")");
                
                // Same call as the modal case, sent to the page that is currently shown.
                webView.loadUrl("javascript:"+callback+"("+message+")");
                
                Logger.i(logTag, "onActivityResult message: " + message);
            }

		}
	}
        
    /**
     * Creates the page's web view with the same settings as page 0 and inserts it into the
     * flipper.
     */
    private void addPage(int position) {

		Logger.d(logTag, "addPage : main/html/main_"
				+ (position + 1) + ".html");

		String url = ImageWrappter.getUri("main/html/main_" + (position + 1)
				+ ".html");

		webViews[position] = new BaseWebView(this, url);
		webViews[position].setOnTouchListener(touchListener);
		webViews[position].getSettings().setDomStorageEnabled(true);
		webViews[position].setVerticalScrollBarEnabled(false);
		webViews[position].getSettings().setBuiltInZoomControls(false);

		// the flipper keeps the loaded pages in page order
		int index = 0;
		// Counts the loaded pages that come before this one. For example, with pages 0 and 3
		// loaded, adding page 2 gives index 1, which places it between them.
		for (int i = 0; i < position; i++) {
			if (pageLoaded[i]) {
				index++;
			}
		}
		pageFlipper.addView(webViews[position], index);
		// Set after the insertion so that the loop above never counts this page itself.
		pageLoaded[position] = true;

		try {
			// Blocks the calling thread, the one that handled the fling, for 700 ms before the
			// flip animation starts. An interrupt only prints the stack trace and ends the pause
			// early.
			Thread.sleep(700);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
