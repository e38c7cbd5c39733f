/*
 * Wraps android.util.Log so that messages are written only while the debug switch is on. Each
 * message gets the thread name and the first stack frame outside LogUtil appended to it.
 */
package os.sdk.luckscratchsdk.utils;

import android.util.Log;

public class LogUtil {

    /**
     * One global switch for every caller; both managers set it during their init, so the last init
     * call decides.
     */
    public static boolean isDebug;

    public static void setDebugLog(boolean isDebug) {
        LogUtil.isDebug = isDebug;
    }

    public static void d(String TAG, String msg) {
        if (isDebug) {
            Log.d(TAG, getMsgFormat(msg));
        }
    }

    public static void e(String TAG, String msg) {
        if (isDebug) {
            Log.e(TAG, getMsgFormat(msg));
        }
    }

    public static void v(String TAG, String msg) {
        if (isDebug) {
            Log.v(TAG, getMsgFormat(msg));
        }
    }

    public static void w(String TAG, String msg) {
        if (isDebug) {
            Log.w(TAG, getMsgFormat(msg));
        }
    }

    public static void i(String TAG, String msg) {
        if (isDebug) {
            Log.i(TAG, getMsgFormat(msg));
        }
    }

    /**
     * Example: msg "hi" logged from Foo.bar on the main thread gives "hi ;[ Thread:main, at
     * Foo.bar(Foo.java:40) ]".
     */
    public static String getMsgFormat(String msg) {
        StringBuffer traceInfo = new StringBuffer();
        traceInfo.append(msg).append(" ;");
        traceInfo.append(getFunctionName());
        return traceInfo.toString();
    }

    /**
     * Walks the stack from the top and skips native frames, Thread frames such as getStackTrace,
     * and LogUtil's own frames, so the first frame left is the caller of the log method. It
     * returns null if no frame is left, and getMsgFormat then appends the text "null".
     */
    public static String getFunctionName() {
        StringBuffer traceInfo = null;
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        if (sts == null) {
            return null;
        }
        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) {
                continue;
            }
            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }
            if (st.getClassName().equals(LogUtil.class.getName())) {
                continue;
            }
            traceInfo = new StringBuffer();
            traceInfo.append("[ Thread:").append(Thread.currentThread().getName());
            traceInfo.append(", at ").append(st.getClassName()).append(".").append(st.getMethodName());
            traceInfo.append("(").append(st.getFileName()).append(":").append(st.getLineNumber()).append(")").append(" ]");
            return traceInfo.toString();
        }
        return null;
    }
}
