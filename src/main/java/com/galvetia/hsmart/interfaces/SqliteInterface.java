/*
 * Wraps one shared Android SQLite connection for callers that pass SQL and parameters as strings
 * and get JSON text back. All state is static: the open handle, the last opened name used for
 * reopening, the transaction flag and the batch-running flag. Every instance and caller therefore
 * sees the same database. A caller opens a database first; when none is open, query and statement
 * methods report failure in their result instead of throwing. Commit and rollback end the
 * transaction and then reopen the same file by the recorded name. Every result has the shape
 * {rows, success, error:{code, message}}, with success starting false and set true only after the
 * work completes.
 */
package com.galvetia.hsmart.interfaces;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.galvetia.hsmart.configuration.provider.LocalFileProviderHsmart;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.def.Def;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SqliteInterface {
	
	private static SqliteInterface	_instance = new SqliteInterface();				
	/**
	 * Prefix put in front of names that do not contain "sdcard"; setContext replaces it, and every
	 * later open reads it.
	 */
	private static String			strContext = LocalFileProviderHsmart.URI_PREFIX;		
	private static String			DbName = "bizmob";							
	/**
	 * Name or path of the most recent open; commit and rollback reopen by it, so it must stay in a
	 * form openDatabase accepts.
	 */
	private static String			laststDbName = "bizmob";					
	private static SQLiteDatabase	db = null;								
	/**
	 * Tracks whether beginTransaction has run without a matching end, commit or rollback; only
	 * beginTransaction acts on it, while the others just log when it is false.
	 */
	private static boolean			btransaction = false;					
	/**
	 * Set for the duration of executeBatchSql and cleared on every return path; read through
	 * isRunBatchSql.
	 */
	private static boolean			isExecuteBatchSql = false;				

	private static String	TAG = "SqliteInterface";


	/**
	 * Flag values for SQLiteDatabase.openDatabase; only CREATE_IF_NECESSARY is passed, so a
	 * missing database file is created.
	 */
	public final	int	CREATE_IF_NECESSARY					= 0x10000000;
	public final	int	OPEN_READONLY						= 0x00000001;
	public final	int	OPEN_READWRITE						= 0x00000000;
	public final	int	NO_LOCALIZED_COLLATORS				= 0x00000010 ;
	public final	int	SQLITE_MAX_LIKE_PATTERN_LENGTH		= 50000;
	
	/**
	 * Codes written to error.code; only UNKNOWN_ERR (no open database) and SYNTAX_ERR (any
	 * exception while parsing, binding or running SQL) are produced here.
	 */
	public final int UNKNOWN_ERR			= 0;  
	public final int DATABASE_ERR			= 1;  
	public final int VERSION_ERR			= 2;  
	public final int TOO_LARGE_ERR			= 3;  
	public final int QUOTA_ERR				= 4;  
	public final int SYNTAX_ERR				= 5;  
	public final int CONSTRAINT_ERR			= 6;  
	public final int TIME_ERR				= 7;  
	
	public final String SUCCESS	= "success";
	public final String ROWS	= "rows";
	public final String ERROR	= "error";
	public final String CODE	= "code";
	public final String MESSAGE	= "message";
	
	public final String MSGERR1 = "데이터베이스 오픈이 필요합니다.";
	public final String MSGERR2 = "데이터 조회중 오류가 발생했습니다.";
	public final String MSGERR3 = "배치 데이터가 없습니다.";

	/**
	 * The instance is created at class load, and all fields holding state are static, so the
	 * instance carries only the constants.
	 */
	public static SqliteInterface getInstance(){
		
		if (_instance == null) {
			_instance = new SqliteInterface();
		}
		return _instance;
	}

	
	public void setContext(	String strValue) {
		strContext = strValue;
	}
	
	
	/**
	 * Closes any current handle before opening, which also closes a handle obtained earlier from
	 * getDatabaseHandle. Example: "/sdcard/app/data.db" is opened as given, while "data.db" is
	 * opened as strContext + "data.db".
	 */
	public boolean openDatabase(String strDBname) {
		
		if (db != null) {
			db.close();
			Logger.d(TAG, "already open!!  - close and reopen");
		}

		laststDbName = strDBname;

		// Names containing "sdcard" are used as full paths; others are prefixed with the app location
		if (laststDbName.contains("sdcard")) {
			
			db = SQLiteDatabase.openDatabase(laststDbName, null, CREATE_IF_NECESSARY);
			Logger.d(TAG, "openDatabase (" + laststDbName + ") : " + db.toString());
		} else {
			
			db = SQLiteDatabase.openDatabase(strContext + laststDbName, null, CREATE_IF_NECESSARY);
			Logger.d(TAG, "openDatabase (" + strContext + laststDbName + ") : " + db.toString());
		}

		if (db == null) {
			return	false;
		}
		return	true;
	}
	
	
	/**
	 * Same path rule as openDatabase(String), applied to the fixed default name "bizmob". That
	 * name has no "sdcard", so it is always prefixed with strContext; it is also recorded for
	 * later reopening.
	 */
	public boolean openDatabase() {
		
		if (db != null) {
			db.close();
			Logger.d(TAG, "already open!!  - close and reopen");
		}
		laststDbName = DbName;
		if (laststDbName.contains("sdcard")) {
			
			db = SQLiteDatabase.openDatabase(laststDbName, null, CREATE_IF_NECESSARY);
			Logger.d(TAG, "openDatabase (" + laststDbName + ") : " + db.toString());
		} else {
			
			db = SQLiteDatabase.openDatabase(strContext + laststDbName, null, CREATE_IF_NECESSARY);
			Logger.d(TAG, "openDatabase (" + strContext + laststDbName + ") : " + db.toString());
		}
		Logger.d(TAG, "openDatabase (" + strContext + laststDbName + ") : " + db.toString());
		
		if (db == null) {
			return false;
		}
		return	true;
	}
	
	
	/**
	 * Returns true whether or not a handle was open, so repeated calls are harmless; afterwards
	 * every query method reports MSGERR1 until the next open.
	 */
	public boolean closeDatabase() {
		
		if (db == null) {
			Logger.d(TAG, "already closed!!");
			return	true;
		}
		db.close();
		db = null;
		Logger.d(TAG, "closeDatabase!!");
		return	true;
	}
	
	
	/**
	 * The returned handle is the shared one; commit, rollback and any reopen close it, so callers
	 * should not keep it across those calls.
	 */
	public SQLiteDatabase getDatabaseHandle() {
		Logger.d(TAG, "Handle : " + db);
		return	db;
	}
	
	
	public boolean beginTransaction() {
		if (db == null) {
			Logger.d(TAG, "beginTransaction sqliteDb==null");
			return	false;
		}
		try {

			// A second begin ends the pending transaction first; that transaction was not marked
			// successful, so Android discards its changes before the new one starts.
			if (btransaction) {
				Logger.d(TAG, "already started!!");
				db.endTransaction();
			}

			btransaction = true;
			db.beginTransaction();
			Logger.d(TAG, "beginTransaction!!");
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Ends without setTransactionSuccessful, so Android discards the pending transaction's
	 * changes.
	 */
	public void endTransaction() {
		if (db == null)
		{
			Logger.d(TAG, "endTransaction sqliteDb==null");
			return;
		}

		db.endTransaction();
		btransaction = false;
		Logger.d(TAG, "endTransaction");

	}
	
	
	public boolean commit() {
		
		if (db == null) {
			Logger.d(TAG, "commit sqliteDb == null");
			return false;
		}
		if (!btransaction) {
			Logger.d(TAG, "commit  btransaction == false");
		}

		try {
			// Marking success before endTransaction is what makes Android keep the changes; ending
			// without it would discard them.
			db.setTransactionSuccessful();
			db.endTransaction();
			btransaction = false;

			openDatabase(laststDbName); // closes and reopens by the same path rule
			
			Logger.d(TAG, "commit");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Same steps as commit, kept as a second entry point.
	 */
	public boolean commitTransaction() {
		
		if (db == null) {
			Logger.d(TAG, "commit sqliteDb == null");
			return false;
		}
		if (!btransaction) {
			Logger.d(TAG, "commit  btransaction == false");
		}

		try {
			db.setTransactionSuccessful();
			db.endTransaction();
			btransaction = false;

			openDatabase(laststDbName); // closes and reopens by the same path rule
			
			Logger.d(TAG, "commit");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	
	public boolean rollback() {
		Logger.d(TAG, "rollback Enter");

		if (db == null) {
			
			Logger.d(TAG, "rollback sqliteDb == null");
			return	false;
		}

		try {
			
			if (!btransaction)
				Logger.d(TAG, "rollback  btransaction == false");

			btransaction = false;

			// Ending without setTransactionSuccessful discards every change made since
			// beginTransaction.
			db.endTransaction();

			openDatabase(laststDbName); // closes and reopens by the same path rule
			
			Logger.d(TAG, "rollback");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	
	/**
	 * Same steps as rollback, kept as a second entry point.
	 */
	public boolean rollbackTransaction() {
		Logger.d(TAG, "rollback Enter");

		if (db == null) {
			
			Logger.d(TAG, "rollback sqliteDb == null");
			return	false;
		}

		try {
			
			if (!btransaction)
				Logger.d(TAG, "rollback  btransaction == false");

			btransaction = false;

			db.endTransaction();

			openDatabase(laststDbName); // closes and reopens by the same path rule
			
			Logger.d(TAG, "rollback");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	
	/**
	 * Runs the query without bind arguments and copies every row into rows. Each value is read
	 * with getString, so numbers come back as text and SQL NULL becomes the string "null".
	 * Example: a row id=1, name NULL yields {"id":"1","name":"null"}.
	 */
	public  String executeSelect(String strSql) {
		Logger.d(TAG, "executeSelect:" + strSql);
		
		JSONObject		joReturn = new JSONObject();			
		JSONObject		joError  = new JSONObject();			
		JSONArray		jaRows   = new JSONArray();
		Cursor			cursor = null;
		
		
		try {
			joReturn.put(ROWS, jaRows);
			joReturn.put(SUCCESS,	false);
			joReturn.put(ERROR,		joError);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		if (db == null) {
			try {
				joError.put(CODE,		UNKNOWN_ERR);
				joError.put(MESSAGE,	MSGERR1);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Logger.d(TAG, joReturn.toString());
			return joReturn.toString();
		}

		try {
			cursor = db.rawQuery(strSql, null);

			String[] columnNames = cursor.getColumnNames();
			// Column indexes are looked up once per query rather than once per row.
			int[] colIndexes = new int[columnNames.length];

			for (int i = 0; i < columnNames.length; i++) {
				colIndexes[i] = cursor.getColumnIndex(columnNames[i]);
			}
			
			Logger.d(TAG, "getCount: " + strSql + cursor.getCount());
			
			while (cursor.moveToNext()) {
				JSONObject joRow = new JSONObject();

				for (int i = 0; i < columnNames.length; i++) {
					
					
					if (cursor.getString(colIndexes[i]) != null) {
						
						joRow.put(columnNames[i], cursor.getString(colIndexes[i]));
					} else {
						joRow.put(columnNames[i], "null");
					}
				}
				
				// Per-row logging is gated by the configured log level, because it can produce a
				// lot of output.
				if (Def.LOG_LEVEL < Logger.DEBUG) { Logger.d(TAG, joRow.toString()); }
				
				jaRows.put(joRow);
			}
			
			joReturn.put(SUCCESS, true);

		} catch (Exception e) {
			e.printStackTrace();
			
			try {
				joError.put(CODE,		SYNTAX_ERR);
				joError.put(MESSAGE,	e.getMessage());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Logger.d(TAG, joReturn.toString());
		} finally {
			// The cursor is closed on both the success and the failure path.
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return joReturn.toString();
	}
	
	
	/**
	 * strParam must be JSON array text, and every element is turned into a string bind argument.
	 * Example: [5,"x"] binds "5" and "x"; [] passes null, meaning no arguments. Rows are built the
	 * same way as in executeSelect(String).
	 */
	public String executeSelect(String strSql, String strParam) {
		
		JSONObject		joReturn = new JSONObject();			
		JSONObject		joError  = new JSONObject();
		JSONArray		jaRows   = new JSONArray();
		JSONArray		jaParams = null;
		Cursor			cursor = null;
		String			rawQuery = strSql;
		
		
		try {
			joReturn.put(ROWS, jaRows);
			joReturn.put(SUCCESS,	false);
			joReturn.put(ERROR,		joError);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		if (db == null) {
			try {
				joError.put(CODE,		UNKNOWN_ERR);
				joError.put(MESSAGE,	MSGERR1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Logger.d(TAG, joReturn.toString());
			return joReturn.toString();
		}
		
		Logger.d(TAG, "executeSelect:" + strSql + "    " + strParam);
		
		try {
			// A malformed parameter string returns SYNTAX_ERR before any query runs.
			jaParams = new JSONArray(strParam);
		} catch (JSONException e1) {
			e1.printStackTrace();
			
			try {
				joError.put(CODE,		SYNTAX_ERR);
				joError.put(MESSAGE,	e1.getMessage());
			} catch (JSONException e2) {e2.printStackTrace();}
			Logger.d(TAG, joReturn.toString());
			return joReturn.toString();
		}
		
		
		String[] strArray = null;
		try {
			int paramLength = jaParams.length();
			if(paramLength > 0) {
				strArray = new String[paramLength];
				for(int i = 0; i < paramLength; i++) {
					strArray[i] = jaParams.get(i) + "";
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			
			try {
				joError.put(CODE, SYNTAX_ERR);
				joError.put(MESSAGE, e.getMessage());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Logger.d(TAG, joReturn.toString());
			return joReturn.toString();
		}
		
		
		try {
			cursor = db.rawQuery(rawQuery, strArray);
			String[] columnNames = cursor.getColumnNames();
			int[] colIndexes = new int[columnNames.length];
			
			for (int i = 0; i < columnNames.length; i++) {
				colIndexes[i] = cursor.getColumnIndex(columnNames[i]);
			}
			joReturn.put(ROWS, jaRows);
			
			Logger.d(TAG, "getCount:" + cursor.getCount());
			
			long count = 0;
			while (cursor.moveToNext()) {
				JSONObject joRow = new JSONObject();
				
				for (int i = 0; i < columnNames.length; i++) {
					
					if(cursor.getString(colIndexes[i]) != null) {
						
						joRow.put(columnNames[i], cursor.getString(colIndexes[i]));
					}else{
						joRow.put(columnNames[i], "null");
					}
				}
				
				if (Def.LOG_LEVEL < Logger.DEBUG) {
					// count advances only when row logging is on, because the increment sits
					// inside the log call.
					Logger.d(TAG, (count++) + ":" + joRow.toString());
				}
				
				jaRows.put(joRow);
			}
			joReturn.put(SUCCESS, true);
			cursor.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			
			try {
				joError.put(CODE, SYNTAX_ERR);
				joError.put(MESSAGE, e.getMessage());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Logger.d(TAG, joReturn.toString());
			return joReturn.toString();
		}
		if (Def.LOG_LEVEL < Logger.DEBUG) {
			Logger.d(TAG, joReturn.toString());
		}
		return joReturn.toString();
	}
	
	
	/**
	 * Runs one statement through execSQL, which returns nothing, so on success rows holds a single
	 * true.
	 */
	public String executeSql(String strSql) {
		if (Def.LOG_LEVEL < Logger.DEBUG) {
			Logger.d(TAG,"executeSql:" + strSql);
		}

		
		JSONObject		joReturn = new JSONObject();			
		JSONObject		joError  = new JSONObject();			
		JSONArray		jaRows   = new JSONArray();
		
		
		try {
			joReturn.put(ROWS,	jaRows);
			joReturn.put(SUCCESS,	false);
			joReturn.put(ERROR,		joError);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		if (db == null) {
			Logger.d(TAG,"executeSelect need to open db!!");
			try {
				joError.put(CODE,		UNKNOWN_ERR);
				joError.put(MESSAGE,	MSGERR1);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Logger.d(TAG,joReturn.toString());
			return	joReturn.toString();
		}
		
		try
		{
			db.execSQL(strSql);
			joReturn.put(SUCCESS, true);
			jaRows.put(true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			try {
				joError.put(CODE,		SYNTAX_ERR);
				joError.put(MESSAGE,	e.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Logger.d(TAG,joReturn.toString());
			return joReturn.toString();
		}
		
		return	joReturn.toString();
	}
	
	
	/**
	 * Compiles strSql once and binds each element of the strParam JSON array at position i + 1,
	 * because SQLite bind indexes start at 1.
	 */
	public String executeSql(String strSql, String strParam) {
		if (Def.LOG_LEVEL < Logger.DEBUG) {
			Logger.d(TAG,"executeSql:" + strSql + "   " + strParam); 
		}
		JSONObject		joReturn	= new JSONObject();
		JSONObject		joError 	= new JSONObject();
		JSONArray		jaRows		= new JSONArray();
		JSONArray		jaParam		= null;
		SQLiteStatement	statement	= null;
		
		
		try {
			joReturn.put(ROWS,		jaRows);
			joReturn.put(SUCCESS,	false);
			joReturn.put(ERROR,		joError);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (db == null) {
			Logger.d(TAG,"executeSelect need to open db!!");
			
			try {
				joError.put(CODE,		UNKNOWN_ERR);
				joError.put(MESSAGE,	MSGERR1);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return joReturn.toString();
		}
		
		
		try {
			jaParam = new JSONArray(strParam);
		} catch (JSONException e1) {
			e1.printStackTrace();
			try {
				joError.put(CODE,		SYNTAX_ERR);
				joError.put(MESSAGE,	e1.toString());
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			Logger.d(TAG,joReturn.toString());
			return joReturn.toString();
		}
		
		int nParamCount = jaParam.length();
		
		
		try {
			statement = db.compileStatement(strSql);
			for (int i = 0; i < nParamCount; i++) {
				// The element type decides the bind: a String binds text, JSON null
				// (JSONObject.NULL, which equals null) binds NULL, a Double binds a real, and
				// anything else is read with getLong. Example: ["a", null, 1.5, 3] binds "a",
				// NULL, 1.5 and 3 to positions 1 to 4.
				if (jaParam.get(i) instanceof String) {
					statement.bindString(i + 1, jaParam.getString(i));
				} else if (jaParam.get(i).equals(null)) {
					statement.bindNull(i + 1);
				} else if (jaParam.get(i) instanceof Double) {
					statement.bindDouble(i + 1, jaParam.getDouble(i));
				} else {
					statement.bindLong(i + 1, jaParam.getLong(i));
				}
			}
			statement.execute();
			joReturn.put(SUCCESS, true);
			jaRows.put(true);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				joError.put(CODE,		SYNTAX_ERR);
				joError.put(MESSAGE,	e.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Logger.d(TAG,joReturn.toString());
		}finally{
			// The statement is closed whether execution succeeded or not.
			if(statement != null){
				statement.close();
			}
		}
		return joReturn.toString();
	}
	
	
	/**
	 * strParam is a JSON array of rows, each itself an array of bind values using the same type
	 * rules as executeSql. One compiled statement is rebound and executed per row. Example:
	 * [[1,"a"],[2,"b"]] runs the statement twice and returns rows [true,true].
	 */
	public String executeBatchSql(String strSql, String strParam) {
		if (Def.LOG_LEVEL < Logger.DEBUG) {
			Logger.d(TAG,"executeBatchSql:" + strSql + "   " + strParam); 
		}
		JSONObject		joReturn	= new JSONObject();
		JSONObject		joError 	= new JSONObject();
		JSONArray		jaRows		= new JSONArray();
		JSONArray		jaParam		= null;
		SQLiteStatement	statement	= null;
		
		// Reported through isRunBatchSql() while the batch is running
		isExecuteBatchSql = true;
		
		try {
			joReturn.put(ROWS,		jaRows);
			joReturn.put(SUCCESS,	false);
			joReturn.put(ERROR,		joError);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (db == null) {
			Logger.d(TAG,"executeSelect need to open db!!");
			
			try {
				joError.put(CODE,		UNKNOWN_ERR);
				joError.put(MESSAGE,	MSGERR1);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Logger.d(TAG,joReturn.toString());
			isExecuteBatchSql = false;
			return joReturn.toString();
		}
		
		
		try {
			jaParam = new JSONArray(strParam);
		} catch (JSONException e1) {
			e1.printStackTrace();
			try {
				joError.put(CODE,		SYNTAX_ERR);
				joError.put(MESSAGE,	e1.toString());
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			Logger.d(TAG,joReturn.toString());
			isExecuteBatchSql = false;
			return joReturn.toString();
		}
		
		int nRowCount = jaParam.length();

		
		// An empty batch counts as success with no rows and never compiles the statement.
		if(nRowCount <= 0)
		{
			Logger.d(TAG,"rowCount is 0!!");
			try {
				joReturn.put(SUCCESS, true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Logger.d(TAG,joReturn.toString());
			isExecuteBatchSql = false;
			return joReturn.toString();
		}
		
		
		try {
			
			statement = db.compileStatement(strSql);
			
			// Bindings persist on the compiled statement between executions, so a shorter row
			// reuses the previous row's values at its missing positions.
			for(int nRow =0; nRow < nRowCount; nRow++)
			{
				JSONArray 		jaTemp 		= jaParam.getJSONArray(nRow);
				int 			paramCount 	= jaTemp.length();
				for (int i = 0; i < paramCount; i++) {
					if (jaTemp.get(i) instanceof String) {
						statement.bindString(i + 1, jaTemp.getString(i));
					} else if (jaTemp.get(i).equals(null)) {
						statement.bindNull(i + 1);
					} else if (jaTemp.get(i) instanceof Double) {
						statement.bindDouble(i + 1, jaTemp.getDouble(i));
					} else {
						statement.bindLong(i + 1, jaTemp.getLong(i));
					}
				}
				
				statement.execute();
				jaRows.put(true);
			}
			joReturn.put(SUCCESS, true);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				joError.put(CODE,		SYNTAX_ERR);
				joError.put(MESSAGE,	e.getMessage());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Logger.d(TAG,joReturn.toString());
		}finally{
			try {
				if(statement != null){
					statement.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Cleared after the statement is closed, on both the success and the failure path.
		isExecuteBatchSql = false;
		return joReturn.toString();
	}
	
	/**
	 * Static, so callers can poll it without the instance; it is true only between the start and
	 * the return of an executeBatchSql call.
	 */
	public static boolean isRunBatchSql(){
		return isExecuteBatchSql;
	}
}
