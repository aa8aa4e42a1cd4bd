/*
 * Shows one photo, taken from the static session message, in a single-page ViewPagerFixed.
 * onCreate copies the session's image path, cover URL, author and tag into photoOptions and builds
 * one GalleryItemView from it. onDestroy copies those four fields back into session, so whatever
 * photoOptions holds when the screen closes becomes the session's state. The caller must set
 * session before starting the activity.
 */
package com.ralnozo.sjtvim.group.assistant;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.ralnozo.sdk.model.PushMessage;
import com.ralnozo.sdkjar.chat.ImageLoader2;
import com.ralnozo.sdkjar.model.ContentItem;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.sjtv.view.GalleryItemView;
import com.ralnozo.sjtvim.selectphoto.zoom.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览
 * 
 */
public class GalleryActivity extends BaseActivity {
	/**
	 * Shared with the caller through a static field. It is the source read in onCreate and also
	 * the target written in onDestroy.
	 */
	public static PushMessage session;

	/**
	 * The session's image path goes in as the thumbnail, and onDestroy reads the thumbnail back
	 * out into the image path.
	 */
	public ContentItem photoOptions;
	public List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	public List<String> paths = new ArrayList<String>();
	public List<String> thumbPaths = new ArrayList<String>();

	private List<ContentItem> selectedPhotos = new ArrayList<ContentItem>();

	private ViewPagerFixed viewPager;
	private ArrayList<GalleryItemView> photoPages = new ArrayList<GalleryItemView>();
	private ArrayList<GalleryItemView> pendingPages = new ArrayList<GalleryItemView>();
	private PhotoPagerAdapter pagerAdapter;

	private int currentItem;

	private ImageLoader2 imageLoader;

	private ImageView backButton;

	private String friendId;
	private boolean groupChat;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any failure here, including a null session, is caught and closes the activity.
		try {
			setContentView(R.layout.plugin_camera_gallery);

			friendId = getIntent().getStringExtra("friendid");
			groupChat = getIntent().getBooleanExtra("isGroupChat", false);

			backButton = (ImageView) findViewById(R.id.gallery_back);
			backButton.setOnClickListener(new BackClickListener());

			imageLoader = new ImageLoader2(this);

			photoOptions = new ContentItem();
			photoOptions.setEnabled(true);
			photoOptions.setThumbnail(session.getImagePath());
			photoOptions.setCoverUrl(session.getCoverUrl());
			photoOptions.setAuthor(session.getAuthor());
			photoOptions.setTag(session.getTag());
			photoOptions.setState(2);
			initViewPager();

		} catch (Throwable e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Runs even if onCreate failed; in that case photoOptions may be null, and the
			// resulting exception is only logged.
			session.setAuthor(photoOptions.getAuthor());
			session.setImagePath(photoOptions.getThumbnail());
			session.setCoverUrl(photoOptions.getCoverUrl());
			session.setTag(photoOptions.getTag());
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}

	}

	private void initViewPager() {
		try {
			GalleryItemView page = new GalleryItemView(this, photoOptions, imageLoader);
			photoPages.add(page);

			viewPager = (ViewPagerFixed) findViewById(R.id.gallery01);
			viewPager.setOnPageChangeListener(pageChangeListener);
			pagerAdapter = new PhotoPagerAdapter(photoPages);
			viewPager.setAdapter(pagerAdapter);
			viewPager.setPageMargin(getResources().getDimensionPixelOffset(
					R.dimen.ui_10_dip));
			// currentItem is never assigned, so the pager opens at index 0, which is its only
			// page.
			viewPager.setCurrentItem(currentItem);

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * Pages are prebuilt GalleryItemView objects; the adapter only attaches and detaches their
	 * root views and never creates views itself.
	 */
	class PhotoPagerAdapter extends PagerAdapter {

		private List<GalleryItemView> pages;

		public PhotoPagerAdapter(List<GalleryItemView> list) {
			pages = list;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page's root view as the key, so comparing identity
			// against the shown view is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			try {
				GalleryItemView page = pages.get(position);
				((ViewPager) container).removeView(page.rootView);
				// After the view is removed, the page's cache is cleared, and instantiateItem
				// calls setupListeners again if the page comes back.
				page.clearCache();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			try {
				GalleryItemView page = pages.get(position);
				page.setupListeners();
				((ViewPager) container).addView(page.rootView);
				return page.rootView;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

}
