/*
 * Lists urgent estates fetched page by page from the JSON-RPC method Estate.getUrgents. A
 * segmented control picks the transaction type, and a footer button under the list loads the next
 * page. The params array {type, page, 20} is sent with every request, and page is kept in step
 * with params[1] by onClick, requestFailed and onChange. requestDone parses each page into Estate
 * objects and either builds the adapter or appends to it; tapping a row opens EstateDetailActivity
 * with that estate.
 */
package branenix.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import branenix.android.data.Estate;
import branenix.android.net.SimpleHttpClient;
import branenix.android.view.SegmentedControl;
import branenix.android.view.adapter.SearchResultAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UrgentsActivity extends EstateActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SimpleHttpClient.RequestListener, SegmentedControl.OnChangeListener {
	private SegmentedControl forSaleSegmentedControl;
	private SimpleHttpClient httpClient;
	private SearchResultAdapter listAdapter;
	private ListView listView;
	private View nextButtonContainer;
	private int page = 1;
	/**
	 * The array copies page's value once, when the field is set, so params[1] does not follow
	 * later changes to page; every place that changes page assigns params[1] as well. The last
	 * element is the page size that requestDone compares with 20.
	 */
	private Object[] params = {4, page, 20};
	
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		initView();
		
		// the segments and the next button ask through the client, online or not
		httpClient = new SimpleHttpClient();
		httpClient.setRequestListener(this);
		if(isConnected()) {
			showDialog(1);
			
			httpClient.sendJSONRPCRequest(0, Application.APP_JSON_URL, "Estate.getUrgents", params, Application.getAppLanguage());
		}
		else{
			Bundle args = new Bundle();
			args.putString("title", "Error");
			args.putString("message", "The internet connection appears to be offline");
			showDialog(2, args);
		}
	}
	
	private void initView(){
		setContentView(R.layout.urgents);
		
		forSaleSegmentedControl = (SegmentedControl) findViewById(R.id.searchSettings_ForSale);
		forSaleSegmentedControl.setOnChangeListener(this);
		// Only the text size goes through normalizedToScreen; the padding is used as read from the
		// dimension resource.
		int transactionButtonPadding = (int) getResources().getDimension(R.dimen.searchSettings_ForSale_Item_Padding);
		int transactionTypeButtonTextSize = (int) normalizedToScreen(getResources().getDimension(R.dimen.searchSettings_ForSale_Item_TextSize));
		forSaleSegmentedControl.setBackgroundColor(getResources().getColor(android.R.color.black));
		forSaleSegmentedControl.setItemTextSize(transactionTypeButtonTextSize);
		forSaleSegmentedControl.setCheckable(false);
		forSaleSegmentedControl.setItemMargins(1, 0, 0, 0);
		forSaleSegmentedControl.setItemPaddings(transactionButtonPadding, 0, transactionButtonPadding, 0);
		
		String[] transaction_types = 
				getResources().getStringArray(R.array.forSale);

		forSaleSegmentedControl.create(transaction_types);		
		forSaleSegmentedControl.setChecked(0, true);
		
		// The footer is attached before the list has an adapter; requestDone adds it again only
		// when the list has no footer.
		nextButtonContainer = LayoutInflater.from(this).inflate(R.layout.search_result_next_button, null);
		Button nextButton = (Button) nextButtonContainer.findViewById(R.id.searchResult_NextButton);
		nextButton.setTypeface(Application.getDefaultTypeface());
		nextButton.setOnClickListener(this);
		
		listView = (ListView) findViewById(android.R.id.list);
		listView.addFooterView(nextButtonContainer);
		listView.setOnItemClickListener(this);
	}
	
	/**
	 * The urgents item is removed because this screen is already that list.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// Remove urgent button
		menu.removeItem(R.id.urgents);
		
		return true;
	}

	@Override
	public void onClick(View v) {
		showDialog(1);
		params[1] = ++page;
		httpClient.sendJSONRPCRequest(0, Application.APP_JSON_URL, "Estate.getUrgents", params, Application.getAppLanguage());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is used directly as an index into the adapter's data.
		Estate e = (Estate)listAdapter.getItem(position);
		Bundle args = new Bundle();
		args.putSerializable(EstateDetailActivity.EXTRA_ESTATE, e);
		
		Intent intent = new Intent(this, EstateDetailActivity.class);
		intent.putExtras(args);
		
		startActivity(intent);
	}

	@Override
	public void requestDone(int requestID, String requestUrl, Object response) {
		// The progress dialog is dismissed before parsing, so it closes even on malformed JSON. A
		// parse error then shows the server error.
		dismissDialog(1);
		
		JSONObject jsonObject;
		JSONArray jsonArray;
		
		try{
			// The response is cast to String and must carry a "result" array. A missing key or
			// wrong type throws JSONException, which ends the whole page.
			jsonObject = new JSONObject((String)response);
			jsonArray = jsonObject.getJSONArray("result");
			int size = jsonArray.length();
			Estate[] estates = new Estate[size];
			
			for(int i = 0; i < size; i++){
				JSONObject json = jsonArray.getJSONObject(i);
				Estate e = new Estate();
				
				e.setPlotArea(json.getDouble("PlotArea"));
				// "-1" marks a missing apartment or building, and the setter is then skipped.
				if(!json.getString("Apartment").equals("-1"))
					e.setApartment(json.getString("Apartment"));
				if(!json.getString("Building").equals("-1"))
					e.setBuilding(json.getString("Building"));
				e.setStreet(json.getString("Street"));
				e.setFloors(json.getInt("Floors"));
				e.setType(json.getString("Type"));
				e.setArea(json.getDouble("Area"));
				// A null Lat, like a null Lon below, is stored as -1.
				if(json.isNull("Lat"))
					e.setLatitude(-1);
				else
					e.setLatitude(json.getDouble("Lat"));
				
				if(!json.isNull("City")){
					e.setCity(json.getString("City"));
					// Any city name starting with "Երևան" is cut down to exactly that word.
					if(e.getCity().startsWith("Երևան"))
						e.setCity("Երևան");
				}
				
				e.setFloor(json.getInt("Floor"));
				e.setSubType(json.getString("Subtype"));
				e.setRooms(json.getInt("Rooms"));
				// The regex matches single backslashes and removes them, e.g. "a\/b.jpg" becomes
				// "a/b.jpg".
				e.setMainImage(json.getString("Image").replaceAll("\\\\", ""));
				e.setPrice(json.getInt("Price"));
				e.setId(json.getInt("Id"));
				e.setZone(json.getString("Zone"));
				e.setCurrencyID(json.getInt("Currency_Id"));
				if(json.isNull("Lon"))
					e.setLongitude(-1);
				else
					e.setLongitude(json.getDouble("Lon"));
				
				// sale_price maps to contract 2, str_price to 0, and any other value to 1.
				String contract = json.getString("Price_field");
				if(contract.equals("sale_price"))
					e.setContract(2);
				else if(contract.equals("str_price"))
					e.setContract(0);
				else
					e.setContract(1);
				
				estates[i] = e;
			}
			
			// A null adapter means this is the first page since creation or since a type change.
			// If an earlier short result removed the footer and this page is full, the footer is
			// attached again.
			if(listAdapter == null){
				listAdapter = new SearchResultAdapter(this, estates);
				
				if(listView.getFooterViewsCount() == 0 && size >= 20)
					listView.addFooterView(nextButtonContainer);
				
				listView.setAdapter(listAdapter);
			}
			else
				listAdapter.appendData(estates);
			
			// A page of fewer than 20 is treated as the last page. If the final page holds exactly
			// 20, the footer stays; the next tap returns 0 rows, which shows the toast and removes
			// it.
			if(size < 20) {
				if(size == 0){
					Toast.makeText(this, "No Estates found", Toast.LENGTH_LONG).show();
				}
				listView.removeFooterView(nextButtonContainer);
			}
		}
		catch(JSONException e){
			e.printStackTrace();
			requestFailed(requestID);
		}
	}

	@Override
	public void requestFailed(int requestID) {
		dismissDialog(1);
		// a next page that failed is asked again by the next tap
		if(listAdapter != null)
			params[1] = --page;
		Bundle args = new Bundle();
		args.putString("title", "Error");
		args.putString("message", "Server error. Please try again later");
		showDialog(2, args);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only an OK result for request 606 restarts this activity; any other result or code is
		// ignored.
		if(resultCode == RESULT_OK)
			switch(requestCode){
				case 606:
					Intent intent = new Intent(this, UrgentsActivity.class);
					startActivity(intent);
					finish();
					break;
			}
	}

	@Override
	public void onChange(int index, boolean isChecked) {
		if(isChecked){
			int type = index == 0 ? 4 : (index == 1 ? 2 : 1);
			
			params[0] = type;
			page = 1;
			params[1] = page;
			
			if(listAdapter != null){
				listAdapter.clear();
				listAdapter = null;
			}
			
			showDialog(1);
			httpClient.sendJSONRPCRequest(0, Application.APP_JSON_URL, "Estate.getUrgents", params, Application.getAppLanguage());
		}
	}
}
