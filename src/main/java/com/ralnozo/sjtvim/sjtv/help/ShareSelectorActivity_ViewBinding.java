package com.ralnozo.sjtvim.sjtv.help;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import com.ralnozo.sjtvim.R;

public class ShareSelectorActivity_ViewBinding implements Unbinder {
    private ShareSelectorActivity target;
    private View imgbtnLeftView;

    @UiThread
    public ShareSelectorActivity_ViewBinding(ShareSelectorActivity target, View source) {
        this.target = target;
        View view;
        // One lookup serves both the iv_left_back field and the click listener, so its label names
        // both.
        view = b_2.a(source, R.id.imgbtn_left, "field 'iv_left_back' and method 'onViewClicked'");
        target.iv_left_back = b_2.b(view, R.id.imgbtn_left, "field 'iv_left_back'", ImageView.class);
        imgbtnLeftView = view;
        // Clicks are forwarded to target.onViewClicked with the clicked view.
        imgbtnLeftView.setOnClickListener(
                new a_2() {
                    @Override
                    public void a(View p0) {
                        target.onViewClicked(p0);
                    }
                });
        // tv_title and listview are looked up directly from source, with no listener attached.
        target.tv_title = b_2.a(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        target.listview = b_2.a(source, R.id.listview, "field 'listview'", ListView.class);
    }
}
