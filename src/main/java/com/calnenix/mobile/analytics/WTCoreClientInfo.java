/*
 * Collects device and application attributes that go out with analytics hits, and builds the
 * user-agent string. initialize fills the shared static map once and composes userAgent from the
 * SDK version and the JVM http.agent property. getClientInfo fills the attributes that do not
 * change on its first call, then on every call refreshes connection type, network country and
 * orientation, and applies the language and device-id settings. Most getters catch platform
 * failures and fall back to "unknown", and return "" when the context is null. Callers all receive
 * the same map instance, so later calls change what earlier callers hold.
 */
package com.calnenix.mobile.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class WTCoreClientInfo {
    
    /**
     * Created once, lazily, inside the synchronized getClientInfo; volatile so other threads see
     * the filled map.
     */
    private static volatile Map<String, String> deviceInfo;
    
    /**
     * Stays "unknown" until initialize runs with a non-null context.
     */
    private static String userAgent = "unknown";
    
    
    /**
     * The <code>initialize()</code> method is used internally to construct the userAgent string
     * 
     * @param context The <code>android.content.Context</code>
     */
    protected static void initialize(Context context){
    	if(context != null){
    		// Called here to fill the cached map early; its return value is not needed at this
    		// point.
    		WTCoreClientInfo.getClientInfo(context);
    		// For example "CalnenixClientLibrary/3.4.0+(App_Android);" followed by the platform's
    		// http.agent value.
    		userAgent = "CalnenixClientLibrary/" + WTCoreClientInfo.getSdkVersionName() + "+(App_Android);" + System.getProperty("http.agent");
    	}
    	WTCoreLog.d("UserAgentString: "+userAgent);
    }
    
    /**
     * Generate a hashMap of some common device properties to be sent with every hit.
     *
     * Properties generated are:
     *
     *      WT.co   : "yes", this is a mobile hit
     *      WT.dm   : device make & model
     *      WT.os   : OS version
     *      WT.av   : application version
     *      WT.a_nm   : the mobile app name/title
     *      WT.a_dc : the SIM operator name
     *      WT.uc   : locale country
     *      WT.sr   : screen resolution
     *      WT.sdk_v : SDK version
     *
     *  WT.ct, WT.g_co and WT.i_ornt are refreshed every call
     *
     * @param context the Context (Activity or Service for example)
     *
     * @return a Map of mobile device attributes
     */
    protected static synchronized Map<String, String> getClientInfo(Context context){
        // Attributes that do not change while the process runs are computed only on the first
        // call; a null context then stores "" for the context-based ones, and they are not
        // recomputed later.
        if (deviceInfo == null) {
            deviceInfo = new HashMap<String, String>();
            deviceInfo.put("WT.co", "yes");
            deviceInfo.put("WT.dm", WTCoreClientInfo.getDeviceModel());
            deviceInfo.put("WT.os", WTCoreClientInfo.getOsVersion());
            deviceInfo.put("WT.av", WTCoreClientInfo.getApplicationVersion(context));
            deviceInfo.put("WT.a_nm", WTCoreClientInfo.getApplicationName(context));
            deviceInfo.put("WT.a_dc", WTCoreClientInfo.getSimOperatorName(context));
            deviceInfo.put("WT.uc", WTCoreClientInfo.getLocaleCountry());
            deviceInfo.put("WT.sr", WTCoreClientInfo.getScreenResolution(context));
            
            deviceInfo.put("WT.sdk_v", getSdkVersionName());
        }
        
        // these values need to be updated every refresh
        deviceInfo.put("WT.ct", WTCoreClientInfo.getConnectionType(context));
        // Comes from the current network, not the SIM, so it is refreshed each call along with
        // connection type and orientation.
        deviceInfo.put("WT.g_co", WTCoreClientInfo.getCountryCode(context));
        // May store null, since getOrientation returns null when no context or window manager is
        // available.
        deviceInfo.put("WT.i_ornt", WTCoreClientInfo.getOrientation(context));
        
        // The cast assumes these settings parse to Boolean; a null parsed value would throw on
        // unboxing.
        if((Boolean)WTCoreConfigSetting.REPORT_LOCATION_ENABLED.getParsedValue()){
        	deviceInfo.put("WT.ul", WTCoreClientInfo.getLocaleLanguage());
        }
        
        if((Boolean)WTCoreConfigSetting.SEND_UNIQUE_ID_ENABLED.getParsedValue()){
        	// Read from Settings.Secure.ANDROID_ID each call while the setting is on; turning it
        	// off removes the key from the shared map.
        	deviceInfo.put("WT.d_id", WTCoreClientInfo.getUniqueId(context));
        }else{
        	deviceInfo.remove("WT.d_id");
        }
        
        return deviceInfo;
    }
    
    private static String getDeviceModel(){
        
        String deviceModel = null;            
        try{                
        	
        	String model = android.os.Build.MODEL;
        	
        	if (!WTCoreUtils.isEmpty(model)) {
            
        		String manufacturer = android.os.Build.MANUFACTURER;
                // The prefix check is case-sensitive: MANUFACTURER "HTC" with MODEL "HTC One"
                // gives "HTC One", while "samsung" with "SM-G900F" gives "SAMSUNG SM-G900F".
                if (manufacturer != null && !model.startsWith(manufacturer)) {
                    deviceModel = manufacturer.toUpperCase() + " " + model;
                } else {
                    deviceModel = model;
                }            
            }                
        }catch(Exception e){
            WTCoreLog.e("Exception fetching device model. ", e);
        }
        
        // Covers an empty MODEL, which leaves deviceModel null, as well as a caught exception.
        if(WTCoreUtils.isEmpty(deviceModel)){
        	deviceModel = "unknown";
        }
        return deviceModel;
    }
    
    private static String getOsVersion(){
        String osVersion = null;
        
        try{
            osVersion = android.os.Build.VERSION.RELEASE;            
        }catch(Exception e){
            WTCoreLog.e("Exception fetching OS version. ", e);
        }
        
        if(WTCoreUtils.isEmpty(osVersion)){
        	osVersion = "unknown";
        }
        return osVersion;
    }

    private static String getSimOperatorName(Context context){
    	if (context == null) {
            return "";
        }
    	
        String operatorName = null;
        
        try{
            TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            
            if(telMgr != null){
                try{
                	// Failures here are swallowed so the network operator fallback below still
                	// runs.
                	operatorName = telMgr.getSimOperatorName();
                }catch(Exception e){
                }
                
                if (WTCoreUtils.isEmpty(operatorName)) {
                    // Used when no SIM operator name is available, for example with no SIM
                    // inserted.
                    operatorName = telMgr.getNetworkOperatorName();
                }            
            }            
            
        }catch(Exception e){
            WTCoreLog.e("Exception getting SIM operator", e);
        }
        
        if(WTCoreUtils.isEmpty(operatorName)){
        	operatorName = "unknown";
        }        
        return operatorName;
    }
    
    /**
     * Get the name of the application.
     * 
     * User can set via config, otherwise it will be the labelRes field from the current context,
     * then the application label, or if unable to determine will fall back to unknown
     * 
     * @param context - android content type
     * @return Application name, "unknown", or empty string if context is null
     */
    protected static String getApplicationName(Context context){
    	if (context == null) {
            return "";
        }
    	
    	// A name set in the configuration takes priority over anything read from the package.
    	String appName = (String)WTCoreConfigSetting.APP_NAME.getParsedValue();
    	
    	if(WTCoreUtils.isEmpty(appName)){
    		try{
    			// When labelRes is 0 or missing, getString throws a resource exception, which is
    			// caught so the PackageManager label can be tried next.
    			appName = context.getString(context.getApplicationInfo().labelRes);
    		}catch(Exception e){
    			WTCoreLog.e("Error determining application id from label resource");
    		}
    		
    		if(WTCoreUtils.isEmpty(appName)){
    			try{
    				// getApplicationLabel can also return a non-resource label, such as one set as
    				// a literal string.
    				appName = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    			}catch(Exception e){
    				WTCoreLog.e("Error determining application id from application info label");
    			}
    		}
    	}
    	
    	if(WTCoreUtils.isEmpty(appName)){
        	appName = "unknown";
        }
    	
    	return appName;
    }
    
    private static String getLocaleLanguage(){
        String localeLanguage = null;
        
        try{
        	// Display name in the default locale's own language, for example "English", not an ISO
        	// code.
        	localeLanguage = Locale.getDefault().getDisplayLanguage();
        }catch(Exception e){
            WTCoreLog.e("Error determining user locale language", e);            
        }
        
        if(WTCoreUtils.isEmpty(localeLanguage)){
        	localeLanguage = "unknown";
        }
        
        return localeLanguage;
    }    
    
    private static String getLocaleCountry(){
        String localeCountry = null;
        
        try{
        	// Display name such as "United States", not an ISO code; reflects the device locale
        	// rather than the network.
        	localeCountry = Locale.getDefault().getDisplayCountry();
        }catch(Exception e){
            WTCoreLog.e("Error determining user locale country", e);
        }
        
        if(WTCoreUtils.isEmpty(localeCountry)){
        	localeCountry = "unknown";
        }
        
        return localeCountry;
    }    
    
    /**
     * Get the screen resolution
     * 
     * @param context - android content type
     * @return resolution in format "[x]x[y]", or "unknown", or empty string if context is null
     */
    private static String getScreenResolution(Context context){
    	if (context == null) {
            return "";
        }
    	
    	String resolution = null;        
        try{
        	WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        	DisplayMetrics displayMetrics = new DisplayMetrics();
            if(windowManager != null){        	            
	            // Fills the metrics in place; they remain zero if the call does not set them, and
	            // the positivity check below turns that into "unknown".
	            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
	            
	            if(displayMetrics.widthPixels > 0 && displayMetrics.heightPixels > 0){
	            	// Raw pixel width first, for example "1080x1920" on a portrait phone.
	            	resolution = displayMetrics.widthPixels+"x"+displayMetrics.heightPixels;
	            }
            }
            
        }catch(Exception e){
        	WTCoreLog.e("Error determining screen resolution", e);
        }
        
        if(WTCoreUtils.isEmpty(resolution)){
        	resolution = "unknown";
        }
        
        return resolution;
    }

    private static String getConnectionType(Context context){
    	// Stays "unknown" when there is no active network, an unlisted type or subtype, or any
    	// exception; a null context returns "" instead.
    	String conType = "unknown";
    	
    	if (context == null) {
            return "";
        }    	
    	
    	try{
    		ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);        	
            if(conMgr != null){
            	NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
            	if (activeNetwork != null) {
	                try{
                		int nType = activeNetwork.getType();
                		
		                if (nType == ConnectivityManager.TYPE_WIFI) {
		                    conType = "WiFi";
		                } else if (nType == ConnectivityManager.TYPE_MOBILE) {
		                	// Mobile subtypes map to generations: GPRS/EDGE/CDMA/1xRTT/iDEN give
		                	// "2G", UMTS/EVDO/HSPA families/eHRPD give "3G", LTE gives "4G";
		                	// anything else reaches default and keeps "unknown".
		                	switch(activeNetwork.getSubtype()){
				                case TelephonyManager.NETWORK_TYPE_GPRS:
				                case TelephonyManager.NETWORK_TYPE_EDGE:
				                case TelephonyManager.NETWORK_TYPE_CDMA:
				                case TelephonyManager.NETWORK_TYPE_1xRTT:
				                case TelephonyManager.NETWORK_TYPE_IDEN:
				                	conType = "2G";
				            		break;		
				            	case TelephonyManager.NETWORK_TYPE_UMTS:
				            	case TelephonyManager.NETWORK_TYPE_EVDO_0: //Evolution-Data Optimized version 0
				            	case TelephonyManager.NETWORK_TYPE_EVDO_A: // Evolution-Data Optimized version A
				            	case TelephonyManager.NETWORK_TYPE_HSDPA:
				            	case TelephonyManager.NETWORK_TYPE_HSUPA:
				            	case TelephonyManager.NETWORK_TYPE_HSPA: // High Speed Packet Access
				            	case TelephonyManager.NETWORK_TYPE_EVDO_B: //Evolution-Data Optimized version B
				            	case TelephonyManager.NETWORK_TYPE_EHRPD:
				            	case TelephonyManager.NETWORK_TYPE_HSPAP: //High Speed Packet Access Plus
				        			conType = "3G";
				        			break;
				            	case TelephonyManager.NETWORK_TYPE_LTE:
				        			conType = "4G";
				        			break;
				            	default:
				            		break;
		                	}
		                }else{
		                	// Types other than WiFi and mobile, such as Ethernet or Bluetooth, end
		                	// up as "unknown".
		                	WTCoreLog.e("Error determining connection type. unknown network type. Unidentified network connected");
		                }
	                }catch(Exception e){
	                	WTCoreLog.e("Error determining connection type", e);
	                }
                }else{
                	WTCoreLog.d("Network is not available. Will return: \"unknown\"");
                }
            }        	
        	
        }catch(Exception e){
            WTCoreLog.e("Error determining connection type. unknown network type", e);
        }
        
        WTCoreLog.d("Network connection type found: \""+conType+"\"");        
        return conType;
    }
    
    private static String getCountryCode(Context context){
    	if (context == null) {
            return "";
        }
    	
        String countryCode = null;
        
        try{
            TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            
            if(telMgr != null){
                // ISO country code of the registered network, for example "us"; empty when not
                // registered, which becomes "unknown".
                countryCode = telMgr.getNetworkCountryIso();
            }
        }catch(Exception e){
            WTCoreLog.e("Error determining country code", e);
        }
        
        if(WTCoreUtils.isEmpty(countryCode)){
        	countryCode = "unknown";
        }
        return countryCode;
    }
    
    protected static String getSdkVersionName(){
    	// The same constant appears in WT.sdk_v and in the user-agent prefix.
    	return "3.4.0";
    }
    
    protected static String getUserAgent(){
    	return WTCoreClientInfo.userAgent;
    }
    
    /**
     * Get android device unique id
     * 
     * @param context - android content type
     * @return string containing unique id for the device
     */
    private static String getUniqueId(Context context){
    	if (context == null) {
            return "";
        }
    	
    	// Returned as provided by the platform, with no "unknown" fallback or exception handling.
    	return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

	/**
	 * @param context - android content type
	 * @return "APP_Android_" followed by the package version name, or empty string if context is null
	 */
	protected static String getApplicationVersion(Context context) {
		if (context == null) {
            return "";
        }
		String version = "";
		try {
			// When the package lookup fails, version stays "", so the result is just the bare
			// prefix; versionName "2.1" gives "APP_Android_2.1".
			version = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "APP_Android_" + version;
	}
	
	protected static String getOrientation(Context context) {
		if (context == null) return null;
		
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		if (windowManager == null) return null;

		// map the display rotation to an orientation
		int orientationTag;
		// Rotations 0 and 180 count as portrait and 90 and 270 as landscape, for example
		// ROTATION_90 gives "landscape".
		switch (windowManager.getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_0:
			case Surface.ROTATION_180:
				orientationTag = Configuration.ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_90:
			case Surface.ROTATION_270:
				orientationTag = Configuration.ORIENTATION_LANDSCAPE;
				break;
			// Unreachable for the four standard rotation values, but keeps orientationTag assigned
			// for the compiler.
			default:	// any other rotation value
				orientationTag = Configuration.ORIENTATION_UNDEFINED;
				break;
		} 

		if (orientationTag == Configuration.ORIENTATION_PORTRAIT) {
			return "portrait"; 
		} else if (orientationTag == Configuration.ORIENTATION_LANDSCAPE) {
			return "landscape";
		} else {
			return "unknown";
		}
	}
    
}
