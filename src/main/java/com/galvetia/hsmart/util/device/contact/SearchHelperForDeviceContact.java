/*
 * Reads and writes the device address book through ContentResolver calls on the ContactsContract
 * Data, RawContacts and Groups tables. Searches run in two passes: first collect matching contact
 * ids, then route each Data row by MIME type into list or detail items, where get, first and
 * putNext turn nulls into empty strings and keep the first values found. findGroupId serves both
 * group listing and person creation. All methods are static and keep no state, and each cursor is
 * closed once read.
 */
package com.galvetia.hsmart.util.device.contact;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.galvetia.hsmart.core.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 기기 주소록(ContactsContract)에서 연락처를 찾고, 연락처 그룹에 연락처를 넣고 지운다.
 * 연락처의 uid 는 ContactsContract.Contacts 의 _ID 이고, box 는 그 주소록의 경로(Contacts.CONTENT_URI)이다.
 */
public class SearchHelperForDeviceContact {

	private static final String TAG = "SearchHelperForDeviceContact";

	/**
	 * Every list and detail item receives this same string as its box path or box id.
	 */
	private static final String BOX_PATH = Contacts.CONTENT_URI.toString();

	// 목록과 상세가 읽는 Data 열. 종류(MIMETYPE)마다 DATA1~DATA10 의 뜻이 다르다.
	private static final String[] DATA_PROJECTION = { Data.CONTACT_ID, Data.DISPLAY_NAME, Data.PHOTO_ID,
			Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA4, Data.DATA5, Data.DATA7, Data.DATA8, Data.DATA9,
			Data.DATA10 };

	/**
	 * search_type 으로 찾을 항목을 고른다: "phone"(전화번호), "email", "company"(회사명),
	 * "department"(부서). 그 밖의 값은 이름으로 찾는다. search_text 가 비어 있으면 모든 연락처가 나온다.
	 */
	public static ArrayList<AddressBookListItem> getSearchListResult(Context context, String searchType,
			String searchValue) {
		ContentResolver cr = context.getContentResolver();
		String mimeType = null;
		// Any unrecognised search type matches on display name across Data rows of every kind,
		// with no MIME filter.
		String column = Data.DISPLAY_NAME;

		if ("phone".equals(searchType)) {
			mimeType = Phone.CONTENT_ITEM_TYPE;
			column = Phone.NUMBER;
		} else if ("email".equals(searchType)) {
			mimeType = Email.CONTENT_ITEM_TYPE;
			column = Email.ADDRESS;
		} else if ("company".equals(searchType)) {
			mimeType = Organization.CONTENT_ITEM_TYPE;
			column = Organization.COMPANY;
		} else if ("department".equals(searchType)) {
			mimeType = Organization.CONTENT_ITEM_TYPE;
			column = Organization.DEPARTMENT;
		}

		// The value matches as a substring through a bound LIKE argument, and % or _ inside it
		// still act as wildcards. Example: type "email", value "abc" gives data1 LIKE ? AND
		// mimetype=? with args {"%abc%", the email MIME type}, the LIKE value first to follow
		// placeholder order.
		String like = "%" + searchValue + "%";
		String selection = column + " LIKE ?";
		String[] args = { like };
		if (mimeType != null) {
			selection += " AND " + Data.MIMETYPE + "=?";
			args = new String[] { like, mimeType };
		}

		// 1) 조건에 맞는 연락처 id 를 이름 순으로 모은다.
		LinkedHashMap<String, AddressBookListItem> found = new LinkedHashMap<String, AddressBookListItem>();
		// Data holds one row per piece of information, so a contact matches once per matching row;
		// the map keeps only the first, and its insertion order preserves the display-name sort.
		// Example: two phone numbers containing 1234 give two rows but one item.
		Cursor c = cr.query(Data.CONTENT_URI, new String[] { Data.CONTACT_ID }, selection, args,
				Data.DISPLAY_NAME + " ASC");
		if (c != null) {
			while (c.moveToNext()) {
				String id = c.getString(0);
				if (!found.containsKey(id)) {
					AddressBookListItem item = new AddressBookListItem();
					item.uid = id;
					item.boxPath = BOX_PATH;
					found.put(id, item);
				}
			}
			c.close();
		}

		// 2) 찾은 연락처의 항목들을 채운다.
		if (!found.isEmpty()) {
			// This pass reads every Data row with no selection and keeps only rows whose contact
			// id is already in the map.
			c = cr.query(Data.CONTENT_URI, DATA_PROJECTION, null, null, null);
			if (c != null) {
				while (c.moveToNext()) {
					AddressBookListItem item = found.get(get(c, Data.CONTACT_ID));
					if (item != null) {
						fillListItem(item, c);
					}
				}
				c.close();
			}
		}

		Logger.d(TAG, "getSearchListResult " + searchType + " [" + searchValue + "] : " + found.size());
		return new ArrayList<AddressBookListItem>(found.values());
	}

	/**
	 * contact_uid(연락처 _ID) 하나의 상세 정보. 없는 uid 이면 빈 목록이다.
	 */
	public static ArrayList<AddressBookDetailItem> getSearchDetailResult(Context context, String searchPath) {
		ArrayList<AddressBookDetailItem> result = new ArrayList<AddressBookDetailItem>();
		// searchPath is bound as a contact _ID; no matching rows leaves the list empty, and at
		// most one item is ever added.
		Cursor c = context.getContentResolver().query(Data.CONTENT_URI, DATA_PROJECTION,
				Data.CONTACT_ID + "=?", new String[] { searchPath }, null);
		if (c != null) {
			AddressBookDetailItem item = null;
			while (c.moveToNext()) {
				// The item is built from the first row, since contact id, photo id and display
				// name repeat on every Data row of a contact; every row, the first included, then
				// goes through fillDetailItem.
				if (item == null) {
					item = new AddressBookDetailItem();
					item.uid = get(c, Data.CONTACT_ID);
					item.boxId = BOX_PATH;
					item.photoId = get(c, Data.PHOTO_ID);
					item.fullName = get(c, Data.DISPLAY_NAME);
					result.add(item);
				}
				fillDetailItem(item, c);
			}
			c.close();
		}
		return result;
	}

	/**
	 * photo_id(사진 Data 행의 _ID)의 사진을 앱 캐시 폴더에 파일로 쓰고 그 경로를 돌려준다.
	 * 사진이 없으면 빈 문자열이다.
	 */
	public static String getSearchPhoto(Context context, String imageId) {
		String path = "";
		// imageId is matched against a Data row _ID, the value stored as photoId in the detail
		// item, not a contact id.
		Cursor c = context.getContentResolver().query(Data.CONTENT_URI, new String[] { Data._ID, Photo.PHOTO },
				Data._ID + "=?", new String[] { imageId }, null);
		if (c != null) {
			if (c.moveToFirst() && c.getBlob(1) != null) {
				// Naming the file by row id means repeated calls for one photo overwrite the same
				// cache file; no row or a null blob leaves the path empty.
				File file = new File(context.getCacheDir(), "contact_photo_" + c.getLong(0) + ".jpg");
				try {
					FileOutputStream out = new FileOutputStream(file);
					out.write(c.getBlob(1));
					out.close();
					path = file.getAbsolutePath();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			c.close();
		}
		return path;
	}

	/**
	 * 제목이 groupTitle 인 연락처 그룹에 들어 있는 연락처들.
	 */
	public static ArrayList<SimpleContactData> getGroupContacts(Context context, String groupTitle) {
		ArrayList<SimpleContactData> result = new ArrayList<SimpleContactData>();
		ContentResolver cr = context.getContentResolver();
		String groupId = findGroupId(cr, groupTitle);
		if (groupId == null) {
			return result;
		}
		// Membership is itself a Data row whose GROUP_ROW_ID holds the group id, so ids and names
		// come straight from those rows; a contact with several raw contacts in the group can
		// appear more than once.
		Cursor c = cr.query(Data.CONTENT_URI, new String[] { Data.CONTACT_ID, Data.DISPLAY_NAME },
				Data.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID + "=?",
				new String[] { GroupMembership.CONTENT_ITEM_TYPE, groupId }, null);
		if (c != null) {
			while (c.moveToNext()) {
				result.add(new SimpleContactData(c.getString(0), c.getString(1)));
			}
			c.close();
		}
		return result;
	}

	/**
	 * 제목이 groupAccount 이고 계정 종류가 groupType 인 그룹이 있는지.
	 */
	public static boolean isGroup(Context context, String groupAccount, String groupType) {
		boolean exists = false;
		// Unlike findGroupId this also requires the account type to match; deleted groups are
		// excluded in both.
		Cursor c = context.getContentResolver().query(Groups.CONTENT_URI, new String[] { Groups._ID },
				Groups.TITLE + "=? AND " + Groups.ACCOUNT_TYPE + "=? AND " + Groups.DELETED + "=0",
				new String[] { groupAccount, groupType }, null);
		if (c != null) {
			exists = c.moveToFirst();
			c.close();
		}
		return exists;
	}

	/**
	 * 계정(groupAccount, groupType)에 제목이 groupAccount 인 그룹을 만든다.
	 */
	public static void addGroupContact(Context context, String groupAccount, String groupType) {
		ContentValues values = new ContentValues();
		// groupAccount is used as both the title and the account name, which is what lets isGroup
		// find the group by title; no existence check is made, so a second call inserts another
		// group.
		values.put(Groups.TITLE, groupAccount);
		values.put(Groups.ACCOUNT_NAME, groupAccount);
		values.put(Groups.ACCOUNT_TYPE, groupType);
		values.put(Groups.GROUP_VISIBLE, 1);
		context.getContentResolver().insert(Groups.CONTENT_URI, values);
	}

	/**
	 * 연락처를 지운다. 아직 id 를 모르는(이번에 추가한) 연락처는 표시 이름으로 찾는다.
	 */
	public static void deletePerson(Context context, String contactId, String displayName) {
		ContentResolver cr = context.getContentResolver();
		int count;
		// With a contact id every raw contact of that contact is deleted; otherwise every raw
		// contact whose primary display name equals displayName exactly, which may be several or
		// none. The count is only logged.
		if (contactId != null) {
			count = cr.delete(RawContacts.CONTENT_URI, RawContacts.CONTACT_ID + "=?", new String[] { contactId });
		} else {
			count = cr.delete(RawContacts.CONTENT_URI, RawContacts.DISPLAY_NAME_PRIMARY + "=?",
					new String[] { displayName });
		}
		Logger.d(TAG, "deletePerson " + displayName + " : " + count);
	}

	/**
	 * 계정(personAccount, personType)에 이름, 휴대폰(mobile), 회사 전화(tel)를 가진 연락처를 만들고
	 * 제목이 groupTitle 인 그룹에 넣는다.
	 */
	public static void addPersonContact(Context context, String personType, String personAccount,
			String displayName, String mobile, String tel, String groupTitle)
			throws RemoteException, OperationApplicationException {
		ContentResolver cr = context.getContentResolver();
		// All inserts are collected and submitted in one applyBatch call at the end, and its
		// exceptions reach the caller.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, personType)
				.withValue(RawContacts.ACCOUNT_NAME, personAccount).build());
		// The back reference fills RAW_CONTACT_ID with the id returned by operation 0, the raw
		// contact insert, so that insert must stay first in the list.
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, displayName).build());
		// Both numbers are always inserted, with the mobile and work types that fillListItem reads
		// back into mobilePhone and companyPhone.
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER, mobile)
				.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER, tel)
				.withValue(Phone.TYPE, Phone.TYPE_WORK).build());

		// The group is matched by title only, across all accounts; without one the contact is
		// still created, just without membership.
		String groupId = findGroupId(cr, groupTitle);
		if (groupId != null) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE)
					.withValue(GroupMembership.GROUP_ROW_ID, groupId).build());
		}

		cr.applyBatch(ContactsContract.AUTHORITY, ops);
		Logger.d(TAG, "addPersonContact " + displayName);
	}

	/**
	 * Returns the _ID of the first non-deleted group with this title, or null; with several such
	 * groups the provider decides which comes first, as no order is given.
	 */
	private static String findGroupId(ContentResolver cr, String groupTitle) {
		String groupId = null;
		Cursor c = cr.query(Groups.CONTENT_URI, new String[] { Groups._ID },
				Groups.TITLE + "=? AND " + Groups.DELETED + "=0", new String[] { groupTitle }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				groupId = c.getString(0);
			}
			c.close();
		}
		return groupId;
	}

	/**
	 * Applies one Data row to a list item. The display name is overwritten on every row, but it is
	 * the same contact-level value each time; other fields each keep their first non-empty value,
	 * and phone types other than mobile, work and work fax are ignored.
	 */
	private static void fillListItem(AddressBookListItem item, Cursor c) {
		String mimeType = get(c, Data.MIMETYPE);
		item.displayName = get(c, Data.DISPLAY_NAME);

		if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
			int type = c.getInt(c.getColumnIndex(Phone.TYPE));
			if (type == Phone.TYPE_MOBILE) {
				item.mobilePhone = first(item.mobilePhone, get(c, Phone.NUMBER));
			} else if (type == Phone.TYPE_WORK) {
				item.companyPhone = first(item.companyPhone, get(c, Phone.NUMBER));
			} else if (type == Phone.TYPE_FAX_WORK) {
				item.faxNumber = first(item.faxNumber, get(c, Phone.NUMBER));
			}
		} else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
			item.emailAddress = first(item.emailAddress, get(c, Email.ADDRESS));
		} else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
			item.company = first(item.company, get(c, Organization.COMPANY));
			item.depart = first(item.depart, get(c, Organization.DEPARTMENT));
		}
	}

	/**
	 * Routes one Data row by MIME type into the detail item. Single fields keep the first
	 * non-empty value through first, and multi-valued ones fill slots in cursor order through
	 * putNext; unhandled kinds and other event or relation types are ignored. Example: home
	 * numbers A, B, C give homeTel {A, B}, and C is dropped.
	 */
	private static void fillDetailItem(AddressBookDetailItem item, Cursor c) {
		String mimeType = get(c, Data.MIMETYPE);

		if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
			item.firstName = first(item.firstName, get(c, StructuredName.GIVEN_NAME));
		} else if (Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {
			item.nickname = first(item.nickname, get(c, Nickname.NAME));
		} else if (Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
			item.memo = first(item.memo, get(c, Note.NOTE));
		} else if (Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
			item.webPage = first(item.webPage, get(c, Website.URL));
		} else if (Event.CONTENT_ITEM_TYPE.equals(mimeType)) {
			if (c.getInt(c.getColumnIndex(Event.TYPE)) == Event.TYPE_BIRTHDAY) {
				item.birthday = first(item.birthday, get(c, Event.START_DATE));
			}
		} else if (Relation.CONTENT_ITEM_TYPE.equals(mimeType)) {
			if (c.getInt(c.getColumnIndex(Relation.TYPE)) == Relation.TYPE_ASSISTANT) {
				item.secretaryName = first(item.secretaryName, get(c, Relation.NAME));
			}
		} else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
			putNext(item.email, get(c, Email.ADDRESS));
		} else if (Im.CONTENT_ITEM_TYPE.equals(mimeType)) {
			putNext(item.im, get(c, Im.DATA));
		} else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
			item.companyName = first(item.companyName, get(c, Organization.COMPANY));
			item.companyDepartment = first(item.companyDepartment, get(c, Organization.DEPARTMENT));
			item.grade = first(item.grade, get(c, Organization.TITLE));
			item.companyOfficeName = first(item.companyOfficeName, get(c, Organization.OFFICE_LOCATION));
		} else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
			int type = c.getInt(c.getColumnIndex(Phone.TYPE));
			String number = get(c, Phone.NUMBER);
			if (type == Phone.TYPE_MOBILE) {
				item.mobile = first(item.mobile, number);
			} else if (type == Phone.TYPE_WORK) {
				putNext(item.companyTel, number);
			} else if (type == Phone.TYPE_HOME) {
				putNext(item.homeTel, number);
			} else if (type == Phone.TYPE_FAX_WORK) {
				item.companyFax = first(item.companyFax, number);
			} else if (type == Phone.TYPE_ASSISTANT) {
				item.secretaryTel = first(item.secretaryTel, number);
			}
		} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
			// Postal types other than work, home and other leave address null, and the row is
			// skipped.
			int type = c.getInt(c.getColumnIndex(StructuredPostal.TYPE));
			String[] address = null;
			if (type == StructuredPostal.TYPE_WORK) {
				address = item.companyAddress;
			} else if (type == StructuredPostal.TYPE_HOME) {
				address = item.homeAddress;
			} else if (type == StructuredPostal.TYPE_OTHER) {
				address = item.otherAddress;
			}
			// 같은 종류의 주소가 여럿이면 처음 것만 쓴다.
			if (address != null && address[1].length() == 0) {
				address[0] = get(c, StructuredPostal.COUNTRY);
				address[1] = get(c, StructuredPostal.STREET);
				address[2] = get(c, StructuredPostal.CITY);
				address[3] = get(c, StructuredPostal.REGION);
				address[4] = get(c, StructuredPostal.POSTCODE);
			}
		}
	}

	/**
	 * Reads a column of the current row by name and turns a SQL null into an empty string, which
	 * first and putNext need because they call length() on stored values.
	 */
	private static String get(Cursor c, String column) {
		String value = c.getString(c.getColumnIndex(column));
		return value == null ? "" : value;
	}

	private static String first(String current, String value) {
		return current.length() > 0 ? current : value;
	}

	/**
	 * Fills the first empty slot and stops; when every slot is taken the value is dropped, and an
	 * empty value leaves the slot free for the next row.
	 */
	private static void putNext(String[] slots, String value) {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i].length() == 0) {
				slots[i] = value;
				return;
			}
		}
	}
}
