package com.norlano.lw.clockdown.lite.gle;

/** Opens the store page of the wallpaper shown in slot 8 of MoreActivity. */
class MoreAppClickListener8 extends MoreAppClickListener
{
	MoreAppClickListener8(MoreActivity activity, String[] lws, int[] indices)
	{
		super(activity, lws, indices, 8);
	}
}
