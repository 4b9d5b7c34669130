package com.norlano.lw.clockdown.lite.gle;

import android.view.View;

/**
 * Opens the store page of the wallpaper shown in slot 6 of MoreActivity.
 */
class MoreAppClickListener6 implements View.OnClickListener
{
	private final MoreActivity activity;
	private final String[] lws;
	private final int[] indices;

	MoreAppClickListener6(MoreActivity activity, String[] lws, int[] indices)
	{
		this.activity = activity;
		this.lws = lws;
		this.indices = indices;
	}

	@Override
	public void onClick(View v)
	{
		activity.openPlayStoreApp(lws[indices[5]]);
	}
}
