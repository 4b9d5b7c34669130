// Stand-in: Google Mobile Ads AdRequest with its Builder. It requests nothing.
package com.google.android.gms.ads;

public final class AdRequest
{
  private AdRequest()
  {
  }

  public static final class Builder
  {
    public AdRequest build()
    {
      return new AdRequest();
    }
  }
}
