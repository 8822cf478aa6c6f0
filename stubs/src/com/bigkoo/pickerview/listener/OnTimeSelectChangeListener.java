/* Stand-in for Android-PickerView 4.x (not served): called on every wheel change. */
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
