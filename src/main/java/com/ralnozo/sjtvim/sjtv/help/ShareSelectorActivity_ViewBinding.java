package com.ralnozo.sjtvim.sjtv.help;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralnozo.sjtvim.R;

public class ShareSelectorActivity_ViewBinding implements Unbinder {
    private ShareSelectorActivity target;
    private View imgbtnLeftView;

    @UiThread
    public ShareSelectorActivity_ViewBinding(ShareSelectorActivity target, View source) {
        this.target = target;
        View view;
        // One lookup serves both the backButton field and the click listener, so its label names
        // both.
        view = Utils.findRequiredView(source, R.id.imgbtn_left, "field 'backButton' and method 'finish'");
        target.backButton = Utils.castView(view, R.id.imgbtn_left, "field 'backButton'", ImageView.class);
        imgbtnLeftView = view;
        // A click closes the screen, as the activity's own back listener does.
        imgbtnLeftView.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.finish();
                    }
                });
        // titleView and listView are looked up directly from source, with no listener attached.
        target.titleView = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleView'", TextView.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", ListView.class);
    }

    @Override
    public void unbind() {
        ShareSelectorActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.backButton = null;
        target.titleView = null;
        target.listView = null;

        imgbtnLeftView.setOnClickListener(null);
        imgbtnLeftView = null;
    }
}
