/*
 * Stand-in for SafeDK's build-time hook. The tool is not part of this build, so the hook does
 * nothing.
 */
package com.safedk.android.internal;

import android.content.Context;

public class DexBridge {
    public static void appClassOnCreateBefore(Context context) {
    }
}
