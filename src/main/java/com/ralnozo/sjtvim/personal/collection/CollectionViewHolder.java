/*
 * Fills one collection row from a ContentItem. bind hides every content panel, sets the owner
 * name, date and head photo, then switches on getState to show a single panel and either display a
 * stored local path through ImageLoader2 or start a download. Each bind creates a
 * MediaDownloadListener for that item, which writes the downloaded path into the item and displays
 * it only if the holder is still bound to that same item. Loaded bitmaps are applied only while
 * the ImageView's tag equals the loaded path, so a recycled view ignores late results. Voice
 * download results change counts and refresh the adapter, which rebinds the row.
 */
package com.ralnozo.sjtvim.personal.collection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnozo.sdk.utils.AppPaths;
import com.ralnozo.sdk.utils.MediaDownloadListener;
import com.ralnozo.sdkjar.chat.ImageLoader2;
import com.ralnozo.sdkjar.model.ContentItem;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.AutoLinkTextView;
import com.ralnozo.sjtvim.util.EmojiSpanUtils;
import com.ralnozo.sjtvim.util.FileUtils;
import com.ralnozo.sjtvim.voice.LocationFetcher;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CollectionViewHolder {
	/**
	 * The item bound most recently; download listeners compare their target with it by identity.
	 */
	private ContentItem item;
	private CollectionAdapter adapter;
	private AutoLinkTextView content;
	private ImageView headPhoto, image;
	private TextView userName, timeView;
	private ImageView downloadType;

	// 语音控件
	private RelativeLayout voiceLayout;
	private ImageView voiceAnim;
	private TextView voiceTime;

	// 文件控件
	private RelativeLayout fileLayout;
	private TextView fileFormat;
	private TextView fileName;
	private TextView fileSize;

	// 视频控件
	private RelativeLayout videoLayout;
	private ImageView playButton;

	// 位置分享
	private RelativeLayout locationLayout;
	private ImageView locationImage;
	private TextView locationName;
	private TextView locationAddress;

	// 网页分享
	private RelativeLayout webShareLayout;
	private ImageView webShareImage;
	private TextView webShareName;

	/**
	 * Taken from the adapter, so every holder uses the same loader.
	 */
	private ImageLoader2 imageLoader;
	private Context context;

	private Animation rotateAnim;
	/**
	 * One frame animation per holder, loaded in bindViews and started or stopped only for voice
	 * rows.
	 */
	private AnimationDrawable voiceDrawable = null;
	private MediaPlayer player;

	/**
	 * Copies the adapter's shared player and image loader, then looks up the child views once; the
	 * adapter keeps this holder as the row view's tag.
	 */
	public CollectionViewHolder(Context context, View convertView,
			CollectionAdapter adapter) {
		this.adapter = adapter;
		player = adapter.player;
		this.context = context;
		imageLoader = adapter.imageLoader;
		bindViews(convertView);
	}

	/**
	 * Each cast assumes collection_list_item holds a view of that type under the id; a view of
	 * another type throws ClassCastException here.
	 */
	private void bindViews(View convertView) {
		rotateAnim = AnimationUtils.loadAnimation(context, R.anim.right_rotate);
		voiceDrawable = (AnimationDrawable) context.getResources().getDrawable(
				R.drawable.left_voice_gif);
		content = (AutoLinkTextView) convertView
				.findViewById(R.id.collection_list_content);
		headPhoto = (ImageView) convertView
				.findViewById(R.id.collection_list_user_info_headphoto);
		image = (ImageView) convertView
				.findViewById(R.id.collection_list_image);
		userName = (TextView) convertView
				.findViewById(R.id.collection_list_user_info_name);
		timeView = (TextView) convertView
				.findViewById(R.id.collection_list_time);
		downloadType = (ImageView) convertView
				.findViewById(R.id.collection_list_download_type);

		voiceLayout = (RelativeLayout) convertView
				.findViewById(R.id.collection_list_voice_relativeLayout);
		voiceAnim = (ImageView) convertView
				.findViewById(R.id.collection_list_voice_anim);
		voiceTime = (TextView) convertView
				.findViewById(R.id.collection_list_voice_time);

		fileLayout = (RelativeLayout) convertView
				.findViewById(R.id.collection_list_file_relativeLayout);
		fileFormat = (TextView) convertView
				.findViewById(R.id.collection_list_file_format);
		fileName = (TextView) convertView
				.findViewById(R.id.collection_list_file_name);
		fileSize = (TextView) convertView
				.findViewById(R.id.collection_list_file_size);

		videoLayout = (RelativeLayout) convertView
				.findViewById(R.id.collection_list_video_relativelayout);
		playButton = (ImageView) convertView.findViewById(R.id.left_play_btn);

		locationLayout = (RelativeLayout) convertView
				.findViewById(R.id.collection_list_location_relativelayout);
		locationImage = (ImageView) convertView
				.findViewById(R.id.collection_list_location_image);
		locationName = (TextView) convertView
				.findViewById(R.id.collection_list_location_name);
		locationAddress = (TextView) convertView
				.findViewById(R.id.collection_list_location_address);

		webShareLayout = (RelativeLayout) convertView
				.findViewById(R.id.collection_list_web_share_relativeLayout);
		webShareImage = (ImageView) convertView
				.findViewById(R.id.collection_list_web_share_image);
		webShareName = (TextView) convertView
				.findViewById(R.id.collection_list_web_share_name);
	}

	private void stopVoiceAnim() {
		try {
			if (voiceDrawable != null) {
				voiceDrawable.stop();
				// Swaps the running frames for the static left_voice3 image.
				voiceAnim.setBackgroundResource(R.drawable.left_voice3);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startVoiceAnim() {
		try {
			// The drawable becomes the background first, so its frames are drawn on voiceAnim once
			// started.
			voiceAnim.setBackgroundDrawable(voiceDrawable);
			voiceDrawable.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SimpleDateFormat")
	public void bind(ContentItem contentItem) {
		// A null item leaves the row showing whatever it was last bound to.
		if (contentItem == null) {
			return;
		}
		try {
			// Download callbacks write their results into the item they were started for.
			item = contentItem;
			// A fresh listener per bind: a download started for an earlier item keeps writing into
			// that item, but its display step is skipped once the holder has moved on.
			mediaCallback = mediaCallbackFor(contentItem);
			// All panels are hidden first, so a recycled view shows only the one panel chosen
			// below.
			hideContentViews();
			userName.setText(contentItem.getOwnerName());
			// The timestamp is read as epoch milliseconds and formatted in the default time zone,
			// e.g. 86400000 gives "1970-01-02" in UTC.
			timeView.setText(new SimpleDateFormat("yyyy-MM-dd")
					.format(new Date(contentItem.getTimestamp())));
			// 头像
			if (!TextUtils.isEmpty(contentItem.getExtension())
					&& AppPaths.isCached(contentItem.getBaseName(),
							contentItem.getExtension())) {
				// getExtension holds the path stored by downloadHeadPhotoFinished; tagging the
				// view with it lets imageLoadCallback accept the matching bitmap.
				headPhoto.setTag(contentItem.getExtension());
				imageLoader.display(headPhoto, "",
						contentItem.getExtension(), imageLoadCallback);
			} else {
				// Clearing the tag makes any late bitmap for this view be dropped while the
				// placeholder waits for the download.
				headPhoto.setTag(null);
				headPhoto.setImageResource(R.drawable.touxiang);
				AppPaths.downloadHeadPhoto(headPhoto, contentItem.getBaseName(),
						mediaCallback);
			}
			// A state with no case below leaves every content panel hidden.
			switch (contentItem.getState()) {
			// 文本
			case 1:
			case 100:
			case 101:
			case 102:
			case 103:
				// These states are all drawn as plain text with emoji spans.
				content.setVisibility(View.VISIBLE);
				content.setText(EmojiSpanUtils.toEmoticonSpannable(context,
						contentItem.getDescription(), true));
				break;
			// 带链接的文本
			case 12:
				content.setVisibility(View.VISIBLE);
				// State 12 passes getExtra to setLinkText along with the text.
				content.setLinkText(contentItem.getDescription(), context,
						contentItem.getExtra());
				break;			
			// 图片
			case 2:
				image.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(contentItem.getThumbnail())
						&& AppPaths.isCached(contentItem.getBaseName(),
								contentItem.getExtension())) {
					// getThumbnail holds the local path written by the show callback after a
					// download.
					image.setTag(contentItem.getThumbnail());
					imageLoader.display(image, "", contentItem
							.getThumbnail(), imageLoadCallback);
				} else {
					image.setTag(null);
					image.setImageResource(R.drawable.im_default_image);
					// The download uses getCoverUrl; the show callback stores the resulting path
					// in the item's thumbnail.
					AppPaths.downloadImage(image, contentItem.getCoverUrl(),
							mediaCallback);
				}
				break;
			// 语音
			case 3:
				voiceLayout.setVisibility(View.VISIBLE);
				// The value is followed by two apostrophes, e.g. 5 becomes "5''".
				voiceTime.setText(contentItem.getGender() + "''");
				// 如果下载语音还没成功
				if (TextUtils.isEmpty(contentItem.getAlias())) {
					// 下载语音
					new LocationFetcher().downloadVoice(contentItem.getLink(),
							mediaCallback);
					// Count 1 is set as the download starts; play later sets 2 for an empty path,
					// or stores the path in alias and sets 3, then refreshes so this row is
					// rebound.
					contentItem.setCount(1);
				} else {
					// Only items whose verified flag is set run the animation; resetVoiceStates
					// clears every flag when the shared player completes.
					if (contentItem.isVerified()) {
						showVoiceItem(contentItem);
					} else {
						stopVoiceQuietly();
					}
				}
				break;
			// 文件
			case 4:
				fileLayout.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(contentItem.getAlias())) {
					// The alias is non-empty here, so its first character exists, e.g. "pdf" shows
					// "P".
					fileFormat
							.setText(contentItem.getAlias().substring(0, 1)
									.toUpperCase());
				} else {
					fileFormat.setText("?");
				}
				fileName.setText(contentItem.getDisplayName());
				fileSize.setText(contentItem.getEmail());

				// An empty district starts a download; downloadFileFinished stores the path there
				// or sets count 2, without refreshing the list.
				if (TextUtils.isEmpty(contentItem.getDistrict())) {
					FileUtils.downloadFile(contentItem.getPhone(), mediaCallback);
					contentItem.setCount(1);
				}
				break;
			// 视频
			case 5:
				videoLayout.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(contentItem.getIntroduction())
						&& FileUtils.isFileExists(contentItem.getIntroduction())) {
					// getIntroduction holds the local video path from downloadVideoFinished and is
					// displayed only while that file still exists; otherwise the video is fetched
					// from getStatusText.
					playButton.setTag(contentItem.getIntroduction());
					imageLoader.display(playButton,
							contentItem.getIntroduction(), imageLoadCallback);
				} else {
					FileUtils.downloadVideo(playButton, contentItem.getStatusText(),
							mediaCallback);
				}
				break;
			// 位置
			case 7:
				locationLayout.setVisibility(View.VISIBLE);
				// Without a stored map path the image is fetched from getShareUrl through
				// imageCallback, whose show stores the path with setSourceUrl.
				if (TextUtils.isEmpty(contentItem.getSourceUrl())) {
					locationImage.setTag(null);
					locationImage.setImageDrawable(null);
					AppPaths.downloadImage(locationImage,
							contentItem.getShareUrl(), imageCallback);
				} else {
					locationImage.setTag(contentItem.getSourceUrl());
					imageLoader.display(locationImage, "",
							contentItem.getSourceUrl(), imageLoadCallback);
				}
				// Both labels are reset first; city wins over province, so at most one label is
				// shown.
				locationName.setVisibility(View.GONE);
				locationName.setText("");
				locationAddress.setVisibility(View.GONE);
				locationAddress.setText("");
				if (!TextUtils.isEmpty(contentItem.getCity())) {
					locationName.setVisibility(View.VISIBLE);
					locationName.setText(contentItem.getCity());
				} else if (!TextUtils.isEmpty(contentItem.getProvince())) {
					locationAddress.setVisibility(View.VISIBLE);
					locationAddress.setText(contentItem.getProvince());
				}
				break;
			// 网页分享
			case 8:
				webShareLayout.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(contentItem.getLocation())) {
					webShareName.setText(contentItem.getLocation());
				} else {
					// Explicitly emptied so a recycled row never keeps an earlier page name.
					webShareName.setText("");
				}
				break;
			}
			// Runs for every state, so the download indicator is always hidden and still after
			// binding.
			downloadType.clearAnimation();
			downloadType.setVisibility(View.GONE);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	};

	/**
	 * params[0] is expected to be the path passed to display. Example: a view tagged "/a.jpg" is
	 * rebound and retagged "/b.jpg"; a late bitmap for "/a.jpg" no longer matches the tag and is
	 * dropped.
	 */
	private ImageLoader2.LoadCallback imageLoadCallback = new ImageLoader2.LoadCallback() {

		@Override
		public void onImageLoaded(ImageView imageView, Bitmap bitmap,
				Object... params) {
			if (imageView != null && bitmap != null) {
				try {
					String url = (String) params[0];
					if (url != null) {
						if (url.equals((String) imageView
								.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void stopVoiceQuietly() {
		try {
			stopVoiceAnim();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stopping first restarts the animation from its beginning.
	 */
	private void showVoiceItem(ContentItem contentItem) {
		try {
			stopVoiceQuietly();
			startVoiceAnim();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run before the switch in bind so that exactly one panel becomes visible.
	 */
	private void hideContentViews() {
		content.setVisibility(View.GONE);
		image.setVisibility(View.GONE);
		voiceLayout.setVisibility(View.GONE);
		fileLayout.setVisibility(View.GONE);
		videoLayout.setVisibility(View.GONE);
		locationLayout.setVisibility(View.GONE);
		webShareLayout.setVisibility(View.GONE);
	}

	/**
	 * bind passes this listener only for location map downloads, and only show acts.
	 */
	public MediaDownloadListener imageCallback = new MediaDownloadListener() {

		@Override
		public void downloadVideoFinished(String videoPath,
				ImageView imageView) {
		}

		@Override
		public void downloadHeadPhotoFinished(ImageView imageView,
				String headPhotoPath) {
		}

		@Override
		public void downloadFileFinished(String filePath) {
		}

		@Override
		public void play(String filePath) {
		}

		@Override
		public void show(ImageView imageView, String path) {
			try {
				// Only the map image of the item bound now is stored and shown.
				if (AppPaths.isCached(item.getShareUrl(), path)) {
					item.setSourceUrl(path);
					imageView.setTag(path);
					imageLoader.display(imageView, "", path,
							imageLoadCallback);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * A listener with no target item; bind replaces it on every call.
	 */
	public MediaDownloadListener mediaCallback = mediaCallbackFor(null);

	/**
	 * Each callback always stores its result in target, and touches the view only while target is
	 * still the bound item, so a recycled row is not overwritten by another item's download.
	 */
	private MediaDownloadListener mediaCallbackFor(final ContentItem target) {
		return new MediaDownloadListener() {
		
		@Override
		public void show(ImageView imageView, String path) {
			try {
				// Stored even after the holder moved on, so the next bind of target finds the
				// path.
				target.setThumbnail(path);
				if (target == item) {
					imageView.setTag(path);
					imageLoader.display(imageView, "", path, imageLoadCallback);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void play(String filePath) {
			try {
				// Both outcomes refresh the adapter; on success bind then sees a non-empty alias
				// and skips the download.
				if(TextUtils.isEmpty(filePath)) {
					target.setCount(2);
					adapter.notifyDataSetChanged();
				}else {
					target.setAlias(filePath);
					target.setCount(3);
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void downloadVideoFinished(String videoPath,ImageView imageView) {
			try {
				// The video path is kept in target's introduction, which bind checks through
				// FileUtils.isFileExists.
				target.setIntroduction(videoPath);
				if (target == item) {
					imageView.setTag(videoPath);
					imageLoader.display(imageView, videoPath,
							imageLoadCallback);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void downloadHeadPhotoFinished(ImageView imageView,
				String headPhotoPath) {
			try {
				// The head photo path goes into target's extension, which bind checks on the next
				// pass.
				target.setExtension(headPhotoPath);
				if (target == item) {
					imageView.setTag(headPhotoPath);
					imageLoader.display(imageView, "", headPhotoPath,
							imageLoadCallback);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void downloadFileFinished(String filePath) {
			// No refresh here; the stored district or count is read at the next bind.
			try {
				if (TextUtils.isEmpty(filePath)) {
					target.setCount(2);
				} else {
					target.setDistrict(filePath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		};
	}

}
