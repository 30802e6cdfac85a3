package com.prineto;

public final class BuildConfig {
    public static final boolean REPORT_CRASH = false;
}
