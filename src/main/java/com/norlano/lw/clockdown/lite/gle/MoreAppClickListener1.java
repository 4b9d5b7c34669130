package com.norlano.lw.clockdown.lite.gle;

/** Opens the store page of the wallpaper shown in slot 1 of MoreActivity. */
class MoreAppClickListener1 extends MoreAppClickListener
{
	MoreAppClickListener1(MoreActivity activity, String[] lws, int[] indices)
	{
		super(activity, lws, indices, 1);
	}
}
