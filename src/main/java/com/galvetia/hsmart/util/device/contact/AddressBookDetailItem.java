/*
 * Holds one contact's details as plain strings that the search helper writes straight into these
 * package-private fields and callers read through getters. Every field starts as an empty string
 * and the helper never stores null, so callers can test length instead of null. Kinds that can
 * occur several times live in fixed-size arrays, and each getter with a numeric suffix reads one
 * slot.
 */
package com.galvetia.hsmart.util.device.contact;

/**
 * 연락처 상세(GET_CONTACT_DETAIL) 한 건. SearchHelperForDeviceContact 가 채운다.
 * 같은 종류가 여러 개인 값(전화 2개, 이메일/메신저 3개)은 기기에 저장된 순서대로 채운다.
 * 주소 배열의 순서는 {국가, 상세주소, 시(city), 도(region), 우편번호} 이다.
 */
public class AddressBookDetailItem {

	String uid = "";
	String boxId = "";
	String photoId = "";
	String fullName = "";
	String firstName = "";
	String nickname = "";
	String memo = "";
	String birthday = "";
	String secretaryTel = "";
	String secretaryName = "";
	String webPage = "";
	String mobile = "";
	String companyName = "";
	String companyDepartment = "";
	String companyOfficeName = "";
	String grade = "";
	String companyFax = "";
	/**
	 * Slot 0 backs getCompany_Tel and slot 1 getCompany_Tel2; a third work number finds no empty
	 * slot and is dropped.
	 */
	final String[] companyTel = { "", "" };
	final String[] homeTel = { "", "" };
	/**
	 * The arrays are final, so the filler changes slots in place and never replaces an array.
	 */
	final String[] email = { "", "", "" };
	final String[] im = { "", "", "" };
	/**
	 * Five slots per address; an empty slot 1 (street) is how the filler tells that this address
	 * kind is still unfilled, so an address with no street can be overwritten by a later one of
	 * the same kind.
	 */
	final String[] companyAddress = { "", "", "", "", "" };
	final String[] homeAddress = { "", "", "", "", "" };
	final String[] otherAddress = { "", "", "", "", "" };

	public String getUID() {
		return uid;
	}

	public String getBoxId() {
		return boxId;
	}

	public String getPhotoId() {
		return photoId;
	}

	public String getFullName() {
		return fullName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getNickname() {
		return nickname;
	}

	public String getMemo() {
		return memo;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getSecretary_Tel() {
		return secretaryTel;
	}

	public String getSecretary_Name() {
		return secretaryName;
	}

	public String getWebPage() {
		return webPage;
	}

	public String getMobile() {
		return mobile;
	}

	public String getCompany_Name() {
		return companyName;
	}

	public String getCompany_Department() {
		return companyDepartment;
	}

	public String getCompany_OfficeName() {
		return companyOfficeName;
	}

	public String getGrade() {
		return grade;
	}

	public String getCompany_Fax() {
		return companyFax;
	}

	public String getCompany_Tel() {
		return companyTel[0];
	}

	public String getCompany_Tel2() {
		return companyTel[1];
	}

	public String getHome_Tel() {
		return homeTel[0];
	}

	public String getHome_Tel2() {
		return homeTel[1];
	}

	public String getEmail() {
		return email[0];
	}

	public String getEmail2() {
		return email[1];
	}

	public String getEmail3() {
		return email[2];
	}

	public String getIM() {
		return im[0];
	}

	public String getIM2() {
		return im[1];
	}

	public String getIM3() {
		return im[2];
	}

	public String getCompany_Country() {
		return companyAddress[0];
	}

	public String getCompany_DetailAddress() {
		return companyAddress[1];
	}

	/**
	 * Returns slot 2, which holds the city column despite the getter's name; the region is in slot
	 * 3 behind getCompany_GuGunCity. The home and other getters below use the same slot layout.
	 */
	public String getCompany_CityState() {
		return companyAddress[2];
	}

	public String getCompany_GuGunCity() {
		return companyAddress[3];
	}

	public String getCompany_Post() {
		return companyAddress[4];
	}

	public String getHome_Country() {
		return homeAddress[0];
	}

	public String getHome_DetailAddress() {
		return homeAddress[1];
	}

	public String getHome_CityState() {
		return homeAddress[2];
	}

	public String getHome_GuGunCity() {
		return homeAddress[3];
	}

	public String getHome_Post() {
		return homeAddress[4];
	}

	public String getOther_Country() {
		return otherAddress[0];
	}

	public String getOther_DetailAddress() {
		return otherAddress[1];
	}

	public String getOther_CityState() {
		return otherAddress[2];
	}

	public String getOther_GuGunCity() {
		return otherAddress[3];
	}

	public String getOther_Post() {
		return otherAddress[4];
	}
}
