/*
 * Lets the user pick a city or a city zone from a searchable list and hands the choice back to the
 * calling activity as a result. onCreate reads the mode and request code from the intent extras
 * and builds the views. It then fills items either from the local DataProviderImpl, when that
 * reports ready, or by a JSON-RPC call whose answer arrives in requestDone. In single-select mode
 * a tap returns one Entity at once. In multi-select mode taps toggle entries shown in a grid, and
 * the Done button returns the whole list. sortItems sets the order on both paths, and the text
 * field filters the adapter once it exists.
 */
package branenix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import branenix.android.data.City;
import branenix.android.data.CityZone;
import branenix.android.data.Entity;
import branenix.android.data.dao.impl.DataProviderImpl;
import branenix.android.net.SimpleHttpClient;
import branenix.android.utils.Helper;
import branenix.android.view.adapter.ListSelectorAdapter;
import branenix.android.view.adapter.MultiSelectViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListSelectorActivity extends EstateActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, TextWatcher, SimpleHttpClient.RequestListener {

	/**
	 * Intent extra carrying the city id used when zones are requested.
	 */
	public static final String EXTRA_REQUEST_ITEM_ID = "request_item_id";

	public static final String EXTRA_MODE = "mode";

	public static final String MODE_MULTI_SELECT = "multi_select";

	public static final String MODE_SINGLE_SELECT = "single_select";

	public static final String EXTRA_RESULT = "result";

	/**
	 * Set from EXTRA_MODE; any other value, including none, means single select.
	 */
	private boolean isMultiSelect = false;

	/**
	 * Null until filled from the database or the server response; sortItems reorders it in place.
	 */
	private Entity[] items;

	private ListSelectorAdapter listAdapter;

	private ListView listView;

	private DataProviderImpl provider;

	private GridView multiSelectView;

	private SimpleHttpClient httpClient;

	private MultiSelectViewAdapter multiSelectAdapter;

	/**
	 * Created only in multi-select mode. In single-select mode it stays null and is passed to
	 * ListSelectorAdapter as null.
	 */
	private ArrayList<Entity> selectedItems;

	/**
	 * Read from the "request_code" extra; it chooses cities (ID_ACTIVITY_REQUEST_CITY) or zones
	 * (ID_ACTIVITY_REQUEST_CITY_ZONES).
	 */
	private int requestCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		provider = DataProviderImpl.getInstance(this);

		Bundle data = getIntent().getExtras();
		if (MODE_MULTI_SELECT.equals(data.getString(EXTRA_MODE))) {
			isMultiSelect = true;
			// Must exist before initView, which hands it to MultiSelectViewAdapter.
			selectedItems = new ArrayList<Entity>();
		}

		initView();

		int cityId = data.getInt(EXTRA_REQUEST_ITEM_ID);
		requestCode = data.getInt("request_code");

		if (provider.ready()) {
			// take data from database
			if (requestCode == SearchSettingsActivity.ID_ACTIVITY_REQUEST_CITY) {
				List<City> cityList = provider.getCities(Application.getAppLanguage());
				if (cityList != null) {
					items = cityList.toArray(new Entity[cityList.size()]);
				}
			} else if (requestCode == SearchSettingsActivity.ID_ACTIVITY_REQUEST_CITY_ZONES) {
				List<CityZone> zoneList = provider.getCityZones(cityId, Application.getAppLanguage());
				if (zoneList != null) {
					items = zoneList.toArray(new Entity[zoneList.size()]);
				}
			}

			// On the database path, a null or empty list shows a toast and leaves the list without
			// an adapter.
			if (!Helper.isEmpty(items)) {
				
				sortItems(items);
				
				listAdapter = new ListSelectorAdapter(this, items, selectedItems);
				listView.setAdapter(listAdapter);
			} else {
				Toast.makeText(this, "No Items found", Toast.LENGTH_SHORT).show();
			}
		} else {
			if (isConnected()) {

				httpClient = new SimpleHttpClient();
				httpClient.setRequestListener(this);
				// Dialog 1 is the progress dialog that requestDone and requestFailed dismiss. The
				// request code travels as the request id, so requestDone can tell cities from
				// zones.
				showDialog(1);
				if (requestCode == SearchSettingsActivity.ID_ACTIVITY_REQUEST_CITY) {
					httpClient.sendJSONRPCRequest(requestCode, Application.APP_JSON_URL,
							"Estate.getCities", null, Application.getAppLanguage());
				} else if (requestCode == SearchSettingsActivity.ID_ACTIVITY_REQUEST_CITY_ZONES) {
					httpClient.sendJSONRPCRequest(requestCode, Application.APP_JSON_URL,
							"Estate.getZones", new Object[]{cityId}, Application.getAppLanguage());
				}
			} else {
				Bundle b = new Bundle();
				b.putString("title", "Error");
				b.putString("message", "The internet connection appears to be offline");
				// Dialog 2 shows the title and message given in the bundle.
				showDialog(2, b);
			}
		}
	}

	private void initView() {
		// content view
		setContentView(R.layout.list_selector);

		// The Done button and the selection grid appear only in multi-select mode.
		if (isMultiSelect) {
			// done button

			Button searchButton = (Button) findViewById(R.id.listSelector_DoneButton);
			searchButton.setOnClickListener(this);
			searchButton.setTypeface(Application.getDefaultTypeface());
			searchButton.setVisibility(View.VISIBLE);

			// grid view

			TextView multiSelectViewTitle = (TextView) findViewById(R.id.multiSelectViewTitle);
			multiSelectViewTitle.setTypeface(Application.getDefaultBoldTypeface());

			multiSelectView = (GridView) findViewById(R.id.listSelector_multiSelectView);
			multiSelectAdapter = new MultiSelectViewAdapter(this, selectedItems);
			multiSelectView.setAdapter(multiSelectAdapter);

			multiSelectView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Tapping an entry in the grid deselects it.
					removeSelectedItem((Entity) multiSelectAdapter.getItem(position));
				}
			});
		}

		// edit text for search

		EditText editText = (EditText) findViewById(R.id.listSelector_searchEditText);
		editText.setTypeface(Application.getDefaultTypeface());
		editText.addTextChangedListener(this);

		// list view
		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		if (isMultiSelect) {
			Entity item = (Entity) listAdapter.getItem(i);
			// A second tap on a selected item removes it again.
			if (selectedItems.contains(item)) {
				removeSelectedItem(item);
			} else {
				addSelectedItem(item);
			}
		} else {
			Bundle data = new Bundle();
			// Single select returns the tapped Entity under EXTRA_RESULT and closes the screen.
			data.putSerializable(EXTRA_RESULT, (Serializable) listAdapter.getItem(i));

			Intent intent = new Intent();
			intent.putExtras(data);

			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		// Only the Done button uses this listener, so the selected list, possibly empty, is
		// returned under EXTRA_RESULT.
		Bundle data = new Bundle();
		data.putSerializable(EXTRA_RESULT, selectedItems);

		Intent intent = new Intent();
		intent.putExtras(data);

		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// nothing to filter until the items have come
		if (listAdapter != null) {
			listAdapter.getFilter().filter(s);
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

	private void addSelectedItem(Entity item) {
		selectedItems.add(item);
		View multiSelectViewParent = (View) multiSelectView.getParent();
		// The first selection reveals the grid's parent container; removeSelectedItem hides it
		// again when the list empties.
		if (multiSelectViewParent.getVisibility() == View.GONE) {
			multiSelectViewParent.setVisibility(View.VISIBLE);
		}
		// Both adapters are refreshed so the list's marks and the grid stay in step.
		listAdapter.notifyDataSetChanged();
		multiSelectAdapter.notifyDataSetChanged();
	}

	private void removeSelectedItem(Entity item) {
		selectedItems.remove(item);
		if (selectedItems.size() == 0) {
			((View) multiSelectView.getParent()).setVisibility(View.GONE);
		}
		listAdapter.notifyDataSetChanged();
		multiSelectAdapter.notifyDataSetChanged();
	}

	@Override
	public void requestDone(int requestID, String url, Object response) {
		dismissDialog(1);

		// A city response has result as {language: {id: title}}; the app language picks the inner
		// object.
		if (requestID == SearchSettingsActivity.ID_ACTIVITY_REQUEST_CITY) {
			try {
				JSONObject result = new JSONObject((String) response);
				JSONObject itemArray = result.getJSONObject("result").getJSONObject(Application.getAppLanguage());

				// The array is sized to the key count, so the loop fills every slot.
				items = new Entity[itemArray.length()];

				Iterator itemIterator = itemArray.keys();
				int i = 0;
				int id;
				String title;
				Entity e;
				while (itemIterator.hasNext()) {
					id = Integer.parseInt(itemIterator.next().toString());
					title = itemArray.getString(String.valueOf(id));
					e = new Entity();
					e.setId(id);
					e.setTitle(title);
					items[i++] = e;
				}

				// An empty object shows the toast and sets no adapter.
				if (items.length == 0) {
					Toast.makeText(this, "No Items found", Toast.LENGTH_SHORT).show();
					return;
				}
				
				sortItems(items);

				listAdapter = new ListSelectorAdapter(this, items, selectedItems);
				listView.setAdapter(listAdapter);
			} catch (JSONException e) {
				requestFailed(requestID);
			}
		} else {
			try {
				JSONObject result = new JSONObject((String) response);
				// A zone response has result as an array whose first element is an array whose
				// first element is {language: {id: title}}.
				JSONObject itemArray = result.getJSONArray("result").getJSONArray(0).getJSONObject(0)
						.getJSONObject(Application.getAppLanguage());

				items = new Entity[itemArray.length()];

				Iterator itemIterator = itemArray.keys();
				int i = 0;
				int id;
				String title;
				Entity e;
				while (itemIterator.hasNext()) {
					id = Integer.parseInt(itemIterator.next().toString());
					title = itemArray.getString(String.valueOf(id));
					e = new Entity();
					e.setId(id);
					e.setTitle(title);
					items[i++] = e;
				}

				if (items.length == 0) {
					Toast.makeText(this, "No Items found", Toast.LENGTH_SHORT).show();
					return;
				}
				
				sortItems(items);

				listAdapter = new ListSelectorAdapter(this, items, selectedItems);
				listView.setAdapter(listAdapter);
			} catch (JSONException e) {
				requestFailed(requestID);
			}
		}
	}

	@Override
	public void requestFailed(int requestID) {
		dismissDialog(1);
		Bundle data = new Bundle();
		data.putString("title", "Error");
		data.putString("message", "Server error. Please try again later");
		showDialog(2, data);
	}
	
	
	/**
	 * Moves the preferred items to the top and sorts the rest by title
	 * 
	 * @param items items to sort in place
	 */
	private void sortItems(Entity[] items){
		// Example in city mode, with C (id 5), A (id 1), B (id 3146): id 1 at index 1 swaps to
		// index 0 and count becomes 1. 3144 is absent. 3146 at index 2 swaps with index 1 and
		// count becomes 2. Only index 2 onward is then sorted by title. The preferred entries
		// therefore follow the order of ids, not titles.
		int[] ids;
		if (requestCode == SearchSettingsActivity.ID_ACTIVITY_REQUEST_CITY) {
			ids = new int[]{1, 3144, 3146};
		} else {
			ids = new int[]{1070, 641};
		}
		
		int count = 0;
		for (int i = 0; i < ids.length; i++) {
			Object[] found = getItem(items, ids[i]);
			if (found != null) {
				int index = (Integer)found[1];
				Entity tmp = items[count];
				items[count++] = items[index];
				items[index] = tmp;
			}
		}
		
		// The range sort leaves the first count entries where the swaps put them.
		Arrays.sort(items, count, items.length, new Comparator<Entity>() {
			public int compare(Entity e1, Entity e2) {
				return e1.getTitle().compareTo(e2.getTitle());
			};
		});
	}

	/**
	 * Used for sorting
	 * 
	 * @param items items to search
	 * @param id id of the wanted item
	 * @return the item and its index, or null if not found
	 */
	private Object[] getItem(Entity[] items, int id) {
		// Linear scan that returns the first match as {item, Integer index}, which is why callers
		// cast found[1].
		for (int i = 0; i < items.length; i++) {
			if (items[i].getId() == id) {
				return new Object[] { items[i], i };
			}
		}

		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				// finish without setResult reports RESULT_CANCELED to the caller; System.gc only
				// requests a collection.
				finish();
				System.gc();
				result = true;
				break;
			}
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}

		return result;
	}
}
