package com.norlano.lw.clockdown.lite.gle;

/** Opens the store page of the wallpaper shown in slot 4 of MoreActivity. */
class MoreAppClickListener4 extends MoreAppClickListener
{
	MoreAppClickListener4(MoreActivity activity, String[] lws, int[] indices)
	{
		super(activity, lws, indices, 4);
	}
}
