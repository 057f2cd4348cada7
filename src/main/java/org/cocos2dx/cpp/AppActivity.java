package org.cocos2dx.cpp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

import sonar.systems.frameworks.MAX.MAXAds;

/**
 * The launcher activity. Hosts the game and hands the activity and its lifecycle to the ads
 * framework.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Both fields point at the most recently created activity. They are set in onCreate and never
     * cleared.
     */
    public static Context context;
    private static AppActivity instance;
    private static MAXAds maxAds;

    public static AppActivity getInstance() {
        return instance;
    }

    /**
     * The ads framework that the game calls.
     */
    public static MAXAds getMAXAds() {
        // Null until the first onCreate has run.
        return maxAds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The ads framework gets the activity only after super.onCreate. SetActivity must come
        // before its onCreate, and Init comes last.
        super.onCreate(savedInstanceState);
        instance = this;
        context = this;

        maxAds = new MAXAds();
        maxAds.SetActivity(this);
        maxAds.onCreate(savedInstanceState);
        maxAds.Init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every lifecycle callback calls super first and then forwards the same event to the ads
        // framework.
        maxAds.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        maxAds.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        maxAds.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        maxAds.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        maxAds.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        maxAds.onActivityResult(requestCode, resultCode, data);
    }

    // The C++ game pauses and resumes its audio.
    public static native void PauseUserMusic();

    /**
     * Implemented on the C++ side; a Java call goes straight into the game.
     */
    public static native void ResumeUserMusic();

    // Tells the C++ game that ad consent and the ads SDK start are done.
    public native void onATTFlowComplete();
}
