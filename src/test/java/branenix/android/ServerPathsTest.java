/*
 * Drives the search results, pickers, estate details and urgents screens before any sync has
 * stored data locally, so every list they show has to come over the network from the inherited
 * server. Each test seeds the server, opens a screen through Robolectric, then uses
 * TestSupport.waitFor to pump the main looper until the screen's background request lands.
 * server.methods() records the calls in order, so asserting on it fixes both how many requests a
 * flow makes and which ones. Requests that never reach the server, because it was stopped or the
 * device is offline, do not appear there.
 */
package branenix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import branenix.android.data.Entity;
import branenix.android.data.Estate;
import branenix.android.net.SimpleHttpClient;
import branenix.android.view.SegmentedControl;
import branenix.android.view.adapter.SearchResultAdapter;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Before the first sync: what the screens ask the listings server. */
@RunWith(RobolectricTestRunner.class)
public class ServerPathsTest extends ListingsCase {

	/**
	 * Colour the tests ask the server to paint images in and that showsGreen looks for; as an int
	 * it is opaque ARGB, the form Bitmap.getPixel returns.
	 */
	private static final int GREEN = 0xFF00AA00;


	/**
	 * Runs the activity through setup up to visible, so its views exist and any load it starts
	 * while being created is already under way when this returns.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent results(Object[] criteria) {
		return new Intent().putExtra("criteria", criteria);
	}

	private static Intent details(Estate estate) {
		return new Intent().putExtra("estate", estate);
	}

	/**
	 * Only the id and contract 2 are set, so anything else the details screen shows has to come
	 * from the server or its cache.
	 */
	private static Estate estate(int id) {
		Estate estate = new Estate();
		estate.setId(id);
		estate.setContract(2);
		return estate;
	}

	/**
	 * Casts the newest dialog to AlertDialog, so callers first wait until an AlertDialog is really
	 * on top.
	 */
	private static String dialogMessage() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	/**
	 * True only once the view holds a bitmap drawable whose pixel (1,1) is GREEN, that is once the
	 * served image has been fetched, decoded and set.
	 */
	private static boolean showsGreen(ImageView image) {
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		return bitmap != null && bitmap.getPixel(1, 1) == GREEN;
	}

	@Test
	public void resultsComeFromTheServerPageByPage() throws Exception {
		// Twenty-five sale depots, ids 100 to 124, of type 6 in city 1, a type none of the base
		// estates share, so criteria(4, 6, 1) matches exactly these. Each costs 200,000 in
		// currency 5 (AMD), which is 500 $ at the server's 400 AMD a dollar.
		for (int id = 100; id < 125; id++) {
			JSONArray depot = TestSupport.estate(id, 6, 4, 1, 10, new Object[] { 200000, null, null },
					new Object[] { 5, null, null }, 500, null, "Depot " + id);
			// depot 110 has no coordinates: its row says null for them
			server.putEstate(id == 110 ? depot.put(14, JSONObject.NULL).put(15, JSONObject.NULL) : depot);
		}
		SearchResultActivity activity = open(SearchResultActivity.class, results(TestSupport.criteria(4, 6, 1)));
		ListView list = activity.findViewById(android.R.id.list);
		// The count includes the list's footer, so 21 is twenty estate rows plus the footer; once
		// the second page arrives the footer goes and only rows remain.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21);

		// Rows run from the highest id down, so row 0 is depot 124, and its price is the 200,000
		// AMD shown as 500 $.
		assertEquals("Depot 124", TestSupport.rowText(list, 0, R.id.searchResult_Street));
		assertEquals("500 $", TestSupport.rowText(list, 0, R.id.searchResult_Price));
		// Position 14 holds depot 124 − 14 = 110, the one sent with null coordinates, which the
		// row's estate reports as latitude −1.
		assertEquals(-1, ((Estate) list.getAdapter().getItem(14)).getLatitude(), 0);
		// a next page that fails is asked again by the next tap
		server.stop();
		activity.findViewById(R.id.searchResult_NextButton).performClick();
		// ProgressDialog extends AlertDialog, so the second check skips the loading spinner and
		// stops only at the error dialog.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		assertEquals("Server error. Please try again later", dialogMessage());
		server.start();
		activity.findViewById(R.id.searchResult_NextButton).performClick();
		// The footer disappears once all 25 depots are in, because there is no further page.
		TestSupport.waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(25, list.getAdapter().getCount());
		// Exactly two calls: the first page and the retried second page; the attempt made while
		// the server was stopped never reached it.
		assertEquals(Arrays.asList("Estate.getAllFilter", "Estate.getAllFilter"), server.methods());

		// Contract 1 (daily) matches neither the depots nor the base estates, so the screen
		// reports the empty result with a toast.
		open(SearchResultActivity.class, results(TestSupport.criteria(1, 6, 1)));
		TestSupport.waitFor(() -> "No Estates found".equals(ShadowToast.getTextOfLatestToast()));

		// With Russian settings the same row shows the street from the estate's ru block, which
		// carries the "ул. " prefix.
		TestSupport.settings("ru", "usd");
		ListView russian = open(SearchResultActivity.class, results(TestSupport.criteria(4, 6, 1))).findViewById(android.R.id.list);
		TestSupport.waitFor(() -> russian.getAdapter() != null);
		assertEquals("ул. Depot 124", TestSupport.rowText(russian, 0, R.id.searchResult_Street));
	}

	@Test
	public void failedRequestShowsTheServerError() throws Exception {
		// Stopped before the screen opens, so its very first page request fails and raises the
		// error dialog.
		server.stop();
		open(SearchResultActivity.class, results(TestSupport.criteria(4, 1, 1)));
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals("Server error. Please try again later", dialogMessage());
		// typing into a picker whose list never came filters nothing and breaks nothing
		ListSelectorActivity cities = open(ListSelectorActivity.class, new Intent().putExtra("request_code", 102));
		((EditText) cities.findViewById(R.id.listSelector_searchEditText)).setText("Ab");
		// The field gets a newly built, started server, so the test ends with a running one.
		server = TestSupport.listings();
	}

	@Test
	public void pickersAskTheServer() throws Exception {
		// Request code 102 opens the city picker; with nothing synced it asks the server, the
		// Estate.getCities call below.
		ListSelectorActivity cities = open(ListSelectorActivity.class, new Intent().putExtra("request_code", 102));
		ListView list = cities.findViewById(android.R.id.list);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		assertEquals("Abovyan", ((Entity) list.getAdapter().getItem(1)).getTitle());
		assertEquals("Ararat", ((Entity) list.getAdapter().getItem(3)).getTitle());

		// Request code 101 in multi-select mode lists the zones of the city given in
		// request_item_id, here city 1, which has every zone but North.
		ListSelectorActivity zones = open(ListSelectorActivity.class, new Intent().putExtra("request_code", 101)
				.putExtra("mode", "multi_select").putExtra("request_item_id", 1));
		ListView zoneList = zones.findViewById(android.R.id.list);
		TestSupport.waitFor(() -> zoneList.getAdapter() != null);
		assertArrayEquals(new String[] { "Kentron", "Zeytun", "Arabkir", "Avan" }, TestSupport.titles(zoneList, 4));
		// One call per picker, in the order the screens were opened.
		assertEquals(Arrays.asList("Estate.getCities", "Estate.getZones"), server.methods());
	}

	@Test
	public void detailsAreFetchedOnceThenReadFromTheCache() throws Exception {
		// English details for estate 2, and a green image under the sized name the details screen
		// asks for its single gallery image.
		server.putDetails(2, "en", TestSupport.details());
		server.putImage("/images/2a_d1w58h58.jpg", GREEN);
		EstateDetailActivity first = open(EstateDetailActivity.class, details(estate(2)));
		TestSupport.waitFor(() -> first.findViewById(R.id.estateDetailTitle) != null);
		assertEquals("Two rooms on Komitas", ((TextView) first.findViewById(R.id.estateDetailTitle)).getText().toString());
		// The gallery's first child is the strip of thumbnails; its first image turns green only
		// after the sized image is fetched and decoded.
		ViewGroup strip = (ViewGroup) ((ViewGroup) first.findViewById(R.id.smallGallery)).getChildAt(0);
		TestSupport.waitFor(() -> showsGreen((ImageView) strip.getChildAt(0)));

		// The second screen has the description at once, with no wait, because the first fetch
		// stored the details; the call list shows the server was asked once.
		EstateDetailActivity again = open(EstateDetailActivity.class, details(estate(2)));
		assertEquals("Sunny flat", ((TextView) again.findViewById(R.id.estateDetailDescription)).getText().toString());
		assertEquals(Arrays.asList("Estate.getEstate"), server.methods());
	}

	@Test
	public void urgentsPageBySegmentAndOpenTheDetails() throws Exception {
		// Twenty-five urgent sale flats at 90,000 in currency 1, plus estate 2 below, make 26
		// urgents; only the thumbnail of 124, the first row, is served.
		for (int id = 100; id < 125; id++) {
			server.putEstate(TestSupport.estate(id, 1, 4, 1, 10, new Object[] { 90000, null, null },
					new Object[] { 1, null, null }, 70, 2, "Urgent " + id));
			server.setUrgent(id);
		}
		server.setUrgent(2);
		server.putImage("/images/124_d1w58h58.jpg", GREEN);
		// The urgents screen is reached as a user would, from the launcher's menu, and built from
		// the intent that click started.
		SearchTypeSelectorActivity launcher = Robolectric.setupActivity(SearchTypeSelectorActivity.class);
		shadowOf(launcher).clickMenuItem(R.id.urgents);
		UrgentsActivity urgents = open(UrgentsActivity.class, shadowOf(launcher).getNextStartedActivity());
		ListView list = urgents.findViewById(android.R.id.list);
		// As with search results, 21 is a page of twenty rows plus the footer; the next tap takes
		// the count to 26.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21);
		TestSupport.waitFor(() -> showsGreen((ImageView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.searchResult_RowImage)));

		urgents.findViewById(R.id.searchResult_NextButton).performClick();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 26);
		((SegmentedControl) urgents.findViewById(R.id.searchSettings_ForSale)).getChildAt(1).performClick();
		// The second segment is rent; of the urgents only estate 2 is also rented, so one row
		// remains, showing its 500 rent in currency 1 as "500 $".
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("500 $", TestSupport.rowText(list, 0, R.id.searchResult_Price));
		// Clicking the row starts the details screen; the estate handed on carries contract 1, not
		// the combined 6 the server sent for estate 2.
		list.performItemClick(null, 0, 0);
		Estate opened = (Estate) shadowOf(urgents).getNextStartedActivity().getSerializableExtra("estate");
		assertEquals(2, opened.getId());
		assertEquals(1, opened.getContract());
	}

	@Test
	public void clearedResultsTakeNoThumbnailOfTheirOldRows() throws Exception {
		// Only the old estate's thumbnail exists on the server, so green on the new row could only
		// be the cleared row's image arriving late.
		server.putImage("/images/1_d1w58h58.jpg", GREEN);
		Estate old = estate(1), fresh = estate(2);
		old.setMainImage("http://api.listings.example/images/1.jpg");
		fresh.setMainImage("http://api.listings.example/images/2.jpg");
		SearchResultAdapter adapter = new SearchResultAdapter(TestSupport.app(), new Estate[] { old });
		adapter.clear();
		adapter.appendData(new Estate[] { fresh });
		// Waits until no thread is inside SimpleHttpClient, so the old thumbnail request is over,
		// then drains the main looper so anything it posted has been delivered before the check.
		TestSupport.waitFor(() -> !TestSupport.running(SimpleHttpClient.class));
		shadowOf(Looper.getMainLooper()).idle();
		ImageView image = adapter.getView(0, null, null).findViewById(R.id.searchResult_RowImage);
		assertFalse(showsGreen(image));
	}

	@Test
	public void offlineScreensShowTheErrorAndSendNothing() throws Exception {
		// Estate 2 is made urgent so the urgents screen has a row to show when its segment is
		// tapped at the end.
		server.setUrgent(2);
		Activity screen = null;
		// Intents and screen classes are paired by index.
		Intent[] intents = { results(TestSupport.criteria(4, 1, 1)), details(estate(2)), new Intent().putExtra("request_code", 102), new Intent() };
		Class<?>[] screens = { SearchResultActivity.class, EstateDetailActivity.class, ListSelectorActivity.class,
				UrgentsActivity.class };
		for (int i = 0; i < screens.length; i++) {
			@SuppressWarnings("unchecked")
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(
					(Class<? extends Activity>) screens[i], intents[i]);
			// The network is removed on the built but not yet created activity, so the check the
			// screen makes while starting already sees it offline.
			TestSupport.offline(controller.get());
			screen = controller.setup().get();
			// Each screen reports the offline state itself; screen ends up holding the last one,
			// the urgents screen, for the segment tap below.
			assertEquals("The internet connection appears to be offline", dialogMessage());
		}
		// No screen sent anything while offline.
		assertTrue(server.methods().isEmpty());

		// the urgents' segments ask all the same, and get the listings where the network lets them through
		((SegmentedControl) screen.findViewById(R.id.searchSettings_ForSale)).getChildAt(1).performClick();
		ListView urgents = screen.findViewById(android.R.id.list);
		TestSupport.waitFor(() -> urgents.getAdapter() != null);
		assertEquals("500 $", TestSupport.rowText(urgents, 0, R.id.searchResult_Price));
	}
}
