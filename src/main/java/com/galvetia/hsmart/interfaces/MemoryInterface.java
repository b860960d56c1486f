/*
 * Keeps string key/value pairs in memory for as long as the process runs, grouped into named doc
 * spaces. The static docMap maps each space name to its own HashMap. Only put and putAll create a
 * space, on the first write to it. The read methods give null, false, 0 or "[]" for a space that
 * does not exist. Every method first stores the space it looked up in the shared static tempMap,
 * and all state is static, so every instance sees the same data.
 */
package com.galvetia.hsmart.interfaces;

import com.galvetia.hsmart.core.log.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 配製於Local變數的空間,即爲Java程式變數的記憶體空間。因此只要程式還未結束,
 * 變數所置放的記憶體空間不會被清除，因此可以設計流程在App執行期間，暫存某些資料。
 * 各Local變數的空間以Doc名稱區分, 每個Doc空間各自存放一組Key及Value。
 */

public class MemoryInterface {

	private static MemoryInterface instance = new MemoryInterface();
	private static final String TAG = "MemoryInterface";
	/**
	 * Raw types are used, so lookups are cast to HashMap and values to String.
	 */
	private static HashMap docMap = new HashMap();// 管理Doc的HashMap
	/**
	 * Scratch reference that each method overwrites at its start before using it.
	 */
	private static HashMap tempMap = null;

	/**
	 * Because every field is static, any MemoryInterface returned here reads and writes the same
	 * spaces.
	 */
	public static MemoryInterface getInstance() {
		if (instance == null) {
			instance = new MemoryInterface();
		}
		return instance;
	}
	
	/**
	 * 用於清除該doc作用空間中所有Key及Value
	 * 
	 * @param DocSapce
	 * @return T/F
	 */
	public boolean clear(String DocSapce) {
		// An unknown space is only logged and the method still returns true. A cleared space stays
		// in docMap as an empty map, so size reports 0 and later puts reuse it.
		tempMap = (HashMap) docMap.get(DocSapce);// 取出該DocSapce的Map
		if (tempMap != null) {
			tempMap.clear();
		} else {
			Logger.d(TAG, DocSapce + " null");
		}

		return true;
	}

	/**
	 * 用於判斷該doc作用空間中是否存在欲查詢之Key
	 * 
	 * @param DocSapce
	 * @param key
	 * @return T/F
	 */
	public boolean containsKey(String DocSapce, String key) {
		boolean isFound = false;
		tempMap = (HashMap) docMap.get(DocSapce);// 取出該DocSapce的Map
		if (tempMap != null) {
			if (tempMap.containsKey(key)) {
				isFound = true;
			}
		} else {
			Logger.d(TAG, DocSapce + " null");
		}

		Logger.d(TAG, "result : " + isFound + "   " + DocSapce + " key :" + key);
		return isFound;
	}

	/**
	 * 用於判斷該doc作用空間中是否存在欲查詢之Value
	 * 
	 * @param DocSapce
	 * @param value
	 * @return T/F
	 */
	public boolean containsValue(String DocSapce, String value) {
		boolean isFound = false;
		tempMap = (HashMap) docMap.get(DocSapce);// 取出該DocSapce的Map
		if (tempMap != null) {
			if (tempMap.containsValue(value)) {
				isFound = true;
			}
		} else {
			Logger.d(TAG, DocSapce + " null");
		}

		Logger.d(TAG, "result : " + isFound + "   " + DocSapce + " value :"
				+ value);
		return isFound;
	}

	/**
	 * 用於取出該doc作用空間中該key所對應之Value
	 * 
	 * @param DocSapce
	 * @param key
	 * @return Value
	 */
	public String get(String DocSapce, String key) {
		String result = null;
		tempMap = (HashMap) docMap.get(DocSapce);// 取出該DocSapce的Map
		if (tempMap != null) {
			// The cast holds because put and putAll store only String values.
			result = (String) tempMap.get(key);
		} else {
			Logger.d(TAG, DocSapce + " null");
		}

		Logger.d(TAG, "result : " + result + "   " + DocSapce + " key :" + key);
		return result;
	}

	/**
	 * 用於取出該doc作用空間中所有Key
	 * 
	 * @param DocSapce
	 * @return 所有Key的JSON陣列字串
	 */
	public String keySet(String DocSapce) {
		Set set = null;
		JSONArray jas = new JSONArray();
		tempMap = (HashMap) docMap.get(DocSapce);// 取出該DocSapce的Map

		if (tempMap != null) {
			set = tempMap.keySet();
		} else {
			Logger.d(TAG, DocSapce + " null");
		}

		// An unknown space gives "[]". With keys a and b, the result is like ["a","b"], in HashMap
		// iteration order rather than insertion order.
		if (set != null) {
			for (Iterator i = set.iterator(); i.hasNext();) {
				jas.put(i.next());
			}
		}
		String result = jas.toString();
		Logger.d(TAG, "result : " + result + "   " + DocSapce);
		return result;
	}

	/**
	 * 用於放入一組Key和Value至該doc作用空間中
	 * 
	 * @param DocSapce
	 * @param key
	 * @param value
	 * @return T/F
	 */
	public boolean put(String DocSapce, String key, String value) {
		boolean isSuccess = true;
		tempMap = (HashMap) docMap.get(DocSapce);// 取出該DocSapce的Map

		// 判斷是否有新建map
		if (tempMap == null) {
			Logger.d(TAG, "Create Map : " + DocSapce);
			tempMap = new HashMap();
			docMap.put(DocSapce, tempMap);// 放入docMap
		}

		// HashMap.put returns the previous value, so a non-null result means an existing key was
		// replaced; the branch only affects logging.
		if (tempMap.put(key, value) != null) {
			Logger.d(TAG, "put New Key!!");
		} else {
			Logger.d(TAG, "put New Value!!");
		}

		Logger.d(TAG, "result : " + isSuccess + "   " + DocSapce + " key :"
				+ key + "  value:" + value);
		return isSuccess;
	}

	/**
	 * 用於從該doc作用空間中移除一組Key和Value
	 * 
	 * @param DocSapce
	 * @param key
	 * @return T/F
	 */
	public boolean remove(String DocSapce, String key) {
		boolean isSuccess = true;
		tempMap = (HashMap) docMap.get(DocSapce);// 取出該DocSapce的Map

		// The method returns true whether or not the space or key existed.
		if (tempMap != null) {
			if (tempMap.remove(key) == null) {
				Logger.d(TAG, DocSapce + " not found key : " + key);
			} else {
				Logger.d(TAG, DocSapce + " not found key : " + key);
			}
		} else {
			Logger.d(TAG, DocSapce + " null");
		}

		Logger.d(TAG, "result : " + true + "   " + DocSapce);
		return isSuccess;
	}

	/**
	 * 用於將JSON中所有Key及Value放入至該doc作用空間中
	 * 
	 * @param DocSapce
	 * @param json
	 * @return T/F
	 */
	public boolean putAll(String DocSapce, String json) {
		boolean isSuccess = true;
		Iterator it = null;
		tempMap = (HashMap) docMap.get(DocSapce);// 取出該DocSapce的Map

		// 判斷是否有新建map
		if (tempMap == null) {
			Logger.d(TAG, "Create Map : " + DocSapce);
			tempMap = new HashMap();
			// The space is registered before parsing, so malformed JSON still leaves an empty
			// space behind.
			docMap.put(DocSapce, tempMap);// 放入docMap
		}

		try {
			// A parse failure throws before any key is stored, and the catch below turns it into
			// false.
			JSONObject jsonObj = new JSONObject(json);
			for (it = jsonObj.keys(); it.hasNext();) {
				String key = (String) it.next();
				// getString coerces non-string values: {"a":1,"b":"x"} stores a="1" and b="x".
				String value = jsonObj.getString(key);

				if (tempMap.put(key, value) != null) {
					Logger.d(TAG, "put New Value!!");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			isSuccess = false;
		}

		Logger.d(TAG, "result : " + isSuccess + "   " + DocSapce);
		return isSuccess;
	}

	/**
	 * 用於取出該doc作用空間中Key及Value的大小
	 * 
	 * @param DocSapce
	 * @return Key及Value的大小
	 */
	public int size(String DocSapce) {
		int temp = 0;
		tempMap = (HashMap) docMap.get(DocSapce);// 取出該DocSapce的Map
		// Counts keys in the space, or gives 0 for an unknown name.
		if (tempMap != null) {
			temp = tempMap.size();
		} else {
			Logger.d(TAG, DocSapce + " null");
		}

		Logger.d(TAG, "result : " + temp + "   " + DocSapce);
		return temp;
	}

	/**
	 * 用於清除所有DocSapce中所有Key及Value
	 * 
	 */
	public void clearAll() {
		if (docMap != null) {
			docMap.clear();
		}
		// Every space is dropped, so the next put or putAll starts a new, empty space.
		docMap = new HashMap();
	}
}
