/*
 * Stand-in for the listings server, which can't be had here: it answers the JSON-RPC methods and
 * the image requests the app sends, each computed from the listings data a test gives it. It
 * listens on 127.0.0.1:80; stubs/hosts points the app's host names at this machine. JSON-RPC is
 * answered on backend.listings.example alone, images on any of the names.
 */
package listings.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListingsServer {

	/** Languages in the order of an estate's data arrays, which start at index 18. */
	private static final String[] LANGUAGES = { "am", "ru", "en" };
	private static final int NO_UPPER_BOUND = 1000000001;
	private static final String JSON_RPC_HOST = "backend.listings.example";

	private final TreeMap<Integer, JSONArray> estates = new TreeMap<>();
	private final Map<Integer, Long> changed = new HashMap<>();
	private final Map<Integer, Long> removed = new HashMap<>();
	private final Set<Integer> urgents = new HashSet<>();
	private final Map<String, JSONObject> details = new HashMap<>();
	private final JSONObject cities = new JSONObject();
	private final TreeMap<Integer, JSONObject> zones = new TreeMap<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private double amd = 1, eur, usd;
	private boolean failing;
	private final List<String> methods = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The JSON-RPC methods asked so far, in order. */
	public List<String> methods() {
		return methods;
	}

	public synchronized void setRates(double amd, double eur, double usd) {
		this.amd = amd;
		this.eur = eur;
		this.usd = usd;
	}

	public synchronized void addCity(int id, String lng, String title) throws JSONException {
		if (!cities.has(lng)) {
			cities.put(lng, new JSONObject());
		}
		cities.getJSONObject(lng).put(String.valueOf(id), title);
	}

	public synchronized void addZone(int id, int cityId, String lng, String title) throws JSONException {
		if (!zones.containsKey(cityId)) {
			zones.put(cityId, new JSONObject());
		}
		JSONObject byLanguage = zones.get(cityId);
		if (!byLanguage.has(lng)) {
			byLanguage.put(lng, new JSONObject());
		}
		byLanguage.getJSONObject(lng).put(String.valueOf(id), title);
	}

	/** Adds or changes an estate, given as the positional array the sync sends; changed now. */
	public synchronized void putEstate(JSONArray estate) throws JSONException {
		estates.put(estate.getInt(0), estate);
		changed.put(estate.getInt(0), System.currentTimeMillis());
		removed.remove(estate.getInt(0));
	}

	public synchronized void removeEstate(int id) {
		estates.remove(id);
		removed.put(id, System.currentTimeMillis());
	}

	/** While failing, every JSON-RPC method is answered with an error object, as by a server down for maintenance. */
	public synchronized void setFailing(boolean failing) {
		this.failing = failing;
	}

	public synchronized void setUrgent(int id) {
		urgents.add(id);
	}

	public synchronized void putDetails(int id, String lng, JSONObject object) {
		details.put(id + "/" + lng, object);
	}

	/** Holds a solid-colour image under the path. */
	public synchronized void putImage(String path, int rgb) throws IOException {
		BufferedImage image = new BufferedImage(58, 58, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 58; x++) {
			for (int y = 0; y < 58; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		images.put(path, out.toByteArray());
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		int status = 200;
		try {
			if ("GET".equals(exchange.getRequestMethod())) {
				synchronized (this) {
					body = images.get(exchange.getRequestURI().getPath());
				}
				if (body == null) {
					status = 404;
					body = "not found".getBytes(StandardCharsets.UTF_8);
				}
			} else if (!JSON_RPC_HOST.equals(exchange.getRequestHeaders().getFirst("Host"))) {
				status = 404;
				body = "not found".getBytes(StandardCharsets.UTF_8);
			} else {
				JSONObject request = new JSONObject(
						new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				String lng = exchange.getRequestHeaders().getFirst("LANG");
				String method = request.getString("method");
				methods.add(method);
				JSONObject response = new JSONObject();
				response.put("id", request.get("id"));
				Object result;
				synchronized (this) {
					result = failing ? null : answer(method, request.optJSONArray("params"), lng);
				}
				if (result == null) {
					response.put("result", JSONObject.NULL);
					response.put("error", new JSONObject().put("message", failing ? "down for maintenance" : "unknown method or item"));
				} else {
					response.put("result", result);
					response.put("error", JSONObject.NULL);
				}
				body = response.toString().getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json");
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private Object answer(String method, JSONArray params, String lng) throws Exception {
		switch (method) {
			case "Estate.getAllByPart": {
				JSONArray part = new JSONArray();
				for (JSONArray estate : estates.tailMap(params.getInt(0)).values()) {
					if (part.length() < params.getInt(1)) {
						part.put(estate);
					}
				}
				return withPlaces(new JSONObject().put("estates", new JSONArray().put(part)));
			}
			case "Estate.updateData": {
				long since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(params.getString(0)).getTime();
				JSONArray updates = new JSONArray();
				for (JSONArray estate : estates.values()) {
					if (changed.get(estate.getInt(0)) >= since) {
						updates.put(estate);
					}
				}
				JSONArray removes = new JSONArray();
				for (Map.Entry<Integer, Long> entry : removed.entrySet()) {
					if (entry.getValue() >= since) {
						removes.put(entry.getKey());
					}
				}
				return withPlaces(new JSONObject().put("updates", new JSONArray().put(updates)).put("removes", removes));
			}
			case "Estate.getAllFilter":
				return filter(params, lng);
			case "Estate.getCities":
				return cities;
			case "Estate.getZones":
				return zones.containsKey(params.getInt(0))
						? new JSONArray().put(new JSONArray().put(zones.get(params.getInt(0))).put(params.getInt(0)))
						: new JSONArray();
			case "Estate.getEstate": {
				JSONObject object = details.get(params.getInt(0) + "/" + lng);
				return object == null ? null : new JSONArray().put(object);
			}
			case "Estate.getUrgents":
				return urgents(params, lng);
		}
		return null;
	}

	private JSONObject withPlaces(JSONObject result) throws JSONException {
		JSONArray zoneList = new JSONArray();
		for (Map.Entry<Integer, JSONObject> entry : zones.entrySet()) {
			zoneList.put(new JSONArray().put(entry.getValue()).put(entry.getKey()));
		}
		return result.put("cities", cities).put("zones", zoneList)
				.put("currencies", new JSONObject().put("AMD", amd).put("EUR", eur).put("USD", usd));
	}

	/** Index of the sale (4), rent (2) or daily (1) contract in an estate's price arrays. */
	private static int priceIndex(int contract) {
		return contract == 4 ? 0 : (contract == 2 ? 1 : 2);
	}

	/** AMD for one unit of the currency: 1 USD, 3 EUR, 5 AMD. */
	private double rate(int currency) {
		return currency == 1 ? usd : (currency == 3 ? eur : amd);
	}

	private JSONArray filter(JSONArray criteria, String lng) throws JSONException {
		int contract = criteria.getInt(0);
		int index = priceIndex(contract);
		int currency = criteria.getInt(15);
		JSONArray districts = criteria.getJSONArray(8);
		List<JSONObject> found = new ArrayList<>();
		for (JSONArray estate : estates.descendingMap().values()) {
			JSONArray prices = estate.getJSONArray(6);
			Integer price = prices.isNull(index) ? null : prices.getInt(index);
			int priceCurrency = estate.getJSONArray(7).optInt(index, currency);
			if (price != null && (currency == 1 || currency == 3 || currency == 5)) {
				price = (int) (price * rate(priceCurrency) / rate(currency));
				priceCurrency = currency;
			}
			boolean matches = (estate.getInt(2) & contract) != 0
					&& estate.getInt(5) == criteria.getInt(1)
					&& estate.getInt(1) == criteria.getInt(3)
					&& estate.getInt(3) == criteria.getInt(4)
					&& (price == null ? criteria.getInt(6) == NO_UPPER_BOUND
							: price >= criteria.getInt(5) && price <= criteria.getInt(6))
					&& roomsMatch(criteria.getInt(7), estate.optInt(10, 0))
					&& (districts.length() == 0 || contains(districts, estate.optInt(4, -1)))
					&& within(estate, 8, criteria.getInt(9), criteria.getInt(10))
					&& (criteria.getInt(3) != 2 || within(estate, 9, criteria.getInt(11), criteria.getInt(12)));
			if (matches) {
				found.add(row(estate, lng, price, priceCurrency));
			}
		}
		return page(found, criteria.getInt(13) * criteria.getInt(14), criteria.getInt(14));
	}

	private JSONArray urgents(JSONArray params, String lng) throws JSONException {
		int contract = params.getInt(0);
		int index = priceIndex(contract);
		List<JSONObject> found = new ArrayList<>();
		for (JSONArray estate : estates.descendingMap().values()) {
			if (urgents.contains(estate.getInt(0)) && (estate.getInt(2) & contract) != 0) {
				JSONArray prices = estate.getJSONArray(6);
				JSONObject row = row(estate, lng, prices.isNull(index) ? null : prices.getInt(index),
						estate.getJSONArray(7).optInt(index, 1));
				row.put("City", cities.getJSONObject(lng).optString(String.valueOf(estate.getInt(3)), null));
				row.put("Price_field", index == 0 ? "sale_price" : (index == 1 ? "rent_price" : "str_price"));
				found.add(row);
			}
		}
		return page(found, (params.getInt(1) - 1) * params.getInt(2), params.getInt(2));
	}

	private static boolean roomsMatch(int mask, int rooms) {
		if (mask == 0) {
			return true;
		}
		for (int i = 0; i < 5; i++) {
			if ((mask >> i & 1) == 1 && (i == 4 ? rooms >= 5 : rooms == i + 1)) {
				return true;
			}
		}
		return false;
	}

	private static boolean contains(JSONArray values, int value) throws JSONException {
		for (int i = 0; i < values.length(); i++) {
			if (values.getInt(i) == value) {
				return true;
			}
		}
		return false;
	}

	private static boolean within(JSONArray estate, int index, int min, int max) throws JSONException {
		return !estate.isNull(index) && estate.getDouble(index) >= min && estate.getDouble(index) <= max;
	}

	private static JSONArray page(List<JSONObject> rows, int from, int size) {
		JSONArray page = new JSONArray();
		for (int i = from; i < Math.min(rows.size(), from + size); i++) {
			page.put(rows.get(i));
		}
		return page;
	}

	/** An estate as the result screens read it, its texts in the language asked. */
	private static JSONObject row(JSONArray estate, String lng, Integer price, int currency) throws JSONException {
		int language = 18;
		for (int i = 0; i < LANGUAGES.length; i++) {
			if (LANGUAGES[i].equals(lng)) {
				language = 18 + i;
			}
		}
		JSONArray texts = estate.getJSONArray(language);
		return new JSONObject()
				.put("Id", estate.getInt(0))
				.put("Type", texts.getString(1))
				.put("Subtype", texts.isNull(0) ? texts.getString(1) : texts.getString(0))
				.put("Street", texts.getString(2))
				.put("Zone", texts.optString(3, ""))
				.put("Area", estate.isNull(8) ? -1 : estate.getDouble(8))
				.put("PlotArea", estate.isNull(9) ? -1 : estate.getDouble(9))
				.put("Rooms", estate.isNull(10) ? -1 : estate.getInt(10))
				.put("Floor", estate.isNull(11) ? -1 : estate.getInt(11))
				.put("Floors", estate.isNull(12) ? -1 : estate.getInt(12))
				.put("Image", estate.getString(13))
				.put("Apartment", estate.isNull(16) ? "-1" : estate.getString(16))
				.put("Building", estate.isNull(17) ? "-1" : estate.getString(17))
				.put("Price", price == null ? 0 : price)
				.put("Currency_Id", currency)
				.put("Lat", estate.isNull(14) ? JSONObject.NULL : estate.get(14))
				.put("Lon", estate.isNull(15) ? JSONObject.NULL : estate.get(15));
	}
}
