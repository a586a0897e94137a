/*
 * Static checks of network and storage state, each read from the system at the time of the call;
 * nothing is kept between calls.
 */
package com.welrovio.Lizvie;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

public class Util {
	/**
	 * True only when the Wi-Fi network reports connected; mobile data is not considered.
	 */
	public static boolean checkNetworkActive(Context context)
	{
		boolean success  = false;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
		    Context.CONNECTIVITY_SERVICE); 
			NetworkInfo networkinfo = null;
			if(manager != null)
			{
				networkinfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);				
				if(networkinfo.isConnected())
				{				
					success = networkinfo.isConnected();
				}			
			}			
			
		return success;
	}
	
	
	/**
	 * True when either Wi-Fi or mobile data is connected. The mobile check can only set success to
	 * true, so a connected Wi-Fi is never undone by an idle mobile network.
	 */
	public static boolean checkNetworkActiveMOB(Context context)
	{
		boolean success  = false;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
		    Context.CONNECTIVITY_SERVICE); 
			NetworkInfo networkinfo = null;
			if(manager != null)
			{
				
				
				//for Wi-Fi
				networkinfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);		
				NetworkInfo.State wifiState = networkinfo.getState();
			
	            if (NetworkInfo.State.CONNECTED == wifiState) {
	            	success = true;
	            }
				
				//for mobile data
	            networkinfo= manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);	          
	            
				// devices without a mobile radio have no mobile network info
				if(networkinfo != null && networkinfo.isConnected())
				{						
					success = networkinfo.isConnected();
				}		
				
				
			
			}			
			
		return success;
	}
	
	/**
	 * Only MEDIA_MOUNTED counts; a card that is mounted read-only or absent gives false.
	 */
	public static boolean isSDCardValid() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
}
