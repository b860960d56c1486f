/*
 * Logs the user out after a period without input. sessionCheck wraps an activity's window callback
 * so that key, touch and generic motion events restart a repeating daemon timer through setTimer,
 * and every event is still passed on to the previous callback. The timer ticks every
 * CHECK_INTERVAL seconds on its own thread. Once the idle time passes TIMEOUT, each tick schedules
 * a session-timeout broadcast alarm; one interval later it posts a toast and an intent back to the
 * start activity, marked as a logout, to the UI thread. The singleton, the timer and lastCheckTime
 * are shared, so only the activity passed most recently to setTimer is watched.
 */
package com.galvetia.hsmart.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import com.galvetia.hsmart.controller.Smart2ProcessController;
import com.galvetia.hsmart.core.log.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityObserver {
    
    /**
     * Text of the logout toast; it is public and not final, so it can be replaced before a timeout
     * fires.
     */
    public static String AUTO_LOGOUT = "장시간 미사용으로 접속이 끊어졌습니다. 다시 로그인하시기 바랍니다.";
    
    private static ActivityObserver observer = new ActivityObserver();
    
    /**
     * Request code of the broadcast PendingIntent; reusing it with the same intent on every tick
     * yields the same PendingIntent, so each newer alarm replaces the pending one instead of
     * adding another.
     */
    static int ID_ALARM_SESSION_TIMEOUT = 551245;
    
    /**
     * Idle limit in seconds. With 0, setTimer starts no timer. With a negative value the timer
     * runs, but its tick only cancels the timer once the second limit is passed, with no alarm and
     * no logout.
     */
    public static int TIMEOUT = 1800;
    
    /**
     * Tick period in seconds, used as the first delay, as the repeat period and as the grace added
     * to TIMEOUT before the logout.
     */
    int CHECK_INTERVAL = 20;
    
    /**
     * Activity being watched; the tick reads it on the timer thread, and the logout runnable sets
     * it to null so that any later tick returns at once.
     */
    Activity savedContext;
    
    /**
     * Time of the last accepted reset plus 5000 ms; setTimer ignores repeat resets from the same
     * activity until this moment passes, and the tick adds the 5000 back to get the idle time.
     */
    static long lastCheckTime;
    
    /**
     * Only one timer is kept, because setTimer cancels the previous one before creating the next.
     */
    static Timer timer;
    
    static String TAG = "ActivityObserver";
    
    private ActivityObserver() {
        
    }
    
    public static void setTime(int seconds) {
        Logger.d("ActivityObserver", "set TIMEOUT = " + seconds + "초");
        TIMEOUT = seconds;
    }
    
    public static int getTime() {
        Logger.d("ActivityObserver", "get TIMEOUT = " + TIMEOUT + "초");
        return TIMEOUT;
    }
    
    /**
     * Returns the throttle deadline, which is 5000 ms after the last accepted reset, not the reset
     * time itself.
     */
    public static long getLastCheckTime() {
        Logger.d("ActivityObserver", "getLastCheckTime = " + lastCheckTime + "초");
        return lastCheckTime;
    }
    
    /**
     * Starts the timer for the activity and installs a forwarding Window.Callback. The previous
     * callback is captured first, so every method delegates to it and input still reaches the
     * activity. Calling this again on the same window wraps the current wrapper once more.
     */
    public static void sessionCheck(Activity activity) {
        
        observer.setTimer(activity);
        observer.savedContext = activity;
        
        final Window.Callback original = activity.getWindow().getCallback();
        activity.getWindow().setCallback(new Window.Callback() {
            
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // The reset runs before forwarding, so it happens even when the activity consumes
                // the event.
                observer.setTimer(activity);
                return original.dispatchKeyEvent(event);
            }
            
            @Override
            public boolean dispatchKeyShortcutEvent(KeyEvent event) {
                // Shortcut, trackball and accessibility events, like the window and menu hooks
                // below, only forward and leave the timer alone.
                return original.dispatchKeyShortcutEvent(event);
            }
            
            @Override
            public boolean dispatchTrackballEvent(MotionEvent event) {
                return original.dispatchTrackballEvent(event);
            }
            
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                // resetTimer goes through the same throttled setTimer call as the key and motion
                // handlers.
                resetTimer(activity);
                return original.dispatchTouchEvent(event);
            }
            
            @Override
            public boolean dispatchGenericMotionEvent(MotionEvent event) {
                observer.setTimer(activity);
                return original.dispatchGenericMotionEvent(event);
            }
            
            @Override
            public boolean dispatchPopulateAccessibilityEvent(final AccessibilityEvent event) {
                return original.dispatchPopulateAccessibilityEvent(event);
            }
            
            @Override
            public void onAttachedToWindow() {
                original.onAttachedToWindow();
            }
            
            @Override
            public boolean onSearchRequested() {
                return original.onSearchRequested();
            }
            
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                original.onWindowFocusChanged(hasFocus);
            }
            
            @Override
            public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
                original.onWindowAttributesChanged(attrs);
            }
            
            @Override
            public boolean onPreparePanel(int featureId, View v, Menu menu) {
                return original.onPreparePanel(featureId, v, menu);
            }
            
            @Override
            public void onPanelClosed(int featureId, final Menu menu) {
                original.onPanelClosed(featureId, menu);
            }
            
            @Override
            public boolean onMenuOpened(int featureId, final Menu menu) {
                return original.onMenuOpened(featureId, menu);
            }
            
            @Override
            public boolean onMenuItemSelected(int featureId, MenuItem item) {
                return original.onMenuItemSelected(featureId, item);
            }
            
            @Override
            public void onDetachedFromWindow() {
                original.onDetachedFromWindow();
            }
            
            @Override
            public View onCreatePanelView(int featureId) {
                return original.onCreatePanelView(featureId);
            }
            
            @Override
            public boolean onCreatePanelMenu(int featureId, final Menu menu) {
                return original.onCreatePanelMenu(featureId, menu);
            }
            
            @Override
            public void onContentChanged() {
                original.onContentChanged();
            }
            
            public void onActionModeFinished(ActionMode mode) {
                original.onActionModeFinished(mode);
            }
            
            public void onActionModeStarted(ActionMode mode) {
                original.onActionModeStarted(mode);
            }
            
            public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
                return original.onWindowStartingActionMode(callback);
            }
            // Overloads from later API levels also forward to the captured callback.
            public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) { return original.onWindowStartingActionMode(callback, type); }
            public boolean onSearchRequested(android.view.SearchEvent searchEvent) { return original.onSearchRequested(searchEvent); }
        });
    }
    
    /**
     * Restarts the idle countdown. Repeat calls from the same activity within 5 s of the last
     * accepted one return early, so a stream of touch events does not recreate the timer on every
     * event. A call from a different activity always passes this check.
     */
    private void setTimer(final Activity activity) {
        
        if (activity == savedContext && System.currentTimeMillis() < lastCheckTime)
            return;
        
        // savedContext is switched before the TIMEOUT check, so with TIMEOUT 0 the new activity is
        // recorded but any running timer is left as it is.
        savedContext = activity;
        
        if (TIMEOUT == 0)
            return;
        
        // The application object must be a Smart2ProcessController or this cast throws; the class
        // is resolved once here and captured by the logout runnables.
        final Class<?> activityClass = ((Smart2ProcessController)activity.getApplication()).getActivityClass(Smart2ProcessController.START_ACTIVITY);
        
        // Example: a reset at t = 100,000 ms stores 105,000, and a tick at 130,000 computes
        // 130,000 - 105,000 + 5,000 = 30,000 ms of idle time.
        lastCheckTime = System.currentTimeMillis() + 5000L;
        
        if (timer != null) {
            timer.cancel();
        }
        // A daemon timer, so its thread does not keep the process alive; its tasks run off the UI
        // thread.
        timer = new Timer("Session Check Timer", true);
        
        Logger.d(TAG, "Start :" + System.currentTimeMillis() + savedContext.getClass().toString());
        timer.schedule(new TimerTask() {
            
            public void run() {
                if (null == savedContext) {
                    return;
                }
                
                // 타임아웃 경과 시 세션 만료 알람 브로드캐스트 예약
                if (System.currentTimeMillis() - lastCheckTime + 5000L > TIMEOUT * 1000 && TIMEOUT > 0) {
                    // With TIMEOUT 1800 this branch runs on every tick past 1,800,000 ms of idle
                    // time and sets the alarm again each time; the action is the package name
                    // followed by .SessionTimeout.
                    Intent i = new Intent(savedContext, SessionTimeoutReceiver.class);
                    i.setAction(savedContext.getPackageName() + "." + "SessionTimeout");
                    PendingIntent sender = PendingIntent.getBroadcast(savedContext, ID_ALARM_SESSION_TIMEOUT, i, 0);
                    
                    AlarmManager am = (AlarmManager)savedContext.getSystemService(Context.ALARM_SERVICE);
                    // RTC_WAKEUP at the current time makes the alarm due at once and wakes the
                    // device if needed.
                    am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), sender);
                    
                }
                Logger.d(TAG, "SessionTimeout : " + savedContext.getClass().toString() + "   " + (System.currentTimeMillis() - lastCheckTime + 5000L));
                
                // 타임아웃 + 한 주기 경과 시 시작 화면으로 이동하여 로그아웃
                if (System.currentTimeMillis() - lastCheckTime + 5000L > TIMEOUT * 1000 + CHECK_INTERVAL * 1000) {
                    // With the defaults the logout limit is 1,800,000 + 20,000 = 1,820,000 ms, so
                    // the logout usually comes on the tick after the alarm branch first runs, and
                    // that tick sets the alarm once more.
                    Logger.d(TAG, "SessionTimeout: goto" + savedContext.getClass().toString() + "   " + (System.currentTimeMillis() - lastCheckTime + 5000L));
                    
                    // Cancelling here lets the current run finish but stops any further tick from
                    // repeating the logout.
                    timer.cancel();
                    
                    // Both branches post the same logout; only the focused branch logs the time
                    // afterwards.
                    if (savedContext.hasWindowFocus()) {
                        if (TIMEOUT > 0) {
                            savedContext.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(savedContext, AUTO_LOGOUT, Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(savedContext, activityClass);
                                    // The extras mark the intent as a session-timeout logout. If
                                    // the start activity is already in the task, CLEAR_TOP with
                                    // SINGLE_TOP finishes the activities above it and delivers the
                                    // intent to that instance instead of creating a new one.
                                    intent.putExtra("Logout", true);
                                    intent.putExtra("session_timeout", true);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    Logger.d(TAG, "SessionTimeout Logout ture");
                                    savedContext.startActivity(intent);
                                    // After this, the next setTimer call treats any activity as a
                                    // new one and starts a fresh timer.
                                    savedContext = null;
                                }
                            });
                            Logger.d(TAG, String.valueOf(System.currentTimeMillis()));
                        }
                    } else {
                        if (TIMEOUT > 0) {
                            savedContext.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(savedContext, AUTO_LOGOUT, Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(savedContext, activityClass);
                                    intent.putExtra("Logout", true);
                                    intent.putExtra("session_timeout", true);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    Logger.d(TAG, "SessionTimeout Logout ture");
                                    savedContext.startActivity(intent);
                                    savedContext = null;
                                }
                            });
                        }
                    }
                }
            }
        }, CHECK_INTERVAL * 1000, CHECK_INTERVAL * 1000);
        
    }
    
    /**
     * Public entry to the same throttled restart that the input handlers use.
     */
    public static void resetTimer(Activity activity) {
        observer.setTimer(activity);
    }
    
}
