/*
 * Shows a rate dialog with rate, maybe and never choices, each handled by its own listener class
 * that is given this activity. It can open this app's store page and closes itself when that
 * launch returns. A "dialogTheme" extra switches to the dialog style, and prefs holds the
 * preference store opened in onCreate.
 */
package com.norlano.lw.clockdown.lite.gle;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

public class OneActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        // The theme must be set before setContentView inflates the layout. Any error reading the
        // extras is ignored and the default theme stays.
        try
        {
	        Bundle bundle = this.getIntent().getExtras();
	        if (bundle != null)
	        {
	        	if(bundle.getBoolean("dialogTheme"))
	        		this.setTheme(R.style.DialogTheme);
	        }
        }
        catch (Exception e)
        {
        	
        }
        

        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.one_dialog);
		
		prefs = getSharedPreferences(MainActivity.PACKAGE_NAME, MODE_PRIVATE);
		LinearLayout linear = (LinearLayout) findViewById(R.id.rate);
		linear.setOnClickListener(new RateClickListener(this));
		
		findViewById(R.id.linearLayoutMaybe).setOnClickListener(new MaybeClickListener(this));
		findViewById(R.id.linearLayoutNever).setOnClickListener(new NeverClickListener(this));
	}
	
	/**
	 * With no super call here, the back key does not close this activity.
	 */
	@Override
	public void onBackPressed()
	{
		
	}
	
	public void onMessage(final String msg)
	{
		
	}
	
	/**
	 * Request code 95 ties this store launch to the finish() in onActivityResult.
	 */
	final void openMarket()
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.norlano.lw.clockdown.lite.gle"));
			startActivityForResult(intent, 95);
		}
		catch (Exception e)
		{
			// no store app: the store's web page instead
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.norlano.lw.clockdown.lite.gle"));
			startActivityForResult(intent, 95);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a RESULT_OK reply to request 131 records "plusone", and commit writes it
		// synchronously.
		if(requestCode == 131)
			if(resultCode == RESULT_OK)
			{
				SharedPreferences.Editor e = prefs.edit();
				e.putBoolean("plusone", true);
				e.commit();
			}

		
	     super.onActivityResult(requestCode, resultCode, data);

		 if(requestCode == 95)
			 try
			 {
				 finish();
			 }
			 catch(Exception e)
			 {
				 
			 }
	}
	
    @Override
    protected void onStart()
    {

    	super.onStart();
    	
    }
    
    @Override
    protected void onStop()
    {

    	super.onStop();

    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    }
    

	SharedPreferences prefs;
    String playStoreUrl = "https://play.google.com/store/apps/details?id=com.norlano.lw.clockdown.lite.gle";
}
