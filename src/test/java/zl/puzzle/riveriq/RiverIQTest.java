/*
 * Drives the RiverIQ activity under Robolectric through its launcher intent and checks what it
 * leaves behind: the screen-on window flag, finishing when brought to front, a daily reminder
 * alarm, the notification AlarmReceiver posts, and when ZLShareEngine reports a gift day. Each
 * test clears the engine singleton first, then reads results back through Robolectric shadows of
 * the alarm and notification managers and through the shared preferences where the activity stores
 * its start time. Helpers launch the activity, plant a start time and post the reminder directly,
 * so later launches can be seen keeping or cancelling it.
 */
package zl.puzzle.riveriq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import zl.puzzle.zlSdk.AlarmReceiver;
import zl.puzzle.zlSdk.ZLShareEngine;

@RunWith(RobolectricTestRunner.class)
public class RiverIQTest {
	private static final String TAG = "notification_riveriqpuzzle";
	private static final long DAY_MS = 86400 * 1000L;

	private Application app;
	private NotificationManager notifications;
	private AlarmManager alarms;

	@Before
	public void setUp() throws Exception {
		// the engine is one per process; every test starts as a fresh process would
		Field instance = ZLShareEngine.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		// Clearing the static field makes the next getInstance build a new engine, so a gift-day
		// flag set in one test cannot show up in giftDay() in another.
		instance.set(null, null);
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	private Intent launcherIntent() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage("zl.puzzle.riveriq");
		assertNotNull(intent);
		return intent;
	}

	private Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> type =
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		// setup() runs the activity through create, start and resume, so tests see either a
		// resumed activity or one that finished during onCreate.
		return controller.setup().get();
	}

	private void storeStartTime(long time) {
		app.getSharedPreferences(RiverIQ.PREFS_NAME, 0).edit().putLong(RiverIQ.PREFS_keyTime, time).commit();
	}

	private long storedStartTime() {
		return app.getSharedPreferences(RiverIQ.PREFS_NAME, 0).getLong(RiverIQ.PREFS_keyTime, -1);
	}

	private void postReminder() {
		// The receiver is called directly, with no alarm, so a reminder is already showing before
		// the launch; tag and id 333 are what later tests check for being kept or cancelled.
		new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
		assertNotNull(shadowOf(notifications).getNotification(TAG, 333));
	}

	private boolean giftDay() {
		return ZLShareEngine.getInstance().isEnableGiftDay();
	}

	@Test
	public void launcherIntentStartsRiverIQAndKeepsScreenOn() throws Exception {
		Activity activity = launch(launcherIntent());

		assertTrue(activity instanceof RiverIQ);
		assertTrue(activity.isResumed());
		assertFalse(activity.isFinishing());
		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void launchBroughtToFrontFinishes() throws Exception {
		Intent intent = launcherIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

		assertTrue(launch(intent).isFinishing());
	}

	@Test
	public void eachLaunchArmsOneReminderADayAhead() throws Exception {
		long before = System.currentTimeMillis();
		launch(launcherIntent());
		long after = System.currentTimeMillis();

		List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		assertEquals(1, scheduled.size());
		ScheduledAlarm alarm = scheduled.get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The trigger must lie one day past the launch window: with before = t and after = t + 3,
		// it falls within t + DAY_MS to t + 3 + DAY_MS.
		assertTrue(alarm.getTriggerAtMs() >= before + DAY_MS && alarm.getTriggerAtMs() <= after + DAY_MS);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
		long started = storedStartTime();
		assertTrue(started >= before && started <= after);

		// The pause lets currentTimeMillis advance, so the second trigger and start time can be
		// strictly later; the count staying at 1 shows the new alarm replaced the first instead of
		// adding to it.
		Thread.sleep(5);
		launch(launcherIntent());
		scheduled = shadowOf(alarms).getScheduledAlarms();
		assertEquals(1, scheduled.size());
		assertTrue(scheduled.get(0).getTriggerAtMs() > alarm.getTriggerAtMs());
		assertTrue(storedStartTime() > started);
	}

	@Test
	public void firedReminderPostsGiftNotificationThatReopensRiverIQ() throws Exception {
		launch(launcherIntent());
		ScheduledAlarm alarm = shadowOf(alarms).getScheduledAlarms().get(0);
		alarm.operation.send();
		// send() only queues the broadcast; idling the main looper delivers it to AlarmReceiver
		// before the notification is read.
		shadowOf(Looper.getMainLooper()).idle();

		Notification notification = shadowOf(notifications).getNotification(TAG, 333);
		assertNotNull(notification);
		assertEquals("River IQ", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("You have been received a gift 3 Gcoins.",
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		PendingIntent content = notification.contentIntent;
		assertTrue(shadowOf(content).isActivityIntent());
		Intent opened = shadowOf(content).getSavedIntent();
		assertEquals(RiverIQ.class.getName(), opened.getComponent().getClassName());
		assertEquals("yes", opened.getStringExtra("gcoinsbonus"));
	}

	@Test
	public void launchOverADayAfterTheLastGivesGiftDayAndClearsReminder() throws Exception {
		// This is one minute short of a day, so the launch must not count as a new day and must
		// leave the reminder showing.
		storeStartTime(System.currentTimeMillis() - DAY_MS + 60000);
		postReminder();
		launch(launcherIntent());
		assertFalse(giftDay());
		assertNotNull(shadowOf(notifications).getNotification(TAG, 333));

		// The start time is rewritten because the first launch stored the current time; a day and
		// a minute back gives a gift day and cancels the reminder.
		storeStartTime(System.currentTimeMillis() - DAY_MS - 60000);
		launch(launcherIntent());
		assertTrue(giftDay());
		assertNull(shadowOf(notifications).getNotification(TAG, 333));
	}

	@Test
	public void openingFromReminderGivesGiftDayOnlyWithYes() throws Exception {
		// The start time is over a day old, yet a gcoinsbonus of "no" gives no gift day and keeps
		// the reminder, so when the extra is present it decides, not the elapsed time.
		storeStartTime(System.currentTimeMillis() - DAY_MS - 60000);
		postReminder();
		launch(launcherIntent().putExtra("gcoinsbonus", "no"));
		assertFalse(giftDay());
		assertNotNull(shadowOf(notifications).getNotification(TAG, 333));

		// The launch just before this one stored the current time, so only the "yes" extra can
		// make this a gift day.
		launch(launcherIntent().putExtra("gcoinsbonus", "yes"));
		assertTrue(giftDay());
	}
}
