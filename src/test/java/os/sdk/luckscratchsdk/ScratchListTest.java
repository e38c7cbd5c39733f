/*
 * Robolectric tests of the scratch list page and the manager that opens it. They cover reading
 * manifest meta-data at init, rounding and forwarding the amounts, generating, saving and
 * reloading the 15 cards, the empty-list countdown and refill, the leave dialog that reports the
 * total to the host listener, and music driven by page lifecycle and "flag" broadcasts. Tests
 * write the SDK preferences through ScratchPrefs to put the page into each state before opening
 * it.
 */
package os.sdk.luckscratchsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import os.sdk.luckscratchsdk.activity.LuckScratchListActivity;
import os.sdk.luckscratchsdk.bean.LuckScratchListBean;
import os.sdk.luckscratchsdk.manager.LuckScratchMgr;
import os.sdk.luckscratchsdk.service.MusicService;

public class ScratchListTest extends ScratchTestBase {
    /**
     * Keys for the serialized card list and the countdown deadline in the SDK preferences.
     */
    static final String LIST = "sp_key_List_luckscratch_luckScratchListBeansList", TIME = "sp_key_long_luckscratch_reducetime";
    ScratchPrefs prefs;

    @Before
    public void setUp() {
        // MusicService keeps its player in a static field, so it is cleared here and each test
        // sees only the player it creates.
        MusicService.sMediaPlayer = null;
        prefs = ScratchPrefs.getInstance(app);
    }

    private ActivityController<LuckScratchListActivity> open() {
        return openList(1f, 1f, 1f);
    }

    private static void close(ActivityController<LuckScratchListActivity> c) {
        c.get().finish();
        c.pause().stop().destroy();
    }

    private static List<LuckScratchListBean> cards(ActivityController<LuckScratchListActivity> c) {
        RecyclerView rv = c.get().findViewById(R.id.recycler_list);
        // Reads the adapter's own list, which is what the page actually shows.
        return ((LuckScratchListAdapter) rv.getAdapter()).beans;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // A saved list of one card that the detail page has just finished: it empties on resume.
    private void lastCardScratched() throws Exception {
        prefs.saveObject(app, LIST, new ArrayList<>(Arrays.asList(new LuckScratchListBean("card_00", R.drawable.card_00, 10))));
        prefs.editor.putString("sp_key_string_luckscratch_finishedcardname", "card_00").commit();
    }

    private static int color(LuckScratchListActivity a, int id) {
        // The toolbar parts have ColorDrawable backgrounds; this reads their ARGB color.
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void initReadsManifestMetaData() {
        // Clears the static prefix state so the assertions see only what this init sets. The
        // "puzzle" prefix comes from manifest meta-data, and opening the page must not append to
        // the event buffer again.
        AdEventNames.gameName = null;
        AdEventNames.eventBuffer = null;
        LuckScratchMgr.getInstance(app).instanceInithWithDelegate(true, closed::add);
        assertEquals("puzzle", AdEventNames.gameName);
        assertEquals("puzzle", AdEventNames.eventBuffer.toString());
        LuckScratchMgr.getInstance(app).showLuckScratch(1f, 1f, 1f);
        Intent i = shadowOf(app).getNextStartedActivity();
        // The icon name and the two toolbar colors (hex digits without #) arrive as extras copied
        // from meta-data.
        assertEquals("luck_scratch_icon", i.getStringExtra("Intent_luckScratchIcon"));
        assertEquals("F5A623", i.getStringExtra("Intent_luckScratchToolbarInsideColor"));
        assertEquals("D0312D", i.getStringExtra("Intent_luckScratchToolbarOutColor"));
        assertEquals("puzzle", AdEventNames.eventBuffer.toString());
    }

    @Test
    public void initWithoutAppNameOrAnyMetaData() {
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // Without appName the prefix is empty, so the entry event is logged as
        // "_luck4_entry_click". With no meta-data bundle at all, init still succeeds and the icon
        // extra is null.
        info.metaData.remove("appName");
        LuckScratchMgr.getInstance(app).instanceInithWithDelegate(true, closed::add);
        LuckScratchMgr.getInstance(app).showLuckScratch(1f, 1f, 1f);
        assertTrue(logged("_luck4_entry_click"));
        assertNotNull(shadowOf(app).getNextStartedActivity());
        info.metaData = null;
        LuckScratchMgr.getInstance(app).instanceInithWithDelegate(true, closed::add);
        LuckScratchMgr.getInstance(app).showLuckScratch(1f, 1f, 1f);
        assertNull(shadowOf(app).getNextStartedActivity().getStringExtra("Intent_luckScratchIcon"));
    }

    @Test
    public void showLuckScratchOnlyAfterInit() {
        // Keeps the game's context, then drops the singleton so a new, uninitialised manager is
        // built; calling showLuckScratch before instanceInithWithDelegate must start nothing.
        Context game = LuckScratchMgr.sInstance.mContext;
        LuckScratchMgr.sInstance = null;
        LuckScratchMgr m = LuckScratchMgr.getInstance(game);
        m.showLuckScratch(1f, 1f, 1f);
        assertNull(shadowOf(app).getNextStartedActivity());
        m.instanceInithWithDelegate(true, closed::add);
        // The amounts are expected rounded to two decimals before they are passed on: 12.345
        // becomes 12.35, 0.555 becomes 0.56 and 99.999 becomes 100.
        m.showLuckScratch(12.345f, 0.555f, 99.999f);
        assertTrue(logged("puzzle_luck4_entry_click"));
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(LuckScratchListActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(12.35f, i.getFloatExtra("Intent_Balance", 0), 0);
        assertEquals(0.56f, i.getFloatExtra("Intent_Min", 0), 0);
        assertEquals(100f, i.getFloatExtra("Intent_Max", 0), 0);
    }

    @Test
    public void listPageCardsSavedToolbarAndMusic() {
        ActivityController<LuckScratchListActivity> c = openList(12.345f, 1f, 2f);
        LuckScratchListActivity a = c.get();
        List<LuckScratchListBean> first = cards(c);
        assertEquals(15, first.size());
        for (LuckScratchListBean b : first) {
            // Each card's value must be one of five amounts, and its image name must equal the
            // drawable's resource entry name, shaped as card_ plus two digits.
            assertTrue(Arrays.asList(10L, 20L, 30L, 50L, 100L).contains(b.getMoney()));
            assertEquals(b.getImageName(), a.getResources().getResourceEntryName(b.getImageId()));
            assertTrue(b.getImageName().matches("card_\\d\\d"));
        }
        RecyclerView rv = a.findViewById(R.id.recycler_list);
        assertEquals("$" + first.get(0).getMoney(), text(rv.getChildAt(0), R.id.tv_card_money));
        assertEquals("$ 12.35", text(a.getWindow().getDecorView(), R.id.tv_money));
        assertEquals(0xFFD0312D, color(a, R.id.include_toolbar));
        assertEquals(0xFFF5A623, color(a, R.id.toolbar_rl_head_roundrl));
        // Opening the list starts MusicService; creating the service by hand here is what starts
        // playback.
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(MusicService.class).create();
        assertTrue(MusicService.sMediaPlayer.isPlaying());
        // Collectors.toMap throws on a repeated key, so this also requires the 15 image names to
        // be distinct. The map must match after close and reopen, meaning the saved list is
        // reloaded rather than regenerated.
        Map<String, Long> saved = first.stream().collect(Collectors.toMap(LuckScratchListBean::getImageName, LuckScratchListBean::getMoney));
        close(c);
        List<LuckScratchListBean> second = cards(open());
        assertEquals(saved, second.stream().collect(Collectors.toMap(LuckScratchListBean::getImageName, LuckScratchListBean::getMoney)));
    }

    @Test
    public void emptyListCountdownRefillAndTomorrow() throws Exception {
        lastCardScratched();
        long t0 = System.currentTimeMillis();
        ActivityController<LuckScratchListActivity> c = open();
        // The last card was already finished, so the list opens empty and sets a deadline three
        // hours (10,800,000 ms) past the wall time at opening, bracketed by the times read before
        // and after.
        assertEquals(0, cards(c).size());
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.rl_time).getVisibility());
        long dl = sp().getLong(TIME, 0);
        assertTrue(dl >= t0 + 10800000L && dl <= System.currentTimeMillis() + 10800000L);
        // The label counts down from 02 : 59 : 59 by one second per second of fake time.
        assertEquals("02 : 59 : 59", text(c.get().getWindow().getDecorView(), R.id.tv_time));
        idleFor(1000);
        assertEquals("02 : 59 : 58", text(c.get().getWindow().getDecorView(), R.id.tv_time));
        close(c);
        // The deadline is wall-clock time, which Robolectric's clock doesn't drive: 1 h 0 min 30 s pass.
        prefs.editor.putLong(TIME, dl - 3630000L).commit();
        c = open();
        assertEquals(0, cards(c).size());
        // Three hours minus 1 h 0 min 30 s leaves about 1 h 59 min 30 s, so the hour and minute
        // fields read 01 : 59.
        assertTrue(text(c.get().getWindow().getDecorView(), R.id.tv_time).startsWith("01 : 59 : "));
        close(c);
        // A deadline that has already passed refills 15 cards and hides the timer.
        prefs.editor.putLong(TIME, System.currentTimeMillis() - 1).commit();
        c = open();
        assertEquals(15, cards(c).size());
        assertEquals(View.GONE, c.get().findViewById(R.id.rl_time).getVisibility());
        close(c);
        // Emptying the list again after a refill gives no second countdown: the page shows the
        // tomorrow message and hides the reduce-time button.
        lastCardScratched();
        c = open();
        assertEquals(0, cards(c).size());
        assertEquals("New scratch cards will be available tomorrow.", text(c.get().getWindow().getDecorView(), R.id.tv_time));
        assertEquals(View.GONE, c.get().findViewById(R.id.btn_reducetime).getVisibility());
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.rl_time).getVisibility());
    }

    @Test
    public void leaveDialogAndTotal() {
        ActivityController<LuckScratchListActivity> c = open();
        LuckScratchListActivity a = c.get();
        // Sets the running total that the leave dialog shows and reports.
        LuckScratchMgr.getInstance(app).mLuckScratchBalance = 7.5f;
        // The back key is consumed by the page instead of finishing it.
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(a.isFinishing());
        // Both the stay button and the dialog's own close icon dismiss the dialog without leaving;
        // the dialog shows the total as "$7.5".
        for (int id : new int[]{R.id.btn_stay, R.id.iv_close}) {
            a.findViewById(R.id.iv_close).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            assertEquals("$7.5", text(d.getWindow().getDecorView(), R.id.tv_cash));
            d.findViewById(id).performClick();
            assertFalse(d.isShowing());
        }
        a.findViewById(R.id.iv_close).performClick();
        // Leaving finishes the page, but the listener receives the total only when the page is
        // destroyed, after which the manager's balance is reset to 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_leave).performClick();
        assertTrue(a.isFinishing());
        assertTrue(closed.isEmpty());
        c.pause().stop().destroy();
        assertEquals(Arrays.asList(7.5f), closed);
        assertEquals(0f, LuckScratchMgr.getInstance(app).mLuckScratchBalance, 0);
    }

    @Test
    public void flagBroadcastsDriveMusic() {
        ActivityController<LuckScratchListActivity> c = open();
        Robolectric.buildService(MusicService.class).create();
        MediaPlayer p = MusicService.sMediaPlayer;
        // Pausing the page pauses playback and resuming restarts it; each step idles so the queued
        // work runs.
        c.pause();
        idle();
        assertFalse(p.isPlaying());
        c.resume();
        idle();
        assertTrue(p.isPlaying());
        // Broadcasts with action "flag" switch the music by type: 2 pauses, 1 plays, and 3
        // releases the player and clears the static field.
        app.sendBroadcast(new Intent("flag").putExtra("type", 2));
        idle();
        assertFalse(p.isPlaying());
        app.sendBroadcast(new Intent("flag").putExtra("type", 1));
        idle();
        assertTrue(p.isPlaying());
        app.sendBroadcast(new Intent("flag").putExtra("type", 3));
        idle();
        assertNull(MusicService.sMediaPlayer);
    }

    @Test
    public void onDestoryLeavesNewInstanceUninitialised() {
        LuckScratchMgr old = LuckScratchMgr.getInstance(app);
        // onDestory drops the singleton, so the next getInstance builds a new, uninitialised
        // manager that refuses to open the page.
        old.onDestory();
        LuckScratchMgr m = LuckScratchMgr.getInstance(app);
        assertNotSame(old, m);
        assertFalse(m.mInited);
        m.showLuckScratch(1f, 1f, 1f);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unreadableSavedListIsRegenerated() {
        // A stored value that cannot be decoded as a card list is replaced by a newly generated
        // 15-card list, which is saved over it.
        prefs.editor.putString(LIST, "garbage!").commit();
        assertEquals(15, cards(open()).size());
        assertNotEquals("garbage!", sp().getString(LIST, ""));
    }

    @Test
    public void passedDeadlineOnALaterDayRefills() throws Exception {
        // An empty saved list with a passed deadline refills when opened, and the deadline is
        // reset to 0.
        prefs.saveObject(app, LIST, new ArrayList<LuckScratchListBean>());
        prefs.editor.putLong(TIME, System.currentTimeMillis() - 1).commit();
        ActivityController<LuckScratchListActivity> c = open();
        assertEquals(15, cards(c).size());
        assertEquals(View.GONE, c.get().findViewById(R.id.rl_time).getVisibility());
        assertEquals(0, sp().getLong(TIME, 0));
    }
}
