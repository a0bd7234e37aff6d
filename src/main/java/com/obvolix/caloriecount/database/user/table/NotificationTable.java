/*
 * Stores the user's reminders, each holding a text, an integer start time and an enabled flag.
 * Inserts let SQLite assign _id, and updates and deletes find the row by the Notification's id.
 * getAllNotifications returns every reminder sorted by StartTime.
 */
package com.obvolix.caloriecount.database.user.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvolix.caloriecount.object.Notification;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class NotificationTable {
    /**
     * Unlike the other table classes, the table name is private here.
     */
    private static final String tableName = "Notification";
    private SQLiteDatabase database;

    private final String[] tableColumns = {
            Column.id,
            Column.text,
            Column.startTime,
            Column.enabled
    };

    private DecimalFormat dec6;

    public NotificationTable(SQLiteDatabase database) {
        this.database = database;

        DecimalFormatSymbols dfSymbols = new DecimalFormatSymbols();
        dfSymbols.setDecimalSeparator('.');
        dec6 = new DecimalFormat("0.000000", dfSymbols);
    }

    public ArrayList<Notification> getAllNotifications() {
        ArrayList<Notification> notificationList = new ArrayList<>();

        // Rows come back sorted by StartTime ascending, so reminders are listed in start order.
        Cursor notifications = database.query(tableName, tableColumns, null, null, null, null, Column.startTime);
        if (notifications.moveToFirst()) {
            for (int j=0; j < notifications.getCount(); j++) {
                int id = notifications.getInt(notifications.getColumnIndex(Column.id));
                String text = notifications.getString(notifications.getColumnIndex(Column.text));
                int startTime = notifications.getInt(notifications.getColumnIndex(Column.startTime));
                // Enabled is stored as an integer; any value above 0 reads as true.
                boolean enabled = notifications.getInt(notifications.getColumnIndex(Column.enabled)) > 0;
                // All four columns have already been read, so advancing before building the
                // Notification does not mix data from two rows.
                notifications.moveToNext();

                Notification notification = new Notification();
                notification.setId(id);
                notification.setText(text);
                notification.setStartTime(startTime);
                notification.setEnabled(enabled);

                notificationList.add(notification);
            }
        }

        notifications.close();
        return notificationList;
    }

    /**
     * _id is not put, so SQLite assigns it; the new row id is returned, or -1 if the insert fails.
     */
    public long insertNotification(Notification notification) {
        ContentValues values = new ContentValues();
        values.put(Column.text, notification.getText());
        values.put(Column.startTime, notification.getStartTime());
        values.put(Column.enabled, notification.isEnabled());

        return database.insert(tableName, null, values);
    }

    /**
     * Deletes the row whose _id equals the Notification's id; an unknown id removes nothing.
     */
    public void deleteNotification(Notification notification) {
        String[] whereArgs = new String[] {Integer.toString(notification.getId())};
        database.delete(tableName, Column.id + " = ?", whereArgs);
    }

    /**
     * Overwrites text, start time and enabled flag on the row with this id; _id itself is left
     * unchanged.
     */
    public void updateNotification(Notification notification) {
        ContentValues values = new ContentValues();
        values.put(Column.text, notification.getText());
        values.put(Column.startTime, notification.getStartTime());
        values.put(Column.enabled, notification.isEnabled());

        String[] whereArgs = new String[] {Integer.toString(notification.getId())};
        database.update(tableName, values, Column.id + " = ?", whereArgs);
    }

    private static class Column {
        public static final String id = "_id";
        public static final String text = "Text";
        public static final String startTime = "StartTime";
        public static final String enabled = "Enabled";
    }
}
