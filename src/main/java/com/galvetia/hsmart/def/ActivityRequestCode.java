/*
 * Declares two integer request-code constants; nothing here reads them.
 */
package com.galvetia.hsmart.def;

public class ActivityRequestCode {
	public static final int REQUESTCODE_SIGNATURE=10;
	public static final int REQUESTCODE_DOCUZEN=130001;
}
