/*
 * Callback that receives the adapter position of a tapped list row.
 */
package com.ralnozo.sjtvim.sjtv.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
