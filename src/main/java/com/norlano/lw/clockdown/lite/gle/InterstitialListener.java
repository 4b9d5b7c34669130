package com.norlano.lw.clockdown.lite.gle;

import com.google.android.gms.ads.AdListener;

/**
 * Marks the main screen's interstitial as ready once it has loaded.
 */
public class InterstitialListener extends AdListener
{
  private final MainActivity activity;

  public InterstitialListener(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onAdLoaded()
  {
    activity.mInertialIsReady = true;
  }
}
