package com.norlano.lw.clockdown.lite.gle;

/** Opens the store page of the wallpaper shown in slot 7 of MoreActivity. */
class MoreAppClickListener7 extends MoreAppClickListener
{
	MoreAppClickListener7(MoreActivity activity, String[] lws, int[] indices)
	{
		super(activity, lws, indices, 7);
	}
}
