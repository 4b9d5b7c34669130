package com.norlano.lw.clockdown.lite.gle;

import android.media.MediaPlayer;

import com.norlano.lw.christmascountdown.gle.ChristmasWallpaperService;

/** The wallpaper service component: ChristmasWallpaperService under the name the screens use. */
public class ClockDownWS extends ChristmasWallpaperService {
    /** The wallpaper's current music player, or null when none plays. */
    public static MediaPlayer mPlayer;
}
