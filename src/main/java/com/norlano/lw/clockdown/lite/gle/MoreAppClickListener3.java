package com.norlano.lw.clockdown.lite.gle;

/** Opens the store page of the wallpaper shown in slot 3 of MoreActivity. */
class MoreAppClickListener3 extends MoreAppClickListener
{
	MoreAppClickListener3(MoreActivity activity, String[] lws, int[] indices)
	{
		super(activity, lws, indices, 3);
	}
}
