// Small replacement for the bigkoo Android-PickerView library, which can't be had here: a dialog
// with a DatePicker (and a 24-hour TimePicker for Type.ALL) that hands the chosen Date back.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    /**
     * Only two types exist here, while the library also has others such as hours and minutes
     * alone; anything but ALL gives a date-only dialog.
     */
    public enum Type {
        ALL, YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private final AlertDialog dialog;
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(context);
        layout.addView(datePicker);
        timePicker = type == Type.ALL ? new TimePicker(context) : null;
        if (timePicker != null) {
            timePicker.setIs24HourView(true);
            layout.addView(timePicker);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(layout);
        // The library shows its own wheel columns, not the platform's DatePicker and TimePicker in
        // an AlertDialog.
        dialog = new AlertDialog.Builder(context).setView(scroll)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onTimeSelect(getTime());
                        }
                    }
                })
                .setNegativeButton("取消", null).create();
    }

    public void setRange(int startYear, int endYear) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(startYear, Calendar.JANUARY, 1);
        datePicker.setMinDate(c.getTimeInMillis());
        c.set(endYear, Calendar.DECEMBER, 31, 23, 59, 59);
        datePicker.setMaxDate(c.getTimeInMillis());
    }

    public void setTime(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date == null ? new Date() : date);
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        if (timePicker != null) {
            timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(c.get(Calendar.MINUTE));
        }
    }

    /** The lists here are calendar pickers that don't wrap around, so there is nothing to set. */
    public void setCyclic(boolean cyclic) {
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    private Date getTime() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        if (timePicker != null) {
            c.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
            c.set(Calendar.MINUTE, timePicker.getMinute());
        }
        return c.getTime();
    }
}
