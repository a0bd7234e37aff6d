/*
 * Shows notification entries in a list, one row each with the text, a zero-padded start time and
 * the entry id. getView reuses recycled rows and sets the text colors in both states so a disabled
 * entry's gray never carries over to an enabled one. getItem returns the Notification at a
 * position from the list passed in, which is used directly rather than copied.
 */
package com.obvolix.caloriecount.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.object.Notification;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class NotificationListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Notification> itemsList;
    private DecimalFormat dec1;

    public NotificationListAdapter(Context context, ArrayList<Notification> list){
            this.context = context;
            this.itemsList = list;

        DecimalFormatSymbols decSymbol = new DecimalFormatSymbols();
        decSymbol.setDecimalSeparator('.');
        // Built with '.' as the decimal separator; getView makes no use of it.
        dec1 = new DecimalFormat("0.0", decSymbol);
    } // NotificationListAdapter


    @Override
    public int getCount() {
        return itemsList.size();
    } // getCount


    @Override
    public Notification getItem(int position) {
        return itemsList.get(position);
    } // getItem


    @Override
    public long getItemId(int position) {
        return 0;
    } // getItemId


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        context.getResources();

        // A fresh row is inflated only when no recycled view is available.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.notification_line, null);
        }

        Notification item = itemsList.get(position);
        TextView tv = (TextView) convertView.findViewById(R.id.notificationText);
        TextView timeView = (TextView) convertView.findViewById(R.id.notificationTime);
        // The id is written into its own text view, so the row carries the entry's id along with
        // its text and time.
        TextView idText = (TextView) convertView.findViewById(R.id.notificationId);

        tv.setText(item.getText());

        int hour = item.getStartTimeHours();
        int minute = item.getStartTimeMinutes();

        // Hour and minute are each padded to two digits: hour 7 and minute 5 become "07:05", while
        // 14 and 30 stay "14:30".
        StringBuilder time = new StringBuilder();
        if (hour < 10) {
            time.append("0");
        }
        time.append(Integer.toString(hour));
        time.append(":");

        if (minute < 10) {
            time.append("0");
        }
        time.append(Integer.toString(minute));
        timeView.setText(time.toString());

        idText.setText(Integer.toString(item.getId()));

        // Enabled entries use the income text color and disabled ones the divider color; both
        // views are set in each branch because rows are recycled.
        if (item.isEnabled()){
            tv.setTextColor(ContextCompat.getColor(context, R.color.text_income_calorie));
            timeView.setTextColor(ContextCompat.getColor(context, R.color.text_income_calorie));
        }
        else{
            tv.setTextColor(ContextCompat.getColor(context, R.color.background_divider));
            timeView.setTextColor(ContextCompat.getColor(context, R.color.background_divider));
        }

        return convertView;
    } // getView


}
