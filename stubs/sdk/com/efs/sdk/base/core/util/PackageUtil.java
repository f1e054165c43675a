package com.efs.sdk.base.core.util;

import android.content.Context;

/**
 * Stand-in for the package helper of Umeng's APM SDK (not served by any registry).
 */
public final class PackageUtil {
    private PackageUtil() {
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
