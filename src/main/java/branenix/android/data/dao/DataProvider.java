/*
 * Declares the storage operations the app uses for cities, city zones, estates and their details,
 * bookmarks and currency rates, most of them keyed by a language code. DataProviderImpl's list
 * getters return null rather than an empty list when nothing matches. ready reports whether a
 * stored finished flag is set.
 */
package branenix.android.data.dao;

import branenix.android.data.City;
import branenix.android.data.CityZone;
import branenix.android.data.Estate;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public interface DataProvider {

	void addCity(int id, String name, String lng);

	void addCityZone(int id, int comId, String name, String lng);
	
	void removeEstate(int id);
	
	void addEstate(JSONArray estate) throws JSONException;

	void addEstateDetails(int estateId, String details, String lng);

	boolean appendEstateDetails(Estate estate, String lng);
	
	/**
	 * params is a positional array: each index from 0 to 15 has a fixed meaning in the
	 * implementation's search query.
	 */
	List<Estate> searchEstates(Object[] params, String lng);
	
	void addBookmark(int id, int contract, String lng);
	
	List<Estate> getBookmarks(String lng);

	void removeBookmark(int id, String lng);
	
	boolean bookmarkExists(int id, String lng);
	
	List<City> getCities(String lng);
	
	List<CityZone> getCityZones(int cityId, String lng);

	void updateCurrency(double amd, double eur, double usd);

	boolean ready();
}
