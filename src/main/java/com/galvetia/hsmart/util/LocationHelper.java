/*
 * Reports the device's last known position as a JSON string that includes a street address.
 * getLocationJson prefers the GPS provider's last known location and falls back to the network
 * provider. It stores the coordinates in the shared static fields, reverse-geocodes them through
 * getAddress, and returns result, lat, lng, address and provider. Nothing waits for a fresh fix:
 * only positions the system already holds are read.
 */
package com.galvetia.hsmart.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.galvetia.hsmart.core.log.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationHelper{

	private static LocationHelper instance = new LocationHelper();
	/**
	 * These are static and shared by every call, so until a location is found they keep the
	 * coordinates from an earlier successful call, or 0.0 before any.
	 */
	private static double latitude;
	private static double longitude;

	public static boolean gpsEnabled = false;
	public static int maxRetry = 3;
	public static int minTime = 1000;
	public static int minDistance = 2000;
	public static int timeout = 10000;

	/**
	 * LocationHelper 생성자
	 */
	public LocationHelper() {
		super();
	}

	/**
	 * 마지막으로 알려진 위치와 주소를 JSON 문자열로 반환
	 * 
	 * @param context
	 * @return result, lat, lng, address, provider 를 담은 JSON 문자열
	 */
	public static String getLocationJson(Context context) {

		String result = "NO Location";
		String provider = "gps";

		/// Result JSONObject 생성, 기본값 설정/////////////////////
		JSONObject j = new JSONObject();

		try {
			// Defaults for the no-location case: result false, the stored lat/lng, "NO Location"
			// as the address and an empty provider.
			j.put("result", false);
			j.put("lat", latitude);
			j.put("lng", longitude);
			j.put("address", result);
			j.put("provider", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		LocationListener mLocationListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				Logger.i("BizMobLocationManager", "Lat:" + location.getLatitude() + "Lng:" + location.getLongitude());
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
			public void onProviderDisabled(String provider) {
			}
			public void onProviderEnabled(String provider) {
			}
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		};
		//////////////////////////////////////////////////////////////////////
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		if(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null){
			provider = "gps";
		}else{
			Logger.i("BizMobLocationManager", "GPS OFF");
			if(manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null){
				provider = "network";
			}else{
				// Neither provider has a last known location, so the defaults built above are
				// returned unchanged.
				return j.toString();
			}					
		}	
		
		// At this point provider names one whose last known location was non-null in the checks
		// above.
		latitude = manager.getLastKnownLocation(provider).getLatitude();
		longitude = manager.getLastKnownLocation(provider).getLongitude();

		result = getAddress(context,latitude,longitude);

		Logger.d("BizMobLocationManager", "LAT:" + latitude + "Lng:" + longitude);

		try {
			j.put("result",  true);
			j.put("lat", latitude);
			j.put("lng", longitude);
			j.put("address", result);
			j.put("provider",provider);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		manager.removeUpdates(mLocationListener);
		
		return j.toString();
	}

	/**
	 * Reverse-geocodes with the Korean locale, asks for at most one result and takes its first
	 * address line; an empty result or an IOException leaves "NO Location".
	 */
	private static String getAddress(Context context, double lat, double lng){
		Geocoder geocoder;
		List<Address> addresses = null;
		geocoder = new Geocoder(context, Locale.KOREAN);

		String address = "NO Location";
		try {
			addresses = geocoder.getFromLocation(lat, lng, 1);
			if (addresses != null && !addresses.isEmpty()) {
				address = addresses.get(0).getAddressLine(0);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return address;
	}
}
