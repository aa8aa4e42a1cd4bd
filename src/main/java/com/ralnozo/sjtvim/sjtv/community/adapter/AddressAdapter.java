/*
 * Backs a list of nearby places with three parallel lists held by reference: names and addresses
 * fill the two lines of each row, and a tap passes the row's name and location to the listener.
 * Row count comes from names alone, so addresses and locations must hold at least as many entries
 * or binding a row throws.
 */
package com.ralnozo.sjtvim.sjtv.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 地图附近地点列表：每行显示地点名称和地址，点击把名称和 "纬度,经度" 交给监听器。
 * 三个列表下标一一对应。
 */
public class AddressAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> names;
    private ArrayList<String> addresses;
    private ArrayList<String> locations;
    private AddressSelectListener listener;

    public AddressAdapter(Context context, ArrayList<String> names, ArrayList<String> addresses,
                          ArrayList<String> locations, AddressSelectListener listener) {
        this.context = context;
        this.names = names;
        this.addresses = addresses;
        this.locations = locations;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null names list yields zero rows, so getView is never called for it.
        return names == null ? 0 : names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(names.get(position));
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(addresses.get(position));
        // The click listener is replaced on every bind so a recycled row reports its current
        // position; for example a row rebound at position 2 sends names.get(2) and
        // locations.get(2).
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, taps on a row do nothing.
                if (listener != null) {
                    listener.onAddressSelected(names.get(position), locations.get(position));
                }
            }
        });
        return convertView;
    }

    public interface AddressSelectListener {
        void onAddressSelected(String name, String location);
    }
}
