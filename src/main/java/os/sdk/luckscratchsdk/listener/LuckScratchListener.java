/*
 * Callback the host implements to hear that a scratch-card screen closed, with its level.
 */
package os.sdk.luckscratchsdk.listener;

public interface LuckScratchListener {
    void scrapingCardClose(Float level);
}
