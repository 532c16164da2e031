// Stand-in for the JPush Android SDK's JPushInterface: it records the alias and tags it is
// given and delivers no push. Only the members the app calls are here.
package cn.jpush.android.api;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    private static String alias;
    private static Set<String> tags;

    public static void init(Context context) {
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    public static void setTags(Context context, int sequence, Set<String> newTags) {
        tags = new LinkedHashSet<String>(newTags);
    }

    /** The alias last set, null when none or deleted (for tests). */
    public static String getRecordedAlias() {
        return alias;
    }

    /** The tags last set, null when none were set yet (for tests). */
    public static Set<String> getRecordedTags() {
        return tags;
    }
}
