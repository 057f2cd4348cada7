/*
 * Robolectric tests of the local reminder notifications, with the best score fixed at 4321. They
 * cover building the reminder lines, scheduling them as AlarmManager alarms, cancelling, firing
 * one alarm into a posted notification, rescheduling after boot, the test-all schedule, reading
 * stored integers, and the language tag. Each test starts from reset statics and a freshly
 * launched AppActivity. Alarms are read back from the shadow AlarmManager, and each alarm's
 * message comes from the intent saved in its PendingIntent.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CppGame.ShadowAppActivity.class, CppGame.ShadowUtility.class})
public class PushNotificationTest {
    // JUnit builds a new instance per test, so this captures the locale before the test changes
    // it, and tearDown puts it back.
    private final Locale defaultLocale = Locale.getDefault();
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        CppGame.reset();
        // Set after reset, which zeroes it; the assertions below look for this exact number in the
        // text.
        CppGame.bestScore = 4321;
        // setup() takes the activity through create, start and resume, so the ads framework and
        // statics are in place before each test.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Locale.setDefault(defaultLocale);
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static Intent intentOf(ScheduledAlarm alarm) {
        // The intent stored when the alarm's PendingIntent was made; its extras hold the message
        // and the id.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    private static Calendar at(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    @Test
    public void updateBuildsDailyAndRankLinesWithTheBestScore() {
        Utility.updateContendLocalNotifications();

        // 26 daily lines: the 23 fixed ones copied in order, followed by 3 that quote the best
        // score.
        assertEquals(26, PushNotification.dailyRemindStr.length);
        assertArrayEquals(PushNotification.arrDailyRemind, Arrays.copyOf(PushNotification.dailyRemindStr, 23));
        for (int i = 23; i < 26; i++) {
            assertTrue(PushNotification.dailyRemindStr[i].contains("Your best now: 4321"));
        }
        // Four rank lines, all with the same fixed prefix and all quoting the score.
        assertEquals(4, PushNotification.checkRankRemindStr.length);
        for (String line : PushNotification.checkRankRemindStr) {
            assertTrue(line.startsWith("\uD83D\uDC8CReminder!") && line.contains("Your best now: 4321"));
        }
    }

    @Test
    public void setupCancelsEarlierAlarmsThenSetsTheDailyAndRankSlots() {
        Utility.updateContendLocalNotifications();
        // Fills the alarm manager with 30 test alarms first. Setup must cancel every one of them,
        // because any that remained would fail the 8:30 and 15:00 time checks below.
        PushNotification.testAllNotification(activity);
        assertEquals(30, alarms().size());

        // Taken before setup, so every scheduled time must fall strictly after it.
        Calendar now = Calendar.getInstance();
        Utility.setupLocalNotifications();

        List<Integer> days = new ArrayList<>();
        List<Integer> rankDays = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms()) {
            Calendar time = at(alarm.getTriggerAtMs());
            assertTrue(time.after(now));
            ids.add(shadowOf(alarm.operation).getRequestCode());
            String message = intentOf(alarm).getStringExtra("message");
            // Hour 8 alarms are the daily slots and must be at 8:30. Every other alarm must be a
            // rank slot in hour 15 of the current month.
            if (time.get(Calendar.HOUR_OF_DAY) == 8) {
                assertEquals(30, time.get(Calendar.MINUTE));
                assertTrue(Arrays.asList(PushNotification.dailyRemindStr).contains(message));
                days.add(time.get(Calendar.DAY_OF_YEAR));
            } else {
                assertEquals(15, time.get(Calendar.HOUR_OF_DAY));
                assertEquals(now.get(Calendar.MONTH), time.get(Calendar.MONTH));
                assertTrue(Arrays.asList(PushNotification.checkRankRemindStr).contains(message));
                rankDays.add(time.get(Calendar.DATE));
            }
        }
        // Whether 8:30 has passed today decides the daily count: 7 if so, otherwise 8, with today
        // included. For example, at 09:00, 9*60+0 = 540 ≥ 510, so 7 are expected.
        boolean todayPassed = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) >= 8 * 60 + 30;
        assertEquals(todayPassed ? 7 : 8, days.size());
        Calendar lastDay = Calendar.getInstance();
        // Comparing by day of year keeps this check valid when the seventh day falls in the next
        // month.
        lastDay.add(Calendar.DATE, 7);
        assertTrue(days.contains(lastDay.get(Calendar.DAY_OF_YEAR)));
        // A 15:00 slot on today, today+5, ... up to the 25th; today's is left out once 15:00 has passed.
        List<Integer> expectedRankDays = new ArrayList<>();
        // Example on the 7th at 16:00: days 7, 12, 17 and 22 are tried, and 7 is dropped because
        // 15:00 has passed, giving [12, 17, 22]. On the 26th or later the list is empty.
        for (int day = now.get(Calendar.DATE); day <= 25; day += 5) {
            if (day > now.get(Calendar.DATE) || now.get(Calendar.HOUR_OF_DAY) < 15) {
                expectedRankDays.add(day);
            }
        }
        // The comparison is ordered, so the rank alarms must appear in ascending day order.
        assertEquals(expectedRankDays, rankDays);
        // The stored count must equal the alarms actually set. Since every id below the count must
        // appear, the request codes are exactly 0 to count−1, each used once.
        assertEquals(alarms().size(), PushNotification.numberOfNotifications);
        for (int id = 0; id < ids.size(); id++) {
            assertTrue(ids.contains(id));
        }
    }

    @Test
    public void cancelRemovesTheScheduledAlarms() {
        Utility.updateContendLocalNotifications();
        Utility.setupLocalNotifications();
        // At least the 7 daily alarms exist, whatever the time of day.
        assertTrue(alarms().size() >= 7);

        // Cancelling must clear every alarm, including the rank slots.
        Utility.cancelLocalNotifications();

        assertEquals(0, alarms().size());
    }

    @Test
    public void firedAlarmPostsTheNotificationThatOpensTheGame() throws Exception {
        Utility.updateContendLocalNotifications();
        Utility.setupLocalNotifications();
        ScheduledAlarm alarm = alarms().get(0);

        // Sending the alarm's PendingIntent acts as the alarm firing; idling the looper lets the
        // resulting work run.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under the fixed id 900, and the manager must hold only
        // that one.
        Notification notification = shadowOf(manager).getNotification(900);
        assertEquals(PushNotification.NOTIFICATION_CHANNEL_ID, notification.getChannelId());
        assertEquals("Block Puzzle", notification.extras.getString(Notification.EXTRA_TITLE));
        // The alarm's message must appear as the big-text body.
        assertEquals(intentOf(alarm).getStringExtra("message"),
                notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Tapping the notification must open AppActivity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void bootCompletedReschedulesWithTheFixedLinesOnly() {
        // No update call comes first, so the statics hold their reset values. Every rescheduled
        // alarm must carry one of the 23 fixed daily lines, with no score or rank line.
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(alarms().size() >= 7);
        for (ScheduledAlarm alarm : alarms()) {
            assertTrue(Arrays.asList(PushNotification.arrDailyRemind).contains(intentOf(alarm).getStringExtra("message")));
        }
        assertEquals(alarms().size(), PushNotification.numberOfNotifications);
    }

    @Test
    public void testAllNotificationFiresEveryLineTenSecondsApart() {
        // Builds the 26 daily and 4 rank lines, 30 in all, which the test-all call then schedules.
        Utility.updateContendLocalNotifications();

        PushNotification.testAllNotification(activity);

        assertEquals(30, PushNotification.numberOfNotifications);
        List<String> lines = new ArrayList<>(Arrays.asList(PushNotification.dailyRemindStr));
        lines.addAll(Arrays.asList(PushNotification.checkRankRemindStr));
        long first = alarms().get(0).getTriggerAtMs();
        for (ScheduledAlarm alarm : alarms()) {
            Intent intent = intentOf(alarm);
            int id = intent.getIntExtra("id", -1);
            assertEquals(lines.get(id), intent.getStringExtra("message"));
            // The id extra indexes the daily lines followed by the rank lines, and each id fires
            // 10 s after id 0. For example, id 23, the first score line, fires at first + 230000
            // ms.
            assertEquals(first + 10000L * id, alarm.getTriggerAtMs());
        }
        assertEquals(30, alarms().size());
    }

    @Test
    public void getIntegerForKeyConvertsOtherStoredTypes() {
        // The preferences file that getIntegerForKey reads, with one key for each stored type.
        activity.getSharedPreferences("Cocos2dxPrefsFile", 0).edit()
                .putInt("int", 7).putString("string", "42").putFloat("float", 3.9f)
                .putBoolean("true", true).putBoolean("false", false).putLong("long", 9L).commit();

        assertEquals(7, PushNotification.getIntegerForKey(activity, "int", -1));
        // A numeric string is parsed, a float is truncated (3.9 gives 3), and true becomes 1.
        // False, a long, and a missing key all return the default of -1.
        assertEquals(42, PushNotification.getIntegerForKey(activity, "string", -1));
        assertEquals(3, PushNotification.getIntegerForKey(activity, "float", -1));
        assertEquals(1, PushNotification.getIntegerForKey(activity, "true", -1));
        assertEquals(-1, PushNotification.getIntegerForKey(activity, "false", -1));
        assertEquals(-1, PushNotification.getIntegerForKey(activity, "long", -1));
        assertEquals(-1, PushNotification.getIntegerForKey(activity, "missing", -1));
    }

    @Test
    public void languageMarksSimplifiedChineseOnly() {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        // Simplified Chinese gets Hans appended to zh_CN, while Traditional Chinese keeps the
        // plain zh_TW tag.
        assertEquals("zh_CNHans", Utility.getLanguageJNI());
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        assertEquals("zh_TW", Utility.getLanguageJNI());
    }
}
