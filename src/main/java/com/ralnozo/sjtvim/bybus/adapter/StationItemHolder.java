/*
 * Lays out one bus-line row on a horizontal track of the given width. Two GIF bus icons and their
 * time labels are placed by left margins derived from each route's minutes to arrival, and a
 * colored arrival summary goes in the text below. The constructor measures the first GIF once to
 * get infoWidth, the icon width plus 30 px, which every offset rule in bind uses as one icon's
 * footprint. bind picks offsets and texts from the leg's status, separates the two icons, applies
 * layout params and wires the favorite toggle. buildColoredText colors the status word, digits and
 * separators.
 */
package com.ralnozo.sjtvim.bybus.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.server.helper.FavoriteManager;
import com.ralnozo.sjtvim.server.model.RouteLeg;

import pl.droidsonroids.gif.GifImageView;

/**
 * Description 公交列表项的ViewHolder
 */
@SuppressLint("CutPasteId")
public class StationItemHolder {

    private RelativeLayout itemLayout;


    private GifImageView gifView1;
    private GifImageView gifView2;

    private TextView nameView;
    private ImageView collectImage;
    private ImageView chatImage;
    private TextView startEndView;
    private TextView timeView;
    private TextView bus1TimeView;
    private TextView bus2TimeView;

    private Context context;
    private int width;//用于计算车辆位置的总宽度

    private RelativeLayout.LayoutParams layoutParams;

    /**
     * Stays 30 if the GIF measures zero wide, because the gap is always added.
     */
    private int infoWidth = 0;//公交信息的宽度

    public StationItemHolder(Context context, View view, int width) {
        this.context = context;
        this.width = width;
        bindViews(view);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // UNSPECIFIED specs let the GIF report its natural size before any layout pass. Only
        // gifView1 is measured, and gifView2 is placed with the same value.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        gifView1.measure(w, h);
        infoWidth = gifView1.getMeasuredWidth();
        infoWidth += 30;//左右留出间隔
    }

    private void bindViews(View view) {
        itemLayout = (RelativeLayout) view.findViewById(R.id.bus_around_station_detail_list_item_layout);
        nameView = (TextView) view.findViewById(R.id.bus_around_station_list_detail_item_name);
        collectImage = (ImageView) view.findViewById(R.id.bus_line_collection_image);
        chatImage = (ImageView) view.findViewById(R.id.bus_chat_image);
        startEndView = (TextView) view.findViewById(R.id.bus_around_station_list_detail_item_start_end_name);
        timeView = (TextView) view.findViewById(R.id.bus_around_station_list_detail_item_time);
        bus1TimeView = (TextView) view.findViewById(R.id.bus_station_item_bus1_time);
        bus2TimeView = (TextView) view.findViewById(R.id.bus_station_item_bus2_time);
        gifView1 = (GifImageView) view.findViewById(R.id.giv_bus_around_station_1);
        gifView2 = (GifImageView) view.findViewById(R.id.giv_bus_around_station_2);

    }

    public void bind(final RouteLeg station, int position) {
        if (station == null) {
            return;
        }

        // A negative value means no bus on that route. Route 1 then gets a "?" arrival text, and
        // route 2's icon and label are hidden further down.
        int bus1Minutes = station.getBusMinutes();
        int bus2Minutes = station.getWaitMinutes();

        String busState1 = station.getBusTimeText();
        String busState2 = station.getWaitTimeText();

        int bus1Offset = infoWidth;
        int bus2Offset = infoWidth;
        // Kept when status is not empty, NO_BUS or CLOSED. Both offsets then start at infoWidth
        // and only the rules below change them.
        String ApproachInfo = "无车辆信息";

        String status = station.getStatus();
        // The rightmost offset used by NO_BUS and CLOSED. Example: width 900 and infoWidth 90 give
        // 900 - 90 - 5 = 805.
        int maxLen = width - infoWidth - 5;

        // An empty status means live arrival data, and NO_BUS and CLOSED get fixed texts. Any
        // other value keeps both icons at infoWidth with 无车辆信息.
        if (TextUtils.isEmpty(status)) {
            //获取当前车辆路线距离车站的时间，bus1Minutes，车辆路线在多长时间后到达车站
            if (bus1Minutes < 0) {
                // With no time for route 1, its icon goes to width minus infoWidth, which is 810
                // for width 900 and infoWidth 90.
                bus1Offset = width - infoWidth;
                ApproachInfo = station.getArrivalText() + "-?分钟";
            } else {
                //根据距离车站的时间，bus1Minutes，设置车辆信息
                //每分钟对应的GIf的长度=总显示长度/30分钟
                int len = ((width - infoWidth) / 30);
                int bLen;

                //最多显示30分钟之内
                if (bus1Minutes >= 28) {
                    bLen = width - infoWidth - infoWidth;
                } else {
                    bLen = len * bus1Minutes;
                    if (bLen > width - infoWidth) {
                        bLen = width - infoWidth;
                    }
                }

                bus1Offset = bLen;
                // Summary for a live bus: arrival text, walk text and route 1's time text joined
                // by hyphens.
                ApproachInfo = station.getArrivalText() + "-" + station.getWalkText() + "-" + busState1;
            }


            //车辆路线2没有车过来，只需处理车辆路线1
            if (bus2Minutes < 0) {
                // This offset still feeds the overlap rule below even when route 2 is hidden.
                // Being near the right end, it can pull route 1 back to width minus twice
                // infoWidth.
                bus2Offset = width - infoWidth;
            } else {
                //根据距离车站的时间，bus2Minutes，设置车辆信息
                //每分钟对应的GIf的长度=总显示长度/30分钟
                int len = ((width - infoWidth) / 30);
                int bLen;

                //最多显示30分钟之内
                if (bus2Minutes >= 28) {
                    bLen = width - infoWidth;
                } else {
                    bLen = len * bus2Minutes;
                    if (bLen > width - infoWidth) {
                        bLen = width - infoWidth;
                    }
                }

                bus2Offset = bLen;
            }
        } else if (RouteLeg.NO_BUS.equals(status)) {
            ApproachInfo = "待发车|距?公里|约?到达";
            bus1Offset = maxLen;
            bus2Offset = maxLen;

            busState1 = "待发车";
            busState2 = "待发车";
        } else if (RouteLeg.CLOSED.equals(status)) {
            // Same placement as NO_BUS, with the stop range appended to the summary after the '|'.
            ApproachInfo = "已收车|" + station.getStopRangeText();
            bus1Offset = maxLen;
            bus2Offset = maxLen;

            busState1 = "已收车";
            busState2 = "已收车";
        }

        // Keeps route 1's icon at least half a footprint from the left edge. For example, offset 0
        // with infoWidth 90 becomes 45.
        if (bus1Offset < infoWidth / 2) {
            bus1Offset = infoWidth / 2;
        }

        // Unless both icons sit at maxLen, route 2 must be at least infoWidth right of route 1 so
        // they don't overlap. Near the right end, route 1 moves left instead. Example: infoWidth
        // 90, bus1Offset 180, bus2Offset 200 gives bus2Offset 270.
        if (bus1Offset != (maxLen) || bus2Offset != (maxLen)) {
            if (bus2Offset - bus1Offset < infoWidth) {
                // Example: width 900, infoWidth 90, bus1Offset 700, bus2Offset 750. Since 750 >=
                // 720, route 1 moves to 660 and route 2 stays put.
                if (bus2Offset >= (width - infoWidth - infoWidth)) {
                    bus1Offset = bus2Offset - infoWidth;
                } else {
                    bus2Offset = bus1Offset + infoWidth;
                }
            }
        }

        // gifView1 takes the params object left in this field by the constructor or the previous
        // bind. Each later view gets a fresh instance, so once bind ends no two views share
        // margins.
        layoutParams.setMargins(bus1Offset, 0, 0, 0);
        gifView1.setLayoutParams(layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(bus1Offset, 0, 0, 0);
        bus1TimeView.setLayoutParams(layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(bus2Offset, 0, 0, 0);
        gifView2.setLayoutParams(layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(bus2Offset, 0, 0, 0);
        bus2TimeView.setLayoutParams(layoutParams);


        // Route 2's visibility depends only on bus2Minutes. Under NO_BUS or CLOSED it is still
        // hidden whenever its minutes are negative.
        if (bus2Minutes < 0) {
            gifView2.setVisibility(View.GONE);

            //车站车辆路线2没有车辆
            bus2TimeView.setVisibility(View.GONE);
        } else {
            gifView2.setVisibility(View.VISIBLE);

            bus2TimeView.setVisibility(View.VISIBLE);
        }

        nameView.setText(station.getLineName());
        startEndView.setText(station.getFromStation() + "-" + station.getToStation());

        SpannableStringBuilder stringBuilder = buildColoredText(ApproachInfo);
        timeView.setText(stringBuilder);//到达车站的时间


        bus1TimeView.setText(busState1);//车站车辆路线1的时间
        bus2TimeView.setText(busState2);//车站车辆路线2的时间

        // Favorites are keyed by getBusId(), and the click passes the same value as a string.
        if (FavoriteManager.isFavorite(station.getBusId())) {
            collectImage.setImageResource(R.drawable.bus_line_collection_image);
        } else {
            collectImage.setImageResource(R.drawable.bus_line_uncollection_image);
        }
        // The listener is replaced on each bind, so it toggles the current leg's id. The callbacks
        // swap the icon and show a toast, and onFailure changes nothing.
        collectImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FavoriteManager.toggleFavorite(
                        context,
                        "" + station.getBusId(),
                        new FavoriteManager.FavoriteCallback() {

                            @Override
                            public void onAdded() {
                                collectImage.setImageResource(R.drawable.bus_line_collection_image);
                                Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailure() {
                            }

                            @Override
                            public void onRemoved() {
                                collectImage.setImageResource(R.drawable.bus_line_uncollection_image);
                                Toast.makeText(context, "取消收藏成功", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }

    /**
     * 设置聊天按钮的点击事件
     */
    public void setChatClick(final double fromX, final double fromY, final String lineName) {
        // Replaces any earlier chat listener on this reused row each time StationDetailAdapter
        // binds it.
        chatImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * 设置不同词组的颜色
     */
    private SpannableStringBuilder buildColoredText(String text) {
        // A null summary is treated as empty and yields an empty builder with no spans.
        if (text == null) {
            text = "";
        }
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
        try {
            if (text.startsWith("待发车") || text.startsWith("已收车")) {
                // Colors the first three characters, the status word, orange. The startsWith check
                // guarantees those three characters exist.
                stringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange)), 0, 3,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            char s;

            // Single pass over the text: each '|' becomes black, and each digit, '.', '?' or ':'
            // becomes orange. For example, in "已收车|6:00" the '|' is black and "6:00" is orange.
            for (int i = 0; i < text.length(); i++) {
                s = text.charAt(i);

                if (s == '|') {
                    stringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)), i,
                            i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (s >= '0' && s <= '9' || s == '.' || s == '?' || s == ':') {
                    stringBuilder
                            .setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange)), i, i + 1,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Throwable e) {
            // Any failure, such as a missing color resource, is only logged. The builder is still
            // returned with whatever spans were set before it.
            e.printStackTrace();
        }

        return stringBuilder;
    }
}
