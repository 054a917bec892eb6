package branenix.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import branenix.android.data.dao.impl.DataProviderImpl;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

/** Shared steps of the tests: a fresh app, its settings, waiting for the app's threads. */
final class TestSupport {

	private TestSupport() {
	}

	/** Clears what the app keeps in static fields, which outlive a test. */
	static void freshApp() throws Exception {
		Field provider = DataProviderImpl.class.getDeclaredField("provider");
		provider.setAccessible(true);
		provider.set(null, null);
		Field history = HistoryActivity.class.getDeclaredField("history");
		history.setAccessible(true);
		((List<?>) history.get(null)).clear();
		app().reloadConfig();
	}

	static Application app() {
		return (Application) RuntimeEnvironment.getApplication();
	}

	static void settings(String language, String currency) {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("appLanguage", language)
				.putString("appCurrency", currency).commit();
		app().reloadConfig();
	}

	/** Takes the screen's network away before it starts. */
	static void offline(Context context) {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * An estate as the sync sends it: contract mask (4 sale, 2 rent, 1 daily), prices and
	 * currencies by sale, rent, daily, and [subtype, type, street, zone] alike in am, ru and en.
	 */
	static JSONArray estate(int id, int type, int contract, int city, int zone, Object[] prices, Object[] currencies,
			double area, Object rooms, String street) throws Exception {
		JSONArray texts = new JSONArray().put("Flat").put("Apartment").put(street).put("Center");
		return new JSONArray().put(id).put(type).put(contract).put(city).put(zone).put(0)
				.put(new JSONArray(Arrays.asList(prices))).put(new JSONArray(Arrays.asList(currencies)))
				.put(area).put(JSONObject.NULL).put(rooms).put(3).put(9)
				.put("http://api.listings.example/images/" + id + ".jpg").put(40.18).put(44.51).put("12").put("5")
				.put(texts).put(texts).put(texts);
	}
}
