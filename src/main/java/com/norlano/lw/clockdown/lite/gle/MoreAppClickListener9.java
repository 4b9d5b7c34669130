package com.norlano.lw.clockdown.lite.gle;

/** Opens the store page of the wallpaper shown in slot 9 of MoreActivity. */
class MoreAppClickListener9 extends MoreAppClickListener
{
	MoreAppClickListener9(MoreActivity activity, String[] lws, int[] indices)
	{
		super(activity, lws, indices, 9);
	}
}
