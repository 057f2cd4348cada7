/*
 * Installs multidex support when the base context attaches, then on creation logs, runs a bridge
 * hook before the framework's onCreate, and stores the application context in a static field that
 * getAppContext returns.
 */
package org.cocos2dx.cpp;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class ExtendApplication extends Application {
    public static Context context;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public static Context getAppContext() {
        return context;
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lorg/cocos2dx/cpp/ExtendApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        // Until this assignment runs, getAppContext returns null unless other code has set the
        // public field.
        context = getApplicationContext();
    }
}
