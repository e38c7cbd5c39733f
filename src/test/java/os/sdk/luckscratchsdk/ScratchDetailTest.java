/*
 * Robolectric tests of the scratch detail page as reached from the list. They cover the extras a
 * card tap passes, scratching with synthetic touches, paying the prize into the manager's balance,
 * the saved list and counters afterwards, and the unlock dialog when no free scratches are left.
 * The static helpers tap and scratch are reused by ScratchAdsTest. Prize values are random, so one
 * test opens the page repeatedly to check the rule.
 */
package os.sdk.luckscratchsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.List;

import os.sdk.luckscratchsdk.activity.LuckScratchDetailActivity;
import os.sdk.luckscratchsdk.activity.LuckScratchListActivity;
import os.sdk.luckscratchsdk.bean.LuckScratchListBean;
import os.sdk.luckscratchsdk.bean.LuckScratchListDetailBean;
import os.sdk.luckscratchsdk.manager.LuckScratchMgr;

public class ScratchDetailTest extends ScratchTestBase {
    /**
     * Idles so the RecyclerView lays out, clicks its first card and returns the Intent the list
     * started; the click has to be handled for the assertion to pass.
     */
    static Intent tap(LuckScratchListActivity list) {
        idle();
        RecyclerView rv = list.findViewById(R.id.recycler_list);
        assertTrue(rv.getChildAt(0).performClick());
        return nextStarted(list);
    }

    /**
     * Sweeps the whole view with horizontal strokes: a down at the top-left corner, then
     * left-to-right moves on rows every h/10 pixels (h = 200 gives rows 0, 20, ..., 200), then an
     * up at the far corner. The view must already be laid out with a nonzero size.
     */
    static void scratch(View v) {
        int w = v.getWidth(), h = v.getHeight();
        assertTrue(w > 0 && h > 0);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int y = 0; y <= h; y += h / 10) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, w, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, w, h, 0));
    }

    @Test
    public void scratchCardAndComeBack() throws Exception {
        // Starts at four scratched cards, so the count is expected to be 5 after this scratch and
        // back at 0 after returning to the list, alongside two interstitial-show events.
        sp().edit().putInt("sp_key_int_luckscratch_ScratchedCardCount", 4).commit();
        ActivityController<LuckScratchListActivity> lc = openList(50f, 3f, 9f);
        LuckScratchListActivity list = lc.get();
        LuckScratchListBean card = list.mLuckScratchListBeansList.get(0);
        Intent i = tap(list);
        assertTrue(shadowOf(list.mSoundPool).wasResourcePlayed(R.raw.music_card_click));
        assertEquals(card.getImageId(), i.getIntExtra("imageId", 0));
        assertEquals(50f, i.getFloatExtra("Intent_Balance", 0), 0);
        assertEquals(3f, i.getFloatExtra("Intent_Min", 0), 0);
        assertEquals(9f, i.getFloatExtra("Intent_Max", 0), 0);
        lc.pause();
        // The list is paused first, as it would be when the detail page covers it.
        ActivityController<LuckScratchDetailActivity> dc = openDetail(i);
        LuckScratchDetailActivity page = dc.get();
        assertEquals(String.valueOf(card.getMoney()),
                ((TextView) page.findViewById(R.id.tv_luckbalance)).getText().toString());
        assertEquals(9, ((RecyclerView) page.findViewById(R.id.recycler_grid)).getAdapter().getItemCount());
        scratch(page.findViewById(R.id.scratchcareview));
        // Once the card is scratched, the close button hides and the page finishes by itself only
        // after 2 s of fake time.
        assertEquals(View.GONE, page.findViewById(R.id.iv_close).getVisibility());
        float won = page.mScrapingCardBalance;
        assertEquals(app.getString(R.string.luckscratch_prize), ShadowToast.getTextOfLatestToast());
        assertEquals(won, LuckScratchMgr.getInstance(app).mLuckScratchBalance, 1e-4);
        assertEquals(1, times("puzzle_luck4_scratchdone"));
        assertEquals(1, times("puzzle_luck4_scratchmoney"));
        assertEquals(card.getImageName(), sp().getString("sp_key_string_luckscratch_finishedcardname", ""));
        assertEquals(5, sp().getInt("sp_key_int_luckscratch_ScratchedCardCount", 0));
        // Free scratches are unset at this point (read with a fallback of 3) and are expected to
        // be written as 2.
        assertEquals(2, sp().getInt("sp_key_int_luckscratch_freenumber", 3));
        assertFalse(page.isFinishing());
        idleFor(2000);
        assertTrue(page.isFinishing());
        dc.pause();
        lc.resume();
        // Back on the list, the scratched card must be gone from the in-memory list (15 down to
        // 14) and from the Base64-encoded, Java-serialized copy in preferences, which is decoded
        // here to compare image names.
        assertEquals(14, list.mLuckScratchListBeansList.size());
        byte[] b = Base64.decode(sp().getString("sp_key_List_luckscratch_luckScratchListBeansList", ""), 0);
        List<LuckScratchListBean> saved = (List<LuckScratchListBean>) new ObjectInputStream(new ByteArrayInputStream(b)).readObject();
        assertEquals(14, saved.size());
        for (LuckScratchListBean c : saved) assertNotEquals(card.getImageName(), c.getImageName());
        // The balance label must show the opening 50 plus the prize, and an ImageView must be the
        // last child of the content view.
        assertEquals("$ " + BalanceUtil.formatBalance(50f + won),
                ((TextView) list.findViewById(R.id.tv_money)).getText().toString());
        assertTrue(shadowOf(list.mSoundPool).wasResourcePlayed(R.raw.music_money));
        ViewGroup content = list.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof ImageView);
        assertEquals(2, times("puzzle_luck4_interstitial_show"));
        assertEquals(0, sp().getInt("sp_key_int_luckscratch_ScratchedCardCount", -1));
    }

    @Test
    public void noFreeScratchesShowsUnlockDialog() {
        // With zero free scratches the unlock dialog opens with an animated icon, and the "not
        // now" button finishes the page.
        sp().edit().putInt("sp_key_int_luckscratch_freenumber", 0).commit();
        LuckScratchDetailActivity page = openDetail(tap(openList(50f, 3f, 9f).get())).get();
        assertTrue(page.mAlertDialog.isShowing());
        assertNotNull(page.mAlertDialog.findViewById(R.id.iv_unlock).getAnimation());
        page.mAlertDialog.findViewById(R.id.tx_notnow).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void prizeRuleAndAmountRange() {
        // Balance 100, min 3, max 9. Each of ten fresh pages must hold exactly one prize cell
        // (type 2) whose money equals mScrapingCardBalance, lies between 1 and 3, and has at most
        // two decimals: 2.37 passes, 2.375 fails.
        Intent i = tap(openList(100f, 3f, 9f).get());
        for (int n = 0; n < 10; n++) {
            LuckScratchDetailActivity page = openDetail(i).get();
            assertTrue(page.mIsPrize);
            int prizes = 0;
            for (LuckScratchListDetailBean c : page.luckScratchListDetailList) {
                if (c.getType() == 2) {
                    prizes++;
                    float v = c.getMoney();
                    assertEquals(page.mScrapingCardBalance, v, 0);
                    assertTrue(v >= 1f && v <= 3f);
                    assertEquals(Math.round(v * 100) / 100f, v, 1e-6);
                }
            }
            assertEquals(1, prizes);
        }
    }

    @Test
    public void completionCountedOnce() {
        // Two full scratches plus a direct complete() call must still be counted once: the balance
        // equals one prize, there is one scratchdone event, the count is 1 and free scratches are
        // 2.
        LuckScratchDetailActivity page = openDetail(tap(openList(50f, 3f, 9f).get())).get();
        View v = page.findViewById(R.id.scratchcareview);
        scratch(v);
        scratch(v);
        page.mScratchCardView.mOnCompleteListener.complete();
        assertEquals(page.mScrapingCardBalance, LuckScratchMgr.getInstance(app).mLuckScratchBalance, 1e-4);
        assertEquals(1, times("puzzle_luck4_scratchdone"));
        assertEquals(1, sp().getInt("sp_key_int_luckscratch_ScratchedCardCount", 0));
        assertEquals(2, sp().getInt("sp_key_int_luckscratch_freenumber", 3));
    }
}
