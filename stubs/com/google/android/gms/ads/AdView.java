// Stand-in: Google Mobile Ads banner AdView. An empty frame (no height) that loads and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout
{
  public AdView(Context context)
  {
    super(context);
  }

  public void setAdUnitId(String adUnitId)
  {
  }

  public void setAdSize(AdSize adSize)
  {
  }

  public void loadAd(AdRequest request)
  {
  }

  public void resume()
  {
  }

  public void pause()
  {
  }

  public void destroy()
  {
  }
}
