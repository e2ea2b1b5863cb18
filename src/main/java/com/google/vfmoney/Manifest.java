/*
 * Defines one permission-name constant, formed from the package name plus JPUSH_MESSAGE.
 */
package com.google.vfmoney;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.google.vfmoney.permission.JPUSH_MESSAGE";
    }
}
