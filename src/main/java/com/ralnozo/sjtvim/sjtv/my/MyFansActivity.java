/*
 * Builds a list screen from a title bar, a tip view and a pull-to-refresh layout wrapping a
 * one-column recycler of placeholder rows. The activity registers itself as the refresh layout's
 * delegate, so a pull calls onBGARefreshLayoutBeginRefreshing, which shows the tip view and ends
 * the refresh at once. The load-more callback starts nothing and returns false. onCreate must call
 * initViews first, because initData and onClick use the view fields it assigns.
 */
package com.ralnozo.sjtvim.sjtv.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.chaychan.uikit.TipView;
import com.chaychan.uikit.powerfulrecyclerview.PowerfulRecyclerView;
import com.chaychan.uikit.refreshlayout.BGARefreshLayout;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.sjtv.listener.OnItemClickListener;
import com.ralnozo.sjtvim.sjtv.my.adapter.FansAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:我的粉丝
 */
public class MyFansActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
  private BGARefreshLayout refreshLayout;
  private ImageButton backButton;
  private TextView titleView;
  private ImageButton rightButton;
  private TipView tipView;
  private FrameLayout contentLayout;
  private PowerfulRecyclerView recyclerView;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_fans);
    initViews();
    initData();
    onClick();
  }

  private void initViews() {
    backButton = findViewById(R.id.imgbtn_left);
    titleView = findViewById(R.id.tv_title);
    rightButton = findViewById(R.id.imgbtn_right);
    tipView = findViewById(R.id.tip_view);
    refreshLayout = findViewById(R.id.refresh_layout);
    contentLayout = findViewById(R.id.fl_content);
    recyclerView = findViewById(R.id.rv_fans);
    // INVISIBLE hides the right button but keeps its space, so the title bar layout does not
    // shift.
    rightButton.setVisibility(View.INVISIBLE);
  }

  private void initData() {
    titleView.setText("我的粉丝");
    // This activity implements BGARefreshLayout.BGARefreshLayoutDelegate and is registered here as
    // the refresh layout's delegate.
    refreshLayout.setDelegate(this);
    recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
    com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder refreshViewHolder =
        new com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder(this, false);
    refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.color_F3F5F4);
    // The header holder is created and colored before it is attached, so the refresh view shows
    // that background.
    refreshLayout.setRefreshViewHolder(refreshViewHolder);
    // Lets the refresh layout watch the recycler for the load-more trigger that calls
    // onBGARefreshLayoutBeginLoadingMore.
    refreshLayout.shouldHandleRecyclerViewLoadingMore(recyclerView);
    // Nine identical "111" entries give the adapter nine rows.
    List<String> list = new ArrayList<>();
    list.add("111");
    list.add("111");
    list.add("111");
    list.add("111");
    list.add("111");
    list.add("111");
    list.add("111");
    list.add("111");
    list.add("111");
    FansAdapter fansAdapter =
        new FansAdapter(
            this,
            list,
            new OnItemClickListener() {
              @Override
              public void onItemClick(int position) {
                // For example, tapping the first row shows "position = 0".
                Toast.makeText(MyFansActivity.this, "position = " + position, Toast.LENGTH_SHORT)
                    .show();
              }
            });
    recyclerView.setAdapter(fansAdapter);
  }

  private void onClick() {
    backButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The back button closes this activity and returns to the previous screen.
            finish();
          }
        });
  }

  @Override
  public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
    tipView.show();
    // this.refreshLayout.endRefreshing() is called only while the status is REFRESHING; any other
    // status skips it.
    if (this.refreshLayout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.REFRESHING) {
      this.refreshLayout.endRefreshing();
    }
  }

  @Override
  public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
    // Returns false and starts no loading.
    return false;
  }
}
