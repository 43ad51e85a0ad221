/*
 * Shows a full-width strip pinned to the bottom of the screen while something is being dragged,
 * and reports whether the finger was let go over it. handleTouch is the entry point for every
 * touch event. During a drag it attaches the strip through setAttached, which also sets its style
 * from ViewManager's focusable state. It then hit-tests the finger against the highlight view and
 * shows that view only while the finger is over it. When the drag ends it removes the strip and,
 * if the last position was over it, calls ViewManager.onFocusLost.
 */
package com.tencent.mobileqq.sb.czkeymap.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.mobileqq.sb.czkeymap.R;
import com.tencent.mobileqq.sb.czkeymap.ViewManager;

public class KeyMappingDragView {
    private Context context;
    private WindowManager windowManager;
    private View dragLayout;
    private View dragBgView;
    private TextView promptImgView;
    private TextView promptTxtView;
    /**
     * Mirrors whether dragLayout is currently added to the window manager; only setAttached
     * changes it, and only while holding this object's lock.
     */
    private boolean attached = false;
    /**
     * Keeps the value from the last dragging event, so on release handleTouch knows whether the
     * finger was last over the strip.
     */
    public boolean hovering = false; // 控件是否处于悬停状态,即手指移入实际控件的区域止时,为true
    private WindowManager.LayoutParams layoutParams;

    public KeyMappingDragView(Context context) {
        this.context = context;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        dragLayout = LayoutInflater.from(this.context).inflate(R.layout.keymapping_drag_layout, null);
        dragBgView = dragLayout.findViewById(R.id.drag_bg_view);
        promptImgView = dragLayout.findViewById(R.id.drag_prompt_img);
        promptTxtView = dragLayout.findViewById(R.id.drag_prompt_txt);
        //构建LayoutParams
        layoutParams = new WindowManager.LayoutParams();
        // An overlay window above other apps needs TYPE_APPLICATION_OVERLAY from Android O on;
        // older releases use TYPE_SYSTEM_ALERT.
        layoutParams.type = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the strip reach the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Full width, with a fixed height from resources, and gravity BOTTOM, so the strip sits
        // along the bottom edge of the screen.
        layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.key_mapping_view_height);
        layoutParams.gravity = Gravity.BOTTOM;
    }

    public void setDragBgVisible(boolean visible) {
        dragBgView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void updateStyle(boolean isKeyMapping) {
        dragLayout.setBackgroundResource(isKeyMapping ? R.drawable.shape_drag_keymapping1 : R.drawable.shape_drag_keymapping2);
        dragBgView.setBackgroundResource(isKeyMapping ? R.color.keymapping_drag_enable : R.color.keymapping_drag_disable);
        promptImgView.setBackgroundResource(isKeyMapping ? R.drawable.ic_enable : R.drawable.ic_disable);
        promptTxtView.setTextColor(context.getResources().getColor(isKeyMapping ? R.color.keymapping_drag_enable : R.color.keymapping_drag_disable));
        promptTxtView.setText(isKeyMapping ? R.string.keymapping_enable : R.string.keymapping_disable);
    }

    /**
     * 显示或者隐藏控制条
     */
    public void setAttached(boolean value) {
        synchronized (this) {
            // The early return makes repeated calls with the same value do nothing; adding a view
            // that is already added would throw, and removing one that is not attached would also
            // fail.
            if (value == attached) return;
            attached = value;
            if (attached) {
                // The enabled look is used when the floating window is not focusable, and the
                // disabled look when it is.
                updateStyle(!ViewManager.getInstance().isFloatFocusable());
                windowManager.addView(dragLayout, layoutParams);
            } else {
                // Removes the view right away, so a following attach can add it again without
                // conflict.
                windowManager.removeViewImmediate(dragLayout);
            }
        }
    }

    /**
     * 处理Touch事件
     * 计算手指是否悬停在控制条上,悬停时显示控制条背景提示用户
     */
    public void handleTouch(boolean dragging, int x, int y) {
        if (dragging) {
            int location[] = new int[2];
            // The rectangle is in screen coordinates, so x and y must also be raw screen
            // coordinates.
            dragBgView.getLocationOnScreen(location);
            // 将控制条坐标范围计算出来
            Rect rect = new Rect(location[0], location[1], location[0] + dragBgView.getWidth(), location[1] + dragBgView.getHeight());
            hovering = rect.contains(x, y);
            setDragBgVisible(hovering);
        }
        // Called on every event; setAttached ignores the repeats, so the window is added once when
        // a drag starts and removed once when it ends.
        setAttached(dragging);

        // A release (dragging false) after the finger was last over the strip fires onFocusLost
        // once. hovering is then reset so a later release does not fire it again.
        if (hovering && !dragging) {
            hovering = false;
            ViewManager.getInstance().onFocusLost();
        }
    }
}
