/*
 * Looks up one device contact by the contact_uid in the request's param object and returns its
 * details as JSON, along with the callback named in the same object. doInBackground calls
 * fetchContactDetail. That method passes the uid to
 * SearchHelperForDeviceContact.getSearchDetailResult, hands the resulting list to
 * toContactDetailJson, and stores the finished Response with setResponse before returning it.
 * toContactDetailJson starts from a JsonUtil header and adds one body entry per contact field. The
 * Response is marked as not in error even when reading the param or building the JSON failed.
 */
package com.galvetia.hsmart.task;

import android.app.Activity;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.util.JsonUtil;
import com.galvetia.hsmart.util.device.contact.AddressBookDetailItem;
import com.galvetia.hsmart.util.device.contact.SearchHelperForDeviceContact;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactDetailTask extends BaseTask
{
	/**
	 * Tag for every Logger call in this task, fixed to this instance's toString value when the
	 * task is constructed.
	 */
	private final String logTag = this.toString();
	
	private Response fetchContactDetail()
	{
		Response response = new Response();
		Request request = this.getRequest();
		JSONObject data = (JSONObject) request.getData();
		String callback = "";
		String searchPath ="";
		
		try 
		{ 
			 // A JSONException here also skips the callback read below, so a missing param or uid
			 // leaves both values as empty strings, and the search still runs with an empty uid.
			 searchPath = data.getJSONObject("param").getString("contact_uid");
			 callback = data.getJSONObject("param").getString("callback"); 
		} 
		catch(JSONException e) 
		{
          e.printStackTrace();
		}

		ArrayList<AddressBookDetailItem> contactDetailResult = SearchHelperForDeviceContact.getSearchDetailResult(request.getSrcActivity(), searchPath);
		JSONObject resultDetailValue = toContactDetailJson(contactDetailResult, request.getSrcActivity());
		Logger.d(logTag, "requestListener::"+request.getListener());
		// Error is set false regardless of the outcome; failures above only print a stack trace
		// and show up here as empty values or a null data object.
		response.setError(false);
		response.setData(resultDetailValue);
		response.setRequest(request);
		response.setCallback(callback);
		this.setResponse(response);
		
		return response;
	}

	/**
	 * Flattens the detail items into one JSON object: the header first, then a body entry per
	 * field name. Every pass of the loop writes the same keys, so with two items the second item's
	 * values replace the first's, and with zero items only the header remains. A JSONException
	 * stops the work, and the method returns whatever json held at that point, which is null if
	 * the header call itself threw.
	 */
	private JSONObject toContactDetailJson(ArrayList<AddressBookDetailItem> contactDetailResult, Activity activity)
	{
		JSONObject json = null;
		try
		{
			int resultCount = contactDetailResult.size();
			// The header call starts from null, and every later call reassigns json from what
			// JsonUtil returns, so each step must build on the previous result.
			json = JsonUtil.addRequestHeader(null, "HE0105", "1");
			
			for(int i=0; i<resultCount; i++)
			{
				
				AddressBookDetailItem addrDetailItem = contactDetailResult.get(i);
				String photoId = addrDetailItem.getPhotoId();
				// photo_name and marriage_anniversary are always sent as empty strings, because
				// the item supplies nothing for them.
				String photoName = "";
				String nickName = addrDetailItem.getNickname();
			    String memo = addrDetailItem.getMemo();
			    String marriage = ""; 
			    String birthday = addrDetailItem.getBirthday();
			    String secretaryTelephone = addrDetailItem.getSecretary_Tel();
			    String secretaryName = addrDetailItem.getSecretary_Name();
			    String other_country_name = addrDetailItem.getOther_Country();
			    String other_street_address = addrDetailItem.getOther_DetailAddress();
			    String other_city = addrDetailItem.getOther_CityState();
			    String other_state = addrDetailItem.getOther_GuGunCity();
			    String other_postal_code = addrDetailItem.getOther_Post();
			    String home_country_name = addrDetailItem.getHome_Country();
			    String home_street_address = addrDetailItem.getHome_DetailAddress();
			    String home_city = addrDetailItem.getHome_CityState();
			    String home_state = addrDetailItem.getHome_GuGunCity();
			    String home_postal_code = addrDetailItem.getHome_Post();
			    String home_telephone2 = addrDetailItem.getHome_Tel2();
			    String home_telephone = addrDetailItem.getHome_Tel();
			    String web_page = addrDetailItem.getWebPage();
			    String office_name = addrDetailItem.getCompany_OfficeName();
			    String mobile_number = addrDetailItem.getMobile();
			    String email3 = addrDetailItem.getEmail3();
			    String email2 = addrDetailItem.getEmail2();
			    String email = addrDetailItem.getEmail();
			    String im3 = addrDetailItem.getIM3();
			    String im2 = addrDetailItem.getIM2();
			    String im = addrDetailItem.getIM();
			    String company_country_name = addrDetailItem.getCompany_Country();
			    String company_street_address = addrDetailItem.getCompany_DetailAddress();
			    String company_city = addrDetailItem.getCompany_CityState();
			    String company_state = addrDetailItem.getCompany_GuGunCity();
			    String company_postal_code = addrDetailItem.getCompany_Post();
			    String compnay_fax = addrDetailItem.getCompany_Fax();
			    String company_telephone2 = addrDetailItem.getCompany_Tel2();
			    String company_telphone = addrDetailItem.getCompany_Tel();
			    String title = addrDetailItem.getGrade();
			    String department = addrDetailItem.getCompany_Department();
			    String company_name = addrDetailItem.getCompany_Name();
			    String full_name = addrDetailItem.getFullName();
			    String first_name = addrDetailItem.getFirstName();
			    String contact_uid = addrDetailItem.getUID();
			    String contact_box_id = addrDetailItem.getBoxId();
			    
	
				// Output keys do not all follow the getter names: title takes getGrade, last_name
				// takes getFullName, each *_city key takes a CityState getter, and each *_state
				// key takes a GuGunCity getter.
				json = JsonUtil.addRequestBody(json, "photo_id", photoId);
				json = JsonUtil.addRequestBody(json, "photo_name", photoName);
				json = JsonUtil.addRequestBody(json, "memo", memo);
				json = JsonUtil.addRequestBody(json, "marriage_anniversary", marriage);
				json = JsonUtil.addRequestBody(json, "birthday", birthday);
				json = JsonUtil.addRequestBody(json, "secretary_telephone", secretaryTelephone);
				json = JsonUtil.addRequestBody(json, "secretary_name", secretaryName);
				json = JsonUtil.addRequestBody(json, "other_country", other_country_name);
				json = JsonUtil.addRequestBody(json, "other_street_address", other_street_address);
				json = JsonUtil.addRequestBody(json, "other_city", other_city);
				json = JsonUtil.addRequestBody(json, "other_state", other_state);
				json = JsonUtil.addRequestBody(json, "other_postal_code", other_postal_code);
				json = JsonUtil.addRequestBody(json, "home_country", home_country_name);
				json = JsonUtil.addRequestBody(json, "home_street_address", home_street_address);
				json = JsonUtil.addRequestBody(json, "home_city", home_city);
				json = JsonUtil.addRequestBody(json, "home_state", home_state);
				json = JsonUtil.addRequestBody(json, "home_postal_code", home_postal_code);
				json = JsonUtil.addRequestBody(json, "home_telephone2", home_telephone2);
				json = JsonUtil.addRequestBody(json, "home_telephone", home_telephone);
				json = JsonUtil.addRequestBody(json, "office_name", office_name);
				json = JsonUtil.addRequestBody(json, "webpage", web_page);
				json = JsonUtil.addRequestBody(json, "mobile_number", mobile_number);
				json = JsonUtil.addRequestBody(json, "email3", email3);
				json = JsonUtil.addRequestBody(json, "email2", email2);
				json = JsonUtil.addRequestBody(json, "email", email);
				json = JsonUtil.addRequestBody(json, "im3", im3);
				json = JsonUtil.addRequestBody(json, "im2", im2);
				json = JsonUtil.addRequestBody(json, "im", im);
				
				json = JsonUtil.addRequestBody(json, "company_country", company_country_name);
				json = JsonUtil.addRequestBody(json, "company_street_address", company_street_address);
				json = JsonUtil.addRequestBody(json, "company_city", company_city);
				json = JsonUtil.addRequestBody(json, "company_state", company_state);
				json = JsonUtil.addRequestBody(json, "company_postal_code", company_postal_code);
				// The keys compnay_fax and company_telphone are written exactly as spelled here,
				// so anything reading this JSON has to use the same spelling.
				json = JsonUtil.addRequestBody(json, "compnay_fax", compnay_fax);
				json = JsonUtil.addRequestBody(json, "company_telephone2", company_telephone2);
				json = JsonUtil.addRequestBody(json, "company_telphone", company_telphone);
				json = JsonUtil.addRequestBody(json, "title", title);
				json = JsonUtil.addRequestBody(json, "department", department);
				json = JsonUtil.addRequestBody(json, "company_name", company_name);
				json = JsonUtil.addRequestBody(json, "nick_name", nickName);
				json = JsonUtil.addRequestBody(json, "last_name", full_name);
				json = JsonUtil.addRequestBody(json, "first_name", first_name);
				json = JsonUtil.addRequestBody(json, "contact_uid", contact_uid);
				json = JsonUtil.addRequestBody(json, "contact_box_id", contact_box_id);
								 
			}
			
			Logger.i(logTag,json.toString());
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Ignores its arguments; all input comes from getRequest(), and the Response built by
	 * fetchContactDetail is the result.
	 */
	@Override
	protected Object doInBackground(Object... arg0)
	{
		return fetchContactDetail();
	}
}
