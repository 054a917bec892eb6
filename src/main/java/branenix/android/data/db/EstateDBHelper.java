/*
 * Creates the app's SQLite schema, version 1, in estates.db through SQLiteOpenHelper, which calls
 * onCreate when the file does not yet exist. Per-language text is keyed by an lng column with
 * UNIQUE constraints, so a commune, a zone or an estate's details is stored at most once per
 * language. estate has one row per estate_id, with separate price and currency columns for sale,
 * rent and day. estate_details and bookmarks reference estate and declare ON DELETE CASCADE, and
 * currency has a column per currency.
 */
package branenix.android.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local store of cities, zones, estates, their details, bookmarks and currency rates. Columns
 * stand in the order DataProviderImpl reads them by index.
 */
public class EstateDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "estates.db";
	private static final int DATABASE_VERSION = 1;

	public EstateDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE commune (commune_id INTEGER NOT NULL, title TEXT, lng TEXT NOT NULL, "
				+ "UNIQUE (commune_id, lng))");
		db.execSQL("CREATE TABLE city_zone (zone_id INTEGER NOT NULL, commune INTEGER NOT NULL, title TEXT, "
				+ "lng TEXT NOT NULL, UNIQUE (zone_id, lng))");
		db.execSQL("CREATE TABLE estate (estate_id INTEGER PRIMARY KEY, type INTEGER, contract INTEGER, "
				+ "city_id INTEGER, zone_id INTEGER, construction INTEGER, sale_price INTEGER, rent_price INTEGER, "
				+ "day_price INTEGER, sale_currency INTEGER, rent_currency INTEGER, day_currency INTEGER, "
				+ "area REAL, plot_area REAL, rooms INTEGER, floor INTEGER, floors INTEGER, main_image TEXT, "
				+ "latitude REAL, longitude REAL, apartment TEXT, building TEXT, "
				+ "data_am BLOB, data_ru BLOB, data_en BLOB)");
		db.execSQL("CREATE TABLE estate_details (estate_id INTEGER NOT NULL "
				+ "REFERENCES estate (estate_id) ON DELETE CASCADE, details_object TEXT, lng TEXT NOT NULL, "
				+ "UNIQUE (estate_id, lng))");
		db.execSQL("CREATE TABLE bookmarks (estate_id INTEGER NOT NULL "
				+ "REFERENCES estate (estate_id) ON DELETE CASCADE, contract INTEGER, lng TEXT NOT NULL)");
		db.execSQL("CREATE TABLE currency (amd REAL, eur REAL, usd REAL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
