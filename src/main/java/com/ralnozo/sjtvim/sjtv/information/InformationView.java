/*
 * Builds a news screen as a fragment whose view is inflated in the constructor: a tab strip over a
 * ViewPager of pages, a search entry, a channel-editing popup, and a retry layout shown when
 * offline or when a request fails. The constructor wires the listeners and then calls loadData,
 * which posts to a category list endpoint. A parsed response with data replaces the shared
 * AppState.categories and triggers loadChannels, which rebuilds the static selectedChannels list,
 * one HomeNewsFragment view per channel, and the pager adapter. Tab clicks, page swipes, popup
 * choices and selectCategory update the shared selection fields, treating selectedChannels indexes
 * as indexes into AppState.categories. The popup list puts a header entry at index 0, so drag
 * positions are shifted before they reach the listener given to showChannelPopup.
 */
package com.ralnozo.sjtvim.sjtv.information;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.IMApplication;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.bean.CategoryList;
import com.ralnozo.sjtvim.sjtv.bean.Channel;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.callback.ItemChangeListener;
import com.ralnozo.sjtvim.sjtv.callback.ItemDragCallback;
import com.ralnozo.sjtvim.sjtv.callback.ItemDragListener;
import com.ralnozo.sjtvim.sjtv.callback.PositionListener;
import com.ralnozo.sjtvim.sjtv.callback.TextCallback;
import com.ralnozo.sjtvim.sjtv.information.fragment.HomeNewsFragment;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.HttpHelper;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.ralnozo.sjtvim.sjtv.util.PublishHelper;
import com.ralnozo.sjtvim.sjtv.view.channel.ChannelAdapter;
import com.ralnozo.sjtvim.util.ChannelPopup;
import com.ralnozo.sjtvim.util.NetworkUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * A Fragment used mainly as a holder for rootView, which is built in the constructor; it is also
 * the drag and position listener for the channel popup. ValidFragment is suppressed because the
 * class has a non-default constructor.
 */
@SuppressLint("ValidFragment")
public class InformationView extends Fragment implements ItemDragListener, PositionListener {

    /**
     * Static, so every instance shares this list. loadData may fill it from saved preferences, and
     * loadChannels replaces it with one entry per category, in the same order as
     * AppState.categories.getData().
     */
    public static List<Channel> selectedChannels = new ArrayList<>();
    /**
     * Inflated without a parent in the constructor and public so other code can attach it.
     */
    public View rootView;
    /**
     * Written by getPageTitle each time the tab strip asks for a title, so it holds the last title
     * requested, which need not be the page on screen.
     */
    public static String selectedTitle;
    private LinearLayout titleLayout;
    private RelativeLayout catalogLayout;
    private LinearLayout searchLayout;
    private SmartTabLayout tabLayout;
    private PagerAdapter pagerAdapter;
    private ImageView operationIcon;
    /**
     * Backs the popup grid: a header entry at index 0 followed by selectedChannels, so popup
     * position p matches selectedChannels index p - 1.
     */
    private List<Channel> popupChannels;
    private ChannelAdapter channelAdapter;
    private ItemTouchHelper itemTouchHelper;
    private ChannelPopup channelPopup;
    private ViewPager contentPager;
    private LinearLayout dataLayout;
    private LinearLayout noNetworkLayout;
    private Button retryButton;
    private Context context;
    /**
     * Id of the chosen category as a string, passed to the search screen. It is null until
     * loadChannels or a selection sets it.
     */
    private String selectedCategoryId;
    /**
     * Stays -1 until loadChannels sets it to 0. After that, page selection updates it and it
     * indexes AppState.categories for the search title.
     */
    private int selectedPosition = -1;
    /**
     * Listener from the latest showChannelPopup call; it receives drag moves with the header
     * offset removed.
     */
    private ItemChangeListener moveListener;
    /**
     * Called at the end of every loadChannels run.
     */
    private OnLoadedListener loadedListener;

    /**
     * Order matters: initViews must fill the view fields before onClick attaches listeners to
     * them, and loadData runs last because it toggles the data and retry layouts.
     */
    @SuppressLint("ValidFragment")
    public InformationView(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_information_layout, null);

        initViews();
        onClick();
        loadData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces the context captured in the constructor; later inflation, intents and
        // preference reads use this one.
        this.context = context;
    }

    private void initViews() {
        titleLayout = rootView.findViewById(R.id.ll_title_layout);
        catalogLayout = rootView.findViewById(R.id.rl_catalog);
        searchLayout = rootView.findViewById(R.id.ll_sch);
        tabLayout = rootView.findViewById(R.id.tab_channel);
        operationIcon = rootView.findViewById(R.id.iv_operation);
        contentPager = rootView.findViewById(R.id.vp_content);
        dataLayout = rootView.findViewById(R.id.ll_data);
        noNetworkLayout = rootView.findViewById(R.id.ll_no_network);
        retryButton = rootView.findViewById(R.id.btn_retry);
    }

    /**
     * Rebuilds channels and pages from AppState.categories, which must be non-null. An empty data
     * list gives an empty pager, no tab to bold and an unchanged selectedCategoryId.
     */
    public void loadChannels() {
        selectedChannels = new ArrayList<>();
        for (int i = 0; i < AppState.categories.getData().size(); i++) {
            // The type is stored twice: as a string in the constructor and as a number via
            // setType, which the page choice below reads.
            Channel channel = new Channel(AppState.categories.getData().get(i).getTitle(), "" + AppState.categories.getData().get(i).getType());
            channel.setId(AppState.categories.getData().get(i).getId());
            channel.setType(AppState.categories.getData().get(i).getType());
            channel.setUrl(AppState.categories.getData().get(i).getUrl());
            selectedChannels.add(channel);
        }
        // Every rebuild returns to the first tab.
        selectedPosition = 0;
        // Final so the anonymous adapter below can keep using it; only each HomeNewsFragment's
        // view is kept.
        final List<View> pageViews = new ArrayList<>();
        for (int i = 0; i < selectedChannels.size(); i++) {
            if (1 == selectedChannels.get(i).getType()) {
                pageViews.add(new HomeNewsFragment(context, "" + selectedChannels.get(i).getId(), selectedChannels.get(i).getType(), selectedChannels.get(i).getTitle()).rootView);
            } else if (2 == selectedChannels.get(i).getType()) {
                // Type 2 takes its title from AppState.categories at the same index, which equals
                // the channel title because selectedChannels was just built from that list.
                pageViews.add(new HomeNewsFragment(context, "" + selectedChannels.get(i).getId(), selectedChannels.get(i).getType(), AppState.categories.getData().get(i).getTitle()).rootView);
            } else if (3 == selectedChannels.get(i).getType()) {
                pageViews.add(new HomeNewsFragment(context, "" + selectedChannels.get(i).getId(), selectedChannels.get(i).getType(), selectedChannels.get(i).getTitle()).rootView);
            } else if (4 == selectedChannels.get(i).getType()) {
                pageViews.add(new HomeNewsFragment(context, "" + selectedChannels.get(i).getId(), selectedChannels.get(i).getType(), selectedChannels.get(i).getTitle()).rootView);
            } else {
                // Unknown channel types are shown as type 4 pages
                pageViews.add(new HomeNewsFragment(context, "" + selectedChannels.get(i).getId(), 4, selectedChannels.get(i).getTitle()).rootView);
            }
        }

        if (selectedChannels.size() > 0) {
            // Only the first channel's id is recorded here; later selections overwrite it.
            selectedCategoryId = "" + selectedChannels.get(0).getId();
        }
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages are created once per rebuild and only detached here, so a page's view is
                // reused when it scrolls back.
                container.removeView(pageViews.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageViews.get(position));
                // The page view itself is the key object, which is why isViewFromObject compares
                // by identity.
                return pageViews.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Side effect: sets the static selectedTitle on every title request.
                selectedTitle = selectedChannels.get(position).getTitle();
                return selectedChannels.get(position).getTitle();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        };

        contentPager.setAdapter(pagerAdapter);
        // setViewPager builds the tabs from getPageTitle, so the pager must already have its
        // adapter.
        tabLayout.setViewPager(contentPager);
        // The cast throws unless the tab view is a TextView.
        TextView textView = (TextView) tabLayout.getTabAt(selectedPosition);
        if (textView != null) {
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            contentPager.setCurrentItem(selectedPosition);
        }
        // Skin images load only when AppState.skinMode is nonzero. Each callback sets a background
        // from the file path it receives.
        if (AppState.skinMode != 0) {
            PublishHelper.saveSkinImage(context, "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1566205226637&di=f328398c186c1bce742b4143abdf6825&imgtype=0&src=http%3A%2F%2Fs8.sinaimg.cn%2Fmiddle%2F4b4ccc35f367984717a07%26690", "title_bg.png", new TextCallback() {
                @Override
                public void onText(String filePath) {
                    BitmapDrawable titleBackground = new BitmapDrawable(CommonUtils.decodeBitmapFile(filePath));
                    titleLayout.setBackground(titleBackground);
                }
            });
            PublishHelper.saveSkinImage(context, "https://ss3.bdstatic.com/70cFv8Sh_Q1YnxGkpoWK1HF6hhy/it/u=1025001559,2616307460&fm=26&gp=0.jpg", "top_bg.png", new TextCallback() {
                @Override
                public void onText(String filePath) {
                    BitmapDrawable titleBackground = new BitmapDrawable(CommonUtils.decodeBitmapFile(filePath));
                    catalogLayout.setBackground(titleBackground);
                }
            });
        }
        // Fires only after pages and tabs exist.
        if (loadedListener != null) {
            loadedListener.onDataLoaded();
        }
    }

    private void onClick() {
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current selection fields, so before any load the id is null and
                // pageItem is -1.
                Intent intent = new Intent(context, SchActivity.class);
                intent.putExtra("categoryId", selectedCategoryId);
                intent.putExtra("pageItem", selectedPosition);
                if (AppState.categories != null) {
                    // selectedPosition indexes AppState.categories directly, which works because
                    // loadChannels builds the tabs in that list's order.
                    intent.putExtra("shareTitle", AppState.categories.getData().get(selectedPosition).getTitle());
                }
                context.startActivity(intent);
            }
        });
        tabLayout.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                // Walks every tab index so only the clicked tab is bold; selectedPosition is
                // updated only in onPageSelected.
                for (int i = 0; i < AppState.categories.getData().size(); i++) {
                    if (i == position) {
                        selectedCategoryId = "" + AppState.categories.getData().get(position).getId();
                        ((TextView) tabLayout.getTabAt(position)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    } else {
                        ((TextView) tabLayout.getTabAt(i)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                }
            }
        });
        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Runs when the pager lands on a new page, from a swipe or setCurrentItem. It
                // updates the position and the bold tab but not selectedCategoryId.
                selectedPosition = position;
                for (int i = 0; i < AppState.categories.getData().size(); i++) {
                    if (i == position) {
                        ((TextView) tabLayout.getTabAt(position)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    } else {
                        ((TextView) tabLayout.getTabAt(i)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        operationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup lists channels derived from categories, so it is not opened before a
                // load succeeds.
                if (AppState.categories == null) {
                    return;
                }
                // This listener only logs; this fragment itself applies popup drag moves to
                // popupChannels.
                showChannelPopup(new ItemDragListener() {
                    @Override
                    public void onItemChanged(Object data) {
                    }

                    @Override
                    public void onStartDrag(BaseViewHolder holder) {
                        Log.d("dd", "### onStarDrag");
                    }

                    @Override
                    public void onItemMoved(int fromPosition, int toPosition) {
                        Log.d("dd", "### onItemMove");
                    }

                    @Override
                    public void onItemSwapped(int fromPosition, int toPosition) {
                        Log.d("dd", "### onMoveToOtherChannel");
                    }
                });
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the whole load, including the network check and layout switch.
                loadData();
            }
        });
    }

    /**
     * Builds and shows a new full-screen popup grid on each call. popupChannels, channelAdapter,
     * itemTouchHelper and moveListener belong to the latest popup, so the drag callbacks below
     * work only after this has run.
     */
    public void showChannelPopup(ItemChangeListener listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.fragment_channel, null);
        channelPopup = new ChannelPopup(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView btnCollapse = contentView.findViewById(R.id.icon_collapse);
        btnCollapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                channelPopup.dismiss();
            }
        });
        moveListener = listener;
        popupChannels = new ArrayList<>();
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        // Header entry at index 0, which is why drag positions are shifted by one before reaching
        // moveListener.
        popupChannels.add(new Channel(1, "我的频道", ""));
        popupChannels.addAll(selectedChannels);
        channelAdapter = new ChannelAdapter(popupChannels);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(channelAdapter);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Channel items take one cell, other rows span the full width
                int itemViewType = channelAdapter.getItemViewType(position);
                // With 3 spans, a type 3 or 4 item fills one of three columns, giving three
                // channels per row.
                if (itemViewType == 3 || itemViewType == 4) {
                    return 1;
                } else {
                    return 3;
                }
            }
        });
        // The fragment is both the drag listener and the callback target, so drags flow back into
        // onStartDrag, onItemMoved and onItemSwapped here.
        ItemDragCallback callback = new ItemDragCallback(this);
        itemTouchHelper = new ItemTouchHelper(callback);
        channelAdapter.setChannelListener(this);
        channelAdapter.setChannelManager(this);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        channelPopup.setBackgroundDrawable(new BitmapDrawable());
        // On API 25 and above the popup is anchored to rootView with gravity 0; older versions
        // place it at the window origin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            channelPopup.showAsDropDown(rootView, 0, 0, 0);
        } else {
            channelPopup.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    @Override
    public void onPosition(int position) {
        // Moves to the chosen page and closes the popup; channelPopup must already exist, so this
        // is meant for calls made from the popup.
        contentPager.setCurrentItem(position);
        channelPopup.dismiss();
    }

    public void loadData() {
        try {
            // Offline: hide the content and show the retry layout without sending a request.
            if (!NetworkUtil.isNetworkAvailable(IMApplication.getInstance())) {
                dataLayout.setVisibility(View.GONE);
                noNetworkLayout.setVisibility(View.VISIBLE);
                return;
            }
            dataLayout.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.GONE);
            List<NameValuePair> params = new ArrayList<>();
            // Request values are encrypted with DesCipher before they are sent.
            params.add(new NameValuePair("channelid", DesCipher.encrypt("1")));
            params.add(new NameValuePair("isphone", DesCipher.encrypt("1")));
            // Saved channels are read only when there is no login. They are sent as cateids, but
            // loadChannels later rebuilds selectedChannels from the server response.
            if (AppState.loginInfo == null) {
                String savedChannelsJson = (String) PrefsUtil.getUserPref(this.context, "user_lm_tag_px", "");
                if(!CommonUtils.isEmptyString(savedChannelsJson)){
                    selectedChannels = GsonUtil.fromJsonList(savedChannelsJson, Channel.class);
                    Log.d("dd", "### ### InformationView.mSelectedChannels = " + selectedChannels.size());
                    // Join the saved channel ids into a comma separated list
                    String cids="";
                    // For ids 5, 8, 9 the loop gives "5," then "5,8," then "5,8,9"; a single saved
                    // id 5 gives "5," with a trailing comma.
                    for(int i=0;i<selectedChannels.size();i++){
                        if (!CommonUtils.isEmptyString(cids)){
                            if(i!=selectedChannels.size()-1){
                                cids =cids +  selectedChannels.get(i).getId()+ "," ;
                            }else{
                                cids =cids +  selectedChannels.get(i).getId();
                            }
                        }else {
                            cids =selectedChannels.get(i).getId()+ "," ;
                        }
                    }
                    params.add(new NameValuePair("cateids", DesCipher.encrypt(cids)));
                }
            }
            HttpHelper.postForm(context, "https://api.newsportal.example/Advert/CategoryList", params, new HttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // As with no network: the retry layout, whose button calls loadData again.
                    dataLayout.setVisibility(View.GONE);
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResponse(Call call, String response, int code) {
                    Log.d("dd", "### ### response = " + response);
                    // AppState.categories is replaced, and the tabs rebuilt, only when data is present.
                    CategoryList categories = GsonUtil.fromJson(response, CategoryList.class);
                    if (categories != null && categories.getData() != null) {
                        AppState.categories = categories;
                        loadChannels();
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions while preparing or encrypting the request are printed and leave the
            // layouts as last set, so the data layout can stay visible with no request sent.
            e.printStackTrace();
        }
    }

    /**
     * Removes and then inserts, so indexes after the removed item shift: with [H, A, B, C], moving
     * 1 to 3 gives [H, B, C, A]. Positions include the header entry.
     */
    private void moveChannel(int fromPosition, int toPosition) {
        Channel channel = popupChannels.get(fromPosition);
        popupChannels.remove(fromPosition);
        popupChannels.add(toPosition, channel);
        channelAdapter.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onStartDrag(BaseViewHolder holder) {
        // itemTouchHelper is created in showChannelPopup, so a drag can start only after a popup
        // has been built.
        itemTouchHelper.startDrag(holder);
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        if (moveListener != null) {
            // The listener hears about the move before the list changes, with the header removed:
            // a move from popup 2 to 4 is reported as 1 to 3.
            moveListener.onItemMoved(fromPosition - 1, toPosition - 1);
        }
        moveChannel(fromPosition, toPosition);
    }

    @Override
    public void onItemSwapped(int fromPosition, int toPosition) {
        // Here the list moves first, so countChannelItems reflects the state after the move.
        moveChannel(fromPosition, toPosition);
        if (moveListener != null) {
            // The target is reduced by two plus the adapter's channel item count; with a count of
            // 5, popup position 8 is reported as 1.
            moveListener.onItemSwapped(fromPosition - 1, toPosition - 2 - channelAdapter.countChannelItems());
        }
    }

    @Override
    public void onItemChanged(Object data) {
        // Matches by title, and the first equal title wins; the same index is then used for
        // AppState.categories. With no match nothing changes and the popup stays open.
        Channel channel = (Channel) data;
        for (int i = 0; i < selectedChannels.size(); i++) {
            if (channel.getTitle().equals(selectedChannels.get(i).title)) {
                selectedCategoryId = "" + AppState.categories.getData().get(i).getId();
                contentPager.setCurrentItem(i);
                channelPopup.dismiss();
                return;
            }
        }
    }

    /**
     * An id not found in selectedChannels falls back to index 0; AppState.categories must be
     * loaded and non-empty.
     */
    public void selectCategory(int categoryId) {
        int position = 0;
        for (int i = 0; i < selectedChannels.size(); i++) {
            if (categoryId == selectedChannels.get(i).getId()) {
                position = i;
                break;
            }
        }
        // The stored id comes from AppState.categories at the found index, which matches the
        // channel id while both lists keep the same order.
        selectedCategoryId = "" + AppState.categories.getData().get(position).getId();
        contentPager.setCurrentItem(position);
    }

    /**
     * Only one listener is kept, and a later call replaces it. It hears only loads that finish
     * after it is set, so a load that completed earlier is not reported.
     */
    public void setOnLoadedListener(OnLoadedListener listener) {
        loadedListener = listener;
    }

    /**
     * Callback that loadChannels fires once tabs and pages have been rebuilt.
     */
    public interface OnLoadedListener {

        void onDataLoaded();
    }

}
