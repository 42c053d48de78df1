/*
 * Callbacks for a tap or a long press on a list item, given by adapter position.
 */
package com.example.kj.fsimagerecover.my_interface;

public interface OnRecyclerViewListener {
    void onItemClick(int position);

    boolean onItemLongClick(int position);
}
