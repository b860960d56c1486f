/*
 * Stand-in for the bundled PhoneGap-style library's Plugin type, which can't be had under this
 * package. The app uses it only as a type.
 */
package com.renvovia.api;

public interface Plugin {
}
