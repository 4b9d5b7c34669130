package com.norlano.lw.clockdown.lite.gle;

import android.view.View;

/**
 * Never show again: stores nosomore, which MainActivity checks before showing the dialog, and
 * closes.
 */
class NeverClickListener implements View.OnClickListener
{
	private final OneActivity activity;

	NeverClickListener(OneActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.prefs.edit().putBoolean("nosomore", true).commit();
		activity.finish();
	}
}
