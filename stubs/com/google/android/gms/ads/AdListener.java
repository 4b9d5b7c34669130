// Stand-in: Google Mobile Ads AdListener (legacy play-services-ads). No ad is ever loaded, so no callback comes.
package com.google.android.gms.ads;

public abstract class AdListener
{
  public void onAdLoaded()
  {
  }
}
