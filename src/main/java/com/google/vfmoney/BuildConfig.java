package com.google.vfmoney;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
