/*
 * Lets the adapter ask for a drag to start on a given row holder.
 */
package com.tencent.mobileqq.sb.mepage.widget;

import android.support.v7.widget.RecyclerView;

public interface DragStartListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
