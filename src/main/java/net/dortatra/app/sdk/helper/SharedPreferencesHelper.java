/*
 * Reads and writes values in one private preferences file named config.xml, using the context from
 * SWIotSDK. Each save opens an editor and commits synchronously, and the map overload writes all
 * of its entries in a single commit. get returns null and getInt returns 0 for a missing key.
 */
package net.dortatra.app.sdk.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;

import net.dortatra.app.sdk.SWIotSDK;

public class SharedPreferencesHelper {

	private static SharedPreferencesHelper instance = new SharedPreferencesHelper();

	public static SharedPreferencesHelper getInstance() {
		return instance;
	}

	public void save(String key, String value) {
		SharedPreferences sp = getSP();

		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	public void save(String key, int value) {
		SharedPreferences sp = getSP();

		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * An empty map commits without changing anything.
	 */
	public void save(Map<String,String> map) {
		SharedPreferences sp = getSP();

		SharedPreferences.Editor editor = sp.edit();
		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext()){
			String key = it.next();
			String value = map.get(key);
			editor.putString(key, value);
		}

		editor.commit();
	}

	/**
	 * 0 is also the default, so a stored 0 and an absent key look the same to callers.
	 */
	public int getInt(String key) {
		SharedPreferences sp = getSP();
		return sp.getInt(key, 0);
	}


	public String get(String key) {
		SharedPreferences sp = getSP();
		return sp.getString(key, null);
	}

	public SharedPreferences getSP() {
		return SWIotSDK.getInstance().getContext()
				.getSharedPreferences("config.xml", Context.MODE_PRIVATE);
	}

	/**
	 * Constants used as key strings through name(); SWUserManager stores its uin under uin.
	 */
	public enum KEY{
		uin,refreshToken, accessToken,
	}
}
