/*
 * Immutable pair of a contact id and a display name, which the search helper builds from
 * group-membership rows.
 */
package com.galvetia.hsmart.util.device.contact;

/**
 * 기기 연락처 하나의 id 와 표시 이름.
 * contactId 는 아직 기기에 없는(방금 추가한) 연락처면 null 이다.
 */
public class SimpleContactData {

	private final String contactId;
	private final String displayName;

	public SimpleContactData(String contactId, String displayName) {
		this.contactId = contactId;
		this.displayName = displayName;
	}

	public String getContactId() {
		return contactId;
	}

	public String getDisplayName() {
		return displayName;
	}
}
