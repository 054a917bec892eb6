/*
 * Builds a real-estate search form whose rows depend on the category and type extras, then packs
 * the chosen filters into a positional criteria array for the results screen. onCreate reads the
 * extras and calls initView, which builds the segmented controls and range sliders and hides rows
 * that do not apply. Taps on the city and zone fields open ListSelectorActivity for a result, and
 * onActivityResult writes the picks back into the city and cityZones fields. The transaction
 * selector resets the price slider's range, and the search button calls doSearch, which reads
 * every control, records the criteria in history and starts SearchResultActivity.
 */
package branenix.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import branenix.android.data.Entity;
import branenix.android.utils.Helper;
import branenix.android.view.RangeSeekBar;
import branenix.android.view.SegmentedControl;

import java.util.ArrayList;

public class SearchSettingsActivity extends EstateActivity implements View.OnClickListener, SegmentedControl.OnChangeListener {

	/**
	 * Extra keys read in onCreate; the 606 result branch also writes them again to restart this
	 * screen with the same settings.
	 */
	public static final String EXTRA_CATEGORY = "category";
	public static final String EXTRA_TYPE = "type";
	public static final int ID_ACTIVITY_REQUEST_CITY_ZONES = 101;
	public static final int ID_ACTIVITY_REQUEST_CITY = 102;
	private SegmentedControl forSaleSegmentedControl;
	private SegmentedControl rooms;
	private SegmentedControl state;
	private EditText cityZonesEditText;
	private EditText cityEditText;
	private RangeSeekBar area;
	private RangeSeekBar houseArea;
	private RangeSeekBar price;
	private Button searchButton;
	private String category;
	private int type;
	/**
	 * Selected city id, starting at 1 before the user picks one; it is sent in the criteria and
	 * passed to the zone picker so zones are listed for this city.
	 */
	private int city = 1;
	/**
	 * Starts as an empty array rather than null, so doSearch always sends an array in criteria
	 * slot 8.
	 */
	private Integer[] cityZones = new Integer[]{};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras must be present, and category must be non-null, because initView calls
        // category.equals without a null check.
        Bundle data = getIntent().getExtras();

        category = data.getString(EXTRA_CATEGORY);
        type = data.getInt(EXTRA_TYPE);

        initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);

		// Any result other than RESULT_OK is ignored, so cancelling a picker keeps the current
		// city and zones.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case ID_ACTIVITY_REQUEST_CITY_ZONES:
					@SuppressWarnings("unchecked")
					ArrayList<Entity> result = (ArrayList<Entity>) data.getExtras().getSerializable(ListSelectorActivity.EXTRA_RESULT);

					// An empty selection changes nothing, so the earlier zones and their label
					// stay.
					if (result.size() > 0) {

						// Both branches store the same ids; they differ only in the label, which
						// is the zone's title for one pick and a count string for several (three
						// picks give zones_selected formatted with 3).
						if (result.size() == 1) {
                            cityZones = new Integer[] { result.get(0).getId() };
	                        cityZonesEditText.setText(result.get(0).getTitle());
						} else {
                            cityZones = new Integer[result.size()];
							for (int i = 0; i < result.size(); i++) {
                                cityZones[i] = result.get(i).getId();
							}

	                        cityZonesEditText.setText(getString(R.string.zones_selected, result.size()));
						}
					}
					break;

				case ID_ACTIVITY_REQUEST_CITY:
					Entity city = (Entity) data.getExtras().getSerializable(ListSelectorActivity.EXTRA_RESULT);
                    // The local variable city shadows the field, so the field is assigned through
                    // this.
                    this.city = city.getId();
					cityEditText.setText(city.getTitle());

					// A new city invalidates the previously selected zones
					cityZonesEditText.setText("");

                    // Zone ids belong to the old city, so they are dropped; the empty-array
                    // invariant is kept for doSearch.
                    if (cityZones.length != 0) {
                        cityZones = new Integer[] {};
                    }
					break;
				// Restarts this activity with the same category and type and closes the current
				// one, so the whole form is rebuilt from scratch.
				case 606:
					Bundle change_data = new Bundle();
					
					change_data.putString(EXTRA_CATEGORY, category);
					change_data.putInt(EXTRA_TYPE, type);
					Intent i = new Intent(SearchSettingsActivity.this, SearchSettingsActivity.class);
					i.putExtras(change_data);
					startActivity(i);
					finish();
					break;
			}
		}
	}

    private void initView() {
        setContentView(R.layout.search_settings);

        // Half the screen width plus ten percent, used for the city, zone and state controls;
        // getWidth returns an int, so the halving truncates first (width 721 gives 360, then
        // 396.0, stored as 396).
        int rightPanelSize = (int)(((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 2 * 1.1);

        //Search Button
        searchButton = (Button) findViewById(R.id.searchButton);
        searchButton.setTypeface(Application.getDefaultTypeface());
        searchButton.setOnClickListener(this);

        // Only this control registers the activity as change listener, so onChange reacts solely
        // to transaction-type changes.
        forSaleSegmentedControl = (SegmentedControl) findViewById(R.id.searchSettings_ForSale);
        forSaleSegmentedControl.setOnChangeListener(this);
        int transactionButtonPadding = (int) getResources().getDimension(R.dimen.searchSettings_ForSale_Item_Padding);
        int transactionTypeButtonTextSize = (int) normalizedToScreen(getResources().getDimension(R.dimen.searchSettings_ForSale_Item_TextSize));
        forSaleSegmentedControl.setBackgroundColor(getResources().getColor(android.R.color.black));
        forSaleSegmentedControl.setItemTextSize(transactionTypeButtonTextSize);
        forSaleSegmentedControl.setCheckable(false);
        forSaleSegmentedControl.setItemMargins(1, 0, 0, 0);
        forSaleSegmentedControl.setItemPaddings(transactionButtonPadding, 0, transactionButtonPadding, 0);

        String[] transaction_types = getResources().getStringArray(R.array.forSale);
        forSaleSegmentedControl.create(transaction_types);
        forSaleSegmentedControl.setChecked(0, true);

        // The rooms selector exists only for types 1 and 2; for other types rooms stays null and
        // doSearch sends 0 for rooms.
        if (type == 1 || type == 2) {

            TextView roomsSelectorLabel = (TextView) findViewById(R.id.searchSettings_RoomsSelectorLabel);
            roomsSelectorLabel.setTextSize(0, normalizedToScreen(roomsSelectorLabel.getTextSize()));
            roomsSelectorLabel.setTypeface(Application.getDefaultBoldTypeface());

            rooms = ((SegmentedControl) findViewById(R.id.searchSettings_Rooms));
            rooms.setItemTextSize((int)normalizedToScreen(getResources().getDimensionPixelSize(R.dimen.searchSettings_RoomsSelector_Item_TextSize)));

            rooms.setItemLeftBackground(R.drawable.rooms_selector_items_background);
            rooms.setItemMiddleBackground(R.drawable.rooms_selector_items_background);
            rooms.setItemRightBackground(R.drawable.rooms_selector_items_background);

            rooms.setBackgroundResource(R.drawable.rooms_selector_bg);

            int roomsItemsSpacing = getResources().getDimensionPixelSize(R.dimen.searchSettings_RoomsSelector_ItemsSpacing);
            rooms.setItemMargins(roomsItemsSpacing, 0, roomsItemsSpacing, 0);

            rooms.setCheckable(true);
            rooms.setInactiveItemTextColor(Color.BLACK);
            rooms.setPadding(3, 5, 3, 5);

            // The labels are fixed; what rooms.getResult returns for the checked items is what
            // doSearch sends in slot 7.
            rooms.create(new String[]{"1", "2", "3", "4", "5+"});
        } else {
            findViewById(R.id.searchSettings_RoomsRow).setVisibility(View.GONE);
        }

        //Area slider
        TextView areaSelectorLabel = (TextView) findViewById(R.id.searchSettings_AreaSelector_Label);
        areaSelectorLabel.setTextSize(0, normalizedToScreen(areaSelectorLabel.getTextSize()));
        areaSelectorLabel.setTypeface(Application.getDefaultBoldTypeface());

        final TextView areaSelectorValueLabel = (TextView) findViewById(R.id.searchSettings_AreaSelector_ValueLabel);
        areaSelectorValueLabel.setTextSize(0, normalizedToScreen(areaSelectorValueLabel.getTextSize()));
        areaSelectorValueLabel.setTypeface(Application.getDefaultBoldTypeface());

        RelativeLayout areaRow = (RelativeLayout) findViewById(R.id.searchSettings_AreaRow);

        // Area range and step depend on type: 2, 3 and 4 use 0 to 500 in steps of 50, 5 and 7 use
        // 0 to 1000 in steps of 100, 1 uses 0 to 150 in steps of 10, and every other type uses 0
        // to 10000 in steps of 1000.
        if (type == 2 || type == 3 || type == 4) {
            area = new RangeSeekBar<Integer>(0, 500, this);
            area.setStep(50);
        } else if (type == 5 || type == 7) {
            area = new RangeSeekBar<Integer>(0, 1000, this);
            area.setStep(100);
        } else {
            if (type == 1) {
                area = new RangeSeekBar<Integer>(0, 150, this);
                area.setStep(10);
            } else {
                area = new RangeSeekBar<Integer>(0, 10000, this);
                area.setStep(1000);
            }
        }

        area.setNotifyWhileDragging(true);
        // Updates the value label as the thumbs move, showing "max" instead of a number when the
        // upper thumb sits at the slider's absolute maximum; area values also go through the price
        // formatter.
        area.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void rangeSeekBarValuesChanged(Object minValue, Object maxValue) {
                areaSelectorValueLabel.setText(Helper.getFormatedPrice((Integer) minValue) + " - " +
                        (maxValue.equals(area.getAbsoluteMaxValue()) ? "max" : Helper.getFormatedPrice( ((Integer) maxValue) )) );
            }
        });

        // The slider is built in code, so it is positioned under its label by RelativeLayout rules
        // rather than by the layout file.
        RelativeLayout.LayoutParams areaSliderParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        areaSliderParams.setMargins(0, 5, 0, 0);
        areaSliderParams.addRule(RelativeLayout.BELOW, R.id.searchSettings_AreaSelector_Label);
        areaSliderParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        areaRow.addView(area, areaSliderParams);

        //House Area slider
        if (type == 2) {
            RelativeLayout houseAreaRow = (RelativeLayout) findViewById(R.id.searchSettings_HouseAreaRow);
            TextView houseAreaSelectorLabel = (TextView) findViewById(R.id.searchSettings_HouseAreaSelector_Label);
            houseAreaSelectorLabel.setTextSize(0, normalizedToScreen(houseAreaSelectorLabel.getTextSize()));
            houseAreaSelectorLabel.setTypeface(Application.getDefaultBoldTypeface());

            final TextView houseAreaSelectorValueLabel = (TextView) findViewById(R.id.searchSettings_HouseAreaSelector_ValueLabel);
            houseAreaSelectorValueLabel.setTextSize(0, normalizedToScreen(houseAreaSelectorValueLabel.getTextSize()));
            houseAreaSelectorValueLabel.setTypeface(Application.getDefaultBoldTypeface());

            houseArea = new RangeSeekBar<Integer>(0, 4000, this);
            houseArea.setStep(100);
            houseArea.setNotifyWhileDragging(true);
            houseArea.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void rangeSeekBarValuesChanged(Object minValue, Object maxValue) {
                    houseAreaSelectorValueLabel.setText(Helper.getFormatedPrice((Integer) minValue) + " - " +
                            (maxValue.equals(houseArea.getAbsoluteMaxValue()) ? "max" : Helper.getFormatedPrice(((Integer) maxValue))) );
                }
            });

            RelativeLayout.LayoutParams houseAreaSliderParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            houseAreaSliderParams.setMargins(0, 5, 0, 0);
            houseAreaSliderParams.addRule(RelativeLayout.BELOW, R.id.searchSettings_HouseAreaSelector_Label);
            houseAreaSliderParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            houseAreaRow.addView(houseArea, houseAreaSliderParams);
        } else {
            findViewById(R.id.searchSettings_HouseAreaRow).setVisibility(View.GONE);
        }
        
        //City

        TextView citySelectorLabel = (TextView) findViewById(R.id.searchSettings_CitySelectorLabel);
        citySelectorLabel.setTextSize(0, normalizedToScreen(citySelectorLabel.getTextSize()));
        citySelectorLabel.setTypeface(Application.getDefaultBoldTypeface());

        cityEditText = (EditText) findViewById(R.id.searchSettings_CityEditText);
        cityEditText.setTypeface(Application.getDefaultTypeface());
        cityEditText.setTextSize(0, normalizedToScreen(cityEditText.getTextSize()));
        // The field opens the city picker through onClick instead of being typed into.
        cityEditText.setOnClickListener(this);
        cityEditText.setWidth(rightPanelSize);

        //City zones
        TextView cityZonesSelectorLabel = (TextView) findViewById(R.id.searchSettings_CityZonesSelectorLabel);
        cityZonesSelectorLabel.setTextSize(0, normalizedToScreen(cityZonesSelectorLabel.getTextSize()));
        cityZonesSelectorLabel.setTypeface(Application.getDefaultBoldTypeface());

        cityZonesEditText = (EditText) findViewById(R.id.searchSettings_CityZonesEditText);
        cityZonesEditText.setTypeface(Application.getDefaultTypeface());
        // Tapping opens the multi-select zone picker for the current city.
        cityZonesEditText.setOnClickListener(this);
        cityZonesEditText.setTextSize(0, normalizedToScreen(cityZonesEditText.getTextSize()));
        cityZonesEditText.setWidth(rightPanelSize);

        //State for every category except land
        if (!category.equals("land")) {
            TextView stateSelectorLabel = (TextView) findViewById(R.id.searchSettings_StateSelectorLabel);
            stateSelectorLabel.setTextSize(0, normalizedToScreen(stateSelectorLabel.getTextSize()));
            stateSelectorLabel.setTypeface(Application.getDefaultBoldTypeface());

            state = (SegmentedControl) findViewById(R.id.searchSettings_State);
            state.setItemWidth(rightPanelSize / 2);
            state.setItemTextSize((int) normalizedToScreen(getResources().getDimension(R.dimen.searchSettings_ForSale_Item_TextSize)));
            state.create(getResources().getStringArray(R.array.states));
            state.setChecked(0, true);
        } else {
            findViewById(R.id.searchSettings_StateRow).setVisibility(View.GONE);
        }

        //Price slider
        RelativeLayout priceRow = (RelativeLayout) findViewById(R.id.searchSettings_PriceRow);
        TextView priceSelectorLabel = (TextView) findViewById(R.id.searchSettings_PriceSelector_Label);
        priceSelectorLabel.setTextSize(0, normalizedToScreen(priceSelectorLabel.getTextSize()));
        priceSelectorLabel.setTypeface(Application.getDefaultBoldTypeface());

        // The label's trailing punctuation depends on the language: "." for "am" and ":" for any
        // other language.
        boolean isAm = Application.getAppLanguage().equals("am");
        priceSelectorLabel.setText(getString(R.string.label_selector_price, Helper.getCurrencyString(Application.getAppCurrency()), isAm ? "." : ":"));
        final TextView priceSelectorValueLabel = (TextView) findViewById(R.id.searchSettings_PriceSelectorValueLabel);
        priceSelectorValueLabel.setTextSize(0, normalizedToScreen(priceSelectorValueLabel.getTextSize()));
        priceSelectorValueLabel.setTypeface(Application.getDefaultBoldTypeface());

        // Initial price range follows the currency: only "amd" gets 0 to 100000000 in steps of
        // 10000000, and every other currency gets 0 to 300000 in steps of 30000, matching
        // onChange's first-index range for usd, usr and eur.
        if (Application.getAppCurrency().equals("amd")) {
            price = new RangeSeekBar<Integer>(0, 100000000, this);
            price.setStep(10000000);
        } else {
            price = new RangeSeekBar<Integer>(0, 300000, this);
            price.setStep(30000);
        }

        price.setNotifyWhileDragging(true);
        price.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void rangeSeekBarValuesChanged(Object minValue, Object maxValue) {
                priceSelectorValueLabel.setText(Helper.getFormatedPrice((Integer) minValue) + " - " +
                        (maxValue.equals(price.getAbsoluteMaxValue()) ? "max" : Helper.getFormatedPrice( ((Integer) maxValue) )) );
            }
        });

        RelativeLayout.LayoutParams priceSliderParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        priceSliderParams.setMargins(0, 5, 0, 0);
        priceSliderParams.addRule(RelativeLayout.BELOW, R.id.searchSettings_PriceSelector_Label);
        priceSliderParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        priceRow.addView(price, priceSliderParams);
    }

    /**
     * Collects every control into a positional Object array whose slot order is what history and
     * the results screen rely on, so reordering or inserting entries changes what they read.
     */
    private void doSearch() {

        Object[] criteria = new Object[] {
                //0 - type
                forSaleSegmentedControl.getSelectedIndex() == 0 ? 4 :
                        forSaleSegmentedControl.getSelectedIndex() == 1 ? 2 : 1,

                //1 - State
                state != null && state.getSelectedIndex() != 0,

                //2 - Category
                category,

                //3 - Type
                type,

                //4 - City
                city,

                //5 - Min_Price
                price.getSelectedMinValue().intValue(),

                //6 - Max_Price
                price.getSelectedMaxValue().equals(price.getAbsoluteMaxValue()) ? 1000000001 : price.getSelectedMaxValue().intValue(),

                //7 - Rooms
                rooms == null ? 0 : rooms.getResult(),

                //8 - City Zones
                cityZones,

                //9 - Min_Area
                area.getSelectedMinValue().intValue(),

                //10 - Max_Area
                area.getSelectedMaxValue().equals(area.getAbsoluteMaxValue()) ? 1000000001 : area.getSelectedMaxValue().intValue(),

                //11 - Min_House_Area
                (houseArea != null) ? houseArea.getSelectedMinValue().intValue() : 0,

                //12 - Max_House_Area
                (houseArea != null) ? (  houseArea.getSelectedMaxValue().equals(houseArea.getAbsoluteMaxValue()) ? 1000000001 : houseArea.getSelectedMaxValue().intValue() ) : 1000000001,

                //13
                0,
                
                //14
                20,
                
                //15 - Currency
                Helper.getCurrencyID(Application.getAppCurrency()),
        };

        //Add to History
        HistoryActivity.addToHistory(criteria);

        // History is written before the results screen starts, so a search is recorded even if
        // that screen later fails.
        Bundle data = new Bundle();
        data.putSerializable(SearchResultActivity.EXTRA_CRITERIA, criteria);

        Intent intent = new Intent(SearchSettingsActivity.this, SearchResultActivity.class);
        intent.putExtras(data);
        startActivity(intent);
    }
    
	@Override
	public void onClick(View v) {
		if (v == cityEditText) {
			Bundle data = new Bundle();
			// The request code is passed both as an extra and to startActivityForResult;
			// onActivityResult matches on the latter.
			data.putInt("request_code", ID_ACTIVITY_REQUEST_CITY);
			Intent intent = new Intent(SearchSettingsActivity.this, ListSelectorActivity.class);
			intent.putExtras(data);
			startActivityForResult(intent, ID_ACTIVITY_REQUEST_CITY);
		} else if (v == cityZonesEditText) {
			Bundle data = new Bundle();
			data.putString(ListSelectorActivity.EXTRA_MODE, ListSelectorActivity.MODE_MULTI_SELECT);
			// The zone picker receives the current city id, so after a city change the zones
			// offered belong to the new city.
			data.putInt(ListSelectorActivity.EXTRA_REQUEST_ITEM_ID, city);
			data.putInt("request_code", ID_ACTIVITY_REQUEST_CITY_ZONES);
			Intent intent = new Intent(SearchSettingsActivity.this, ListSelectorActivity.class);
			intent.putExtras(data);
			startActivityForResult(intent, ID_ACTIVITY_REQUEST_CITY_ZONES);
		}  else if (v == searchButton) {
            doSearch();
		}
	}

	@Override
	public void onChange(int index, boolean checked) {
		// Index 0 restores the initial ranges: 0 to 300000 for usd, usr and eur, and 0 to
		// 100000000 for amd.
		if (index == 0) {
			if (Application.getAppCurrency().equals("usd") || Application.getAppCurrency().equals("usr") || Application.getAppCurrency().equals("eur")) {
				price.reset(0, 300000);
				price.setStep(30000);
			} else if (Application.getAppCurrency().equals("amd")) {
				price.reset(0, 100000000);
				price.setStep(10000000);
			}
		} if (index == 1) {
			if (Application.getAppCurrency().equals("usd") || Application.getAppCurrency().equals("usr") || Application.getAppCurrency().equals("eur")) {
				price.reset(0, 1500);
				price.setStep(150);
			} else if (Application.getAppCurrency().equals("amd")) {
				price.reset(0, 500000);
				price.setStep(50000);
			}
		} else if (index == 2) {
			if (Application.getAppCurrency().equals("usd") || Application.getAppCurrency().equals("usr") || Application.getAppCurrency().equals("eur")) {
				price.reset(0, 150);
				price.setStep(15);
			} else if (Application.getAppCurrency().equals("amd")) {
				price.reset(0, 50000);
				price.setStep(5000);
			}
		}
		((TextView) findViewById(R.id.searchSettings_PriceSelectorValueLabel)).setText("0 - max");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back closes the screen directly and requests garbage collection, returning true so
			// the default back handling does not also run.
			case KeyEvent.KEYCODE_BACK:
				finish();
				System.gc();
				return true;
		}

		// Every other key goes to the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
