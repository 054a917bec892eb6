/*
 * Opens each screen that has the settings menu item, changes language and currency through
 * RequestSettingsActivity, and checks that the screen finishes and starts a new copy of itself.
 * The new intent must carry what that screen needs to redo its work, such as the search criteria
 * with the new currency or the estate it showed.
 */
package branenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import branenix.android.data.Estate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings asked from the menu, and the screens that start again with them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ListingsCase {

	@Before
	public void setUp() throws Exception {
		// The details screen in the loop loads estate 2, so its details must be on the server.
		server.putDetails(2, "en", TestSupport.details());
	}

	/** Picks Russian and AMD in the settings the screen's menu asks, and hands the answer back. */
	private Intent changeSettings(Activity screen) {
		shadowOf(screen).clickMenuItem(R.id.menu_pref);
		org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		// The screen must start the settings for a result under request code 606, the code its
		// result handling is matched against.
		assertEquals(606, asked.requestCode);
		RequestSettingsActivity settings = Robolectric.buildActivity(RequestSettingsActivity.class, asked.intent).setup().get();
		// The first dialog is the language list and the second the currency list; order matters
		// because each click answers the dialog currently on top.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		// The settings' result is delivered back as the framework would; the screen has to react
		// by finishing and starting itself again.
		shadowOf(screen).receiveResult(asked.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		assertTrue(screen.isFinishing());
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void screensStartAgainWithTheNewLanguageAndCurrency() throws Exception {
		Object[] criteria = TestSupport.criteria(4, 1, 1);
		Estate estate = new Estate();
		estate.setId(2);
		Intent[] intents = { new Intent(), new Intent().putExtra("category", "residential").putExtra("type", 1),
				new Intent().putExtra("criteria", criteria), new Intent().putExtra("estate", estate), new Intent() };
		Class<?>[] screens = { SearchTypeSelectorActivity.class, SearchSettingsActivity.class, SearchResultActivity.class,
				EstateDetailActivity.class, UrgentsActivity.class };
		for (int i = 0; i < screens.length; i++) {
			// Reset before every screen, so each starts from English and dollars and the change it
			// sees is a real one.
			TestSupport.settings("en", "usd");
			@SuppressWarnings("unchecked")
			Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[i], intents[i]).setup().get();
			Intent again = changeSettings(screen);
			assertEquals(screens[i].getName(), again.getComponent().getClassName());
			if (screens[i] == SearchSettingsActivity.class) {
				Activity restarted = Robolectric.buildActivity(SearchSettingsActivity.class, again).setup().get();
				// The restarted search settings show the price label with the AMD sign.
				assertEquals("Price, Դ:",
						((TextView) restarted.findViewById(R.id.searchSettings_PriceSelector_Label)).getText().toString());
			} else if (screens[i] == SearchResultActivity.class) {
				// The rerun search keeps its criteria but with the currency slot, index 15, now 5,
				// the id the server data uses for AMD.
				Object[] rerun = (Object[]) again.getSerializableExtra("criteria");
				assertEquals(5, rerun[15]);
				assertEquals(0, rerun[13]);
			} else if (screens[i] == EstateDetailActivity.class) {
				assertEquals(2, ((Estate) again.getSerializableExtra("estate")).getId());
			}
		}
		// After the loop the last choice is what the application reports.
		assertEquals("ru", Application.getAppLanguage());
		assertEquals("amd", Application.getAppCurrency());
	}
}
