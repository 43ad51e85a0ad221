/*
 * A ScrollView that caps its height: the maxHeight attribute becomes an AT_MOST height limit on
 * every measure. Shorter content wraps and taller content scrolls. Built from code with no
 * attributes, maxHeight stays 0.
 */
package com.tencent.mobileqq.sb.czkeymap.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.tencent.mobileqq.sb.czkeymap.R;

public class MaxHeightScrollView extends ScrollView {
    private int maxHeight;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyleAttributes(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readStyleAttributes(context, attrs);
    }

    private void readStyleAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);

            // The default of 200 is in pixels and applies when attrs exist but leave maxHeight
            // unset.
            maxHeight = typedArray.getDimensionPixelSize(R.styleable.MaxHeightScrollView_maxHeight, 200);

            typedArray.recycle();
        }
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced entirely. With a cap of 300, content 500 tall
        // measures 300 and scrolls, while content 120 tall measures 120.
        int newHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, newHeightSpec);
    }
}
