/*
 * Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview, not served): a row of NumberPicker
 * wheels (year, month, day, hour, minute, second, as the type asks) inside the custom layout or
 * directly in the decor view. Each wheel change reports the new date to the change listener; the
 * day wheel follows the month's length and the date stays within the range.
 */
package com.bigkoo.pickerview.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final TimePickerBuilder options;
    private final Calendar current = Calendar.getInstance();
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private final View rootView;

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
        if (options.date != null) current.setTimeInMillis(options.date.getTimeInMillis());
        LinearLayout row = new LinearLayout(options.context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < FIELDS.length; i++) {
            if (!options.type[i]) continue;
            NumberPicker wheel = new NumberPicker(options.context);
            wheel.setWrapSelectorWheel(false);
            final int field = FIELDS[i];
            wheel.setOnValueChangedListener((picker, oldValue, newValue) -> onWheel(field, newValue));
            wheels[i] = wheel;
            row.addView(wheel);
            TextView label = new TextView(options.context);
            label.setText(options.labels[i]);
            if (options.textColorCenter != 0) label.setTextColor(options.textColorCenter);
            row.addView(label);
        }
        if (options.layoutRes != 0) {
            View custom = LayoutInflater.from(options.context).inflate(options.layoutRes, options.decorView, false);
            if (custom instanceof ViewGroup) ((ViewGroup) custom).addView(row, 0);
            if (options.customListener != null) options.customListener.customLayout(custom);
            rootView = custom;
        } else {
            rootView = row;
        }
        updateWheels();
    }

    private void onWheel(int field, int value) {
        current.set(field, field == Calendar.MONTH ? value - 1 : value);
        if (options.startDate != null && current.before(options.startDate)) current.setTimeInMillis(options.startDate.getTimeInMillis());
        if (options.endDate != null && current.after(options.endDate)) current.setTimeInMillis(options.endDate.getTimeInMillis());
        updateWheels();
        if (options.changeListener != null) options.changeListener.onTimeSelectChanged(current.getTime());
    }

    private void updateWheels() {
        int minYear = options.startDate != null ? options.startDate.get(Calendar.YEAR) : 1900;
        int maxYear = options.endDate != null ? options.endDate.get(Calendar.YEAR) : 2100;
        int[][] ranges = {{minYear, maxYear}, {1, 12}, {1, current.getActualMaximum(Calendar.DAY_OF_MONTH)},
                {0, 23}, {0, 59}, {0, 59}};
        for (int i = 0; i < FIELDS.length; i++) {
            NumberPicker wheel = wheels[i];
            if (wheel == null) continue;
            wheel.setMinValue(ranges[i][0]);
            wheel.setMaxValue(ranges[i][1]);
            int value = current.get(FIELDS[i]);
            wheel.setValue(FIELDS[i] == Calendar.MONTH ? value + 1 : value);
        }
    }

    /** Shows the picker in its decor view. */
    public void show(boolean withAnim) {
        if (options.decorView != null && rootView.getParent() == null) options.decorView.addView(rootView);
    }

    /** The picker lives in a view, not a dialog: the back key is the activity's. */
    public void setKeyBackCancelable(boolean cancelable) {
    }
}
