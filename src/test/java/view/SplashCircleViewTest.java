package view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.music.io.puzzle.gp.R;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import unity.SdkActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashCircleViewTest {
    private ActivityController<SdkActivity> game;
    private ViewGroup unity;
    private LottieAnimationView anim;

    @Before
    public void setUp() {
        SplashCircleView.requestHide = SplashCircleView.unityInited = SplashCircleView.hidesplashed = false;
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.music.io.puzzle.gp");
        assertEquals(SdkActivity.class.getName(), launch.getComponent().getClassName());
        // Stops before resume, so Unity's init is not yet reported and each test picks when it
        // happens.
        game = Robolectric.buildActivity(SdkActivity.class, launch).create().start().postCreate(null);
        // This is the FrameLayout SdkActivity sets as its content view.
        unity = (ViewGroup) ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
        anim = unity.findViewById(R.id.splash_view);
        assertNotNull(anim);
    }

    /**
     * Polls up to 100 × 50 ms = 5 s, running main-looper tasks between real sleeps, then asserts
     * the condition.
     */
    private static void waitFor(BooleanSupplier c) throws InterruptedException {
        for (int i = 0; i < 100 && !c.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(c.getAsBoolean());
    }

    private void assertHiddenOnce() throws InterruptedException {
        waitFor(() -> unity.getChildCount() == 0);
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(anim.getProgress() > 0.9f);
        assertEquals(1, ShadowLog.getLogsForTag("SdkActivity").size());
    }

    @Test
    public void hidesOnceAfterAnimationAndUnityInit() throws Exception {
        game.resume().visible();
        assertHiddenOnce();
    }

    @Test
    public void hideAskedBeforeUnityInitWaits500ms() throws Exception {
        // Visible but not resumed: the hide is requested while Unity is not yet inited, so the
        // splash must stay until resume and then take at least 500 ms more.
        game.visible();
        waitFor(() -> SplashCircleView.requestHide);
        long t = System.nanoTime();
        game.resume();
        assertEquals(1, unity.getChildCount());
        waitFor(() -> unity.getChildCount() == 0);
        assertTrue(System.nanoTime() - t >= 500_000_000L);
        assertHiddenOnce();
    }
}
