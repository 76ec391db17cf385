/*
 * Tests the SDK's HTTP helper, file logger, thread pool and utility class under Robolectric. The
 * HTTP tests start a local HttpServer on a free port. The server writes each request's method,
 * URI, content type and body into received. A shared listener writes each callback into events,
 * marked "main " when it runs on the main looper's thread. await drives the main looper until
 * enough callbacks have come, then hands them over and clears them, so each request's callbacks
 * are checked on their own. serve resets the SDK singletons first, so OkHttpUtil.getInstance gives
 * a new instance in every test.
 */
package com.rentetor;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.rentetor.bridge.BridgeActivity;
import com.rentetor.multisdklibrary.sdk.utils.SDKUtils;
import com.rentetor.sdk.util.*;
import com.rentetor.sdk.util.okhttp.*;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

/** DDLLog, ThreadPoolManager, OkHttpUtil, SDKUtils. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callbacks append here from whatever thread they run on while the test thread reads it, so a
     * copy-on-write list keeps the reads consistent.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * The server's handler thread appends here, one line per request, in the order the requests
     * arrive.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String base;

    /**
     * onStart gets no thread mark, so it always shows as a bare "start"; the other three show
     * where they ran.
     */
    private final HandleResultListener listener = new HandleResultListener() {
        public void onStart() { events.add("start"); }
        public void onFailure(int code, Object message) { events.add(threadMark() + "failure " + code + " " + message); }
        public void onSuccess(String body) { events.add(threadMark() + "success " + body); }
        public void onFinish() { events.add(threadMark() + "finish"); }
    };

    private static String threadMark() {
        return Looper.getMainLooper().isCurrentThread() ? "main " : "";
    }

    /** Notes requests; /bad answers 500 "oops", /blank 200 " ", others 200 "hello". */
    private OkHttpUtil serve() throws Exception {
        // Reset comes before getInstance at the end, so the returned OkHttpUtil is built fresh for
        // this test.
        TestSupport.reset();
        // Port 0 lets the system pick a free port; the real port is read back at the end to build
        // base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Each line reads "METHOD URI CONTENT-TYPE BODY"; a request without a Content-Type
            // header shows "null" there, e.g. "GET /config?appid=10001&lang=en null ".
            received.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " "
                    + ex.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(ex.getRequestBody().readAllBytes(), UTF_8));
            String path = ex.getRequestURI().getPath();
            byte[] out = (path.equals("/bad") ? "oops" : path.equals("/blank") ? " " : "hello").getBytes(UTF_8);
            // The declared length is the exact byte count, e.g. 1 for the single space of /blank,
            // so the client reads a complete body.
            ex.sendResponseHeaders(path.equals("/bad") ? 500 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return OkHttpUtil.getInstance();
    }

    /** Idles the main looper till count listener calls came; returns and clears them. */
    private List<String> await(int count) throws InterruptedException {
        // runUntil advances the main looper in 100 ms steps so callbacks posted to it run, and
        // fails after 1000 steps.
        TestSupport.runUntil(count + " listener calls", () -> events.size() >= count);
        // Copying before clearing lets the next await count only callbacks that arrive after this
        // one.
        List<String> got = new ArrayList<>(events);
        events.clear();
        return got;
    }

    @Test
    public void getWithParamsDeliversBodyOnMain() throws Exception {
        // LinkedHashMap keeps insertion order, so the query string comes out as appid then lang,
        // as the last assertion expects.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("appid", "10001");
        params.put("lang", "en");
        serve().doGet(app, base + "/config", params, listener);
        assertEquals(List.of("start", "main success hello", "main finish"), await(3));
        assertEquals(List.of("GET /config?appid=10001&lang=en null "), received);
    }

    @Test
    public void formAndJsonPostsSendTheirFields() throws Exception {
        Map form = new LinkedHashMap<>();
        form.put("uid", "7");
        // A null value is still sent, as an empty field: the body reads "nick=".
        form.put("nick", null);
        form.put("note", "");
        OkHttpUtil http = serve();
        http.doPost(app, base + "/a", form, listener);
        // Draining the three callbacks here keeps them out of the final await, which then sees
        // only the JSON post's calls.
        await(3);
        http.doPostTwo(app, base + "/b", form, listener);
        await(3);
        // The JSONObject overload sends JSON with its own content type instead of form fields.
        http.doPost(app, base + "/c", new JSONObject().put("k", "v"), listener);
        assertEquals(List.of("start", "main success hello", "main finish"), await(3));
        // doPost and doPostTwo both send the map form-encoded in insertion order, so /a and /b
        // expect the same line.
        String fields = " application/x-www-form-urlencoded uid=7&nick=&note=";
        assertEquals(List.of("POST /a" + fields, "POST /b" + fields,
                "POST /c application/json; charset=utf-8 {\"k\":\"v\"}"), received);
    }

    @Test
    public void failuresReachOnFailure() throws Exception {
        OkHttpUtil http = serve();
        // An empty URL fails at once: there is no onStart or onFinish, and the server never sees
        // the request.
        http.doGet(app, "", null, listener);
        assertEquals(List.of("main failure 100000 pay url is empty"), await(1));
        http.doGet(app, base + "/bad", null, listener);
        // A 500 answer passes the HTTP status and the body text to onFailure.
        assertEquals(List.of("start", "main failure 500 oops", "main finish"), await(3));
        http.doGet(app, base + "/blank", null, listener);
        // A body of only whitespace counts as an empty result and fails with code 100000 and the
        // empty-result message.
        assertEquals(List.of("start", "main failure 100000 请求结果为空", "main finish"), await(3));
        // stop(0) closes the server without delay, so the next request has no listener on its
        // port.
        server.stop(0);
        http.doGet(app, base + "/", null, listener);
        String refused = await(3).toString();
        // The text of a refused connection varies by platform, so only the shape of the three
        // calls is matched.
        assertTrue(refused, refused.matches("\\[start, main failure 100000 .+, main finish]"));
        // With no active network the helper fails with code 10012 before onStart and sends
        // nothing.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        http.doPostTwo(app, base + "/ok", Map.of(), listener);
        assertEquals(List.of("main failure 10012 Network connection unavailable"), await(1));
        // Only /bad and /blank reached the server; the empty URL, the refused request and the
        // offline post never did.
        assertEquals(2, received.size());
    }

    @Test
    public void logAppendsOneLinePerCallUnderConfig() throws Exception {
        TestSupport.reset();
        // Each of the five calls appends one line to the same file, whatever its level.
        DDLLog.V(app, "Pay", "v1");
        DDLLog.D(app, "Pay", "d2");
        DDLLog.I(app, "Pay", "i3");
        DDLLog.W(app, "Pay", "w4");
        DDLLog.E(app, "Login", "e5");
        // The stamps are replaced with T so the text can be compared whatever the clock shows when
        // the test runs.
        String text = Files.readString(new File(app.getExternalFilesDir(null), "config/ddlpt_log.txt").toPath())
                .replaceAll("\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d", "T");
        // Each line holds the level letter, time, message and tag, split by five spaces and ended
        // by CRLF.
        assertEquals("V     T     v1     Pay\r\nD     T     d2     Pay\r\nI     T     i3     Pay\r\n"
                + "W     T     w4     Pay\r\nE     T     e5     Login\r\n", text);
    }

    @Test
    public void poolRunsTasksUntilStopped() throws Exception {
        TestSupport.reset();
        // The reset above drops a pool that an earlier test stopped, so sharedManager builds a new
        // one that accepts work.
        ThreadPoolManager pool = ThreadPoolManager.sharedManager();
        CompletableFuture<?> gate = new CompletableFuture<>();
        List<Thread> ran = new CopyOnWriteArrayList<>();
        // This task blocks on the gate, so the next one can finish only on a second pool thread.
        Future<?> waiting = pool.start(() -> {
            gate.join();
            ran.add(Thread.currentThread());
        });
        // while the first waits
        pool.start(() -> ran.add(Thread.currentThread())).get(5, TimeUnit.SECONDS);
        // A null task is refused with NullPointerException instead of being queued.
        assertThrows(NullPointerException.class, () -> pool.start(null));
        // After stop, new tasks are rejected, but the blocked task still completes once the gate
        // opens.
        pool.stop();
        assertThrows(RejectedExecutionException.class, () -> pool.start(() -> { }));
        gate.complete(null);
        waiting.get(5, TimeUnit.SECONDS);
        assertEquals(2, ran.size());
        // Both tasks ran on pool threads, never on the test thread.
        assertFalse(ran.contains(Thread.currentThread()));
    }

    @Test
    public void sdkUtilsReadAssetsPackageAndDevice() throws Exception {
        // startSdk runs the launcher and returns the BridgeActivity that started the SDK.
        BridgeActivity game = TestSupport.startSdk().get();
        String xml = new String(game.getAssets().open("plugin_config.xml").readAllBytes(), UTF_8);
        // The asset's text comes back with its line breaks removed; a missing asset gives null.
        assertEquals(xml.replaceAll("\r?\n", ""), SDKUtils.getAssetConfigs(game, "plugin_config.xml"));
        assertNull(SDKUtils.getAssetConfigs(game, "missing.xml"));
        // The asset read as properties gives key "<plugin" and the rest of the line as its value,
        // because a key ends at the first whitespace.
        assertEquals("name=\"com.rentetor.channel.ApplicationAdapter\" type=\"4\" />",
                SDKUtils.getAssetPropConfig(game, "plugin_config.xml").get("<plugin"));
        assertNull(SDKUtils.getAssetPropConfig(game, "missing.properties"));
        assertEquals("", SDKUtils.getKey(game));
        // Present meta-data comes back as its string; an absent key gives "" instead of null.
        assertEquals("10001", SDKUtils.getMetaData(game, "uniuappid"));
        assertEquals("", SDKUtils.getMetaData(game, "absent"));
        assertEquals(66, SDKUtils.getVersionCode(game));
        // The device id comes from TelephonyManager; startSdk has granted READ_PHONE_STATE, which
        // reading it needs.
        shadowOf(game.getSystemService(TelephonyManager.class)).setDeviceId("imei-1");
        assertEquals("imei-1", SDKUtils.getDeviceId(game));
        // Network availability follows the active network info: present by default, absent once it
        // is set to null.
        assertTrue(SDKUtils.isNetworkAvailable(game));
        shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(SDKUtils.isNetworkAvailable(game));
    }
}
