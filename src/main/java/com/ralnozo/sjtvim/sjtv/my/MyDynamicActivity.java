/*
 * Shows a collapsing-toolbar screen with an up arrow and a one-column recycler list of placeholder
 * rows, each of which toasts its position when tapped. The toolbar title follows the app bar: it
 * is set when the bar collapses and cleared when it expands. onCreate must call initViews before
 * the other two setup steps, because they read the view fields it assigns. Both refresh-delegate
 * callbacks are empty: the refresh callback does nothing and the load-more callback only returns
 * true.
 */
package com.ralnozo.sjtvim.sjtv.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.chaychan.uikit.powerfulrecyclerview.PowerfulRecyclerView;
import com.chaychan.uikit.refreshlayout.BGARefreshLayout;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.sjtv.listener.OnItemClickListener;
import com.ralnozo.sjtvim.sjtv.my.adapter.DynamicAdapter;
import com.ralnozo.sjtvim.sjtv.my.listener.OnOffsetChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:我的动态
 */
public class MyDynamicActivity extends AppCompatActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

  private CollapsingToolbarLayout collapsingToolbar;
  private AppBarLayout appBarLayout;
  private Toolbar toolbar;
  private PowerfulRecyclerView recyclerView;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_dynamic);
    initViews();
    setupRecyclerView();
    onClick();
  }

  private void initViews() {
    recyclerView = findViewById(R.id.rv_collection_dynamic);
    appBarLayout = findViewById(R.id.appBar);
    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    //获取ActionBar
    setSupportActionBar(toolbar);
    // getSupportActionBar is read only after setSupportActionBar, and the null check skips the up
    // arrow if no action bar is present.
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      //显示返回键
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    collapsingToolbar = findViewById(R.id.collapsing_toolbar);
    // Turning off the collapsing layout's own title leaves the toolbar title, changed in onClick,
    // as the only one shown.
    collapsingToolbar.setTitleEnabled(false);
  }

  private void setupRecyclerView() {
    // A span count of 1 gives one item per row, so the grid behaves as a vertical list.
    recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
    com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder refreshViewHolder =
        new com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder(this, false);
    refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.color_F3F5F4);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    // Eleven identical "111" entries give the adapter eleven rows.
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
    list.add("111");
    list.add("111");
    DynamicAdapter adapter =
        new DynamicAdapter(
            this,
            list,
            new OnItemClickListener() {
              @Override
              public void onItemClick(int position) {
                // The adapter supplies the tapped index, so tapping the fourth row shows "position
                // = 3".
                Toast.makeText(MyDynamicActivity.this, "position = " + position, Toast.LENGTH_SHORT)
                    .show();
              }
            });
    recyclerView.setAdapter(adapter);
  }

  private void onClick() {
    appBarLayout.addOnOffsetChangedListener(
        new OnOffsetChangedListener() {

          @Override
          public void onStateChanged(AppBarLayout appBarLayout, OffsetState state) {
            // Only COLLAPSED and EXPANDED change the title; any other state leaves the current
            // title in place.
            if (state == OffsetState.COLLAPSED) {
              toolbar.setTitle("热心小市民");
            } else if (state == OffsetState.EXPANDED) {
              toolbar.setTitle("");
            }
          }

          @Override
          public void onOffsetRatioChanged(OffsetState state, float offset) {}
        });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // android.R.id.home is the up arrow enabled in initViews, and it closes the screen; other
      // items fall through to the superclass.
      case android.R.id.home:
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {}

  @Override
  public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
    // Returns true without starting any load.
    return true;
  }
}
