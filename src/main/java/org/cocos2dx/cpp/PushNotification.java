/*
 * Schedules local reminder notifications with AlarmManager, and also acts as the broadcast
 * receiver those alarms target, turning each one into a posted notification.
 * updateContendLocalNotifications fills the shared static message pools, and setupAllNotifications
 * reads them to arm alarms whose request codes count up from 0. It then stores the next unused
 * code in numberOfNotifications, which is the range CancelAllNotifications walks. The pools must
 * therefore be filled before scheduling, and a scheduling pass sets what a later cancel reaches.
 * On boot completion, onReceive rebuilds the schedule instead of posting. getIntegerForKey reads
 * an int preference, converting other stored types.
 */
package org.cocos2dx.cpp;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import block.puzzle.woody.origin.fill.jigsaw.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;

public class PushNotification extends BroadcastReceiver {
    public static final String NOTIFICATION_CHANNEL_ID = "Wood1";
    public static final String TAG = "PushNotification";
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";
    /**
     * Starts at 15 before any scheduling pass. Each pass overwrites it with the next unused id, so
     * a shorter new schedule also shortens the range later cancels cover.
     */
    public static int numberOfNotifications = 15;
    /**
     * Both pools stay null until updateContendLocalNotifications runs, and setupAllNotifications
     * skips a pool that is null or empty.
     */
    public static String[] dailyRemindStr;
    public static String[] checkRankRemindStr;

    public static final String[] arrDailyRemind = {
            "\uD83C\uDF1FWakey-Wakey! Let's exercise your brain! \uD83D\uDC83",
            "\uD83C\uDF24Good morning! How are you today? \uD83E\uDD17",
            "\uD83D\uDCDA Studies show that playing puzzle helps keep your brain healthy \u2618\uFE0F\uD83D\uDC93\uD83C\uDF40",
            "9\uFE0F5\uFE0F% of players said that they had better memory when they hit 5,000 points.\n\uD83D\uDE0EDo you agree with them? \uD83D\uDC40",
            "\uD83D\uDCDAStudies show that playing puzzle everyday can help improve your memory \uD83D\uDE18",
            "\uD83D\uDCDAStudies show that playing puzzle can make your brain smarter \uD83D\uDE31",
            "\uD83C\uDF24Good morning, my dear!\n\uD83D\uDC90Let's have an energetic day \u2764\uFE0F",
            "\uD83C\uDF08It's time to 'wake-up' the mind with Woody Origin \uD83D\uDC96\n\uD83D\uDCDAStudies show that it does a better job than coffee \uD83D\uDE0D",
            "\uD83C\uDF3FWoody Origin is not just a game\u2618\uFE0F\n\uD83C\uDFC0It\u2019s a sport for your brain \u26BD",
            "\uD83C\uDF1FThere's no time to be bored \uD83D\uDC40\n\uD83E\uDD18Let\u2019s play & have fun with Woody Origin \uD83D\uDE1D",
            "\u2B50\uFE0F\uD83C\uDF1F\u2728Rise n' shine! Woody Origin is waiting for you \uD83E\uDD17",
            "\u2714\uFE0FDo you know?\nMillions of people play Woody Origin after they awake \uD83D\uDE18",
            "\u2600\uFE0FAre you awake? \uD83D\uDC40\nJoin millions of players who are enjoying Woody Origin right now \u2764\uFE0F",
            "\uD83D\uDCDAStudies show that playing puzzle can increase your IQ significantly \uD83D\uDE80 \uD83C\uDF89",
            "\uD83D\uDE0DRelax & have fun \uD83D\uDE18\n\uD83D\uDE4CPlay Woody Origin to make your work day easier \uD83D\uDC83",
            "\uD83C\uDFC6Daily challenge: Clear 5\uFE0Flines at once and see what happens \uD83D\uDE0B",
            "\uD83D\uDC4DDaily tip: Always keep space for big blocks to hit new high score \u2B50\uD83C\uDFC6\u2B50",
            "\uD83C\uDFC6Daily challenge: Can you clear ALL the blocks in the board? \uD83D\uDE31",
            "\uD83D\uDCDANew studies show that playing puzzle after waking up can boost your energy in the morning \uD83C\uDF24\uD83D\uDE80 \uD83C\uDF89",
            "\uD83D\uDC40Worried about your memory? \uD83E\uDD14\n\uD83D\uDE4C Play Woody Origin everyday to keep your brain healthy \uD83D\uDC96",
            "\uD83D\uDCDAStudies show that while puzzles stimulate the brain, they also relax it \uD83D\uDC9E\n\u2618\uFE0FKeep calm & play Woody Origin now \uD83E\uDD17",
            "\uD83D\uDCDAStudies show that when you try to put together a block puzzle, you harness both the brainpowers \uD83D\uDE31",
            "\u2600\uFE0FWakey, wakey, eggs and bakey! \uD83C\uDF73\n\uD83C\uDF08It's time to exercise your brain \uD83E\uDD17",
    };

    /**
     * With true, it appends three lines built from the native best score to the 23 fixed daily
     * messages, giving 26, and replaces the four rank reminders. With false, it points
     * dailyRemindStr at the fixed array and leaves checkRankRemindStr as it was.
     */
    public static void updateContendLocalNotifications(boolean needAddUserScore) {
        if (needAddUserScore) {
            int scorePlayer = Utility.getBestScore();
            String[] scoreDailyRemindStr = new String[] {
                    String.format("Amazing! \uD83C\uDFC6Your best now: %d \n \uD83D\uDE0DAre you on top of the leaderboard? Check it now \u2714\uFE0F", scorePlayer),
                    String.format("Fantastic! \uD83C\uDFC6Your best now: %d \n \uD83D\uDE09Curious about your ranking? Check it now \u2714\uFE0F", scorePlayer),
                    String.format("Brilliant! \uD83C\uDFC6Your best now: %d \n \uD83E\uDD14Can you hit NEW HIGH SCORE today? \uD83D\uDC40", scorePlayer),
            };

            String checkRankStr = String.format("\uD83D\uDC8CReminder! \uD83C\uDFC6Your best now: %d \n\uD83D\uDE0DAre you on top of the leaderboard? Check it now \u2714\uFE0F", scorePlayer);
            String checkRankStr1 = String.format("\uD83D\uDC8CReminder! \uD83C\uDFC6Your best now: %d \n\uD83D\uDE09Curious about your ranking? Check it now \u2714\uFE0F", scorePlayer);
            String checkRankStr2 = String.format("\uD83D\uDC8CReminder! \uD83C\uDFC6Your best now: %d \n\uD83E\uDD14Can you hit NEW HIGH SCORE today? \uD83D\uDC40", scorePlayer);
            String checkRankStr3 = String.format("\uD83D\uDC8CReminder! \uD83C\uDFC6Your best now: %d \n\uD83C\uDFAFBreak your own record today \uD83D\uDC83", scorePlayer);

            // copyOf pads the three new slots with null. The arraycopy then fills indexes 23 to 25
            // with the score lines.
            dailyRemindStr = Arrays.copyOf(arrDailyRemind, arrDailyRemind.length + scoreDailyRemindStr.length);
            System.arraycopy(scoreDailyRemindStr, 0, dailyRemindStr, arrDailyRemind.length, scoreDailyRemindStr.length);

            checkRankRemindStr = new String[]{
                    checkRankStr,
                    checkRankStr1,
                    checkRankStr2,
                    checkRankStr3
            };
        } else {
            // This shares the array object rather than copying it, so a write into dailyRemindStr
            // would also change arrDailyRemind.
            dailyRemindStr = arrDailyRemind;
        }
    }

    /**
     * Sets the trigger to hour:minute:00 today, moved forward by addDay days. If that moment is
     * already past, it returns id unchanged and consumes nothing; otherwise it arms a wake-up
     * alarm and returns id + 1. For example, at 10:00 a call with addDay 0, hour 8 and minute 30
     * schedules nothing and returns the same id.
     */
    public static int SetNotification(Context context, int id, String title, String message, int addDay, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.DATE, addDay);

        if (calendar.before(Calendar.getInstance())) {
            return id;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, PushNotification.class);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("id", id);
        // The id doubles as the request code. A later call with the same id therefore updates this
        // pending intent's extras and replaces its alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

        ++id;
        return id;
    }

    /**
     * Unlike SetNotification, it has no past-time check, fires delayMs after now and always
     * consumes the id. getIdentifier gives 0 for the icon when no drawable with that name exists.
     */
    public static int SetNotificationDelayMs(Context context, int id, long delayMs, String title, String message) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, PushNotification.class);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("id", id);

        int icon = context.getResources().getIdentifier("ic_action_name", "drawable",
                context.getPackageName());
        intent.putExtra("icon", icon);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs, pendingIntent);

        ++id;
        return id;
    }

    public static void SetupAllNotifications(Context context) {
        setupAllNotifications(context, true);
    }

    /**
     * PendingIntent matching ignores extras, so this intent with the same component and request
     * code finds the alarm set under that id whatever its title or message.
     */
    public static void CancelPendingNotification(int id, Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, PushNotification.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Covers ids 0 to numberOfNotifications - 1, which matches the ids both scheduling methods
     * hand out, since each starts at 0 and counts up by one.
     */
    public static void CancelAllNotifications(Context context) {
        for (int i = 0; i < numberOfNotifications; ++i) {
            CancelPendingNotification(i, context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only BOOT_COMPLETED is handled specially, because alarms are cleared by a reboot. Every
        // other intent, including the actionless alarm intents, falls through to posting a
        // notification.
        if (null != intent.getAction())
        {
            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
            {
                // Passing false keeps checkRankRemindStr as it is. Unless a true call already ran
                // in this process, that value is null, so only the daily 08:30 reminders come
                // back.
                updateContendLocalNotifications(false);
                setupAllNotifications(context, false);
                return;
            }
        }

        int id = intent.getIntExtra("id", 0);
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");

        String packageName = context.getPackageName();
        Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // The receiver's context is not an activity, so starting the launch activity from it needs
        // NEW_TASK.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_action_name);
        builder.setContentTitle(title)
                .setContentText(message)
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26. Creating a channel whose id already exists keeps that
        // channel's importance, light and vibration settings, so the values here take effect only
        // the first time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.CYAN);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            builder.setCategory("NOTIFICATION_CHANNEL_NAME");

            notificationManager.createNotificationChannel(mChannel);
        }

        // Because every reminder is posted under the fixed id 900, each one replaces any earlier
        // reminder still showing.
        notificationManager.notify(900, builder.build());
    }

    /**
     * Reads key from the shared preferences file and falls back to converting the stored value
     * when getInt throws because the key holds another type. For example, "42" gives 42, 3.9f
     * gives 3 and true gives 1. false, a missing key or any other type gives defaultValue.
     */
    public static int getIntegerForKey(Context context, String key, int defaultValue) {
        int ret;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        try {
            ret = settings.getInt(key, defaultValue);
        }
        catch (Exception e) {
            e.printStackTrace();
            Map<String, ?> data = settings.getAll();
            Object obj = data.get(key);

            if (obj instanceof String) {
                // A non-numeric string such as "abc" makes parseInt throw NumberFormatException,
                // and that exception leaves this method.
                ret = Integer.parseInt(obj.toString());
            }
            else if (obj instanceof Float) {
                ret = ((Float)obj).intValue();
            }
            else if (obj instanceof Boolean && (Boolean) obj) {
                ret = 1;
            }
            else {
                return defaultValue;
            }
        }

        return ret;
    }

    /**
     * Ids restart at 0 on every pass, which matches the range the preceding cancel cleared. Each
     * slot picks a random message, so the same text can repeat across days.
     */
    public static void setupAllNotifications(Context context, boolean needAddUserScore) {
        int id = 0;
        String title = context.getString(R.string.app_name);
        if (dailyRemindStr != null && dailyRemindStr.length > 0) {
            // This loop covers eight 08:30 alarms with day offsets 0 to 7. For example, at 09:00
            // today's slot is already past and consumes no id, so the alarms for days 1 to 7 get
            // ids 0 to 6.
            for (int i = 1; i <= 8; i++) {
                id = SetNotification(context, id, title, dailyRemindStr[new Random().nextInt(dailyRemindStr.length)], i - 1, 8, 30);
            }
        }

        if (checkRankRemindStr != null && checkRankRemindStr.length > 0) {
            int currentDate = Calendar.getInstance().get(Calendar.DATE);
            // A 15:00 alarm on day i of this month for i = today, today+5, ... up to the 25th; the
            // day offset from today is i - currentDate. For example, on the 3rd, i takes 3, 8, 13,
            // 18 and 23. Today's slot is skipped if 15:00 has passed. From the 26th onward the loop
            // does not run.
            for (int i = currentDate; i <= 25; i+=5) {
                id = SetNotification(context, id, title, checkRankRemindStr[new Random().nextInt(checkRankRemindStr.length)], i - currentDate, 15, 0);
            }
        }
        // This records the next unused id, so the following CancelAllNotifications cancels exactly
        // the alarms armed here.
        numberOfNotifications = id;
    }

    /**
     * Schedules every pooled message in order, each 10 seconds after the previous one, because the
     * delay accumulates. After a true content update that is 26 daily and 4 rank messages, so the
     * last fires 300 seconds from now and numberOfNotifications becomes 30.
     */
    public static void testAllNotification(Context context) {
        int id = 0;
        int delay = 0;
        String title = context.getString(R.string.app_name);
        if (dailyRemindStr != null) {
            for (int i = 0; i < dailyRemindStr.length; i++) {
                delay += 10000;
                id = SetNotificationDelayMs(context, id, delay, title, dailyRemindStr[i]);
            }
        }

        if (checkRankRemindStr != null) {
            for (int i = 0; i < checkRankRemindStr.length; i++) {
                delay += 10000;
                id = SetNotificationDelayMs(context, id, delay, title, checkRankRemindStr[i]);
            }
        }
        numberOfNotifications = id;
    }
}
