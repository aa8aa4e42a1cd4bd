/*
 * Builds bottom-anchored share sheets. showShareDialog wires five fixed rows to a ShareCallback.
 * showShareDialogWithCollection fills two grids from ShareItem lists through ShareItemAdapter and
 * adds a favourite toggle; that sheet's dialog, adapter, item and flags live in static fields, so
 * only the most recently shown sheet is tracked. updateCollectionState rewrites that shared state
 * and needs showShareDialogWithCollection to have run first. For WeChat and QQ targets, each
 * handler checks that the app is installed, calls back, dismisses, and then posts an encrypted log
 * of the content plus a target label.
 */
package com.ralnozo.sjtvim.sjtv.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.HttpHelper;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.user.LoginActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ShareDialogHelper {

	/**
	 * 显示普通分享dialog
	 */
	public static void showShareDialog(final Activity activity, final String shareContent, final ShareCallback callback) {
		// A new Dialog is created on each call, and the click handlers below close over this local
		// instance.
		final Dialog dialog = new Dialog(activity, R.style.BottomDialog);
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_layout_shared, null, false);

		LinearLayout wxFriendLayout = view.findViewById(R.id.dlg_shared_wx_friend);
		LinearLayout wxCircleLayout = view.findViewById(R.id.dlg_shared_wx_friend_circle);
		LinearLayout qqFriendLayout = view.findViewById(R.id.dlg_shared_qq_friend);
		LinearLayout qqZoneLayout = view.findViewById(R.id.dlg_shared_qq_friend_zone);
		LinearLayout sinaLayout = view.findViewById(R.id.dlg_shared_sina);
		View closeLayout = view.findViewById(R.id.dlg_shared_cancel);
		closeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		// Every handler follows the same order. The install check comes first, so nothing is
		// shared or logged when the app is missing. Then come the callback and dismiss, and the
		// report is sent last, after the sheet is already closed.
		wxFriendLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 判断是否安装微信，如果没有安装不执行操作
				if (!CommonUtils.isWeChatInstalled(activity)) {
					Toast.makeText(activity, "请先安装微信后，再次尝试", Toast.LENGTH_SHORT).show();
					return;
				}
				callback.sharedToWXFriend(shareContent);
				dialog.dismiss();

				// The report text is the shared content, a space and the target label; for
				// example, content "abc" becomes "abc 微信好友".
				String reportContent = shareContent + " 微信好友";
				reportShare(activity, reportContent);
			}
		});

		wxCircleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 判断是否安装微信，如果没有安装不执行操作
				if (!CommonUtils.isWeChatInstalled(activity)) {
					Toast.makeText(activity, "请先安装微信后，再次尝试", Toast.LENGTH_SHORT).show();
					return;
				}
				callback.sharedToWXFriendCircle(shareContent);
				dialog.dismiss();

				String reportContent = shareContent + " 微信朋友圈";
				reportShare(activity, reportContent);
			}
		});

		qqFriendLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 判断是否安装qq，如果没有安装不执行操作
				if (!CommonUtils.isQqInstalled(activity)) {
					Toast.makeText(activity, "请先安装QQ后，再次尝试", Toast.LENGTH_SHORT).show();
					return;
				}
				callback.sharedToQQFriend(shareContent);
				dialog.dismiss();

				String reportContent = shareContent + " QQ好友";
				reportShare(activity, reportContent);
			}
		});

		qqZoneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 判断是否安装qq，如果没有安装不执行操作
				if (!CommonUtils.isQqInstalled(activity)) {
					Toast.makeText(activity, "请先安装QQ后，再次尝试", Toast.LENGTH_SHORT).show();
					return;
				}
				callback.sharedToQQZone(shareContent);
				dialog.dismiss();

				String reportContent = shareContent + " QQ空间";
				reportShare(activity, reportContent);
			}
		});

		// The Sina row only calls back and dismisses. It has no install check and sends no report.
		sinaLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callback.sharedToSina(shareContent);
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);
		// getLayoutParams is read after setContentView, which gives the view inflated without a
		// root its params from the new parent. Before that call it would return null. The width is
		// then forced to the screen width in pixels so the sheet spans the display.
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels;
		view.setLayoutParams(layoutParams);
		//点击空白区域，【关闭】此dialog
		dialog.setCanceledOnTouchOutside(true);
		//设置dialog在底部
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		// 设置显示动画
		dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
		dialog.show();
	}

	/**
	 * Sends a log without waiting for the result. The content is encrypted with DesCipher.encrypt
	 * and posted as the single form field logContent. Both HTTP callbacks are empty, so the
	 * outcome is ignored. Any exception from encryption or request setup is printed and not passed
	 * back to the click handler.
	 */
	private static void reportShare(Activity activity, String content) {
		try {
			// 上报分享，记录日志
			String encodeContent = DesCipher.encrypt(content);
			List<NameValuePair> params = new ArrayList<>();
			params.add(new NameValuePair("logContent", encodeContent));
			HttpHelper.postForm(activity, "https://api.shareservice.example//user/tolog", params, new HttpCallback(){
				@Override
				public void onFailure(Call call, IOException e) {
				}

				@Override
				public void onResponse(Call call, String response, int code) {
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 包含收藏状态的分享对话框
	 */
	public static Dialog shareDialog;
	/**
	 * Static state shared by showShareDialogWithCollection, its click handlers and
	 * updateCollectionState. Each new show call replaces all of it.
	 */
	private static ShareItemAdapter collectionAdapter;
	private static List<ShareItem> collectionItems;
	private static ShareItem collectionItem;
	private static boolean collected;
	/**
	 * Debounce flag for the favourite grid. It is cleared on an accepted tap and set back by a
	 * background thread 2.5 s later. volatile makes that thread's write visible to the UI thread.
	 */
	private static volatile boolean clickAllowed = true;
	public static void showShareDialogWithCollection(final Activity activity, final String shareContent, final boolean isCollected, final ShareActionListener listener) {
		// Seeds the toggle state from the caller's value, and the favourite icon below is chosen
		// from it.
		ShareDialogHelper.collected = isCollected;
		// Reset on every call, so a lock left over from an earlier sheet does not block taps on
		// the new one.
		clickAllowed = true;
		shareDialog = new Dialog(activity, R.style.BottomDialog);
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_layout_shared_zt, null, false);

		GridView shareGrid = view.findViewById(R.id.grid_share);
		GridView collectionGrid = view.findViewById(R.id.grid_collection);

		List<ShareItem> shareItems = new ArrayList<>();
		ShareItem shareWxFriend = new ShareItem();
		shareWxFriend.setIconRes(R.mipmap.img_share_wx_friend);
		shareItems.add(shareWxFriend);
		ShareItem shareWxZone = new ShareItem();
		shareWxZone.setIconRes(R.mipmap.img_share_wx_zone);
		shareItems.add(shareWxZone);
		ShareItem shareQq = new ShareItem();
		shareQq.setIconRes(R.mipmap.img_share_qq);
		shareItems.add(shareQq);
		ShareItem shareQqZone = new ShareItem();
		shareQqZone.setIconRes(R.mipmap.img_share_qq_zone);
		shareItems.add(shareQqZone);

		// Sizing example: with 4 items and density 2.0, the grid is 4 × (96 + 8) × 2 = 832 px wide
		// and each column is 100 × 2 = 200 px. NO_STRETCH keeps columns at that width, and one
		// column per item puts the icons in a single row.
		int size = shareItems.size();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;         //屏幕密度（像素比例：0.75/1.0/1.5/2.0）
		int gridviewWidth = (int) (size * (96 + 8) * density);
		int itemWidth = (int) (100 * density);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		shareGrid.setLayoutParams(params);
		shareGrid.setColumnWidth(itemWidth);
		shareGrid.setHorizontalSpacing(5);
		shareGrid.setStretchMode(GridView.NO_STRETCH);
		shareGrid.setNumColumns(size);
		shareGrid.setAdapter(new ShareItemAdapter(activity, shareItems));
		shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the order in which items were added to shareItems: 0 WeChat
				// friend, 1 WeChat moments, 2 QQ friend, 3 QQ zone. Reordering that list means
				// reordering these cases.
				switch (position) {
					case 0: {
						if (!CommonUtils.isWeChatInstalled(activity)) {
							Toast.makeText(activity, "请先安装微信后，再次尝试", Toast.LENGTH_SHORT).show();
							return;
						}
						listener.shareToWXFriend(shareContent);
						shareDialog.dismiss();

						String reportContent = shareContent + " 微信好友";
						reportShare(activity, reportContent);
						break;
					}
					case 1: {
						if (!CommonUtils.isWeChatInstalled(activity)) {
							Toast.makeText(activity, "请先安装微信后，再次尝试", Toast.LENGTH_SHORT).show();
							return;
						}
						listener.shareToWXFriendCircle(shareContent);
						shareDialog.dismiss();

						String reportContent = shareContent + " 微信朋友圈";
						reportShare(activity, reportContent);
						break;
					}
					case 2: {
						if (!CommonUtils.isQqInstalled(activity)) {
							Toast.makeText(activity, "请先安装QQ后，再次尝试", Toast.LENGTH_SHORT).show();
							return;
						}
						listener.shareToQQFriend(shareContent);
						shareDialog.dismiss();

						String reportContent = shareContent + " QQ好友";
						reportShare(activity, reportContent);
						break;

					}
					case 3: {
						if (!CommonUtils.isQqInstalled(activity)) {
							Toast.makeText(activity, "请先安装QQ后，再次尝试", Toast.LENGTH_SHORT).show();
							return;
						}
						listener.shareToQQZone(shareContent);
						shareDialog.dismiss();

						String reportContent = shareContent + " QQ空间";
						reportShare(activity, reportContent);
						break;

					}
				}
			}
		});

		// Reuses the share grid's params object and column settings, so the favourite grid gets
		// the same width and column count even though it holds one item.
		collectionGrid.setLayoutParams(params);
		collectionGrid.setColumnWidth(itemWidth);
		collectionGrid.setHorizontalSpacing(5);
		collectionGrid.setStretchMode(GridView.NO_STRETCH);
		collectionGrid.setNumColumns(size);
		// The single favourite item and its list are kept in static fields so
		// updateCollectionState can change the icon later.
		collectionItems = new ArrayList<>();
		collectionItem = new ShareItem();
		if (collected) {
			collectionItem.setIconRes(R.mipmap.img_sc_on);
		} else {
			collectionItem.setIconRes(R.mipmap.img_sc);
		}
		collectionItems.add(collectionItem);
		collectionAdapter = new ShareItemAdapter(activity, collectionItems);
		collectionGrid.setAdapter(collectionAdapter);
		collectionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// When not logged in, this opens the login screen for a result with request code
				// 995 and leaves the toggle untouched. The check comes before the debounce, so
				// this path does not start the 2.5 s lock.
				if (!CommonUtils.loadLoginInfo(activity)) {
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivityForResult(intent, 995);
					return;
				}
				if (clickAllowed) {
					clickAllowed = false;
				} else {
					return;
				}
				// Only position 0 exists. The icon shows the new state, but the listener gets the
				// value from before the tap. For example, starting from collected=false, the icon
				// turns on, setCollected(false) is called, and then collected becomes true.
				switch (position) {
					case 0:
						if (!collected) {
							collectionItem.setIconRes(R.mipmap.img_sc_on);
						} else {
							collectionItem.setIconRes(R.mipmap.img_sc);
						}
						collectionAdapter.notifyDataSetChanged();
						listener.setCollected(collected);
						collected = !collected;

						// 2.5s后允许再次点击
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(2500);
									clickAllowed = true;
								} catch (InterruptedException ex) {
									ex.printStackTrace();
								}
							}
						}).start();
						break;
				}
			}
		});

		View closeLayout = view.findViewById(R.id.dlg_shared_cancel);
		closeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareDialog.dismiss();
			}
		});

		shareDialog.setContentView(view);
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels;
		view.setLayoutParams(layoutParams);
		//点击空白区域，【关闭】此dialog
		shareDialog.setCanceledOnTouchOutside(true);
		//设置dialog在底部
		shareDialog.getWindow().setGravity(Gravity.BOTTOM);
		// 设置显示动画
		shareDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
		shareDialog.show();
	}

	/**
	 * Resyncs the favourite icon with a state known from outside. It dereferences the static item,
	 * list and adapter, so showShareDialogWithCollection must have run first. The list is cleared,
	 * refilled with the same item and handed back to the adapter before notifyDataSetChanged
	 * redraws the grid.
	 */
	public static void updateCollectionState(boolean isCollected) {
		collected = isCollected;
		if (isCollected) {
			collectionItem.setIconRes(R.mipmap.img_sc_on);
		} else {
			collectionItem.setIconRes(R.mipmap.img_sc);
		}

		collectionItems.clear();
		collectionItems.add(collectionItem);
		collectionAdapter.setItems(collectionItems);
		collectionAdapter.notifyDataSetChanged();
	}

	/**
	 * Draws each ShareItem by setting its icon resource as the background of img_icon. A new row
	 * view is inflated on every getView call, and each item id equals its position.
	 */
	public static class ShareItemAdapter extends BaseAdapter{
		List<ShareItem> items;
		Context context;

		public ShareItemAdapter(Context context, List<ShareItem> items){
			this.items=items;
			this.context=context;
		}

		public void setItems(List<ShareItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View tempView = LayoutInflater.from(context).inflate(R.layout.item_zt_share_layout, null);
			ImageView image=tempView.findViewById(R.id.img_icon);
			image.setBackgroundResource(items.get(position).getIconRes());
			return tempView;
		}
	}
	/**
	 * Holds the drawable resource id that ShareItemAdapter shows for one grid cell.
	 */
	public static class ShareItem {
		private int iconRes;
		private boolean selected = false;

		public int getIconRes() {
			return iconRes;
		}

		public void setIconRes(int iconRes) {
			this.iconRes = iconRes;
		}
	}

	/**
	 * Callbacks used by showShareDialog and ShareLandDialog, one per target. Each receives the
	 * share text unchanged.
	 */
	public interface ShareCallback {

		void sharedToWXFriend(String shareContent);

		void sharedToWXFriendCircle(String shareContent);

		void sharedToQQFriend(String shareContent);

		void sharedToQQZone(String shareContent);

		void sharedToSina(String shareContent);
	}

	/**
	 * Callbacks used by showShareDialogWithCollection. setCollected receives the favourite state
	 * as it was before the tap.
	 */
	public interface ShareActionListener {

		void shareToWXFriend(String shareContent);

		void shareToWXFriendCircle(String shareContent);

		void shareToQQFriend(String shareContent);

		void shareToQQZone(String shareContent);

		void setCollected(boolean collected);
	}
}
