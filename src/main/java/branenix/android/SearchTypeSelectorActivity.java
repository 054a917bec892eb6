/*
 * Shows eight estate-type buttons under three category labels and opens SearchSettingsActivity
 * with the category and type of the tapped button. onCreate sets the fonts and rescales text
 * sizes, then either shows an offline error dialog or starts InitializerService. onResume reloads
 * every label and button text from resources, so texts follow a locale reset by initLocale in
 * onActivityResult.
 */
package branenix.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class SearchTypeSelectorActivity extends EstateActivity implements View.OnClickListener  {
	
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.search_type_selector);
		
		TextView tv  = (TextView) findViewById(R.id.residentialLabel);
		tv.setTypeface(Application.getDefaultBoldTypeface());
		
		tv = (TextView) findViewById(R.id.commertialLabel);
		tv.setTypeface(Application.getDefaultBoldTypeface());
		
		tv = (TextView) findViewById(R.id.landLabel);
		tv.setTypeface(Application.getDefaultBoldTypeface());
		
		Button b = (Button) findViewById(R.id.apartmentsType);
		b.setTypeface(Application.getDefaultBoldTypeface());
		b.setOnClickListener(this);
		
		b = (Button) findViewById(R.id.villasType);
		b.setTypeface(Application.getDefaultBoldTypeface());
		b.setOnClickListener(this);
		
		b = (Button) findViewById(R.id.shopType);
		b.setTypeface(Application.getDefaultBoldTypeface());
		b.setOnClickListener(this);
		
		b = (Button) findViewById(R.id.officeType);
		b.setTypeface(Application.getDefaultBoldTypeface());
		b.setOnClickListener(this);
		
		b = (Button) findViewById(R.id.warehouseType);
		b.setTypeface(Application.getDefaultBoldTypeface());
		b.setOnClickListener(this);
		
		b = (Button) findViewById(R.id.buildableType);
		b.setTypeface(Application.getDefaultBoldTypeface());
		b.setOnClickListener(this);
		
		b = (Button) findViewById(R.id.agriculturalType);
		b.setTypeface(Application.getDefaultBoldTypeface());
		b.setOnClickListener(this);
		
		b = (Button) findViewById(R.id.forestType);
		b.setTypeface(Application.getDefaultBoldTypeface());
		b.setOnClickListener(this);
		
		// The sizes are read back after the typeface calls. The label size t comes only from
		// residentialLabel and the button size bt only from apartmentsType, so all three labels
		// share one size and all eight buttons share another.
		TextView tv1  = (TextView) findViewById(R.id.residentialLabel);
		TextView tv2 = (TextView) findViewById(R.id.commertialLabel);
		TextView tv3 = (TextView) findViewById(R.id.landLabel);
		Button b1 = (Button) findViewById(R.id.apartmentsType);
		
		float t = normalizedToScreen(tv1.getTextSize());
		float bt = normalizedToScreen(b1.getTextSize());
		
		// getTextSize returns pixels, so the scaled value is set back in COMPLEX_UNIT_PX; the
		// default sp unit would scale it a second time.
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, t);
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, t);
		tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, t);
		
		((Button) findViewById(R.id.apartmentsType)).setTextSize(TypedValue.COMPLEX_UNIT_PX, bt);
		((Button) findViewById(R.id.villasType)).setTextSize(TypedValue.COMPLEX_UNIT_PX, bt);
		((Button) findViewById(R.id.shopType)).setTextSize(TypedValue.COMPLEX_UNIT_PX, bt);
		((Button) findViewById(R.id.officeType)).setTextSize(TypedValue.COMPLEX_UNIT_PX, bt);
		((Button) findViewById(R.id.warehouseType)).setTextSize(TypedValue.COMPLEX_UNIT_PX, bt);
		((Button) findViewById(R.id.buildableType)).setTextSize(TypedValue.COMPLEX_UNIT_PX, bt);
		((Button) findViewById(R.id.agriculturalType)).setTextSize(TypedValue.COMPLEX_UNIT_PX, bt);
		((Button) findViewById(R.id.forestType)).setTextSize(TypedValue.COMPLEX_UNIT_PX, bt);
		
		// When offline, dialog 2 gets its title and message through the args bundle and the
		// initializer service is not started. Otherwise the service starts on every onCreate,
		// including the restart done for request 606.
		if(!isConnected()){
			Bundle args = new Bundle();
			args.putString("title", "Error");
			args.putString("message", "The internet connection appears to be offline");
			showDialog(2, args);
		}
		else{
			Intent intent = new Intent(this, InitializerService.class);
			startService(intent);
		}
	}
	
	/**
	 * The texts are set here rather than only in the layout so that every return to the screen
	 * re-reads them in the current locale.
	 */
	protected void onResume() {
		super.onResume();
		
		((TextView)findViewById(R.id.residentialLabel)).setText(R.string.label_category_residential);
		((TextView)findViewById(R.id.commertialLabel)).setText(R.string.label_category_commertial);
		((TextView)findViewById(R.id.landLabel)).setText(R.string.label_category_land);
		
		((Button) findViewById(R.id.apartmentsType)).setText(R.string.type_1);
		((Button) findViewById(R.id.villasType)).setText(R.string.type_2);
		((Button) findViewById(R.id.shopType)).setText(R.string.type_4);
		((Button) findViewById(R.id.officeType)).setText(R.string.type_5);
		((Button) findViewById(R.id.warehouseType)).setText(R.string.type_6);
		((Button) findViewById(R.id.buildableType)).setText(R.string.type_10);
		((Button) findViewById(R.id.agriculturalType)).setText(R.string.type_11);
		((Button) findViewById(R.id.forestType)).setText(R.string.type_15);
	}

	@Override
	public void onClick(View v) {
		// category stays null for any view id not listed, and that null is still sent as the
		// extra. The tag must be present and numeric: a missing tag throws a NullPointerException
		// and a non-numeric tag throws a NumberFormatException before any intent is built.
		String category = null;
		// the button's tag holds the estate type id
		int type = Integer.parseInt(v.getTag().toString());
		// Apartments and villas map to residential; shop, office and warehouse to commercial;
		// buildable, agricultural and forest to land.
		switch(v.getId()){
			case R.id.apartmentsType:
				category = "residential";
				break;
			
			case R.id.villasType:
				category = "residential";
				break;
			
			case R.id.shopType:
				category = "commercial";
				break;
			
			case R.id.officeType:
				category = "commercial";
				break;
			
			case R.id.warehouseType:
				category = "commercial";
				break;
			
			case R.id.buildableType:
				category = "land";
				break;
			
			case R.id.agriculturalType:
				category = "land";
				break;
			
			case R.id.forestType:
				category = "land";
				break;
			
			default:break;
		}
		
		Bundle b = new Bundle();
		b.putString(SearchSettingsActivity.EXTRA_CATEGORY, category);
		b.putInt(SearchSettingsActivity.EXTRA_TYPE, type);
		
		Intent i = new Intent(this, SearchSettingsActivity.class);
		i.putExtras(b);
		
		startActivity(i);
	}

	/**
	 * resCode and data are ignored. Request 505 only re-applies the locale; the new texts appear
	 * when onResume runs next.
	 */
	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data){
		switch(reqCode){
			case 505:
				initLocale();
				break;
			// Request 606 starts a new copy of this activity and finishes the current one, so the
			// screen is rebuilt from onCreate.
			case 606:
				Intent intent = new Intent(this, SearchTypeSelectorActivity.class);
				startActivity(intent);
				finish();
				break;
		}
	}
	
	/**
	 * Back finishes the activity, asks for garbage collection and returns true to consume the key;
	 * every other key goes to the superclass, whose result is returned.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent evt) {
		boolean result = true;
		
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				System.gc();
				break;
			
			default:result = super.onKeyDown(keyCode, evt);
		}
		
		return result;
	}
}
