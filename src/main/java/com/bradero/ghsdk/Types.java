/*
 * Groups the integer-coded enums, the error holder and the listener interfaces the SDK shares.
 * Each enum stores its code, returns it from toInt and maps a code back with fromInt. fromInt
 * scans values() and falls back to a default constant for any code it does not list, so
 * out-of-range input never throws.
 */
package com.bradero.ghsdk;

public class Types
{
  public enum LogLevel
  {
    kLogLevelNone(0),
    kLogLevelFatal(1),
    kLogLevelError(2),
    kLogLevelWarn(3),
    kLogLevelInfo(4),
    kLogLevelDebug(5),
    kLogLevelAll(6);

    private int _code;

    LogLevel(int code)
    {
      _code = code;
    }

    public int toInt()
    {
      return _code;
    }

    /**
     * fromInt(3) returns kLogLevelWarn, while fromInt(9) matches nothing and yields kLogLevelNone,
     * the same result as code 0.
     */
    public static LogLevel fromInt(int value)
    {
      for (LogLevel logLevel : LogLevel.values())
      {
        if (logLevel.toInt() == value)
        {
          return logLevel;
        }
      }
      return kLogLevelNone;
    }
  }

  public enum NetworkStatus
  {
    /**
     * -1 is the fallback fromInt returns for any code not listed.
     */
    kUnknown(-1),
    kNotReachable(0),
    kReachableViaWiFi(1),
    kReachableViaWWAN(2);

    private int _code;

    NetworkStatus(int code)
    {
      _code = code;
    }

    public int toInt()
    {
      return _code;
    }

    public static NetworkStatus fromInt(int value)
    {
      for (NetworkStatus status : NetworkStatus.values())
      {
        if (status.toInt() == value)
        {
          return status;
        }
      }
      return kUnknown;
    }
  }

  public enum HttpMethod
  {
    /**
     * kUnknown is what fromInt returns for unlisted codes, and Util.sendHttpRequest returns null
     * when it meets it.
     */
    kUnknown(-1),
    kHttpPost(0),
    kHttpGet(1),
    kHttpHead(2);

    private int _code;

    HttpMethod(int code)
    {
      _code = code;
    }

    public int toInt()
    {
      return _code;
    }

    public static HttpMethod fromInt(int value)
    {
      for (HttpMethod method : HttpMethod.values())
      {
        if (method.toInt() == value)
        {
          return method;
        }
      }
      return kUnknown;
    }
  }

  public enum ErrorCode
  {
    /**
     * -1 is the fallback for unlisted codes, so fromInt(10) gives kUnknown rather than
     * kAlreadyDisplayed.
     */
    kUnknown(-1),
    kNoError(0),
    kUninitialized(1),
    kTargetNotReachable(2),
    kCannotStartDownload(3),
    kAliasAlreadyExists(4),
    kDownloadActive(5),
    kIdDoesNotExist(6),
    kFullGameUnlocked(7),
    kNoAvailableProduct(8),
    kAlreadyDisplayed(9);

    private int _code;

    ErrorCode(int code)
    {
      _code = code;
    }

    public int toInt()
    {
      return _code;
    }

    public static ErrorCode fromInt(int value)
    {
      for (ErrorCode status : ErrorCode.values())
      {
        if (status.toInt() == value)
        {
          return status;
        }
      }
      return kUnknown;
    }
  }

  /**
   * Holds only an ErrorCode, which stays null until it is set.
   */
  public static class Error
  {
    public ErrorCode code;
  }

  public interface GlobalIdListener
  {
    public void onChanged(String globalId);
  }

  public interface InAppPurchaseEventCallback
  {
    public void onPurchaseStarted(String id, double price, String currency);

    /**
     * error arrives as a raw int rather than as an enum constant.
     */
    public void onPurchaseFailed(String id, double price, String currency, int error);

    public void onPurchaseSucceeded(String id, double price, String currency);

    public void onPurchaseRestoreCompleted();

    public void onPurchaseProductRestored(String id, double price, String currency, String orderId);

    public void onPurchaseRestoreFailed(int error);
  }
}
