/*
 * Keeps the per-reminder alarms armed through one daily broadcast. onReceive loads every reminder
 * from User.db and calls NotificationAlarmReceiver.setAlarm for each enabled reminder whose alarm
 * is missing. After boot it also registers its own daily alarm through setRepeatAlarm, which aims
 * 90 minutes before the earliest stored start time. isAlreadySet and cancelAlarm find that daily
 * alarm by REQUEST_CODE on this receiver.
 */
package com.obvolix.caloriecount;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.obvolix.caloriecount.database.user.UserDBAdapter;
import com.obvolix.caloriecount.object.Notification;

import java.util.ArrayList;
import java.util.Calendar;

public class RepeatAlarmReceiver extends BroadcastReceiver {
    public static final String TAG = "RepeatAlarm";
    /**
     * The daily PendingIntent targets this class. So it cannot match a NotificationAlarmReceiver
     * intent even when a reminder id equals 1000.
     */
    public static final int REQUEST_CODE = 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        //Запуск оповещений

        UserDBAdapter userDBAdapter = new UserDBAdapter(context, "User.db");
        userDBAdapter.open();
        ArrayList<Notification> notifications = userDBAdapter.getNotificationTable().getAllNotifications();
        // The database is closed before scheduling, because scheduling needs only the loaded list.
        userDBAdapter.close();
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < notifications.size(); i++) {
            Notification notification = notifications.get(i);
            NotificationAlarmReceiver notificationAlarmReceiver = new NotificationAlarmReceiver();
            // A reminder whose alarm is still pending is left alone, and disabled reminders are
            // skipped. Repeated deliveries therefore do not reschedule a pending alarm.
            if(!notificationAlarmReceiver.isAlreadySet(context, notification)){
                //Если аларм еще не установлен
                if(notification.isEnabled()) {
                    notificationAlarmReceiver.setAlarm(context, notification);
                }
            }
        }
        // The daily alarm's own intent has no action, so only the boot broadcasts reach
        // setRepeatAlarm. This re-registers the daily alarm, since alarms do not survive a reboot.
        if(intent!=null&&intent.getAction()!=null) {
            if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED") || intent.getAction().equals("android.intent.action.QUICKBOOT_POWERON")) {
               setRepeatAlarm(context);
            }
            Log.w(TAG, "Receive repeat alarm.");
        }
    }

    private void setNotificationAlarm(Notification notification) {
    }

    public void setRepeatAlarm(Context context) {
        UserDBAdapter userDBAdapter = new UserDBAdapter(context, "User.db");
        userDBAdapter.open();
        ArrayList<Notification> notifications = userDBAdapter.getNotificationTable().getAllNotifications();
        userDBAdapter.close();
        int maxStartTime = 0;
        boolean isAvailable = false;
        for (int i = 0; i < notifications.size(); i++) {
            Notification notification = notifications.get(i);
            if(maxStartTime<notification.getStartTime()) maxStartTime = notification.getStartTime();
            isAvailable = true;
        }
        // 10000 is the starting value, so any stored start time below it replaces it. The earliest
        // time is then split into hours and minutes through a temporary Notification. isAvailable
        // is true whenever the list is non-empty.
        int minStartTime = 10000;
        for (int i = 0; i < notifications.size(); i++) {
            Notification notification = notifications.get(i);
            if(minStartTime>notification.getStartTime()) minStartTime = notification.getStartTime();
            isAvailable = true;
        }
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Запуск будильника
        if(isAvailable &&alarmMgr!=null) {
            // Установка даты
            Calendar purchaseTime = Calendar.getInstance();
            //Пока в качестве будильника выбираем самое раннее значение
            Notification notificationMin = new Notification();
            notificationMin.setStartTime(minStartTime);
            purchaseTime.set(Calendar.HOUR_OF_DAY, notificationMin.getStartTimeHours());					//Часы
            purchaseTime.set(Calendar.MINUTE, notificationMin.getStartTimeMinutes());						//Минуты
            purchaseTime.set(Calendar.SECOND, 0);
            // Example: an earliest start of 07:00 gives a daily alarm at 05:30. A start of 01:00
            // gives 23:30 of the previous day, a past time that AlarmManager delivers at once
            // before repeating every 24 hours.
            purchaseTime.add(Calendar.MINUTE, -90);

            Intent intent = new Intent(context, RepeatAlarmReceiver.class);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // запуск будильника
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // All three branches make the same call. RTC does not wake the device, so the
                // broadcast arrives when the device is next awake.
                alarmMgr.setRepeating(AlarmManager.RTC, purchaseTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmMgr.setRepeating(AlarmManager.RTC, purchaseTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
            } else {
                alarmMgr.setRepeating(AlarmManager.RTC, purchaseTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
            }
            Log.w(TAG, "Repeat alarm is set. "+ Integer.toString(purchaseTime.get(Calendar.HOUR_OF_DAY))
                    + ":" + Integer.toString(purchaseTime.get(Calendar.MINUTE)));
        }
    }

    /**
     * FLAG_NO_CREATE returns null when no matching PendingIntent exists, so the check never
     * creates one.
     */
    public boolean isAlreadySet(Context context) {
        Intent intent = new Intent(context, RepeatAlarmReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE);
        if (alarmIntent == null) {
            return false;
        }
        return true;
    }

    /**
     * Отменить повторяющийся Alarm
     */
    public void cancelAlarm(Context context){
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, RepeatAlarmReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);						// Остановка будильника
        if (alarmMgr != null) {
            alarmMgr.cancel(alarmIntent);
        }
        Log.w(TAG, "Cancel repeat alarm.");
    }
}
