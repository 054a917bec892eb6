/*
 * Tests the launcher and the shared EstateActivity behavior under Robolectric, each test on a
 * fresh app. With saved settings it checks labels, a button tag, the bold typeface and the start
 * of InitializerService. Without settings it checks the first-run request for language and
 * currency. It also covers the offline error dialog in place of the sync, width-based text scaling
 * on a dense screen, and menus inflated only once per menu.
 */
package branenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
	}

	@Test
	public void launcherShowsTheTypesAndStartsTheSync() {
		// Saving a language first keeps EstateActivity from sending the launcher to the first-run
		// settings screen.
		TestSupport.settings("en", "usd");
		SearchTypeSelectorActivity activity = Robolectric.setupActivity(SearchTypeSelectorActivity.class);

		assertEquals("Residential", ((TextView) activity.findViewById(R.id.residentialLabel)).getText().toString());
		assertEquals("Forest land", ((Button) activity.findViewById(R.id.forestType)).getText().toString());
		assertEquals("15", activity.findViewById(R.id.forestType).getTag());
		assertNotNull(Application.getDefaultBoldTypeface());
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(InitializerService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void typeButtonsScaleByTheWidthInDpOnADenseScreen() {
		TestSupport.settings("en", "usd");
		SearchTypeSelectorActivity activity = Robolectric.setupActivity(SearchTypeSelectorActivity.class);

		// 14sp at density 2 is 28 px, times 360 dp over the 320 dp the layouts are meant for
		assertEquals(31.5f, ((Button) activity.findViewById(R.id.forestType)).getTextSize(), 0.01f);
	}

	@Test
	public void firstRunAsksLanguageAndCurrency() {
		// With no settings saved, onCreate starts RequestSettingsActivity for a result instead of
		// applying a locale.
		SearchTypeSelectorActivity activity = Robolectric.setupActivity(SearchTypeSelectorActivity.class);

		Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RequestSettingsActivity.class.getName(), asked.getComponent().getClassName());
		RequestSettingsActivity settings = Robolectric.buildActivity(RequestSettingsActivity.class, asked).setup().get();
		AlertDialog language = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 1 of the language list and item 2 of the currency list are picked; the asserts
		// below expect "en" and "eur".
		shadowOf(language).clickOnItem(1);
		AlertDialog currency = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(currency).clickOnItem(2);

		assertEquals("en", Application.getAppLanguage());
		assertEquals("eur", Application.getAppCurrency());
		// Once both answers are in, the settings screen finishes itself.
		assertTrue(settings.isFinishing());
	}

	@Test
	public void offlineLauncherShowsTheErrorAndStartsNoSync() {
		TestSupport.settings("en", "usd");
		ActivityController<SearchTypeSelectorActivity> controller = Robolectric.buildActivity(SearchTypeSelectorActivity.class);
		// The network is set offline before setup, so the connection check made while the activity
		// is created already sees no network.
		TestSupport.offline(controller.get());
		SearchTypeSelectorActivity activity = controller.setup().get();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("The internet connection appears to be offline", shadowOf(dialog).getMessage().toString());
		// Offline, no service is started.
		assertEquals(null, shadowOf(activity).getNextStartedService());
	}

	@Test
	public void menuShowsEachItemOnceAndUrgentsLeaveTheirOwnOut() {
		TestSupport.settings("en", "usd");
		Object[] criteria = TestSupport.criteria(4, 1, 1);
		ActivityController<SearchResultActivity> results = Robolectric.buildActivity(SearchResultActivity.class,
				new Intent().putExtra("criteria", criteria));
		TestSupport.offline(results.get());
		// Setup already filled this menu. The second onCreateOptionsMenu call on the same menu
		// must add nothing, which EstateActivity ensures by looking for menu_history before
		// inflating.
		RoboMenu menu = new RoboMenu(results.setup().get());
		results.get().onCreateOptionsMenu(menu);
		assertEquals(4, menu.size());

		ActivityController<UrgentsActivity> urgents = Robolectric.buildActivity(UrgentsActivity.class);
		TestSupport.offline(urgents.get());
		RoboMenu urgentsMenu = new RoboMenu(urgents.setup().get());
		urgents.get().onCreateOptionsMenu(urgentsMenu);
		assertEquals(3, urgentsMenu.size());
		// The urgents screen leaves its own entry out, so one item fewer remains.
		assertEquals(null, urgentsMenu.findItem(R.id.urgents));
	}
}
