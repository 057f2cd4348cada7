/*
 * Stand-in for AppLovin MAX (an ad service, not rebuilt here): the SDK's settings.
 */
package com.applovin.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings are only stored for reading back; nothing here acts on them, unlike the real SDK.
 */
public class AppLovinSdkSettings {
    private final Map<String, String> extraParameters = new HashMap<>();
    private boolean muted;
    private String userIdentifier;

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public Map<String, String> getExtraParameters() {
        return extraParameters;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }
}
