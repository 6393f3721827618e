package com.bradero.ghsdk;

/**
 * The JNI bridge into the native SDK. The methods are registered by the native library that the
 * game loads.
 */
class BradeRoSdkLib
{
  public static native void LoggerLog(int level, String tag, String message);

  public static native void LoggerSetLogLevel(int level);

  public static native void DevModeOnGestureRecognized(long callback);

  public static native void DevModeEnable();
}
