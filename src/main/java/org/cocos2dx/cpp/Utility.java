/*
 * Static helpers that report the default locale string and wrap PushNotification's cancel and
 * reschedule calls against AppActivity.getInstance(), discarding any exception. They also declare
 * a native best-score getter that the score reminders use.
 */
package org.cocos2dx.cpp;

import java.util.Locale;

public class Utility {

    private static final String TAG = "Utility";

    public static String getLanguageJNI() {
        String lang = Locale.getDefault().toString();

        // Only the exact string "zh_CN" is changed, becoming "zh_CNHans". Others such as "en_US"
        // or "zh_TW" pass through unchanged.
        if (lang.compareTo("zh_CN") == 0) {
            lang += "Hans";
        }

        return lang;
    }

    public static void setupLocalNotifications()
    {
        // Cancelling first clears the alarms of the previous pass before scheduling restarts ids
        // at 0. Any exception ends both steps silently.
        try {
            PushNotification.CancelAllNotifications(AppActivity.getInstance());
            PushNotification.SetupAllNotifications(AppActivity.getInstance());
        }
        catch (Exception e) {
        }
    }

    public static void cancelLocalNotifications()
    {
        try {
            PushNotification.CancelAllNotifications(AppActivity.getInstance());
        }
        catch (Exception e) {
        }
    }

    public static void updateContendLocalNotifications() {
        PushNotification.updateContendLocalNotifications(true);
    }

    /**
     * The implementation is supplied by native code through JNI.
     */
    public static native int getBestScore();
}
