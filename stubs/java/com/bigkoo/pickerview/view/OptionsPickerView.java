// Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview.view): a picker with
// one wheel of options (each shown with its label); changes go to the change listener and submit
// reports the picked index to the select listener.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker wheel1;

    public OptionsPickerView(PickerOptions pickerOptions) {
        super(pickerOptions);
        wheel1 = addWheel();
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (mPickerOptions.optionsSelectChangeListener != null) {
                    mPickerOptions.optionsSelectChangeListener.onOptionsSelectChanged(newVal, 0, 0);
                }
            }
        });
    }

    /** The options of the wheel; the first is picked. */
    public void setPicker(List<T> optionsItems) {
        String label = mPickerOptions.label1 == null ? "" : mPickerOptions.label1;
        String[] shown = new String[optionsItems.size()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = optionsItems.get(i) + label;
        }
        wheel1.setDisplayedValues(null);
        wheel1.setMinValue(0);
        wheel1.setMaxValue(Math.max(0, shown.length - 1));
        if (shown.length > 0) {
            wheel1.setDisplayedValues(shown);
        }
        wheel1.setValue(0);
    }

    @Override
    protected void returnData(View v) {
        if (mPickerOptions.optionsSelectListener != null) {
            mPickerOptions.optionsSelectListener.onOptionsSelect(wheel1.getValue(), 0, 0, v);
        }
    }
}
