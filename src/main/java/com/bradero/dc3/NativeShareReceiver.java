/*
 * Logs a native_share event through AppsFlyer when the user picks a share target. The event
 * records the diamonds count from the broadcast (0 if absent) and the chosen component, against
 * the running main activity.
 */
package com.bradero.dc3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import org.bradero.lib.GF2Activity;

public class NativeShareReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("Diamonds_received", intent.getIntExtra("DiamondsReceived",0));
        eventValue.put("activity_selected",intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT).toString());

        AppsFlyerLib.getInstance().logEvent(GF2Activity.mainActivity.get(),
                "native_share",
                eventValue);
    }
}
