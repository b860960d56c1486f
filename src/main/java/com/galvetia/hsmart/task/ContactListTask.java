/*
 * Searches device contacts using the search_type and search_text from the request's param object
 * and returns the matches as a JSON list. fetchContactList reads the parameters, calls
 * SearchHelperForDeviceContact.getSearchListResult, passes the items to toContactListJson, and
 * stores the Response through setResponse. Each contact becomes its own object inside a list
 * array, next to contact_count and total_count fields.
 */
package com.galvetia.hsmart.task;

import android.app.Activity;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.util.JsonUtil;
import com.galvetia.hsmart.util.device.contact.AddressBookListItem;
import com.galvetia.hsmart.util.device.contact.SearchHelperForDeviceContact;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactListTask extends BaseTask
{
	private final String logTag = this.toString();
	
	private Response fetchContactList()
	{
		Response response = new Response();
		Request request = this.getRequest();
		JSONObject data = (JSONObject) request.getData();
		String callback = "";
		String searchType = "";
		String searchValue = "";
		
		// A JSONException at any read leaves that value and every value after it empty, and the
		// search still runs with whatever was read.
		try 
		{ 
			searchType = data.getJSONObject("param").getString("search_type");
			searchValue = data.getJSONObject("param").getString("search_text");
			callback = data.getJSONObject("param").getString("callback");
		} 
		catch(JSONException e) 
		{
          e.printStackTrace();
		}

		ArrayList<AddressBookListItem> contactListResult = SearchHelperForDeviceContact.getSearchListResult(request.getSrcActivity(), searchType, searchValue);
		JSONObject resultValue = toContactListJson(contactListResult, request.getSrcActivity());
		Logger.d(logTag, "requestListener::"+request.getListener());
		response.setError(false);
		response.setData(resultValue);
		response.setRequest(request);
		response.setCallback(callback);
		this.setResponse(response);
		
		return response;
	}

	/**
	 * Builds a header with two counts, then one object per contact inside a JSONArray added under
	 * list. contact_count and total_count both take the list size as a string; three matches, for
	 * example, give "3" for each. An empty result yields "0" for both counts and an empty list.
	 */
	private JSONObject toContactListJson(ArrayList<AddressBookListItem> contactListResult, Activity activity)
	{
		JSONObject json = null;
		
		try
		{
			int resultCount = contactListResult.size();
			
			json = JsonUtil.addRequestHeader(null, "HE0105", "1");
			json = JsonUtil.addRequestBody(json, "contact_count", String.valueOf(resultCount));
		    json = JsonUtil.addRequestBody(json, "total_count", String.valueOf(resultCount));
			
			JSONArray contactArray = new JSONArray();
			for(int i=0; i<resultCount; i++)
			{
			    JSONObject item = new JSONObject();
				AddressBookListItem addrListItem = contactListResult.get(i);
				String faxNumber = addrListItem.getFaxNumber();
			    String department = addrListItem.getDepart();
			    // concurrent and title have no source on the list item, so they are always sent as
			    // empty strings.
			    String concurrent = "";
			    String companyPhone = addrListItem.getCompanyPhone();
			    String title = "";
			    String fullName = addrListItem.getDisplayName();
			    String email = addrListItem.getEmailAddress();
			    String mobileNumber = addrListItem.getMobilePhone();
			    String companyName = addrListItem.getCompany();
			    String contactUid = addrListItem.getUID();
			    String contactBoxId = addrListItem.getBoxPath();
	
			    item.put("fax_number", faxNumber);
			    item.put("deparment", department);			// typo
			    item.put("concurrent", concurrent);
			    item.put("company_telphone", companyPhone);		// typo
			    item.put("title", title);
			    item.put("full_name", fullName);
			    item.put("email", email);
			    item.put("mobile_number", mobileNumber);
			    item.put("company_name", companyName);
			    item.put("contact_uid", contactUid);
			    item.put("contact_box_id", contactBoxId);
			    
			    contactArray.put(item);
			}
			
		    // The array is added only after the loop, so a JSONException inside the loop leaves
		    // json without a list key.
		    json = JsonUtil.addRequestBody(json, "list", contactArray);
			
			Logger.d(logTag,json.toString());
			
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		
		return json;
	}
	
	@Override
	protected Object doInBackground(Object... arg0)
	{
		return fetchContactList();
	}
}
