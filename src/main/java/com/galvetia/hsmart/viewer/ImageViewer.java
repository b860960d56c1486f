/*
 * Declares a class that holds no state and defines no methods.
 */
package com.galvetia.hsmart.viewer;

public class ImageViewer {}
