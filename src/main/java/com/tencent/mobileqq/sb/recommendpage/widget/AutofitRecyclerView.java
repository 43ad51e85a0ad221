/*
 * A RecyclerView that lays its items out as a vertical grid whose column count follows its width.
 * The column width comes from the android columnWidth XML attribute, and after each measure the
 * span count becomes the measured width divided by it. Without the attribute, or when built in
 * code, the grid stays single-column.
 */
package com.tencent.mobileqq.sb.recommendpage.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class AutofitRecyclerView extends RecyclerView {
    //设置的列宽
    private int columnWidth = -1;
    //当前列数
    private int spanCount = 1;
    //layout manager
    private GridLayoutManager gridLayoutManager;

    public AutofitRecyclerView(Context context) {
        super(context);
        initLayout(context, null);
    }

    public AutofitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, attrs);
    }

    public AutofitRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context, attrs);
    }

    private void initLayout(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // 获取列宽
            int[] attrsArray = new int[]{
                    android.R.attr.columnWidth
            };
            TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
            // Reads -1 when the attribute is absent, which keeps onMeasure from changing the span.
            columnWidth = array.getDimensionPixelSize(0, -1);
            array.recycle();
        }
        //默认单列
        gridLayoutManager = new GridLayoutManager(getContext(), 1, RecyclerView.VERTICAL, false);
        setLayoutManager(gridLayoutManager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // As many columns of columnWidth as the width holds, at least one.
        if (columnWidth > 0) {
            // For example, a measured width of 1080 px with columnWidth 300 gives 3 columns by
            // integer division; a width under 300 still gives 1.
            spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
            gridLayoutManager.setSpanCount(spanCount);
        }
    }

    /**
     * Reports the last computed span, which is 1 until a measure runs with a positive columnWidth.
     */
    public int getSpanCount() {
        return spanCount;
    }

}
