/*
 * Reports the Android platform name and the advertising ID, which is read through the activity
 * that Util holds.
 */
package com.bradero.ghsdk;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

class Platform
{
  public static String getPlatform()
  {
    return "ANDROID";
  }

  public static String getAdId()
  {
    Activity activity = Util.getMainActivity();
    if (activity != null)
    {
      try
      {
        AdvertisingIdClient.Info id = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
        return id.getId();
      }
      catch (Exception e)
      {
        Logger.error("platform", e);
      }
    }
    // An empty string stands for no activity or a failed lookup.
    return "";
  }
}
