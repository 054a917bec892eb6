/*
 * Stores and reads cities, city zones, estates, estate details, bookmarks and currency rates in
 * one SQLite database, opened once by a lazily created shared instance. Most writers insert with
 * replace-on-conflict. The readers map cursor columns by position into City, CityZone and Estate
 * objects and return null when nothing matches. Estate rows keep per-language JSON arrays as
 * blobs, which the search and bookmark readers parse for type, street and zone.
 * appendEstateDetails fills in the rest from a separate per-language details record. Search price
 * conversion reads its rates from the single currency row that updateCurrency writes.
 */
package branenix.android.data.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import branenix.android.data.City;
import branenix.android.data.CityZone;
import branenix.android.data.Estate;
import branenix.android.data.Feature;
import branenix.android.data.Landlord;
import branenix.android.data.dao.DataProvider;
import branenix.android.data.db.EstateDBHelper;
import branenix.android.utils.Helper;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataProviderImpl implements DataProvider {

	private Context context;
	/**
	 * Writable handle opened once in the constructor and shared by every method; nothing in this
	 * class closes it.
	 */
	private SQLiteDatabase db;

	/**
	 * Shared instance created on the first getInstance call; the Context passed then is the one
	 * kept, and contexts passed later are ignored.
	 */
	private static DataProviderImpl provider;

	private DataProviderImpl(Context context) {
		this.context = context;
		EstateDBHelper dbHelper = new EstateDBHelper(this.context);
		db = dbHelper.getWritableDatabase();
		// A null handle becomes a RuntimeException, so an instance never holds a missing database.
		if (db == null)
			throw new RuntimeException("Cannot connect");
	}

	public static DataProviderImpl getInstance(Context context) {
		if (provider == null) 
			provider = new DataProviderImpl(context);
		return provider;
	}

	@Override
	public synchronized void addCity(int id, String name, String lng) {
		ContentValues cv = new ContentValues(3);
		cv.put("commune_id", id);
		cv.put("title", name);
		cv.put("lng", lng);
		// CONFLICT_REPLACE removes any row that clashes on a unique key before inserting, so
		// re-adding a known city overwrites its title.
		db.insertWithOnConflict("commune", null, cv,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	@Override
	public synchronized List<City> getCities(String lng) {
		List<City> cities = null;
		String cols[] = null;
		String selection = String.format("%s=?", "lng");
		String selectionArgs[] = new String[]{ 
				lng
		};
		// Null columns select every column in table order; the loop reads the id from column 0 and
		// the title from column 1, so it depends on that order.
		Cursor c = db.query("commune", cols, selection,
				selectionArgs, null, null, null);
		// If no row matches the language, cities stays null and null is returned, not an empty
		// list.
		if (c.moveToFirst()) {
			cities = new ArrayList<City>();
			do {
				City city = new City();
				city.setId(c.getInt(0));
				city.setTitle(c.getString(1));
				cities.add(city);
			} while (c.moveToNext());
		}
		c.close();
		return cities;
	}

	@Override
	public synchronized void addCityZone(int id, int comId, String name, String lng) {
		ContentValues cv = new ContentValues(3);
		cv.put("zone_id", id);
		cv.put("commune", comId);
		cv.put("title", name);
		cv.put("lng", lng);
		db.insertWithOnConflict("city_zone", null, cv,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	@Override
	public synchronized List<CityZone> getCityZones(int cityId, String lng) {
		List<CityZone> cityZones = null;
		String cols[] = null;
		// Zones are filtered by both language and owning city; the commune column holds the city
		// id that addCityZone received as comId.
		String selection = String.format("%s=? AND %s = ?", 
				"lng", 
				"commune"
		);
		String selectionArgs[] = new String[]{ 
				lng, String.valueOf(cityId)
		};
		Cursor c = db.query("city_zone", cols, selection, selectionArgs, null, null, null);
		if (c.moveToFirst()) {
			cityZones = new ArrayList<CityZone>();
			do {
				CityZone cityZone = new CityZone();
				// Positional reads assume the table order zone id, city id, title.
				cityZone.setId(c.getInt(0));
				cityZone.setCityId(c.getInt(1));
				cityZone.setTitle(c.getString(2));
				cityZones.add(cityZone);
			} while (c.moveToNext());
		}
		c.close();
		return cityZones;
	}

	@Override
	public void addEstate(JSONArray estate) throws JSONException {
		ContentValues values = new ContentValues(25);
		// The incoming array is positional: 0 id, 1 type, 2 contract, 3 city, 4 zone, 5
		// construction (the only required scalar), 6 prices, 7 currencies, 8 area, 9 plot area, 10
		// rooms, 11 floor, 12 floors, 13 image, 14 and 15 coordinates, 16 apartment, 17 building,
		// 18 to 20 per-language data. JSON nulls become SQL NULLs.
		values.put("estate_id", estate.isNull(0) ? null : estate.getInt(0));
		values.put("type", estate.isNull(1) ? null : estate.getInt(1));
		values.put("contract", estate.isNull(2) ? null : estate.getInt(2));
		values.put("city_id", estate.isNull(3) ? null : estate.getInt(3));
		values.put("zone_id", estate.isNull(4) ? null : estate.getInt(4));
		values.put("construction", estate.getInt(5));
		// Prices and currencies are parallel three-element arrays in sale, rent, daily order, so
		// index 1 of each describes the rent offer.
		JSONArray prices = estate.getJSONArray(6);
		values.put("sale_price", prices.isNull(0) ? null : prices.getInt(0));
		values.put("rent_price", prices.isNull(1) ? null : prices.getInt(1));
		values.put("day_price", prices.isNull(2) ? null : prices.getInt(2));
		JSONArray currencies = estate.getJSONArray(7);
		values.put("sale_currency", currencies.isNull(0) ? null : currencies.getInt(0));
		values.put("rent_currency", currencies.isNull(1) ? null : currencies.getInt(1));
		values.put("day_currency", currencies.isNull(2) ? null : currencies.getInt(2));
		values.put("area", estate.isNull(8) ? null : estate.getDouble(8));
		values.put("plot_area", estate.isNull(9) ? null : estate.getDouble(9));
		values.put("rooms", estate.isNull(10) ? null : estate.getInt(10));
		values.put("floor", estate.isNull(11) ? null : estate.getInt(11));
		values.put("floors", estate.isNull(12) ? null : estate.getInt(12));
		values.put("main_image", estate.isNull(13) ? null : estate.getString(13));
		values.put("latitude", estate.isNull(14) ? null : estate.getDouble(14));
		values.put("longitude", estate.isNull(15) ? null : estate.getDouble(15));
		values.put("apartment", estate.isNull(16) ? null : estate.getString(16));
		values.put("building", estate.isNull(17) ? null : estate.getString(17));
		// Each language array is stored as the bytes of its JSON text; searchEstates and
		// getBookmarks turn the blob back into a JSONArray.
		values.put("data_am", estate.getJSONArray(18).toString().getBytes());
		values.put("data_ru", estate.getJSONArray(19).toString().getBytes());
		values.put("data_en", estate.getJSONArray(20).toString().getBytes());
		db.insertWithOnConflict("estate", null, values, SQLiteDatabase.CONFLICT_REPLACE);

	}

	@Override
	public synchronized void removeEstate(int estateId) {
		// Foreign key enforcement is on only for this delete, so any foreign key actions the
		// schema defines on rows that reference the estate run with it.
		db.execSQL("PRAGMA foreign_keys=ON;");
		String where = String.format("%1$s = ?", "estate_id");
		String whereArgs[] = new String[]{
				String.valueOf(estateId)
		};
		db.delete("estate", where, whereArgs);
		db.execSQL("PRAGMA foreign_keys=OFF;");
	}

	@Override
	public List<Estate> searchEstates(Object[] params, String lng) {
		List<Estate> estates = null;
		int contract;
		String priceCol, currCol;
		// params[0] picks the contract kind and maps it to a bit index into the stored contract
		// mask, plus the matching price and currency columns. 2 gives bit 1 and the rent columns,
		// 1 gives bit 0 and the daily columns, and any other value gives bit 2 and the sale
		// columns.
		if (params[0].equals(2)) {
			contract = 1;
			priceCol = "rent_price";
			currCol = "rent_currency";
		} else if (params[0].equals(1)) {
			contract = 0;
			priceCol = "day_price";
			currCol = "day_currency";
		} else {
			contract = 2;
			priceCol = "sale_price";
			currCol = "sale_currency";
		}
		String priceColVal = priceCol;
		// the price condition below tells the stored currencies apart
		String storedCurrCol = currCol;
		// params[15] is the currency code to show prices in. For codes 1, 3 and 5, the selected
		// price becomes a CASE expression that converts from each row's stored currency using the
		// currency table's rates. The currency column is replaced by the literal code, so every
		// row reports that code. Other values, such as 777, return raw prices in their stored
		// currency.
		if (params[15].equals(1)) {
			priceColVal = String.format(" CASE %1$s"
					+ "    WHEN 3 THEN (%2$s * (SELECT %3$s / %4$s FROM %5$s))"
					+ "    WHEN 5 THEN (%2$s / (SELECT %4$s FROM %5$s))"
					+ "    ELSE %2$s END ", 
					currCol,
					priceCol,
					"eur",
					"usd",
					"currency"
			);
			currCol = "1";
		} else if (params[15].equals(3)) {
			priceColVal = String.format(" CASE %1$s"
					+ "    WHEN 1 THEN (%2$s / (SELECT %3$s / %4$s FROM %5$s))"
					+ "   WHEN 5 THEN (%2$s / (SELECT %3$s FROM %5$s))"
					+ "    ELSE %2$s END ", 
					currCol,
					priceCol,
					"eur",
					"usd",
					"currency"
			);
			currCol = "3";
		} else if (params[15].equals(5)) {
			priceColVal = String.format(" CASE %1$s"
					+ "    WHEN 1 THEN (%2$s * (SELECT %3$s FROM %4$s))"
					+ "    WHEN 3 THEN (%2$s * (SELECT %5$s FROM %4$s))"
					+ "   ELSE %2$s END ", 
					currCol,
					priceCol,
					"usd",
					"currency",
					"eur"
			);
			currCol = "5";
		}
		// lng goes straight into the column name data_<lng>, so it must name an existing language
		// column (am, ru and en are the ones addEstate fills). The cursor loop reads these columns
		// back in exactly this order.
		StringBuilder sb = new StringBuilder(String.format(
			"SELECT %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, data_%s FROM %s WHERE ",
			"estate_id",
			priceColVal,
			currCol,
			"area",
			"plot_area",
			"rooms",
			"floor",
			"floors",
			"main_image",
			"latitude",
			"longitude",
			"apartment",
			"building",
			lng,
			"estate"
		));
		// The stored contract is a bit mask: (contract >> bit) % 2 = 1 tests one bit, so a stored
		// 5 (binary 101) matches daily (bit 0) and sale (bit 2) searches but not rent.
		sb.append(String.format("(%s >> %d) %% 2 = 1 ", "contract", contract));
		// Only a Boolean true in params[1] selects construction = 1; any other value selects 0.
		sb.append(String.format("AND %s = %d ", "construction", 
				params[1].equals(true) ? 1 : 0
		));
		
		// These slots are formatted with %d, so params[3], params[4], params[5], params[6] and
		// params[9] to params[14] must be Integer or Long, or String.format throws.
		sb.append(String.format("AND %s = %d ", "type", params[3]));
		sb.append(String.format("AND %s = %d ", "city_id", params[4]));
		
		// Price condition		
		if (params[15].equals(777) || params[15].equals(1)) {
			// The range params[5] to params[6] is scaled by a fixed factor chosen by the row's
			// stored currency, then compared with the raw stored price. For example, with
			// params[15] = 3 and a row stored in code 1, bounds 100 and 200 become 150 and 300.
			sb.append(String.format("AND (CASE %1$s"
					+ "        WHEN 3 THEN (%2$s BETWEEN %3$d / 1.5 AND %4$d / 1.5)"
					+ "        WHEN 5 THEN (%2$s BETWEEN %3$d * 360 AND %4$d * 360)"
					+ "        ELSE (%2$s BETWEEN %3$d AND %4$d) END "
				,
				storedCurrCol,
				priceCol,
				params[5],
				params[6]
			));
		} else if (params[15].equals(3)) {
			sb.append(String.format("AND (CASE %1$s"
					+ "    WHEN 1 THEN (%2$s BETWEEN %3$d * 1.5 AND %4$d * 1.5)"
					+ "    WHEN 5 THEN (%2$s BETWEEN %3$d * 560 AND %4$d * 560)" 
					+ "    ELSE (%2$s BETWEEN %3$d AND %4$d) END "
				,
				storedCurrCol,
				priceCol,
				params[5],
				params[6]
			));
		} else if (params[15].equals(5)) {
			sb.append(String.format("AND (CASE %1$s" 
					+ "    WHEN 1 THEN (%2$s BETWEEN %3$d / 360 AND %4$d / 360)" 
					+ "    WHEN 3 THEN (%2$s BETWEEN %3$d / 560 AND %4$d / 560)"
					+ "    ELSE (%2$s BETWEEN %3$d AND %4$d) END "
				,
				storedCurrCol,
				priceCol,
				params[5],
				params[6]
			));
		}
		
		// The top price bound also takes in estates without a price
		boolean nullable = params[6].equals(1000000001);
		// The OR stays inside the parenthesis opened by the price condition and closed just below,
		// so rows without a price cannot bypass the other AND terms.
		if (nullable)
			sb.append(String.format(" OR %1$s IS NULL ", priceCol));
		sb.append(")");
		
		// params[7] is a room bit mask. Bits 0 to 3 add rooms = 1 to 4, and bit 4 adds rooms >= 5
		// and stops the loop. For example, 19 (binary 10011) yields rooms = 1 OR rooms = 2 OR
		// rooms >= 5, and 0 adds no room filter.
		int rooms = (Integer) params[7];
		if (rooms > 0) {
			StringBuilder temp = new StringBuilder();
			for (int i = 0; i < 5; i++) {
				if (((rooms >> i) & 1) == 1) {
					if (i == 4) {
						temp.append(String.format("%1$s >= 5", 
								(temp.length() > 0 ? " OR " + "rooms" : "rooms")
						));
						break;
					}
					temp.append(String.format("%1$s = %2$d", 
							(temp.length() > 0 ? " OR " + "rooms" : "rooms"), i + 1));
				}
			}
			sb.append(String.format("AND (%s) ", temp.toString()));
		}
		
		// params[8] holds zone ids written as an IN list, so {4, 7} becomes zone_id IN (4, 7). The
		// loop writes every id but the last with a trailing comma, and the last id closes the
		// list.
		Object[] districts = (Object[]) params[8];
		if (!Helper.isEmpty(districts)) {
			sb.append(String.format("AND %1$s IN (", "zone_id"));
			for (int i = 0; i < districts.length - 1; i++)
				sb.append(districts[i]).append(", ");
			sb.append(districts[districts.length - 1]).append(") ");
		}

		sb.append(String.format("AND %1$s BETWEEN %2$d AND %3$d ", "area", params[9], params[10]));
		// Plot area is filtered only for type 2; other types ignore params[11] and params[12].
		if (params[3].equals(2))
			sb.append(String.format("AND %1$s BETWEEN %2$d AND %3$d ", "plot_area", params[11], params[12]));
		
		// Newest ids come first; params[13] and params[14] are the LIMIT offset and row count, so
		// 20 and 10 return the third page of ten.
		sb.append(String.format(" ORDER BY %1$s DESC LIMIT %2$d, %3$d", "estate_id", params[13], params[14]));
		Cursor cursor = db.rawQuery(sb.toString(), null);
		if (cursor.moveToFirst()) {
			estates = new ArrayList<Estate>();
			do {
				Estate estate = new Estate();
				estate.setId(cursor.getInt(0));
				// getInt truncates a converted real price, so 1234.9 is reported as 1234.
				estate.setPrice(cursor.getInt(1));
				estate.setCurrencyID(cursor.getInt(2));
				estate.setArea(cursor.getDouble(3));
				// This sets the searched bit index (0, 1 or 2), not the row's stored mask;
				// getBookmarks maps the same three values back to price columns.
				estate.setContract(contract);
				if (!cursor.isNull(4))
					estate.setPlotArea(cursor.getDouble(4));
				if (!cursor.isNull(5))
					estate.setRooms(cursor.getInt(5));
				if (!cursor.isNull(6))
					estate.setFloor(cursor.getInt(6));
				if (!cursor.isNull(7))
					estate.setFloors(cursor.getInt(7));
				estate.setMainImage(cursor.getString(8));
				if (!cursor.isNull(9))
					estate.setLatitude(cursor.getDouble(9));
				if (!cursor.isNull(10))
					estate.setLongitude(cursor.getDouble(10));
				if (!cursor.isNull(11))
					estate.setApartment(cursor.getString(11));
				if (!cursor.isNull(12))
					estate.setBuilding(cursor.getString(12));
				// The per-language array holds the sub type at 0, the type at 1, the street at 2
				// and an optional zone at 3. A null sub type falls back to the type.
				String data = new String(cursor.getBlob(13));
				try {
					JSONArray array = new JSONArray(data);
					if (!array.isNull(0)) {
						estate.setSubType(array.getString(0));
					} else {
						estate.setSubType(array.getString(1));
					}
					estate.setType(array.getString(1));
					estate.setStreet(array.getString(2));
					if (!array.isNull(3)) 
						estate.setZone(array.getString(3));
				} catch (JSONException e) {}
				estates.add(estate);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return estates;
	}

	@Override
	public void addEstateDetails(int estateId, String details, String lng) {
		ContentValues cv = new ContentValues(3);
		cv.put("estate_id", estateId);
		cv.put("details_object", details);
		cv.put("lng", lng);
		// Keeps the raw details JSON per estate and language for appendEstateDetails to parse; a
		// repeat replaces the earlier record.
		db.insertWithOnConflict("estate_details", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	@Override
	public synchronized boolean appendEstateDetails(Estate estate, String lng) {
		String cols[] = new String[] {
				"details_object"
		};
		String selection = String.format("%1$s = ? AND %2$s = ?", "estate_id", "lng");
		String selectionArgs[] = new String[]{
				String.valueOf(estate.getId()),
				lng
		};
		Cursor cursor = db.query("estate_details", cols, selection, selectionArgs, null, null, null);
		if (cursor.moveToFirst()) {
			String data = new String(cursor.getBlob(0));
			try {
				JSONObject object = new JSONObject(data);
				// Apartment, Building and description are optional. features, images, landlord,
				// Street and title use getters that throw when missing, which returns false even
				// though earlier setters have already changed the estate.
				if (object.has("Apartment"))
					estate.setApartment(object.getString("Apartment"));
				if (object.has("Building"))
					estate.setBuilding(object.getString("Building"));
				if (object.has("description"))
					estate.setDescription(object.getString("description"));
				// Features
				JSONObject features = object.getJSONObject("features");
				int total = features.length();
				if (total > 0) {
					List<Feature> temp = new ArrayList<Feature>();
					// Each key of features is a feature title mapping to an object with a type
					// string and an items array.
					Iterator<?> iterator = features.keys();
					while (iterator.hasNext()) {
						String title = iterator.next().toString();
						JSONObject item = features.getJSONObject(title);
						Feature feature = new Feature();
						feature.setTitle(title);
						feature.setType(item.getString("type"));
						JSONArray value = item.getJSONArray("items");
						String[] values = new String[value.length()];
						for (int i = 0; i < values.length; i++)
							values[i] = value.getString(i);
						feature.setItems(values);
						temp.add(feature);
					}
					estate.setFeatures(temp);
				}
				// Images
				JSONArray images = object.getJSONArray("images");
				String imgs[] = new String[images.length()];
				for (int i = 0; i < images.length(); i++)
					imgs[i] = images.getString(i);
				estate.setImages(imgs);
				// Landlord
				JSONObject landlord = object.getJSONObject("landlord");
				Landlord l = new Landlord();
				l.setTitle(landlord.getString("title"));
				if (!landlord.isNull("mobile"))
					l.setMobile(landlord.getString("mobile").split(", "));
				if (!landlord.isNull("phone"))
					l.setPhone(landlord.getString("phone").split(", "));
				estate.setLandlord(l);
				estate.setStreet(object.getString("Street"));
				estate.setTitle(object.getString("title"));
				// The early return skips the close at the end, so the cursor is closed here.
				cursor.close();
				return true;
			} catch (JSONException e) {}
		}
		cursor.close();
		return false;
	}

	@Override
	public synchronized void addBookmark(int estateId, int contract, String lng) {
		ContentValues values = new ContentValues(2);
		values.put("estate_id", estateId);
		values.put("contract", contract);
		values.put("lng", lng);
		// Plain insert, unlike the replace-on-conflict writers; if the table's constraints reject
		// a repeated bookmark, SQLiteDatabase.insert returns -1 rather than throwing.
		db.insert("bookmarks", null, values);
	}

	@Override
	public synchronized void removeBookmark(int id, String lng) {
		String where = String.format("%s = ? AND %s = ?", "estate_id", "lng");
		String whereArgs[] = new String[]{ String.valueOf(id), lng };
		// Only the bookmark for this language is removed; the same estate bookmarked under another
		// language stays.
		db.delete("bookmarks", where, whereArgs);
	}

	@Override
	public synchronized List<Estate> getBookmarks(String lng) {
		List<Estate> estates = null;
		// Any language other than en or ru reads the am data column.
		String col = "data_am";
		if (lng.equals("en"))
			col = "data_en";
		else if (lng.equals("ru"))
			col = "data_ru";

		// Joins each bookmark for the language to its estate and picks price and currency by the
		// bookmark's contract: 2 gives sale, 1 rent, anything else daily. Prices stay in their
		// stored currency, unlike search results.
		String s = String.format(
				"SELECT %20$s.%1$s, %20$s.%2$s, "
						+ "CASE %20$s.%2$s "
						+ "WHEN 2 THEN %3$s "
						+ "WHEN 1 THEN %4$s "
						+ "ELSE %5$s END, "
						+ "CASE %20$s.%2$s "
						+ "WHEN 2 THEN %6$s "
						+ "WHEN 1 THEN %7$s "
						+ "ELSE %8$s END, "
						+ "%9$s, %10$s, %11$s, %12$s, "
						+ "%13$s, %14$s, %15$s, %16$s, "
						+ "%17$s, %18$s, %19$s FROM %20$s "
						+ "INNER JOIN %21$s "
						+ " ON %20$s.%1$s = %21$s.%22$s "
						+ "WHERE %23$s = ? ",

				"estate_id", "contract", 
				"sale_price", 
				"rent_price", 
				"day_price",

				"sale_currency", 
				"rent_currency",
				"day_currency", 
				"area",
				"plot_area", 
				"rooms", 
				"floor",
				"floors", 
				"main_image",
				"latitude", 
				"longitude",
				"apartment",
				"building", col, 
				"bookmarks", 
				"estate", "estate_id",
				"lng"
		);
		// Columns are read by their position in the SELECT list, from the estate id at 0 to the
		// language blob at 14.
		Cursor cursor = db.rawQuery(s, new String[]{ lng });
		if (cursor.moveToFirst()) {
			estates = new ArrayList<Estate>();
			do {
				Estate estate = new Estate();
				estate.setId(cursor.getInt(0));
				estate.setContract(cursor.getInt(1));
				estate.setPrice(cursor.getInt(2));
				estate.setCurrencyID(cursor.getInt(3));
				estate.setArea(cursor.getDouble(4));
				if (!cursor.isNull(5))
					estate.setPlotArea(cursor.getDouble(5));
				if (!cursor.isNull(6))
					estate.setRooms(cursor.getInt(6));
				if (!cursor.isNull(7))
					estate.setFloor(cursor.getInt(7));
				if (!cursor.isNull(8))
					estate.setFloors(cursor.getInt(8));
				estate.setMainImage(cursor.getString(9));
				if (!cursor.isNull(10))
					estate.setLatitude(cursor.getDouble(10));
				if (!cursor.isNull(11))
					estate.setLongitude(cursor.getDouble(11));
				if (!cursor.isNull(12))
					estate.setApartment(cursor.getString(12));
				if (!cursor.isNull(13))
					estate.setBuilding(cursor.getString(13));
				String data = new String(cursor.getBlob(14));
				try {
					JSONArray array = new JSONArray(data);
					if (!array.isNull(0)) {
						estate.setSubType(array.getString(0));
					} else {
						estate.setSubType(array.getString(1));
					}
					estate.setType(array.getString(1));
					estate.setStreet(array.getString(2));
					if (!array.isNull(3))
						estate.setZone(array.getString(3));
				} catch (Exception e) {}
				estates.add(estate);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return estates;
	}

	@Override
	public synchronized boolean bookmarkExists(int id, String lng) {
		String query = String.format("SELECT COUNT(*) FROM %s WHERE %s = ? AND %s = ?",
			"bookmarks", 
			"estate_id", 
			"lng"
		);
		String[] whereArgs = new String[]{
				String.valueOf(id),
				lng
		};
		Cursor cursor = db.rawQuery(query, whereArgs);
		// COUNT(*) without GROUP BY yields one row, so the false below covers only a cursor that
		// cannot move.
		if (cursor.moveToFirst()) {
			int count = cursor.getInt(0);
			cursor.close();
			return count > 0;
		}
		cursor.close();
		return false;
	}


	@Override
	public synchronized void updateCurrency(double amd, double eur, double usd) {
		// Clearing first keeps a single rate row, which the scalar subqueries in searchEstates
		// read.
		db.delete("currency", null, null);
		ContentValues cv = new ContentValues(3);
		cv.put("amd", amd);
		cv.put("eur", eur);
		cv.put("usd", usd);

		db.insert("currency", null, cv);
	}

	@Override
	public boolean ready() {
		// Reads the finished flag from config.properties in the app's private files; a missing
		// file or key, or any read error, yields false.
		boolean finished = false;
		try {
			Properties properties = new Properties();
			FileInputStream in = context.openFileInput("config.properties");
			properties.load(in);
			in.close();
			finished = Boolean.parseBoolean(properties.getProperty("finished", "false"));
		} catch (Exception e) {}
		return finished;
	}

}
