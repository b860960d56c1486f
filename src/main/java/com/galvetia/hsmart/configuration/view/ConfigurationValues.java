/*
 * Package-visible holder for one set of endpoint, logging and content settings. Its Boolean fields
 * are objects, so each may be null when unset.
 */
package com.galvetia.hsmart.configuration.view;

final class ConfigurationValues {
  String serverIp;
  String serverPort;
  String serverContext;
  Boolean serverSsl;
  String downloadIp;
  String downloadPort;
  String downloadContext;
  Boolean downloadSsl;
  String updateIp;
  String updatePort;
  Boolean updateSsl;
  String pushIp;
  String pushPort;
  Boolean pushSsl;
  String pushContext;
  String logLevel;
  String contentsMode;
  Boolean deviceRegistryMode;
  String webContentsUrl;

  public ConfigurationValues() {}
}
