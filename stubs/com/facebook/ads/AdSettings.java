/*
 * Stand-in for the Facebook Audience Network settings. There is no Facebook network here, so the
 * data processing options go nowhere.
 */
package com.facebook.ads;

public class AdSettings {
    public static void setDataProcessingOptions(String[] options) {
    }
}
