/*
 * A preference row whose bound view carries three follow icons, each given its own click listener
 * that holds this preference.
 */
package com.norlano.lw.clockdown.lite.gle;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class PreferenceFollow extends Preference
{

	public PreferenceFollow(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Reads the android:src attribute as a resource id, or 0 when it is absent.
		iconResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
		this.context = context;
	}

	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);
		
        // The bound layout must contain all three image views, since a missing one gives null here
        // and a NullPointerException on the next line.
        ImageView small_icon = (ImageView) view.findViewById(R.id.imageViewGoogle);
        small_icon.setOnClickListener(new GoogleFollowClickListener(this));
        small_icon = (ImageView) view.findViewById(R.id.imageViewFacebook);
        small_icon.setOnClickListener(new FacebookFollowClickListener(this));
        small_icon = (ImageView) view.findViewById(R.id.imageViewTwitter);
        small_icon.setOnClickListener(new TwitterFollowClickListener(this));
	}
	
	int iconResId;
	Context context;
}
