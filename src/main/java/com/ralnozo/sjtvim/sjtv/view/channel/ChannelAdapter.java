/*
 * Drives a grid of channel entries with four item types: a title and items for the user's own
 * channels, then a title and items for the other channels. Tapping the edit label on the first
 * title toggles edit mode. In edit mode, a delete tap on an own-channel item retypes it as an
 * other-channel item and reports the move to the ItemDragListener; if the first other-channel cell
 * is on screen, a bitmap copy of the item is animated toward it. Leaving edit mode gathers the
 * own-channel items into InformationView.selectedChannels, saves them to preferences or posts
 * them, and then has the InformationView reload.
 */
package com.ralnozo.sjtvim.sjtv.view.channel;

import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.bean.Channel;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.callback.ItemDragListener;
import com.ralnozo.sjtvim.sjtv.information.InformationView;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.HttpHelper;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ChannelAdapter extends BaseMultiItemQuickAdapter<Channel, BaseViewHolder> {
    /**
     * Length in milliseconds of the move animation built by createTranslateAnimation.
     */
    private int animDuration = 360;

    /**
     * Captured from the parent in onCreateDefViewHolder and read later by the click and animation
     * code, so it is null until the first holder is created.
     */
    private RecyclerView recyclerView;
    /**
     * Holder of the own-channel title, kept so a long press on an item can switch that title's
     * edit label to the done text.
     */
    private BaseViewHolder titleHolder;

    /**
     * Gets loadData() after the selection is saved, so it must be set before edit mode is left.
     */
    private InformationView channelManager;

    /**
     * Told of moves, taps and drag starts; it must be set before a channel name is tapped, since
     * that handler calls it directly.
     */
    private ItemDragListener channelListener;

    public void setChannelManager(InformationView channelManager) {
        this.channelManager = channelManager;
    }

    public void setChannelListener(ItemDragListener channelListener) {
        this.channelListener = channelListener;
    }

    // 编辑模式
    private boolean editMode = false;


    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Routes straight to onCreateDefViewHolder so every holder creation records the
        // RecyclerView.
        return onCreateDefViewHolder(parent, viewType);
    }

    /**
     * Types 1 and 2 share the title layout and types 3 and 4 share the channel layout, so items of
     * a pair differ only in how convert binds them.
     */
    public ChannelAdapter(List<Channel> data) {
        super(data);
        // 1: 我的频道标题, 3: 我的频道, 2: 其他频道标题, 4: 其他频道
        addItemType(1, R.layout.item_channel_title);
        addItemType(3, R.layout.item_channel);
        addItemType(2, R.layout.item_channel_title);
        addItemType(4, R.layout.item_channel);
    }

    @Override
    public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // The parent passed here is taken to be the RecyclerView the adapter is attached to.
        recyclerView = (RecyclerView) parent;
        return super.onCreateDefViewHolder(parent, viewType);
    }

    @Override
    protected void convert(final BaseViewHolder holder, final Channel item) {
        // Type 4 items fall to the default branch and get no text or listeners here.
        switch (holder.getItemViewType()) {
            // 我的频道标题
            case 1:
                // Remembered for the long-press handler below, which updates this holder's edit
                // label.
                titleHolder = holder;
                holder.setText(R.id.tvTitle, item.title)
                        .setOnClickListener(R.id.tvEdit, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The label flips between the done and edit texts to match the
                                // mode just set.
                                if (!editMode) {
                                    setEditMode(true);
                                    holder.setText(R.id.tvEdit, "完成");
                                } else {
                                    setEditMode(false);
                                    holder.setText(R.id.tvEdit, "编辑");
                                }
                            }
                        });
                break;
            // 我的频道
            case 3:
                holder.setText(R.id.tvChannel, item.title)
                        .setOnClickListener(R.id.ivDelete, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Delete taps are ignored outside edit mode.
                                if (!editMode) return;
                                // 获取占位目标位置
                                int targetPosition = findPlaceholderPosition();
                                // This value is used both to find the source view and as the
                                // source index passed to onItemMoved.
                                int srcPosition = holder.getAdapterPosition() - getHeaderLayoutCount();
                                // Both lookups use layout positions, but only the source position
                                // has the header count removed.
                                View targetItem = recyclerView.getLayoutManager().findViewByPosition(targetPosition);
                                View srcItem = recyclerView.getLayoutManager().findViewByPosition(srcPosition);
                                // The animated path runs only when the first other-channel cell is
                                // a current child of the RecyclerView, meaning it is laid out on
                                // screen.
                                if (recyclerView.indexOfChild(targetItem) >= 0 && targetPosition != -1) {
                                    // 目标位置View条目可见，执行Item移动动画
                                    int spanCount = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
                                    int targetX = targetItem.getLeft();
                                    int targetY = targetItem.getTop();
                                    // This counts own channels before the item is retyped. With 4
                                    // columns and 5 own channels, 5 % 4 == 1, so the lone last-row
                                    // item leaves, the grid loses a row, and the target cell ends
                                    // up one row higher.
                                    if (countChannelItems() % spanCount == 1) {
                                        // 删除后少一行，目标位置上移一行
                                        targetY -= targetItem.getHeight();
                                    }
                                    // Retyping is what moves the item between sections in the
                                    // data. The listener receives the index just before the first
                                    // other-channel item.
                                    item.setItemType(4);
                                    if (channelListener != null) {
                                        channelListener.onItemMoved(srcPosition, targetPosition - 1);
                                    }
                                    // Runs after the data callback. The real cell stays hidden
                                    // while its copy moves.
                                    animateItemMove(srcItem, targetX, targetY);
                                } else {
                                    // 目标位置条目View不可见，则直接执行移动数据并刷新界面
                                    item.setItemType(4);
                                    // With no other-channel item, the target becomes mData.size(),
                                    // so with 10 items the listener receives index 9.
                                    if (targetPosition == -1) {
                                        // 没有其他频道条目，直接移到最后即可
                                        targetPosition = mData.size();
                                    }
                                    if (channelListener != null) {
                                        channelListener.onItemMoved(srcPosition, targetPosition - 1);
                                    }
                                }
                            }
                        });
                holder.getView(R.id.tvChannel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A plain tap on the channel name hands the channel to the listener.
                        channelListener.onItemChanged(item);
                    }
                });
                holder.getView(R.id.tvChannel).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // A long press enters edit mode if needed and then starts a drag of this
                        // holder.
                        if (!editMode) {
                            setEditMode(true);
                            titleHolder.setText(R.id.tvEdit, "完成");
                        }

                        if (channelListener != null) {
                            channelListener.onStartDrag(holder);
                        }

                        // Returning true consumes the long press so no click follows.
                        return true;
                    }
                });
                break;
            // 其他频道标题
            case 2:
                // The other-channel title reuses the title layout but hides its edit label.
                holder.setText(R.id.tvTitle, item.title)
                        .setVisible(R.id.tvEdit, false);
                break;
            default:
                break;
        }
    }

    /**
     * 获取我的频道item的条目数
     */
    public int countChannelItems() {
        // Linear scan over mData. The delete handler reads this before changing the item's type.
        int count = 0;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getItemType() == 3) {
                count++;
            }
        }
        return count;
    }

    /**
     * Item移动动画
     */
    private void animateItemMove(final View view, int toX, int toY) {
        // The floating copy is added to the RecyclerView's parent so it draws over the grid while
        // it moves.
        final ViewGroup parent = (ViewGroup) recyclerView.getParent();
        final ImageView dragImage = createDragImage(parent, view);
        // Deltas are relative to the source cell: a cell at left 0 moving to a target at left 300
        // travels 300 pixels in x.
        final TranslateAnimation animation = createTranslateAnimation(
                toX - view.getLeft(), toY - view.getTop()
        );
        // Hides the real cell so only the copy is seen moving.
        view.setVisibility(View.INVISIBLE);
        dragImage.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 动画结束删除动画View，动画条目显示
                parent.removeView(dragImage);
                // Visibility is restored only if nothing else changed it during the animation.
                if (view.getVisibility() == View.INVISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private ImageView createDragImage(ViewGroup parent, View view) {
        // Dropping the old cache and re-enabling it makes getDrawingCache build a current image,
        // which is turned into a bitmap before the cache is disabled again.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        ImageView dragImage = new ImageView(view.getContext());
        Bitmap viewImg = Bitmap.createBitmap(view.getDrawingCache());
        dragImage.setImageBitmap(viewImg);
        view.setDrawingCacheEnabled(false);

        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        int[] parentLoc = new int[2];
        recyclerView.getLocationOnScreen(parentLoc);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewImg.getWidth(), viewImg.getHeight());
        // The top margin is the cell's screen y minus the RecyclerView's screen y: a cell at 500
        // inside a list at 200 gets 300. The left margin is the raw screen x.
        lp.setMargins(loc[0], loc[1] - parentLoc[1], 0, 0);
        parent.addView(dragImage, lp);
        return dragImage;
    }

    private TranslateAnimation createTranslateAnimation(float toX, float toY) {
        // Starts at the view's own position and ends at absolute pixel offsets. fillAfter holds
        // the end position until the copy is removed.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, toX,
                Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, toY
        );
        animation.setDuration(animDuration);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * 查找Item占位的位置
     */
    private int findPlaceholderPosition() {
        // Returns the first type 4 index in mData, or -1 when there is none.
        for (int i = 0; i < mData.size(); i++) {
            if (4 == mData.get(i).getItemType()) {
                return i;
            }
        }

        return -1;
    }


    /**
     * 设置编辑模式
     */
    private void setEditMode(boolean isEdit) {
        // Entering edit mode only sets the flag; all saving happens when edit mode is left.
        editMode = isEdit;
        recyclerView.getChildCount();
        String selectedIds = "";
        try {
            if (!isEdit) {
                //保存所选的频道
                InformationView.selectedChannels = new ArrayList<>();
                for (int i = 0; i < mData.size(); i++) {
                    Log.d("dd", "### mData = " + mData.get(i).getTitle());
                    // Saves only the "my channel" entries (type 3). The ids are comma-joined, so
                    // ids 5, 8, 9 give "5,8,9".
                    if (mData.get(i).getItemType() == 3) {
                        InformationView.selectedChannels.add(mData.get(i));
                        if (!CommonUtils.isEmptyString(selectedIds)) {
                            selectedIds += ",";
                        }
                        selectedIds += mData.get(i).getId();
                    }
                }

                // 如果用户未登录
                if (AppState.loginInfo == null) {
                    // Without a login, the selection is stored as JSON under a preference key and
                    // the view reloads at once.
                    String json = GsonUtil.toJson(InformationView.selectedChannels);
                    PrefsUtil.saveUserPref(mContext, "user_lm_tag_px", json);
                    Log.d("dd","### ### json ==== "+json);
                    channelManager.loadData();
                } else {
                    //保存频道信息
                    Log.d("dd", "### ids = " + selectedIds);
                    List<NameValuePair> params = new ArrayList<>();
                    // The comma-joined ids are passed through DesCipher.encrypt before being
                    // posted.
                    params.add(new NameValuePair("cateids", DesCipher.encrypt(selectedIds)));
                    HttpHelper.postForm(mContext, "https://api.app.example/User/userSaveCateids", params, new HttpCallback() {

                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onResponse(Call call, String string, int id) {
                            Log.d("dd", "### 11111 = " + string);
                            Base_S_Bean base_s_bean = GsonUtil.fromJson(string, Base_S_Bean.class);
                            // The view reloads only when the response code is 10000.
                            if(10000==base_s_bean.getCode()){
                                channelManager.loadData();
                            }

                        }
                    });

                }

            }
        } catch (Exception e1) {
            // Any exception while building or saving is printed and swallowed, and editMode keeps
            // its new value.
            e1.printStackTrace();
        }
    }
}
