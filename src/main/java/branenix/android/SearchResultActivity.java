/*
 * Shows a paged list of estate search results. They come from a local data provider when it
 * reports ready, or otherwise from a JSON-RPC "Estate.getAllFilter" request. onCreate runs the
 * first query, and the footer's next button (onClick) fetches further pages. Both paths fill one
 * SearchResultAdapter and drop the footer once a page returns fewer than 20 rows. The criteria
 * array is shared state that is changed in place and re-sent each time: slot 13 holds the paging
 * value and the last slot the currency id. Network replies arrive in requestDone or requestFailed,
 * which close the progress dialog opened before the request.
 */
package branenix.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import branenix.android.data.Estate;
import branenix.android.data.dao.impl.DataProviderImpl;
import branenix.android.net.SimpleHttpClient;
import branenix.android.utils.Helper;
import branenix.android.view.adapter.SearchResultAdapter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends EstateActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, SimpleHttpClient.RequestListener {
	public static final String EXTRA_CRITERIA = "criteria";

	private ListView listView;
	private View nextButtonContainer;

	SimpleHttpClient httpClient;

	/**
	 * Search criteria from the launching intent; slot 0 also decides each network row's contract
	 * value.
	 */
	private Object[] criteria;
	/**
	 * Zero-based page index, raised before every next-page fetch and lowered again when a network
	 * next page fails.
	 */
	private int page = 0;
	private SearchResultAdapter listAdapter;

	DataProviderImpl provider;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		initView();
		// The intent needs extras holding an Object[] under EXTRA_CRITERIA, or this line throws.
		criteria = (Object[]) getIntent().getExtras().getSerializable(
				EXTRA_CRITERIA);
		provider = DataProviderImpl.getInstance(this);
		if (provider.ready()) {
			this.showDialog(1);
			List<Estate> estates = provider.searchEstates(criteria, Application.getAppLanguage());
			if (Helper.isEmpty(estates)) {
				Toast.makeText(this, "No Estates found", Toast.LENGTH_LONG)
						.show();
				listView.removeFooterView(nextButtonContainer);
			} else {
				listAdapter = new SearchResultAdapter(this, estates
						.toArray(new Estate[estates.size()]));
				listView.setAdapter(listAdapter);
				// Twenty is the page size, so a shorter first page means there is nothing more to
				// load.
				if (estates.size() < 20) {
					listView.removeFooterView(nextButtonContainer);
				}
			}
			this.dismissDialog(1);
		} else {
			if (isConnected()) {
				this.showDialog(1);
				httpClient = new SimpleHttpClient();
				httpClient.setRequestListener(this);
				// Request id 0; the reply comes back through requestDone or requestFailed, which
				// also dismiss dialog 1.
				httpClient.sendJSONRPCRequest(0,
						Application.APP_JSON_URL, "Estate.getAllFilter",
						criteria, Application.getAppLanguage());
			} else {
				Bundle b = new Bundle();
				b.putString("title", "Error");
				b.putString("message", "The internet connection appears to be offline");
				// Offline with no local data, only the error dialog is shown and the list stays
				// empty.
				this.showDialog(2, b);
			}
		}
	}

	private void initView() {
		setContentView(R.layout.search_result);
		nextButtonContainer = LayoutInflater.from(this).inflate(
				R.layout.search_result_next_button, null);
		Button nextButton = (Button) nextButtonContainer
				.findViewById(R.id.searchResult_NextButton);
		nextButton.setTypeface(Application.getDefaultTypeface());
		nextButton.setOnClickListener(this);
		listView = (ListView) findViewById(android.R.id.list);
		// The footer is added here, before any adapter is set on the list.
		listView.addFooterView(nextButtonContainer);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		this.showDialog(1);
		page++;
		if (provider.ready()) {
			// local search takes a row offset
			criteria[13] = page * 20;
			List<Estate> estates = provider.searchEstates(criteria, Application.getAppLanguage());
			if (estates.size() < 20) {
				listView.removeFooterView(nextButtonContainer);
			}
        	this.dismissDialog(1);
			listAdapter.appendData(estates.toArray(new Estate[estates.size()]));
		} else {
			// the server takes a page number
			criteria[13] = page;
			// Created on first use when onCreate did not already create a client.
			if (httpClient == null) {	
				httpClient = new SimpleHttpClient();
				httpClient.setRequestListener(this);
			}
			httpClient.sendJSONRPCRequest(0,
					Application.APP_JSON_URL, "Estate.getAllFilter",
					criteria, Application.getAppLanguage());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// open Estate view
		Estate e = (Estate) listAdapter.getItem(position);
		Bundle data = new Bundle();
		data.putSerializable(EstateDetailActivity.EXTRA_ESTATE, e);
		Intent intent = new Intent(SearchResultActivity.this, EstateDetailActivity.class);
		intent.putExtras(data);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void requestDone(int requestID, String url, Object response) {
		this.dismissDialog(1);

		try {
			// the request should return a result
			JSONArray result = new JSONObject((String) response)
					.getJSONArray("result");
			int length = result.length();
			Estate[] items = new Estate[length];

			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = result.getJSONObject(i);
				Estate e = new Estate();
				e.setPlotArea(jsonObject.getDouble("PlotArea"));
				e.setApartment(jsonObject.getString("Apartment"));
				e.setStreet(jsonObject.getString("Street"));
				e.setFloors(jsonObject.getInt("Floors"));
				e.setType(jsonObject.getString("Type"));
				e.setBuilding(jsonObject.getString("Building"));
				e.setArea(jsonObject.getDouble("Area"));
				// a row without coordinates keeps -1
				e.setLatitude(jsonObject.optDouble("Lat", -1));
				e.setFloor(jsonObject.getInt("Floor"));
				e.setSubType(jsonObject.getString("Subtype"));
				e.setRooms(jsonObject.getInt("Rooms"));
				// The regex matches one literal backslash, so every backslash is stripped from the
				// image path.
				e.setMainImage(jsonObject.getString("Image").replaceAll(
						"\\\\", ""));
				e.setPrice(jsonObject.getInt("Price"));
				e.setId(jsonObject.getInt("Id"));
				e.setZone(jsonObject.getString("Zone"));
				e.setCurrencyID(jsonObject.getInt("Currency_Id"));
				e.setLongitude(jsonObject.optDouble("Lon", -1));
				// Contract is derived from criteria[0]: 2 gives 1, 1 gives 0, and any other value
				// gives 2.
				e.setContract(criteria[0].equals(2) ? 1
								: criteria[0].equals(1) ? 0
										: 2);
				items[i] = e;
			}

			// The first reply creates the adapter; later pages are appended to it.
			if (listAdapter == null) {
				listAdapter = new SearchResultAdapter(this, items);
				listView.setAdapter(listAdapter);
			} else {
				listAdapter.appendData(items);
			}
			// An empty reply shows a toast; any short page removes the next button.
			if (length < 20) {
				if (length == 0) {
					Toast.makeText(this, "No Estates found", Toast.LENGTH_LONG)
							.show();
				}
				listView.removeFooterView(nextButtonContainer);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed reply is handled like a network failure, so the page rollback below also
			// applies.
			requestFailed(requestID);
		}
	}

	@Override
	public void requestFailed(int requestID) {
		this.dismissDialog(1);
		// a next page that failed is asked again by the next tap
		if (listAdapter != null) {
			page--;
		}
		Bundle data = new Bundle();
		data.putString("title", "Error");
		data.putString("message", "Server error. Please try again later");
		this.showDialog(2, data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		Bundle extras;
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 606:
				// Currency was changed
				extras = new Bundle();
				// Paging restarts at the first page, and the new currency id goes into the last
				// slot before the search is relaunched as a fresh activity and this one finishes.
				criteria[13] = 0;
				criteria[criteria.length - 1] = Helper.getCurrencyID(
						Application.getAppCurrency());
				extras.putSerializable(SearchResultActivity.EXTRA_CRITERIA,
						criteria);
				Intent newIntent = new Intent(SearchResultActivity.this,
						SearchResultActivity.class);

				newIntent.putExtras(extras);
				startActivity(newIntent);
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes this screen and consumes the event; every other key goes to the
		// superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Close this screen
			finish();
			System.gc();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
