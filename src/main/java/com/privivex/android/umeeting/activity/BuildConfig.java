package com.privivex.android.umeeting.activity;

/**
 * BuildConfig类
 * 
 * <br>包含了运行模式
 * <br>true=debug模式
 * <br>false=release模式
 */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
