/*
 * Builds ad event names by appending a fixed suffix to the shared eventBuffer, logging the result
 * through LogUtil.d and trimming the buffer back so the next call starts from the same prefix.
 * eventBuffer must be assigned before any log method runs, and must start with a prefix as long as
 * gameName.
 */
package os.sdk.luckscratchsdk;

import os.sdk.luckscratchsdk.utils.LogUtil;

//广告打点列表
public class AdEventNames {
    public static String gameName = "gameName";
    public static StringBuffer eventBuffer;

    public static void logEvent(String eventName) {
        LogUtil.d("EventName", "logEvent: " + eventName);
    }

    public static String logLeavePageStay() {
        String eventName = eventBuffer.append("_luck4_leavepage_stay").toString();
        logEvent(eventName);
        // With gameName "gameName" (8 chars), "gameName_luck4_leavepage_stay" is cut back to
        // "gameName" here.
        eventBuffer.delete(gameName.length(), eventBuffer.length());
        return eventName;
    }

    public static String logBannerShow() {
        String eventName = eventBuffer.append("_luck4_banner_show").toString();
        logEvent(eventName);
        eventBuffer.delete(gameName.length(), eventBuffer.length());
        return eventName;
    }

    public static String logInterstitialShow() {
        String eventName = eventBuffer.append("_luck4_interstitial_show").toString();
        logEvent(eventName);
        eventBuffer.delete(gameName.length(), eventBuffer.length());
        return eventName;
    }

    public static String logVideoShow() {
        String eventName = eventBuffer.append("_luck4_video_show").toString();
        logEvent(eventName);
        eventBuffer.delete(gameName.length(), eventBuffer.length());
        return eventName;
    }
}
