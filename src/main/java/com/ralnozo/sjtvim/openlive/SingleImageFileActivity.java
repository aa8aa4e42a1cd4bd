/*
 * Shows the album folders in a grid through SingleFolderAdapter, under a "photo" title, and passes
 * a result back to its caller. When a child started with request code 10 finishes with RESULT_OK,
 * its data is returned as RESULT_OK and this screen closes; any other outcome leaves the screen
 * open.
 */
package com.ralnozo.sjtvim.openlive;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.openlive.adapter.SingleFolderAdapter;

public class SingleImageFileActivity extends BaseActivity {

    private ImageView bt_cancel; // 取消按钮


    private SingleFolderAdapter folderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_camera_image_file);
        bt_cancel = (ImageView) findViewById(R.id.btn_left);

        bt_cancel.setOnClickListener(new CancelListener());
        GridView gridView = (GridView)findViewById(R.id.fileGridView);
        ((TextView) findViewById(R.id.headerTitle)).setText(getResources().getString(R.string.photo));
        folderAdapter = new SingleFolderAdapter(this);
        gridView.setAdapter(folderAdapter);

    }

    private class CancelListener implements View.OnClickListener {// 取消按钮的监听
        public void onClick(View v) {
            // Closes without setting a result, so the caller receives RESULT_CANCELED.
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Returned as RESULT_OK, so SingleAlbumActivity, which opens this screen with code
                // 10, handles it in its own case 10.
                case 10:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}
