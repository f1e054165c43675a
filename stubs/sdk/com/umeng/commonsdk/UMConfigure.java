package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for Umeng's analytics SDK (not served by any registry): it records that the app
 * pre-initialised and initialised it, and sends nothing anywhere.
 */
public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean preInitialized;
    private static boolean initialized;

    private UMConfigure() {
    }

    /** Called at each start of the app, so a start begins uninitialised. */
    public static void preInit(Context context, String appKey, String channel) {
        preInitialized = true;
        initialized = false;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initialized = preInitialized;
    }

    public static boolean isInit() {
        return initialized;
    }
}
