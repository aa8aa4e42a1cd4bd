/*
 * Shows the device's phone contacts in a searchable list with an alphabet fast-scroll bar, and
 * opens the dialer when a row is tapped. onCreate wires the views first, because initViews creates
 * the query handler that loadContacts needs. loadContacts then starts an asynchronous query on the
 * phone-number table. When the query finishes, the rows are merged by number, sorted by sort key,
 * filtered by any text already typed, and shown. The contacts and filteredContacts fields are
 * shared between the query callback, the search watcher and the click listener. The list being
 * clicked is always the one that showContacts was last given.
 */
package com.ralnozo.sjtvim.contacts;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnozo.sdkjar.chat.HashUtil;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.contacts.adapter.ContactsAdapter;
import com.ralnozo.sjtvim.contacts.model.Contact;
import com.ralnozo.sjtvim.contacts.view.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalPhoneContactsList extends BaseActivity {

    private EditText searchInput;
    private QuickAlphabeticBar alphaBar;
    private AsyncQueryHandler queryHandler;
    /**
     * When several rows share a number, the first row read wins and later rows with that number
     * are skipped.
     */
    private Map<String, Contact> contactMap = null;//根据手机号去重的map
    /**
     * Sorted by sort key; stays null until a query returns at least one row.
     */
    private List<Contact> contacts;//联系人列表
    private ListView listView;
    /**
     * Rebuilt on every non-empty search; while searching, list positions index into this list, not
     * into contacts.
     */
    private List<Contact> filteredContacts;
    private ContactsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_list_view);
        initViews();
        loadContacts();
    }

    private void initViews() {
        ImageView back = (ImageView) findViewById(R.id.left_bnt);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LocalPhoneContactsList.this.finish();
            }
        });


        alphaBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
        queryHandler = new ContactQueryHandler(getContentResolver());
        listView = (ListView) findViewById(R.id.contact_list);
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                try {
                    Contact contact=null;
                    // The trim means whitespace-only text counts as no search, which matches the
                    // check in afterTextChanged, so the position is looked up in the same list the
                    // adapter was given.
                    if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                        contact = contacts.get(arg2);
                    } else {//在过滤状况下
                        contact = filteredContacts.get(arg2);
                    }
                    if (contact != null) {
                        // ACTION_DIAL only fills in the number in the dialer; it does not place
                        // the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact.getPhoneNumber()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        searchInput = (EditText) findViewById(R.id.contact_list_search_content);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query;
                try {
                    // Only the ends are trimmed here; matchesQuery also drops inner spaces, so "a
                    // b" searches as "ab".
                    query = s.toString().trim();
                    if (TextUtils.isEmpty(query)) {
                        showContacts(contacts);
                    } else {
                        // Each keystroke makes a new list and scans every contact in order, so
                        // matches keep the sorted order.
                        filteredContacts = new ArrayList<Contact>();
                        for (int i = 0; i < contacts.size(); i++) {
                            Contact contact = contacts.get(i);
                            if (contact.matchesQuery(query)) {
                                filteredContacts.add(contacts.get(i));
                            }
                        }
                        showContacts(filteredContacts);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }
    /**
     * AsyncQueryHandler calls onQueryComplete on the thread that created it, here the UI thread
     * from onCreate, so the callback can touch the views directly.
     */
    @SuppressLint("HandlerLeak")
    private class ContactQueryHandler extends AsyncQueryHandler {
        
        public ContactQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A null or empty cursor leaves contacts as they were (null on the first load) and
            // shows nothing.
            if (cursor != null && cursor.getCount() > 0) {
                contactMap = new HashMap<String, Contact>();
                contacts = new ArrayList<Contact>();
                Contact contact;
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    // These column indexes follow the projection in loadContacts: 1 is the display
                    // name, 2 the number, 4 the contact id. Reordering the projection changes
                    // which values are read.
                    cursor.moveToPosition(i);
                    String name = cursor.getString(1);
                    String number = cursor.getString(2);
                    int contactId = cursor.getInt(4);
                    // Numbers are compared as raw strings. For example, "123 456" and "123456"
                    // both stay as separate contacts, while two rows that both read "123456" keep
                    // only the first name.
                    if (!contactMap.containsKey(number)) {
                        contact = new Contact();
                        contact.setDisplayName(name);
                        contact.setPhoneNumber(number);
                        // The sort key drives both the ordering below and the alphabet grouping in
                        // the adapter; the search key is what matchesQuery checks.
                        contact.setSortKey(HashUtil.toSortKey(name));
                        contact.setSearchKey(HashUtil.toPinyin(name));
                        contact.setContactId(contactId);
                        contacts.add(contact);
                        contactMap.put(number, contact);
                    }
                }
                if (contacts.size() > 0) {
                    // Re-sorts in memory by the HashUtil sort key, replacing the database's
                    // collated order.
                    Collections.sort(contacts, comparator);
                    // Applies any text typed while the query was running, so the list agrees with
                    // the search box.
                    String query = searchInput.getText().toString().trim();
                    if (TextUtils.isEmpty(query)) {
                        showContacts(contacts);
                    } else {
                        filteredContacts = new ArrayList<Contact>();
                        for (int i = 0; i < contacts.size(); i++) {
                            if (contacts.get(i).matchesQuery(query)) {
                                filteredContacts.add(contacts.get(i));
                            }
                        }
                        showContacts(filteredContacts);
                    }
                }
            }
            // The cursor is closed here in every case, after all rows have been read.
            if (cursor != null) {
                cursor.close();
            }
            super.onQueryComplete(token, cookie, cursor);
        }
        
    }
    /**
     * Any exception while comparing, such as one from a null sort key, is caught, and that pair is
     * treated as equal.
     */
    private Comparator<Contact> comparator = new Comparator<Contact>() {
        public int compare(Contact arg0, Contact arg1){
            return compareByName(arg0, arg1);
        }

        public int compareByName(Contact arg0, Contact arg1) {
            try {
                return arg0.getSortKey().compareTo(arg1.getSortKey());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    };
    private void loadContacts() {
        // This table has one row per phone number, not per person, so a contact with two numbers
        // gives two entries.
        Uri uri = CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER,
                Phone.SORT_KEY_PRIMARY,Phone.CONTACT_ID};
        // Token 0 and cookie null; with no selection, every phone row is returned, ordered by the
        // primary sort key under the localized collation.
        queryHandler.startQuery(0, null, uri, projection, null, null,
                Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
    }

    private void showContacts(List<Contact> datas) {

        // Makes a new adapter on every call; its constructor also rebuilds the alphabet index on
        // alphaBar.
        adapter = new ContactsAdapter(this, datas, alphaBar);
        listView.setAdapter(adapter);
        alphaBar.setPositionView((TextView) findViewById(R.id.fast_position));
        alphaBar.setListView(listView);
        // getHeight returns 0 until the bar has been laid out, so this passes whatever height
        // exists at the moment of the call.
        alphaBar.setHight(alphaBar.getHeight());
        alphaBar.setVisibility(View.VISIBLE);
    }

}
