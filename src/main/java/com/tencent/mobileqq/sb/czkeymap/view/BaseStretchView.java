/*
 * A round key view the user resizes with a stretch handle. A horizontal drag on btn_stretch
 * changes scaleX and scaleY together and keeps them within 0.5..2.0. It sets type 1, and the
 * radius it reports to BaseView.getKeyInfo follows the current scale. The handle is hidden and
 * shown together with the delete button while the view is moved.
 */
package com.tencent.mobileqq.sb.czkeymap.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.mobileqq.sb.czkeymap.R;
import com.tencent.mobileqq.sb.czkeymap.utils.KeyDisplayUtils;

public class BaseStretchView extends BaseView implements View.OnTouchListener {
    /**
     * Used for both width and height, so the view starts square.
     */
    int defaultWidth;
    View stretchButton;
    private float stretchDownRawX;
    private float initialScale;
    RelativeLayout innerView;

    public BaseStretchView(Context context) {
        super(context);
        type = 1;
        setBackgroundResource(R.drawable.circle_background);

        LayoutInflater.from(context).inflate(R.layout.base_stretch_view, this);
        defaultWidth = context.getResources().getDimensionPixelSize(R.dimen.base_stretch_view_default_width);
        Log.d("BaseStretchView", "mDefWidth:" + defaultWidth + " Utils.dip2px(mContext, 150):" + KeyDisplayUtils.dpToPx(context, 150.0f));
        setLayoutParams(new RelativeLayout.LayoutParams(defaultWidth, defaultWidth));
        stretchButton = findViewById(R.id.btn_stretch);
        stretchButton.setOnTouchListener(this);
        innerView = findViewById(R.id.inner_view);
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        if (view.getId() == R.id.btn_stretch) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Saves the raw X and the scale at touch-down, so every move is measured from
                    // the same origin.
                    stretchDownRawX = ev.getRawX();
                    initialScale = getScaleX();
                    // Stops ancestors, including this BaseView's onInterceptTouchEvent, from
                    // treating the resize gesture as a move of the whole view.
                    stretchButton.getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    // The drag is measured in on-screen widths at touch-down. A 300px view at scale
                    // 1.0 dragged 150px right becomes 1.5.
                    float width = getWidth() * initialScale;
                    float offsetDelta = (ev.getRawX() - stretchDownRawX);
                    float factor = offsetDelta / width;

                    // 将缩放因子应用于当前缩放比例
                    float newScale = initialScale + factor;
                    // 限制缩放在合理范围内
                    newScale = Math.max(Math.min(newScale, 2.0f), 0.5f);

                    // The same value goes to both axes, so the circle stays round. For example,
                    // dragging 450px left on a 300px view at scale 1.0 gives -0.5, which is
                    // clamped to 0.5.
                    setScaleX(newScale);
                    setScaleY(newScale);
                }
                break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // The handle takes the gesture, so the release that marks the change is here.
                    onTouchRelease();
                    break;
            }
        }
        // Returning false lets btn_stretch's own onTouchEvent run after this listener.
        return false;
    }

    /**
     * A 300px view at scale 1.5 with touchScale 1.0 gives 225. getKeyInfo multiplies the radius by
     * touchScale again when it computes radiusRatio, which cancels this division.
     */
    @Override
    protected int getRadius() {
        // 缩放后宽度的一半，按touchScale换算
        return (int) (getWidth() * getScaleX() / touchScale / 2);
    }

    @Override
    public void hideDeleteButton() {
        super.hideDeleteButton();
        stretchButton.setVisibility(GONE);
    }

    @Override
    public void showDeleteButton() {
        super.showDeleteButton();
        stretchButton.setVisibility(VISIBLE);
    }

    /**
     * Gives showOverlay and moveView's bounds check the inner circle instead of the whole view.
     */
    @Override
    protected View getInnerView() {
        return innerView;
    }
}
