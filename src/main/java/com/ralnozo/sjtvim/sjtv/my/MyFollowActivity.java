/*
 * Builds the follow list screen from a title bar, a tip view and a pull-to-refresh layout wrapping
 * a one-column recycler of placeholder rows. The activity is the refresh layout's delegate: a pull
 * shows the tip view and ends the refresh at once, and load-more starts nothing and returns false.
 * The adapter gets two listeners: one for row taps, which toasts the position, and one for its
 * item-view clicks, which toasts "aaa". onCreate must call initViews first, because initData and
 * onClick read the view fields it assigns.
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
import com.ralnozo.sjtvim.sjtv.my.adapter.FollowAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 我的关注
 */
public class MyFollowActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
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
    // Inflates the same layout as MyFansActivity, so the view ids looked up below, such as
    // rv_fans, come from that layout.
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
    // INVISIBLE hides the right button but keeps its space in the title bar.
    rightButton.setVisibility(View.INVISIBLE);
  }

  private void initData() {
    titleView.setText("我的关注");
    // This activity implements BGARefreshLayout.BGARefreshLayoutDelegate and is registered here as
    // the refresh layout's delegate.
    refreshLayout.setDelegate(this);
    recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
    com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder refreshViewHolder =
        new com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder(this, false);
    refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.color_F3F5F4);
    refreshLayout.setRefreshViewHolder(refreshViewHolder);
    // Lets the refresh layout watch the recycler for the load-more trigger, which reaches
    // onBGARefreshLayoutBeginLoadingMore below.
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
    FollowAdapter followAdapter =
        new FollowAdapter(
            this,
            list,
            new OnItemClickListener() {
              @Override
              public void onItemClick(int position) {
                // The adapter supplies the tapped index, so tapping the third row shows "position
                // = 2".
                Toast.makeText(MyFollowActivity.this, "position = " + position, Toast.LENGTH_SHORT)
                    .show();
              }
            });
    recyclerView.setAdapter(followAdapter);
    // This listener is set on the adapter after it is attached and is separate from the row
    // listener passed to the constructor.
    followAdapter.setOnItemViewClickListener(
        new FollowAdapter.OnItemViewClickListener() {
          @Override
          public void onItemViewClick(View view, int position) {
            // The toast shows only the fixed text "aaa"; the view and position arguments are not
            // used.
            Toast.makeText(MyFollowActivity.this, "aaa", Toast.LENGTH_SHORT).show();
          }
        });
  }

  private void onClick() {
    backButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The back button closes this activity.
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
