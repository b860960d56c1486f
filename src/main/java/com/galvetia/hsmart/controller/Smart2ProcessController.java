/*
 * Fills, when the framework creates this controller, the table that maps string keys to task
 * classes and the table that maps the base controller's screen roles to activity classes, and
 * applies push or slide transitions when it starts a screen through its two launch overrides.
 * onCreate publishes the instance through getInstance, opens the preferences held in
 * webSharedPreferences and then fills both tables, so lookups made before onCreate find neither.
 * The static fields hold process-wide state: the preferences handle, the memoryData map and two
 * flags. Both launch methods read the intent's "modal" and "animation_right" extras to choose a
 * pair of animation resources.
 */
package com.galvetia.hsmart.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galvetia.hsmart.core.controller.BaseProcessController;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.potal.ActivationTask;
import com.galvetia.hsmart.potal.AppUpdateManager;
import com.galvetia.hsmart.potal.AuthTask;
import com.galvetia.hsmart.potal.LicenseRegisterTask;
import com.galvetia.hsmart.task.CameraCaptureTask;
import com.galvetia.hsmart.task.ReloadTask;
import com.galvetia.hsmart.task.UploadImageDataTask;
import com.galvetia.hsmart.task.InstallApkTask;
import com.galvetia.hsmart.task.ContactDetailTask;
import com.galvetia.hsmart.task.ContactListTask;
import com.galvetia.hsmart.task.DirectoryListingTask;
import com.galvetia.hsmart.task.PickGalleryImageTask;
import com.galvetia.hsmart.task.ContactPhotoTask;
import com.galvetia.hsmart.task.DeviceInfoTask;
import com.galvetia.hsmart.task.PickImageTask;
import com.galvetia.hsmart.task.NetworkStatusTask;
import com.galvetia.hsmart.task.SystemSettingsTask;
import com.galvetia.hsmart.task.HomeLauncherTask;
import com.galvetia.hsmart.task.LogoutTask;
import com.galvetia.hsmart.task.ImageViewerTask;
import com.galvetia.hsmart.task.ImageUploadTask;
import com.galvetia.hsmart.task.NetworkConfigTask;
import com.galvetia.hsmart.task.SignatureTask;
import com.galvetia.hsmart.task.OpenModalTask;
import com.galvetia.hsmart.task.OpenPageTask;
import com.galvetia.hsmart.task.HttpRequestTask;
import com.galvetia.hsmart.task.ImageViewTask;
import com.galvetia.hsmart.task.LoginTask;
import com.galvetia.hsmart.task.FinishActivityTask;
import com.galvetia.hsmart.task.OpenFileTask;
import com.galvetia.hsmart.task.OpenPdfTask;
import com.galvetia.hsmart.task.PopViewTask;
import com.galvetia.hsmart.task.AlertDialogTask;
import com.galvetia.hsmart.task.QrCodeTask;
import com.galvetia.hsmart.task.ReadFileTask;
import com.galvetia.hsmart.task.RemoveFStorageTask;
import com.galvetia.hsmart.task.RemoveMStorageTask;
import com.galvetia.hsmart.task.ReplacePageTask;
import com.galvetia.hsmart.task.RunApplicationTask;
import com.galvetia.hsmart.task.SendSmsTask;
import com.galvetia.hsmart.task.SetFStorageTask;
import com.galvetia.hsmart.task.SetMStorageTask;
import com.galvetia.hsmart.task.SessionTimeoutTask;
import com.galvetia.hsmart.task.OpenSettingsTask;
import com.galvetia.hsmart.task.ApplicationExitTask;
import com.galvetia.hsmart.task.OpenFileTask2;
import com.galvetia.hsmart.task.ShowImageTask;
import com.galvetia.hsmart.task.ShowMapTask;
import com.galvetia.hsmart.task.ShowToastTask;
import com.galvetia.hsmart.task.ShowPopupViewTask;
import com.galvetia.hsmart.task.ShowSubViewTask;
import com.galvetia.hsmart.task.ShowWaitCursorTask;
import com.galvetia.hsmart.task.ShowMainActivityTask;
import com.galvetia.hsmart.task.ShowWebTask;
import com.galvetia.hsmart.task.ShowWebsiteTask;
import com.galvetia.hsmart.task.SqliteExecuteTask;
import com.galvetia.hsmart.task.SqliteSelectTask;
import com.galvetia.hsmart.task.TelTask;
import com.galvetia.hsmart.task.UnzipFileTask;
import com.galvetia.hsmart.task.UploadFormDataTask;
import com.galvetia.hsmart.task.VersionCheckTask;
import com.galvetia.hsmart.task.WriteFileTask;
import com.galvetia.hsmart.task.CompressFileTask;
import com.galvetia.hsmart.task.AppStatusTask;
import com.galvetia.hsmart.task.ClearFStorageTask;
import com.galvetia.hsmart.task.ClearMStorageTask;
import com.galvetia.hsmart.task.ToggleContextTask;
import com.galvetia.hsmart.task.DismissWebModalTask;
import com.galvetia.hsmart.task.FinishWebModalTask;
import com.galvetia.hsmart.task.MultiDownloadTask;
import com.galvetia.hsmart.task.DownloadImageTask;
import com.galvetia.hsmart.task.DownloadResultTask;
import com.galvetia.hsmart.task.CopyFileTask;
import com.galvetia.hsmart.task.FileExistsTask;
import com.galvetia.hsmart.task.MoveFileTask;
import com.galvetia.hsmart.task.DeleteFilesTask;
import com.galvetia.hsmart.util.RUtil;
import com.galvetia.hsmart.view.DownloadListActivity;
import com.galvetia.hsmart.view.HomeActivity;
import com.galvetia.hsmart.view.LoginActivity;
import com.galvetia.hsmart.view.MainActivity;

import java.util.HashMap;

/**
 * Application-level controller that registers the task and activity classes the base controller
 * looks up by key.
 */
public class Smart2ProcessController extends BaseProcessController{


  /**
   * Computed once at construction from this object's toString rather than being a constant string.
   */
  private final String TAG = toString();
  /**
   * Set only in onCreate, so getInstance returns null until the framework has called it.
   */
  private static Smart2ProcessController instance;
  /**
   * Optional override for getContext; while null, getContext falls back to this controller.
   */
  private Context mContext;
  /**
   * Assigned in initTask from onCreate, so it stays null until then; being public and static, any
   * class in the process can read or replace it.
   */
  public static SharedPreferences webSharedPreferences;

  /**
   * Static, so its contents are shared by every caller and last until the process ends.
   */
  public static HashMap memoryData = new HashMap();

  /**
   * Process-wide flags that start false; any class may read or set them, and nothing in this class
   * resets them.
   */
  public static boolean isSessionCheck = false;
  public static boolean isException = false;
  
  public static Smart2ProcessController getInstance() {
    return instance;
  }

  /**
   * Sets the context that getContext returns from then on; passing null makes the next getContext
   * call fall back to this controller again.
   */
  public void setContext(Context context) {
    this.mContext = context;
  }
  
  public Context getContext() {
    Logger.d(TAG, String.valueOf(this.mContext));
    // The fallback is stored in mContext, so later calls return this controller without the check
    // until setContext replaces it; the assignment compiles only because the controller is itself
    // a Context.
    if (this.mContext == null) {
      this.mContext = this;
    }
    return this.mContext;
  }

  @Override
    public void onCreate() {
      // The base setup runs before the instance is published, so getInstance never returns a
      // controller whose base onCreate has not run.
      super.onCreate();
      instance = this;
      // Neither init method reads what the other writes, so their order does not change the tables
      // they fill.
      initTask();
      initActivities();
      Logger.d(TAG, "task::initialized");
    }
  
  /**
   * Opens the private preferences file webConfigurationSharedPreferences before filling the table;
   * the same class may be registered under several keys, so callers choose a task only by the key
   * string they send.
   */
  protected void initTask() {
    //Hsmart Shared Preference
    webSharedPreferences = getSharedPreferences("webConfigurationSharedPreferences",MODE_PRIVATE);
    Logger.d(TAG, "----------------------------------" + webSharedPreferences);

    // List your task here
    tasks.put("1", HttpRequestTask.class);
    // Two keys map to FinishActivityTask, so either string runs the same task.
    tasks.put("2", FinishActivityTask.class);
    tasks.put("APP_FUNC_GOTO_BACK", FinishActivityTask.class);
    tasks.put("APP_FUNC_GOTO_HOME", HomeLauncherTask.class);
    tasks.put("APPLICATION_EXIT", ApplicationExitTask.class);
    tasks.put("appcallShowMoreData", ToggleContextTask.class);
    tasks.put("APP_FUNC_LOG_OUT", LogoutTask.class);
    tasks.put("GOTO_WEB", OpenPageTask.class);
    tasks.put("SHOW_WEB", ShowWebTask.class);
    tasks.put("GOTO_WEB_MODAL", OpenModalTask.class);
    // The key, not the class name, decides the task: DISMISS_WEB_MODAL runs FinishWebModalTask,
    // while DISMISS_POPUP_VIEW below runs DismissWebModalTask.
    tasks.put("DISMISS_WEB_MODAL", FinishWebModalTask.class);
    tasks.put("GOTO_DOWNLOAD", DownloadResultTask.class);
    tasks.put("RELOAD_WEB", ReloadTask.class);
    tasks.put("VERSION_CHECK", VersionCheckTask.class);
    tasks.put("LOGIN", LoginTask.class);
    // SHOW_WEB_MODAL runs ShowMainActivityTask, whereas GOTO_WEB_MODAL above runs OpenModalTask.
    tasks.put("SHOW_WEB_MODAL", ShowMainActivityTask.class);
    tasks.put("TEL", TelTask.class);
    tasks.put("SMS", SendSmsTask.class);
    tasks.put("GET_CONTACT", ContactListTask.class);
    tasks.put("GET_CONTACT_DETAIL", ContactDetailTask.class);
    tasks.put("ImageViewTask", ImageViewTask.class);
    tasks.put("PDFViewTask", OpenPdfTask.class);
    tasks.put("APKInstallTask", InstallApkTask.class);
    tasks.put("DOWNLOAD_IMAGE", DownloadImageTask.class);
    tasks.put("GOTO_ATTACH_TO_IMAGE", ImageViewerTask.class);
    tasks.put("SHOW_WAIT_CURSOR", ShowWaitCursorTask.class);
    tasks.put("GET_IMAGE", ContactPhotoTask.class);
    tasks.put("POPUP_MESSAGE_BOX", AlertDialogTask.class);
    tasks.put("SETTINGS_ACTION", OpenSettingsTask.class);
    tasks.put("QR_AND_BAR_CODE", QrCodeTask.class);
    tasks.put("POP_VIEW", PopViewTask.class);
    tasks.put("REPLACE_WEB", ReplacePageTask.class);
    tasks.put("SQLITE_SELECT", SqliteSelectTask.class);
    tasks.put("SQLITE_EXCUTE", SqliteExecuteTask.class);
    tasks.put("SHOW_MAP", ShowMapTask.class);
    tasks.put("GOTO_SIGNATURE", SignatureTask.class);
    tasks.put("GET_IMAGE_PICK", PickGalleryImageTask.class);
    tasks.put("GOTO_FILE_UPLOAD", ImageUploadTask.class);
    tasks.put("SHOW_IMAGE_PICK", OpenFileTask2.class);
    tasks.put("SHOW_WEBSITE", ShowWebsiteTask.class);
    tasks.put("SHOW_SUB_VIEW", ShowSubViewTask.class);
    tasks.put("SHOW_POPUP_VIEW", ShowPopupViewTask.class);
    tasks.put("DISMISS_POPUP_VIEW", DismissWebModalTask.class);
    // event 핸들러 Class 등록
    tasks.put("SET_FSTORAGE", SetFStorageTask.class);
    tasks.put("SET_MSTORAGE", SetMStorageTask.class);
    tasks.put("REMOVE_FSTORAGE", RemoveFStorageTask.class);
    tasks.put("REMOVE_MSTORAGE", RemoveMStorageTask.class);
    tasks.put("CLEAR_FSTORAGE", ClearFStorageTask.class);
    tasks.put("CLEAR_MSTORAGE", ClearMStorageTask.class);
    // GET_LOCATION further down also maps to DeviceInfoTask, so both keys run the same class.
    tasks.put("GET_DEVICEINFO", DeviceInfoTask.class);
    tasks.put("UPLOAD_IMAGE_DATA", UploadImageDataTask.class);
    tasks.put("UPLOAD_FORM_DATA", UploadFormDataTask.class);

    tasks.put("GET_NETWORK_INFO", NetworkStatusTask.class);
    tasks.put("GET_DIRECTORY_INFO", DirectoryListingTask.class);
    tasks.put("REMOVE_FILES", DeleteFilesTask.class);
    tasks.put("MOVE_FILE", MoveFileTask.class);
    tasks.put("COPY_FILE", CopyFileTask.class);
    tasks.put("CAMERA_CAPTURE", CameraCaptureTask.class);
    // These four keys map to classes from the potal package rather than the task package, yet they
    // sit in the same table as every other task.
    tasks.put("REGISTER_LICENSE", LicenseRegisterTask.class);
    tasks.put("ACTIVACTION_TR", ActivationTask.class);
    tasks.put("AUTH", AuthTask.class);
    tasks.put("UPDATE20", AppUpdateManager.class);
    tasks.put("GOTO_SETTINGS", NetworkConfigTask.class);
    tasks.put("SET_SESSION_TIMEOUT", SessionTimeoutTask.class);
    tasks.put("CHECK_USE_APPLICATION", AppStatusTask.class);
    tasks.put("SHOW_MESSAGE", ShowToastTask.class);
    tasks.put("ZIP_FILE", CompressFileTask.class);
    tasks.put("UNZIP_FILE", UnzipFileTask.class);
    tasks.put("GET_LOCATION", DeviceInfoTask.class);
    tasks.put("GET_SYSTEM_SETTING", SystemSettingsTask.class);
    tasks.put("OPEN_FILE", OpenFileTask.class);
    tasks.put("RUN_APPLICATION", RunApplicationTask.class);
    tasks.put("WRITE_FILE", WriteFileTask.class);
    tasks.put("EXISTS_FILE", FileExistsTask.class);
    // DOWNLOAD runs MultiDownloadTask, while GOTO_DOWNLOAD and DOWNLOAD_IMAGE above run
    // DownloadResultTask and DownloadImageTask.
    tasks.put("DOWNLOAD", MultiDownloadTask.class);
    tasks.put("READ_FILE", ReadFileTask.class);
    tasks.put("SHOW_IMAGE_VIEW", ShowImageTask.class);
    tasks.put("GET_MEDIA_PICK", PickImageTask.class);

  }

  /**
   * Public, unlike initTask; onCreate calls it after initTask, and it only fills the role table.
   */
  public void initActivities() {
    // Maps the base controller's role constants to concrete screens. START_ACTIVITY resolves to
    // LoginActivity.
    activities.put(START_ACTIVITY, LoginActivity.class);
    activities.put(HOME_ACTIVITY, HomeActivity.class);
    activities.put(MAIN_ACTIVITY, MainActivity.class);
    activities.put(DOWN_ACTIVITY, DownloadListActivity.class);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.galvetia.hsmart.core.controller.BaseProcessController#startActivity(android.content.Intent,
   * android.app.Activity )
   */
  protected void startActivity(Intent intent, Activity activity) {
    // overridePendingTransition only affects a transition that has been started, so it must follow
    // startActivity.
    activity.startActivity(intent);

    // A MainActivity that reports itself modal gets the slide animation even when the intent has
    // no "modal" extra.
    boolean isModal = false;
    // Only the launching activity is checked, not the one being started, so a modal MainActivity
    // makes every screen it opens slide in.
    if(activity instanceof MainActivity) {
      // Bundle.getBoolean returns false for a missing key, so an intent with extras but neither
      // key gets push-left; the intent must carry some extras, because getExtras returns null when
      // it has none.
      isModal = ((MainActivity) activity).isModal();
    }

    // activity animation
    if(!intent.getExtras().getBoolean("modal") && !isModal){
      // "animation_right" selects the push-right pair. When it is absent or false, push-left is
      // used.
      if(intent.getExtras().getBoolean("animation_right")){
        // The first id is the entering screen's animation and the second the leaving screen's; for
        // example, modal false and animation_right true from a non-modal screen give push_right_in
        // and push_right_out.
        activity.overridePendingTransition(RUtil.getR(getApplicationContext(), "anim", "push_right_in"), RUtil
            .getR(getApplicationContext(), "anim", "push_right_out"));  
      } else {
        activity.overridePendingTransition(RUtil.getR(getApplicationContext(), "anim", "push_left_in"), RUtil
            .getR(getApplicationContext(), "anim", "push_left_out"));
      }
    } else {
      // Modal screens slide in and leave with the slide-up-out animation.
      activity.overridePendingTransition(RUtil.getR(getApplicationContext(), "anim", "slide_in"), RUtil
          .getR(getApplicationContext(), "anim", "slide_up_out"));
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.galvetia.hsmart.core.controller.BaseProcessController#startActivityForResult(android.content.Intent ,
   * android.app.Activity)
   */
  protected void startActivityForResult(Intent intent, Activity activity) {
    // A missing target activity is caught below, and the method still goes on to set a transition
    // for a launch that did not happen.
    try {
      // The request code is always 0, so every screen started here returns its result under the
      // same code.
      activity.startActivityForResult(intent, 0);
    } catch (ActivityNotFoundException ex) {
      // Logs that the requested screen cannot be shown; the caller receives no exception.
      Logger.d(TAG,"원하는 화면을 뿌려줄 수 없습니다.");
    }

    // Unlike startActivity, this method does not check the MainActivity modal flag. Only the
    // "modal" extra selects the slide animation.
    if(intent.getExtras().getBoolean("modal")){
      // For example, modal true selects slide_in and slide_up_out even when animation_right is
      // also true.
      activity.overridePendingTransition(RUtil.getR(getApplicationContext(), "anim", "slide_in"), RUtil
          .getR(getApplicationContext(), "anim", "slide_up_out"));
    }else{
      // With modal false or absent, animation_right true gives the push-right pair and anything
      // else the push-left pair, the same choice startActivity makes for non-modal launches.
      if(intent.getExtras().getBoolean("animation_right")){
        activity.overridePendingTransition(RUtil.getR(getApplicationContext(), "anim", "push_right_in"), RUtil
            .getR(getApplicationContext(), "anim", "push_right_out"));
      }else{
        activity.overridePendingTransition(RUtil.getR(getApplicationContext(), "anim", "push_left_in"), RUtil
            .getR(getApplicationContext(), "anim", "push_left_out"));
      }
    }
  }
  
}
