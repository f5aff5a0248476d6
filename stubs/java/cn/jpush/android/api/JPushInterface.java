/*
 * Stand-in for the JPush push service: keeps the stopped state, the alias and the tags in memory
 * so the app's logout runs. Push delivery is not rebuilt, so this stand-in never shows a
 * notification; a push reaches the app's receiver as the service's broadcast ACTION_MESSAGE_RECEIVED.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

    /** The broadcast a custom message arrives by, and its extras (EXTRA_EXTRA is a JSON text). */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static boolean pushStopped;
    private static String alias;
    private static Set<String> tags = new HashSet<String>();

    public static synchronized boolean isPushStopped(Context context) {
        return pushStopped;
    }

    /** A null alias or null tags leave that part as it is; an empty alias clears the alias. */
    public static synchronized void setAliasAndTags(Context context, String alias, Set<String> tags) {
        if (alias != null) {
            JPushInterface.alias = alias;
        }
        if (tags != null) {
            JPushInterface.tags = new HashSet<String>(tags);
        }
    }

    public static synchronized void stopPush(Context context) {
        pushStopped = true;
    }

    /** Nothing to clear: no JPush notification is ever shown here. */
    public static void clearAllNotifications(Context context) {
    }
}
