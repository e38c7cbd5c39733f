package os.sdk.lucksdk;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import luck.sdk.core.config.LuckConfig;
import luck.sdk.core.event.EventNames;
import luck.sdk.core.event.EventTracker;
import luck.server.LuckResourceServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import os.sdk.lucksdk.listener.LuckListener;
import os.sdk.lucksdk.manager.LuckMgr;
import os.sdk.lucksdk.ui.WebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class LuckMgrTest {
    private static final String URL = "http://127.0.0.1:18765/luck/com.music.io.puzzle.gp/index.html?attribution=organic";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
    /**
     * Lets the test thread wait for callbacks that arrive on other threads; poll with a timeout
     * gives null when no callback came in time.
     */
    private final BlockingQueue<String> calls = new LinkedBlockingQueue<>();
    /**
     * Counts requests that reach the scripted server; serve also uses it to pick which body to
     * answer with.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private final LuckListener listener = new LuckListener() {
        public void getResourceUrlSuccess(String url) { calls.add("ok " + url); }
        public void getResourceUrlFailure(String m) { calls.add("fail " + m); }
    };
    private LuckMgr mgr;
    private Activity host;
    private LuckResourceServer stand;
    private HttpServer fake;

    @Before
    public void setUp() {
        // Static state would otherwise carry the previous test's manager, inited flag, config,
        // tracker context and event buffer into this one.
        LuckMgr.mInstance = null;
        LuckMgr.inited = false;
        LuckConfig.instance = null;
        LuckConfig.config = null;
        EventTracker.context = null;
        EventNames.eventBuffer = new StringBuffer();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        mgr = LuckMgr.getInstance(host);
        // initSetsListenerAndTracker checks exactly what this call leaves behind.
        mgr.instanceInithWithDelegate(true, listener);
    }

    @After
    public void tearDown() {
        // Some tests already destroyed the manager, so onDestory runs a second time for them here.
        mgr.onDestory();
        if (stand != null) stand.stop();
        if (fake != null) fake.stop(0);
    }

    /**
     * Starts one request and waits up to 6 s for the next callback; on timeout it returns null, so
     * an assertion fails instead of hanging.
     */
    private String fetch() throws Exception {
        mgr.getEventEntryRes();
        return calls.poll(6, SECONDS);
    }

    /**
     * Bodies are served in request order and the last one repeats: for ("not json",
     * "{\"code\":0}"), request 0 gets "not json", while request 1 and every later one get min(n,
     * 1) = index 1.
     */
    private void serve(String... bodies) throws Exception {
        fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 18765), 0);
        fake.createContext("/", x -> {
            byte[] b = bodies[Math.min(hits.getAndIncrement(), bodies.length - 1)].getBytes();
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        fake.start();
    }

    /**
     * idle runs the connectivity receiver and anything it posts to the main looper before this
     * returns.
     */
    private void online(NetworkInfo info) {
        shadowOf(cm).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 50 × 100 ms = 5 s for mLuckMgrhandler to be set, then allows 200 ms more. Tests
     * call it after a failure, before moving the looper clock, so that a delayed retry is already
     * queued when time advances.
     */
    private void retryQueued() throws Exception {
        for (int i = 0; i < 50 && mgr.mLuckMgrhandler == null; i++) Thread.sleep(100);
        Thread.sleep(200);
    }

    /**
     * Moves only the paused main looper's clock and runs tasks due by then; no real time passes.
     */
    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Checks that the event was logged, then launches WebViewActivity from the intent the manager
     * started and returns what its WebView last loaded. getNextStartedActivity consumes that
     * intent.
     */
    private String page(String event) {
        assertTrue(ShadowLog.getLogsForTag("EventTracker").stream()
                .anyMatch(l -> l.msg.startsWith("trackEvent: " + event + " ")));
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        return shadowOf(a.webView).getLastLoadedUrl();
    }

    @Test
    public void initSetsListenerAndTracker() {
        assertSame(listener, mgr.getLuckListener());
        assertSame(host, EventTracker.context);
        // No config is expected after init alone; it is loaded later, if at all.
        assertNull(LuckConfig.config);
        assertTrue(LuckMgr.inited);
    }

    @Test
    public void fetchOnline() throws Exception {
        stand = LuckResourceServer.start(18765);
        assertEquals("ok " + URL, fetch());
        // The URL is expected to be cached on the manager as well as reported.
        assertEquals(URL, mgr.resourceUrl);
    }

    @Test
    public void nonZeroCodeNoCall() throws Exception {
        serve("{\"code\":1,\"data\":{\"resourceUrl\":\"x\"}}");
        mgr.getEventEntryRes();
        // A code of 1 is expected to give neither callback, and exactly one request, so no retry
        // is scheduled.
        assertNull(calls.poll(1, SECONDS));
        assertEquals(1, hits.get());
    }

    @Test
    public void badAnswersFail() throws Exception {
        // The first body is not JSON and the second lacks data; both are expected to reach the
        // failure path.
        serve("not json", "{\"code\":0}");
        assertTrue(fetch().startsWith("fail onResponse Exception: "));
        assertTrue(fetch().startsWith("fail onResponse Exception: "));
    }

    @Test
    public void serverDownRetriesAfter3s() throws Exception {
        // Nothing listens on the port yet, so the request fails.
        assertTrue(fetch().startsWith("fail "));
        stand = LuckResourceServer.start(18765);
        retryQueued();
        // The failed call's OkHttp thread is free again (it is renamed "OkHttp <url>" while busy).
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("OkHttp http")));
        later(2900);
        assertNull(calls.poll(1, SECONDS));
        later(100);
        assertEquals("ok " + URL, calls.poll(5, SECONDS));
    }

    @Test
    public void offlineThenOnline() throws Exception {
        NetworkInfo on = cm.getActiveNetworkInfo();
        // A null active network makes the manager fail before any request is made.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("fail No connection", fetch());
        stand = LuckResourceServer.start(18765);
        // Restoring the saved network and broadcasting the change is expected to trigger a new
        // request by itself, without another fetch.
        online(on);
        assertEquals("ok " + URL, calls.poll(6, SECONDS));
    }

    @Test
    public void luckDraw() throws Exception {
        stand = LuckResourceServer.start(18765);
        fetch();
        mgr.showLuckDraw(5);
        // Level 5 is expected to produce type=1 and level=5, with the click event logged.
        assertEquals(URL + "&type=1&level=5", page("_luck3_entry_click"));
    }

    @Test
    public void cashOut() throws Exception {
        stand = LuckResourceServer.start(18765);
        fetch();
        mgr.goCashOut(12.5f, "m1,m2");
        // The float 12.5 is expected to print as "12.5", and the comma in the missions list is
        // URL-encoded as %2C.
        assertEquals(URL + "&type=2&level=12.5&missions=m1%2Cm2", page("_luck_cashout_go"));
    }

    @Test
    public void destroyDropsListenerReceiverAndRetry() throws Exception {
        assertTrue(fetch().startsWith("fail "));
        NetworkInfo on = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("fail No connection", fetch());
        retryQueued();
        mgr.onDestory();
        assertNull(mgr.getLuckListener());
        // The scripted server is here only to count requests; the test expects none to arrive.
        serve("{\"code\":1}");
        online(on);
        // Covers both a 3 s retry and a reconnect; real time is added so that any background
        // request would have landed.
        later(3000);
        Thread.sleep(1000);
        assertEquals(0, hits.get());
    }

    @Test
    public void failureAfterDestroyIsDropped() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Records exceptions from any thread, which would otherwise go unnoticed. The old handler
        // is restored in finally so later tests are not affected.
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 18765), 0);
            // Hangs up without an answer, half a second after the request came in.
            fake.createContext("/", x -> {
                hits.incrementAndGet();
                try { Thread.sleep(500); } catch (InterruptedException e) { }
                x.close();
            });
            fake.start();
            mgr.getEventEntryRes();
            // Destroys the manager while its request is still held open by the server.
            mgr.onDestory();
            // The server hangs up after 0.5 s, so by 1.5 s the client has seen the failure.
            Thread.sleep(1500);
            // The count is taken after the failure, so any request caused by the following 3 s of
            // looper time would raise it.
            int requests = hits.get();
            later(3000);
            Thread.sleep(500);
            assertEquals(Collections.emptyList(), crashes);
            assertTrue(calls.isEmpty());
            assertEquals(requests, hits.get());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }

    @Test
    public void nothingBeforeInit() {
        // Clears the singleton again without calling init, so the calls below act on an
        // uninitialised manager and are expected to start nothing and log nothing.
        LuckMgr.mInstance = null;
        LuckMgr.inited = false;
        LuckMgr.getInstance(host).showLuckDraw(5);
        LuckMgr.getInstance(host).goCashOut(1f, "m");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("EventTracker").isEmpty());
    }
}
