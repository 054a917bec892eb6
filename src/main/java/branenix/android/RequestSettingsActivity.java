/*
 * Asks the user for a language and then a currency through two chained, non-cancelable
 * single-choice dialogs built from one shared builder. It stores the picks as short codes in the
 * default shared preferences, tells the Application to reload its config, and finishes with
 * RESULT_OK; the currency dialog appears only after a language is tapped.
 */
package branenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

public class RequestSettingsActivity extends Activity
{
	/**
	 * Index order must match the branches in saveConfig.
	 */
	private static final CharSequence[] languages = {"Armenian","English","Russian"};
	private static final CharSequence[] curr = {"AMD","USD","EUR","User Defined"};
	
	private AlertDialog.Builder dialog;
	
	private int selectedLanguage,
				selectedCurrency;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		dialog = new AlertDialog.Builder(this);
		
		dialog.setTitle("Select Language");
		dialog.setCancelable(false);
		// Tapping an item closes the dialog at once, since there is no confirm button.
		dialog.setSingleChoiceItems(languages, 0, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedLanguage=which;
				dialog.cancel();
				
				// Reuses the same builder, so the second dialog stays non-cancelable too.
				RequestSettingsActivity.this.dialog.setTitle("Select Currency");
				
				// Preselects index 3, "User Defined".
				RequestSettingsActivity.this.dialog.setSingleChoiceItems(curr, 3, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectedCurrency=which;
						dialog.cancel();
						
						saveConfig();
					}
				});
				
				RequestSettingsActivity.this.dialog.show();
			}
		});
		
		dialog.show();
	}
	
	private void saveConfig()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		
		// Any index other than 0 or 1 maps to "ru".
		if(selectedLanguage==0)
		{
			editor.putString("appLanguage", "am");
		}
		else if(selectedLanguage==1)
		{
			editor.putString("appLanguage", "en");
		}
		else
		{
			editor.putString("appLanguage", "ru");
		}
		
		if(selectedCurrency==0)
		{
			editor.putString("appCurrency", "amd");
		}
		else if(selectedCurrency==1)
		{
			editor.putString("appCurrency", "usd");
		}
		else if(selectedCurrency==2)
		{
			editor.putString("appCurrency", "eur");
		}
		else
		{
			// Index 3, "User Defined", lands here.
			editor.putString("appCurrency", "usr");
		}
		
		// commit writes synchronously, so reloadConfig reads the new values.
		editor.commit();
		
		Application app = (Application)getApplication();
		app.reloadConfig();
		
		this.setResult(RESULT_OK);
		finish();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean bool=false;
    	switch(keyCode)
    	{
    	// Back closes without saving or setting a result.
    	case KeyEvent.KEYCODE_BACK:
    		this.finish();
    		System.gc();
    		bool=true;
    		break;
    		default:
    			bool=super.onKeyDown(keyCode, event);
    			break;
    	
    	}
    	return bool;
    }
}
