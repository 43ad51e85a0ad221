/*
 * Receives row moves and dismissals from SimpleItemTouchHelperCallback and applies them to the
 * data.
 */
package com.tencent.mobileqq.sb.mepage.widget;

public interface ItemTouchListener {
    void onItemDismiss(int position);

    boolean onItemMove(int fromPosition, int toPosition);
}
