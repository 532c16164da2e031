/*
 * Holds the JPush message permission name as a string constant.
 */
package com.selvovia.su;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.selvovia.su.permission.JPUSH_MESSAGE";
    }
}
