/*
 * Receives the gender picked in the gender dialog: 1 or 0.
 */
package com.ralnozo.sjtvim.personal;

public interface GenderSelectListener {
    void onGenderSelected(int gender);
}
