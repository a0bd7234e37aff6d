/*
 * Posts a reminder notification when its alarm broadcast arrives, and registers or cancels a daily
 * repeating alarm that sends that broadcast. setAlarm builds a broadcast PendingIntent that
 * carries the reminder id as both its request code and an extra. When AlarmManager fires it,
 * onReceive reads the id back and loads every reminder from User.db. For the reminder with that
 * id, it shows a notification only if the stored time of day is within 30 minutes of now.
 * cancelAlarm rebuilds a matching PendingIntent from the same id to remove the alarm.
 */
package com.obvolix.caloriecount;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.obvolix.caloriecount.database.user.UserDBAdapter;
import com.obvolix.caloriecount.object.Notification;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmReceiver extends BootReceiver {

    /**
     * setAlarm writes the reminder id under this key and onReceive reads it back.
     * NotificationAlarmReceiver uses the same key string.
     */
    public static final String EXTRA_NOTIFICATION_ID = "notification.id";

    private AlarmManager alarmMgr;

    @SuppressLint("WrongConstant")
    @Override
    public void onReceive(final Context context, Intent intent) {
        // A missing extra reads as 0. So a broadcast without an id, or a reminder whose id is 0,
        // never produces a notification.
        int id = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0);
        if(id == 0) return;
        Log.d("Alarm","onReceive");
        UserDBAdapter userDBAdapter = new UserDBAdapter(context, "User.db");
        userDBAdapter.open();
        Calendar c = Calendar.getInstance();
        ArrayList<Notification> notifications = userDBAdapter.getNotificationTable().getAllNotifications();
        for (int i = 0; i < notifications.size(); i++) {
            Notification notification = notifications.get(i);
            if (notification.getId()!=id) continue;
            // From Android O a notification must name a channel. The channel is looked up by its
            // resource id and created with default importance the first time. Later calls find it
            // and reuse it.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
                if(notificationManager==null) return;
                String notPushId = context.getString(R.string.notificationChannelId);
                String notificationChannelName = context.getString(R.string.notificationChannelName);
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel(notPushId);
                if (notificationChannel == null) {
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    notificationChannel = new NotificationChannel(notPushId, notificationChannelName, importance);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                // The window uses three calendars taken at the current instant: now minus 30
                // minutes, now plus 30 minutes, and today's date with the reminder's hour and
                // minute but the current seconds. Both comparisons are strict. Example: a 08:00
                // reminder delivered at 08:10 gives 07:40 < 08:00 < 08:40, so it shows. Delivered
                // at 09:00, the window starts at 08:30 and nothing is posted.
                Calendar calendarMin = Calendar.getInstance();
                calendarMin.add(Calendar.MINUTE, -30);
                Calendar calendarMax = Calendar.getInstance();
                calendarMax.add(Calendar.MINUTE, 30);
                Calendar calendarNot = Calendar.getInstance();
                calendarNot.set(Calendar.HOUR_OF_DAY, notification.getStartTimeHours());
                calendarNot.set(Calendar.MINUTE, notification.getStartTimeMinutes());
                if(calendarNot.after(calendarMin) && calendarNot.before(calendarMax)) {
                    // The time is formatted as HH:mm with zero padding, so hour 7 and minute 5
                    // give "07:05". This string is the notification body, and the reminder text is
                    // its title.
                    int hour = notification.getStartTimeHours();
                    StringBuilder stringBuilder = new StringBuilder();
                    if (hour < 10)
                        stringBuilder.append("0");
                    stringBuilder.append(Integer.toString(hour));
                    stringBuilder.append(":");
                    int minute = notification.getStartTimeMinutes();
                    if (minute < 10)
                        stringBuilder.append("0");
                    stringBuilder.append(Integer.toString(minute));
                    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notPushId)
                            .setSmallIcon(R.drawable.ic_addfood)
                            .setContentText(stringBuilder.toString())
                            .setContentTitle(notification.getText())
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri);
                    // A tap opens the app's launch activity. If the package has none, the
                    // notification is posted without a tap action.
                    Intent transitionIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    if (transitionIntent != null) {
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, transitionIntent, 0);
                        builder.setContentIntent(pendingIntent);
                    }
                    // The reminder id is also the notification id, so a later post for the same
                    // reminder replaces the earlier one on screen.
                    notificationManager.notify(id, builder.build());
                }
            } else {
                // Before O the builder takes no channel. The window test and content are the same
                // as in the branch above.
                Calendar calendarMin = Calendar.getInstance();
                calendarMin.add(Calendar.MINUTE, -30);
                Calendar calendarMax = Calendar.getInstance();
                calendarMax.add(Calendar.MINUTE, 30);
                Calendar calendarNot = Calendar.getInstance();
                calendarNot.set(Calendar.HOUR_OF_DAY, notification.getStartTimeHours());
                calendarNot.set(Calendar.MINUTE, notification.getStartTimeMinutes());
                if(calendarNot.after(calendarMin) && calendarNot.before(calendarMax)) {
                    int hour = notification.getStartTimeHours();
                    StringBuilder stringBuilder = new StringBuilder();
                    if (hour < 10)
                        stringBuilder.append("0");
                    stringBuilder.append(Integer.toString(hour));
                    stringBuilder.append(":");
                    int minute = notification.getStartTimeMinutes();
                    if (minute < 10)
                        stringBuilder.append("0");
                    stringBuilder.append(Integer.toString(minute));
                    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.ic_addfood)
                            .setContentText(stringBuilder.toString())
                            .setContentTitle(notification.getText())
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri);
                    Intent transitionIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    if (transitionIntent != null) {
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, transitionIntent, 0);
                        builder.setContentIntent(pendingIntent);
                    }
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(id, builder.build());
                }
            }

        }
        userDBAdapter.close();
    }

    /**
     * Установить Alarm для напоминания
     */
    public void setAlarm(Context context, Notification notification){
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Запрос на установку будильника
        int id = notification.getId();
        intent.putExtra(EXTRA_NOTIFICATION_ID,id);
        // One PendingIntent exists per reminder because the id is its request code.
        // FLAG_UPDATE_CURRENT updates the extras of an existing one instead of adding a second.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Установка даты
        Calendar currentTime = Calendar.getInstance();
        // The first trigger is today at the stored hour and minute, with seconds zeroed, and the
        // day is never advanced. Example: a 09:00 reminder set at 14:00 gets a trigger in the
        // past, which AlarmManager delivers at once. That delivery falls outside onReceive's
        // window, and the alarm next fires at 09:00 the following day.
        Calendar purchaseTime = Calendar.getInstance();
        purchaseTime.set(Calendar.HOUR_OF_DAY, notification.getStartTimeHours());					//Часы
        purchaseTime.set(Calendar.MINUTE, notification.getStartTimeMinutes());						//Минуты
        purchaseTime.set(Calendar.SECOND, 0);
        // запуск будильника
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // All three version branches make the same call: a wake-up alarm on wall-clock time
            // that repeats every 24 hours.
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, purchaseTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, purchaseTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
        } else {
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, purchaseTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
        }
        Log.d("Alarm","setAlarm");
    }

    /**
     * Отменить Alarm для напоминания
     */
    public void cancelAlarm(Context context, Notification notification) {
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        // The intent carries no extra, but PendingIntent matching ignores extras. So the same
        // component and request code still match the PendingIntent that setAlarm registered.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, notification.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);						// Остановка будильника
        if (alarmMgr != null) {
            alarmMgr.cancel(alarmIntent);
        }
    }
}
