/*
 * Stand-in for AppLovin MAX (an ad service, not rebuilt here): the configuration handed to the
 * initialization listener.
 */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
