/*
 * Robolectric tests of reminders. NotificationActivity creates, edits, switches off and on, and
 * deletes them through a dialog and a context menu, and the results are checked in
 * NotificationTable and in the shadow AlarmManager. NotificationAlarmReceiver posts a notification
 * when a reminder is due, and RepeatAlarmReceiver sets missing reminder alarms at boot and on its
 * daily run. Alarms are told apart by the receiver class in their PendingIntent and by their
 * request code, which for a reminder alarm is the reminder's id.
 */
package com.obvolix.caloriecount.settings;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.NotificationAlarmReceiver;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.RepeatAlarmReceiver;
import com.obvolix.caloriecount.activities.NotificationActivity;
import com.obvolix.caloriecount.database.user.table.NotificationTable;
import com.obvolix.caloriecount.object.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.obvolix.caloriecount.settings.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * Robolectric builds a fresh application, and so a fresh user database, for each test. It is
     * cast to CalorieCount to reach the tables.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private NotificationTable table() {
        return ((CalorieCount) app).getUserDatabase().getNotificationTable();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Request codes of the alarms set for the given receiver. */
    private List<Integer> alarmCodes(Class<?> receiver) {
        List<Integer> codes = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // The saved intent inside each PendingIntent names its receiver class. Only alarms
            // aimed at the requested receiver are kept.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName()))
                codes.add(shadowOf(alarm.operation).getRequestCode());
        }
        return codes;
    }

    private Notification reminder(String text, int hours, int minutes, boolean enabled) {
        Notification n = new Notification();
        n.setText(text);
        // The start time is read back as minutes since midnight; for example 7:00 gives 7 * 60 =
        // 420.
        n.setStartTime(hours, minutes);
        n.setEnabled(enabled);
        // The row id from the insert is narrowed to int and used as the reminder's id. The
        // receivers' alarms and posted notifications are then looked up by that id.
        n.setId((int) table().insertNotification(n));
        return n;
    }

    private void fillDialog(NotificationActivity activity, int hours, int minuteStep, String text) {
        // The add click commits the dialog fragment through the main looper, so the looper is
        // idled before the fragment can be found by its tag.
        idle();
        DialogFragment df = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("createNotificationDF");
        ((NumberPicker) df.getDialog().findViewById(R.id.hoursPicker)).setValue(hours);
        ((NumberPicker) df.getDialog().findViewById(R.id.minutesPicker)).setValue(minuteStep);
        ((EditText) df.getDialog().findViewById(R.id.notificationText)).setText(text);
        ((android.app.AlertDialog) df.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the positive button lets the save, the alarm update and the list refresh
        // finish.
        idle();
    }

    private void tapRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, 0);
    }

    @Test
    public void remindersAreCreatedEditedSwitchedAndDeleted() {
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        idle();
        ListView list = activity.findViewById(R.id.list);

        activity.findViewById(R.id.addNotification).performClick();
        fillDialog(activity, 8, 3, "Breakfast");
        activity.findViewById(R.id.addNotification).performClick();
        fillDialog(activity, 7, 0, "Water");
        idle();

        List<Notification> rows = table().getAllNotifications();
        assertEquals(2, rows.size());
        // Water comes back first though it was added second, and the list shows the same order.
        Notification water = rows.get(0), breakfast = rows.get(1);
        assertEquals("Water", water.getText());
        assertEquals(7 * 60, water.getStartTime());
        assertEquals(8 * 60 + 15, breakfast.getStartTime());
        assertTrue(alarmCodes(NotificationAlarmReceiver.class).contains(breakfast.getId()));
        assertTrue(alarmCodes(NotificationAlarmReceiver.class).contains(water.getId()));
        // Two reminders are created, but there is just one daily RepeatAlarmReceiver alarm.
        assertEquals(1, alarmCodes(RepeatAlarmReceiver.class).size());
        assertEquals("07:00", ((TextView) list.getChildAt(0).findViewById(R.id.notificationTime)).getText().toString());

        // Edit: the row keeps its id and takes the new time and text.
        tapRow(list, 1);
        // Tapping a row opens its item menu as a dialog, and pickContextItem reads the latest
        // dialog.
        Screens.pickContextItem(R.id.edit_m);
        fillDialog(activity, 9, 6, "Late breakfast");
        Notification edited = table().getAllNotifications().get(1);
        // The edit updates the existing row: its id, and so its alarm request code, stays the
        // same.
        assertEquals(breakfast.getId(), edited.getId());
        assertEquals("Late breakfast", edited.getText());
        // 9 * 60 + 6 * 5 = 570 minutes.
        assertEquals(9 * 60 + 30, edited.getStartTime());

        tapRow(list, 1);
        // An enabled reminder's menu offers disable but not enable.
        assertFalse(Screens.offers(R.id.enable_m));
        Screens.pickContextItem(R.id.disable_m);
        assertFalse(table().getAllNotifications().get(1).isEnabled());
        assertFalse(alarmCodes(NotificationAlarmReceiver.class).contains(breakfast.getId()));

        tapRow(list, 1);
        Screens.pickContextItem(R.id.enable_m);
        assertTrue(table().getAllNotifications().get(1).isEnabled());
        assertTrue(alarmCodes(NotificationAlarmReceiver.class).contains(breakfast.getId()));

        tapRow(list, 0);
        Screens.pickContextItem(R.id.delete_m);
        assertEquals(1, table().getAllNotifications().size());
        // Deleting removes the row, cancels its alarm and leaves one list row.
        assertFalse(alarmCodes(NotificationAlarmReceiver.class).contains(water.getId()));
        assertEquals(1, list.getCount());
    }

    @Test
    public void aDueReminderIsPostedWithItsTextAndTime() {
        Calendar now = Calendar.getInstance();
        // The reminder is set for the current hour and minute, so the receiver treats it as due. A
        // reminder set three hours ahead is not posted, as the next test shows.
        Notification due = reminder("Lunch time", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);

        Intent intent = new Intent(app, NotificationAlarmReceiver.class).putExtra("notification.id", due.getId());
        app.sendBroadcast(intent);
        idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the reminder's id.
        android.app.Notification posted = shadowOf(manager).getNotification(due.getId());
        assertEquals("Lunch time", shadowOf(posted).getContentTitle().toString());
        // The content text is the reminder time as zero-padded HH:mm.
        assertEquals(String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)),
                shadowOf(posted).getContentText().toString());
        assertEquals(app.getString(R.string.notificationChannelId), posted.getChannelId());
        // A tap opens the launcher.
        assertEquals("com.obvolix.caloriepaid.activities.DiaryDayLicenseActivity",
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        // The daily re-arm is registered on the way if it was missing.
        assertEquals(1, alarmCodes(RepeatAlarmReceiver.class).size());
    }

    @Test
    public void aReminderFarFromItsTimeOrWithoutIdIsNotPosted() {
        Calendar later = Calendar.getInstance();
        // Adding 3 hours may wrap past midnight, but the start time is then still hours away from
        // now.
        later.add(Calendar.HOUR_OF_DAY, 3);
        Notification far = reminder("Dinner", later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE), true);

        app.sendBroadcast(new Intent(app, NotificationAlarmReceiver.class).putExtra("notification.id", far.getId()));
        // This broadcast carries no "notification.id" extra, so it has no reminder to post.
        app.sendBroadcast(new Intent(app, NotificationAlarmReceiver.class));
        idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Neither broadcast posts anything.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void bootReArmsEnabledRemindersAndTheDailyAlarm() {
        Notification a = reminder("Breakfast", 8, 0, true);
        Notification b = reminder("Dinner", 19, 30, true);
        Notification off = reminder("Night snack", 23, 0, false);

        // setClass makes the boot broadcast go to RepeatAlarmReceiver.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, RepeatAlarmReceiver.class));
        idle();

        List<Integer> codes = alarmCodes(NotificationAlarmReceiver.class);
        assertTrue(codes.contains(a.getId()));
        assertTrue(codes.contains(b.getId()));
        // The disabled reminder gets no alarm at boot.
        assertFalse(codes.contains(off.getId()));
        assertEquals(1, alarmCodes(RepeatAlarmReceiver.class).size());
        // Daily at the earliest reminder less 90 minutes: 06:30.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Only the daily alarm is checked here; it is recognised by
            // RepeatAlarmReceiver.REQUEST_CODE.
            if (shadowOf(alarm.operation).getRequestCode() != RepeatAlarmReceiver.REQUEST_CODE) continue;
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            // The earliest enabled start is 08:00 = 480 minutes, and 480 - 90 = 390 = 6 * 60 + 30.
            assertEquals(6 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        }
    }

    @Test
    public void dailyReArmSetsMissingAlarmsButNotItself() {
        Notification a = reminder("Breakfast", 8, 0, true);

        // A broadcast without the boot action is the daily run: it sets reminder alarms but does
        // not schedule itself.
        app.sendBroadcast(new Intent(app, RepeatAlarmReceiver.class));
        idle();

        assertEquals(1, alarmCodes(NotificationAlarmReceiver.class).size());
        assertTrue(alarmCodes(NotificationAlarmReceiver.class).contains(a.getId()));
        assertEquals(0, alarmCodes(RepeatAlarmReceiver.class).size());

        // Once the reminder has fired, the next daily run sets it for the next day.
        alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
        idle();
        assertFalse(alarmCodes(NotificationAlarmReceiver.class).contains(a.getId()));
        // The next daily run finds the reminder without an alarm and sets it again.
        app.sendBroadcast(new Intent(app, RepeatAlarmReceiver.class));
        idle();
        assertTrue(alarmCodes(NotificationAlarmReceiver.class).contains(a.getId()));
    }
}
