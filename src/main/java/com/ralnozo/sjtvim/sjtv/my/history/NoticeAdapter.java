/*
 * Shows system notices in a RecyclerView with title, time, an optional image and an unread dot,
 * and lets the hosting NoticeListActivity run an edit mode for deleting several notices at once. A
 * row tap marks the notice read, then either toggles its selection or goes to the item listener; a
 * long press goes to a separately registered listener. Selections sit in a map keyed by position,
 * which setEditMode, selectAllNotices, clearSelection and deleteSelectedNotices reset or fill.
 * Deletion removes rows locally first, then posts the ids, and the response callback updates the
 * activity's page and edit state.
 */
package com.ralnozo.sjtvim.sjtv.my.history;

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
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.bean.NoticeMessageBean;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.callback.PositionListener;
import com.ralnozo.sjtvim.sjtv.my.NoticeListActivity;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.HttpHelper;
import com.ralnozo.sjtvim.util.ImageLoaderUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.NoticeViewHolder> {

    /**
     * The selected state of chooseIcon mirrors whether selectedNotices holds the bound position.
     */
    public class NoticeViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView time;
        private RelativeLayout noticeLayout;
        private ImageView icon;
        private ImageView unreadDot;
        private ImageView chooseIcon;

        public NoticeViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_title);
            time = (TextView) view.findViewById(R.id.tv_time);
            noticeLayout = (RelativeLayout) view.findViewById(R.id.ll_notice);
            icon = (ImageView) view.findViewById(R.id.img_icon);
            unreadDot = (ImageView) view.findViewById(R.id.img_yuan);
            chooseIcon = (ImageView) view.findViewById(R.id.iv_item_notice_choose);
        }
    }

    private Context context;
    private List<NoticeMessageBean> notices;
    private PositionListener itemActionListener;

    /**
     * Picked notices keyed by adapter position. getSelectedNotices returns this same map, not a
     * copy.
     */
    private Map<Integer, NoticeMessageBean> selectedNotices = new HashMap<>();
    private boolean editMode = false;

    public NoticeAdapter(Context context, List<NoticeMessageBean> notices, PositionListener itemActionListener) {
        this.context = context;
        this.notices = notices;
        this.itemActionListener = itemActionListener;
    }

    /**
     * Swaps in a new list and rebinds; selections are not cleared here.
     */
    public void setNotices(List<NoticeMessageBean> notices) {
        this.notices = notices;
        notifyDataSetChanged();
    }

    public Map<Integer, NoticeMessageBean> getSelectedNotices() {
        return selectedNotices;
    }

    /**
     * Every switch, on or off, first drops all selections, so each mode starts with nothing
     * picked.
     */
    public void setEditMode(boolean editMode) {
        selectedNotices.clear();
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Selects indices 0 to n-1. Does nothing on a null or empty list, or when every notice is
     * already picked.
     */
    public void selectAllNotices() {
        if (notices != null && notices.size() > 0 && notices.size() != selectedNotices.size()) {
            selectedNotices.clear();
            for (int i = 0; i < notices.size(); i++) {
                selectedNotices.put(i, notices.get(i));
            }
            notifyDataSetChanged();
        }
    }

    public void clearSelection() {
        selectedNotices.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes the picked notices from the list by equality, then sends their ids with a comma
     * after each one. The trailing comma stays in the string sent, so ids 3 and 7 give "3,7,".
     */
    public void deleteSelectedNotices() {
        String ids = "";
        for (NoticeMessageBean noticeMessageBean : selectedNotices.values()) {
            notices.remove(noticeMessageBean);
            ids += noticeMessageBean.getId() + ",";
        }
        notifyDataSetChanged();
        selectedNotices.clear();
        try {
            deleteNoticesByIds(ids);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the encrypted user id and id list; the context must be a NoticeListActivity. On
     * failure it shows a toast, reloads the activity's notice page and leaves edit mode. On status
     * 10000 it shows a toast, rebinds, shows the empty view when no notices remain, and leaves
     * edit mode. Any other status does nothing.
     */
    public void deleteNoticesByIds(final String ids) throws Exception {
        final String userId = DesCipher.encrypt("" + AppState.loginInfo.getData().getId());
        final String idsEncrypted = DesCipher.encrypt(ids);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("userid", userId));
        params.add(new NameValuePair("Announcementid", idsEncrypted));
        HttpHelper.postForm(context, "https://api.service.example/"+"/User/deleteAnnuse", params, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                ((NoticeListActivity)context).noticePage.loadData();
                ((NoticeListActivity)context).exitEditMode();
            }

            @Override
            public void onResponse(Call call, String response, int status) {
                if (status == 10000) {
                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                    if (notices.isEmpty())
                        ((NoticeListActivity)context).noticePage.showEmptyView();
                    ((NoticeListActivity)context).exitEditMode();
                }
            }
        });
    }

    @NonNull
    @Override
    public NoticeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_system_notice_layout, null);
        return new NoticeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final NoticeViewHolder holder, final int position) {
        holder.time.setText(notices.get(position).getAddtimestr());
        holder.title.setText(notices.get(position).getTitle());

        // The image view is hidden when the notice has no image URL.
        if (CommonUtils.isEmptyString(notices.get(position).getImgUrl())) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            ImageLoaderUtils.loadLiveImage(context, holder.icon, notices.get(position).getImgUrl());
        }

        // A num above zero counts as read and hides the dot; zero or less shows it.
        if (notices.get(position).getNum() > 0) {
            holder.unreadDot.setVisibility(View.GONE);
        } else {
            holder.unreadDot.setVisibility(View.VISIBLE);
        }

        holder.noticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tap, in edit mode too, sets num to 2, which is above zero, and rebinds this
                // row so its dot disappears.
                notices.get(position).setNum(2);
                notifyItemChanged(position);
                if (editMode) {
                    // An edit-mode tap toggles the icon and the map together. Any deselection
                    // clears the activity's select-all state, and picking the last unpicked
                    // notice, for example the 5th of 5, sets it.
                    if (holder.chooseIcon.isSelected()) {
                        holder.chooseIcon.setSelected(false);
                        selectedNotices.remove(position);
                        ((NoticeListActivity)context).clearSelection();
                    } else {
                        holder.chooseIcon.setSelected(true);
                        selectedNotices.put(position, notices.get(position));
                        if (selectedNotices.size() == notices.size())
                            ((NoticeListActivity)context).selectAll();
                    }
                } else {
                    itemActionListener.onPosition(position);
                }
            }
        });
        // Returning true consumes the long press so the click listener does not also fire.
        holder.noticeLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickListener.onItemLongClick(v, position);
                return true;
            }
        });

        // Visibility and check state are set on every bind because holders are reused; the map,
        // not the holder's old icon state, decides.
        if (editMode)
            holder.chooseIcon.setVisibility(View.VISIBLE);
        else
            holder.chooseIcon.setVisibility(View.GONE);

        if (selectedNotices.keySet().contains(position))
            holder.chooseIcon.setSelected(true);
        else
            holder.chooseIcon.setSelected(false);
    }

    @Override
    public int getItemCount() {
        return notices.size();
    }

    /**
     * Stays null until setOnItemLongClickListener is called.
     */
    private OnItemLongClickListener longClickListener = null;

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
