/*
 * Declares a Thread subclass that adds no fields or behavior of its own.
 */
package com.galvetia.hsmart.viewer;

public class ImageDownloadWorker extends Thread {}
