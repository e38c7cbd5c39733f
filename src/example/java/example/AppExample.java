/*
 * Runs the scratch and luck SDKs end to end inside one Robolectric test. It builds the game's
 * launcher activity, opens the scratch list from it, and prints the list's card count and balance.
 * It then asks the luck SDK for a resource URL, waits for either callback, and opens the luck draw
 * page. Robolectric records the activities the game starts but does not launch them, so each one
 * is taken from the shadow's started-activity queue. The resource server is started before the
 * resource request and stopped only after the draw page has been opened.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import luck.server.LuckResourceServer;
import os.sdk.luckscratchsdk.R;
import os.sdk.luckscratchsdk.activity.LuckScratchListActivity;
import os.sdk.luckscratchsdk.manager.LuckScratchMgr;
import os.sdk.lucksdk.listener.LuckListener;
import os.sdk.lucksdk.manager.LuckMgr;
import unity.SdkActivity;

/**
 * The start: does the host's part under Robolectric. It launches the game's launcher activity,
 * then makes the game's calls into the scratch SDK and the luck SDK and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    @Test
    public void start() throws Exception {
        // Robolectric's MediaPlayer needs to be told about the media it plays.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        // setup() takes the activity through create, start and resume, so its views and SDK hooks
        // exist before the managers are called.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SdkActivity game = Robolectric.buildActivity(SdkActivity.class, launcher).setup().get();
        System.out.println("opened: " + game.getClass().getName());

        LuckScratchMgr scratch = LuckScratchMgr.getInstance(game);
        scratch.instanceInithWithDelegate(true, level -> System.out.println("scrapingCardClose: " + level));
        scratch.showLuckScratch(12.345f, 3f, 9f);
        // This pops the intent that showLuckScratch started from the game's queue; the page itself
        // has not been created yet.
        Intent listIntent = shadowOf(game).getNextStartedActivity();
        System.out.println("opened: " + listIntent.getComponent().getClassName());
        // The page is built from that same intent, so it sees whatever extras showLuckScratch put
        // there.
        ActivityController<LuckScratchListActivity> list =
                Robolectric.buildActivity(LuckScratchListActivity.class, listIntent).setup();
        RecyclerView cards = list.get().findViewById(R.id.recycler_list);
        TextView money = list.get().findViewById(R.id.tv_money);
        System.out.println("cards: " + cards.getAdapter().getItemCount() + ", balance: " + money.getText());
        list.get().finish();
        // The lifecycle is driven down to destroy so that the page's onPause, onStop and onDestroy
        // teardown actually run.
        list.pause().stop().destroy();

        LuckResourceServer server = LuckResourceServer.start(18765);
        // A count of one lets whichever callback arrives first release the wait. The await at 75
        // also returns after 10 s if neither arrives, and its result is not checked, so the run
        // goes on either way.
        CountDownLatch answered = new CountDownLatch(1);
        LuckMgr luck = LuckMgr.getInstance(game);
        luck.instanceInithWithDelegate(true, new LuckListener() {
            @Override
            public void getResourceUrlSuccess(String url) {
                System.out.println("getResourceUrlSuccess: " + url);
                answered.countDown();
            }

            @Override
            public void getResourceUrlFailure(String message) {
                System.out.println("getResourceUrlFailure: " + message);
                answered.countDown();
            }
        });
        luck.getEventEntryRes();
        answered.await(10, TimeUnit.SECONDS);
        luck.showLuckDraw(5);
        // getIntExtra prints 0 for an extra that is missing.
        Intent drawIntent = shadowOf(game).getNextStartedActivity();
        System.out.println("opened: " + drawIntent.getComponent().getClassName()
                + " (type " + drawIntent.getIntExtra("Intent_Web_type", 0)
                + ", level " + drawIntent.getIntExtra("Intent_Web_level", 0) + ")");
        luck.onDestory();
        server.stop();
        // Idling runs any main-looper tasks posted during teardown before the test returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
