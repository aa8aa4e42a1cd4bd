/*
 * Backs the collection list: each row view is inflated once from collection_list_item and keeps a
 * CollectionViewHolder in its tag, which binds the ContentItem at that position. One MediaPlayer
 * belongs to the adapter and is shared with every holder. When playback completes, every item's
 * verified flag is cleared and the list is refreshed, so voice rows are rebound without their
 * animation.
 */
package com.ralnozo.sjtvim.personal.collection;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralnozo.sdkjar.chat.ImageLoader2;
import com.ralnozo.sdkjar.model.ContentItem;
import com.ralnozo.sjtvim.R;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends BaseAdapter {

	Context context;
	/**
	 * The constructor replaces this initial list with the caller's list reference, so the caller's
	 * later edits show after notifyDataSetChanged.
	 */
	List<ContentItem> items = new ArrayList<ContentItem>();
	public ImageLoader2 imageLoader;
	/**
	 * Created once per adapter; each holder copies this reference in its constructor, so all rows
	 * share one player.
	 */
	public MediaPlayer player = new MediaPlayer();

	public CollectionAdapter(Context context, List<ContentItem> items,
			ImageLoader2 imageLoader) {
		this.context = context;
		this.items = items;
		this.imageLoader = imageLoader;
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				resetVoiceStates();
			}
		});
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With an empty list nothing is bound and convertView is returned as it was passed in.
		if (items.size() > 0) {
			final ContentItem item = items.get(position);
			CollectionViewHolder holder = null;
			// A recycled view already carries the holder set at creation, so its child views are
			// looked up only once.
			if (convertView != null) {
				holder = (CollectionViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.collection_list_item, parent, false);
				holder = new CollectionViewHolder(context, convertView,
						this);
				convertView.setTag(holder);
			}
			holder.bind(item);
		}
		return convertView;
	}
	
	/**
	 * Clearing the flag makes bind stop the animation on voice rows; the refresh then rebinds
	 * every visible row.
	 */
	public void resetVoiceStates() {
		try {
			for(int i=0;i<items.size();i++) {
				items.get(i).setVerified(false);
			}
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stopPlayback() {
		try {
			// stop is called only while playing, so an idle player is left untouched.
			if(player != null && player.isPlaying()) {
				player.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
