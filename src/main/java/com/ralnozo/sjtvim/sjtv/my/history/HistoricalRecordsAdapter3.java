/*
 * Backs a RecyclerView of viewing-history records, showing each record's title, relative time and
 * rounded thumbnail, and putting a header above position 0 and above the first record older than a
 * week. A selection mode shows checkboxes and keeps picked records in a map keyed by adapter
 * position, so selectAll, clearSelection and deleteSelected all work from that map. Deleting
 * everything posts on a worker thread and clears the list only on code 10000; deleting selected
 * records removes them locally, then posts their ids and reloads the fragment's first page. The
 * context is cast to MyHistoricalRecordsActivity and Activity, so the adapter must be built with
 * that activity.
 */
package com.ralnozo.sjtvim.sjtv.my.history;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.sjtv.bean.AnchorHistoricalBean;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.HttpHelper;
import com.ralnozo.sjtvim.sjtv.util.TimeFormatter;
import com.ralnozo.sjtvim.sjtv.callback.PositionListener;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.my.MyHistoricalRecordsActivity;
import com.ralnozo.sjtvim.sjtv.my.history2.HistoricalLiveFragment2;
import com.ralnozo.sjtvim.util.ImageLoaderUtils;
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.view.ConfirmDialog2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class HistoricalRecordsAdapter3 extends RecyclerView.Adapter {
    private Context context;
    private List<AnchorHistoricalBean.DataBean.RecordsBean> records;
    //选中的直播间
    private Map<Integer, AnchorHistoricalBean.DataBean.RecordsBean> selectedRecords = new HashMap<>();
    /**
     * Adapter position of the row that carries the older-records header, or -1 while none has been
     * claimed; it is set during binding and reset to -1 on a fresh load or after deleting selected
     * rows.
     */
    private int earlierHeaderPosition = -1;
    private boolean selectionMode = false; // 多选模式标志
    private PositionListener itemListener;
    private HistoricalLiveFragment2.EmptyListener deleteListener;

    public HistoricalRecordsAdapter3(Context context, List<AnchorHistoricalBean.DataBean.RecordsBean> records,
                                     PositionListener itemListener, HistoricalLiveFragment2.EmptyListener deleteListener) {
        this.context = context;
        this.records = records;
        this.itemListener = itemListener;
        this.deleteListener = deleteListener;
    }

    /**
     * The header position is reset only when the list was empty, so a first page recomputes the
     * older header while appended pages keep the one already found.
     */
    public void addRecords(List<AnchorHistoricalBean.DataBean.RecordsBean> values) {
        if (records.size() == 0) {
            earlierHeaderPosition = -1;
        }
        records.addAll(values);
        notifyDataSetChanged();
    }

    // 设置多选模式并刷新数据
    public void setSelectionMode(boolean isSelection) {
        this.selectionMode = isSelection;
        notifyDataSetChanged();
    }
    // 获取选中的记录
    public Map<Integer, AnchorHistoricalBean.DataBean.RecordsBean> getSelectedRecords() {
        return selectedRecords;
    }

    /**
     * Every row uses one layout; the header part and the record part are shown or hidden in
     * bindItem rather than chosen by view type.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //创建并返回ViewHolder
        View view = LayoutInflater.from(context).inflate(R.layout.item_historical_video_layout, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        //将数据与界面进行绑定的操作
        bindItem((ViewHolder) holder, position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout titleLayout, messageLayout;
        private TextView timeHeader, deleteAllView;
        private ImageView picView, chooseView, chooseIconView;
        private TextView titleView, rateView, timeView;//标题,人气，直播时间
        public ViewHolder(View itemView) {
            super(itemView);
            titleLayout = itemView.findViewById(R.id.rl_title);
            timeHeader = itemView.findViewById(R.id.tv_title_time);
            deleteAllView = itemView.findViewById(R.id.tv_delete_all);
            chooseView = itemView.findViewById(R.id.iv_item_notice_choose);
            chooseIconView = itemView.findViewById(R.id.iv_item_notice_choose_icom);
            messageLayout = itemView.findViewById(R.id.rl_message);
            picView = itemView.findViewById(R.id.img_pic);
            titleView = itemView.findViewById(R.id.tv_title);
            rateView = itemView.findViewById(R.id.tv_rate);
            timeView = itemView.findViewById(R.id.tv_time);
        }
    }

    /**
     * The shown date is the update time when it is non-empty and the add time otherwise, and it
     * drives both the week grouping and the relative time text.
     */
    public void bindItem(@NonNull ViewHolder holder, final int position) {
        String displayDate = records.get(position).getAddDateTime();
        if (!CommonUtils.isEmptyString(records.get(position).getUpDateTime())) {
            displayDate = records.get(position).getUpDateTime();
        }
        if (selectionMode) {
            holder.chooseView.setVisibility(View.VISIBLE);
            holder.chooseIconView.setVisibility(View.VISIBLE);
            // The checkbox state is read back from the map on every bind, so a recycled holder
            // shows the selection of its new position rather than its old one.
            if (selectedRecords.keySet().contains(position)) {
                holder.chooseView.setSelected(true);
            } else {
                holder.chooseView.setSelected(false);
            }
            // 设置被选按钮
            holder.chooseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 切换选中状态
                    if (view.isSelected()) {
                        // Unchecking one row means not every row is selected, so the activity's
                        // select-all control is cleared.
                        view.setSelected(false);
                        selectedRecords.remove(position);
                        ((MyHistoricalRecordsActivity) context).setAllChooseUnselected();
                    } else {
                        // Select-all is lit only when the map size reaches the list size; for
                        // example, picking the fifth of five records gives 5 == 5 and marks it.
                        view.setSelected(true);
                        selectedRecords.put(position, records.get(position));
                        if (selectedRecords.size() == records.size()) {
                            ((MyHistoricalRecordsActivity) context).setAllChooseSelected();
                        }
                    }
                }
            });
            //设置条目点击事件
            holder.messageLayout.setOnClickListener(new View.OnClickListener() {
                // Tapping the row body toggles the same checkbox through the holder, so the map
                // and the select-all state change exactly as with a tap on the box.
                @Override
                public void onClick(View view) {
                    // 判断是否在被选中item
                    if (holder.chooseView.isSelected()) {
                        holder.chooseView.setSelected(false);
                        selectedRecords.remove(position);
                        ((MyHistoricalRecordsActivity) context).setAllChooseUnselected();
                    } else {
                        holder.chooseView.setSelected(true);
                        selectedRecords.put(position, records.get(position));
                        if (selectedRecords.size() == records.size()) {
                            ((MyHistoricalRecordsActivity) context).setAllChooseSelected();
                        }
                    }
                }
            });
        } else {
            // Outside selection mode the checkboxes are hidden and a row tap only reports its
            // position to itemListener.
            holder.chooseView.setVisibility(View.GONE);
            holder.chooseIconView.setVisibility(View.GONE);
            //设置条目点击事件
            holder.messageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemListener.onPosition(position);
                }
            });
        }

        // Position 0 always gets a header: the within-week label with the delete-all button when
        // its date is within a week, otherwise the older label.
        if (position == 0) {
            if (CommonUtils.isWithinLastWeek(displayDate)) {
                holder.titleLayout.setVisibility(View.VISIBLE);
                holder.timeHeader.setText("一周内");
                holder.deleteAllView.setVisibility(View.VISIBLE);
                holder.deleteAllView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming runs deleteAllRecords and then closes the dialog; cancelling
                        // only closes it.
                        ConfirmDialog2.showConfirmDialog(context, 18, "您确定要删除全部观看记录吗？", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteAllRecords();
                                ConfirmDialog2.dismissDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ConfirmDialog2.dismissDialog();
                            }
                        });
                    }
                });
                holder.messageLayout.setVisibility(View.VISIBLE);
            } else {
                holder.titleLayout.setVisibility(View.VISIBLE);
                holder.timeHeader.setText("更早");
                holder.deleteAllView.setVisibility(View.GONE);
                holder.deleteAllView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog2.showConfirmDialog(context, 18, "您确定要删除全部观看记录吗？", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteAllRecords();
                                ConfirmDialog2.dismissDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ConfirmDialog2.dismissDialog();
                            }
                        });
                    }
                });
                holder.messageLayout.setVisibility(View.VISIBLE);
                // Claiming position 0 stops any later older record from showing a second older
                // header.
                earlierHeaderPosition = position;
            }
        } else {
            // Later within-week rows never show a header, because the within-week header is only
            // ever drawn at position 0.
            if (CommonUtils.isWithinLastWeek(displayDate)) {
                holder.titleLayout.setVisibility(View.GONE);
                holder.messageLayout.setVisibility(View.VISIBLE);
            } else {
                // The first older record bound while no header is claimed takes it; with dates 2,
                // 3, 10 and 20 days back, position 0 shows the week header, position 2 the older
                // header, and position 3 none.
                if (-1 == earlierHeaderPosition) {// 首条数据
                    earlierHeaderPosition = position;
                    holder.titleLayout.setVisibility(View.VISIBLE);
                    holder.timeHeader.setText("更早");
                    holder.deleteAllView.setVisibility(View.GONE);
                    holder.messageLayout.setVisibility(View.VISIBLE);
                } else {
                    // Rebinding the claimed position after scrolling back draws the header again,
                    // since the position itself is stored.
                    if (earlierHeaderPosition == position) {
                        holder.titleLayout.setVisibility(View.VISIBLE);
                        holder.timeHeader.setText("更早");
                        holder.deleteAllView.setVisibility(View.GONE);
                        holder.messageLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.titleLayout.setVisibility(View.GONE);
                        holder.messageLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        //咨询标题
        holder.titleView.setText(records.get(position).getTitle());
        //观看人数
        holder.rateView.setVisibility(View.GONE);
        // Relative time text comes from the same chosen date as the grouping.
        holder.timeView.setText(TimeFormatter.timeAgo(displayDate));
        // The thumbnail is loaded with corner radius 10 and a placeholder, resized to 110 by 65 dp
        // converted to pixels.
        ImageLoaderUtils.loadRoundedImageResized(context, holder.picView,
                records.get(position).getImgUrl(), 10, R.mipmap.img_def_icon_bg,
                CommonUtils.dpToPxSigned(110, context), CommonUtils.dpToPxSigned(65, context));
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Sends the encrypted user id, token, channel and phone flag; the blocking postApi call runs
     * on a new thread and its parsed result is handled on the UI thread.
     */
    private void deleteAllRecords() {
        List<NameValuePair> params = new ArrayList<>();
        try {
            // Needs AppState.loginInfo to hold the logged-in user; any exception while building
            // the parameters is caught below and no request is sent.
            params.add(new NameValuePair("userId", DesCipher.encrypt(AppState.loginInfo.getData().getId() + "")));
            params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
            params.add(new NameValuePair("channelId", DesCipher.encrypt("6")));
            params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = ApiClient.postApi("Record/Delete", params);
                    final Base_S_Bean bean = GsonUtil.fromJson(result, Base_S_Bean.class);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only a parsed response with code 10000 clears the list and tells
                            // deleteListener it is empty; a null parse or any other code leaves
                            // the rows as they were.
                            if (bean != null && 10000 == bean.getCode()) {
                                records.clear();
                                deleteListener.onEmpty();
                                notifyDataSetChanged();
                            }
                        }
                    });

                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing on an empty list or when every row is already selected; otherwise it refills
     * the map with each index so it is keyed by the current positions.
     */
    public void selectAll() {
        if (records != null && records.size() > 0) {
            if (records.size() == selectedRecords.size()) {
                return;
            }
            selectedRecords.clear();
            for (int i = 0; i < records.size(); i++) {
                selectedRecords.put(i, records.get(i));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the map and rebinds, so every checkbox is drawn unchecked.
     */
    public void clearSelection() {
        selectedRecords.clear();
        notifyDataSetChanged();
    }

    /**
     * Each selected bean is removed from the list by object and its id appended with a trailing
     * comma, so ids 12 and 15 become "12,15," and then "12,15" after the last character is
     * trimmed.
     */
    public void deleteSelected() {
        String ids = "";
        for (Iterator<AnchorHistoricalBean.DataBean.RecordsBean> iterator = selectedRecords.values().iterator(); iterator.hasNext(); ) {
            AnchorHistoricalBean.DataBean.RecordsBean value = iterator.next();
            //删除
            records.remove(value);
            ids = ids + value.getId() + ",";
        }
        // The list is redrawn right away, before the server replies, and the header position is
        // reset so the headers are recomputed for the shortened list.
        notifyDataSetChanged();
        ids = ids.substring(0, ids.length() - 1);
        selectedRecords.clear();
        earlierHeaderPosition = -1;
        try {
            deleteByIds(ids);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encrypts the comma-joined ids together with the channel and phone flag, and posts them as a
     * form through HttpHelper.
     */
    public void deleteByIds(String ids) throws Exception {
        String ids_String = DesCipher.encrypt(ids);
        String channelId = DesCipher.encrypt("6");
        String isPhone = DesCipher.encrypt("1");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("channelId", channelId));
        params.add(new NameValuePair("ids", ids_String));
        params.add(new NameValuePair("isPhone", isPhone));
        HttpHelper.postForm(this.context, "https://api.service.example/Record/DeleteByIds", params, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure a toast is shown and the fragment reloads page 1, so the list again
                // matches the server after the local removals.
                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                ((MyHistoricalRecordsActivity) context).anchorFragment.pageIndex = 1;
                ((MyHistoricalRecordsActivity) context).anchorFragment.loadData();
            }

            @Override
            public void onResponse(Call call, String response, int code) {
                // Only callback code 10000 exits edit mode, reloads page 1 and hides the
                // right-hand text once the list is empty; any other code changes nothing here.
                if (code == 10000) {
                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                    //记录有变动，刷新列表
                    notifyDataSetChanged();
                    //退出编辑模式
                    ((MyHistoricalRecordsActivity) context).exitEditMode();
                    //刷新
                    ((MyHistoricalRecordsActivity) context).anchorFragment.pageIndex = 1;
                    ((MyHistoricalRecordsActivity) context).anchorFragment.loadData();

                    if (records.isEmpty()) {
                        ((MyHistoricalRecordsActivity) context).setRightTextVisible(false);
                    }
                }
            }
        });
    }
}
