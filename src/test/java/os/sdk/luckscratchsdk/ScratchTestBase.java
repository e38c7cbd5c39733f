/*
 * Every test class here extends this base, so each test starts from reset SDK singletons and an
 * initialised manager whose close callback records totals in closed. Pages are launched the way
 * the SDK does it: openList calls showLuckScratch and builds the activity from the intent that
 * call started, while openDetail builds from a given intent. Fake-time helpers drive the main
 * looper, and the event checks count SDK log lines.
 */
package os.sdk.luckscratchsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import os.sdk.luckscratchsdk.activity.LuckScratchDetailActivity;
import os.sdk.luckscratchsdk.activity.LuckScratchListActivity;
import os.sdk.luckscratchsdk.manager.LuckScratchMgr;

/** Does the host's part for the scratch SDK's tests: a fresh SDK state, init, and page launches. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScratchTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    /** What the listener's scrapingCardClose received. */
    protected final List<Float> closed = new ArrayList<>();

    @Before
    public void setUpHost() {
        // Gives every media data source an empty MediaInfo so the shadow player accepts the SDK's
        // music without throwing.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        // The SDK keeps its singletons in static fields, which outlive one test.
        LuckScratchMgr.sInstance = null;
        ScratchPrefs.instance = null;
        AdHelper.sInstance = null;
        ResolutionUtil.instance = null;
        LuckScratchListActivity.sCountDownTimer = null;
        // The game hands in its own activity.
        LuckScratchMgr.getInstance(Robolectric.setupActivity(Activity.class))
                .instanceInithWithDelegate(true, closed::add);
    }

    protected static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    protected ActivityController<LuckScratchListActivity> openList(float balance, float min, float max) {
        // Building from getNextStartedActivity also checks that the manager really started the
        // page; setup runs create, start and resume.
        LuckScratchMgr.getInstance(app).showLuckScratch(balance, min, max);
        return Robolectric.buildActivity(LuckScratchListActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
    }

    protected ActivityController<LuckScratchDetailActivity> openDetail(Intent intent) {
        return Robolectric.buildActivity(LuckScratchDetailActivity.class, intent).setup();
    }

    protected static void idle() {
        // Runs every main-looper task that is due now without moving the clock; idleFor moves the
        // fake clock forward and runs whatever comes due, which is how timers and delayed closes
        // are reached.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The SDK's preferences (ScratchPrefs). */
    protected SharedPreferences sp() {
        // Mode 0 is MODE_PRIVATE.
        return app.getSharedPreferences("sp_luckscratch", 0);
    }

    /** How often the SDK logged this event name (AdEventNames.logEvent). */
    protected static long times(String eventName) {
        // The trailing space after the name makes the match exact, so counting
        // "puzzle_luck4_scratchdone" skips any longer event name that merely begins the same way.
        return ShadowLog.getLogsForTag("EventName").stream()
                .filter(item -> item.msg.startsWith("logEvent: " + eventName + " ")).count();
    }

    protected static boolean logged(String eventName) {
        return times(eventName) > 0;
    }
}
