/*
 * Reads the saved language and currency choices and loads two typefaces from assets when the
 * process starts, keeping all four in static fields that other classes read through static
 * getters. Each getter returns null until onCreate has run. reloadConfig re-reads only the two
 * preference strings, so a newly saved language or currency is seen only after it is called; the
 * typefaces stay as first loaded.
 */
package branenix.android;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

/**
 * Static Application object that contains global application's data.
 * 
 */
public class Application extends android.app.Application {

	public static final String APP_JSON_URL = "http://backend.listings.example/jsonrpc/index/iphone";

	private static Typeface defaultTypeface;
	private static Typeface defaultBoldTypeface;

	private static String appLanguage;
	private static String appCurrency;

	@Override
	public void onCreate() {
		super.onCreate();

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// A key that was never saved yields null, which getAppLanguage and getAppCurrency then
		// return.
		appLanguage = preferences.getString("appLanguage", null);
		appCurrency = preferences.getString("appCurrency", null);
		defaultTypeface = Typeface.createFromAsset(getAssets(),
				"fonts/arnamu.ttf");
		defaultBoldTypeface = Typeface.createFromAsset(getAssets(),
				"fonts/arnamub.ttf");

	}

	/**
	 * Same reads as in onCreate, without reloading the fonts.
	 */
	public void reloadConfig() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		appLanguage = preferences.getString("appLanguage", null);
		appCurrency = preferences.getString("appCurrency", null);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		System.gc();
	}

	public static String getAppLanguage() {
		return appLanguage;
	}

	public static String getAppCurrency() {
		return appCurrency;
	}

	public static Typeface getDefaultTypeface() {
		return defaultTypeface;
	}

	public static Typeface getDefaultBoldTypeface() {
		return defaultBoldTypeface;
	}

}
