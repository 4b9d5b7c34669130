package com.norlano.lw.clockdown.lite.gle;

/** Opens the store page of the wallpaper shown in slot 6 of MoreActivity. */
class MoreAppClickListener6 extends MoreAppClickListener
{
	MoreAppClickListener6(MoreActivity activity, String[] lws, int[] indices)
	{
		super(activity, lws, indices, 6);
	}
}
