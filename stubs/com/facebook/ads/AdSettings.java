/*
 * Stand-in for the Facebook Audience Network settings: keeps the data processing options.
 */
package com.facebook.ads;

public class AdSettings {
    private static String[] dataProcessingOptions;

    public static void setDataProcessingOptions(String[] options) {
        dataProcessingOptions = options;
    }
}
