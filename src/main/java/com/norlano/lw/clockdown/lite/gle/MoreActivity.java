/*
 * Shows a fixed list of nine live wallpapers, each as an icon and a name, and can open a store
 * page for a package. onCreate fills nine icon and text slots from three parallel arrays through a
 * display-order table. It then gives each of nine show buttons its own listener class, along with
 * the package list and that same table. openPlayStoreApp tries the store app's URI first and falls
 * back to the web page.
 */
package com.norlano.lw.clockdown.lite.gle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

public class MoreActivity extends Activity
{

	public MoreActivity()
	{

	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		
		// lws, lwIconRes and lwNames are parallel: entry k of each describes the same wallpaper,
		// so adding or removing one means changing all three at the same position.
		String[] lws = new String[]{"com.norlano.lw.nexus4dots", "com.norlano.lw.christmascountdown.gle", "com.norlano.lw.halloweenfly.gle", "com.norlano.lw.valentines.gle", "com.norlano.livewallpaper.halloweenworlds", "com.norlano.livewallpaper.halloweenworldii", "com.norlano.lw.santami.hd.gle", "com.norlano.lw.clockdown.gle", "com.norlano.lw.flowers"};
		int[] lwIconRes = new int[]{R.drawable.lw_icon_nexus4dots, R.drawable.lw_icon_christmas, R.drawable.lw_icon_bewitched, R.drawable.lw_icon_hearts, R.drawable.lw_icon_hwworld, R.drawable.lw_icon_hwlights, R.drawable.lw_icon_santami, R.drawable.lw_icon_weather, R.drawable.lw_icon_flowers};
		String[] lwNames = new String[]{"Nexus 4 Dots LW", "Christmas 3D LW", "Halloween Planet LW", "Hearts 3D LW", "Halloween World LW", "Halloween Lights LW", "Christmas Santa HD LW", "3D Weather LW", "Flowers LW"};
		
		// order in which the wallpapers are shown
		int[] indices = new int[] {1,2,0,7,4,5,6,8,3};
		
		// The views are slots in layout order, and slot i shows the wallpaper at indices[i]. So
		// indices needs one entry per slot, each from 0 to 8, or the loop below throws
		// ArrayIndexOutOfBoundsException.
		ImageView[] lwIcons = new ImageView[] {(ImageView) findViewById(R.id.imageViewLWIcon1),(ImageView) findViewById(R.id.imageViewLWIcon2), (ImageView) findViewById(R.id.imageViewLWIcon3), (ImageView) findViewById(R.id.imageViewLWIcon4), (ImageView) findViewById(R.id.imageViewLWIcon5), (ImageView) findViewById(R.id.imageViewLWIcon6), (ImageView) findViewById(R.id.imageViewLWIcon7),  (ImageView) findViewById(R.id.imageViewLWIcon8), (ImageView) findViewById(R.id.imageViewLWIcon9)};
		TextView[] lwText = new TextView[] {(TextView) findViewById(R.id.textViewLWText1), (TextView) findViewById(R.id.textViewLWText2), (TextView) findViewById(R.id.textViewLWText3), (TextView) findViewById(R.id.textViewLWText4), (TextView) findViewById(R.id.textViewLWText5), (TextView) findViewById(R.id.textViewLWText6), (TextView) findViewById(R.id.textViewLWText7), (TextView) findViewById(R.id.textViewLWText8), (TextView) findViewById(R.id.textViewLWText9)};
		for(int i=0; i<lwIcons.length; i++)
		{
			// Example: slot 0 gets indices[0] = 1, the Christmas 3D icon and name, while slot 2
			// gets indices[2] = 0, Nexus 4 Dots.
			lwIcons[i].setImageResource(lwIconRes[indices[i]]);
			lwText[i].setText(lwNames[indices[i]]);
		}
		
		// Every listener is given this activity, the package array and the same order table that
		// placed the icons and names above.
		findViewById(R.id.textViewShowLW1).setOnClickListener(new MoreAppClickListener1(this, lws, indices));
		findViewById(R.id.textViewShowLW2).setOnClickListener(new MoreAppClickListener2(this, lws, indices));
		findViewById(R.id.textViewShowLW3).setOnClickListener(new MoreAppClickListener3(this, lws, indices));
		findViewById(R.id.textViewShowLW4).setOnClickListener(new MoreAppClickListener4(this, lws, indices));
		findViewById(R.id.textViewShowLW5).setOnClickListener(new MoreAppClickListener5(this, lws, indices));
		findViewById(R.id.textViewShowLW6).setOnClickListener(new MoreAppClickListener6(this, lws, indices));
		findViewById(R.id.textViewShowLW7).setOnClickListener(new MoreAppClickListener7(this, lws, indices));
		findViewById(R.id.textViewShowLW8).setOnClickListener(new MoreAppClickListener8(this, lws, indices));
		findViewById(R.id.textViewShowLW9).setOnClickListener(new MoreAppClickListener9(this, lws, indices));
	}
	
	void openPlayStoreApp(final String packageName)
	{
		try
		{
			Uri uri = Uri .parse("market://details?id=" + packageName);
		    Intent intent = new Intent (Intent.ACTION_VIEW, uri);
		    startActivity (intent);
		}
		catch (Exception e)
		{
			Uri uri = Uri .parse("https://play.google.com/store/apps/details?id=" + packageName + "&feature=search_result");
		    Intent intent = new Intent (Intent.ACTION_VIEW, uri);
		    startActivity (intent);
		}
	}
    
    @Override
    protected void onStart()
    {
    	super.onStart();
    }
    
    public void onAppSelected(final String appName)
    {
    	
    }
    
    @Override
    protected void onStop()
    {
    	super.onStop();

    }


}
