/*
 * Gathers static helpers for the SDK: device, locale and app facts, and a blocking HTTP client.
 * The activity stored by setMainActivity is shared state, and the app ID, device ID, app version
 * and shared data path read it; before it is set they fall back to an empty string or null.
 * sendHttpRequest maps a method code to a verb and numbers the request under a lock. It then sends
 * the request with HttpURLConnection and reads the body through readConnectionData and
 * readStreamData. Finally it logs the result and wraps status, headers and bytes in an
 * HttpResponse.
 */
package com.bradero.ghsdk;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.bradero.ghsdk.Types.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Currency;
import java.util.Iterator;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

class Util
{
  /**
   * Set by setMainActivity and null until then, which makes the context-based getters return their
   * defaults.
   */
  private static Activity _mainActivity = null;
  /**
   * Holds the next request number; it is only read and incremented while holding _mutex, so
   * concurrent requests get distinct IDs.
   */
  private static long _count = 0;
  private final static Object _mutex = new Object();

  public static String convertStreamToString(InputStream is)
  {
    Scanner s = new Scanner(is);
    // "\\A" only matches the start of input, so the whole stream is read as one token
    s.useDelimiter("\\A");
    // An empty stream has no token, hence the empty string.
    String result = s.hasNext() ? s.next() : "";
    s.close();
    return result;
  }

  public static Activity getMainActivity()
  {
    return Util._mainActivity;
  }

  public static String getPlatform()
  {
    return Platform.getPlatform();
  }

  public static String getAppId()
  {
    if (Util._mainActivity != null)
    {
      return Util._mainActivity.getApplicationContext().getPackageName();
    }
    return "";
  }

  public static String getCurrentCountryCode()
  {
    String cc = Locale.getDefault().getCountry();
    return cc.toLowerCase();
  }

  public static String getCurrentCurrency()
  {
    // Currency.getInstance throws IllegalArgumentException when the default locale's country is
    // not a supported ISO 3166 country, such as with a language-only locale.
    Currency currency = Currency.getInstance(Locale.getDefault());
    return currency.getCurrencyCode();
  }

  public static String getCurrentLanguageCode()
  {
    String lc = Locale.getDefault().getLanguage();
    return lc.toLowerCase();
  }

  public static String getDeviceBrand()
  {
    return Build.BRAND;
  }

  public static String getDeviceId()
  {
    if (Util._mainActivity != null)
    {
      return Settings.Secure.getString(Util._mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    return "";
  }

  public static String getDeviceModel()
  {
    return Build.MODEL;
  }

  public static String getAdId()
  {
    return Platform.getAdId();
  }

  public static String getAppVersion()
  {
    try
    {
      if (Util._mainActivity != null)
      {
        PackageManager manager = Util._mainActivity.getApplicationContext().getPackageManager();
        PackageInfo info = manager.getPackageInfo(Util._mainActivity.getApplicationContext().getPackageName(), 0);
        if (info != null)
        {
          // Uses versionCode rather than the versionName string, so the result is the integer
          // build number as text.
          return String.valueOf(info.versionCode);
        }
      }
    }
    catch (PackageManager.NameNotFoundException e)
    {
    }
    return "";
  }

  public static String getApplicationSharedDataPath()
  {
    try
    {
      if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
      {
        // The folder is Android/data/ plus the package name under external storage, and mkdirs
        // leaves an existing folder as it is.
        File path = new File(Environment.getExternalStorageDirectory(), "Android/data/" + getAppId());
        path.mkdirs();
        return path.getAbsolutePath();
      }
    }
    catch (Exception e)
    {
    }
    // null means storage is not mounted or building the path threw.
    return null;
  }

  public static String getOsVersion()
  {
    return String.valueOf(Build.VERSION.RELEASE);
  }

  public static byte[] readConnectionData(HttpURLConnection connection)
  {
    byte[] rbytes = null;

    try
    {
      // getInputStream throws for error statuses such as 404, so the body then comes from
      // getErrorStream; if both fail, the result is null.
      rbytes = readStreamData(connection.getInputStream());
    }
    catch (Exception e1)
    {
      try
      {
        rbytes = readStreamData(connection.getErrorStream());
      }
      catch (Exception e2)
      {
      }
    }

    return rbytes;
  }

  /**
   * Returns null on any read failure, discarding bytes already read; the stream is closed after a
   * full read.
   */
  public static byte[] readStreamData(InputStream stream)
  {
    byte[] rbytes = null;

    try
    {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      int nRead;
      byte[] data = new byte[16384];

      // Reads in 16 KiB chunks until read returns -1 at the end of the stream.
      while ((nRead = stream.read(data, 0, data.length)) != -1)
      {
        buffer.write(data, 0, nRead);
      }
      stream.close();

      buffer.flush();

      rbytes = buffer.toByteArray();
    }
    catch (Exception e)
    {
    }

    return rbytes;

  }

  public static HttpResponse sendHttpRequest(String url, String data, int httpMethodCode, String extHeaders, long timeout)
  {
    String httpMethodStr;
    // Unlisted codes map to kUnknown, which reaches the default branch and returns null instead of
    // an HttpResponse.
    HttpMethod httpMethod = HttpMethod.fromInt(httpMethodCode);
    switch (httpMethod)
    {
      case kHttpPost:
        httpMethodStr = "HTTP POST request";
        break;
      case kHttpGet:
        httpMethodStr = "HTTP GET request";
        break;
      case kHttpHead:
        httpMethodStr = "HTTP HEAD request";
        break;
      default:
        return null;
    }
    long requestId;
    synchronized (Util._mutex)
    {
      requestId = Util._count++;
    }

    int rcode = 0;
    byte[] rbytes = null;

    try
    {
      URL httpUrl = new URL(url);
      HttpURLConnection connection = (HttpURLConnection) httpUrl.openConnection();
      // A negative timeout leaves the connection's default, and only the connect timeout is set,
      // not the read timeout.
      if (timeout >= 0) {
        connection.setConnectTimeout((int)timeout);
      }
      if (httpMethod == HttpMethod.kHttpPost)
      {
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        connection.setRequestProperty("Accept", "application/json");
      }
      // extHeaders is a JSON object mapping header names to values
      if (!"".equals(extHeaders)) 
      {
        // Each value is read with getString. A parse or lookup failure is only logged, headers
        // already set stay in place, and the request still goes out.
        try
        {
          JSONObject headers = new JSONObject(extHeaders);
          for (Iterator<String> i = headers.keys(); i.hasNext(); ) 
          {
            String key = i.next();
            connection.setRequestProperty(key, headers.getString(key));
          }
        } catch(JSONException e) {
          Logger.error("http-request", e);
        }
      }

      if (httpMethod == HttpMethod.kHttpGet)
      {
        Logger.info("http-request", httpMethodStr + " (" + requestId + "): " + url);
      }
      else if (httpMethod == HttpMethod.kHttpPost)
      {
        Logger.info("http-request", httpMethodStr + " (" + requestId + "): url=" + url + ", data=" + data);

        // setDoOutput and the method must be set before connect, and the body is written after it;
        // getResponseCode below then completes the exchange.
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.connect();

        DataOutputStream outStream = new DataOutputStream(connection.getOutputStream());

        outStream.write(data.getBytes("UTF-8"));

        outStream.flush();
        outStream.close();
      }
      else // httpMethod == HttpMethod.kHttpHead
      {
        connection.setRequestMethod("HEAD");
      }

      // For GET and HEAD the connection is opened implicitly here by getResponseCode.
      rcode = connection.getResponseCode();
      String sresp = httpMethodStr + " (" + requestId + ") sent correctly (status=" + rcode + ", response=";
      rbytes = Util.readConnectionData(connection);
      if (rbytes != null)
      {
        String contentType = connection.getContentType();
        // Bodies whose content type contains text or json are logged as UTF-8, and all others go
        // through Logger.binaryToString.
        if (contentType != null && (contentType.indexOf("text") != -1 || contentType.indexOf("json") != -1))
        {
          Logger.debug("http-request", sresp + new String(rbytes, "UTF-8") + ")");
        }
        else
        {
          Logger.debug("http-request", sresp + Logger.binaryToString(rbytes) + ")");
        }
      }
      else
      {
        Logger.debug("http-request", sresp + ")");
      }
      return new HttpResponse(rcode, connection.getHeaderFields(), rbytes);
    }
    catch (Exception e)
    {
      Logger.error("http-request", httpMethodStr + " error (" + requestId + "): " + e.getMessage());
    }

    // Reached only after an exception, so rcode stays 0 unless the status was already read, and
    // headers and body are null.
    return new HttpResponse(rcode, null, null);
  }

  public static void setMainActivity(Activity activity)
  {
    Util._mainActivity = activity;
  }

  /**
   * Returns the first three components, which is 3.2.3 for the literal below.
   */
  public static String getBradeRoSdkVersion()
  {
    // drops the last version component
    return "3.2.3.16".substring(0, "3.2.3.16".lastIndexOf("."));
  }
}
