/*
 * Shows a two-option gender picker in a styled dialog. The constructor stores the current value
 * and a listener, and onCreate inflates the layout and marks the current choice. Each option's
 * click handler stores its code, passes it to the listener and then closes the dialog. Code 0 is
 * tied to the male row and code 1 to the female row everywhere in this class.
 */
package com.ralnozo.sjtvim.sjtv.share;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.personal.GenderSelectListener;

/**
 * 性别选择对话框
 */

public class GenderSelectDialog extends Dialog {

    private GenderSelectListener callback;
    private RelativeLayout maleLayout;
    private RelativeLayout femaleLayout;
    private ImageView maleImage;
    private ImageView femaleImage;
    /**
     * Current selection code: 0 highlights the male image and 1 the female image. Any other value
     * leaves both images with whatever background the layout gives them.
     */
    private int gender;

    public GenderSelectDialog(Context context, int gender, GenderSelectListener callback) {
        super(context, R.style.GenderDialog);
        this.gender = gender;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gender_dialog);
        initViews();
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout. The two
     * click listeners are field initializers, so they already exist by the time they are assigned
     * here.
     */
    private void initViews() {
        maleLayout = (RelativeLayout) findViewById(R.id.male_relativelayout);
        maleLayout.setOnClickListener(maleClickListener);

        maleImage = (ImageView) findViewById(R.id.male_show_image);


        femaleLayout = (RelativeLayout) findViewById(R.id.female_relativelayout);
        femaleLayout.setOnClickListener(femaleClickListener);

        femaleImage = (ImageView) findViewById(R.id.female_show_image);

        if (gender == 1) {
            maleImage.setBackgroundResource(R.drawable.gender_unselect);
            femaleImage.setBackgroundResource(R.drawable.gender_select);
        } else if (gender == 0) {
            maleImage.setBackgroundResource(R.drawable.gender_select);
            femaleImage.setBackgroundResource(R.drawable.gender_unselect);
        }
    }

    private View.OnClickListener maleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The callback runs before dismiss(). If it throws, the stack trace is printed and
            // dismiss() is skipped, so the dialog stays open with the new code already stored in
            // gender.
            try {
                gender = 0;
                callback.onGenderSelected(gender);
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener femaleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                gender = 1;
                callback.onGenderSelected(gender);
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
