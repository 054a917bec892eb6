/*
 * Lists the bookmarked estates in the app's chosen language, in the reverse of the order the data
 * provider returns them. onCreate applies the saved language to the resources, inflates the
 * layout, then fills the list or shows a toast when there are no bookmarks. A tapped row opens
 * EstateDetailActivity with that estate serialized into the intent and a "hide" flag set to true.
 * The back key finishes the activity directly.
 */
package branenix.android;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import branenix.android.data.Estate;
import branenix.android.data.dao.impl.DataProviderImpl;
import branenix.android.utils.Helper;
import branenix.android.view.adapter.BookmarksListAdapter;

import java.util.List;
import java.util.Locale;

public class BookmarkActivity extends ListActivity implements
		AdapterView.OnItemClickListener {

	private Estate[] items;
	private BookmarksListAdapter adapter;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The locale must be set before setContentView so that strings in the inflated layout
		// resolve in the chosen language.
		Locale locale = new Locale(Application.getAppLanguage());
		Locale.setDefault(locale);
		Configuration config = getBaseContext().getResources()
				.getConfiguration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

		setContentView(R.layout.bookmarks);
		DataProviderImpl dataProvider = DataProviderImpl.getInstance(this);
		List<Estate> bookmarks = dataProvider
				.getBookmarks(Application.getAppLanguage());

		if (!Helper.isEmpty(bookmarks)) {
			items = new Estate[bookmarks.size()];
			int index = 0;
			// Reverse copy: a returned list [A, B, C] becomes items [C, B, A], so the last
			// bookmark returned is shown first.
			for (int i = bookmarks.size() - 1; i >= 0; i--) {
				items[index++] = bookmarks.get(i);
			}

			adapter = new BookmarksListAdapter(this, items);
			setListAdapter(adapter);

			getListView().setOnItemClickListener(this);
		} else {
			// In this branch no adapter and no click listener are set, so onItemClick cannot run
			// with a null adapter.
			Toast.makeText(this, "No Bookmarks", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Handles ListView item click event.
	 */
	public void onItemClick(AdapterView<?> adapterView, View listView,
			int itemIndex, long id) {
		// itemIndex counts rows in the reversed array, so the adapter returns the matching estate.
		Estate estate = (Estate) adapter.getItem(itemIndex);
		Bundle bundle = new Bundle();
		bundle.putSerializable(EstateDetailActivity.EXTRA_ESTATE, estate);
		Intent intent = new Intent(this, EstateDetailActivity.class);
		intent.putExtras(bundle);
		intent.putExtra("hide", true);
		startActivity(intent);
	}

	/**
	 * Handles back key click.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			System.gc();

			finish();
			// Returning true consumes the key, so the default back handling does not also run.
			return true;
		default:
			return super.onKeyDown(keyCode, msg);
		}
	}
}
