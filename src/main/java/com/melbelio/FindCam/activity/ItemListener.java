/*
 * Callbacks from a media list row: tap, long press and checkbox change, each with its section and
 * row position.
 */
package com.melbelio.FindCam.activity;

public interface ItemListener {
    void onItemClick(Object object, int groupPosition, int childPosition);
    void onItemLongClick(Object object, int groupPosition, int childPosition);
    void onCheckChanged(Object object, int groupPosition, int childPosition);
}
