/*
 * Starts the game activity and runs a once-a-day reminder loop. Each launch records the launch
 * time in private shared preferences, cancels any pending reminder alarm and schedules a new one
 * 24 hours later, and that alarm broadcasts to AlarmReceiver. A daily gift is enabled on the
 * shared ZLShareEngine in two cases: the launch came from the reminder notification, which carries
 * a gcoinsbonus extra containing yes, or more than 24 hours have passed since the previously
 * stored launch time.
 */
package zl.puzzle.riveriq;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxActivity;

import zl.puzzle.zlSdk.AlarmReceiver;
import zl.puzzle.zlSdk.ZLShareEngine;

public class RiverIQ extends Cocos2dxActivity {

	protected final static String PREFS_NAME = "zl.puzzle.riveriq";
	protected static String PREFS_keyTime = "time_start";
	/**
	 * Delay in seconds, not milliseconds: 86,400 is 24 hours, added to the calendar as seconds and
	 * compared against elapsed seconds.
	 */
	protected final static int TimeDelayAlarm = 24*60*60; //sec
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		ZLShareEngine.getInstance().init(this);
		ZLShareEngine.getInstance().setLinkPlayStore("https://play.google.com/store/apps/details?id=zl.puzzle.puzzle100");
		ZLShareEngine.getInstance().setLinkMoreGame("https://play.google.com/store/apps/details?id=zl.puzzle.puzzle100");
		
		Intent intent = getIntent();
		if(intent != null)
		{
			String gcoinsbonus = intent.getStringExtra("gcoinsbonus");
			if(gcoinsbonus != null) {
				if(gcoinsbonus.contains("yes")) {
					ZLShareEngine.getInstance().setEnableGiftDay();
					System.out.println("appdebug :: gcoins gift day.");
				}
			}
			else {
				// The time-based check runs only for launches that were not opened from the
				// reminder notification.
				checkActiveNotification();
			}
		}
		
		// Must come after checkActiveNotification, because deleteAlarm overwrites the stored
		// launch time that the check reads; cancelling and then setting pushes the reminder a full
		// day forward on every launch.
		deleteAlarm();
		setupAlarm();
		
		// finish if the activity was only brought to the front
		if( ( getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT ) != 0 ) 
			finish();	
	}
	
	private void checkActiveNotification() {
		try {
			System.out.println("appdebug :: checkActiveNotification.");
			long curTime = System.currentTimeMillis();
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			// Defaulting to the current time makes elapsed zero on a first launch, so no gift is
			// granted until a time has been stored. Example: a time saved 90,000,000 ms ago gives
			// 90,000 s, above 86,400, so the gift is enabled.
			long savedTime = settings.getLong(PREFS_keyTime, curTime);
			long elapsedSeconds = (curTime - savedTime) / 1000;
			if(elapsedSeconds > TimeDelayAlarm) {
				System.out.println("appdebug :: checkActiveNotification :: yes.");
				ZLShareEngine.getInstance().setEnableGiftDay();
		        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		        // Clears the reminder AlarmReceiver posted, matched by the same tag and id.
		        mNotificationManager.cancel("notification_riveriqpuzzle", 333);
			}
			
		} catch(Exception ex) {
			
		}
	}
	
	private void deleteAlarm() {
		Intent intent = new Intent(RiverIQ.this, AlarmReceiver.class);
		// Uses the same receiver and request code 0 as setupAlarm, so it matches and cancels the
		// alarm that method scheduled.
		PendingIntent pendingIntent =  PendingIntent.getBroadcast(RiverIQ.this, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		
		//setup time count down
		try {
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			long curTime = System.currentTimeMillis();
			editor.putLong(PREFS_keyTime, curTime);
			editor.commit();
		} catch(Exception ex) {
			
		}
	}
	
	private void setupAlarm()
	{
		Intent intent = new Intent(RiverIQ.this, AlarmReceiver.class);
		PendingIntent alarmIntent =  PendingIntent.getBroadcast(RiverIQ.this, 0, intent, 0);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, TimeDelayAlarm);

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// RTC_WAKEUP fires at the wall-clock time even while the device sleeps.
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
	}
}
