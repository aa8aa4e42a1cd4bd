/*
 * Binds a list of news entries to a single RecyclerView row layout that holds eight alternative
 * containers, and each entry's showStyle value picks at most one of them to show. The host
 * supplies the list, which the adapter keeps and appends into, and a RangeListener that receives
 * row taps as onRange(position, 0 or 1). onCreateViewHolder inflates the shared layout, and
 * NewsViewHolder looks up every view once. onBindViewHolder then hands off to fillData, which
 * hides all containers, fills the chosen one, sizes images from AppState.screenWidth and wires
 * click handlers. Some styles open WebViewActivity directly, record a visit through PublishHelper,
 * or host a nested horizontal list backed by NewsListAdapter.
 */
package com.ralnozo.sjtvim.sjtv.information.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.stx.xhb.xbanner.XBanner;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.sjtv.callback.RangeListener;
import com.ralnozo.sjtvim.sjtv.bean.NewsListBean;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.PublishHelper;
import com.ralnozo.sjtvim.sjtv.util.TimeFormatter;
import com.ralnozo.sjtvim.sjtv.webactivity.WebViewActivity;
import com.ralnozo.sjtvim.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the raw RecyclerView.Adapter type, so onBindViewHolder receives the base ViewHolder and
 * has to cast it.
 */
public class NewsAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Held by reference: appendItems adds into this same list object, so the list the caller
     * passed in grows as well until clearItems swaps in a new one.
     */
    private List<NewsListBean.DataBean> items;
    /**
     * Receives every row tap as onRange(position, flag). In this adapter the flag is 1 for the
     * llTypeTwo container and the styles 6 and 9 banner image, and 0 for every other handler.
     */
    private RangeListener listener;

    public NewsAdapter(Context context, List<NewsListBean.DataBean> items, RangeListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void setData(List<NewsListBean.DataBean> items) {
        notifyDataSetChanged();
    }

    /**
     * Adds the new entries after the existing ones and redraws the whole list rather than only the
     * inserted range.
     */
    public void appendItems(List<NewsListBean.DataBean> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Replaces the list with a fresh empty one and sends no change notification itself, so a
     * following appendItems call fills the new list and its notifyDataSetChanged redraws the rows.
     */
    public void clearItems() {
        this.items = new ArrayList<>();
    }

    @NonNull
    @Override
    public NewsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every showStyle uses this one layout, since getItemViewType is not overridden and
        // viewType is always the default. The parent is passed so the root gets proper layout
        // params, and attach is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_recycler_sy_news_layout,
                parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns NewsViewHolder.
        fillData((NewsViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The click handlers created here capture position and read items.get(position) only when
     * tapped, so they act on whatever entry sits at that index at tap time.
     */
    public void fillData(@NonNull NewsViewHolder holder, int position) {
        // Holders are recycled across styles, so every container is hidden first. Otherwise a row
        // could keep the container shown by its previous binding next to the new one.
        holder.llTypeOne.setVisibility(View.GONE);
        holder.llTypeTwo.setVisibility(View.GONE);
        holder.llTypeThree.setVisibility(View.GONE);
        holder.llTypeFour.setVisibility(View.GONE);
        holder.llTypeFive.setVisibility(View.GONE);
        holder.llTypeSex.setVisibility(View.GONE);
        holder.llTypeSeven.setVisibility(View.GONE);
        holder.llTypeEight.setVisibility(View.GONE);

        // Default thumbnail width is a third of AppState.screenWidth minus 10 dp, used as a pixel
        // width. For example, with a screen width of 1080 and 10 dp converting to 30 px, it is 1080 / 3 -
        // 30 = 330 px. The height comes from scaleValue with 16 and 9.
        int imgWidth = AppState.screenWidth / 3 - CommonUtils.dpToPxSigned(10, context);
        // One params object is built per bind, and the same instance is assigned to the small
        // thumbnails of styles 2, 3 and -1.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgWidth, CommonUtils.scaleValue(imgWidth,
                16, 9));

        // Style to container: 1 gives llTypeOne, 2 and -1 give llTypeFour, 3 gives llTypeThree, 6
        // and 9 give llTypeTwo, 7 gives llTypeFive, 8 gives llTypeSex, 10 gives llTypeSeven and 13
        // gives llTypeEight.
        switch (items.get(position).getShowStyle()) {
            // An unknown showStyle leaves all eight containers hidden. The click listeners after
            // the switch are still attached.
            default:
                holder.llTypeOne.setVisibility(View.GONE);
                holder.llTypeTwo.setVisibility(View.GONE);
                holder.llTypeThree.setVisibility(View.GONE);
                holder.llTypeFour.setVisibility(View.GONE);
                holder.llTypeFive.setVisibility(View.GONE);
                holder.llTypeSex.setVisibility(View.GONE);
                holder.llTypeSeven.setVisibility(View.GONE);
                holder.llTypeEight.setVisibility(View.GONE);
                break;
            case 1:
                holder.llTypeOne.setVisibility(View.VISIBLE);
                holder.llTypeTwo.setVisibility(View.GONE);
                holder.llTypeThree.setVisibility(View.GONE);
                holder.llTypeFour.setVisibility(View.GONE);
                holder.llTypeFive.setVisibility(View.GONE);
                holder.llTypeSex.setVisibility(View.GONE);
                holder.llTypeSeven.setVisibility(View.GONE);
                holder.llTypeEight.setVisibility(View.GONE);

                // Only the first image in imgArr is used. A null or empty imgArr falls back to the
                // placeholder and leaves the view's layout params unchanged.
                if (items.get(position).getImgArr() != null && items.get(position).getImgArr().size() > 0) {
                    // Wide banner: the full screen width minus 20 dp, with 10 dp left and right
                    // margins. For example, 1080 px less 60 px (at 3 px per dp) gives 1020 px. The
                    // height comes from scaleValue with 16 and 6.
                    imgWidth = AppState.screenWidth - CommonUtils.dpToPxSigned(20, context);
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(imgWidth, CommonUtils
                            .scaleValue(imgWidth, 16, 6));
                    params1.leftMargin = CommonUtils.dpToPxSigned(10, context);
                    params1.rightMargin = CommonUtils.dpToPxSigned(10, context);
                    holder.imgPic1.setLayoutParams(params1);
                    ImageLoaderUtils.loadImage(context,  holder.imgPic1,
                            items.get(position).getImgArr().get(0).getFileurl(), CommonUtils.dpToPxSigned
                            (2, context), R.mipmap.bg_live_default);
                } else {
                    holder.imgPic1.setImageResource(R.mipmap.bg_live_default);
                }
                holder.tvTitle1.setText(items.get(position).getTitle());

                // Style 1 always shows the hot badge with the img_zt_icon background and does not
                // check ishot the way styles 2, 3 and -1 do.
                holder.imgHot1.setVisibility(View.VISIBLE);
                holder.imgHot1.setBackgroundResource(R.mipmap.img_zt_icon);
                holder.tvTime1.setText(TimeFormatter.timeAgo(items.get(position).getAddDateTime()));
                break;
            // Styles 2 and -1 bind identically: a small thumbnail in llTypeFour with a hot badge,
            // a play icon, the title and a relative time.
            case 2:
                holder.llTypeOne.setVisibility(View.GONE);
                holder.llTypeTwo.setVisibility(View.GONE);
                holder.llTypeThree.setVisibility(View.GONE);
                holder.llTypeFour.setVisibility(View.VISIBLE);
                holder.llTypeFive.setVisibility(View.GONE);
                holder.llTypeSex.setVisibility(View.GONE);
                holder.llTypeSeven.setVisibility(View.GONE);
                holder.llTypeEight.setVisibility(View.GONE);
                holder.imgPic4.setLayoutParams(params);
                if (items.get(position).getImgArr() != null && items.get(position).getImgArr().size() > 0) {
                    Log.d("dd", "### url ========== " + items.get(position).getImgArr().get(0).getFileurl());
                    // The loader gets a 102 by 57 dp size in pixels, separate from the thumbnail's
                    // layout size set above. The URL is also written to the debug log.
                    ImageLoaderUtils.loadRoundedImageResized(context, holder.imgPic4,
                            items.get(position).getImgArr().get(0).getFileurl(), 5, R.mipmap.bg_small_default,
                            CommonUtils.dpToPxSigned(102, context), CommonUtils.dpToPxSigned(57, context));
                } else {
                    holder.imgPic4.setImageResource(R.mipmap.bg_small_default);
                }
                // The badge is hidden only when ishot is exactly 0. Any other value, including
                // negatives, shows it.
                if (items.get(position).getIshot() == 0) {
                    holder.imgHot2.setVisibility(View.GONE);
                } else {
                    holder.imgHot2.setVisibility(View.VISIBLE);
                }
                // The play icon shows when titleimg is 0 or 1. For example, titleimg 2 or 4 hides
                // it.
                if (1 == items.get(position).getTitleimg()) {
                    holder.imgPlayer4.setVisibility(View.VISIBLE);
                } else if (items.get(position).getTitleimg() == 0) {
                    holder.imgPlayer4.setVisibility(View.VISIBLE);
                } else {
                    holder.imgPlayer4.setVisibility(View.GONE);
                }
                holder.tvTitle4.setText(items.get(position).getTitle());
                holder.tvTime4.setText(TimeFormatter.timeAgo(items.get(position).getAddDateTime()));
                break;
            // Style 3 shows the title above three thumbnails that share the default params, plus a
            // hot badge and a relative time.
            case 3:
                holder.llTypeOne.setVisibility(View.GONE);
                holder.llTypeTwo.setVisibility(View.GONE);
                holder.llTypeThree.setVisibility(View.VISIBLE);
                holder.llTypeFour.setVisibility(View.GONE);
                holder.llTypeFive.setVisibility(View.GONE);
                holder.llTypeSex.setVisibility(View.GONE);
                holder.llTypeSeven.setVisibility(View.GONE);
                holder.llTypeEight.setVisibility(View.GONE);
                holder.tvTitle3.setText(items.get(position).getTitle());
                // The three thumbnails get the shared params only when at least one image exists.
                // In the else branch they keep whatever layout params the recycled views already
                // had.
                if (items.get(position).getImgArr() != null && items.get(position).getImgArr().size() > 0) {
                    holder.imgPic31.setLayoutParams(params);
                    holder.imgPic32.setLayoutParams(params);
                    holder.imgPic33.setLayoutParams(params);
                    ImageLoaderUtils.loadRoundedImageResized(context, holder.imgPic31,
                            items.get(position).getImgArr().get(0).getFileurl(), 5,
                            R.mipmap.bg_small_default, CommonUtils.dpToPxSigned(128, context), CommonUtils
                                    .dpToPxSigned(72, context));
                    // With fewer than two images, null is passed as the URL for the second
                    // thumbnail, along with the same placeholder. The third thumbnail does the
                    // same with fewer than three images.
                    ImageLoaderUtils.loadRoundedImageResized(context, holder.imgPic32,
                            items.get(position).getImgArr().size() > 1 ? items.get(position).getImgArr().get(1).getFileurl() : null, 5,
                            R.mipmap.bg_small_default, CommonUtils.dpToPxSigned(128, context), CommonUtils
                                    .dpToPxSigned(72, context));
                    ImageLoaderUtils.loadRoundedImageResized(context, holder.imgPic33,
                            items.get(position).getImgArr().size() > 2 ? items.get(position).getImgArr().get(2).getFileurl() : null, 5,
                            R.mipmap.bg_small_default, CommonUtils.dpToPxSigned(128, context), CommonUtils
                                    .dpToPxSigned(72, context));
                } else {
                    holder.imgPic31.setImageResource(R.mipmap.bg_small_default);
                    holder.imgPic32.setImageResource(R.mipmap.bg_small_default);
                    holder.imgPic33.setImageResource(R.mipmap.bg_small_default);
                }
                if (items.get(position).getIshot() == 0) {
                    holder.imgHot3.setVisibility(View.GONE);
                } else {
                    holder.imgHot3.setVisibility(View.VISIBLE);
                }
                holder.tvTime3.setText(TimeFormatter.timeAgo(items.get(position).getAddDateTime()));
                break;
            // Style 6 shows a wide banner with its title and the rlLookBack row that opens
            // WebViewActivity. Taps on the banner image go to the listener only for linked
            // entries.
            case 6:
                holder.llTypeOne.setVisibility(View.GONE);
                holder.llTypeTwo.setVisibility(View.VISIBLE);
                holder.llTypeFour.setVisibility(View.GONE);
                holder.llTypeThree.setVisibility(View.GONE);
                holder.llTypeFive.setVisibility(View.GONE);
                holder.llTypeSex.setVisibility(View.GONE);
                holder.llTypeSeven.setVisibility(View.GONE);
                holder.llTypeEight.setVisibility(View.GONE);
                // The banner keeps the same width and scaleValue(16, 6) height as style 1, and
                // adds 5 dp top and bottom margins.
                if (items.get(position).getImgArr() != null && items.get(position).getImgArr().size() > 0) {
                    imgWidth = AppState.screenWidth - CommonUtils.dpToPxSigned(20, context);
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(imgWidth, CommonUtils
                            .scaleValue(imgWidth, 16, 6));
                    params1.leftMargin = CommonUtils.dpToPxSigned(10, context);
                    params1.rightMargin = CommonUtils.dpToPxSigned(10, context);
                    params1.topMargin = CommonUtils.dpToPxSigned(5, context);
                    params1.bottomMargin = CommonUtils.dpToPxSigned(5, context);
                    holder.imgPic2.setLayoutParams(params1);
                    ImageLoaderUtils.loadImage(context, holder.imgPic2,
                            items.get(position).getImgArr().get(0).getFileurl(), 10,
                            R.mipmap.bg_live_default);
                } else {
                    holder.imgPic2.setImageResource(R.mipmap.bg_live_default);
                }
                // 显示标题
                holder.tvTitle2.setVisibility(View.VISIBLE);
                holder.tvTitle2.setText(items.get(position).getTitle());
                // Disabling llTypeTwo means its container click handler set after the switch does
                // not fire, so in styles 6 and 9 taps are handled by imgPic2 and rlLookBack.
                holder.llTypeTwo.setEnabled(false);
                holder.rlLookBack.setVisibility(View.VISIBLE);
                holder.rlLookBack.setEnabled(true);
                // The banner image reports flag 1, and only when isLink is exactly 1. Other isLink
                // values make the tap do nothing.
                holder.imgPic2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (1 == items.get(position).getIsLink()) {
                            listener.onRange(position, 1);
                        }
                    }
                });
                holder.rlLookBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens WebViewActivity directly instead of going through the listener.
                        // The entry id is sent as a string by concatenating it with an empty
                        // string, and type is the fixed string "12".
                        Intent intent = new Intent();
                        intent.setClass(context, WebViewActivity.class);
                        intent.putExtra("id", (items.get(position).getId()) + "");
                        intent.putExtra("url", items.get(position).getLinkUrl());
                        intent.putExtra("type",  "12");
                        intent.putExtra("title",  items.get(position).getTitle());
                        intent.putExtra("shareTitle",  items.get(position).getSharetitle());
                        intent.putExtra("shareurl",  items.get(position).getShareurl());
                        context.startActivity(intent);
                    }
                });
                // Every row except position 0 gets a 1 dp divider the full screen width, aligned
                // to the parent bottom, with 10 dp side and 5 dp vertical margins. Position 0
                // leaves imgLine2's params as they already are.
                if (position != 0) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppState
                            .screenWidth, CommonUtils.dpToPxSigned(1, context));
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.leftMargin = CommonUtils.dpToPxSigned(10, context);
                    layoutParams.rightMargin = CommonUtils.dpToPxSigned(10, context);
                    layoutParams.topMargin = CommonUtils.dpToPxSigned(5, context);
                    layoutParams.bottomMargin = CommonUtils.dpToPxSigned(5, context);
                    holder.imgLine2.setLayoutParams(layoutParams);
                }
                break;
            // Style 7 hosts a horizontal nested RecyclerView fed by the entry's jsonlist.
            case 7:
                holder.llTypeOne.setVisibility(View.GONE);
                holder.llTypeTwo.setVisibility(View.GONE);
                holder.llTypeThree.setVisibility(View.GONE);
                holder.llTypeFour.setVisibility(View.GONE);
                holder.llTypeFive.setVisibility(View.VISIBLE);
                holder.llTypeSex.setVisibility(View.GONE);
                holder.llTypeSeven.setVisibility(View.GONE);
                holder.llTypeEight.setVisibility(View.GONE);

                // A new layout manager and a new NewsListAdapter are built on every bind, so a
                // recycled row always shows the current entry's jsonlist.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                holder.rvVideo.setLayoutManager(linearLayoutManager);
                NewsListAdapter newsListAdapter = new NewsListAdapter(context,
                        items.get(position).getJsonlist());
                holder.rvVideo.setAdapter(newsListAdapter);
                break;
            // Style 8 shows a type icon, the title, a source tag or time, and one image.
            case 8:
                holder.llTypeOne.setVisibility(View.GONE);
                holder.llTypeTwo.setVisibility(View.GONE);
                holder.llTypeThree.setVisibility(View.GONE);
                holder.llTypeFour.setVisibility(View.GONE);
                holder.llTypeFive.setVisibility(View.GONE);
                holder.llTypeSex.setVisibility(View.VISIBLE);
                holder.llTypeSeven.setVisibility(View.GONE);
                holder.llTypeEight.setVisibility(View.GONE);

                // The icon picks from titleimg: 0 gives the music icon, 1 gives the video icon,
                // and any other value, including 2 and 3, gives the text icon.
                if (items.get(position).getTitleimg() == 0) {
                    holder.imgIcon.setImageResource(R.mipmap.img_music_icon);
                } else if (1 == items.get(position).getTitleimg()) {
                    holder.imgIcon.setImageResource(R.mipmap.img_video_icon);
                } else if (2 == items.get(position).getTitleimg()) {
                    holder.imgIcon.setImageResource(R.mipmap.img_text_icon);
                } else if (3 == items.get(position).getTitleimg()) {
                    holder.imgIcon.setImageResource(R.mipmap.img_text_icon);
                } else {
                    holder.imgIcon.setImageResource(R.mipmap.img_text_icon);
                }
                holder.tvTitle.setText(items.get(position).getTitle());
                holder.tvTime.setText(TimeFormatter.timeAgo(items.get(position).getAddDateTime()));
                // With no source, tvTag shows the relative time in a fixed color and tvTime is
                // hidden, so the time appears only once. With a source, tvTag shows it and tvTime
                // shows the time.
                if (CommonUtils.isEmptyString(items.get(position).getSource())) {
                    holder.tvTag.setText(TimeFormatter.timeAgo(items.get(position).getAddDateTime()));
                    holder.tvTag.setTextColor(Color.parseColor("#ff64676b"));
                    holder.tvTime.setVisibility(View.GONE);
                } else {
                    holder.tvTag.setText(items.get(position).getSource());
                    // Restores the colors captured when the holder was created. This undoes the
                    // fixed color a previous no-source binding may have set on this recycled view.
                    holder.tvTag.setTextColor(holder.tvTagColors);
                    holder.tvTime.setVisibility(View.VISIBLE);
                    holder.tvTime.setText(TimeFormatter.timeAgo(items.get(position).getAddDateTime()));
                }
                // The loader gets 0 here, where the wide banners pass 10 and style 1 passes 2 dp
                // in pixels.
                if (items.get(position).getImgArr() != null && items.get(position).getImgArr().size() > 0) {
                    ImageLoaderUtils.loadImage(context, holder.imgPic, items.get(position).getImgArr()
                            .get(0).getFileurl(), 0, R.mipmap.bg_live_default);
                } else {
                    holder.imgPic.setImageResource(R.mipmap.bg_live_default);
                }
                break;
            // Style 9 reuses the llTypeTwo banner layout of style 6, with the same sizing and the
            // same flag-1 image tap.
            case 9:
                holder.llTypeOne.setVisibility(View.GONE);
                holder.llTypeTwo.setVisibility(View.VISIBLE);
                holder.llTypeThree.setVisibility(View.GONE);
                holder.llTypeFour.setVisibility(View.GONE);
                holder.llTypeFive.setVisibility(View.GONE);
                holder.llTypeSex.setVisibility(View.GONE);
                holder.llTypeSeven.setVisibility(View.GONE);
                holder.llTypeEight.setVisibility(View.GONE);
                if (items.get(position).getImgArr() != null && items.get(position).getImgArr().size() > 0) {
                    imgWidth = AppState.screenWidth - CommonUtils.dpToPxSigned(20, context);
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(imgWidth, CommonUtils
                            .scaleValue(imgWidth, 16, 6));
                    params1.leftMargin = CommonUtils.dpToPxSigned(10, context);
                    params1.rightMargin = CommonUtils.dpToPxSigned(10, context);
                    params1.topMargin = CommonUtils.dpToPxSigned(5, context);
                    params1.bottomMargin = CommonUtils.dpToPxSigned(5, context);
                    holder.imgPic2.setLayoutParams(params1);
                    ImageLoaderUtils.loadImage(context, holder.imgPic2,
                            items.get(position).getImgArr().get(0).getFileurl(), 10,
                            R.mipmap.bg_live_default);
                } else {
                    holder.imgPic2.setImageResource(R.mipmap.bg_live_default);
                }
                // 显示标题
                holder.tvTitle2.setVisibility(View.VISIBLE);
                holder.tvTitle2.setText(items.get(position).getTitle());
                holder.llTypeTwo.setEnabled(false);
                holder.imgPic2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (1 == items.get(position).getIsLink()) {
                            listener.onRange(position, 1);
                        }
                    }
                });
                // These calls come after the ones above, so the net result is a banner-only row:
                // the title ends hidden and rlLookBack is hidden and disabled.
                holder.rlLookBack.setVisibility(View.GONE);
                holder.rlLookBack.setEnabled(false);
                holder.tvTitle2.setVisibility(View.GONE);
                // This handler sends only the type extra, unlike style 6, which also sends id,
                // url, title and share fields.
                holder.rlLookBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(context, WebViewActivity.class);
                        intent.putExtra("type",  "12");
                        context.startActivity(intent);
                    }
                });
                break;
            // Style 10 shows a wide banner in llTypeSeven, with the title and an image tag.
            case 10:
                holder.llTypeOne.setVisibility(View.GONE);
                holder.llTypeTwo.setVisibility(View.GONE);
                holder.llTypeThree.setVisibility(View.GONE);
                holder.llTypeFour.setVisibility(View.GONE);
                holder.llTypeFive.setVisibility(View.GONE);
                holder.llTypeSex.setVisibility(View.GONE);
                holder.llTypeSeven.setVisibility(View.VISIBLE);
                holder.llTypeEight.setVisibility(View.GONE);
                if (items.get(position).getImgArr() != null && items.get(position).getImgArr().size() > 0) {
                    imgWidth = AppState.screenWidth - CommonUtils.dpToPxSigned(20, context);
                    // Unlike the other wide banners, which use RelativeLayout params, this one is
                    // given LinearLayout params.
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(imgWidth, CommonUtils
                            .scaleValue(imgWidth, 16, 6));
                    params1.leftMargin = CommonUtils.dpToPxSigned(10, context);
                    params1.rightMargin = CommonUtils.dpToPxSigned(10, context);
                    params1.topMargin = CommonUtils.dpToPxSigned(5, context);
                    params1.bottomMargin = CommonUtils.dpToPxSigned(5, context);
                    holder.imgPic7.setLayoutParams(params1);
                    ImageLoaderUtils.loadImage(context, holder.imgPic7,
                            items.get(position).getImgArr().get(0).getFileurl(), 10,
                            R.mipmap.bg_live_default);
                } else {
                    holder.imgPic7.setImageResource(R.mipmap.bg_live_default);
                }
                // 显示标题
                holder.tvTitle7.setText(items.get(position).getTitle());
                // The text tag is always hidden for this style, and the image tag is always shown.
                holder.ivTag7.setVisibility(View.VISIBLE);
                holder.tvTag7.setVisibility(View.GONE);
                // Without a description value, ivTag7 is left visible and shows the default tag
                // image.
                if (!TextUtils.isEmpty(items.get(position).getSeoDescription())) {
                    // The seoDescription value is passed to the loader as the tag image source,
                    // with bg_tag as the placeholder.
                    ImageLoaderUtils.loadImageSized(context, holder.ivTag7, items.get(position).getSeoDescription(), R.mipmap.bg_tag);
                } else {
                    holder.ivTag7.setImageResource(R.mipmap.bg_tag);
                }
                // This handler is set only in style 10. Taps do nothing unless isLink is exactly
                // 1.
                holder.llTypeSeven.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (1 == items.get(position).getIsLink()) {
                            // No visit is recorded when titleimg is 4. Otherwise the entry id goes
                            // to PublishHelper.addRecord as a string with "-1".
                            if (4 != items.get(position).getTitleimg()) {
                                try {
                                    PublishHelper.addRecord(context, items.get(position).getId() + "", "-1");
                                } catch (Exception e) {
                                    // Any failure while recording is printed and swallowed, so
                                    // onRange below still runs.
                                    e.printStackTrace();
                                }
                            }
                            listener.onRange(position, 0);
                        }
                    }
                });
                break;
            // Style 13 shows the first jsonlist entry's date, title and image in llTypeEight.
            case 13:
                holder.llTypeOne.setVisibility(View.GONE);
                holder.llTypeTwo.setVisibility(View.GONE);
                holder.llTypeThree.setVisibility(View.GONE);
                holder.llTypeFour.setVisibility(View.GONE);
                holder.llTypeFive.setVisibility(View.GONE);
                holder.llTypeSex.setVisibility(View.GONE);
                holder.llTypeSeven.setVisibility(View.GONE);
                holder.llTypeEight.setVisibility(View.VISIBLE);
                // A null or empty jsonlist hides llTypeEight again, which leaves the row with no
                // container visible.
                if (items.get(position).getJsonlist() != null) {
                    if (items.get(position).getJsonlist().size() > 0) {
                        holder.tvDate8.setText(TimeFormatter.timeAgo(items.get(position).getJsonlist().get(0).getAddDateTime
                                ()));
                        holder.tvTitle8.setText(items.get(position).getJsonlist().get(0).getTitle());
                        // The image is sized and loaded only when the first entry's imgUrl is not
                        // empty. Its height comes from scaleValue with 16 and 4, which differs
                        // from the 16 and 6 used by the other wide banners.
                        if (!CommonUtils.isEmptyString(items.get(position).getJsonlist().get(0).getImgUrl())) {
                            imgWidth = AppState.screenWidth - CommonUtils.dpToPxSigned(20, context);
                            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(imgWidth, CommonUtils
                                    .scaleValue(imgWidth, 16, 4));
                            holder.imgPic8.setLayoutParams(params1);
                            ImageLoaderUtils.loadImage(context, holder.imgPic8,
                                    items.get(position).getJsonlist().get(0).getImgUrl(), 10,
                                    R.mipmap.bg_active_default);
                        }
                    } else {
                        holder.llTypeEight.setVisibility(View.GONE);
                    }
                } else {
                    holder.llTypeEight.setVisibility(View.GONE);
                }
                break;
            // Style -1 binds exactly like style 2.
            case -1:
                holder.llTypeOne.setVisibility(View.GONE);
                holder.llTypeTwo.setVisibility(View.GONE);
                holder.llTypeThree.setVisibility(View.GONE);
                holder.llTypeFour.setVisibility(View.VISIBLE);
                holder.llTypeFive.setVisibility(View.GONE);
                holder.llTypeSex.setVisibility(View.GONE);
                holder.llTypeSeven.setVisibility(View.GONE);
                holder.llTypeEight.setVisibility(View.GONE);
                holder.imgPic4.setLayoutParams(params);
                if (items.get(position).getImgArr() != null && items.get(position).getImgArr().size() > 0) {
                    Log.d("dd", "### url ========== " + items.get(position).getImgArr().get(0).getFileurl());
                    ImageLoaderUtils.loadRoundedImageResized(context, holder.imgPic4,
                            items.get(position).getImgArr().get(0).getFileurl(), 5, R.mipmap.bg_small_default,
                            CommonUtils.dpToPxSigned(102, context), CommonUtils.dpToPxSigned(57, context));
                } else {
                    holder.imgPic4.setImageResource(R.mipmap.bg_small_default);
                }
                if (items.get(position).getIshot() == 0) {
                    holder.imgHot2.setVisibility(View.GONE);
                } else {
                    holder.imgHot2.setVisibility(View.VISIBLE);
                }
                if (1 == items.get(position).getTitleimg()) {
                    holder.imgPlayer4.setVisibility(View.VISIBLE);
                } else if (items.get(position).getTitleimg() == 0) {
                    holder.imgPlayer4.setVisibility(View.VISIBLE);
                } else {
                    holder.imgPlayer4.setVisibility(View.GONE);
                }
                holder.tvTitle4.setText(items.get(position).getTitle());
                holder.tvTime4.setText(TimeFormatter.timeAgo(items.get(position).getAddDateTime()));
                break;
        }
        // These listeners are set on every bind whatever the style, and they replace any listener
        // a recycled holder still carries. The llTypeOne handler reports flag 0 without checking
        // isLink.
        holder.llTypeOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRange(position, 0);
            }
        });
        // Styles 6 and 9 disable llTypeTwo earlier in this method, so for those rows this flag-1
        // handler does not fire.
        holder.llTypeTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRange(position, 1);
            }
        });
        // Like llTypeOne, this reports flag 0 without checking isLink.
        holder.llTypeThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRange(position, 0);
            }
        });
        // The llTypeFour, llTypeSex and llTypeEight handlers report flag 0 only when isLink is
        // exactly 1. llTypeFive gets no handler, and llTypeSeven's handler is set inside style 10.
        holder.llTypeFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (1 == items.get(position).getIsLink()) {
                    listener.onRange(position, 0);
                }
            }
        });
        holder.llTypeSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (1 == items.get(position).getIsLink()) {
                    listener.onRange(position, 0);
                }
            }
        });
        holder.llTypeEight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (1 == items.get(position).getIsLink()) {
                    listener.onRange(position, 0);
                }
            }
        });
    }

    /**
     * Holds the views of every container at once, because each row inflates the full layout
     * whatever its style.
     */
    class NewsViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llTypeOne;
        private ImageView imgPic1;
        private ImageView imgPlayer1;
        private ImageView imgHot1;
        private TextView tvTitle1;
        private TextView tvTime1;
        private RelativeLayout llTypeTwo;
        private TextView tvTitle2;
        private ImageView imgPic2;
        private RelativeLayout rlLookBack;
        private ImageView imgTitleLayout;
        private XBanner xBanner;
        private ImageView imgLine2;
        private LinearLayout llTypeThree;
        private TextView tvTitle3;
        private ImageView imgPic31;
        private ImageView imgPic32;
        private ImageView imgPic33;
        private ImageView imgHot3;
        private TextView tvTime3;
        private LinearLayout llTypeFour;
        private ImageView imgPic4;
        private ImageView imgPlayer4;
        private TextView tvTitle4;
        private TextView tvTime4;
        private ImageView imgHot2;
        private LinearLayout llTypeFive;
        private RecyclerView rvVideo;
        private LinearLayout llTypeSex;
        private ImageView imgPic;
        private ImageView imgIcon;
        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvTag;
        private ColorStateList tvTagColors;
        private LinearLayout llTypeSeven;
        private TextView tvTitle7;
        private ImageView imgPic7;
        private TextView tvTag7;
        private ImageView ivTag7;
        private RelativeLayout rlTagLayout7;
        private LinearLayout llTypeEight;
        private TextView tvDate8;
        private ImageView imgPic8;
        private TextView tvTitle8;

        /**
         * All lookups run once per inflated row, and fillData then only changes visibility,
         * content and params on these references.
         */
        public NewsViewHolder(View itemView) {
            super(itemView);
            llTypeOne = itemView.findViewById(R.id.ll_type_one);
            imgPic1 = itemView.findViewById(R.id.img_pic_1);
            imgPlayer1 = itemView.findViewById(R.id.img_player_1);
            imgHot1 = itemView.findViewById(R.id.img_hot_1);
            tvTitle1 = itemView.findViewById(R.id.tv_title_1);
            tvTime1 = itemView.findViewById(R.id.tv_time_1);
            llTypeTwo = itemView.findViewById(R.id.ll_type_two);
            tvTitle2 = itemView.findViewById(R.id.tv_title_2);
            imgPic2 = itemView.findViewById(R.id.img_pic_2);
            rlLookBack = itemView.findViewById(R.id.rl_look_back);
            imgTitleLayout = itemView.findViewById(R.id.img_title_layout);
            xBanner = itemView.findViewById(R.id.xbanner);
            imgLine2 = itemView.findViewById(R.id.img_line_2);
            llTypeThree = itemView.findViewById(R.id.ll_type_three);
            tvTitle3 = itemView.findViewById(R.id.tv_title_3);
            imgPic31 = itemView.findViewById(R.id.img_pic_3_1);
            imgPic32 = itemView.findViewById(R.id.img_pic_3_2);
            imgPic33 = itemView.findViewById(R.id.img_pic_3_3);
            imgHot3 = itemView.findViewById(R.id.img_hot_3);
            tvTime3 = itemView.findViewById(R.id.tv_time_3);
            llTypeFour = itemView.findViewById(R.id.ll_type_four);
            imgPic4 = itemView.findViewById(R.id.img_pic_4);
            imgPlayer4 = itemView.findViewById(R.id.img_player_4);
            tvTitle4 = itemView.findViewById(R.id.tv_title_4);
            tvTime4 = itemView.findViewById(R.id.tv_time_4);
            imgHot2 = itemView.findViewById(R.id.img_hot_2);
            llTypeFive = itemView.findViewById(R.id.ll_type_five);
            rvVideo = itemView.findViewById(R.id.rv_video);
            llTypeSex = itemView.findViewById(R.id.ll_type_sex);
            imgPic = itemView.findViewById(R.id.img_pic);
            imgIcon = itemView.findViewById(R.id.img_icon);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvTag = itemView.findViewById(R.id.tv_tag);
            // Captured before any bind changes tvTag's color, so style 8 can restore the layout's
            // own colors when it reuses a holder.
            tvTagColors = tvTag.getTextColors();
            llTypeSeven = itemView.findViewById(R.id.ll_type_seven);
            tvTitle7 = itemView.findViewById(R.id.tv_title_7);
            imgPic7 = itemView.findViewById(R.id.img_pic_7);
            tvTag7 = itemView.findViewById(R.id.tv_tag_7);
            ivTag7 = itemView.findViewById(R.id.iv_tag_7);
            rlTagLayout7 = itemView.findViewById(R.id.rl_tag_layout_7);
            llTypeEight = itemView.findViewById(R.id.ll_type_eight);
            tvDate8 = itemView.findViewById(R.id.tv_date_8);
            imgPic8 = itemView.findViewById(R.id.img_pic_8);
            tvTitle8 = itemView.findViewById(R.id.tv_title_8);
        }
    }

}
