/* Stand-in for Android-PickerView 4.x (not served): called with the picker's custom layout. */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
