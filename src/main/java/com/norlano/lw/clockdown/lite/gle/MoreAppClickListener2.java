package com.norlano.lw.clockdown.lite.gle;

/** Opens the store page of the wallpaper shown in slot 2 of MoreActivity. */
class MoreAppClickListener2 extends MoreAppClickListener
{
	MoreAppClickListener2(MoreActivity activity, String[] lws, int[] indices)
	{
		super(activity, lws, indices, 2);
	}
}
