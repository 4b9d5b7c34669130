package com.norlano.lw.clockdown.lite.gle;

import android.view.View;

/**
 * Rate: opens the store page; OneActivity finishes when the store returns.
 */
class RateClickListener implements View.OnClickListener
{
	private final OneActivity activity;

	RateClickListener(OneActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.openMarket();
	}
}
