/*
 * Lists the user's stored notifications and lets the user add, edit, enable, disable or delete
 * them. loadData refills the shared notifications list from the user database and notifies the
 * list adapter; every change calls it after writing to the database and to the alarm scheduler.
 * Adding and editing go through CreateNotificationDF, shown with this fragment as its target. The
 * dialog's arguments Bundle carries the time, the text and, when editing, the id. onActivityResult
 * reads these back to insert or update the row and to set its alarm.
 */
package com.obvolix.caloriecount.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.NotificationAlarmReceiver;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.RepeatAlarmReceiver;
import com.obvolix.caloriecount.adapter.NotificationListAdapter;
import com.obvolix.caloriecount.database.user.UserDBAdapter;
import com.obvolix.caloriecount.dialog.CreateNotificationDF;
import com.obvolix.caloriecount.object.Notification;
import com.obvolix.caloriecount.view.ColoredImageButton;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * This fragment allows you to manage notifications
 */

public class NotificationFragment extends BaseFragment {

    /**
     * Request code the dialog is shown with; onActivityResult acts only on results that carry it.
     */
    private final static int REQUEST_CREATE_NOTIFICATION = 10;

    /**
     * Backing list for listAdapter. The same instance is kept and refilled in place, so the
     * adapter always sees the current data.
     */
    private ArrayList<Notification> notifications = new ArrayList<>();

    private NotificationListAdapter listAdapter;

    private UserDBAdapter userDb;

    private Context context;

    private View v;

    private View selectedView = null;

    public static NotificationFragment newInstance() {
        Bundle args = new Bundle();

        NotificationFragment fragment = new NotificationFragment();

        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        userDb = ((CalorieCount)getActivity().getApplication()).getUserDatabase();

        v = inflater.inflate(R.layout.fragment_notification, container, false);

        // The add button is tinted with the interface colour and given the white and divider
        // background colours.
        int echeckInterfaceColor = getInterfaceColor();
        int ebackgroundWhite = ContextCompat.getColor(getContext(), R.color.background_white);
        int ebackgroundDivider = ContextCompat.getColor(getContext(), R.color.background_divider_search);

        ColoredImageButton btn = (ColoredImageButton) v.findViewById(R.id.addNotification);
        btn.setImageColor(echeckInterfaceColor);
        btn.setButtonColors(ebackgroundWhite, ebackgroundDivider, 0.2f);

        btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // A new notification starts at the current hour and minute with empty text and no
                // notification.id. onActivityResult reads the missing id as 0, which means insert.
                CreateNotificationDF df = CreateNotificationDF.newInstance();
                int hours, minutes;
                Calendar ts = Calendar.getInstance();
                hours = ts.get(Calendar.HOUR_OF_DAY);
                minutes = ts.get(Calendar.MINUTE);
                Bundle args = df.getArguments();
                args.putInt("hours", hours);
                args.putInt("minutes", minutes);
                args.putString("text", "");
                // The dialog is shown under the same tag that onActivityResult uses to find it
                // again.
                df.setTargetFragment(NotificationFragment.this, REQUEST_CREATE_NOTIFICATION);
                df.show(getFragmentManager(), "createNotificationDF");
            }
        });

        userDb = ((CalorieCount)getActivity().getApplication()).getUserDatabase();

        listAdapter = new NotificationListAdapter(context, notifications);
        ListView listView = (ListView) v.findViewById(R.id.list);
        listView.setAdapter(listAdapter);
        // A tap opens the same context menu as a long press.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                view.showContextMenu();
            }
        });
        registerForContextMenu(listView);

        // loadData needs listAdapter to exist first, because it notifies it.
        loadData();

        blockBackgroundClick(v);

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled dialog changes nothing.
        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode == REQUEST_CREATE_NOTIFICATION) {
            // Values are read back from the dialog's arguments Bundle, with the dialog found by
            // the tag it was shown under.
            CreateNotificationDF df = (CreateNotificationDF)getFragmentManager().findFragmentByTag("createNotificationDF");
            Bundle args = df.getArguments();
            int hours = args.getInt("hours");
            int minutes = args.getInt("minutes");
            String text = args.getString("text");
            int notifId = args.getInt("notification.id", 0);
            Notification notif = new Notification();
            notif.setId(notifId);
            notif.setStartTime(hours, minutes);
            notif.setText(text);
            notif.setEnabled(true);
            UserDBAdapter userDb = ((CalorieCount)getActivity().getApplication()).getUserDatabase();
            // An id of 0 means a new notification: the row is inserted and the returned id is
            // stored on the object. Any other id updates the existing row.
            if (notif.getId() == 0)
                notif.setId((int)userDb.getNotificationTable().insertNotification(notif));
            else
                userDb.getNotificationTable().updateNotification(notif);
            // The alarm for this notification is set, and the repeating alarm set again, before
            // the list reloads.
            notif.setStartTime(hours, minutes);
            (new NotificationAlarmReceiver()).setAlarm(getContext(), notif);
            (new RepeatAlarmReceiver()).setRepeatAlarm(getContext());

            loadData();
        }
    }

    private void loadData() {
        notifications.clear();
        notifications.addAll(userDb.getNotificationTable().getAllNotifications());

        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v.getId() == R.id.list) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.notification_context_menu, menu);
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // The menu position indexes notifications, the same list the adapter shows. Only one
            // of enable and disable is left, chosen by the current state.
            int index = info.position;
            if (notifications.get(index).isEnabled())
                menu.removeItem(R.id.enable_m);
            else
                menu.removeItem(R.id.disable_m);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int index = info.position;
        // Enable and disable update the row and then set or cancel its alarm. Delete cancels the
        // alarm, using the in-memory notification, before removing the row. Each action then
        // reloads the list.
        Notification notif = notifications.get(index);
        if (item.getItemId() == R.id.enable_m) {
            notif.setEnabled(true);
            userDb.getNotificationTable().updateNotification(notif);
            (new NotificationAlarmReceiver()).setAlarm(getContext(), notif);
            loadData();
        }
        else if (item.getItemId() == R.id.disable_m) {
            notif.setEnabled(false);
            userDb.getNotificationTable().updateNotification(notif);
            (new NotificationAlarmReceiver()).cancelAlarm(getContext(), notif);
            loadData();
        }
        else if (item.getItemId() == R.id.delete_m) {
            (new NotificationAlarmReceiver()).cancelAlarm(getContext(), notif);
            userDb.getNotificationTable().deleteNotification(notif);
            loadData();
        }
        else if (item.getItemId() == R.id.edit_m) {
            // Editing opens the same dialog filled with the notification's time and text, plus its
            // id, so onActivityResult updates the row rather than inserting one.
            CreateNotificationDF df = CreateNotificationDF.newInstance();
            int hours = notif.getStartTimeHours();
            int minutes = notif.getStartTimeMinutes();
            String text = notif.getText();
            Bundle args = df.getArguments();
            args.putInt("hours", hours);
            args.putInt("minutes", minutes);
            args.putString("text", text);
            args.putInt("notification.id", notif.getId());
            df.setTargetFragment(this, REQUEST_CREATE_NOTIFICATION);
            df.show(getFragmentManager(), "createNotificationDF");
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
