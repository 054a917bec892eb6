/*
 * Helpers shared by the Robolectric tests: resetting the application's static state and settings,
 * building search criteria and server data in the wire format, reading rows out of list views, and
 * waiting for the app's own threads. Waiting pumps the main looper from the test thread, because
 * the results of background work reach the views only through it. listings builds the server the
 * tests share, and runStartedSync drives one sync against it to completion.
 */
package branenix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import branenix.android.data.Entity;
import branenix.android.data.dao.impl.DataProviderImpl;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import listings.stub.ListingsServer;

import org.json.JSONArray;
import org.json.JSONObject;

/** Shared steps of the tests: a fresh app, its settings, waiting for the app's threads. */
final class TestSupport {

	private TestSupport() {
	}

	/** Clears what the app keeps in static fields, which outlive a test. */
	static void freshApp() throws Exception {
		// Nulls DataProviderImpl's static provider field, found by name through reflection, so an
		// earlier test's instance is not carried over.
		Field provider = DataProviderImpl.class.getDeclaredField("provider");
		provider.setAccessible(true);
		provider.set(null, null);
		// HistoryActivity's static history list is emptied in place rather than replaced.
		Field history = HistoryActivity.class.getDeclaredField("history");
		history.setAccessible(true);
		((List<?>) history.get(null)).clear();
		app().reloadConfig();
	}

	static Application app() {
		return (Application) RuntimeEnvironment.getApplication();
	}

	static void settings(String language, String currency) {
		// commit writes synchronously, so the reloadConfig right after reads the new values.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("appLanguage", language)
				.putString("appCurrency", currency).commit();
		app().reloadConfig();
	}

	/** Search criteria as SearchSettingsActivity builds them: any price and area, all zones, US dollars. */
	static Object[] criteria(int contract, int type, int city) {
		// Index 0 is the contract mask, 2 the category, 3 the type, 4 the city, 5 and 6 the price
		// range and 15 the currency id; the empty Integer array sets no zone filter.
		return new Object[] { contract, false, "residential", type, city, 0, 1000000001, 0, new Integer[] {}, 0,
				1000000001, 0, 1000000001, 0, 20, 1 };
	}

	/** Creates and shows the screen that the last one started. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails the test if the last started activity is a different screen.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A text of the list's row at the position. */
	static String rowText(ListView list, int position, int id) {
		// The row is asked of the adapter with no view to reuse, so it does not depend on the list
		// having been laid out on screen.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The titles of the list's first entries. */
	static String[] titles(ListView list, int count) {
		String[] titles = new String[count];
		for (int i = 0; i < count; i++) {
			titles[i] = ((Entity) list.getAdapter().getItem(i)).getTitle();
		}
		return titles;
	}

	/** Takes the screen's network away before it starts. */
	static void offline(Context context) {
		// Has to run before the activity's setup, so its startup check already finds no active
		// network.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each pass idles the main looper first, so work the app's threads posted is delivered
			// before the condition is tested, and the condition is tried at least once.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// An AssertionError, so a timeout fails the test like any assertion.
				throw new AssertionError("timed out");
			}
			// The short sleep gives background threads time to progress between passes.
			Thread.sleep(20);
		}
	}

	/** Runs the service the launcher starts, as the host would, until the sync is done. */
	static void runStartedSync(ListingsServer server) throws Exception {
		SearchTypeSelectorActivity launcher = Robolectric.setupActivity(SearchTypeSelectorActivity.class);
		// The launcher starts the sync service while being created; its intent is read from the
		// shadow and run by hand below.
		Intent intent = shadowOf(launcher).getNextStartedService();
		// The call count before the start, so the wait needs at least one new call.
		int asked = server.methods().size();
		Robolectric.buildService(InitializerService.class, intent).create().startCommand(0, 1);
		// Done means a new server call, the config file written, the store ready and no thread
		// left inside InitializerService; on a later sync the store is ready already, so the new
		// call and the finished service decide.
		TestSupport.waitFor(() -> server.methods().size() > asked && TestSupport.app().getFileStreamPath("config.properties").exists()
				&& DataProviderImpl.getInstance(TestSupport.app()).ready() && !running(InitializerService.class));
	}

	/** Whether a thread is inside the class or one of its nested classes. */
	static boolean running(Class<?> type) {
		// Scans every live thread's current stack; the prefix match also catches nested and
		// anonymous classes such as Name$1.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement element : thread.getStackTrace()) {
				if (element.getClassName().startsWith(type.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * An estate as the sync sends it: contract mask (4 sale, 2 rent, 1 daily), prices and
	 * currencies by sale, rent, daily, and [subtype, type, street, zone] in am, ru and en, the
	 * street given in English and prefixed in the other two.
	 */
	static JSONArray estate(int id, int type, int contract, int city, int zone, Object[] prices, Object[] currencies,
			double area, Object rooms, String street) throws Exception {
		// texts is the English block; am and ru put a street prefix before the same street name.
		JSONArray texts = new JSONArray().put("Flat").put("Apartment").put(street).put("Center");
		JSONArray am = new JSONArray().put("Բնակարան").put("Բնակելի").put("փ. " + street).put("Կենտրոն");
		JSONArray ru = new JSONArray().put("Квартира").put("Жилая").put("ул. " + street).put("Центр");
		// Positions: 0 id, 1 type, 2 contract, 3 city, 4 zone, 6 prices, 7 currencies, 8 area, 10
		// rooms, 13 the main image URL named after the id, 14 and 15 the coordinates, 18 to 20 the
		// am, ru and en blocks.
		return new JSONArray().put(id).put(type).put(contract).put(city).put(zone).put(0)
				.put(new JSONArray(Arrays.asList(prices))).put(new JSONArray(Arrays.asList(currencies)))
				.put(area).put(JSONObject.NULL).put(rooms).put(3).put(9)
				.put("http://api.listings.example/images/" + id + ".jpg").put(40.18).put(44.51).put("12").put("5")
				.put(am).put(ru).put(texts);
	}

	/**
	 * The listings stand-in with five cities and their zones, each titled in am, ru and en, rates (AMD per
	 * unit: EUR 540, USD 400) and three estates: 1 a sale in USD, 2 a sale in AMD that is also
	 * rented in USD, 3 a house without price in another city.
	 */
	static ListingsServer listings() throws Exception {
		ListingsServer server = new ListingsServer();
		server.setRates(1, 540, 400);
		String[] languages = { "am", "ru", "en" };
		String[][] cities = { { "Երևան", "Ереван", "Yerevan" }, { "Գյումրի", "Гюмри", "Gyumri" },
				{ "Աբովյան", "Абовян", "Abovyan" }, { "Էջմիածին", "Эчмиадзин", "Ejmiatsin" }, { "Արարատ", "Арарат", "Ararat" } };
		String[][] zones = { { "Կենտրոն", "Кентрон", "Kentron" }, { "Զեյթուն", "Зейтун", "Zeytun" }, { "Ավան", "Аван", "Avan" },
				{ "Արաբկիր", "Арабкир", "Arabkir" }, { "Հյուսիս", "Север", "North" } };
		int[] cityIds = { 1, 2, 3144, 3146, 5 };
		int[] zoneIds = { 1070, 641, 11, 10, 20 };
		// The first four zones belong to city 1 and North to city 2.
		int[] zoneCityIds = { 1, 1, 1, 1, 2 };
		// Every city and zone is added once per language, column l of each title row giving the
		// text.
		for (int l = 0; l < languages.length; l++) {
			for (int i = 0; i < cityIds.length; i++) {
				server.addCity(cityIds[i], languages[l], cities[i][l]);
			}
			for (int i = 0; i < zoneIds.length; i++) {
				server.addZone(zoneIds[i], zoneCityIds[i], languages[l], zones[i][l]);
			}
		}
		server.putEstate(estate(1, 1, 4, 1, 10, new Object[] { 50000, null, null }, new Object[] { 1, null, null },
				80, 3, "Abovyan St"));
		// Contract 6 is sale plus rent: 40,000,000 in currency 5 for sale and 500 in currency 1
		// for rent.
		server.putEstate(estate(2, 1, 6, 1, 11, new Object[] { 40000000, 500, null }, new Object[] { 5, 1, null },
				60, 2, "Komitas Ave"));
		server.putEstate(estate(3, 2, 4, 2, 20, new Object[] { null, null, null }, new Object[] { null, null, null },
				200, 5, "Shirak St"));
		// Started only after every city, zone, rate and estate is in place.
		server.start();
		return server;
	}

	/** Details of estate 2 as the server sends them: features with and without a title, one image, a landlord. */
	static JSONObject details() throws Exception {
		// The "_no_title_" key holds features shown without a heading; the other keys are
		// headings, each with a type and its items.
		JSONObject features = new JSONObject()
				.put("_no_title_", new JSONObject().put("type", "bool_set").put("items", new JSONArray().put("Balcony").put("Parking")))
				.put("Heating", new JSONObject().put("type", "set").put("items", new JSONArray().put("Gas")))
				.put("Extras", new JSONObject().put("type", "list").put("items", new JSONArray().put("Lift").put("Guard").put("Garden")));
		return new JSONObject().put("title", "Two rooms on Komitas").put("Street", "Komitas Ave").put("Building", "5")
				.put("Apartment", "12").put("description", "Sunny flat").put("features", features)
				.put("images", new JSONArray().put("http://api.listings.example/images/2a.jpg"))
				.put("landlord", new JSONObject().put("title", "Anna").put("phone", "010 123456").put("mobile", "091 111111, 093 222222"));
	}
}
