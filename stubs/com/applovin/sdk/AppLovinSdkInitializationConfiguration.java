/*
 * Stand-in for AppLovin MAX (an ad service, not rebuilt here): what the SDK is started with. The
 * stand-in SDK starts the same whatever it is given.
 */
package com.applovin.sdk;

public class AppLovinSdkInitializationConfiguration {
    public static Builder builder(String sdkKey) {
        return new Builder();
    }

    public static class Builder {
        public Builder setMediationProvider(String mediationProvider) {
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration();
        }
    }
}
