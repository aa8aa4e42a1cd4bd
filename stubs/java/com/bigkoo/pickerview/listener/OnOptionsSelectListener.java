// Stand-in for Android-PickerView's OnOptionsSelectListener (com.bigkoo.pickerview.listener): told
// the option indexes an OptionsPickerView's submit button confirms, with the button that was tapped.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
