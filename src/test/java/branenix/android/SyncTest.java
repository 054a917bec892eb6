/*
 * Runs InitializerService, the background sync the launcher starts, against the server and then
 * reads what DataProviderImpl stored: cities, zones, estates with prices converted through the
 * stored rates, bookmarks and cached details. The tests cover a first full download, a later
 * incremental update that first fails and then succeeds, and a first download that fails and is
 * retried by the next start command.
 */
package branenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import branenix.android.data.Estate;
import branenix.android.data.dao.impl.DataProviderImpl;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends ListingsCase {


	@Test
	public void firstSyncStoresEstatesPlacesAndRates() throws Exception {
		DataProviderImpl provider = DataProviderImpl.getInstance(TestSupport.app());
		// Nothing is stored before the first sync.
		assertFalse(provider.ready());

		TestSupport.runStartedSync(server);

		// The first sync is a full download through Estate.getAllByPart.
		assertEquals("Estate.getAllByPart", server.methods().get(0));
		assertEquals(5, provider.getCities("ru").size());
		// City 1 has four zones, and the Armenian titles are stored as well as the others.
		assertEquals(4, provider.getCityZones(1, "am").size());
		assertEquals("North", provider.getCityZones(2, "en").get(0).getTitle());
		// Sale flats in city 1 are estates 1 and 2; estate 3 is a house in city 2.
		List<Estate> sales = provider.searchEstates(TestSupport.criteria(4, 1, 1), "en");
		assertEquals(2, sales.size());
		// estate 2 costs 40,000,000 AMD: 100,000 USD at 400 AMD a dollar
		assertEquals(2, sales.get(0).getId());
		assertEquals(100000, sales.get(0).getPrice());
		// Currency 1, the dollar the criteria ask for.
		assertEquals(1, sales.get(0).getCurrencyID());
		// the price range converts the stored AMD price: 40,000,000 AMD is 111,111 $ and 71,428 EUR at the fixed rates
		Object[] dollars = TestSupport.criteria(4, 1, 1);
		dollars[5] = 100000;
		dollars[6] = 120000;
		assertEquals(1, provider.searchEstates(dollars, "en").size());
		// clone is shallow, but only Integer slots are replaced, so dollars is left as it was.
		Object[] euros = dollars.clone();
		euros[5] = 70000;
		euros[6] = 75000;
		euros[15] = 3;
		assertEquals(2, provider.searchEstates(euros, "en").get(0).getId());

		TestSupport.settings("ru", "usd");
		// The picker now fills its list from the store, in the chosen language, so the title can
		// be read without waiting.
		ListSelectorActivity cities = Robolectric.buildActivity(ListSelectorActivity.class,
				new Intent().putExtra("request_code", 102)).setup().get();
		assertEquals("Ереван", TestSupport.titles((ListView) cities.findViewById(android.R.id.list), 1)[0]);
	}

	@Test
	public void laterSyncAppliesChangesAndRemovals() throws Exception {
		TestSupport.runStartedSync(server);
		DataProviderImpl provider = DataProviderImpl.getInstance(TestSupport.app());
		// A bookmark and cached details on estate 1, which the update removes, to check that both
		// go with it.
		provider.addBookmark(1, 2, "en");
		provider.addEstateDetails(1, "{}", "en");
		// Before the update: estate 1 removed, a new rental 4 in city 1, and the dollar now at 410
		// AMD.
		server.removeEstate(1);
		server.putEstate(TestSupport.estate(4, 1, 2, 1, 10, new Object[] { null, 700, null },
				new Object[] { null, 1, null }, 90, 4, "Tumanyan St"));
		server.setRates(1, 550, 410);
		// an update that fails keeps the last date, so the next one still brings these changes
		Thread.sleep(1100);
		server.setFailing(true);
		// runStartedSync still returns on failure: the first sync left the store ready and the
		// config file written, and the failed call still counts as a new call.
		TestSupport.runStartedSync(server);
		server.setFailing(false);

		TestSupport.runStartedSync(server);

		// The last call is the incremental update, not another full download.
		assertEquals("Estate.updateData", server.methods().get(server.methods().size() - 1));
		// Rentals in city 1 are now estate 2 and the new estate 4.
		assertEquals(2, provider.searchEstates(TestSupport.criteria(2, 1, 1), "en").size());
		assertEquals(2, provider.searchEstates(TestSupport.criteria(4, 1, 1), "en").get(0).getId());
		assertEquals(1, provider.searchEstates(TestSupport.criteria(4, 1, 1), "en").size());
		// Estate 1's bookmark was the only one, so none are left.
		assertNull(provider.getBookmarks("en"));
		assertFalse(provider.appendEstateDetails(estateWithId(1), "en"));
		// 40,000,000 AMD at the new 410 AMD a dollar
		assertEquals(97560, provider.searchEstates(TestSupport.criteria(4, 1, 1), "en").get(0).getPrice());
		assertTrue(provider.ready());
	}

	@Test
	public void failedDownloadStopsAndTheNextStartAsksAgain() throws Exception {
		// The service is run by hand rather than through runStartedSync, whose wait needs a ready
		// store and would time out here.
		DataProviderImpl provider = DataProviderImpl.getInstance(TestSupport.app());
		server.setFailing(true);
		SearchTypeSelectorActivity launcher = Robolectric.setupActivity(SearchTypeSelectorActivity.class);
		ServiceController<InitializerService> service = Robolectric
				.buildService(InitializerService.class, shadowOf(launcher).getNextStartedService()).create().startCommand(0, 1);
		// Waits for the one failed call and for the service thread to finish.
		TestSupport.waitFor(() -> !server.methods().isEmpty() && !TestSupport.running(InitializerService.class));
		assertEquals(1, server.methods().size());
		assertFalse(provider.ready());

		server.setFailing(false);
		// A second start command on the same service begins the download again.
		service.startCommand(0, 2);
		TestSupport.waitFor(() -> provider.ready() && !TestSupport.running(InitializerService.class));
		// One more call, and this one succeeded.
		assertEquals(2, server.methods().size());
	}

	/**
	 * Only the id is set; that is all the details lookup is given.
	 */
	private static Estate estateWithId(int id) {
		Estate estate = new Estate();
		estate.setId(id);
		return estate;
	}
}
