/*
 * Inflates the list_load_more layout in the constructor and exposes it through the public
 * loadMoreView field for a list to use as its footer.
 */
package com.ralnozo.sjtvim.bybus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ralnozo.sjtvim.R;

public class LoadMoreFooter {

	private Context context;

	public View loadMoreView;

	public LoadMoreFooter(Context context) {
		inflateView(context);
	}

	private void inflateView(Context context) {
		this.context = context;
		// If inflation throws, the exception is only printed and loadMoreView is left null, so
		// callers must check it before adding it to a list.
		try {
			loadMoreView = LayoutInflater.from(context).inflate(R.layout.list_load_more, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
