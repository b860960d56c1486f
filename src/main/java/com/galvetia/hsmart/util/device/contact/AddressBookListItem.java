/*
 * One row of a contact search result; the search helper fills these package-private fields
 * directly, and they start as empty strings and are never set to null by it.
 */
package com.galvetia.hsmart.util.device.contact;

/**
 * 연락처 목록(GET_CONTACT)의 한 줄. SearchHelperForDeviceContact 가 채운다.
 */
public class AddressBookListItem {

	String uid = "";
	String boxPath = "";
	String displayName = "";
	String mobilePhone = "";
	String companyPhone = "";
	String faxNumber = "";
	String emailAddress = "";
	String company = "";
	String depart = "";

	public String getUID() {
		return uid;
	}

	public String getBoxPath() {
		return boxPath;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public String getCompanyPhone() {
		return companyPhone;
	}

	public String getFaxNumber() {
		return faxNumber;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public String getCompany() {
		return company;
	}

	public String getDepart() {
		return depart;
	}
}
