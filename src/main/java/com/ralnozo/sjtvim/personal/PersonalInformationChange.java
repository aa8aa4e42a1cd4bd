/*
 * Shows a title and an edit box prefilled from the starting intent. Returns the trimmed text to
 * the caller when it is not blank.
 */
package com.ralnozo.sjtvim.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;

/**
 * Edits one line of text (extras title and content); save returns the new text as "result".
 */
public class PersonalInformationChange extends BaseActivity {

    private EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_information_change);
        ((TextView) findViewById(R.id.personal_change_title)).setText(getIntent().getStringExtra("title"));
        contentEdit = (EditText) findViewById(R.id.personal_change_edittext);
        String content = getIntent().getStringExtra("content");
        // A null or empty content leaves the box empty; otherwise the cursor is placed after the
        // prefilled text.
        if (!TextUtils.isEmpty(content)) {
            contentEdit.setText(content);
            contentEdit.setSelection(content.length());
        }
        findViewById(R.id.left_bnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
                finish();
            }
        });
        findViewById(R.id.personal_change_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = contentEdit.getText().toString().trim();
                // Text made only of spaces trims to empty, so it is refused with a toast and the
                // screen stays open.
                if (TextUtils.isEmpty(text)) {
                    showToastOnActivity("内容不能为空");
                    return;
                }
                Intent data = new Intent();
                data.putExtra("result", text);
                // The result must be set before finish so that the caller receives it.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
