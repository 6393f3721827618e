/*
 * Checks the developer-mode gesture: five quick multi-finger taps on the watched view call the
 * native callback once, with the handle given to _initializeFromJni. Touches are built as
 * MotionEvents and dispatched to the view 100 ms apart. It also records the WebView debugging
 * switch, which follows the app's debuggable flag, and shows that a view passed to enable replaces
 * the game view as the one watched.
 */
package com.bradero.ghsdk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bradero.dc3.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowBradeRoSdkLib.class, DevModeTest.ShadowDebugWebView.class})
public class DevModeTest {
  /** Records the process-wide WebView debugging switch. */
  @Implements(WebView.class)
  public static class ShadowDebugWebView extends ShadowWebView {
    static Boolean debugging;

    @Implementation
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
      debugging = enabled;
    }
  }

  private Activity activity;
  private View gameView;

  @Before
  public void setUp() {
    ShadowBradeRoSdkLib.reset();
    // DevMode keeps its view and gesture detector in static fields; clearing them stops one test's
    // listener from carrying into the next.
    ReflectionHelpers.setStaticField(DevMode.class, "_mainView", null);
    ReflectionHelpers.setStaticField(DevMode.class, "_gestureDetector", null);
    activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    Util.setMainActivity(activity);
    gameView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    assertTrue(gameView instanceof GLSurfaceView);
  }

  private void initializeFromJni(long callback) {
    // The private entry that native code calls, reached by reflection with a callback handle.
    ReflectionHelpers.callStaticMethod(DevMode.class, "_initializeFromJni", ClassParameter.from(long.class, callback));
  }

  private static MotionEvent event(int action, int fingers, float x) {
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
    for (int i = 0; i < fingers; i++) {
      properties[i] = new MotionEvent.PointerProperties();
      properties[i].id = i;
      coords[i] = new MotionEvent.PointerCoords();
      // Each extra finger sits 40 px right of the one before, and all fingers are at y 100.
      coords[i].x = x + 40 * i;
      coords[i].y = 100;
    }
    long now = SystemClock.uptimeMillis();
    return MotionEvent.obtain(now, now, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
  }

  /** A tap with the given fingers, or a one-finger swipe of dx, 100 ms after the last gesture. */
  private void gesture(View view, int fingers, float dx) {
    // The sleep moves the test clock forward, which spaces each gesture 100 ms after the last in
    // uptime.
    SystemClock.sleep(100);
    view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 100));
    if (fingers > 1) {
      // A second finger goes down at pointer index 1 and lifts again, which turns the tap into a
      // multi-finger one.
      view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers, 100));
      view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers, 100));
    }
    // Move and up land at 100 + dx, so dx 0 is a tap in place and dx 200 is a swipe.
    view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 1, 100 + dx));
    view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1, 100 + dx));
  }

  @Test
  public void fiveMultiFingerTapsReachTheNativeCallback() {
    initializeFromJni(42L);
    for (int i = 0; i < 5; i++) {
      gesture(gameView, 2, 0);
    }
    // Five taps fire exactly once, and because the app is not debuggable, WebView debugging is
    // switched off.
    assertEquals(Collections.singletonList(42L), ShadowBradeRoSdkLib.gestures);
    assertEquals(false, ShadowDebugWebView.debugging);

    // Marking the app debuggable and initializing again switches WebView debugging on.
    activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    initializeFromJni(42L);
    assertEquals(true, ShadowDebugWebView.debugging);
  }

  @Test
  public void otherGesturesOrALateTapDoNotCount() {
    initializeFromJni(42L);
    for (int i = 0; i < 5; i++) {
      // Single-finger taps never count.
      gesture(gameView, 1, 0);
    }
    for (int i = 0; i < 4; i++) {
      gesture(gameView, 2, 0);
    }
    // The swipe breaks the run; without it, the four taps before it and the four after it would
    // reach five.
    gesture(gameView, 1, 200);
    for (int i = 0; i < 4; i++) {
      gesture(gameView, 2, 0);
    }
    // A 700 ms gap (this sleep plus the 100 ms in gesture) restarts the count, so the next tap is
    // the first of a new run.
    SystemClock.sleep(600);
    gesture(gameView, 2, 0);
    assertEquals(Collections.emptyList(), ShadowBradeRoSdkLib.gestures);
    // Four more taps complete the new run of five.
    gesture(gameView, 2, 0);
    gesture(gameView, 2, 0);
    gesture(gameView, 2, 0);
    gesture(gameView, 2, 0);
    assertEquals(Collections.singletonList(42L), ShadowBradeRoSdkLib.gestures);
  }

  @Test
  public void enabledViewIsTrackedInsteadOfTheGameView() {
    FrameLayout overlay = new FrameLayout(activity);
    // enable notifies native code once and makes this view the one DevMode watches.
    DevMode.enable(overlay);
    assertEquals(1, ShadowBradeRoSdkLib.enableCalls);
    initializeFromJni(7L);
    for (int i = 0; i < 5; i++) {
      gesture(gameView, 2, 0);
    }
    // Taps on the game view no longer count.
    assertEquals(Collections.emptyList(), ShadowBradeRoSdkLib.gestures);
    for (int i = 0; i < 5; i++) {
      gesture(overlay, 2, 0);
    }
    assertEquals(Arrays.asList(7L), ShadowBradeRoSdkLib.gestures);
  }
}
