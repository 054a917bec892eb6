/*
 * Shows one real-estate listing's full details, filling in missing details either from the local
 * DataProviderImpl cache or from a JSON-RPC "Estate.getEstate" request. onCreate tries the cache
 * first and calls initView at once on a hit. On a miss it shows a progress dialog and waits for
 * requestDone, which parses the reply, caches it and then calls initView. It shows an error dialog
 * if offline or if the request or parsing fails. initView builds every section from the shared
 * estate field and hides the rows whose data is missing. onClick handles bookmarking, opening the
 * map and dialing the landlord's numbers.
 */
package branenix.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import branenix.android.data.Estate;
import branenix.android.data.Feature;
import branenix.android.data.Landlord;
import branenix.android.data.dao.impl.DataProviderImpl;
import branenix.android.net.SimpleHttpClient;
import branenix.android.utils.Helper;
import branenix.android.view.EstateDetailContainer;
import branenix.android.view.SmallGallery;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EstateDetailActivity extends EstateActivity implements
		SimpleHttpClient.RequestListener, View.OnClickListener {

	/**
	 * Extras key under which the launching intent must carry the Estate. onCreate reads it with no
	 * null check, so an intent without it fails on first use.
	 */
	public static final String EXTRA_ESTATE = "estate";

	/**
	 * The listing being shown. It starts as the object passed in the intent and is filled in place
	 * by the cache lookup or by requestDone before initView reads it.
	 */
	private Estate estate;
	/**
	 * When true, the bookmark button is hidden and never refreshed. It is read from the optional
	 * "hide" extra and defaults to false when that extra is absent.
	 */
	private boolean hide = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getIntent().getExtras();

		estate = (Estate) data.getSerializable(EXTRA_ESTATE);
		if (data.containsKey("hide"))
			hide = data.getBoolean("hide");
		DataProviderImpl db = DataProviderImpl.getInstance(this);

		// A cache hit lets initView run immediately. Otherwise the content view is not set until
		// the server reply arrives.
		if (db.appendEstateDetails(estate, Application.getAppLanguage())) {
			initView();
		} else {
			if (isConnected()) {
				// progress dialog
				showDialog(1);
				SimpleHttpClient client = new SimpleHttpClient();
				client.setRequestListener(this);
				// The request id 0 and the estate id as the only parameter are sent. The reply
				// comes back through requestDone or requestFailed on this activity.
				client.sendJSONRPCRequest(0,
						Application.APP_JSON_URL, "Estate.getEstate",
						new Object[] { estate.getId() },
						Application.getAppLanguage());
			} else {
				Bundle b = new Bundle();
				b.putString("title", "Error");
				b.putString("message",
						"The internet connection appears to be offline");
				// error dialog
				showDialog(2, b);

			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The bookmark state is re-read on each resume because it can change while this screen is
		// in the background. The title check and the hide flag skip the refresh in the cases this
		// code guards against, including when the button has been hidden.
		if (estate.getTitle() != null) {
			DataProviderImpl db = DataProviderImpl.getInstance(this);
			if (!hide) {
				// update bookmark button state
				ToggleButton btn = (ToggleButton) findViewById(R.id.estateDeatilBookmarkButton);
				btn.setChecked(db.bookmarkExists(estate.getId(),
						Application.getAppLanguage()));
			}
		}
	}

	private void initView() {
		setContentView(R.layout.estate_details);
		DataProviderImpl db = DataProviderImpl.getInstance(this);
		// bookmark button
		ToggleButton btn = (ToggleButton) findViewById(R.id.estateDeatilBookmarkButton);
		if (hide) {
			btn.setVisibility(View.GONE);
		} else {
			// The initial checked state comes from the database, not from the estate object, so it
			// matches what onClick will toggle.
			btn.setChecked(db.bookmarkExists(estate.getId(),
					Application.getAppLanguage()));
			btn.setOnClickListener(this);
		}

		// show map button
		ImageButton b = (ImageButton) findViewById(R.id.showMap);
		// A latitude of -1 is treated as "no location", and the map button is removed instead of
		// wired up.
		if (estate.getLatitude() == -1) {
			b.setVisibility(View.GONE);
		} else {
			b.setOnClickListener(this);
		}

		// details title
		TextView title = (TextView) findViewById(R.id.estateDetailTitle);
		title.setTypeface(Application.getDefaultBoldTypeface());
		if (estate.getTitle() == null) {
			// This is the fallback heading when the listing has no title: the type followed by the
			// city, or the type and " - " alone when the city is null.
			title.setText(estate.getType()
					+ " - "
					+// property type - city
					(estate.getCity() != null ? estate.getCity() : ""));
		} else {
			title.setText(estate.getTitle());
		}

		// details address
		TextView address = (TextView) findViewById(R.id.estateDetailAddress);
		address.setTypeface(Application.getDefaultBoldTypeface());

		String addressString = null;
		String lng = Application.getAppLanguage();
		// The address parts are ordered and labelled per app language, and trim removes outer
		// blanks left by empty parts. For example, in "en" with building "12", street "Main" and
		// apartment "3", the result is "12 Main, apt. 3". With the building empty it becomes
		// "Main, apt. 3". Any other language leaves addressString null.
		if ("en".equals(lng)) {
			addressString = String.format(
					"%s %s %s",
					Helper.isEmpty(estate.getBuilding()) ? "" : estate
							.getBuilding(),
					Helper.isEmpty(estate.getStreet()) ? "" : estate.getStreet()
							+ ",",
					Helper.isEmpty(estate.getApartment()) ? "" : "apt. "
							+ estate.getApartment()).trim();
		} else if ("ru".equals(lng)) {
			addressString = String.format(
					"%s %s %s",
					Helper.isEmpty(estate.getStreet()) ? "" : estate.getStreet()
							+ ",",
					Helper.isEmpty(estate.getBuilding()) ? "" : "д "
							+ estate.getBuilding(),
					Helper.isEmpty(estate.getApartment()) ? "" : "кв. "
							+ estate.getApartment()).trim();
		} else if ("am".equals(lng)) {
			addressString = String.format(
					"%s %s %s",
					Helper.isEmpty(estate.getStreet()) ? "" : estate.getStreet()
							+ ",",
					Helper.isEmpty(estate.getBuilding()) ? "" : estate.getBuilding()
							+ " շ·.",
					Helper.isEmpty(estate.getApartment()) ? "" : "բն. "
							+ estate.getApartment()).trim();
		}

		if (Helper.isEmpty(addressString)) {
			address.setVisibility(View.GONE);
		} else {
			address.setText(addressString);
		}

		// rooms
		int rooms = estate.getRooms();
		// A room count of zero or less hides the whole row. A count of exactly 1 picks the
		// singular string and anything above picks the plural.
		if (rooms <= 0) {
			findViewById(R.id.estateDetailRoomsRow).setVisibility(View.GONE);
		} else {
			TextView roomsLabel = (TextView) findViewById(R.id.estateDetailRooms);
			roomsLabel.setTypeface(Application.getDefaultBoldTypeface());
			roomsLabel
					.setText(rooms > 1 ? getString(R.string.label_detail_rooms,
							rooms) : getString(R.string.label_detail_room,
							rooms));
		}
		// area
		double area = estate.getArea();
		if (area <= 0) {
			findViewById(R.id.estateDetailAreaRow).setVisibility(View.GONE);
		} else {
			TextView areaLabel = (TextView) findViewById(R.id.estateDetailArea);
			areaLabel.setTypeface(Application.getDefaultBoldTypeface());
			// Both areas are cast to int, so 85.7 shows as 85. The plot part is appended after a
			// comma only when the plot area is positive.
			String areaString = String
					.format("%s %s",
							getString(R.string.area, (int) area),
							(estate.getPlotArea() <= 0 ? "" : ", "
									+ getString(R.string.plot)
									+ " "
									+ getString(R.string.area,
											(int) estate.getPlotArea())));
			areaLabel.setText(areaString);
		}

		// floors
		if (estate.getFloors() > 0) {
			int floors = estate.getFloors();
			TextView floorsLabel = (TextView) findViewById(R.id.estateDetailFloor);
			floorsLabel.setTypeface(Application.getDefaultBoldTypeface());
			int floor = estate.getFloor();
			if (floor > 0) {
				floorsLabel.setText(getString(
						R.string.label_estateDetails_floors, floor, floors));
			} else {
				floorsLabel.setText(floors > 1 ? getString(R.string.floors,
						floors) : getString(R.string.floor, floors));
			}
		} else {
			findViewById(R.id.estateDetailFloorRow).setVisibility(View.GONE);
		}

		// price
		TextView priceLabel = (TextView) findViewById(R.id.estateDetailPrice);
		priceLabel.setTypeface(Application.getDefaultBoldTypeface());
		// This maps the contract code to an index into the forSale string array: contract 2 gives
		// 0, contract 0 gives 2, and any other value gives 1. The same index later picks the price
		// suffix.
		int forSale = estate.getContract() == 2 ? 0 : (estate.getContract() == 0 ? 2 : 1);
		
		String contractString = getResources().getStringArray(R.array.forSale)[forSale];
		
		// A price of zero or less shows the contract label with the negotiable text instead of an
		// amount.
		if (estate.getPrice() <= 0) {
			priceLabel.setText(contractString + " - "
					+ getString(R.string.label_detail_negotiable));
		} else {
			// Index 1 appends "/month" and index 2 appends "/day". For example, contract 0 maps to
			// index 2, so a price of 50 renders as "label - 50 currency/day".
			String s = contractString
					+ " - "
					+ estate.getFormatedPrice()
					+ " "
					+ Helper.getCurrencyString(estate.getCurrencyID())
					+ (forSale == 1 ? "/" + getString(R.string.month) : (forSale == 2 ? "/" + getString(R.string.day) : ""));
			priceLabel.setText(s);

		}

		// images
		SmallGallery gallery = (SmallGallery) findViewById(R.id.smallGallery);
		if (estate.getImages() != null) {
			gallery.create(estate.getImages());
		} else {
			gallery.setVisibility(View.GONE);
		}

		// description
		EstateDetailContainer descriptionContainer = (EstateDetailContainer) findViewById(R.id.estateDetailDescriptionContainerA);
		// A JSON null read with getString arrives as the text "null", so that text is treated like
		// an empty description.
		if (Helper.isEmpty(estate.getDescription())
				|| estate.getDescription().equals("null")) {
			descriptionContainer.setVisibility(View.GONE);
		} else {
			descriptionContainer
					.setTitle(getString(R.string.label_estateDetailContainer_title_description));
			TextView descriptionLabel = (TextView) descriptionContainer
					.findViewById(R.id.estateDetailDescription);

			descriptionLabel.setTypeface(Application.getDefaultTypeface());
			descriptionLabel.setText(estate.getDescription().trim());
		}

		// features
		if (!Helper.isEmpty(estate.getFeatures())) {
			EstateDetailContainer featuresContainer = (EstateDetailContainer) findViewById(R.id.estateDetailFeatures);
			List<Feature> features = estate.getFeatures();
			if (!Helper.isEmpty(features)) {
				featuresContainer
						.setTitle(getString(R.string.label_title_features));
				// items without title
				Feature noTitleFeature = null;
				for (Feature feature : features) {
					if ("_no_title_".equals(feature.getTitle())) {
						noTitleFeature = feature;
						break;
					}
				}

				if (noTitleFeature != null) {
					String type = noTitleFeature.getType();
					int icon;

					// "bool_set" items get a check icon and every other type gets a bullet. The
					// same choice is made in createFeatureItems.
					if (type.equals("bool_set")) {
						icon = R.drawable.estate_mob_check_act;
					} else {
						icon = R.drawable.estate_mob_bullet;
					}

					String[] items = noTitleFeature.getItems();
					for (String item : items) {
						View v = createFeatureItem(icon, item);
						featuresContainer.addView(v);
					}
				}

				// other items

				for (Feature feature : features) {
					if ("_no_title_".equals(feature.getTitle())) {
						continue;
					}

					String[] items = feature.getItems();
					if (!Helper.isEmpty(items)) {
						// Each titled group gets a single-line, ellipsized heading with fixed top
						// and bottom margins in pixels, followed by its items.
						TextView featureTitle = new TextView(this);
						featureTitle.setSingleLine(true);
						featureTitle.setEllipsize(TextUtils.TruncateAt.END);
						featureTitle
								.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
										.getDimension(
												R.dimen.estateDetail_Features_Title_TextSize));

						featureTitle.setText(feature.getTitle());
						featureTitle
								.setTypeface(Application.getDefaultBoldTypeface());
						featureTitle
								.setTextColor(getResources()
										.getColor(
												R.color.estateDetail_Container_Features_Title_TextColor));
						featureTitle
								.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
										.getDimension(
												R.dimen.estateDetail_Features_Title_TextSize));

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);

						params.setMargins(0, 17, 0, 3);
						featuresContainer.addView(featureTitle, params);

						String type = feature.getType();

						// "set" groups are listed one item per line. All other types go to
						// createFeatureItems, which lays them out two per row.
						if ("set".equals(type)) {
							for (String item : items) {
								View v = createFeatureItem(
										R.drawable.estate_mob_bullet, item);
								featuresContainer.addView(v);
							}

						} else {
							View v = createFeatureItems(feature.getType(),
									feature.getItems());
							featuresContainer.addView(v);
						}

					}
				}
			} else {
				featuresContainer.setVisibility(View.GONE);
			}

		}

		// landlord
		if (estate.getLandlord() != null) {

			Landlord landlord = estate.getLandlord();
			TextView t = (TextView) findViewById(R.id.landlordName);
			t.setTypeface(Application.getDefaultBoldTypeface());
			t.setText(landlord.getTitle());

			LinearLayout phones = (LinearLayout) findViewById(R.id.phones);

			// Each phone number is wrapped in its own right-aligned row. Its label is made
			// clickable with this activity as the listener, which onClick turns into a call by
			// reading the label's text.
			if (!Helper.isEmpty(landlord.getPhone())) {
				String[] nums = landlord.getPhone();
				for (int i = 0; i < nums.length; i++) {
					LinearLayout l = new LinearLayout(this);

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 0, 10, 0);
					l.setLayoutParams(params);
					l.setGravity(Gravity.RIGHT);

					View v = createFeatureItem(R.drawable.landlord_phone,
							nums[i].trim());

					TextView number = (TextView) v
							.findViewById(R.id.estateDetailFeatureItemLabel);
					number.setClickable(true);
					number.setOnClickListener(this);
					number.setTextColor(0xff0000ff);
					number.setTextSize(15);
					l.addView(v);
					phones.addView(l);
				}

			}
			// Mobile numbers follow the same steps as the phone numbers above, differing only in
			// the icon.
			if (!Helper.isEmpty(landlord.getMobile())) {
				String[] nums = landlord.getMobile();
				for (int i = 0; i < nums.length; i++) {
					LinearLayout l = new LinearLayout(this);

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 0, 10, 0);

					l.setLayoutParams(params);
					l.setGravity(Gravity.RIGHT);

					View v = createFeatureItem(R.drawable.landlord_mobile,
							nums[i].trim());

					TextView number = (TextView) v
							.findViewById(R.id.estateDetailFeatureItemLabel);
					number.setClickable(true);
					number.setOnClickListener(this);
					number.setTextColor(0xff0000ff);
					number.setTextSize(15);
					l.addView(v);

					phones.addView(l);
				}

			}

		} else {
			findViewById(R.id.estateDetailLandlord).setVisibility(View.GONE);
		}

	}

	/**
	 * Inflates one icon-plus-label row with no parent, so the caller's addView decides its layout
	 * parameters. The label is single-line and ellipsized, with the item text size.
	 */
	private View createFeatureItem(int icon, String text) {
		View v = LayoutInflater.from(this).inflate(
				R.layout.estate_detail_feature_item, null);

		ImageView img = (ImageView) v
				.findViewById(R.id.estateDetailFeatureItemImage);
		img.setImageResource(icon);
		TextView t = (TextView) v
				.findViewById(R.id.estateDetailFeatureItemLabel);
		t.setSingleLine(true);
		t.setEllipsize(TextUtils.TruncateAt.END);
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
				R.dimen.estateDetail_Features_Item_TextSize));

		t.setTypeface(Application.getDefaultTypeface());
		t.setText(text);
		return v;
	}

	private View createFeatureItems(String type, Object[] objects) {

		// Each cell is fixed at half the display width, so two cells fill a row.
		int width = getWindowManager().getDefaultDisplay().getWidth() / 2;
		int icon;

		TableLayout tableLayout = new TableLayout(this);

		if (type.equals("bool_set")) {
			icon = R.drawable.estate_mob_check_act;
		} else {
			icon = R.drawable.estate_mob_bullet;
		}

		// two items per row
		for (int i = 0; i < objects.length; i++) {

			View v;
			TableRow tableRow;

			if ((i % 2) == 0) {
				tableRow = new TableRow(this);
				tableLayout
						.addView(tableRow, new TableLayout.LayoutParams(
								TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));
			} else {
				tableRow = (TableRow) tableLayout.getChildAt(tableLayout
						.getChildCount() - 1);
			}

			v = createFeatureItem(icon, objects[i].toString());
			TextView t = (TextView) v.findViewById(R.id.estateDetailFeatureItemLabel);
			t.setEllipsize(TextUtils.TruncateAt.END);
			// These labels share the id that onClick treats as a phone number, so they are kept
			// non-clickable and carry no listener.
			t.setClickable(false);

			TableRow.LayoutParams p = new TableRow.LayoutParams(width,
					TableRow.LayoutParams.WRAP_CONTENT);

			tableRow.addView(v, p);

		}

		return tableLayout;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	// http response listener
	@Override
	public void requestDone(int requestID, String url, Object response) {
		// The progress dialog is closed before parsing, so it goes away whether parsing succeeds
		// or not.
		dismissDialog(1);
		try {
			JSONObject jo = new JSONObject((String) response);

			JSONArray jsonArray = jo.getJSONArray("result");
			JSONObject object = jsonArray.getJSONObject(0);

			DataProviderImpl db = DataProviderImpl.getInstance(EstateDetailActivity.this);
			// The raw first result object is cached before any field is read, so the next open of
			// this listing can be served by appendEstateDetails.
			db.addEstateDetails(estate.getId(), object.toString(),
					Application.getAppLanguage());

			if (object.has("Apartment"))
				estate.setApartment(object.getString("Apartment"));

			if (object.has("Building"))
				estate.setBuilding(object.getString("Building"));

			if (object.has("description"))
				estate.setDescription(object.getString("description"));

			// features
			JSONObject featuresObject = object.getJSONObject("features");
			if (featuresObject.length() > 0) {
				ArrayList<Feature> featuresList = new ArrayList<Feature>();

				// Each key of the features object is a group title whose value holds a "type"
				// string and an "items" array. Items are copied out as strings in array order.
				Iterator<?> it = featuresObject.keys();
				while (it.hasNext()) {
					String title = it.next().toString();

					JSONObject itemObject = featuresObject
							.getJSONObject(title);

					Feature f = new Feature();
					f.setTitle(title);
					f.setType(itemObject.getString("type"));

					JSONArray item = itemObject.getJSONArray("items");
					String[] itemsArray = new String[item.length()];

					for (int j = 0; j < itemsArray.length; j++) {
						itemsArray[j] = item.getString(j);
					}
					f.setItems(itemsArray);

					featuresList.add(f);
				}

				estate.setFeatures(featuresList);
			}

			// images
			JSONArray images = object.getJSONArray("images");
			String[] strImages = new String[images.length()];
			for (int j = 0; j < images.length(); j++) {
				strImages[j] = images.getString(j);
			}
			estate.setImages(strImages);

			// landlord
			if (object.has("landlord")) {
				JSONObject landlord = object.getJSONObject("landlord");
				Landlord l = new Landlord();
				l.setTitle(landlord.getString("title"));
				// Numbers arrive as one string joined by ", ", so a value like "1, 2" becomes two
				// entries. A JSON null leaves that list unset.
				if (!landlord.isNull("mobile"))
					l.setMobile(landlord.getString("mobile").split(", "));
				if (!landlord.isNull("phone"))
					l.setPhone(landlord.getString("phone").split(", "));
				estate.setLandlord(l);
			}

			estate.setStreet(object.getString("Street"));
			// The title is set last, after everything else has parsed, so a non-null title marks a
			// fully loaded estate.
			estate.setTitle(object.getString("title"));

		} catch (JSONException e) {
			e.printStackTrace();
			// no screen of a half-read estate
			requestFailed(requestID);
			return;
		}

		initView();

	}

	@Override
	public void requestFailed(int requestID) {
		dismissDialog(1);

		Bundle data = new Bundle();
		data.putString("title", "Error");
		data.putString("message", "Server error. Please try again later");
		showDialog(2, data);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The toggle follows the database rather than the button's own state. The bookmark is
		// removed if it exists and added otherwise, and the button is then set to the opposite of
		// what was found.
		case R.id.estateDeatilBookmarkButton: {
			ToggleButton btn = (ToggleButton) findViewById(R.id.estateDeatilBookmarkButton);
			DataProviderImpl db = DataProviderImpl
					.getInstance(EstateDetailActivity.this);
			boolean b = db.bookmarkExists(estate.getId(),
					Application.getAppLanguage());
			if (b) {
				db.removeBookmark(estate.getId(), Application.getAppLanguage());
			} else {
				db.addBookmark(estate.getId(), estate.getContract(), Application.getAppLanguage());
			}
			btn.setChecked(!b);
			break;
		}
		case R.id.showMap: {
			Bundle data = new Bundle();
			data.putDouble(MapActivity.EXTRA_LATITUDE, estate.getLatitude());
			data.putDouble(MapActivity.EXTRA_LONGITUDE, estate.getLongitude());
			Intent i = new Intent(this, MapActivity.class);		
			i.putExtras(data);
			startActivity(i);
			break;
		}
		case R.id.estateDetailFeatureItemLabel: {
			// The label's text is dialed directly with ACTION_CALL, which on Android needs the
			// CALL_PHONE permission.
			String number = "tel:" + ((TextView) v).getText().toString();
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));  
			startActivity(callIntent);
			break;
		}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Restarts this screen with the estate originally passed in the intent rather than the
			// loaded one, and with no "hide" extra, then finishes the current instance.
			case 606: {
				// reopen the details
				Bundle d = new Bundle();
				d.putSerializable(EXTRA_ESTATE, getIntent().getExtras()
						.getSerializable(EXTRA_ESTATE));
				Intent i = new Intent(this, EstateDetailActivity.class);
				i.putExtras(d);
				startActivity(i);
				finish();
			}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			System.gc();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
