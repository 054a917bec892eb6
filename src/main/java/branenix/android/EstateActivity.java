/*
 * Gives every screen of the app shared behavior. onCreate either sends a first run to
 * RequestSettingsActivity (request code 505) or applies the saved language as the locale.
 * normalizedToScreen scales layout sizes by the screen width, and isConnected checks the active
 * network. Dialog 1 is a fixed, non-cancellable progress dialog. Dialog 2 is an alert whose title
 * and message come from the Bundle given when it is shown, so showing it needs a Bundle with
 * "title" and "message". The options menu opens history, bookmarks, urgents or the settings
 * screen.
 */
package branenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Locale;

/**
 * Base of the app's screens: screen scaling, the connection check, the locale, the progress (1)
 * and error (2) dialogs, the options menu and the first-run settings request.
 */
public class EstateActivity extends Activity {

	/** Sizes in the layouts are meant for a screen this many dp wide. */
	private static final float BASE_SCREEN_WIDTH = 320f;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null language means the settings were never chosen. initLocale is skipped then, since
		// a Locale cannot be built from null.
		if (Application.getAppLanguage() == null) {
			// first run: ask the language and the currency
			startActivityForResult(new Intent(this, RequestSettingsActivity.class), 505);
		} else {
			initLocale();
		}
	}

	/**
	 * Scales a size from the 320 dp design width to this screen's width in dp. For example, 14 on
	 * a 360 dp wide screen gives 14 × 360 / 320 = 15.75. The result keeps the unit of the input.
	 */
	protected float normalizedToScreen(float size) {
		return size * getResources().getConfiguration().screenWidthDp / BASE_SCREEN_WIDTH;
	}

	protected boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network yields null, which counts as offline, the same as a network that
		// exists but is not connected.
		return info != null && info.isConnected();
	}

	protected void initLocale() {
		// Sets both the JVM default locale and the base context's resource configuration, so
		// resources and formats read afterwards follow the app language.
		Locale l = new Locale(Application.getAppLanguage());
		Locale.setDefault(l);
		Configuration c = getBaseContext().getResources().getConfiguration();
		c.locale = l;
		getBaseContext().getResources().updateConfiguration(c, getBaseContext().getResources().getDisplayMetrics());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only ids 1 and 2 are built here; any other id falls through to the framework.
		switch (id) {
			case 1:
				ProgressDialog progress = new ProgressDialog(this);
				progress.setMessage("Loading...");
				progress.setCancelable(false);
				return progress;
			case 2:
				// onPrepareDialog puts in each showing's own title and message
				return new AlertDialog.Builder(this).setTitle("").setMessage("").setPositiveButton("OK", null).create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// Runs before every showing, also when a created dialog is reused, which is why dialog 2
		// gets its texts here rather than in onCreateDialog.
		super.onPrepareDialog(id, dialog, args);
		if (id == 2) {
			AlertDialog alert = (AlertDialog) dialog;
			alert.setTitle(args.getString("title"));
			alert.setMessage(args.getString("message"));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A screen that inflated the menu itself keeps that one copy.
		if (menu.findItem(R.id.menu_history) == null) {
			getMenuInflater().inflate(R.menu.menu, menu);
		}
		// Returning true always shows the menu.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each item starts its own screen. The settings item uses request code 606, distinct from
		// the 505 used on first run.
		switch (item.getItemId()) {
			case R.id.menu_history:
				startActivity(new Intent(this, HistoryActivity.class));
				return true;
			case R.id.menu_bookmarks:
				startActivity(new Intent(this, BookmarkActivity.class));
				return true;
			case R.id.urgents:
				startActivity(new Intent(this, UrgentsActivity.class));
				return true;
			case R.id.menu_pref:
				startActivityForResult(new Intent(this, RequestSettingsActivity.class), 606);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
