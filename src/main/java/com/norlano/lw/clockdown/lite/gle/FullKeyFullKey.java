package com.norlano.lw.clockdown.lite.gle;

import android.content.Context;

/**
 * The full-version check: true only while the full version's package is installed on the device.
 * Any failure to ask the package manager counts as not full.
 */
public final class FullKeyFullKey
{
  private FullKeyFullKey()
  {
  }

  public static boolean isFull()
  {
    try
    {
      // The process's application context; the callers hold none to pass.
      Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
      context.getPackageManager().getPackageInfo(MainActivity.FULL_PACKAGE_NAME, 0);
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }
}
