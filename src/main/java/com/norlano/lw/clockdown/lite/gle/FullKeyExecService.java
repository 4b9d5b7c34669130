package com.norlano.lw.clockdown.lite.gle;

/**
 * Holds the flag that keeps the main screen from showing its interstitial. Nothing in the app
 * starts a service of this name or sets the flag, so it stays false and the interstitial rule
 * in MainActivity applies unchanged.
 */
public final class FullKeyExecService
{
  static boolean hasSpaceAQG = false;

  private FullKeyExecService()
  {
  }
}
