package com.norlano.lw.clockdown.lite.gle;

/** Opens the store page of the wallpaper shown in slot 5 of MoreActivity. */
class MoreAppClickListener5 extends MoreAppClickListener
{
	MoreAppClickListener5(MoreActivity activity, String[] lws, int[] indices)
	{
		super(activity, lws, indices, 5);
	}
}
