/*
 * Builds the activities tab. It fetches a category list over HTTP, turns each category into a news
 * page in a swipeable pager with a matching tab strip, and can append an anchor-show page at the
 * end. All setup runs in the constructor in a fixed order: inflate, look up views, attach
 * listeners, then send the request, so the views exist before any listener or callback touches
 * them. The parsed list is kept in a static field that SchResultActivity reads to build its own
 * result pages, and the selected page index goes to the search screen. When the device is offline
 * or the request fails, a retry panel replaces the content and its button sends the request again.
 */
package com.ralnozo.sjtvim.sjtv.hiactivities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ralnozo.sdkjar.chat.PrefsStore;
import com.ralnozo.sjtvim.MainActivity;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.IMApplication;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.bean.CategoryList;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.hiactivities.fragment.AnchorShowFragment;
import com.ralnozo.sjtvim.sjtv.information.fragment.HomeNewsFragment;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.HttpHelper;
import com.ralnozo.sjtvim.util.NetworkUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 嗨活动
 */
@SuppressLint("ValidFragment")
public class HiActivitiesFragment extends Fragment {
    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private ImageView searchIcon;
    private List<String> titles;
    public View rootView;
    private Context context;
    /**
     * Set only when the anchor-show page is built, and onResume uses it as the sign that this page
     * exists.
     */
    private AnchorShowFragment anchorPage;
    /**
     * Static, so it holds the last parsed response for every instance. SchResultActivity builds
     * its result tabs from it, and it stays null until a response has been parsed.
     */
    public static CategoryList categories;
    /**
     * Index of the selected page. It is reset to 0 whenever the pages are rebuilt and is sent with
     * the search intent as pageItem.
     */
    private int currentPage = 0;
    private LinearLayout dataLayout;
    private LinearLayout noNetworkLayout;
    private Button retryButton;
    private LinearLayout searchLayout;

    /**
     * Inflates the layout with no parent and does everything at construction. The order matters
     * because onClick and loadCategories use the views that findViews assigns.
     */
    @SuppressLint("ValidFragment")
    public HiActivitiesFragment(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_hi_activities_layout, null);
        findViews();
        onClick();
        loadCategories();
    }

    @Override
    public void onResume() {
        // The live-entry flag is set again on each resume, but only when the anchor-show page was
        // built.
        if (anchorPage != null) {
            AppState.canEnterLive = true;
        }
        super.onResume();
    }

    private void findViews() {
        searchIcon = (ImageView) rootView.findViewById(R.id.img_sch);
        tabLayout = (SmartTabLayout) rootView.findViewById(R.id.tab_collection_channel);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_content);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.ll_sch);
        dataLayout = (LinearLayout) rootView.findViewById(R.id.ll_data);
        noNetworkLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_network);
        retryButton = (Button) rootView.findViewById(R.id.btn_retry);
    }

    /**
     * Creates fresh title and page lists on each call, so a second call replaces the old pages
     * rather than adding to them. Titles and pages stay index-aligned, and getPageTitle and the
     * tab styling rely on that.
     */
    private void setupPages() {
        dataLayout.setVisibility(View.VISIBLE);
        noNetworkLayout.setVisibility(View.GONE);
        titles = new ArrayList<>();
        final List<View> pages = new ArrayList<>();
        for (int i = 0; i < categories.getData().size(); i++) {
            titles.add(categories.getData().get(i).getTitle());
            // Only the fragment's inflated view goes into the pager; this code keeps no reference
            // to the fragment object.
            HomeNewsFragment fragment = new HomeNewsFragment(context, categories.getData().get(i).getId() + "", categories.getData().get(i).getType(), categories.getData().get(i).getTitle());
            pages.add(fragment.rootView);
        }
        int isVideoClose = new PrefsStore(context, "sp_live").getInt("isVideoClose");
        if (isVideoClose == 0) {
            titles.add("主播秀");
            anchorPage = new AnchorShowFragment(context, "主播秀", "");
            pages.add(anchorPage.rootView);
        }
        // The adapter serves the prebuilt views directly. instantiateItem adds a view and returns
        // that same view as the page key, which is why isViewFromObject compares by identity.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pages.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {

                return titles.get(position);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        // Tabs exist only after setViewPager, so the first tab can be styled as selected only
        // after this call.
        tabLayout.setViewPager(viewPager);
        TextView textView = (TextView) tabLayout.getTabAt(0);
        textView.setTextColor(context.getResources().getColor(R.color.Red1));
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        currentPage = 0;
    }

    private void onClick() {
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent(context, SchActivity.class);
                searchIntent.putExtra("pageItem", currentPage);
                context.startActivity(searchIntent);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Restyles every tab so that only the selected one is red and bold. For example,
                // moving to page 2 of 4 makes tab 2 red and bold and tabs 0, 1 and 3 black and
                // normal.
                for (int i = 0; i < titles.size(); i++) {
                    if (i == position) {
                        TextView textView = (TextView) tabLayout.getTabAt(position);
                        textView.setTextColor(context.getResources().getColor(R.color.Red1));
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    } else {
                        TextView textView = (TextView) tabLayout.getTabAt(i);
                        textView.setTextColor(context.getResources().getColor(R.color.black));
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                }
                // On any page except index 1, MainActivity's small ad panel is made visible when
                // ad data exists, adClosed is false and the status is 1. The cast requires context
                // to be a MainActivity.
                if (position != 1) {

                    if (MainActivity.adWindow.getData() != null && !((MainActivity) context).adClosed) {
                        if (MainActivity.adWindow.getData().getIsStatus() == 1) {
                            ((MainActivity) context).smallAdLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Retry only repeats the request. The no-network panel is hidden again only when a
        // successful response reaches setupPages.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCategories();
            }
        });
    }

    /**
     * Checks connectivity first and, when offline, shows the no-network panel without sending
     * anything. Both form values are encrypted with DesCipher before posting. Any exception thrown
     * while building or sending the request is caught and printed.
     */
    private void loadCategories() {
        try {
            if (!NetworkUtil.isNetworkAvailable(IMApplication.getInstance())) {
                dataLayout.setVisibility(View.GONE);
                noNetworkLayout.setVisibility(View.VISIBLE);
                return;
            }
            List<NameValuePair> params = new ArrayList<>();
            String isPhone = "1";
            String channelId = "4";
            params.add(new NameValuePair("isPhone", DesCipher.encrypt(isPhone)));
            params.add(new NameValuePair("channelid", DesCipher.encrypt(channelId)));
            HttpHelper.postForm(context, "https://api.tvportal.example/Advert/CategoryList", params, new HttpCallback() {
                @Override
                public void onResponse(Call call, String data, int code) {
                    Log.d("dd", "### --- response = " + data);
                    // The parsed result overwrites the shared static list even when it is null.
                    // Pages are rebuilt only when both the list and its data are present;
                    // otherwise the current views are left as they are.
                    categories = GsonUtil.fromJson(data, CategoryList.class);
                    if (categories != null && categories.getData() != null)
                        setupPages();
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    dataLayout.setVisibility(View.GONE);
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets other code switch pages. When the page actually changes, ViewPager calls
     * onPageSelected, which updates currentPage and the tab styles.
     */
    public void selectPage(int position) {
        viewPager.setCurrentItem(position);
    }
}
