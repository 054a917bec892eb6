/*
 * Downloads the estate catalogue from a JSON-RPC server on a low-priority background thread, then
 * keeps it current. onStart launches run once per started cycle. run reads saved progress from a
 * private properties file, then either pages through Estate.getAllByPart with startDownload and
 * processResponse or, once finished is set, asks Estate.updateData for changes since
 * lastUpdateDate. Every parsed record goes to the shared DataProviderImpl, and saveConfig writes
 * progress back after each step, so a later start resumes where the last one stopped. The started
 * flag is both the one-thread guard and the download loop condition, and every exit path clears
 * it.
 */
package branenix.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import branenix.android.data.dao.impl.DataProviderImpl;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitializerService extends Service implements Runnable {

	/**
	 * Private app file holding the keys lastId, finished and lastUpdate; loadConfig reads it and
	 * saveConfig writes it.
	 */
	private static final String CONFIG_FILE_NAME = "config.properties";
	
	/**
	 * One pattern both writes and parses lastUpdate, so a saved date reads back intact except for
	 * its milliseconds.
	 */
	private static final String LAST_UPDATE_DATE_FORMAT ="yyyy-MM-dd HH:mm:ss";
	
	/**
	 * Sent as the page size, and processResponse sets finished when a page holds fewer rows than
	 * this. With Integer.MAX_VALUE, any real page is shorter, so the download loop ends after the
	 * first successful page.
	 */
	private static final int DEFAULT_DOWNLOAD_COUNT = Integer.MAX_VALUE;
	
	private HttpClient httpClient;
	
	private DataProviderImpl provider;
	
	/**
	 * Set by onStart before the worker thread starts and cleared when startDownload or startUpdate
	 * returns, so another onStart during a run spawns no second thread.
	 */
	private boolean started = false;
	
	/**
	 * Sent as the first request parameter; processResponse replaces it with the id of the last row
	 * received.
	 */
	private int lastEstateId = 1; //start downloading from first estate
	
	/**
	 * True once the full download is done; run then picks startUpdate over startDownload.
	 */
	private boolean finished = false;
	
	/**
	 * Holds the service's creation time until loadConfig reads a saved value.
	 */
	private Date lastUpdateDate = new Date();
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Both are created here so that run, which executes on the worker thread after onStart,
		// finds them ready.
		httpClient = new DefaultHttpClient();
		provider = DataProviderImpl.getInstance(this);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// onStart runs for every startService call, so the flag keeps a second worker from
		// starting while one runs.
		if (!started) {
			started = true;
			Thread t = new Thread(this);
			// Minimum priority keeps the download behind the UI thread.
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		}
	}
	
	private void loadConfig(){
		// Any failure is swallowed, including a missing file on first launch or a bad number or
		// date. Fields read before the failure keep their new values, and the rest keep their
		// defaults; absent keys also leave defaults.
		try {
			Properties properties = new Properties();
			FileInputStream in = openFileInput(CONFIG_FILE_NAME);
			properties.load(in);
			in.close();
			if(properties.containsKey("lastId")){
				lastEstateId = Integer.parseInt(properties.getProperty("lastId", "1"));
			}
			
			if(properties.containsKey("finished")){
				finished = Boolean.parseBoolean(properties.getProperty("finished", "false"));
			}
			
			if(properties.containsKey("lastUpdate")){
				SimpleDateFormat dateFormat = new SimpleDateFormat(LAST_UPDATE_DATE_FORMAT);
				lastUpdateDate = dateFormat.parse(properties.getProperty("lastUpdate", "2011-11-11 11:11:11"));
			}
		} catch (Exception e) {
		}
	}
	
	public void saveConfig(Integer lastEstateId, Boolean finished, Date lastUpdateDate) throws IOException {
		// The whole file is rewritten from the non-null arguments only, so a null key is dropped,
		// not kept. startUpdate passes null for the id, which later loads as the default 1.
		Properties properties = new Properties();
		
		if(lastEstateId != null){
			properties.setProperty("lastId", String.valueOf(lastEstateId));
		}
		
		if(finished != null){
			properties.setProperty("finished", String.valueOf(finished));
		}
		
		if(lastUpdateDate != null){
			SimpleDateFormat dateFormat = new SimpleDateFormat(LAST_UPDATE_DATE_FORMAT);
			String dateString = dateFormat.format(lastUpdateDate);
			properties.setProperty("lastUpdate", dateString);
		}
		
		// IOException reaches the caller, whose catch ends that download or update.
		FileOutputStream out = openFileOutput(CONFIG_FILE_NAME, MODE_PRIVATE);
		properties.store(out, null);
		out.close();
	}
	
	/**
	 * Generates request body for 'Estate.getAllByPart' method
	 * 
	 * @param last last downloaded estate's ID.
	 * @return request body
	 * @throws JSONException
	 */
	private String getRequestBody(int last) throws JSONException {
		JSONObject requestBody = new JSONObject();

		JSONArray params = new JSONArray();
		// Params are [start id, count], e.g. lastEstateId 1 gives params [1, 2147483647].
		params.put(last);
		params.put(DEFAULT_DOWNLOAD_COUNT);

		requestBody.put("params", params);
		requestBody.put("id", 0);
		requestBody.put("method", "Estate.getAllByPart");

		return requestBody.toString();
	}

	/**
	 * Downloads the whole database
	 */
	public void startDownload() {
		try {
			// Each pass stores one page through processResponse, then saves progress. An
			// interrupted run therefore requests that page again next time.
			while (!finished && started) {
				String requestBody = getRequestBody(lastEstateId);

				HttpPost httpPost = new HttpPost(Application.APP_JSON_URL);
				StringEntity postEntity = new StringEntity(requestBody);
				httpPost.setEntity(postEntity);

				HttpResponse httpResponse = httpClient.execute(httpPost);
				String response = EntityUtils.toString(httpResponse.getEntity());
				processResponse(response);
				
				saveConfig(lastEstateId, finished, lastUpdateDate);
			}
			
			// Clearing started lets the next onStart launch a new run, which takes the update path
			// if finished was saved as true.
			started = false;
		} catch (Exception e) {
			// the next start of the service tries again
			started = false;
		}
	}

	/**
	 * Updates information if necessary
	 */
	private void startUpdate() {
		try {
			JSONObject requestBody = new JSONObject();

			JSONArray params = new JSONArray();
			SimpleDateFormat dateFormat = new SimpleDateFormat(LAST_UPDATE_DATE_FORMAT);
			// The server gets lastUpdateDate in the same text format as the config file.
			params.put(dateFormat.format(lastUpdateDate));

			requestBody.put("params", params);
			requestBody.put("id", 0);
			requestBody.put("method", "Estate.updateData");

			HttpPost httpPost = new HttpPost(Application.APP_JSON_URL);
			StringEntity postEntity = new StringEntity(requestBody.toString());
			httpPost.setEntity(postEntity);

			String response = EntityUtils.toString(httpClient.execute(httpPost).getEntity());

			JSONObject o = new JSONObject(response);
			// When the response has an error member, every change is skipped and the old date is
			// kept.
			if(o.isNull("error")){
				JSONObject result = o.getJSONObject("result");
				//add estates
				JSONArray updates = result.getJSONArray("updates").getJSONArray(0);
				int length = updates.length();
				for (int i = 0; i < length; ++i) {
					JSONArray item = updates.getJSONArray(i);
					provider.addEstate(item);
				}
				
				//remove estates
				JSONArray removes = result.getJSONArray("removes");
				int removesLenght = removes.length();
				for (int i = 0; i < removesLenght; ++i) {
					provider.removeEstate(removes.getInt(i));
				}
				
				//update currency
				JSONObject curr = result.getJSONObject("currencies");
				double amd = curr.getDouble("AMD");
				double eur = curr.getDouble("EUR");
				double usd = curr.getDouble("USD");
				provider.updateCurrency(amd, eur, usd);
				
				//cities
				JSONObject cities = result.getJSONObject("cities");
				Iterator citiesIterator = cities.keys();
				while(citiesIterator.hasNext()){
					// Cities arrive as {language: {id: title}}; each key is parsed to int and
					// looked up again by its string form.
					String lng = citiesIterator.next().toString();
					JSONObject item = cities.getJSONObject(lng);
					Iterator itemIterator = item.keys();
					while(itemIterator.hasNext()){
						int id = Integer.parseInt(itemIterator.next().toString());
						String title = item.getString(String.valueOf(id));
						provider.addCity(id, title, lng);
					}
				}
				
				//zones
				// one [zones, cityId] pair for each city
				JSONArray allZones = result.getJSONArray("zones");
				for (int z = 0; z < allZones.length(); ++z) {
					JSONArray zones = allZones.getJSONArray(z);
				
					// Each entry is [{language: {zoneId: title}}, cityId], so index 1 gives the
					// city the zones belong to.
					int cityId = zones.getInt(1);
					JSONObject items = zones.getJSONObject(0);
					Iterator zonesIterator = items.keys();
					while(zonesIterator.hasNext()){
						String lng = zonesIterator.next().toString();
						JSONObject item = items.getJSONObject(lng);
						Iterator itemIterator = item.keys();
						while(itemIterator.hasNext()){
							int id = Integer.parseInt(itemIterator.next().toString());
							String title = item.getString(String.valueOf(id));
							provider.addCityZone(id, cityId, title, lng);
						}
					}
				}
				
				// only an applied update moves the date on, so a failed one is asked again
				lastUpdateDate = new Date();
				saveConfig(null, true, lastUpdateDate);
			}
			
			// Reached both on success and on a server error.
			started = false;
		} catch (Exception e) {
			started = false;
		}
	}
	
	/**
	 * Process server's response
	 * 
	 * @param response
	 *            server's response
	 * @throws JSONException
	 */
	private void processResponse(String response) throws JSONException {
		JSONObject resultObject = new JSONObject(response);
		if(resultObject.isNull("error")){
			JSONObject result = resultObject.getJSONObject("result");
			
			//cities
			JSONObject cities = result.getJSONObject("cities");
			Iterator citiesIterator = cities.keys();
			while(citiesIterator.hasNext()){
				String lng = citiesIterator.next().toString();
				JSONObject item = cities.getJSONObject(lng);
				Iterator itemIterator = item.keys();
				while(itemIterator.hasNext()){
					int id = Integer.parseInt(itemIterator.next().toString());
					String title = item.getString(String.valueOf(id));
					provider.addCity(id, title, lng);
				}
			}
			
			//zones
			// one [zones, cityId] pair for each city
			JSONArray allZones = result.getJSONArray("zones");
			for (int z = 0; z < allZones.length(); ++z) {
				JSONArray zones = allZones.getJSONArray(z);
			
				int cityId = zones.getInt(1);
				JSONObject items = zones.getJSONObject(0);
				Iterator zonesIterator = items.keys();
				while(zonesIterator.hasNext()){
					String lng = zonesIterator.next().toString();
					JSONObject item = items.getJSONObject(lng);
					Iterator itemIterator = item.keys();
					while(itemIterator.hasNext()){
						int id = Integer.parseInt(itemIterator.next().toString());
						String title = item.getString(String.valueOf(id));
						provider.addCityZone(id, cityId, title, lng);
					}
				}
			}
			
			//write to database
			JSONArray estates = result.getJSONArray("estates").getJSONArray(0);
			int length = estates.length();
			for (int i = 0; i < length; ++i) {
				JSONArray item = estates.getJSONArray(i);
				provider.addEstate(item);
				if(i == length - 1){
					lastEstateId = item.getInt(0);
				}
			}
			
			//update currency
			JSONObject curr = result.getJSONObject("currencies");
			double amd = curr.getDouble("AMD");
			double eur = curr.getDouble("EUR");
			double usd = curr.getDouble("USD");
			provider.updateCurrency(amd, eur, usd);
			
			// E.g. a page of 500 rows gives 500 < 2147483647, so finished becomes true and the
			// loop stops.
			finished = length < DEFAULT_DOWNLOAD_COUNT;
		} else {
			// ends the download loop; the next start of the service asks again
			throw new JSONException(resultObject.get("error").toString());
		}
	}
	
	@Override
	public void run() {
		// loadConfig must run first, because finished, lastEstateId and lastUpdateDate choose the
		// path and fill the request parameters.
		loadConfig();
		if(finished){
			//update database if necessary
			startUpdate();
		}else{
			//download database by parts from server
			startDownload();
		}
	}
	
}
