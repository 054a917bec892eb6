/*
 * Tests the search path under Robolectric. The launcher's type buttons open the settings screen,
 * whose segments, price bar and pickers build a criteria array that the search button passes to
 * the results screen. Pickers are opened for a result and answered by hand, handing the picker's
 * result code and Intent back to the settings screen. The price bar is reached by reflection and
 * moved with touch events built in code. Further tests, several after a server sync, cover result
 * rows, paging, the empty-result toast and the search history.
 */
package branenix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import branenix.android.data.Entity;
import branenix.android.view.RangeSeekBar;
import branenix.android.view.SegmentedControl;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** From the launcher through search settings, the pickers and the results, on the synced database. */
@RunWith(RobolectricTestRunner.class)
public class SearchFlowTest extends ListingsCase {

	/**
	 * The Intent of the last picker opened; answer needs it to match the result to its request.
	 */
	private Intent pickerRequest;


	/** The settings screen that the launcher's button opens. */
	private SearchSettingsActivity openSettings(int button) {
		SearchTypeSelectorActivity launcher = Robolectric.setupActivity(SearchTypeSelectorActivity.class);
		launcher.findViewById(button).performClick();
		// Only the Intent is taken from the launcher; the settings activity is built from it
		// separately so the test holds the instance.
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		return Robolectric.buildActivity(SearchSettingsActivity.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Opens the picker that the settings field starts. */
	private ListSelectorActivity openPicker(SearchSettingsActivity settings, int field) {
		settings.findViewById(field).performClick();
		// The field starts the picker for a result, so the request is read from the for-result
		// queue, not from plain started activities.
		pickerRequest = shadowOf(settings).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(ListSelectorActivity.class, pickerRequest).setup().get();
	}

	/** Hands the picker's answer back to the settings screen. */
	private void answer(SearchSettingsActivity settings, ListSelectorActivity picker) {
		// The picker's result is delivered to the settings screen here, matched by the saved
		// request Intent.
		shadowOf(settings).receiveResult(pickerRequest, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** The settings screen's price bar, which it builds in code. */
	private static RangeSeekBar<?> priceBar(SearchSettingsActivity settings) throws Exception {
		// Reflection ties this helper to the field name price; renaming the field breaks it with
		// NoSuchFieldException.
		java.lang.reflect.Field field = SearchSettingsActivity.class.getDeclaredField("price");
		field.setAccessible(true);
		return (RangeSeekBar<?>) field.get(settings);
	}

	/** Drags a thumb in one move, from a touch at x to the share of the bar's track. */
	private static void drag(RangeSeekBar<?> bar, float x, double share, boolean max) {
		// The bar's width minus its layout width is used as the thumb size; the track is the
		// layout width minus one thumb.
		float thumb = bar.getWidth() - bar.getLayoutWidth();
		// The min thumb's centre sits half a thumb in, the max thumb's one and a half. For
		// example, a 40 px thumb and layout width 340 give a 300 px track, so share 0.55 puts the
		// min thumb at 20 + 165 = 185.
		float to = (float) ((max ? 1.5 : 0.5) * thumb + share * (bar.getLayoutWidth() - thumb));
		// Down, one move and up are sent together, so the bar sees a single jump with no positions
		// between.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 0, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, 0, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 0, 0));
	}

	@Test
	public void searchButtonBuildsTheCriteriaAndOpensTheResults() throws Exception {
		SearchSettingsActivity settings = openSettings(R.id.apartmentsType);
		SegmentedControl rooms = settings.findViewById(R.id.searchSettings_Rooms);
		// Segments 1 and 4 are checked, giving bits 2 + 16 = 18, the rooms value at index 7 of the
		// criteria below.
		rooms.getChildAt(1).performClick();
		rooms.getChildAt(4).performClick();
		RangeSeekBar<?> price = priceBar(settings);
		// one long move of the min thumb to 165,000 of 300,000 selects the whole steps of 30,000 below it
		drag(price, 1, 0.55, false);
		// 165,000 over steps of 30,000 is 5.5 steps, held at 5 × 30,000 = 150,000. The untouched
		// upper thumb reads as "max".
		assertEquals("150,000 - max", text(settings, R.id.searchSettings_PriceSelectorValueLabel));
		settings.findViewById(R.id.searchButton).performClick();

		Intent results = shadowOf(settings).getNextStartedActivity();
		Object[] criteria = (Object[]) results.getSerializableExtra("criteria");
		assertEquals(SearchResultActivity.class.getName(), results.getComponent().getClassName());
		// Index 5 holds the 150,000 chosen by the drag and index 7 the rooms mask 18.
		assertArrayEquals(new Object[] { 4, false, "residential", 1, 1, 150000, 1000000001, 18 },
				java.util.Arrays.copyOf(criteria, 8));
		assertEquals(1, criteria[15]);
	}

	@Test
	public void barsOfOtherNumberTypesKeepTheirType() {
		// A Double bar from 0 to 10 with step 1, laid out 400 px wide, checks that the thumb
		// values come back as Double.
		RangeSeekBar<Double> bar = new RangeSeekBar<Double>(0d, 10d, TestSupport.app());
		bar.setStep(1);
		bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
		bar.layout(0, 0, 400, bar.getMeasuredHeight());
		// 55% of 0..10 is 5.5, which the assert expects as 5.
		drag(bar, 1, 0.55, false);
		// The touch at the layout width plus 1 falls on the max thumb, whose centre at share 1 is
		// half a thumb past the layout width. 75% is 7.5, which the assert expects as 8, so the
		// min snaps down and the max up.
		drag(bar, bar.getLayoutWidth() + 1, 0.75, true);
		Double min = bar.getSelectedMinValue(), max = bar.getSelectedMaxValue();
		assertEquals(5d, min, 0);
		assertEquals(8d, max, 0);
	}

	@Test
	public void settingsRowsFollowTheType() {
		// Houses show the area and rooms rows. Forest land hides rooms, house area and state, and
		// labels the price with the saved currency, $.
		SearchSettingsActivity houses = openSettings(R.id.villasType);
		assertEquals(View.VISIBLE, houses.findViewById(R.id.searchSettings_HouseAreaRow).getVisibility());
		assertEquals(View.VISIBLE, houses.findViewById(R.id.searchSettings_RoomsRow).getVisibility());

		SearchSettingsActivity land = openSettings(R.id.forestType);
		assertEquals(View.GONE, land.findViewById(R.id.searchSettings_RoomsRow).getVisibility());
		assertEquals(View.GONE, land.findViewById(R.id.searchSettings_HouseAreaRow).getVisibility());
		assertEquals(View.GONE, land.findViewById(R.id.searchSettings_StateRow).getVisibility());
		assertEquals("Price, $:", text(land, R.id.searchSettings_PriceSelector_Label));
	}

	@Test
	public void forSaleSegmentsResetThePriceRange() throws Exception {
		SearchSettingsActivity settings = openSettings(R.id.shopType);
		SegmentedControl forSale = settings.findViewById(R.id.searchSettings_ForSale);

		// Each ForSale segment resets the price range: segment 1 tops out at 1500, segment 2 at
		// 150.
		forSale.getChildAt(1).performClick();
		assertEquals(1500, priceBar(settings).getAbsoluteMaxValue());
		forSale.getChildAt(2).performClick();
		assertEquals(150, priceBar(settings).getAbsoluteMaxValue());
		settings.findViewById(R.id.searchButton).performClick();
		Object[] criteria = (Object[]) shadowOf(settings).getNextStartedActivity().getSerializableExtra("criteria");
		assertEquals(1, criteria[0]);
	}

	@Test
	public void cityPickerSortsFiltersAndReturnsTheCity() throws Exception {
		TestSupport.runStartedSync(server);
		SearchSettingsActivity settings = openSettings(R.id.apartmentsType);
		ListSelectorActivity picker = openPicker(settings, R.id.searchSettings_CityEditText);
		ListView list = picker.findViewById(android.R.id.list);

		// The expected order is not alphabetical.
		assertArrayEquals(new String[] { "Yerevan", "Abovyan", "Ejmiatsin", "Ararat", "Gyumri" },
				TestSupport.titles(list, 5));
		((EditText) picker.findViewById(R.id.listSelector_searchEditText)).setText("gy");
		// "gy" matches "Gyumri" regardless of case. The filter applies after the text changes, so
		// the test waits for one row.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		answer(settings, picker);
		assertEquals("Gyumri", text(settings, R.id.searchSettings_CityEditText));
		// With Gyumri chosen, the zone picker offers only that city's zone.
		ListView zones = openPicker(settings, R.id.searchSettings_CityZonesEditText).findViewById(android.R.id.list);
		assertEquals(1, zones.getAdapter().getCount());
		assertEquals("North", ((Entity) zones.getAdapter().getItem(0)).getTitle());
		settings.findViewById(R.id.searchButton).performClick();
		// Index 4 of the criteria holds the chosen city's id, 2.
		assertEquals(2, ((Object[]) shadowOf(settings).getNextStartedActivity().getSerializableExtra("criteria"))[4]);
	}

	@Test
	public void zonePickerTogglesAndReturnsTheZones() throws Exception {
		TestSupport.runStartedSync(server);
		SearchSettingsActivity settings = openSettings(R.id.apartmentsType);
		ListSelectorActivity picker = openPicker(settings, R.id.searchSettings_CityZonesEditText);
		ListView list = picker.findViewById(android.R.id.list);
		GridView chosen = picker.findViewById(R.id.listSelector_multiSelectView);

		assertEquals("Kentron", ((Entity) list.getAdapter().getItem(0)).getTitle());
		// Rows 0 and 1 are added to the chosen grid, its first entry is tapped away, then row 2 is
		// added, leaving two.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		assertEquals(View.VISIBLE, ((View) chosen.getParent()).getVisibility());
		chosen.performItemClick(null, 0, 0);
		list.performItemClick(null, 2, 2);
		assertEquals(2, chosen.getAdapter().getCount());
		picker.findViewById(R.id.listSelector_DoneButton).performClick();
		answer(settings, picker);

		assertEquals("2 zones", text(settings, R.id.searchSettings_CityZonesEditText));
		settings.findViewById(R.id.searchButton).performClick();
		Object[] criteria = (Object[]) shadowOf(settings).getNextStartedActivity().getSerializableExtra("criteria");
		// Index 8 holds the chosen zone ids as an Integer array.
		assertArrayEquals(new Integer[] { 641, 10 }, (Integer[]) criteria[8]);
	}

	@Test
	public void resultsShowTheRowsAndOpenTheDetails() throws Exception {
		TestSupport.runStartedSync(server);
		SearchSettingsActivity settings = openSettings(R.id.apartmentsType);
		settings.findViewById(R.id.searchButton).performClick();
		SearchResultActivity results = TestSupport.next(settings, SearchResultActivity.class);
		ListView list = results.findViewById(android.R.id.list);

		// Both synced apartments match the default settings.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Flat, Center", TestSupport.rowText(list, 0, R.id.searchResult_Type_Zone));
		assertEquals("Komitas Ave", TestSupport.rowText(list, 0, R.id.searchResult_Street));
		assertEquals("60 m², 2 rooms", TestSupport.rowText(list, 0, R.id.searchResult_Area));
		assertEquals("100,000 $", TestSupport.rowText(list, 0, R.id.searchResult_Price));
		list.performItemClick(null, 1, 1);
		Intent details = shadowOf(results).getNextStartedActivity();
		// The Intent carries the tapped row's whole Estate; row 1 is estate 1.
		assertEquals(1, ((branenix.android.data.Estate) details.getSerializableExtra("estate")).getId());
	}

	@Test
	public void resultsPageByTwentyAndSayWhenNoneMatch() throws Exception {
		// Ids 100 to 121 add 22 warehouses, two more than a page of 20.
		for (int id = 100; id < 122; id++) {
			server.putEstate(TestSupport.estate(id, 6, 4, 1, 10, new Object[] { 1000 + id, null, null },
					new Object[] { 1, null, null }, 500, null, "Depot " + id));
		}
		TestSupport.runStartedSync(server);
		SearchSettingsActivity settings = openSettings(R.id.warehouseType);
		settings.findViewById(R.id.searchButton).performClick();
		SearchResultActivity results = TestSupport.next(settings, SearchResultActivity.class);
		ListView list = results.findViewById(android.R.id.list);

		// The footer with the next button shows while more rows remain.
		assertEquals(1, list.getFooterViewsCount());
		// The first row is Depot 121, the highest id.
		assertEquals("Depot 121", TestSupport.rowText(list, 0, R.id.searchResult_Street));
		results.findViewById(R.id.searchResult_NextButton).performClick();
		// The next page appends the remaining 2 rows to the same adapter (20 + 2 = 22) and the
		// footer goes away.
		assertEquals(22, list.getAdapter().getCount());
		assertEquals(0, list.getFooterViewsCount());

		SearchSettingsActivity forest = openSettings(R.id.forestType);
		forest.findViewById(R.id.searchButton).performClick();
		TestSupport.next(forest, SearchResultActivity.class);
		// No forest land is listed, so the results screen toasts instead of listing.
		assertEquals("No Estates found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void historyListsTheSearchesNewestFirstAndRunsOneAgain() {
		SearchTypeSelectorActivity launcher = Robolectric.setupActivity(SearchTypeSelectorActivity.class);
		shadowOf(launcher).clickMenuItem(R.id.menu_history);
		TestSupport.next(launcher, HistoryActivity.class);
		// History starts empty and says so in a toast.
		assertEquals("No history", ShadowToast.getTextOfLatestToast());

		// Shops are searched first, then apartments with rooms segment 1, so the apartments entry
		// is listed first.
		openSettings(R.id.shopType).findViewById(R.id.searchButton).performClick();
		SearchSettingsActivity settings = openSettings(R.id.apartmentsType);
		((SegmentedControl) settings.findViewById(R.id.searchSettings_Rooms)).getChildAt(1).performClick();
		settings.findViewById(R.id.searchButton).performClick();
		shadowOf(launcher).clickMenuItem(R.id.menu_history);
		HistoryActivity history = TestSupport.next(launcher, HistoryActivity.class);
		ListView list = history.getListView();

		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Apartments", TestSupport.rowText(list, 0, R.id.historyTypeLabel));
		// The rooms segment 1 reads back as 2 in the summary.
		assertEquals("Sale, Rooms: 2", TestSupport.rowText(list, 0, R.id.historyPriceLabel));
		assertEquals("Shops", TestSupport.rowText(list, 1, R.id.historyTypeLabel));
		list.performItemClick(null, 1, 1);
		Object[] again = (Object[]) shadowOf(history).getNextStartedActivity().getSerializableExtra("criteria");
		// Running the shops entry again starts the results with its stored criteria, where index 3
		// holds 4.
		assertEquals(4, again[3]);
	}
}
