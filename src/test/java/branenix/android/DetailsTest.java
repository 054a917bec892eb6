/*
 * Tests the estate details screen end to end under Robolectric. setUp stores details for estates 1
 * and 2 on the listings server and runs the sync. openDetails then walks launcher, search
 * settings, results and a row tap to reach EstateDetailActivity. The tests check the shown texts,
 * the hiding of empty rows, the collapsible description and dialing a landlord. They also check
 * bookmarking from details, removal from the bookmark list, and the map's single marker and
 * centre. Details load in the background, so each screen is read only after its title view exists.
 */
package branenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import branenix.android.data.Estate;
import branenix.android.data.dao.impl.DataProviderImpl;
import branenix.android.view.SegmentedControl;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The details screen, bookmarks and the map, reached from the launcher over the synced database. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest extends ListingsCase {

	@Before
	public void setUp() throws Exception {
		// Estate 1 gets its own title while estate 2 keeps the shared sample details.
		server.putDetails(1, "en", TestSupport.details().put("title", "Flat on Abovyan"));
		server.putDetails(2, "en", TestSupport.details());
		// The sync has to finish before any screen opens, since searches read the synced database.
		TestSupport.runStartedSync(server);
	}

	/** Launcher, apartments, the contract segment, search, then the result row's details. */
	private EstateDetailActivity openDetails(int segment, int row) throws Exception {
		SearchTypeSelectorActivity launcher = Robolectric.setupActivity(SearchTypeSelectorActivity.class);
		launcher.findViewById(R.id.apartmentsType).performClick();
		SearchSettingsActivity settings = TestSupport.next(launcher, SearchSettingsActivity.class);
		((SegmentedControl) settings.findViewById(R.id.searchSettings_ForSale)).getChildAt(segment).performClick();
		settings.findViewById(R.id.searchButton).performClick();
		SearchResultActivity results = TestSupport.next(settings, SearchResultActivity.class);
		((ListView) results.findViewById(android.R.id.list)).performItemClick(null, row, row);
		EstateDetailActivity details = TestSupport.next(results, EstateDetailActivity.class);
		// Reading before the title view exists would find no views to check.
		TestSupport.waitFor(() -> details.findViewById(R.id.estateDetailTitle) != null);
		return details;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void detailsShowTheEstateAndCallTheLandlord() throws Exception {
		EstateDetailActivity details = openDetails(0, 0);
		View root = details.getWindow().getDecorView();

		assertEquals("Two rooms on Komitas", text(root, R.id.estateDetailTitle));
		assertEquals("5 Komitas Ave, apt. 12", text(root, R.id.estateDetailAddress));
		assertEquals("2 rooms", text(root, R.id.estateDetailRooms));
		assertEquals("Floor 3 of 9", text(root, R.id.estateDetailFloor));
		assertEquals("Sale - 100,000 $", text(root, R.id.estateDetailPrice));
		// The features container mixes children: child 0 is a labelled item, child 2 a group
		// heading and child 5 a table with two rows.
		ViewGroup features = details.findViewById(R.id.estateDetailFeatures).findViewById(R.id.estateDetailContainer_Conent);
		assertEquals("Balcony", text(features.getChildAt(0), R.id.estateDetailFeatureItemLabel));
		assertEquals("Heating", ((TextView) features.getChildAt(2)).getText().toString());
		assertEquals(2, ((TableLayout) features.getChildAt(5)).getChildCount());

		View description = details.findViewById(R.id.estateDetailDescriptionContainerA);
		// Each tap on the container title toggles the content: the first hides it and the second
		// shows it again.
		description.findViewById(R.id.estateDetailContainerTitle).performClick();
		assertEquals(View.GONE, description.findViewById(R.id.estateDetailContainer_Conent).getVisibility());
		description.findViewById(R.id.estateDetailContainerTitle).performClick();
		assertEquals(View.VISIBLE, description.findViewById(R.id.estateDetailContainer_Conent).getVisibility());

		ViewGroup phones = details.findViewById(R.id.phones);
		assertEquals(3, phones.getChildCount());
		phones.getChildAt(2).findViewById(R.id.estateDetailFeatureItemLabel).performClick();
		// Tapping the third phones child starts ACTION_CALL with a tel: URI of the shown number,
		// space kept.
		Intent call = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:093 222222", call.getData().toString());
	}

	@Test
	public void rowsWithoutValueAndTheMapButtonAreHidden() throws Exception {
		// Estate 7 has an empty street, no features and no images. It is opened straight from an
		// Intent extra rather than through a search, keeping its default -1 coordinates.
		server.putDetails(7, "en", new JSONObject().put("title", "Plot").put("Street", "").put("features", new JSONObject())
				.put("images", new JSONArray()));
		Estate estate = new Estate();
		estate.setId(7);
		estate.setContract(0);
		EstateDetailActivity details = Robolectric.buildActivity(EstateDetailActivity.class,
				new Intent().putExtra("estate", estate)).setup().get();
		TestSupport.waitFor(() -> details.findViewById(R.id.estateDetailTitle) != null);

		// Contract 0 reads as daily on this screen, unlike segment 0 of the search screen, which
		// means sale. With no price given, the text reads negotiable.
		assertEquals("Daily - Negotiable", text(details.getWindow().getDecorView(), R.id.estateDetailPrice));
		// The rows, the map button, the landlord and the description must be GONE, not merely
		// empty.
		for (int id : new int[] { R.id.estateDetailRoomsRow, R.id.estateDetailAreaRow, R.id.estateDetailFloorRow,
				R.id.estateDetailAddress, R.id.showMap, R.id.estateDetailLandlord, R.id.estateDetailDescriptionContainerA }) {
			assertEquals(View.GONE, details.findViewById(id).getVisibility());
		}
	}

	@Test
	public void bookmarksAreKeptListedAndRemoved() throws Exception {
		// A rental (segment 1, row 0) is bookmarked first, then a sale (segment 0, row 1).
		EstateDetailActivity rented = openDetails(1, 0);
		assertEquals("Rent - 500 $/month", text(rented.getWindow().getDecorView(), R.id.estateDetailPrice));
		rented.findViewById(R.id.estateDeatilBookmarkButton).performClick();
		EstateDetailActivity sold = openDetails(0, 1);
		sold.findViewById(R.id.estateDeatilBookmarkButton).performClick();
		assertTrue(((ToggleButton) sold.findViewById(R.id.estateDeatilBookmarkButton)).isChecked());

		shadowOf(sold).clickMenuItem(R.id.menu_bookmarks);
		BookmarkActivity bookmarks = TestSupport.next(sold, BookmarkActivity.class);
		ListView list = bookmarks.getListView();
		// The later-bookmarked sale is row 0 and the rental row 1.
		assertEquals("50,000 $", TestSupport.rowText(list, 0, R.id.searchResult_Price));
		assertEquals("500 $", TestSupport.rowText(list, 1, R.id.searchResult_Price));
		list.performItemClick(null, 1, 1);
		EstateDetailActivity hidden = TestSupport.next(bookmarks, EstateDetailActivity.class);
		TestSupport.waitFor(() -> hidden.findViewById(R.id.estateDeatilBookmarkButton) != null);
		// A details screen opened from the bookmark list hides its bookmark button.
		assertEquals(View.GONE, hidden.findViewById(R.id.estateDeatilBookmarkButton).getVisibility());

		// The row's remove button updates both the adapter and the database, which still holds the
		// other bookmark.
		list.getAdapter().getView(0, null, list).findViewById(R.id.bookmarkActivityRemoveBookmarkButton).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, DataProviderImpl.getInstance(bookmarks).getBookmarks("en").size());
		// Unchecking the toggle on the rental's still-open details screen removes the last
		// bookmark, so a new bookmark screen toasts instead of listing.
		rented.findViewById(R.id.estateDeatilBookmarkButton).performClick();
		Robolectric.setupActivity(BookmarkActivity.class);
		assertEquals("No Bookmarks", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mapShowsTheEstateCentred() throws Exception {
		EstateDetailActivity details = openDetails(0, 0);
		details.findViewById(R.id.showMap).performClick();
		MapActivity map = TestSupport.next(details, MapActivity.class);
		MapView view = map.findViewById(R.id.mapView);

		assertEquals(1, view.getOverlays().size());
		assertEquals(1, ((ItemizedOverlay<?>) view.getOverlays().get(0)).size());
		// E6 values are degrees times one million: 40180000 is 40.18 and 44510000 is 44.51.
		assertEquals(40180000, view.getMapCenter().getLatitudeE6());
		assertEquals(44510000, view.getMapCenter().getLongitudeE6());
		// The zoom is set seven levels below the map's maximum.
		assertEquals(view.getMaxZoomLevel() - 7, view.getZoomLevel());
	}
}
