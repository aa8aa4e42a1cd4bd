/*
 * Connects the activity's annotated fields to views in the given layout and routes clicks on four
 * of them to onViewClicked; unbind undoes both. The constructor looks up each view by id and casts
 * it to its field's type. unbind then nulls the fields and detaches the listeners, so the views no
 * longer reference the activity.
 */
package com.ralnozo.sjtvim.sjtv.help;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.sjtv.view.MyGridView;

public class PublishVideoActivity_ViewBinding implements Unbinder {
  /**
   * Held so unbind can clear its fields; it is null after unbind.
   */
  private PublishVideoActivity target;

  /**
   * The four clickable views are kept so unbind can remove their listeners.
   */
  private View viewImgbtnLeft;

  private View viewBtnTj;

  private View viewTvVideo;

  private View viewImgClosed;

  @UiThread
  public PublishVideoActivity_ViewBinding(final PublishVideoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception naming the field if the id is absent from the layout,
    // so a missing view is reported at bind time rather than as a later null.
    view = Utils.findRequiredView(source, R.id.imgbtn_left, "field 'imgbtn_left' and method 'onViewClicked'");
    target.imgbtn_left = Utils.castView(view, R.id.imgbtn_left, "field 'imgbtn_left'", ImageView.class);
    viewImgbtnLeft = view;
    // ButterKnife's debouncing listener drops a click that arrives right after another, so a quick
    // double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.edt_msg = Utils.findRequiredViewAsType(source, R.id.edt_msg, "field 'edt_msg'", EditText.class);
    target.edt_name = Utils.findRequiredViewAsType(source, R.id.edt_name, "field 'edt_name'", EditText.class);
    target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", EditText.class);
    target.gv_pic = Utils.findRequiredViewAsType(source, R.id.gv_pic, "field 'gv_pic'", MyGridView.class);
    view = Utils.findRequiredView(source, R.id.btn_tj, "field 'btn_tj' and method 'onViewClicked'");
    target.btn_tj = Utils.castView(view, R.id.btn_tj, "field 'btn_tj'", Button.class);
    viewBtnTj = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The id tv_video is bound to the field iv_video and cast to ImageView.
    view = Utils.findRequiredView(source, R.id.tv_video, "field 'iv_video' and method 'onViewClicked'");
    target.iv_video = Utils.castView(view, R.id.tv_video, "field 'iv_video'", ImageView.class);
    viewTvVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_closed, "field 'img_closed' and method 'onViewClicked'");
    target.img_closed = Utils.castView(view, R.id.img_closed, "field 'img_closed'", ImageView.class);
    viewImgClosed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tv_publish_msg_text_count = Utils.findRequiredViewAsType(source, R.id.tv_publish_msg_text_count, "field 'tv_publish_msg_text_count'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PublishVideoActivity target = this.target;
    // A second unbind call throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgbtn_left = null;
    target.tv_title = null;
    target.edt_msg = null;
    target.edt_name = null;
    target.tv_phone = null;
    target.gv_pic = null;
    target.btn_tj = null;
    target.iv_video = null;
    target.img_closed = null;
    target.tv_publish_msg_text_count = null;

    // The listeners are removed because each one holds the activity through its captured target.
    viewImgbtnLeft.setOnClickListener(null);
    viewImgbtnLeft = null;
    viewBtnTj.setOnClickListener(null);
    viewBtnTj = null;
    viewTvVideo.setOnClickListener(null);
    viewTvVideo = null;
    viewImgClosed.setOnClickListener(null);
    viewImgClosed = null;
  }
}
