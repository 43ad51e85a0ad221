package com.tencent.mobileqq.sb.mepage.widget;

/**
 * Optional for view holders: the touch callback checks for this interface, so holders without it
 * still move.
 */
public interface ItemTouchViewHolder {
    /**
     * Called when the {@link android.support.v7.widget.helper.ItemTouchHelper} first registers an item as being moved or swiped.
     */
    void onItemSelected();

    /**
     * Called when the {@link android.support.v7.widget.helper.ItemTouchHelper} has completed the move or swipe, and the active item
     * state should be cleared.
     */
    void onItemClear();
}
