// Stand-in: Google Play services availability check. There are no Play services here: always missing.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil
{
  private GooglePlayServicesUtil()
  {
  }

  public static int isGooglePlayServicesAvailable(Context context)
  {
    return ConnectionResult.SERVICE_MISSING;
  }
}
