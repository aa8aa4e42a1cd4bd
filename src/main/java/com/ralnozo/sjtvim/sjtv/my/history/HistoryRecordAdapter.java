/*
 * Shows a user's watch history in a RecyclerView, groups the rows under a recent-week header and
 * an older header, and offers an edit mode in which rows are picked for deletion. Each bind works
 * out a row's effective time. From that time and the shared headerPosition it decides whether the
 * row carries a section header, then wires clicks either to the item listener or to selection
 * toggling. Selections live in a map keyed by adapter position, which the hosting
 * MyHistoricalRecordsActivity drives through selectAllRecords, clearSelection and
 * deleteSelectedRecords. Deletions change the local list first and then post to the server, and
 * the server callback reloads the first page.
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
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.bean.HistoricalWatchTVBean;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.callback.PositionListener;
import com.ralnozo.sjtvim.sjtv.my.MyHistoricalRecordsActivity;
import com.ralnozo.sjtvim.sjtv.my.history2.HistoricalWatchTvFragment;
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

public class HistoryRecordAdapter extends RecyclerView.Adapter<HistoryRecordAdapter.HistoryViewHolder> {

    /**
     * Caches the views of one row. A single layout holds both the section header block and the
     * record body, and binding shows or hides the header instead of using separate view types.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlTitle;
        private TextView timeTitle;
        private TextView deleteAllText;

        /**
         * Only chooseIcon carries the selected state; chooseIconCheck is just shown or hidden
         * alongside it.
         */
        private ImageView chooseIcon, chooseIconCheck;
        private RelativeLayout messageLayout;
        private ImageView picture;
        private TextView titleText;
        private TextView rateText;
        private TextView timeText;

        public HistoryViewHolder(View view) {
            super(view);
            rlTitle = (RelativeLayout) view.findViewById(R.id.rl_title);
            timeTitle = (TextView) view.findViewById(R.id.tv_title_time);
            deleteAllText = (TextView) view.findViewById(R.id.tv_delete_all);
            chooseIcon = (ImageView) view.findViewById(R.id.iv_item_notice_choose);
            chooseIconCheck = (ImageView) view.findViewById(R.id.iv_item_notice_choose_icom);
            messageLayout = (RelativeLayout) view.findViewById(R.id.rl_message);
            picture = (ImageView) view.findViewById(R.id.img_pic);
            titleText = (TextView) view.findViewById(R.id.tv_title);
            rateText = (TextView) view.findViewById(R.id.tv_rate);
            timeText = (TextView) view.findViewById(R.id.tv_time);
        }
    }

    private Context context;
    /**
     * The caller's list, held by reference. addRecords appends into it and deleteAllRecords clears
     * it, so the caller sees those changes too.
     */
    private List<HistoricalWatchTVBean.DataBean.RecordsBean> records;
    /**
     * Position of the first row older than a week, which is the row that shows the older header,
     * or -1 while no such row has been bound. It is written during binding. It is reset when the
     * list is refilled from empty and after a selective delete.
     */
    private int headerPosition = -1;
    private PositionListener itemActionListener;


    /**
     * Selected records keyed by adapter position. deleteSelectedRecords clears it together with
     * the rows it removes.
     */
    private Map<Integer, HistoricalWatchTVBean.DataBean.RecordsBean> recordSelections = new HashMap<>();
    private boolean editMode = false;
    /**
     * Told through onEmpty after a successful delete-all has emptied the list.
     */
    private HistoricalWatchTvFragment.EmptyListener deleteCallback;

    public HistoryRecordAdapter(Context context, List<HistoricalWatchTVBean.DataBean.RecordsBean> records, PositionListener itemActionListener, HistoricalWatchTvFragment.EmptyListener deleteCallback) {
        this.context = context;
        this.records = records;
        this.itemActionListener = itemActionListener;
        this.deleteCallback = deleteCallback;
    }

    /**
     * Appends a page and rebinds every row. If the list was empty beforehand, headerPosition is
     * reset so the older header can be placed afresh among the new rows.
     */
    public void addRecords(List<HistoricalWatchTVBean.DataBean.RecordsBean> list) {
        if (records.size() == 0) {
            headerPosition = -1;
        }
        records.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Shows or hides the check icons on every row by rebinding; selections already made are kept.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Returns the map itself, not a copy, so any change a caller makes alters what the adapter
     * shows as selected.
     */
    public Map<Integer, HistoricalWatchTVBean.DataBean.RecordsBean> getSelectedRecords() {
        return recordSelections;
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_historical_watch_tv_layout, null);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, final int position) {

        // The effective time is the update time when it is present, else the add time. For
        // example, a record added 10 days ago but updated yesterday counts as within the last week
        // and is labelled from yesterday.
        String addDateTime = records.get(position).getAddDateTime();
        if (!CommonUtils.isEmptyString(records.get(position).getUpDateTime()))
            addDateTime = records.get(position).getUpDateTime();
        if (editMode) {
            holder.chooseIcon.setVisibility(View.VISIBLE);
            holder.chooseIconCheck.setVisibility(View.VISIBLE);
            // The check state is recomputed from the map on every bind because holders are reused
            // across positions.
            if (recordSelections.keySet().contains(position)) {
                holder.chooseIcon.setSelected(true);
            } else {
                holder.chooseIcon.setSelected(false);
            }

            holder.chooseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击勾的时候移除
                    if (v.isSelected()) {
                        v.setSelected(false);
                        // Any deselection clears the activity's select-all state.
                        recordSelections.remove(position);
                        ((MyHistoricalRecordsActivity)context).setAllChooseUnselected();
                    } else {
                        v.setSelected(true);
                        recordSelections.put(position, records.get(position));
                        // The activity's select-all state is set only when every row is picked: 3
                        // of 3 triggers it, 2 of 3 does not.
                        if (recordSelections.size() == records.size())
                            ((MyHistoricalRecordsActivity)context).setAllChooseSelected();
                    }
                }
            });
            // Tapping the row body toggles the same state as tapping the icon, so the icon and
            // recordSelections move together on both paths.
            holder.messageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.chooseIcon.isSelected()) {
                        holder.chooseIcon.setSelected(false);
                        recordSelections.remove(position);
                        ((MyHistoricalRecordsActivity)context).setAllChooseUnselected();
                    } else {
                        holder.chooseIcon.setSelected(true);
                        recordSelections.put(position, records.get(position));
                        if (recordSelections.size() == records.size())
                            ((MyHistoricalRecordsActivity)context).setAllChooseSelected();
                    }
                }
            });
        } else {
            holder.chooseIcon.setVisibility(View.GONE);
            holder.chooseIconCheck.setVisibility(View.GONE);
            // Outside edit mode a tap passes the bound position to the item listener.
            holder.messageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemActionListener.onPosition(position);
                }
            });
        }

        // Row 0 always carries a header. If it is within the last week it gets the recent header
        // with the delete-all action; otherwise it gets the older header with delete-all hidden,
        // and headerPosition becomes 0.
        if (position == 0) {
            if (CommonUtils.isWithinLastWeek(addDateTime)) {
                holder.rlTitle.setVisibility(View.VISIBLE);
                holder.timeTitle.setText("一周内");
                holder.deleteAllText.setVisibility(View.VISIBLE);
                holder.deleteAllText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Delete-all runs only after the user confirms; both buttons dismiss the
                        // shared dialog.
                        ConfirmDialog2.showConfirmDialog(context, 18.0F, "您确定要删除全部观看记录吗？", new View.OnClickListener() {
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
                holder.rlTitle.setVisibility(View.VISIBLE);
                holder.timeTitle.setText("更早");
                holder.deleteAllText.setVisibility(View.GONE);
                holder.deleteAllText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog2.showConfirmDialog(context, 18.0F, "您确定要删除全部观看记录吗？", new View.OnClickListener() {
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
                // Row 0 is itself the first older row, so no later row claims the older header.
                headerPosition = position;
            }
        } else {
            // Recent rows after row 0 never show a header. The first older row to be bound claims
            // headerPosition and shows the older header, and on later rebinds only that position
            // shows it. Example: with rows 0 and 1 recent and rows 2 and 3 older, row 0 gets the
            // recent header, row 2 gets the older header, and rows 1 and 3 get none.
            if (CommonUtils.isWithinLastWeek(addDateTime)) {
                holder.rlTitle.setVisibility(View.GONE);
                holder.messageLayout.setVisibility(View.VISIBLE);
            } else {
                if (-1 == headerPosition) {
                    headerPosition = position;
                    holder.rlTitle.setVisibility(View.VISIBLE);
                    holder.timeTitle.setText("更早");
                    holder.deleteAllText.setVisibility(View.GONE);
                    holder.messageLayout.setVisibility(View.VISIBLE);
                } else if (headerPosition == position) {
                    holder.rlTitle.setVisibility(View.VISIBLE);
                    holder.timeTitle.setText("更早");
                    holder.deleteAllText.setVisibility(View.GONE);
                    holder.messageLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.rlTitle.setVisibility(View.GONE);
                    holder.messageLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        holder.titleText.setText(records.get(position).getTitle());
        // The rate text is always hidden in this list.
        holder.rateText.setVisibility(View.GONE);
        // The relative label is built from the effective time chosen above.
        holder.timeText.setText(TimeFormatter.timeAgo(addDateTime));
        // The first image's URL is used only when the image list exists, is non-empty and that URL
        // is non-empty. Otherwise null is passed with the same placeholder resource and the same
        // 110 by 65 dp size converted to pixels.
        if (records.get(position).getImgUrls() != null
                && records.get(position).getImgUrls().size() > 0
                && !CommonUtils.isEmptyString(records.get(position).getImgUrls().get(0).getFileurl()))
            ImageLoaderUtils.loadRoundedImageResized(context, holder.picture, records.get(position).getImgUrls().get(0).getFileurl(), 10, R.mipmap.img_def_icon_bg, CommonUtils.dpToPxSigned(110.0F, context), CommonUtils.dpToPxSigned(65.0F, context));
        else
            ImageLoaderUtils.loadRoundedImageResized(context, holder.picture, null, 10, R.mipmap.img_def_icon_bg, CommonUtils.dpToPxSigned(110.0F, context), CommonUtils.dpToPxSigned(65.0F, context));
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Asks the server to delete the whole history of the logged-in user. The parameters are
     * DesCipher-encrypted values from AppState.loginInfo plus fixed channel and phone values. If
     * building them throws, the exception is printed and no request is sent.
     */
    private void deleteAllRecords() {
        List<NameValuePair> params = new ArrayList<>();
        try {
            params.add(new NameValuePair("userId", DesCipher.encrypt("" + AppState.loginInfo.getData().getId())));
            params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
            params.add(new NameValuePair("channelId", DesCipher.encrypt("19")));
            params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
            // The blocking ApiClient.postApi call runs on a new thread. The result is applied back
            // on the UI thread through runOnUiThread, so the context has to be an Activity.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String response = ApiClient.postApi("Record/Delete", params);
                    Base_S_Bean bean = GsonUtil.fromJson(response, Base_S_Bean.class);
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list is cleared, the fragment told it is empty and the rows
                            // rebound only for a non-null bean with code 10000; any other result
                            // leaves the list as it is.
                            if (null != bean && 10000 == bean.getCode()) {
                                records.clear();
                                deleteCallback.onEmpty();
                                HistoryRecordAdapter.this.notifyDataSetChanged();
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
     * Selects every row, keyed by its index, so 4 records give keys 0 to 3. Does nothing when the
     * list is null or empty, or when the map already has as many entries as there are records.
     */
    public void selectAllRecords() {
        if (records != null && records.size() > 0 && records.size() != recordSelections.size()) {
            recordSelections.clear();
            for (int i = 0; i < records.size(); i++) {
                recordSelections.put(i, records.get(i));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Drops all selections and rebinds so every check icon is cleared.
     */
    public void clearSelection() {
        recordSelections.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes the picked records locally, then posts their ids. The ids are joined in the map's
     * iteration order with a comma after each one, and the last comma is then cut: ids 5 and 9
     * give "5,9," and then "5,9". Selections and headerPosition are reset because positions have
     * shifted. Exceptions from setting up the request are printed.
     */
    public void deleteSelectedRecords() {
        String ids = "";
        for (HistoricalWatchTVBean.DataBean.RecordsBean recordsBean : recordSelections.values()) {
            // List.remove(Object) drops the record by equality, not by its position key.
            records.remove(recordsBean);
            ids += recordsBean.getId() + ",";
        }
        notifyDataSetChanged();
        String joinedIds = ids.substring(0, ids.length() - 1);
        recordSelections.clear();
        headerPosition = -1;
        try {
            deleteRecordsByIds(joinedIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the encrypted id list with fixed channel and phone values; the context must be a
     * MyHistoricalRecordsActivity. On failure it shows a toast and reloads the fragment's first
     * page. On status 10000 it rebinds, leaves edit mode, reloads the first page, and hides the
     * activity's right-side text when no records remain. Any other status does nothing.
     */
    public void deleteRecordsByIds(final String ids) throws Exception {
        final String idsEncrypted = DesCipher.encrypt(ids);
        final String channelId = DesCipher.encrypt("19");
        final String isPhone = DesCipher.encrypt("1");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("channelId", channelId));
        params.add(new NameValuePair("ids", idsEncrypted));
        params.add(new NameValuePair("isPhone", isPhone));
        HttpHelper.postForm(context, "https://api.service.example/Record/DeleteByIds", params, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                ((MyHistoricalRecordsActivity)context).tvFragment.pageIndex = 1;
                ((MyHistoricalRecordsActivity)context).tvFragment.loadData();
            }

            @Override
            public void onResponse(Call call, String response, int status) {
                if (status == 10000) {
                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                    ((MyHistoricalRecordsActivity)context).exitEditMode();
                    ((MyHistoricalRecordsActivity)context).tvFragment.pageIndex = 1;
                    ((MyHistoricalRecordsActivity)context).tvFragment.loadData();
                    if (records.isEmpty())
                        ((MyHistoricalRecordsActivity)context).setRightTextVisible(false);
                }
            }
        });
    }

}
