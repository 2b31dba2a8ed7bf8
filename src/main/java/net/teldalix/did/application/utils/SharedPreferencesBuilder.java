/*
 * Static helpers that read and write single typed values in the app's private "preferences" file,
 * fetching it from the given Context on each call. It is the same file HttpsConnectionManager
 * reads its pinning flag from.
 */
package net.teldalix.did.application.utils;

import android.content.Context;
import android.content.SharedPreferences;

@Deprecated
public class SharedPreferencesBuilder {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}

	private static SharedPreferences.Editor getPreferencesEditor(Context context){
		return getPreferences(context).edit();
	}

	/**
	 * Returns defaultValue when the key is absent; a key stored with another type makes
	 * SharedPreferences throw ClassCastException.
	 */
	public static String getPreferencesValue(Context context, String name, String defaultValue) {
		return getPreferences(context).getString(name, defaultValue);
	}

	public static int getPreferencesValue(Context context, String name, int defaultValue) {
		return getPreferences(context).getInt(name, defaultValue);
	}

	public static boolean getPreferencesValue(Context context, String name, boolean defaultValue) {
		return getPreferences(context).getBoolean(name, defaultValue);
	}

	public static long getPreferencesValue(Context context, String name, long defaultValue) {
		return getPreferences(context).getLong(name, defaultValue);
	}

	/**
	 * Each setter opens its own editor and commits one key, so the write is persisted before the
	 * call returns.
	 */
	public static void setPreferenceValue(Context context, String name, String prefsValue) {
		getPreferencesEditor(context).putString(name, prefsValue).commit();
	}

	public static void setPreferenceValue(Context context, String name, int prefsValue) {
		getPreferencesEditor(context).putInt(name, prefsValue).commit();
	}

	public static void setPreferenceValue(Context context, String name, boolean prefsValue) {
		getPreferencesEditor(context).putBoolean(name, prefsValue).commit();
	}
	
	public static void setPreferenceValue(Context context, String name, long prefsValue) {
		getPreferencesEditor(context).putLong(name, prefsValue).commit();
	}

	/**
	 * True for a stored key of any type, which lets callers tell an absent key from one holding
	 * the default value.
	 */
	public static boolean containsPreferenceKey(Context context, String name) {
		return getPreferences(context).contains(name);
	}
}
