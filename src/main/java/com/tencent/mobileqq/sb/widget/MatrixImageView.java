/*
 * ImageView that, while its scale type is MATRIX, rebuilds its image matrix on every frame change.
 * The drawable keeps its aspect ratio and covers the whole view, aligned to the bottom and centred
 * horizontally.
 */
package com.tencent.mobileqq.sb.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class MatrixImageView extends AppCompatImageView {

    public MatrixImageView(Context context) {
        this(context, null);
    }

    public MatrixImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MatrixImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean res = super.setFrame(l, t, r, b);
        // Other scale types are left to ImageView's own layout.
        if (getScaleType() == ScaleType.MATRIX) {
            applyCenterCropMatrix();
        }
        return res;
    }

    // 等比缩放填满，底部对齐、水平居中
    private void applyCenterCropMatrix() {
        if (getDrawable() == null)
            return;

        Matrix matrix = getImageMatrix();
        // The reset drops any earlier transform so repeated frame changes do not compound.
        matrix.reset();

        float desViewWidth = getWidth();
        float desViewHeight = getHeight();
        float srcContentWidth = getDrawable().getIntrinsicWidth();
        float srcContentHeight = getDrawable().getIntrinsicHeight();
        float xScale = desViewWidth / srcContentWidth;
        float yScale = desViewHeight / srcContentHeight;
        // Using the larger ratio makes both sides cover the view. For a 1080x1920 view and a
        // 1000x1000 image, the scale is 1.92, the scaled size is 1920x1920, the x offset is
        // (1080-1920)/2 = -420 and the y offset is 0.
        float scale = Math.max(xScale, yScale); // src * scale
        matrix.setScale(scale, scale, 0, 0);
        // Moves the scaled image so its bottom edge meets the view's bottom; any overflow is cut
        // off at the top.
        matrix.postTranslate(0, desViewHeight - srcContentHeight * scale); // 底部对齐
        matrix.postTranslate((desViewWidth - srcContentWidth * scale) / 2, 0); // 水平居中

        setImageMatrix(matrix);
    }
}
