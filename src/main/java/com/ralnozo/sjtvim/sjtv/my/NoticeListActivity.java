/*
 * Shows notifications in a tabbed pager that holds one page, "系统通知", backed by a
 * NoticeSystemFragment, and supports an edit mode for selecting and deleting items. initPager
 * builds that page and a PagerAdapter over a list of plain views, and the tab strip shows the
 * selected tab's title in bold. The header text button toggles edit mode, which shows the bottom
 * bar and passes the mode to noticePage. The bottom bar's select-all and delete clicks are handed
 * straight to noticePage. A resumed flag records whether the activity is in front, so refreshData
 * only pokes noticePage at a time when onResume will not.
 */
package com.ralnozo.sjtvim.sjtv.my;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.IMApplication;
import com.ralnozo.sjtvim.sjtv.my.history2.NoticeSystemFragment;
import com.ralnozo.sjtvim.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class NoticeListActivity extends BaseActivity {

    private ImageButton leftButton;                  ////头部左边按钮
    private TextView titleView;                      ////头部标题
    private ImageButton rightButton;                 ////头部右边按钮

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Created in initPager; the click handlers, edit-mode methods, onResume and refreshData all
     * dereference it, so none of them may run before initPager.
     */
    public NoticeSystemFragment noticePage;
    private List<String> titles;
    private RelativeLayout dataLayout;               ////数据页面
    private LinearLayout noNetworkLayout;            ////网络页面
    private Button retryButton;                      ////重试按钮
    //编辑按钮
    public TextView rightTextView;

    private LinearLayout bottomLayout;
    /**
     * Whether edit mode is on. Only enterEditMode and exitEditMode change it, and the header text
     * click reads it to decide which of the two to call.
     */
    private boolean editing = false;
    /**
     * True between onResume and onPause. The refreshData call from onCreate sees false and skips
     * noticePage.onResume, because the onResume that follows calls it anyway; a later retry while
     * in front sees true and calls it directly.
     */
    private boolean resumed = false;
    private TextView selectAllView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);

        initViews();
        // initPager must follow initViews because it uses titleView, viewPager and tabLayout, and
        // it must come before refreshData and onResume because both call noticePage.
        initPager();
        onClick();
        refreshData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes this list only when a screen started with request code 997 returns result code
        // 998; both numbers must match what the started screen uses. Every result, handled or not,
        // is still passed to the superclass.
        if(resultCode == 998 && requestCode == 997) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initViews() {
        leftButton = (ImageButton) findViewById(R.id.imgbtn_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        tabLayout = (SmartTabLayout) findViewById(R.id.tab_notice_channel);
        viewPager = (ViewPager) findViewById(R.id.vp_content);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_notice_bottom);
        rightTextView = (TextView) findViewById(R.id.tv_right_text);
        dataLayout = (RelativeLayout) findViewById(R.id.rl_data);
        noNetworkLayout = (LinearLayout) findViewById(R.id.ll_no_network);
        retryButton = (Button) findViewById(R.id.btn_retry);

        // The edit text starts hidden with the label 编辑; this class never makes it visible itself,
        // and the field is public.
        rightTextView.setVisibility(View.GONE);
        rightTextView.setText("编辑");
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!editing) {
                    enterEditMode();
                } else {
                    exitEditMode();
                }
            }
        });

        selectAllView = (TextView) findViewById(R.id.tv_notice_all_choose);
        // Select-all and delete are forwarded to noticePage as they are; this activity keeps no
        // selection state of its own.
        findViewById(R.id.ll_notice_all_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticePage.toggleSelectAll();
            }
        });
        findViewById(R.id.tv_notice_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticePage.deleteSelected();
            }
        });

        rightButton.setVisibility(View.GONE);

    }

    /**
     * The flag is set before setEditMode so the page receives true, and the header text changes to
     * 取消 so the same button leaves the mode on the next tap.
     */
    public void enterEditMode() {
        editing = true;
        rightTextView.setText("取消");
        bottomLayout.setVisibility(View.VISIBLE);
        noticePage.setEditMode(editing);
        }
    /**
     * Besides hiding the bottom bar and telling the page, it resets the select-all icon, so a
     * later entry into edit mode starts with that icon unselected.
     */
    public void exitEditMode() {
        editing = false;
        rightTextView.setText("编辑");
        bottomLayout.setVisibility(View.GONE);
        noticePage.setEditMode(editing);
        clearSelection();
    }

    /**
     * clearSelection and selectAll only swap the drawable to the left of the select-all text;
     * neither touches the list. Within this class only exitEditMode calls clearSelection.
     */
    public void clearSelection() {
        Drawable drawable = getResources().getDrawable(R.drawable.icon_notice_not_select);
        selectAllView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void selectAll() {
        Drawable drawable = getResources().getDrawable(R.drawable.icon_notice_select);
        selectAllView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    //初始化pager
    private void initPager() {
        titleView.setText("通知");
        titles = new ArrayList<>();
        titles.add("系统通知");
        final List<View> pageViews = new ArrayList<>();
        // The fragment is built directly with this activity and its title, and only its rootView
        // goes into the pager; this class never adds it through a FragmentManager.
        noticePage = new NoticeSystemFragment(this, titles.get(0));
        pageViews.add(noticePage.rootView);
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pageViews.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The view itself is returned as the page key, which lets isViewFromObject compare
                // by identity and lets destroyItem remove the same view by position.
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // The first tab is bolded here because ViewPager does not call onPageSelected for the
        // initial page. The cast to TextView depends on each SmartTabLayout tab being a TextView.
        TextView currentTitle = (TextView) tabLayout.getTabAt(0);
        currentTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

    }

    //onclick事件
    private void onClick() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Walks every tab so that only the selected one is bold and the rest go back to
                // normal; with the single title here the loop runs once.
                for (int i = 0; i < titles.size(); i++) {
                    if (i == position) {
                        TextView currentTitle = (TextView) tabLayout.getTabAt(position);
                        currentTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    } else {
                        TextView currentTitle = (TextView) tabLayout.getTabAt(i);
                        currentTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Every return to the foreground is passed on to noticePage, including the one right after
        // onCreate and returns from screens this list started.
        noticePage.onResume();
    }

    @Override
    protected void onPause() {
        // Cleared before the super call so that a refreshData running after the pause does not
        // call noticePage.onResume.
        resumed = false;
        super.onPause();
    }

    /**
     * Swaps the data layout and the no-network layout by connectivity using the application
     * context. When online it calls noticePage.onResume only if the activity is in front, since
     * otherwise the next onResume will make that call.
     */
    private void refreshData() {
        if (!NetworkUtil.isNetworkAvailable(IMApplication.getInstance())) {

            dataLayout.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.VISIBLE);
        } else {
            dataLayout.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.GONE);
            if (resumed) {
                noticePage.onResume();
            }
        }
    }
}
