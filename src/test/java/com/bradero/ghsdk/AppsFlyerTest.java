/*
 * Checks the tracker wrapper's events by reading what it writes to the AppsFlyer log tag, while
 * ShadowBradeRoSdkLib captures the native log lines. The tracker class is looked up by name, so
 * pointing that name at a class that does not exist shows that the failure is logged and nothing
 * is tracked. The class name, the main activity and the log level are all static, so tearDown puts
 * each one back.
 */
package com.bradero.ghsdk;

import static org.junit.Assert.*;

import android.app.Activity;

import com.bradero.dc3.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBradeRoSdkLib.class)
public class AppsFlyerTest {
  private Activity activity;

  @Before
  public void setUp() {
    ShadowBradeRoSdkLib.reset();
    // Level all lets every native log line through to the shadow.
    ReflectionHelpers.setStaticField(Logger.class, "_logLevel", Types.LogLevel.kLogLevelAll.toInt());
    activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    Util.setMainActivity(activity);
  }

  @After
  public void tearDown() {
    AppsFlyer.setAppsFlyerLibClassName("com.appsflyer.AppsFlyerLib");
    Util.setMainActivity(null);
    ReflectionHelpers.setStaticField(Logger.class, "_logLevel", 0);
  }

  private static List<String> tracked() {
    return ShadowLog.getLogsForTag("AppsFlyer").stream().map(item -> item.msg).collect(Collectors.toList());
  }

  @Test
  public void eventsReachTheTracker() {
    // The arguments are module, url, error text, http code, next retry number and wait in ms, and
    // each is expected as a key=value pair in the event.
    AppsFlyer.trackBackendError("store", "https://api.example/items", "timeout", 504, 2, 1500L);
    AppsFlyer.trackInitiatedCheckout("gems_100", 1.99, "EUR");
    AppsFlyer.trackPurchase("gems_100", 1.99, "EUR", "consumable");
    AppsFlyer.validateAndTrackInAppPurchase(activity, "key", "signature", "{\"orderId\":\"A1\"}", "1.99", "EUR");
    List<String> events = tracked();
    assertEquals(4, events.size());
    assertTrue(events.get(0), events.get(0).startsWith("event ghsdk_backend_error"));
    for (String value : new String[] {"module=store", "url=https://api.example/items", "last_error=timeout", "last_http_code=504",
        "next_retry_number=2", "next_retry_wait_ms=1500"}) {
      assertTrue(events.get(0), events.get(0).contains(value));
    }
    // The lookaheads accept the parameters in any order within the printed map.
    assertTrue(events.get(1), events.get(1).matches("event af_initiated_checkout \\{(?=.*af_content_id=gems_100)(?=.*af_price=1.99)(?=.*af_currency=EUR).*"));
    assertTrue(events.get(2), events.get(2).matches("event af_purchase \\{(?=.*af_content_id=gems_100)(?=.*af_revenue=1.99)(?=.*af_currency=EUR)(?=.*af_content_type=consumable).*"));
    // Validation logs the raw purchase JSON, the price and the currency.
    assertEquals("validate purchase {\"orderId\":\"A1\"} price=1.99 currency=EUR", events.get(3));
    // The validation error arrives at native level 3, the level Logger uses for warn.
    assertTrue(ShadowBradeRoSdkLib.logs.toString(), ShadowBradeRoSdkLib.logged("3 appsflyer validateAndTrackInAppPurchase error: purchase validation"));
  }

  @Test
  public void missingTrackerClassIsLoggedAndTracksNothing() {
    AppsFlyer.setAppsFlyerLibClassName("com.appsflyer.Missing");
    AppsFlyer.trackPurchase("gems_100", 1.99, "EUR", "consumable");
    AppsFlyer.trackBackendError("store", "https://api.example/items", "timeout", 504, 2, 1500L);
    assertTrue(tracked().isEmpty());
    // The failed lookup is logged at level 2, the error level, with the exception text.
    assertTrue(ShadowBradeRoSdkLib.logged("2 appsflyer java.lang.ClassNotFoundException: com.appsflyer.Missing"));
  }
}
