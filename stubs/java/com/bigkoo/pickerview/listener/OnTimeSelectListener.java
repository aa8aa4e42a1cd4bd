// Stand-in for Android-PickerView's OnTimeSelectListener (com.bigkoo.pickerview.listener): told
// the date a TimePickerView's submit button confirms, with the button that was tapped.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
