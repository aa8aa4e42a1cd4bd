/*
 * A RecyclerView adapter lists watch-history records, each row showing a thumbnail, a title and a
 * relative time, with a section header drawn above row 0 and above the first older row. In normal
 * mode a row tap goes to the PositionListener. After setEditMode(true), rows show a check icon,
 * taps toggle entries in selectedRecords (keyed by adapter position), and the hosting
 * MyHistoricalRecordsActivity's select-all control is kept in step. deleteAllRecords clears the
 * list only after the server reports success, while deleteSelected removes rows locally first and
 * then asks the activity's liveFragment to reload from page 1. The context is cast to
 * MyHistoricalRecordsActivity and to Activity, so any other context type throws ClassCastException
 * on those paths.
 */
package com.ralnozo.sjtvim.sjtv.my.history;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.bean.PlayGetAllBean;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.callback.PositionListener;
import com.ralnozo.sjtvim.sjtv.my.MyHistoricalRecordsActivity;
import com.ralnozo.sjtvim.sjtv.my.history2.HistoricalLiveFragment;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.HttpHelper;
import com.ralnozo.sjtvim.sjtv.util.TimeFormatter;
import com.ralnozo.sjtvim.sjtv.view.ConfirmDialog2;
import com.ralnozo.sjtvim.util.ImageLoaderUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class HistoricalRecordsAdapter extends RecyclerView.Adapter<HistoricalRecordsAdapter.RecordViewHolder> {

    private Context context;
    /**
     * The caller's list is stored as is, so addRecords, deleteSelected and deleteAllRecords change
     * that same list object.
     */
    private List<PlayGetAllBean.DataBean.RecordsBean> records;
    private PositionListener clickListener;

    /**
     * Told through onEmpty once deleteAllRecords has cleared the list after a successful reply.
     */
    private HistoricalLiveFragment.OnEmptyListener callback;

    /**
     * Keys are adapter positions at the time of the tap, and values are the records at those
     * positions. The size of this map is compared with records.size() to decide whether the
     * select-all control counts as fully selected.
     */
    private Map<Integer, PlayGetAllBean.DataBean.RecordsBean> selectedRecords = new HashMap<>();

    public HistoricalRecordsAdapter(Context context, List<PlayGetAllBean.DataBean.RecordsBean> records, PositionListener clickListener, HistoricalLiveFragment.OnEmptyListener callback) {
        this.context = context;
        this.records = records;
        this.clickListener = clickListener;
        this.callback = callback;
    }

    /**
     * Position of the row that carries the "earlier" header, or -1 until a bind finds one. For
     * example, if rows 0 and 1 are recent and row 2 is older, binding row 2 stores 2 and shows the
     * header there; later binds of row 2 show it again, while row 3 hides it.
     */
    private int lastTitlePosition = -1;
    private boolean editMode = false;



    public void addRecords(List<PlayGetAllBean.DataBean.RecordsBean> records) {
        // The header position is reset only when the list was empty before this append, as on a
        // first page. Appending a later page keeps the existing header row.
        if (this.records.size() == 0) {
            lastTitlePosition = -1;
        }
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    public Map<Integer, PlayGetAllBean.DataBean.RecordsBean> getSelectedRecords() {
        return selectedRecords;
    }

    @NonNull
    @Override
    public RecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_historical_live_layout, null);
        return new RecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecordViewHolder holder, final int position) {
        // The row's date is its update time when that is non-empty, otherwise its add time. This
        // same value drives both the week bucketing and the relative-time text.
        String dateStr = records.get(position).getAddDateTime();
        if (!CommonUtils.isEmptyString(records.get(position).getUpDateTime())) {
            dateStr = records.get(position).getUpDateTime();
        }
        if(editMode){
            holder.chooseIcon.setVisibility(View.VISIBLE);
            holder.chooseIcon.setSelected(false);
            holder.chooseIconAlt.setVisibility(View.VISIBLE);
            // Holders are recycled, so the check state is restored from selectedRecords on every
            // bind rather than left from the previous row.
            if(selectedRecords.keySet().contains(position)){
                holder.chooseIcon.setSelected(true);
            }else {
                holder.chooseIcon.setSelected(false);
            }
            // The listener captures the bound position. Deselecting removes it and clears the
            // all-select control; selecting adds it and sets that control once the counts match.
            // For example, with 3 records and 2 already selected, tapping the third gives 3 == 3.
            holder.chooseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v.isSelected()){
                        //变为未选中状态
                        v.setSelected(false);
                        //从选中集合中去除
                        selectedRecords.remove(position);
                        //改变全选的按钮
                        ((MyHistoricalRecordsActivity)context).setAllChooseUnselected();
                    }else {
                        //变为选中状态
                        v.setSelected(true);
                        selectedRecords.put(position, records.get(position));
                        if (selectedRecords.size() == records.size()){
                            ((MyHistoricalRecordsActivity) context)
                                    .setAllChooseSelected();
                        }
                    }
                }
            });
            // In edit mode, tapping the row body toggles through holder.chooseIcon, so the icon
            // and selectedRecords stay in agreement whichever target was tapped.
            holder.messageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(holder.chooseIcon.isSelected()){
                        //变为未选中状态
                        holder.chooseIcon.setSelected(false);
                        //从选中集合中去除
                        selectedRecords.remove(position);
                        //改变全选的按钮
                        ((MyHistoricalRecordsActivity)context).setAllChooseUnselected();
                    }else {
                        //变为选中状态
                        holder.chooseIcon.setSelected(true);
                        selectedRecords.put(position, records.get(position));
                        if (selectedRecords.size() == records.size()){
                            ((MyHistoricalRecordsActivity) context)
                                    .setAllChooseSelected();
                        }
                    }
                }
            });
        }else {
            holder.chooseIcon.setVisibility(View.GONE);
            holder.chooseIconAlt.setVisibility(View.GONE);
            // Outside edit mode, the row tap only forwards its bound position to the listener.
            holder.messageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onPosition(position);
                }
            });
        }
        //头部样式判断
        if (position == 0) {                              //如果第一条记录在一周内
            // Row 0 always gets a header. If it is within the last week, the header reads within a
            // week and shows the delete-all button behind a confirm dialog.
            if (CommonUtils.isWithinLastWeek(dateStr)) {
                holder.titleLayout.setVisibility(View.VISIBLE);
                holder.titleTime.setText("一周内");
                holder.deleteAllButton.setVisibility(View.VISIBLE);
                holder.deleteAllButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog2.showConfirmDialog(context, 18f, "您确定要删除全部观看记录吗？", new View.OnClickListener() {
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
                // If row 0 is already older, the header reads earlier, delete-all is hidden, and
                // row 0 becomes lastTitlePosition so no later row claims the header.
                holder.titleLayout.setVisibility(View.VISIBLE);
                holder.titleTime.setText("更早");
                holder.deleteAllButton.setVisibility(View.GONE);
                holder.deleteAllButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog2.showConfirmDialog(context, 18f, "您确定要删除全部观看记录吗？", new View.OnClickListener() {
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
                lastTitlePosition = position;
            }
        } else {
            // Recent rows after row 0 never show a header, and the header view is hidden
            // explicitly because a recycled holder may still carry one.
            if (CommonUtils.isWithinLastWeek(dateStr)) {
                holder.titleLayout.setVisibility(View.GONE);
                holder.messageLayout.setVisibility(View.VISIBLE);
            } else {
                // The first older row bound while no header position is recorded claims the
                // "earlier" header, so the choice depends on the order in which rows are bound.
                if (-1 == lastTitlePosition) {
                    lastTitlePosition = position;
                    holder.titleLayout.setVisibility(View.VISIBLE);
                    holder.titleTime.setText("更早");
                    holder.deleteAllButton.setVisibility(View.GONE);
                    holder.messageLayout.setVisibility(View.VISIBLE);
                } else {
                    // Only the stored header row shows "earlier" when rebound; every other older
                    // row hides the header.
                    if (lastTitlePosition == position) {
                        holder.titleLayout.setVisibility(View.VISIBLE);
                        holder.titleTime.setText("更早");
                        holder.deleteAllButton.setVisibility(View.GONE);
                        holder.messageLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.titleLayout.setVisibility(View.GONE);
                        holder.messageLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        holder.title.setText(records.get(position).getTitle());
        // The type label and rate views are hidden for every row in this list.
        holder.typeText.setVisibility(View.GONE);
        holder.rate.setVisibility(View.GONE);
        holder.time.setText(TimeFormatter.timeAgo(dateStr));
        // The check is on the imgUrl string, but the image loaded is the first entry of the
        // imgUrls list, resized to 110 by 65 dp.
        if (!CommonUtils.isEmptyString(records.get(position).getImgUrl())) {
            ImageLoaderUtils.loadRoundedImageResized(context,
                    holder.picture,
                    records.get(position).getImgUrls().get(0).getFileurl(),
                    10,
                    R.mipmap.img_def_icon_bg,
                    CommonUtils.dpToPxSigned(110f, context),
                    CommonUtils.dpToPxSigned(65f, context));
        } else {
            // With no image URL, null is passed with the same placeholder resource and size.
            ImageLoaderUtils.loadRoundedImageResized(context, holder.picture, null, 10, R.mipmap.img_def_icon_bg,
                    CommonUtils.dpToPxSigned(110f, context), CommonUtils.dpToPxSigned(65f, context));
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Builds DES-encrypted userId, token, channelId "-1" and isPhone "1" parameters from
     * AppState.loginInfo. If encryption or reading the login data throws, the catch below prints
     * the exception and no request is sent.
     */
    private void deleteAllRecords() {
        List<NameValuePair> params = new ArrayList<>();
        try {
            params.add(new NameValuePair("userId", DesCipher.encrypt("" + AppState.loginInfo.getData().getId())));
            params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
            params.add(new NameValuePair("channelId", DesCipher.encrypt("-1")));
            params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
            // The blocking ApiClient.postApi call runs on a new thread. Its result is applied
            // through runOnUiThread because the list and adapter notifications must change on the
            // main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String json = ApiClient.postApi("Record/Delete", params);
                    final Base_S_Bean bean = GsonUtil.fromJson(json, Base_S_Bean.class);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only code 10000 counts as success. A null bean, for example from an
                            // unparseable reply, or any other code leaves the list unchanged.
                            if ((bean != null) && (10000 == bean.getCode())) {
                                records.clear();
                                callback.onEmpty();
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
     * The selection is cleared both on entering and on leaving edit mode, so no positions carry
     * over between sessions.
     */
    public void setEditMode(boolean isEdit) {
        selectedRecords.clear();
        editMode = isEdit;
        notifyDataSetChanged();
    }

    public void selectAll(){
        // Does nothing when the list is empty or already fully selected; otherwise it rebuilds the
        // keys 0 to n-1 from scratch.
        if(records != null && records.size() > 0 && records.size() != selectedRecords.size()){
            selectedRecords.clear();
            for (int i = 0; i < records.size(); i++) {
                selectedRecords.put(i, records.get(i));
            }
            notifyDataSetChanged();
        }
    }

    public void clearSelection(){
        selectedRecords.clear();
        notifyDataSetChanged();
    }
    /**
     * Callers need at least one selected record, since the trailing-comma trim below needs a
     * non-empty string. Records are removed by object through List.remove, and their ids are
     * joined in HashMap iteration order. For example, ids 7 and 9 give "7,9," and then "7,9".
     */
    public void deleteSelected(){
        String removeStr = "";
        for(PlayGetAllBean.DataBean.RecordsBean record : selectedRecords.values()){
            records.remove(record);
            removeStr+=record.getId()+",";
        }
        // Removing rows shifts positions, so the header row is recomputed on the next bind pass.
        lastTitlePosition = -1;
        notifyDataSetChanged();
        removeStr = removeStr.substring(0,removeStr.length()-1);
        Log.d("dd","### removeStr = "+removeStr);
        selectedRecords.clear();
        try {
            // Any exception from deleteByIds, including encryption failure, is only printed, and
            // the rows already removed locally stay removed.
            deleteByIds(removeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encrypts the comma-separated ids together with the fixed channelId and isPhone values, and
     * posts them as a form through HttpHelper. An encryption failure propagates to the caller.
     */
    public void deleteByIds(String ids) throws Exception {
        String ids_code = DesCipher.encrypt(ids);
        String channelId_code = DesCipher.encrypt("-1");
        String isPhone_code = DesCipher.encrypt("1");
        String String_DeleteByIds = "https://api.service.example/Record/DeleteByIds";
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new NameValuePair("channelId", channelId_code));
        nameValuePairs.add(new NameValuePair("ids", ids_code));
        nameValuePairs.add(new NameValuePair("isPhone", isPhone_code));
        HttpHelper.postForm(context, String_DeleteByIds, nameValuePairs, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a transport failure, shows a failure toast, sets the fragment's pageIndex to
                // 1 and calls loadData to fetch again from the first page.
                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                ((MyHistoricalRecordsActivity)context).liveFragment.pageIndex = 1;
                ((MyHistoricalRecordsActivity)context).liveFragment.loadData();
            }
            @Override
            public void onResponse(Call call, final String responseString, final int code) {
                // Success is judged by the code argument equal to 10000; any other code triggers
                // no toast, reload or mode change.
                if (code == 10000) {
                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                    ((MyHistoricalRecordsActivity)context).exitEditMode();
                    ((MyHistoricalRecordsActivity)context).liveFragment.pageIndex = 1;
                    ((MyHistoricalRecordsActivity)context).liveFragment.loadData();
                    // When the local list is empty after deletion, the activity's right-side text
                    // is hidden.
                    if(records.isEmpty()){
                        ((MyHistoricalRecordsActivity)context).setRightTextVisible(false);
                    }
                }
            }
        });
    }



    /**
     * Caches the row's views once per holder. chooseIcon holds the selected state, while
     * chooseIconAlt is only shown or hidden alongside it.
     */
    public class RecordViewHolder extends RecyclerView.ViewHolder {

        private TextView titleTime;
        private TextView deleteAllButton;
        private ImageView picture;
        private TextView title;
        private TextView typeText;
        private TextView rate;
        private TextView time;

        private RelativeLayout titleLayout;
        private RelativeLayout messageLayout;

        private ImageView chooseIcon, chooseIconAlt;

        public RecordViewHolder(View itemView) {
            super(itemView);
            titleLayout = (RelativeLayout) itemView.findViewById(R.id.rl_title);
            titleTime = (TextView) itemView.findViewById(R.id.tv_title_time);
            deleteAllButton = (TextView) itemView.findViewById(R.id.tv_delete_all);
            messageLayout = (RelativeLayout) itemView.findViewById(R.id.rl_message);
            picture = (ImageView) itemView.findViewById(R.id.img_pic);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            typeText = (TextView) itemView.findViewById(R.id.tv_type_text);
            rate = (TextView) itemView.findViewById(R.id.tv_rate);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            chooseIcon = (ImageView) itemView.findViewById(R.id.iv_item_notice_choose);
            chooseIconAlt = (ImageView) itemView.findViewById(R.id.iv_item_notice_choose_icom);
        }
    }
}
