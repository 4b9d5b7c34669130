package com.norlano.lw.clockdown.lite.gle;

import android.view.View;

/**
 * Opens the store page of the wallpaper shown in one slot of MoreActivity; MoreAppClickListener1
 * to 9 are the listeners of slots 1 to 9.
 */
class MoreAppClickListener implements View.OnClickListener
{
	private final MoreActivity activity;
	private final String[] lws;
	private final int[] indices;
	private final int slot;

	MoreAppClickListener(MoreActivity activity, String[] lws, int[] indices, int slot)
	{
		this.activity = activity;
		this.lws = lws;
		this.indices = indices;
		this.slot = slot;
	}

	@Override
	public void onClick(View v)
	{
		activity.openPlayStoreApp(lws[indices[slot - 1]]);
	}
}
