package com.norlano.lw.clockdown.lite.gle;

import android.view.View;

/**
 * Maybe later: closes the dialog; it may be shown again.
 */
class MaybeClickListener implements View.OnClickListener
{
	private final OneActivity activity;

	MaybeClickListener(OneActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.finish();
	}
}
