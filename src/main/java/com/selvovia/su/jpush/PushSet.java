package com.selvovia.su.jpush;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * Binds push messages to the signed-in user (alias = user id) and to the schools of their
 * students (one tag per school id).
 */
public class PushSet {
    private static final int SEQUENCE = 1;
    private Context context;

    public PushSet(Context context) {
        this.context = context;
    }

    public void setAlias(String alias) {
        JPushInterface.setAlias(context, SEQUENCE, alias);
    }

    /**
     * Removes the alias, so a signed-out device gets no user's messages.
     */
    public void setAlias() {
        JPushInterface.deleteAlias(context, SEQUENCE);
    }

    /**
     * tags is a comma list such as "3,7,3"; the set keeps each school once. "" clears the tags.
     */
    public void setTag(String tags) {
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String tag : tags.split(",")) {
            if (!tag.isEmpty()) {
                tagSet.add(tag);
            }
        }
        JPushInterface.setTags(context, SEQUENCE, tagSet);
    }
}
