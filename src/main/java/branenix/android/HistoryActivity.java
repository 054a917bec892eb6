/*
 * Lists past search criteria and reopens a search when one is tapped. The list lives in a static
 * field, so it is shared by every instance and lasts only as long as the process. addToHistory
 * puts the newest entry first. onCreate applies the app language to the default Locale and the
 * resources before inflating the layout, so the screen's strings load in that language.
 */
package branenix.android;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import branenix.android.view.adapter.HistoryListAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class HistoryActivity extends ListActivity {

	/**
	 * Each entry is the criteria array later passed to SearchResultActivity under EXTRA_CRITERIA.
	 * The adapter wraps this same list.
	 */
	private static final ArrayList<Object[]> history = new ArrayList<Object[]>(); 
	private HistoryListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// update locales 
		Locale l = new Locale(Application.getAppLanguage());
		Locale.setDefault(l);
		Configuration c = getBaseContext().getResources().getConfiguration();
        c.locale = l;
        getBaseContext().getResources().updateConfiguration(c,getBaseContext().getResources().getDisplayMetrics());	
        
		setContentView(R.layout.history);
		adapter = new HistoryListAdapter(this, history);
		setListAdapter(adapter);		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A toast tells the user when the list is empty, which covers a fresh process.
		if (history.size() == 0) {
			Toast.makeText(this, "No history", Toast.LENGTH_LONG).show();
		}
	}

	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);		
		Intent intent = new Intent(HistoryActivity.this, SearchResultActivity.class);
		Bundle b = new Bundle();
		b.putSerializable(SearchResultActivity.EXTRA_CRITERIA, (Object[]) adapter.getItem(position));
		intent.putExtras(b);
		
		startActivity(intent);
	}
	/**
	 * Inserts at index 0 so the newest search is shown first. There is no duplicate check or size
	 * limit.
	 */
	public static void addToHistory(Object[] criteria) {
		
			history.add(0, criteria);
	

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			System.gc();

			return true;

		}
		return super.onKeyDown(keyCode, event);
	}
}
