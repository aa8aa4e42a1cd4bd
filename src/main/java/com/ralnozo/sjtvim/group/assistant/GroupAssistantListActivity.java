/*
 * Lists past group-send chat sessions, lets a long press delete one, and opens
 * GroupAssistantSelectListActivity to start a new send. onCreate loads the sessions from
 * SdkPushInit and makes sure the recent-records list holds an assistant entry, marked by page size
 * 2. The adapter is created on the first refreshList call in onResume and is only notified after
 * that. Deletions are written back with saveChatSessions, and onPause asks the adapter to save its
 * state.
 */
package com.ralnozo.sjtvim.group.assistant;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnozo.sdk.cache.RecentRecordRepository;
import com.ralnozo.sdk.data.SdkPushInit;
import com.ralnozo.sdk.model.PushMessage;
import com.ralnozo.sdkjar.model.ContentItem;
import com.ralnozo.sdkjar.model.ItemList;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 群发助手列表 activity
 * 
 */
public class GroupAssistantListActivity extends BaseActivity {

	private ImageView backButton;
	private TextView confirmButton;
	private ListView listView;

	private GroupAssistantAdapter adapter;
	private List<PushMessage> groups = new ArrayList<PushMessage>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.group_assistant_list_activity);

		initViews();
		// Assigned after initViews but before onResume, where refreshList first builds the adapter
		// over this list.
		groups = SdkPushInit.getChatSessions();
		ensureAssistantGroup();
	}

	@Override
	protected void onPause() {
		try {
			adapter.saveState();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	private void ensureAssistantGroup() {
		try {
			List<ItemList> itemLists = RecentRecordRepository.getAll();
			if (itemLists == null || itemLists.size() == 0) {
				return;
			}

			boolean hasGroupAssistant = false;
			ItemList itemList = null;
			for (int i = 0; i < itemLists.size(); i++) {
				itemList = itemLists.get(i);
				// A page size of 2 marks the assistant entry; finding one ends the method without
				// changes.
				if (itemList.getPageSize() == 2) {
					hasGroupAssistant = true;
					break;
				}
			}

			if (hasGroupAssistant) {
				return;
			}

			List<PushMessage> lists = SdkPushInit.getChatSessions();
			if (lists == null || lists.size() == 0) {
				return;
			}

			// The last chat session supplies the content state for the new entry.
			PushMessage session = lists.get(lists.size() - 1);

			itemList = new ItemList(false);
			itemList.setPageSize(2);
			itemList.setCacheKey("群发助手");
			ArrayList<ContentItem> items = new ArrayList<ContentItem>();
			ContentItem contentItem = new ContentItem();
			contentItem.setState(session.getType());

			// Only the final state is kept: a non-empty image path gives 2, otherwise a non-empty
			// voice path gives 3, otherwise 1. For example, a session with both paths set gets 2.
			if (!TextUtils.isEmpty(session.getImagePath())) {
				contentItem.setState(2);
			} else if (!TextUtils.isEmpty(session.getVoicePath())) {
				contentItem.setState(3);
			} else {
				contentItem.setState(1);
			}
			items.add(contentItem);
			itemList.setItems(items);
			// The entry is appended in place to the list returned by RecentRecordRepository.getAll.
			itemLists.add(itemList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {

		backButton = (ImageView) findViewById(R.id.left_bnt);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg) {
				finish();
			}
		});

		confirmButton = (TextView) findViewById(R.id.group_select_confirm_textview);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(GroupAssistantListActivity.this,
						GroupAssistantSelectListActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		listView = (ListView) findViewById(R.id.group_assistant_listView);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				try {
					// Deletion waits for the dialog's onConfirm. position is captured as final so
					// the callback removes the row that was long-pressed.
					final GroupDeleteDialog deleteDialog = new GroupDeleteDialog(
							GroupAssistantListActivity.this,
							new ForwardContact() {

								@Override
								public void onConfirm() {
									try {
										groups.remove(position);
										refreshList();
										// The session store is saved only after the row has been
										// removed from groups and the list refreshed.
										SdkPushInit.saveChatSessions(GroupAssistantListActivity.this);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							});
					deleteDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Returning false leaves the long press unconsumed.
				return false;
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A successful result from the selection screen, with request code 1, closes this list as
		// well.
		if (resultCode == RESULT_OK && requestCode == 1) {
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {

		refreshList();
		// Scrolls to the last session on every resume.
		listView.setSelection(groups.size() - 1);
		super.onResume();
	}

	private void refreshList() {

		try {
			// The adapter is built once over groups; later calls rely on groups being changed in
			// place and only notify the adapter.
			if (null == adapter) {
				adapter = new GroupAssistantAdapter(this, groups);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
