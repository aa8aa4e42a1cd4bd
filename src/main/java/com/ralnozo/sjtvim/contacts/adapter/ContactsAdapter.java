/*
 * Backs the contact ListView with a given list. On construction, it maps each sort key to the
 * position of its first contact and hands that map to the alphabet bar for jumping. getView reuses
 * rows through a view holder. It also passes the previous row's sort key, so the holder shows a
 * group header only where a new key begins.
 */
package com.ralnozo.sjtvim.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.contacts.model.Contact;
import com.ralnozo.sjtvim.contacts.model.ContactViewHolder;
import com.ralnozo.sjtvim.contacts.view.QuickAlphabeticBar;

import java.util.HashMap;
import java.util.List;

public class ContactsAdapter extends BaseAdapter {
    private List<Contact> contacts;
    private Context context;
    private HashMap<String, Integer> alphaIndex;

    public ContactsAdapter(Context context, List<Contact> contacts, QuickAlphabeticBar alpha) {
        this.context = context;
        this.contacts = contacts;
        alphaIndex = new HashMap<String, Integer>();
        // Keeps the first index for each key. For example, keys A, A, B give {A:0, B:2}. This
        // relies on the list being sorted, so that each key's rows sit together.
        for (int i = 0; i < contacts.size(); i++)
        {
            String sortKey = contacts.get(i).getSortKey();
            if (!alphaIndex.containsKey(sortKey))
            {

                alphaIndex.put(sortKey, i);
            }

        }
        alpha.setAlphaIndexer(alphaIndex);
    }

   
    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list is filtered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        try {
            // For an empty list, the recycled view is returned unchanged, and it may be null.
            if (0 >= contacts.size())
            {
                return convertView;
            }
            Contact contact = contacts.get(position);
            if (convertView != null) {
                holder = (ContactViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.contact_list_item, parent, false);
                holder = new ContactViewHolder(context, convertView);
                convertView.setTag(holder);
            }
            String sortKey = contact.getSortKey();
            // Row 0 compares against " ", which differs from any real key, so the first row shows
            // its header.
            String preKey = " ";
            if (position - 1 >= 0) {
                preKey = contacts.get(position - 1).getSortKey();
            }
            holder.bind(contact, sortKey, preKey);
        } catch (Exception e) {
            // The exception is only logged, and the row is returned in whatever state it reached.
            e.printStackTrace();
        }

        return convertView;
    }
   

}
