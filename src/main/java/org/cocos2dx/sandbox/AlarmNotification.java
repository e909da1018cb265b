/*
 * Schedules a chain of three reminder notifications at local midnights and restores the pending
 * one after a reboot. resetAlarm starts the chain through createAlarmIntent, which sets a
 * wall-clock alarm broadcasting the custom action with a stage key and saves that key and time in
 * shared preferences. onReceive sends that broadcast to receiveAlarm, which posts the notification
 * and then either arms and saves the next stage or clears the saved data after the third. On boot,
 * receiveBoot hands the saved key and time back to createAlarmIntent.
 */
package org.cocos2dx.sandbox;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.renroto.thesandbox.android.R;

import java.util.Calendar;

public class AlarmNotification extends BroadcastReceiver 
{
	/**
	 * Also the default read when the intent extra or the saved preference is absent, so it means
	 * "no alarm" and is never scheduled.
	 */
	private static final int ERROR_ALARM_KEY = 0;
	/**
	 * Stage keys are compared numerically in receiveAlarm, so they must stay in ascending order
	 * ending at THIRD_ALARM_KEY.
	 */
	private static final int FIRST_ALARM_KEY = 1;
	private static final int SECOND_ALARM_KEY = 2;
	private static final int THIRD_ALARM_KEY = 3;
	
	private static final String SHARED_PREFERENCES_NAME = "ALARM_SAVE";
	private static final String SHARED_PREFERENCES_KEY_KEY = "__SHARED_PREFERENCES_KEY_KEY__";
	private static final String SHARED_PREFERENCES_TIME_KEY = "__SHARED_PREFERENCES_TIME_KEY__";
	
	public static String ALARM_KEY = "__ALARM_KEY__";
	
	/**
	 * Removing both entries makes a later receiveBoot read ERROR_ALARM_KEY and schedule nothing.
	 */
	private static void clearAlarmData(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.remove(SHARED_PREFERENCES_KEY_KEY);
		editor.remove(SHARED_PREFERENCES_TIME_KEY);
		editor.apply();
	}
	
	private static void createAlarmIntent(Context context, int alarmKey, long alarmTime) {
		if(alarmKey == ERROR_ALARM_KEY) {
			Log.e("AlarmNotification", "Failed to identify alarm!");
			return;
		}
		
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
		
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
        // The action must match the string onReceive tests, or the broadcast is ignored.
        Intent intent = new Intent("org.cocos2dx.sandbox.AlarmNotification");
		intent.putExtra(ALARM_KEY, alarmKey);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this
        // action; extras take no part in intent matching, so at most one stage is pending.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		alarmManager.cancel(pendingIntent);
        // RTC uses wall-clock time and does not wake the device; a time already in the past fires
        // at once.
        alarmManager.set(AlarmManager.RTC, alarmTime, pendingIntent);
		
		// Alarms do not survive a reboot, so this saved copy lets receiveBoot set it again.
		saveAlarmData(context, alarmKey, alarmTime);
	}
    
	private void receiveAlarm(Context context, Intent intent) {
		int alarmKey = intent.getIntExtra(ALARM_KEY, ERROR_ALARM_KEY);
		if(alarmKey == ERROR_ALARM_KEY) {
			Log.e("AlarmNotification", "Failed to identify alarm!");
			return;
		}
		
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        
		Intent notificationIntent = new Intent(context, sandbox.class);

		Resources resources = context.getResources();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent)
        		.setSmallIcon(R.drawable.icon)
        		.setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(resources.getString(R.string.notification_title))
                .setContentText(resources.getString(R.string.notification_message));
        
        Notification notification = builder.build();

        // Fixed ID 1, so each reminder replaces the previous one instead of stacking.
        notificationManager.notify(1, notification);

		// Stages 1 and 2 arm the next stage; stage 3 ends the chain by clearing the saved record.
		if(alarmKey < THIRD_ALARM_KEY) {
			Calendar selectedDate = Calendar.getInstance();
			selectedDate.setTimeInMillis(System.currentTimeMillis());
			selectedDate.set(Calendar.HOUR_OF_DAY, 0);
			selectedDate.set(Calendar.MINUTE, 0);
			selectedDate.set(Calendar.SECOND, 0);
			selectedDate.set(Calendar.MILLISECOND, 0);
			// Starts from the next local midnight. First alarm at midnight D+1 leads to the second
			// at D+1 plus 3 days (D+4). That one leads to the third 8 days later (D+12). Days, not
			// hours, so each alarm stays at local midnight when the clocks change.
			selectedDate.add(Calendar.DAY_OF_MONTH, 1);
			
			switch(alarmKey) {
			case FIRST_ALARM_KEY:
				alarmKey = SECOND_ALARM_KEY;
				selectedDate.add(Calendar.DAY_OF_MONTH, 2);
				break;
			case SECOND_ALARM_KEY:
				alarmKey = THIRD_ALARM_KEY;
				selectedDate.add(Calendar.DAY_OF_MONTH, 7);
				break;
			default:
				alarmKey = ERROR_ALARM_KEY;
				break;
			}

			// Reuses the received intent, so its action still matches onReceive; only the stage
			// extra is overwritten.
			intent.putExtra(ALARM_KEY, alarmKey);
			
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	        alarmManager.set(AlarmManager.RTC, selectedDate.getTimeInMillis(), alarmIntent);
			
			saveAlarmData(context, alarmKey, selectedDate.getTimeInMillis());
		} else
			clearAlarmData(context);
	}
	
	/**
	 * With nothing saved the key defaults to ERROR_ALARM_KEY and no alarm is set; a saved time
	 * that passed while the device was off fires right away.
	 */
	private void receiveBoot(Context context, Intent intent) {
		SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		int alarmKey = prefs.getInt(SHARED_PREFERENCES_KEY_KEY, ERROR_ALARM_KEY);
		long alarmTime = prefs.getLong(SHARED_PREFERENCES_TIME_KEY, 0);
		createAlarmIntent(context, alarmKey, alarmTime);
	}
	
	/**
	 * Restarts the chain at stage 1 at the next local midnight, replacing any pending stage;
	 * called at 15:30 on day D it schedules 00:00 on D+1.
	 */
	public static void resetAlarm(Context context) {
		Calendar selectedDate = Calendar.getInstance();
		selectedDate.setTimeInMillis(System.currentTimeMillis());
		selectedDate.set(Calendar.HOUR_OF_DAY, 0);
		selectedDate.set(Calendar.MINUTE, 0);
		selectedDate.set(Calendar.SECOND, 0);
		selectedDate.set(Calendar.MILLISECOND, 0);
		selectedDate.add(Calendar.DAY_OF_MONTH, 1);
		
		createAlarmIntent(context, FIRST_ALARM_KEY, selectedDate.getTimeInMillis());
	}
	
	private static void saveAlarmData(Context context, int alarmKey, long alarmTime) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt(SHARED_PREFERENCES_KEY_KEY, alarmKey);
		editor.putLong(SHARED_PREFERENCES_TIME_KEY, alarmTime);
		editor.apply();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// The custom action is matched ignoring case, the boot action exactly; any other action
		// does nothing.
		if(action.equalsIgnoreCase("org.cocos2dx.sandbox.AlarmNotification"))
			receiveAlarm(context, intent);
		else if(action.equals(Intent.ACTION_BOOT_COMPLETED))
			receiveBoot(context, intent);
	}
}
