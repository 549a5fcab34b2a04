/*
 * Handles the daily alarm broadcast by posting a notification. Tapping it reopens the game
 * activity with the gcoinsbonus extra set to yes, which makes that activity enable the gift day.
 */
package zl.puzzle.zlSdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import zl.puzzle.riveriq.R;
import zl.puzzle.riveriq.RiverIQ;

public class AlarmReceiver extends BroadcastReceiver {
	private String defaultMessage = "You have been received a gift 3 Gcoins.";
	@Override
	public void onReceive(Context context, Intent intent) {

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    
	    Intent mIntent = new Intent(context, RiverIQ.class);
	    mIntent.putExtra("gcoinsbonus", "yes");
	    // FLAG_CANCEL_CURRENT discards any existing matching pending intent before creating this
	    // one, so the extra it delivers is the one set here.
	    PendingIntent appIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle("River IQ");
		builder.setContentText(defaultMessage);
		builder.setSmallIcon(R.drawable.icon);
		builder.setContentIntent(appIntent);
		// Removes the notification once the user taps it.
		builder.setAutoCancel(true);
    	Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    	builder.setSound(defaultSoundUri);
		
		Notification mNotification = builder.build();
		// This tag and id must match the ones RiverIQ cancels, so that its time-based check can
		// clear this notification.
		mNotificationManager.notify("notification_riveriqpuzzle", 333, mNotification);

	}
}
