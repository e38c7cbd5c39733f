package luck.sdk.core.event;

/**
 * Event name prefix. Until setAppName runs, the prefix is empty and an event name is the bare
 * suffix, e.g. "_luck3_entry_click".
 */
public class EventNames {

    public static String appName = "";
    public static StringBuffer eventBuffer = new StringBuffer();

    public static void setAppName(String name) {
        appName = name;
        eventBuffer = new StringBuffer(name);
    }
}
