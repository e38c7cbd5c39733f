package os.sdk.lucksdk.listener;

/**
 * The host's callback for the luck page address that LuckMgr fetches.
 */
public interface LuckListener {

    void getResourceUrlSuccess(String url);

    void getResourceUrlFailure(String message);
}
