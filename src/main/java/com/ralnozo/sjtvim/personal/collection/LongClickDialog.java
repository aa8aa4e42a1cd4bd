/*
 * Long-press dialog for a collection item, offering delete, forward and copy, each reported to an
 * ActionListener before the dialog closes. Forward is refused with a toast when the item's state
 * calls for a downloaded file and the field holding that local path is still empty. Copy is shown
 * only for the text states 1 and 100 to 103. Views are looked up in onCreate, after
 * setContentView, so they exist only once the dialog is created.
 */
package com.ralnozo.sjtvim.personal.collection;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.sdkjar.model.ContentItem;
import com.ralnozo.sjtvim.R;

public class LongClickDialog extends Dialog {

	private TextView deleteView;
	private TextView forwardView;
	private TextView copyView;
	
	private Context context;
	/**
	 * May be null; then delete, copy and an allowed forward do nothing and the dialog stays open.
	 */
	private ActionListener listener;
	/**
	 * Must not be null: setupViews reads its state outside any try block.
	 */
	private ContentItem item;
	

	public LongClickDialog(Context context, ActionListener listener,ContentItem item) {
		super(context, R.style.GenderDialog);
		this.context = context;
		this.listener = listener;
		this.item = item;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection_long_click_dialog);
		setupViews();
	}

	private void setupViews() {
		deleteView = (TextView) findViewById(R.id.long_click_delete);
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onDelete();
					dismiss();
				}
			}
		});
		forwardView = (TextView)findViewById(R.id.long_click_forward);
		forwardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each state is checked against the field the view holder fills after a download:
				// 3 alias, 2 thumbnail, 5 introduction, 4 district, 7 sourceUrl. Example: state 4
				// with an empty district is refused and onForward is never called.
				try {
					//是否可以转发
					boolean bForward = true;
					//文件类型，如果文件未下载不可转发
					if(item.getState() == 3 &&
							TextUtils.isEmpty(item.getAlias())){
						bForward = false;
					}else if(item.getState() == 2 &&
							TextUtils.isEmpty(item.getThumbnail())){
						bForward = false;
					}else if(item.getState() == 5 &&
							TextUtils.isEmpty(item.getIntroduction())){
						bForward = false;
					}else if(item.getState() == 4 &&
							TextUtils.isEmpty(item.getDistrict())){
						bForward = false;
					}else if(item.getState() == 7 &&
							TextUtils.isEmpty(item.getSourceUrl())){
						bForward = false;
					}
					
					if(!bForward){
						Toast.makeText(context, "请将图片/视频/文件下载后，再转发。", Toast.LENGTH_SHORT).show();
						// A refused forward closes the dialog whether or not a listener is set.
						dismiss();
					}else{
						if(listener != null){
							listener.onForward();
							dismiss();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		copyView = (TextView) findViewById(R.id.long_click_copy);
		copyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onCopy();
					dismiss();
				}
			}
		});
		// 仅文本类消息可复制
		if(item.getState() == 1 ||
				item.getState() == 103 ||
				item.getState() == 102 ||
				item.getState() == 101 ||
				item.getState() == 100){
			// State 12, which the holder also shows as text, is not in this list and gets no copy
			// action.
			copyView.setVisibility(View.VISIBLE);
		}else{
			copyView.setVisibility(View.GONE);
		}
	}
	/**
	 * None of the callbacks receives the item, so an implementation must already know which item
	 * the dialog was opened for.
	 */
	public interface ActionListener{
		public void onDelete();
		public void onForward();
		public void onCopy();
	}
}
