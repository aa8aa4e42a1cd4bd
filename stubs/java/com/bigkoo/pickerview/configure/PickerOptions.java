// Stand-in for Android-PickerView's PickerOptions (com.bigkoo.pickerview.configure): the settings
// a builder collects and its picker view is made from, with the library's defaults.
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public Context context;

    public OnTimeSelectListener timeSelectListener;
    public OnTimeSelectChangeListener timeSelectChangeListener;
    public OnOptionsSelectListener optionsSelectListener;
    public OnOptionsSelectChangeListener optionsSelectChangeListener;

    // Shared: the bar with the cancel and submit buttons, the wheels' text, how it is shown.
    public String textContentConfirm = "确定";
    public String textContentCancel = "取消";
    public int textColorConfirm = 0xFF057DFF;
    public int textColorCancel = 0xFF057DFF;
    public int textSizeContent = 18;
    public boolean isDialog = false;
    public boolean cancelable = true;

    // Time picker: which of year, month, day, hour, minute, second show, their labels and range.
    public boolean[] type = new boolean[]{true, true, true, false, false, false};
    public String labelYear = "年";
    public String labelMonth = "月";
    public String labelDay = "日";
    public String labelHours = "时";
    public String labelMinutes = "分";
    public String labelSeconds = "秒";
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;

    // Options picker: the label of its one wheel.
    public String label1;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
