/*
 * Schedules one exact one-shot alarm per reminder and posts the reminder's notification when it
 * fires. setAlarm computes the next occurrence of the stored time and registers a broadcast keyed
 * by the reminder id. onReceive cancels the fired PendingIntent and makes sure the daily
 * RepeatAlarmReceiver alarm exists. It then shows the notification if the stored time is within 30
 * minutes of now. With the fired PendingIntent gone, isAlreadySet returns false on the next
 * RepeatAlarmReceiver pass, which calls setAlarm again for enabled reminders. The class extends
 * RepeatAlarmReceiver but overrides its onReceive without calling it.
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

public class NotificationAlarmReceiver extends RepeatAlarmReceiver {
    public static final String TAG = "NotificationAlarm";

    /**
     * This key matches AlarmReceiver's. setAlarm writes the reminder id under it, and onReceive
     * treats a missing value, read as 0, as no id.
     */
    public static final String EXTRA_NOTIFICATION_ID = "notification.id";

    private AlarmManager alarmMgr;

    @SuppressLint("WrongConstant")
    @Override
    public void onReceive(final Context context, Intent intent) {
        int id = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0);
        if(id == 0) return;
        // The one-shot alarm has fired; drop its pending intent so isAlreadySet reports it unset.
        PendingIntent firedIntent = PendingIntent.getBroadcast(context, id, new Intent(context, NotificationAlarmReceiver.class), PendingIntent.FLAG_NO_CREATE);
        // With FLAG_NO_CREATE the lookup returns null instead of creating a PendingIntent.
        // Matching ignores extras, so this plain intent with request code id finds the one
        // setAlarm registered.
        if (firedIntent != null) firedIntent.cancel();
        //Уведомление ежедневное, поэтому при каждом уведомлении проверяем, установлен ли повторяющийся аларм
        RepeatAlarmReceiver repeatAlarmReceiver = new RepeatAlarmReceiver();
        // RepeatAlarmReceiver has no instance fields, so a fresh instance serves for these calls.
        // The daily alarm is registered from the current reminder list only when no PendingIntent
        // with REQUEST_CODE exists for it.
        if(!repeatAlarmReceiver.isAlreadySet(context)){
            repeatAlarmReceiver.setRepeatAlarm(context);
        }
        Log.w(TAG, "Receive notification");
        UserDBAdapter userDBAdapter = new UserDBAdapter(context, "User.db");
        userDBAdapter.open();
        Calendar c = Calendar.getInstance();
        ArrayList<Notification> notifications = userDBAdapter.getNotificationTable().getAllNotifications();
        for (int i = 0; i < notifications.size(); i++) {
            Notification notification = notifications.get(i);
            if (notification.getId()!=id) continue;
            // From Android O a channel is required. It is created once with default importance and
            // found by getNotificationChannel on later deliveries.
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
                // The stored time, placed on today's date with the current seconds, must lie
                // strictly between now minus 30 minutes and now plus 30 minutes. Example: a 12:30
                // reminder delivered at 12:30 passes. Delivered at 13:15, the window opens at
                // 12:45 and the reminder is dropped, but the daily alarm check above has already
                // run.
                Calendar calendarMin = Calendar.getInstance();
                calendarMin.add(Calendar.MINUTE, -30);
                Calendar calendarMax = Calendar.getInstance();
                calendarMax.add(Calendar.MINUTE, 30);
                Calendar calendarNot = Calendar.getInstance();
                calendarNot.set(Calendar.HOUR_OF_DAY, notification.getStartTimeHours());
                calendarNot.set(Calendar.MINUTE, notification.getStartTimeMinutes());
                if(calendarNot.after(calendarMin) && calendarNot.before(calendarMax)) {
                    // Zero padding gives HH:mm, so hour 9 and minute 0 become "09:00".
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
                    // A tap opens the app's launcher activity when the package has one. Otherwise
                    // the notification has no tap action.
                    Intent transitionIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    if (transitionIntent != null) {
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, transitionIntent, 0);
                        builder.setContentIntent(pendingIntent);
                    }
                    // Posting under the reminder id replaces any earlier notification for the same
                    // reminder.
                    notificationManager.notify(id, builder.build());
                }
            } else {
                // On releases before O the window and content are the same, but the builder gets
                // no channel id.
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
        Intent intent = new Intent(context, NotificationAlarmReceiver.class);
        // Запрос на установку будильника
        int id = notification.getId();
        intent.putExtra(EXTRA_NOTIFICATION_ID,id);
        // The request code and the extra both carry the reminder id, which gives one PendingIntent
        // per reminder. FLAG_UPDATE_CURRENT updates an existing one rather than adding a second.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Установка даты
        Calendar currentTime = Calendar.getInstance();
        Calendar purchaseTime = Calendar.getInstance();
        purchaseTime.set(Calendar.HOUR_OF_DAY, notification.getStartTimeHours());					//Часы
        purchaseTime.set(Calendar.MINUTE, notification.getStartTimeMinutes());						//Минуты
        purchaseTime.set(Calendar.SECOND, 0);
        // A time not strictly later than now moves to tomorrow, so the trigger is always in the
        // future. Example: at 14:20, a 09:00 reminder is set for 09:00 tomorrow, while an 18:00
        // one stays today. Seconds are zeroed, but milliseconds keep the current value.
        if(purchaseTime.before(currentTime)||purchaseTime.equals(currentTime)) {
            purchaseTime.add(Calendar.DAY_OF_YEAR, 1);
        }
        // запуск будильника
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From M, setExactAndAllowWhileIdle fires at the exact time even in Doze. KitKat and
            // later use setExact, and older versions use set. Each call is one-shot, so only
            // another setAlarm call re-arms it.
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, purchaseTime.getTimeInMillis(), alarmIntent);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, purchaseTime.getTimeInMillis(), alarmIntent);
        } else {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, purchaseTime.getTimeInMillis(), alarmIntent);
        }
        Log.w(TAG, "Set notification "+Integer.toString(purchaseTime.get(Calendar.HOUR_OF_DAY))
                +" "+ Integer.toString(purchaseTime.get(Calendar.MINUTE))
                +" "+ Integer.toString(purchaseTime.get(Calendar.DAY_OF_MONTH)));
    }

    /**
     * Отменить Alarm для напоминания
     */
    public void cancelAlarm(Context context, Notification notification){
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NotificationAlarmReceiver.class);
        // The intent carries no extra, but PendingIntent matching ignores extras. So this matches
        // the reminder's alarm by component and request code, and AlarmManager drops it.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, notification.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);						// Остановка будильника
        if (alarmMgr != null) {
            alarmMgr.cancel(alarmIntent);
        }
    }

    /**
     * Checks with FLAG_NO_CREATE whether a PendingIntent for this reminder's id still exists,
     * without ever creating one. onReceive cancels the fired intent, so after a delivery this
     * returns false until setAlarm runs again.
     */
    public boolean isAlreadySet(Context context, Notification notification) {
        Intent intent = new Intent(context, NotificationAlarmReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, notification.getId(), intent, PendingIntent.FLAG_NO_CREATE);
        if (alarmIntent == null) {
            return false;
        }
        return true;
    }
}
