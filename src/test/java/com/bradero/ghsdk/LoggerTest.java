/*
 * Checks Logger's level filter, the numeric levels it passes to native code and its hex dump, with
 * ShadowBradeRoSdkLib recording what crosses the bridge. The level lives in the static _logLevel,
 * which is set by reflection and reset to 0 after each test.
 */
package com.bradero.ghsdk;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBradeRoSdkLib.class)
public class LoggerTest {

  @Before
  public void setUp() {
    ShadowBradeRoSdkLib.reset();
  }

  @After
  public void tearDown() {
    ReflectionHelpers.setStaticField(Logger.class, "_logLevel", 0);
  }

  @Test
  public void messagesPassTheNativeLevelWithPercentDoubled() {
    // At level 0 even fatal messages are dropped.
    Logger.fatal("sdk", "dropped while the level is none");
    ReflectionHelpers.setStaticField(Logger.class, "_logLevel", Types.LogLevel.kLogLevelWarn.toInt());
    Logger.warn("sdk", "disk 95% full");
    Logger.info("sdk", "dropped above the level");
    // Warn is sent as native level 3, and a single % is sent doubled as %%.
    assertEquals(Collections.singletonList("3 sdk disk 95%% full"), ShadowBradeRoSdkLib.logs);

    Logger.setLogLevel(Types.LogLevel.kLogLevelDebug);
    // Setting debug forwards native level 5, and the same level is read back.
    assertEquals(Collections.singletonList(5), ShadowBradeRoSdkLib.logLevels);
    assertEquals(Types.LogLevel.kLogLevelDebug, Logger.getLogLevel());
    Logger.debug("sdk", "passes at debug");
    assertEquals("5 sdk passes at debug", ShadowBradeRoSdkLib.logs.get(1));

    // A Throwable is logged at level 2 with its class, its message and its stack trace.
    Logger.error("sdk", new IllegalStateException("broken"));
    String logged = ShadowBradeRoSdkLib.logs.get(2);
    assertTrue(logged, logged.startsWith("2 sdk java.lang.IllegalStateException: broken"));
    assertTrue(logged, logged.contains("at com.bradero.ghsdk.LoggerTest"));
  }

  @Test
  public void binaryToStringShowsAtMostFourLinesOfSixteenBytes() {
    // 100 bytes: four lines of 16 show 64 bytes, and a fifth line sums up the other 36.
    byte[] bytes = new byte[100];
    Arrays.fill(bytes, (byte) 0xab);
    String[] lines = Logger.binaryToString(bytes).split("\n");
    assertEquals(5, lines.length);
    assertEquals("ab ".repeat(16), lines[3]);
    assertEquals("... and 36 bytes more", lines[4]);
    // Each byte prints as two lowercase hex digits and a space, so -1 prints as ff.
    assertEquals("00 ff ", Logger.binaryToString(new byte[] {0, -1}));
    // Exactly 64 bytes fit in four lines with no summary line.
    assertEquals(4, Logger.binaryToString(new byte[64]).split("\n").length);
  }
}
