package os.sdk.luckscratchsdk;

import android.app.ActivityManager;
import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import os.sdk.luckscratchsdk.service.MusicService;

public class BalanceUtil {

    /**
     * Rounds to two decimals, half up, from the value's decimal form: 2.675f gives 2.68.
     */
    public static Float formatBalance(Float balance) {
        return new BigDecimal(String.valueOf(balance)).setScale(2, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * Whether the background music is playing.
     */
    public static boolean isMusicOn(Context context) {
        return MusicService.sMediaPlayer != null && MusicService.sMediaPlayer.isPlaying();
    }

    /**
     * Whether this app has gone to the background: its process is listed with an importance other
     * than foreground. A process that is not listed counts as foreground.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (context.getPackageName().equals(info.processName)) {
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
