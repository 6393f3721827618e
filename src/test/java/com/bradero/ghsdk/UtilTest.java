/*
 * Checks Util's app and device queries, before and after a main activity is set, and its HTTP
 * client against a local server. The server records each request's method, URI, X-Token and
 * Content-Type headers and body. It answers 404 with plain text on /missing and 200 with JSON
 * elsewhere, and sends headers only for HEAD. sendHttpRequest takes a URL, a body, a method code,
 * headers as a JSON object string and a timeout, and returns an HttpResponse or null.
 */
package com.bradero.ghsdk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.bradero.dc3.GameActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBradeRoSdkLib.class)
public class UtilTest {
  private HttpServer server;
  private String base;
  /**
   * Synchronized because the server thread appends to it while the test thread reads it.
   */
  private final List<String> seen = Collections.synchronizedList(new ArrayList<>());

  @Before
  public void setUp() throws Exception {
    ShadowBradeRoSdkLib.reset();
    // Level all lets error lines through to the shadow, where the tests look for them.
    ReflectionHelpers.setStaticField(Logger.class, "_logLevel", Types.LogLevel.kLogLevelAll.toInt());
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " token=" + exchange.getRequestHeaders().getFirst("X-Token")
          + " type=" + exchange.getRequestHeaders().getFirst("Content-Type") + " body=" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      boolean missing = exchange.getRequestURI().getPath().equals("/missing");
      boolean head = exchange.getRequestMethod().equals("HEAD");
      byte[] answer = (missing ? "not here" : "{\"ok\":true}").getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().add("Content-Type", missing ? "text/plain" : "application/json");
      exchange.getResponseHeaders().add("X-Reply", "yes");
      // HEAD gets length -1 and no body; the other requests get the answer's exact length.
      exchange.sendResponseHeaders(missing ? 404 : 200, head ? -1 : answer.length);
      exchange.getResponseBody().write(head ? new byte[0] : answer);
      exchange.close();
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void tearDown() {
    server.stop(0);
    Util.setMainActivity(null);
    ReflectionHelpers.setStaticField(Logger.class, "_logLevel", 0);
  }

  @Test
  public void deviceAndAppInfoAnswerFromTheRunningApp() {
    // With no main activity set, these queries return empty strings.
    assertEquals("", Util.getAppId());
    assertEquals("", Util.getAppVersion());
    assertEquals("", Util.getDeviceId());
    assertEquals("", Util.getAdId());

    Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    Util.setMainActivity(activity);
    // The device id comes from Settings.Secure ANDROID_ID.
    Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    ShadowBuild.setBrand("Brand");
    ShadowBuild.setModel("Model 7");
    assertEquals("ANDROID", Util.getPlatform());
    assertEquals("com.bradero.dc3", Util.getAppId());
    assertEquals("1", Util.getAppVersion());
    assertEquals("a1b2c3", Util.getDeviceId());
    assertEquals("Brand", Util.getDeviceBrand());
    assertEquals("Model 7", Util.getDeviceModel());
    assertEquals(Build.VERSION.RELEASE, Util.getOsVersion());
    assertEquals("3.2.3", Util.getBradeRoSdkVersion());
    // The path is null while external storage is not mounted. Once mounted, it is a directory
    // under Android/data/<package>.
    assertNull(Util.getApplicationSharedDataPath());
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    File shared = new File(Util.getApplicationSharedDataPath());
    assertTrue(shared.isDirectory());
    assertTrue(shared.getPath(), shared.getPath().endsWith("Android/data/com.bradero.dc3"));

    Locale before = Locale.getDefault();
    try {
      Locale.setDefault(Locale.GERMANY);
      // For Germany, the country and the language both come back as lowercase de, and the currency
      // is EUR.
      assertEquals("de", Util.getCurrentCountryCode());
      assertEquals("de", Util.getCurrentLanguageCode());
      assertEquals("EUR", Util.getCurrentCurrency());
    } finally {
      Locale.setDefault(before);
    }

    // Google Play services are absent here: the real client fails and the error is logged.
    assertEquals("", Util.getAdId());
    // The failure is logged at level 2 under the platform tag.
    assertTrue(ShadowBradeRoSdkLib.logs.toString(), ShadowBradeRoSdkLib.logged("2 platform "));
  }

  @Test
  public void getPostAndHeadReachTheServer() {
    // Headers go in as a JSON object, and the timeout is in ms.
    HttpResponse get = Util.sendHttpRequest(base + "/items?id=1", "", Types.HttpMethod.kHttpGet.toInt(), "{\"X-Token\":\"t1\"}", 2000);
    assertEquals(200, get.status);
    assertEquals("{\"ok\":true}", new String(get.body, StandardCharsets.UTF_8));
    assertEquals("yes", get.headerFields.get("X-reply").get(0));

    // A timeout of -1 is accepted, and the non-ASCII body reaches the server intact as UTF-8.
    HttpResponse post = Util.sendHttpRequest(base + "/items", "{\"n\":\"Zoë\"}", Types.HttpMethod.kHttpPost.toInt(), "{\"X-Token\":\"t2\"}", -1);
    assertEquals(200, post.status);

    HttpResponse head = Util.sendHttpRequest(base + "/items", "", Types.HttpMethod.kHttpHead.toInt(), "", 2000);
    assertEquals(200, head.status);
    assertEquals("yes", head.headerFields.get("X-reply").get(0));

    assertEquals("GET /items?id=1 token=t1 type=null body=", seen.get(0));
    // Only the POST sends a Content-Type; GET and HEAD carry no body.
    assertEquals("POST /items token=t2 type=application/json; charset=UTF-8 body={\"n\":\"Zoë\"}", seen.get(1));
    assertEquals("HEAD /items token=null type=null body=", seen.get(2));
  }

  @Test
  public void errorStatusUnknownMethodAndUnreachableServer() throws Exception {
    // Headers that are not valid JSON are logged as an error, and the request is still sent
    // without them.
    HttpResponse missing = Util.sendHttpRequest(base + "/missing", "", Types.HttpMethod.kHttpGet.toInt(), "not json", 2000);
    assertEquals(404, missing.status);
    assertEquals("not here", new String(missing.body, StandardCharsets.UTF_8));
    assertTrue(ShadowBradeRoSdkLib.logged("2 http-request org.json.JSONException"));

    // Method code 7 matches no method, so the call returns null and sends no request.
    assertNull(Util.sendHttpRequest(base + "/items", "", 7, "", 2000));

    int closedPort;
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    HttpResponse unreachable = Util.sendHttpRequest("http://127.0.0.1:" + closedPort + "/", "", Types.HttpMethod.kHttpGet.toInt(), "", 2000);
    // Getting no answer gives status 0 and a null body.
    assertEquals(0, unreachable.status);
    assertNull(unreachable.body);
    // Only the /missing request reached the server.
    assertEquals(1, seen.size());
  }
}
