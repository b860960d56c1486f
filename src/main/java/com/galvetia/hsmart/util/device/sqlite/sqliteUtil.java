/*
 * Static helpers that copy server JSON into the app's local SQLite database and read query results
 * back out as JSON. selectQueryString and selectQuery run a SELECT and build a JSONArray of row
 * objects, while excuteQuery runs raw statements in one transaction. insertAS0001 and insertAP0001
 * take a response's body list and insert, update or delete rows by code inside a single
 * transaction, creating the table first if it is missing. insertAS0001 also mirrors each salon
 * into a device contact group through processContact, which reads and grows the shared
 * CONTACT_DATAS list that insertAS0001 loads beforehand and clears afterwards.
 */
package com.galvetia.hsmart.util.device.sqlite;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.format.DateFormat;

import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.view.AbstractActivity;
import com.galvetia.hsmart.util.device.contact.SearchHelperForDeviceContact;
import com.galvetia.hsmart.util.device.contact.SimpleContactData;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class sqliteUtil {
	private final static String DROP_TABLE = "drop table ";
	/**
	 * Device contacts already in the group, loaded at the start of insertAS0001 and searched by
	 * processContact and isContact; it stays null until the first non-empty salon sync, so
	 * processContact must not be called before that.
	 */
	private static ArrayList CONTACT_DATAS = null;

	// **********************************
	// *
	// * resultName - 검색결과를 담을 Json Object 이름을 설정한다.
	// * 빈스트링(Empty String)을 입력하면 기본으로 "result"이라고 설정 된다.
	// *
	// **********************************
	public static JSONObject selectQueryString(String dbPath, String dbName,
			String resultName, String pSql, String[] pWhere) {
		// Every value is read with getString, so numbers come back as JSON strings; any exception,
		// including a bad path or SQL, is only printed and the possibly empty rtnObj is returned.
		SQLiteDatabase mdb = null;
		JSONObject rtnObj = new JSONObject();

		try {
			// The path is plain concatenation, so dbPath must end with a separator, e.g.
			// "/data/db/" + "app.db".
			mdb = SQLiteDatabase.openDatabase(dbPath + dbName, null,
					SQLiteDatabase.OPEN_READWRITE);
			if (mdb != null) {
				Cursor cursor = mdb.rawQuery(pSql, pWhere);
				String[] cname = cursor.getColumnNames();
				int[] cindex = new int[cname.length];

				for (int i = 0; i < cname.length; i++) {
					cindex[i] = cursor.getColumnIndex(cname[i]);
				}

				JSONArray jsonArray = new JSONArray();
				// Only names longer than one character are used as the key; both "" and a single
				// letter such as "a" fall back to "result".
				if (resultName.length() > 1) {
					rtnObj.put(resultName, jsonArray);
				} else {
					rtnObj.put("result", jsonArray);
				}

				Logger.d("selectQueryString",
						"getCount:" + cursor.getCount());
				long cur = 0;
				// Each row becomes one object keyed by column name, appended in cursor order, so
				// the array order is the order the query returns.
				while (cursor.moveToNext()) {
					Logger.d("selectQueryString", "cur:" + cur++);
					JSONObject jsonObject = new JSONObject();
					for (int i = 0; i < cname.length; i++) {
						Logger.d("selectQueryString",
								"cur:"
										+ cname[i]
										+ cursor.getString(cindex[i]));
						jsonObject.put(cname[i], cursor.getString(cindex[i]));
					}
					jsonArray.put(jsonObject);
				}
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (mdb != null) {
				mdb.close();
			}
		}

		return rtnObj;
	}

	/**
	 * 작성된 쿼리를 실행하고 결과를 Json형태로 리턴한다.
	 * 
	 * @param dbPath
	 *            디비 경로
	 * @param dbName
	 *            디비이름
	 * @param schemaName
	 *            테이블 명
	 * @param pSql
	 *            실행할 쿼리
	 * @param pWhere
	 *            쿼리 파라미터
	 * @return 테이블 명을 키로 하는 결과 Json
	 */
	public static JSONObject selectQuery(String dbPath, String dbName,
			String schemaName, String pSql, String[] pWhere) {
		SQLiteDatabase mdb = null;
		JSONObject rtnObj = new JSONObject();

		try {
			mdb = SQLiteDatabase.openDatabase(dbPath + dbName, null,
					SQLiteDatabase.OPEN_READWRITE);
			if (mdb != null) {
				// The table's declared column types are read first so each selected column can be
				// written to JSON as a string or as an int.
				Cursor cursor = mdb.rawQuery("pragma table_info ("
						+ schemaName + ")", null);
				int type_index = cursor.getColumnIndex("type");
				int column_index = cursor.getColumnIndex("name");

				String[] tableColumnTypes = new String[cursor.getCount()];
				String[] tableColumnNames = new String[cursor.getCount()];
				int pCount = 0;
				while (cursor.moveToNext()) {
					tableColumnNames[pCount] = cursor.getString(column_index);
					tableColumnTypes[pCount++] = cursor.getString(type_index)
							.toLowerCase();
				}
				cursor.close();

				cursor = mdb.rawQuery(pSql, pWhere);
				String[] cname = cursor.getColumnNames();
				int[] cindex = new int[cname.length];
				// each selected column by its own name, typed as the table declares it
				String[] ctype = new String[cname.length];

				for (int i = 0; i < cname.length; i++) {
					cindex[i] = i;
					// A selected column is matched to its table column by exact name; an alias or
					// expression such as "count(*)" finds no match and gets an empty type.
					int t = java.util.Arrays.asList(tableColumnNames).indexOf(cname[i]);
					ctype[i] = t < 0 ? "" : tableColumnTypes[t];
				}
				int index = 0;
				JSONArray jsonArray = new JSONArray();
				rtnObj.put(schemaName, jsonArray);
				while (cursor.moveToNext()) {
					Logger.d("selectData",
							(index++) + "    " + cursor.getCount());
					JSONObject jsonObject = new JSONObject();
					for (int i = 0; i < cname.length; i++) {
						// Only columns declared "text" are kept as strings; every other type,
						// including the empty type of an unmatched column, goes through getInt, so
						// a REAL 2.5 becomes 2.
						if (ctype[i].toLowerCase().equals("text")) {
							jsonObject.put(cname[i], cursor.getString(cindex[i]));
						} else {

							jsonObject.put(cname[i], cursor.getInt(cindex[i]));

						}
					}
					jsonArray.put(jsonObject);
				}
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (mdb != null) {
				mdb.close();
			}
		}

		return rtnObj;
	}

	/**
	 * 전달된 쿼리들을 하나의 트랜잭션으로 실행한다.
	 * 
	 * @param dbPath
	 * @param dbName
	 * @param queries
	 */
	public static boolean excuteQuery(String dbPath, String dbName,
			String[] queries) {
		// Opening happens outside the try, so a missing database throws to the caller instead of
		// returning false.
		SQLiteDatabase mdb = SQLiteDatabase.openDatabase(dbPath + dbName, null,
				SQLiteDatabase.OPEN_READWRITE);

		try {
			mdb.beginTransaction();
			for (int i = 0; i < queries.length; i++) {
				try {
					mdb.execSQL(queries[i]);
				} catch (Exception e) {
					e.printStackTrace();
					// Returning here skips setTransactionSuccessful, so endTransaction in finally
					// rolls back every statement already run in this call.
					return false;
				}
			}

			// Reached only when all queries succeeded; an empty queries array commits nothing and
			// still returns true.
			mdb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mdb.endTransaction();
			mdb.close();
		}

		return true;
	}

	// AS0001 살롱 정보 응답
	public static boolean insertAS0001(String dbPath, String dbName,
			String pSalon, JSONObject jobj, Activity actv, String personType,
			String personAccount, String groupAccount, String groupType)
			throws Exception {

		// Columns bind by position: insert uses indexes 1 to 9, and the update reuses the same
		// order with salon_code bound again as index 10 for the WHERE clause.
		String sql = " INSERT  into table_salon "
				+ " (salon_name, salon_name_jaso, salon_code, salon_grade, tel, phone, salon_state_code, team_amos_flag, regdate ) "
				+ " values "
				+ " (?,?,?,?,?,?,?,?,?) ";

		String sql2_1 = " UPDATE table_salon "
				+ " SET salon_name=?, salon_name_jaso=?, salon_code=?, salon_grade=?, tel=?, phone=?, salon_state_code=?, team_amos_flag=?, regdate=? "
				+ " WHERE salon_code=? ";
		String sql2_2 = " DELETE FROM table_salon " + " WHERE salon_code=? ";

		String sql3 = " CREATE TABLE table_salon "
				+ " ( salon_name TEXT, salon_name_jaso TEXT, salon_code TEXT PRIMARY KEY, salon_grade TEXT, tel TEXT, phone TEXT, salon_state_code TEXT, team_amos_flag TEXT, regdate TEXT) ";

		// The whole sync runs in one transaction begun below; any exception is rethrown after
		// endTransaction in finally rolls it back.
		SQLiteDatabase mdb = SQLiteDatabase.openDatabase(dbPath + dbName, null,
				SQLiteDatabase.OPEN_READWRITE);

		Cursor mLogCursor = null;
		try {
			JSONObject jsonObj = jobj.getJSONObject("body");
			JSONArray jsonArray = null;

			jsonArray = jsonObj.getJSONArray("salon_list");

			int size = jsonArray.length();

			mdb.beginTransaction();

			// With an empty salon_list nothing is written, CONTACT_DATAS is left unchanged, and
			// the transaction ends without being marked successful.
			if (size > 0) {
				// 기기 연락처 그룹에 있는 기존 연락처 목록
				CONTACT_DATAS = SearchHelperForDeviceContact.getGroupContacts(
						actv, "10001");

				// One timestamp is taken for the whole batch, so every row written in this call
				// gets the same regdate.
				long now = System.currentTimeMillis();
				String strCurDate = (String) DateFormat.format("yyyyMMddhhmmss",
						new Date(now));
				// The table is created only when sqlite_master has no entry named table_salon, so
				// repeated syncs keep existing rows.
				Cursor test = mdb
						.rawQuery(
								"select * from sqlite_master where tbl_name = 'table_salon' ",
								null);
				if (!test.moveToNext()) {
					mdb.execSQL(sql3);
				}
				test.close();

				// 그룹 존재하지 않으면 만들어준다.
				if (!SearchHelperForDeviceContact.isGroup(actv, groupAccount,
						groupType)) {
					// The contact group must exist before processContact adds people to
					// groupAccount.
					SearchHelperForDeviceContact.addGroupContact(actv,
							groupAccount, groupType);
					Logger.d("SqliteUtil", "Create Group");
				} else {
					Logger.d("SqliteUtil", "preCreated Group");
				}

				// The row count chooses the path: an empty table takes the insert-only loop, which
				// skips the per-item existence query.
				String pSql = "select count(*) as Total from table_salon";

				mLogCursor = mdb.rawQuery(pSql, null);
				int column_index = mLogCursor.getColumnIndex("Total");
				int count = 0;
				boolean next = false;
				mLogCursor.moveToNext();
				count = mLogCursor.getInt(column_index);
				mLogCursor.close();
				mLogCursor = null;

				if (count > 0) {
					SQLiteStatement stat = mdb.compileStatement(sql2_1);
					SQLiteStatement stat_delete = mdb.compileStatement(sql2_2);
					SQLiteStatement stat2 = mdb.compileStatement(sql);

					String selectsql = " SELECT * FROM table_salon "
							+ " WHERE salon_code=" ;

					for (int i = 0; i < size; i++) {
						JSONObject jsonData = jsonArray.getJSONObject(i);

						next = false;
						// Each item is looked up by salon_code to decide between update and
						// insert; next is true when at least one row already exists.
						mLogCursor = mdb.rawQuery(selectsql + "? ",
								new String[] { jsonData.getString("salon_code") });
						if (mLogCursor.moveToNext()) {
							next = true;
						}
						mLogCursor.close();

						// An item flagged "D" is deleted only if its row exists; a "D" item with
						// no row falls through both branches and is ignored, with no contact or
						// dialog work.
						if (next
								&& jsonData.getString("receive_update_flag")
										.equals("D")) {
							// 삭제
							stat_delete.bindString(1,
									jsonData.getString("salon_code"));
							stat_delete.execute();
						} else if (!jsonData.getString("receive_update_flag").equals("D")) {
							if (next) {
								// update
								stat.bindString(1,
										jsonData.getString("salon_name"));
								stat.bindString(2, hangulToJaso(jsonData
										.getString("salon_name")));
								stat.bindString(3,
										jsonData.getString("salon_code"));
								stat.bindString(4,
										jsonData.getString("salon_grade"));
								stat.bindString(5, jsonData.getString("tel"));
								stat.bindString(6, jsonData.getString("phone"));
								stat.bindString(7,
										jsonData.getString("salon_state_code"));
								stat.bindString(8,
										jsonData.getString("team_amos_flag"));
								stat.bindString(9, strCurDate);
								stat.bindString(10,
										jsonData.getString("salon_code"));
								stat.execute();
							} else {
								// insert
								stat2.bindString(1,
										jsonData.getString("salon_name"));
								stat2.bindString(2, hangulToJaso(jsonData
										.getString("salon_name")));
								stat2.bindString(3,
										jsonData.getString("salon_code"));
								stat2.bindString(4,
										jsonData.getString("salon_grade"));
								stat2.bindString(5, jsonData.getString("tel"));
								stat2.bindString(6, jsonData.getString("phone"));
								stat2.bindString(7,
										jsonData.getString("salon_state_code"));
								stat2.bindString(8,
										jsonData.getString("team_amos_flag"));
								stat2.bindString(9, strCurDate);
								stat2.executeInsert();
							}
							// The contact is refreshed for every inserted or updated salon, but
							// not for deletions, so deleted salons keep their device contacts.
							processContact(actv, personType, personAccount,
									groupAccount, groupType, jsonData);

							setMessageDlg(
									actv,
									"["
											+ jsonData.getString("salon_code")
											+ "]"
											+ jsonData.getString("salon_name"));

						}
					}

					// It is necessary to set transaction's result.
					mdb.setTransactionSuccessful();

					stat2.close();
					stat.close();
					stat_delete.close();

				} else {

					// The table is empty here, so every item not flagged "D" is inserted without a
					// lookup.
					SQLiteStatement stat2 = mdb.compileStatement(sql);

					for (int i = 0; i < size; i++) {
						JSONObject jsonData = jsonArray.getJSONObject(i);
						if (jsonData.getString("receive_update_flag").equals(
								"D")) {
							continue;
						} else {

							stat2.bindString(1,
									jsonData.getString("salon_name"));
							stat2.bindString(2, hangulToJaso(jsonData
									.getString("salon_name")));
							stat2.bindString(3,
									jsonData.getString("salon_code"));
							stat2.bindString(4,
									jsonData.getString("salon_grade"));
							stat2.bindString(5, jsonData.getString("tel"));
							stat2.bindString(6, jsonData.getString("phone"));
							stat2.bindString(7,
									jsonData.getString("salon_state_code"));
							stat2.bindString(8,
									jsonData.getString("team_amos_flag"));
							stat2.bindString(9, strCurDate);
							stat2.executeInsert();

							processContact(actv, personType, personAccount,
									groupAccount, groupType, jsonData);
							Logger.d("insertAS0001", "add ========= " + i);

							setMessageDlg(
									actv,
									"["
											+ jsonData.getString("salon_code")
											+ "]"
											+ jsonData.getString("salon_name"));

						}
					}

					// It is necessary to set transaction's result.
					mdb.setTransactionSuccessful();

					stat2.close();

				}

				// Cleared only on the success path; if an exception is thrown first, the list
				// keeps this batch's entries until the next load replaces it.
				CONTACT_DATAS.clear();

			} // end if

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			mdb.endTransaction();
			mdb.close();
		}
		return true;
	}

	// AP0001 제품 정보 응답
	public static boolean insertAP0001(String dbPath, String dbName,
			String pAmos, JSONObject jobj, Activity actv) throws Exception {
		// Price and quantity fields are bound with bindLong from getInt, matching the integer
		// columns in the CREATE statement, and every other field is bound as text.
		String sql = "INSERT INTO table_product_2 (unit_price_b, product_name, product_name_jaso, product_code, barcode, "
				+ "unit_price_c, regdate, product_grade, product_category, sbox_qty, qty_per_box, i_barcode_flag ) "
				+ "values (?,?,?,?,?,?,?,?,?,?,?,?)";

		String sql2_1 = " UPDATE table_product_2 "
				+ " SET unit_price_b=?, product_name=?, product_name_jaso=?, product_code=?, barcode=?, "
				+ "unit_price_c=?, regdate=?,  product_grade=?, product_category=?, sbox_qty=?, qty_per_box=?, i_barcode_flag=? "
				+ " WHERE product_code=? ";
		String sql2_2 = " DELETE FROM table_product_2 " + " WHERE product_code=? ";

		// product_code is the primary key, so the insert path relies on the preceding existence
		// lookup to avoid duplicates when the table already has rows.
		String sql3 = "CREATE TABLE table_product_2 (unit_price_b integer, product_name TEXT, product_name_jaso TEXT, product_code TEXT PRIMARY KEY, "
				+ "barcode TEXT, unit_price_c integer, regdate TEXT, product_grade TEXT, product_category TEXT, "
				+ "sbox_qty integer, qty_per_box integer, i_barcode_flag TEXT )";

		SQLiteDatabase mdb = SQLiteDatabase.openDatabase(dbPath + dbName, null,
				SQLiteDatabase.OPEN_READWRITE);

		Cursor mLogCursor = null;

		try {
			JSONObject jsonObj = jobj.getJSONObject("body");
			JSONArray jsonArray = null;

			jsonArray = jsonObj.getJSONArray("product_list");

			int size = jsonArray.length();

			mdb.beginTransaction();

			if (size > 0) {
				long now = System.currentTimeMillis();
				String strCurDate = (String) DateFormat.format("yyyyMMddhhmmss",
						new Date(now));
				Cursor test = mdb
						.rawQuery(
								"select * from sqlite_master where tbl_name = 'table_product_2' ",
								null);
				if (!test.moveToNext()) {
					mdb.execSQL(sql3);
				}

				test.close();

				String pSql = "select count(*) as Total from table_product_2";
				mLogCursor = mdb.rawQuery(pSql, null);
				int column_index = mLogCursor.getColumnIndex("Total");
				int count = 0;
				boolean next = false;
				mLogCursor.moveToNext();
				count = mLogCursor.getInt(column_index);
				mLogCursor.close();
				mLogCursor = null;

				// This follows the same per-item delete, update or insert rule as insertAS0001 but
				// makes no contact changes.
				if (count > 0) {
					SQLiteStatement stat = mdb.compileStatement(sql2_1);
					SQLiteStatement stat_delete = mdb.compileStatement(sql2_2);

					SQLiteStatement stat2 = mdb.compileStatement(sql);
					JSONObject jsonData = null;

					String selectsql = " SELECT * FROM table_product_2 "
							+ " WHERE product_code=";

					for (int i = 0; i < size; i++) {
						jsonData = jsonArray.getJSONObject(i);

						next = false;
						// The code is passed as a bound argument, so the lookup finds an existing
						// product by exact product_code.
						mLogCursor = mdb.rawQuery(selectsql + "? ",
								new String[] { jsonData.getString("product_code") });
						if (mLogCursor.moveToNext()) {
							next = true;
						}
						mLogCursor.close();

						if (next
								&& jsonData.getString("receive_update_flag")
										.equals("D")) {
							// 삭제
							stat_delete.bindString(1,
									jsonData.getString("product_code"));
							stat_delete.execute();

						} else if (!jsonData.getString("receive_update_flag").equals("D")) {
							// In the update, product_code is bound twice, as the new value at
							// index 4 and as the WHERE key at index 13.
							if (next) {
								// update
								stat.bindLong(1,
										jsonData.getInt("unit_price_b"));
								stat.bindString(2,
										jsonData.getString("product_name"));
								stat.bindString(3, hangulToJaso(jsonData
										.getString("product_name")));
								stat.bindString(4,
										jsonData.getString("product_code"));
								stat.bindString(5,
										jsonData.getString("barcode"));
								stat.bindLong(6,
										jsonData.getInt("unit_price_c"));
								stat.bindString(7, strCurDate);
								stat.bindString(8,
										jsonData.getString("product_grade"));
								stat.bindString(9,
										jsonData.getString("product_category"));
								stat.bindLong(10, jsonData.getInt("sbox_qty"));
								stat.bindLong(11,
										jsonData.getInt("qty_per_box"));
								stat.bindString(12,
										jsonData.getString("i_barcode_flag"));
								stat.bindString(13,
										jsonData.getString("product_code"));
								stat.execute();

							} else {
								// insert
								stat2.bindLong(1,
										jsonData.getInt("unit_price_b"));
								stat2.bindString(2,
										jsonData.getString("product_name"));
								stat2.bindString(3, hangulToJaso(jsonData
										.getString("product_name")));
								stat2.bindString(4,
										jsonData.getString("product_code"));
								stat2.bindString(5,
										jsonData.getString("barcode"));
								stat2.bindLong(6,
										jsonData.getInt("unit_price_c"));
								stat2.bindString(7, strCurDate);
								stat2.bindString(8,
										jsonData.getString("product_grade"));
								stat2.bindString(9,
										jsonData.getString("product_category"));
								stat2.bindLong(10, jsonData.getInt("sbox_qty"));
								stat2.bindLong(11,
										jsonData.getInt("qty_per_box"));
								stat2.bindString(12,
										jsonData.getString("i_barcode_flag"));
								stat2.executeInsert();
							}
						}
					}

					// It is necessary to set transaction's result.
					mdb.setTransactionSuccessful();
					// Unlike the salon sync, the dialog is set once after the loop, showing only
					// the last item in the list, whatever its flag.
					setMessageDlg(
							actv,
							"["
									+ jsonData.getString("product_code")
									+ "]"
									+ jsonData.getString("product_name"));
					stat2.close();
					stat.close();
					stat_delete.close();

				} else {
					// The empty-table path inserts every item not flagged "D" and shows no dialog.
					SQLiteStatement stat2 = mdb.compileStatement(sql);

					for (int i = 0; i < size; i++) {
						JSONObject jsonData = jsonArray.getJSONObject(i);
						if (jsonData.getString("receive_update_flag").equals(
								"D")) {
							continue;
						} else {
							stat2.bindLong(1, jsonData.getInt("unit_price_b"));
							stat2.bindString(2,
									jsonData.getString("product_name"));
							stat2.bindString(3, hangulToJaso(jsonData
									.getString("product_name")));
							stat2.bindString(4,
									jsonData.getString("product_code"));
							stat2.bindString(5, jsonData.getString("barcode"));
							stat2.bindLong(6, jsonData.getInt("unit_price_c"));
							stat2.bindString(7, strCurDate);
							stat2.bindString(8,
									jsonData.getString("product_grade"));
							stat2.bindString(9,
									jsonData.getString("product_category"));
							stat2.bindLong(10, jsonData.getInt("sbox_qty"));
							stat2.bindLong(11, jsonData.getInt("qty_per_box"));
							stat2.bindString(12,
									jsonData.getString("i_barcode_flag"));
							stat2.executeInsert();

						}

					}

					// It is necessary to set transaction's result.
					mdb.setTransactionSuccessful();

					stat2.close();

				}
			} // end if

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			mdb.endTransaction();
			mdb.close();
		}
		return true;
	}

	// 한글을 초성으로 변환하여 리턴한다.
	public static String hangulToJaso(String s) {
		// Syllables in the Hangul block from 0xAC00 to 0xD7A3 are each built from 19 leading, 21
		// vowel and 28 trailing parts, so dividing the offset by 21 * 28 gives the
		// leading-consonant index.
		final int SBase = 0xAC00;

		final char chosung[] = { 0x3131, 0x3132, 0x3134, 0x3137, 0x3138,
				0x3139, 0x3141, 0x3142, 0x3143, 0x3145, 0x3146, 0x3147,
				0x3148, 0x3149, 0x314A, 0x314B, 0x314C, 0x314D, 0x314E };
		// 초성 (=Leading Consonant)

		final char jungsung[] = { 0x314F, 0x3150, 0x3151, 0x3152, 0x3153,
				0x3154, 0x3155, 0x3156, 0x3157, 0x3158, 0x3159, 0x315A, 0x315B,
				0x315C, 0x315D, 0x315E, 0x315F, 0x3160, 0x3161, 0x3162, 0x3163 };
		// 중성 (=Vowel)

		final char jongsung[] = new char[27 + 1];
		// 종성 (=Trailing Consonant)
		jongsung[1] = 0x3131;
		jongsung[2] = 0x3132;
		jongsung[3] = 0x3133;
		jongsung[4] = 0x3134;
		jongsung[5] = 0x3135;
		jongsung[6] = 0x3136;
		jongsung[7] = 0x3137;
		jongsung[8] = 0x3139;
		jongsung[9] = 0x313A;
		jongsung[10] = 0x313B;
		jongsung[11] = 0x313C;
		jongsung[12] = 0x313D;
		jongsung[13] = 0x313E;
		jongsung[14] = 0x313F;
		jongsung[15] = 0x3140;
		jongsung[16] = 0x3141;
		jongsung[17] = 0x3142;
		jongsung[18] = 0x3144;
		jongsung[19] = 0x3145;
		jongsung[20] = 0x3146;
		jongsung[21] = 0x3147;
		jongsung[22] = 0x3148;
		jongsung[23] = 0x314A;
		jongsung[24] = 0x314B;
		jongsung[25] = 0x314C;
		jongsung[26] = 0x314D;
		jongsung[27] = 0x314E;

		String r = "";

		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			// Characters outside the syllable block, such as Latin letters, digits and spaces, are
			// copied unchanged.
			if (ch >= SBase && ch <= 0xD7A3) {
				int UniChar = ch - SBase;
				// Example: ch = 0xAC00 + 600 gives UniChar 600, and 600 / 588 = 1, so chosung[1]
				// is appended; the vowel and trailing parts are dropped.
				int cho = UniChar / (21 * 28);
				r += chosung[cho];
			} else {
				r += ch;
			}
		}
		return r;

	}

	/**
	 * Mirrors one salon into the device contacts as "[salon_code]salon_name", with its phone and
	 * tel numbers, in groupAccount; CONTACT_DATAS must already be loaded.
	 */
	public static void processContact(Activity actv, String personType,
			String personAccount, String groupAccount, String groupType,
			JSONObject jsonData) throws Exception {

		SimpleContactData Cdata = null;

		// The display label doubles as the match key, so a salon whose name changes no longer
		// matches its old contact.
		String phoneID = new String("[" + jsonData.getString("salon_code")
				+ "]" + jsonData.getString("salon_name"));
		
		// 이미 있는 연락처는 지우고 다시 추가한다.
		if((Cdata = isContact(phoneID)) != null){
			SearchHelperForDeviceContact.deletePerson(actv, Cdata.getContactId(), Cdata.getDisplayName());
		}
		else {
			// Recording the new label lets later items with the same label in the same batch find
			// this entry, whose contact id is null.
			CONTACT_DATAS.add(new SimpleContactData(null, phoneID));
			Logger.d("processContact", "CONTACT_DATAS Add: " + phoneID);
		}

		// The contact is always added after the optional delete, so an existing entry is replaced
		// rather than duplicated.
		SearchHelperForDeviceContact.addPersonContact(actv, personType,
				personAccount, phoneID, jsonData.getString("phone"),
				jsonData.getString("tel"), groupAccount);

	}

	/**
	 * Does nothing for a null activity; any other activity must be an AbstractActivity, or the
	 * cast in run fails on the UI thread.
	 */
	private static void setMessageDlg(final Activity actv, final String str) {
		if (actv == null) {
			return;
		}

		// Dialog calls are posted to the UI thread because this method is called from the sync
		// loops.
		actv.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((AbstractActivity) actv)
						.showDialog(AbstractActivity.DIALOG_ID_PROGRESS_DEFAULT);
				((AbstractActivity) actv).getDlg().setMessage(str);

			}
		});

	}// end

	// 기기 연락처 목록에서 표시 이름이 같은 연락처 찾기
	private static SimpleContactData isContact(String phoneId) {

		// Linear scan by exact display name, returning the first match, or null when none matches.
		for (int i = 0; i < CONTACT_DATAS.size(); i++) {
			if (phoneId
					.equals(((SimpleContactData) CONTACT_DATAS.get(i))
							.getDisplayName())) {
				return (SimpleContactData) CONTACT_DATAS.get(i);
			}
		}

		return null;
	}

}
