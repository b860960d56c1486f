/*
 * Keeps a process-wide list of open activities in push order, newest last, and uses it to cap
 * their number and to unwind the app back to a page. pushActivity appends an activity. When the
 * list grows past AppConfig.MAX_ACTIVITY_STACK_SIZE, it finishes one activity chosen by
 * getActivityForFinish, which looks first for the entry above a home page, then above a flagged
 * MainActivity, then above the start page, and lastly for any web page. An activity stays listed
 * until removeActivity is called for it; gobackUrl and the trimming step call finish() but leave
 * the list unchanged.
 */
package com.galvetia.hsmart.util;

import android.app.Activity;
import android.webkit.WebView;

import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.view.BaseActivity;
import com.galvetia.hsmart.def.AppConfig;
import com.galvetia.hsmart.view.MainActivity;

import java.util.ArrayList;

public class ActivityStack {
    
    /**
     * Raw list of Activity objects with the oldest at index 0; every read casts the entries back
     * to Activity or a subclass.
     */
    private static ArrayList ActivityStack = new ArrayList();
    
    /**
     * Returns the live list itself, so a caller's changes change the stack.
     */
    public static ArrayList getActivityList() {
        return ActivityStack;
    }
    
    /**
     * 지정한 위치의 Activity 조회
     * 
     * @param index
     * @return
     */
    public static Activity getActivity(int index) {
        // Index 0 is the oldest entry; an index outside 0..size-1 makes get throw
        // IndexOutOfBoundsException.
        Activity reActivity = null;
        
        if (null != ActivityStack) {
            reActivity = (Activity)ActivityStack.get(index);
        }
        
        return reActivity;
    }
    
    /**
     * 데이터 push
     * 
     * @param activity
     */
    public static void pushActivity(Activity activity) {
        // The activity is appended before the size check, so it counts toward the limit and can
        // itself be picked by the last fallback in getActivityForFinish.
        if (null != ActivityStack) {
            ActivityStack.add(activity);
            // URL logging runs only at log levels below DEBUG. Failures there are swallowed so the
            // push itself stands.
            if (Logger.LogLevel < Logger.DEBUG && activity instanceof BaseActivity) {
                try {
                    BaseActivity bAct = (BaseActivity)activity;
                    WebView webView = bAct.webView;
                    if (webView != null) {
                        String url = webView.getUrl();
                        Logger.d("ActivityStack", "PushUrl : " + url);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                
            }
            
            // Only one activity is finished per push, even when the list is over the limit by more
            // than one. The finished entry stays listed until removeActivity is called for it, so
            // the size drops later, not here.
            if (ActivityStack.size() > AppConfig.MAX_ACTIVITY_STACK_SIZE) {
                Activity fAct = getActivityForFinish();
                if (fAct != null) {
                    fAct.finish();
                }
                // System.gc only requests a collection, and the runtime may ignore it.
                System.gc();
            }
        }
    }
    
    /**
     * Removes the first occurrence, and an activity that is not listed leaves the list as it is;
     * the stack is printed in both cases.
     */
    public static void removeActivity(Activity activity) {
        try {
            if (null != ActivityStack && ActivityStack.size() > 0)
                ActivityStack.remove(activity);
            
            printStack();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Prints each BaseActivity entry when the log level is below DEBUG; other entries are skipped.
     */
    public static void printStack() {
        // The header is logged before the level check below, whatever that check decides.
        Logger.d("ActivityStack", "Start ActivityStack print!!");
        if (null != ActivityStack) {
            if (Logger.LogLevel < Logger.DEBUG) {
                BaseActivity ba = null;
                String url = "";
                int length = ActivityStack.size();
                for (int i = 0; i < length; i++) {
                    if (!(ActivityStack.get(i) instanceof BaseActivity)) {
                        continue;
                    }
                    ba = (BaseActivity)ActivityStack.get(i);
                    url = "";
                    if (ba.webView != null) {
                        url = ba.webView.getUrl();
                    }
                    Logger.d("ActivityStack", "printStack : " + i + " " + ba + " " + url);
                }
            }
            
        }
    }
    
    /**
     * Picks the activity to finish when the stack is too large, trying four rules in order and
     * moving to the next only while nothing has been picked. Each pass scans the whole list and
     * overwrites its pick, so the last match wins. Returns null if all four rules fail; an
     * exception ends the search with whatever was picked so far.
     */
    private static Activity getActivityForFinish() {
        boolean isHome = false;
        Activity fAct = null;
        Activity nAct = null;
        try {
            
            if (null != ActivityStack) {
                if (ActivityStack.size() > 0) {
                    if (null != ActivityStack) {
                        int lenth = ActivityStack.size();
                        //homeactivity 중 top 위치
                        for (int i = 0; i < lenth; i++) {
                            nAct = (Activity)ActivityStack.get(i);
                            if (nAct instanceof BaseActivity) {
                                BaseActivity bAct = (BaseActivity)nAct;
                                
                                // Entries without a WebView cannot be matched by URL and are
                                // skipped, here and in the later URL passes.
                                if (null == bAct.webView) {
                                    continue;
                                }
                                
                                isHome = isHomeActivity(bAct.webView.getUrl());
                                if (isHome == true) {
                                    // The pick is the entry right above a home page, and a home
                                    // page at the top picks nothing. Example: in [H, X, H], index
                                    // 0 picks X, and index 2 has nothing above it, so X stays
                                    // picked.
                                    if (i + 1 < lenth) {
                                        fAct = (Activity)ActivityStack.get(i + 1);
                                    }
                                }
                            }
                        }
                        //홈화면 지정으로 찾기
                        if (fAct == null) {
                            for (int i = 0; i < lenth; i++) {
                                nAct = (Activity)ActivityStack.get(i);
                                // This pass matches by MainActivity's isHomeActivity flag rather
                                // than by URL, and it ignores entries of other types.
                                if (nAct instanceof MainActivity) {
                                    MainActivity bAct = (MainActivity)nAct;
                                    isHome = bAct.isHomeActivity;
                                    if (isHome == true) {
                                        if (i + 1 < lenth) {
                                            fAct = (Activity)ActivityStack.get(i + 1);
                                        }
                                    }
                                }
                            }
                        }
                        
                        //로그인화면 top 위치
                        if (fAct == null) {
                            for (int i = 0; i < lenth; i++) {
                                nAct = (Activity)ActivityStack.get(i);
                                if (nAct instanceof BaseActivity) {
                                    isHome = false;
                                    
                                    BaseActivity bAct = (BaseActivity)nAct;
                                    if (null == bAct.webView) {
                                        continue;
                                    }
                                    // Works like the first pass, but matches the start page URL
                                    // through isStartActivity.
                                    isHome = isStartActivity(bAct.webView.getUrl());
                                    if (isHome == true) {
                                        if (i + 1 < lenth) {
                                            fAct = (Activity)ActivityStack.get(i + 1);
                                        }
                                    }
                                }
                            }
                        }
                        
                        //정상적인 url 찾기
                        if (fAct == null) {
                            for (int i = 0; i < lenth; i++) {
                                nAct = (Activity)ActivityStack.get(i);
                                if (nAct instanceof BaseActivity) {
                                    isHome = false;
                                    
                                    BaseActivity bAct = (BaseActivity)nAct;
                                    if (null == bAct.webView) {
                                        continue;
                                    }
                                    // The last fallback takes the entry itself, not the one above
                                    // it: the newest BaseActivity with a non-empty URL, which can
                                    // be the activity just pushed.
                                    String url = bAct.webView.getUrl();
                                    if (null != url && url.length() > 0) {
                                        fAct = nAct;
                                    }
                                    
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // printStack runs even when the search found nothing or threw.
        printStack();
        return fAct;
    }
    
    /**
     * Matches the URL against each entry of AppConfig.HOME_PAGE_LIST by substring and stops at the
     * first hit; when the list is null or empty it checks the built-in main page path instead. A
     * null URL is never a home page, and an exception while reading the list ends the check with
     * the result so far.
     */
    private static boolean isHomeActivity(String url) {
        if (null == url) {
            return false;
        }
        
        boolean isReturn = false;
        try {
            if (AppConfig.HOME_PAGE_LIST != null) {
                if (AppConfig.HOME_PAGE_LIST.length() > 0) {
                    for (int i = 0; i < AppConfig.HOME_PAGE_LIST.length(); i++) {
                        if (url.contains(AppConfig.HOME_PAGE_LIST.getString(i))) {
                            isReturn = true;
                            break;
                        }
                    }
                } else {
                    if (url.contains("main/html/main.html")) {
                        isReturn = true;
                    }
                }
            } else {
                if (url.contains("main/html/main.html")) {
                    isReturn = true;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        return isReturn;
    }
    
    /**
     * Matches the URL by substring against AppConfig.START_PAGE, or against the built-in login
     * page path when START_PAGE is null or empty; a null URL gives false.
     */
    private static boolean isStartActivity(String url) {
        boolean isReturn = false;
        if (null == url) {
            return false;
        }
        
        try {
            if (AppConfig.START_PAGE != null && AppConfig.START_PAGE.length() > 0) {
                if (url.contains(AppConfig.START_PAGE)) {
                    isReturn = true;
                }
            } else {
                if (url.contains("login/html/login.html")) {
                    isReturn = true;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        return isReturn;
    }
    
    /**
     * Finishes every activity above the oldest one whose URL contains urlPart, newest first, and
     * keeps the match itself. The scan runs top-down, but continue does not stop it, so the lowest
     * matching index wins. For example, [A, B(urlPart), C, D(urlPart), E] finishes E, D and C.
     */
    public static void gobackUrl(final String urlPart) {
        Activity nAct = null;
        if (null != ActivityStack && ActivityStack.size() > 0) {
            int length = ActivityStack.size();
            int matchIndex = -1;
            // A null urlPart makes contains throw as soon as an entry has a URL; entries without a
            // WebView or URL never match.
            for (int i = length - 1; i >= 0; i--) {
                nAct = (Activity)ActivityStack.get(i);
                if (nAct instanceof BaseActivity) {
                    BaseActivity bAct = (BaseActivity)nAct;
                    if (bAct.webView != null) {
                        String url = bAct.webView.getUrl();
                        
                        if (url != null && url.contains(urlPart)) {
                            matchIndex = i;
                            continue;
                        }
                    }
                }
            }
            
            if (matchIndex >= 0) {
                // finish() does not shrink the list here, so the indexes read in this loop stay
                // valid while it runs.
                for (int i = length - 1; i > matchIndex; i--) {
                    Activity finishAct = (Activity)ActivityStack.get(i);
                    finishAct.finish();
                }
            } else {
                // Without a match nothing is finished.
                Logger.d("ActivityStack", "not found : " + urlPart);
            }
        }
    }
}
