/*
 * Seeds the app's private preferences store with default server, download, update and push
 * endpoints, plus logging and content settings. The constructor opens the store through the given
 * activity and runs setConfiguration. That method overwrites the endpoint settings only when the
 * stored config version is older than Def.CONFIG_VERSION. It adds the content-version counters and
 * flags only when they are missing. The store sits in a static field, so only the first
 * construction in a process does this work.
 */
package com.galvetia.hsmart.configuration.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.galvetia.hsmart.def.Def;

import java.io.IOException;

public class InitializeConfiguration {

  
  /** Configuration file name **/
  public static final String CONFIG_PREFS = "configurationSharedPreferences";
  /** Configuration editor **/
  private SharedPreferences.Editor configurationEditor;
  /** Configuration shared preferences **/
  private static SharedPreferences configurationSharedPreferences = null;

  public InitializeConfiguration(Activity activity) throws IOException {
    // The check is on the static store, so a later instance in the same process neither reopens it
    // nor rewrites defaults, and that instance's editor field stays unset.
    if (configurationSharedPreferences == null) {
      configurationSharedPreferences = activity.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE);
      configurationEditor = configurationSharedPreferences.edit();
      setConfiguration();
    }
  }

  /**
   * Returns null if no InitializeConfiguration has been constructed yet in this process.
   */
  public static SharedPreferences getConfigurationSharedPreferences() {
    return configurationSharedPreferences;
  }

  /**
   * load configuration values when launch application and save default values
   */
  private void setConfiguration() {
    configurationEditor = configurationSharedPreferences.edit();
    // A missing version key reads as -1. For example, a stored 2 with Def.CONFIG_VERSION 3
    // rewrites every endpoint value below, replacing whatever was stored before.
    int previousConfigVersion = configurationSharedPreferences.getInt(ConfigurationModel.CONFIG_VERSION, -1);
    if (previousConfigVersion < Def.CONFIG_VERSION) {
      configurationEditor.putString(ConfigurationModel.SERVER_IP, Def.ROOT_URL_IP);
      configurationEditor.putString(ConfigurationModel.SERVER_PORT, Def.ROOT_URL_PORT);
      configurationEditor.putString(ConfigurationModel.SERVER_CONTEXT, Def.ROOT_URL_DIR);
      // Booleans are stored as strings through String.valueOf, so readers must parse "true" or
      // "false" instead of calling getBoolean.
      configurationEditor.putString(ConfigurationModel.SERVER_SSL, String.valueOf(Def.IS_SSL));

      // An empty download host makes the download endpoint inherit the root host, port, directory
      // and SSL flag. The Def statics themselves are reassigned, so later readers of Def see the
      // inherited values too.
      if (Def.ROOT_DOWNLOAD_URL_IP.length() == 0) {
        Def.ROOT_DOWNLOAD_URL_IP = Def.ROOT_URL_IP;
        Def.ROOT_DOWNLOAD_URL_PORT = Def.ROOT_URL_PORT;
        Def.ROOT_DOWNLOAD_URL_DIR = Def.ROOT_URL_DIR;
        Def.IS_SSL_DOWNLOAD = Def.IS_SSL;
      }
      configurationEditor.putString(ConfigurationModel.DOWNLOAD_IP, Def.ROOT_DOWNLOAD_URL_IP);
      configurationEditor.putString(ConfigurationModel.DOWNLOAD_PORT, Def.ROOT_DOWNLOAD_URL_PORT);
      configurationEditor.putString(ConfigurationModel.DOWNLOAD_CONTEXT, Def.ROOT_DOWNLOAD_URL_DIR);
      configurationEditor.putString(ConfigurationModel.DOWNLOAD_SSL, String.valueOf(Def.IS_SSL_DOWNLOAD));

      // Same root fallback, applied to the update endpoint.
      if (Def.UPDATE_URL_IP.length() == 0) {
        Def.UPDATE_URL_IP = Def.ROOT_URL_IP;
        Def.UPDATE_URL_PORT = Def.ROOT_URL_PORT;
        Def.UPDATE_URL_DIR = Def.ROOT_URL_DIR;
        Def.UPDATE_URL_SSL = Def.IS_SSL;
      }
      configurationEditor.putString(ConfigurationModel.UPDATE_IP, Def.UPDATE_URL_IP);
      configurationEditor.putString(ConfigurationModel.UPDATE_PORT, Def.UPDATE_URL_PORT);
      configurationEditor.putString(ConfigurationModel.UPDATE_CONTEXT, Def.UPDATE_URL_DIR);
      configurationEditor.putString(ConfigurationModel.UPDATE_SSL, String.valueOf(Def.UPDATE_URL_SSL));

      // Same root fallback for push, whose directory lives in PUSH_URL_CONTEXT.
      if (Def.PUSH_URL_IP.length() == 0) {
        Def.PUSH_URL_IP = Def.ROOT_URL_IP;
        Def.PUSH_URL_PORT = Def.ROOT_URL_PORT;
        Def.PUSH_URL_CONTEXT = Def.ROOT_URL_DIR;
        Def.PUSH_URL_SSL = Def.IS_SSL;
      }
      configurationEditor.putString(ConfigurationModel.PUSH_IP, Def.PUSH_URL_IP);
      configurationEditor.putString(ConfigurationModel.PUSH_PORT, Def.PUSH_URL_PORT);
      configurationEditor.putString(ConfigurationModel.PUSH_CONTEXT, Def.PUSH_URL_CONTEXT);
      configurationEditor.putString(ConfigurationModel.PUSH_SSL, String.valueOf(Def.PUSH_URL_SSL));
      configurationEditor.putInt(ConfigurationModel.LOG_LEVEL, Def.LOG_LEVEL);
      configurationEditor.putInt(ConfigurationModel.CONTENTS_MODE, Def.IMAGE_MODE);
      configurationEditor.putString(ConfigurationModel.WEB_CONTENTS_URL, Def.IMAGE_ROOT);
      configurationEditor.putString(ConfigurationModel.DEVICE_REGISTRY_MODE, String.valueOf(Def.DEVICE_REGISTRY_MODE));
      configurationEditor.putString(ConfigurationModel.CONTENTSROOT, Def.ROOT_DIR_CONTENT);
    }
    // These counters and flags are written only when absent, so a config-version upgrade keeps
    // them, unlike the endpoint block above.
    if (!configurationSharedPreferences.contains(ConfigurationModel.VERSIONCONTENTMAJOR)) {
      configurationEditor.putInt(ConfigurationModel.VERSIONCONTENTMAJOR, 0);
    }
    if (!configurationSharedPreferences.contains(ConfigurationModel.VERSIONCONTENTMINOR)) {
      configurationEditor.putInt(ConfigurationModel.VERSIONCONTENTMINOR, 0);
    }
    if (!configurationSharedPreferences.contains(ConfigurationModel.VERSIONMETAMAJOR)) {
      configurationEditor.putInt(ConfigurationModel.VERSIONMETAMAJOR, 0);
    }
    if (!configurationSharedPreferences.contains(ConfigurationModel.VERSIONMETAMINOR)) {
      configurationEditor.putInt(ConfigurationModel.VERSIONMETAMINOR, 0);
    }
    if (!configurationSharedPreferences.contains(ConfigurationModel.APP_TESTER)) {
      configurationEditor.putBoolean(ConfigurationModel.APP_TESTER, false);
    }
    if (!configurationSharedPreferences.contains("is_dev_setting")) {
      configurationEditor.putBoolean("is_dev_setting", false);
    }
    // Written on every run, so the next launch with an unchanged Def.CONFIG_VERSION skips the
    // endpoint overwrite.
    configurationEditor.putInt(ConfigurationModel.CONFIG_VERSION, Def.CONFIG_VERSION);

    // commit writes all queued edits synchronously before the constructor returns.
    configurationEditor.commit();
  } // setConfiguration
}
