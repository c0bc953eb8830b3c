package com.normetor.ottfs.player;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String LIBRARY_PACKAGE_NAME = "com.normetor.ottfs.player";
}
