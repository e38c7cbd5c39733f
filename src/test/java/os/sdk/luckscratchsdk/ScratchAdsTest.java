/*
 * Robolectric tests for the rewarded-video paths of the scratch pages: cutting the list countdown,
 * unlocking free scratches, the loading window's timeout, and how the list and detail pages
 * release the shared ad and page singletons. Each test drives a page through view clicks and the
 * main looper's fake clock, then checks SDK preferences, logged event names and view state. The
 * countdown deadline is stored in preferences as a wall-clock time, and the tests set it directly.
 */
package os.sdk.luckscratchsdk;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import os.sdk.luckscratchsdk.activity.BaseActivity;
import os.sdk.luckscratchsdk.activity.LuckScratchDetailActivity;
import os.sdk.luckscratchsdk.activity.LuckScratchListActivity;

public class ScratchAdsTest extends ScratchTestBase {
    /**
     * Preference key for the countdown deadline in wall-clock milliseconds; the refill tests
     * expect it to read 0 once no countdown is running.
     */
    static final String TIME = "sp_key_long_luckscratch_reducetime";
    /**
     * Clicks a video button and expects its click event and a shown loading dialog, which the
     * page's public isShowing (called by reflection) also reports; after one second of fake time
     * the dialog must be closed and the video-show event logged.
     */
    static void watchVideo(BaseActivity page, View button, String click) throws Exception {
        button.performClick();
        assertTrue(logged(click));
        assertTrue(page.dialog.isShowing());
        assertEquals(true, page.getClass().getMethod("isShowing").invoke(page));
        idleFor(1000);
        assertFalse(page.dialog.isShowing());
        assertTrue(logged("puzzle_luck4_video_show"));
    }

    /**
     * Stores a deadline left ms ahead before opening the list (balance 50, min 3, max 9), so the
     * page opens in its countdown state with the timer panel visible.
     */
    LuckScratchListActivity emptyList(long left) {
        sp().edit().putLong(TIME, System.currentTimeMillis() + left).commit();
        LuckScratchListActivity list = openList(50f, 3f, 9f).get();
        idle();
        assertEquals(View.VISIBLE, list.mTime_rl.getVisibility());
        return list;
    }

    @Test
    public void videoTakesAnHourOffTheCountdown() throws Exception {
        // Two hours ahead: one video should pull the deadline back by exactly 3,600,000 ms, with 2
        // s of tolerance for wall time spent. One hour is left, so the countdown stays and no
        // cards appear.
        LuckScratchListActivity list = emptyList(7_200_000);
        long deadline = sp().getLong(TIME, 0);
        watchVideo(list, list.mReducetime_btn, "puzzle_luck4_morescratch_click");
        assertEquals(deadline - 3_600_000, sp().getLong(TIME, 0), 2000);
        assertEquals(View.VISIBLE, list.mTime_rl.getVisibility());
        assertEquals(0, list.mLuckScratchListBeansList.size());
    }

    @Test
    public void videoEndsTheLastHourWithNewCards() throws Exception {
        // Only 30 minutes remain, which is less than the hour a video removes. The deadline is
        // expected to drop to 0, the timer panel to hide and 15 cards to appear.
        LuckScratchListActivity list = emptyList(1_800_000);
        watchVideo(list, list.mReducetime_btn, "puzzle_luck4_morescratch_click");
        assertEquals(0, sp().getLong(TIME, 0));
        assertEquals(View.GONE, list.mTime_rl.getVisibility());
        assertEquals(15, ((RecyclerView) list.findViewById(R.id.recycler_list)).getAdapter().getItemCount());
    }

    @Test
    public void videoUnlocksThreeFreeScratches() throws Exception {
        // With zero free scratches the detail page opens with its unlock dialog; the video should
        // set the count to 3 and close the dialog.
        sp().edit().putInt("sp_key_int_luckscratch_freenumber", 0).commit();
        LuckScratchDetailActivity page = openDetail(ScratchDetailTest.tap(openList(50f, 3f, 9f).get())).get();
        watchVideo(page, page.mAlertDialog.findViewById(R.id.btn_unlock), "puzzle_luck4_unlockscratch_click");
        assertEquals(3, sp().getInt("sp_key_int_luckscratch_freenumber", 0));
        assertFalse(page.mAlertDialog.isShowing());
    }

    @Test
    public void countdownReachingZeroOnThePageRefills() {
        // A deadline 2 s away expires during 3 s of fake time, and the open page itself must reset
        // the deadline and refill 15 cards without being reopened.
        LuckScratchListActivity list = emptyList(2_000);
        idleFor(3_000);
        assertEquals(0, sp().getLong(TIME, 0));
        assertEquals(View.GONE, list.mTime_rl.getVisibility());
        assertEquals(15, ((RecyclerView) list.findViewById(R.id.recycler_list)).getAdapter().getItemCount());
    }

    @Test
    public void handlerClosesLoadingWindowAfter15s() {
        LuckScratchListActivity list = openList(50f, 3f, 9f).get();
        list.showLoadingRewardVideoWindow();
        assertTrue(list.dialog.isShowing());
        idleFor(14_000);
        assertTrue(list.dialog.isShowing());
        idleFor(1_000);
        assertNull(list.dialog);
    }

    @Test
    public void secondVideoWithin15sDoesNotCrashThePage() {
        // Three hours ahead, with two clicks 1 s apart: each should take an hour off (7,200,000 ms
        // in total, 3 s tolerance). After 16 s, past the 15 s loading limit, the page must still
        // be open and show under an hour.
        LuckScratchListActivity list = emptyList(10_800_000);
        long deadline = sp().getLong(TIME, 0);
        list.mReducetime_btn.performClick();
        idleFor(1000);
        list.mReducetime_btn.performClick();
        idleFor(16_000);
        assertFalse(list.isFinishing());
        assertEquals(deadline - 7_200_000, sp().getLong(TIME, 0), 3000);
        assertTrue(list.mTime_tv.getText().toString().startsWith("00 : 59 : "));
    }

    @Test
    public void bannerShownAndPagesCloseCleanly() {
        // Interleaves the two page lifecycles as navigation would. Destroying the detail page
        // should clear only AdHelper's activity and the detail singleton; finishing and destroying
        // the list should clear AdHelper itself and the list singleton.
        ActivityController<LuckScratchListActivity> lc = openList(50f, 3f, 9f);
        assertTrue(logged("puzzle_luck4_banner_show"));
        Intent i = ScratchDetailTest.tap(lc.get());
        lc.pause();
        ActivityController<LuckScratchDetailActivity> dc = openDetail(i);
        dc.pause();
        lc.resume();
        dc.stop().destroy();
        assertNull(AdHelper.sInstance.mActivity);
        assertNull(LuckScratchDetailActivity.getInstance());
        lc.get().finish();
        lc.pause().stop().destroy();
        assertNull(AdHelper.sInstance);
        assertNull(LuckScratchListActivity.getInstance());
    }
}
