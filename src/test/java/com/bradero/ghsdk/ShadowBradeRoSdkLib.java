/*
 * Records each call that crosses the native bridge in static lists and a counter, which tests read
 * directly: log lines as "level tag message", level changes, gesture callback handles and enable
 * calls. The state is static and outlives a single test, so each test's setUp calls reset.
 */
package com.bradero.ghsdk;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Plays the native SDK: records what reaches it through the JNI bridge. */
@Implements(BradeRoSdkLib.class)
public class ShadowBradeRoSdkLib {
  static final List<String> logs = new ArrayList<>();
  static final List<Integer> logLevels = new ArrayList<>();
  static final List<Long> gestures = new ArrayList<>();
  static int enableCalls;

  @Implementation
  protected static void LoggerLog(int level, String tag, String message) {
    logs.add(level + " " + tag + " " + message);
  }

  @Implementation
  protected static void LoggerSetLogLevel(int level) {
    logLevels.add(level);
  }

  @Implementation
  protected static void DevModeOnGestureRecognized(long callback) {
    gestures.add(callback);
  }

  @Implementation
  protected static void DevModeEnable() {
    enableCalls++;
  }

  /**
   * Matches a substring against any recorded log line.
   */
  static boolean logged(String text) {
    return logs.stream().anyMatch(line -> line.contains(text));
  }

  static void reset() {
    logs.clear();
    logLevels.clear();
    gestures.clear();
    enableCalls = 0;
  }
}
