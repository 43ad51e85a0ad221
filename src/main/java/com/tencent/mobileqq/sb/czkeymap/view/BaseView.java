/*
 * Base class for the draggable key views on the mapping overlay. Once a gesture moves past the
 * system touch slop, the view intercepts it from its children; moveView then follows the finger,
 * keeps the view on screen and reports the view's center to the controller as the crosshair
 * position. Release restores the view and marks the config changed. getKeyInfo turns the current
 * key assignment, position and radius into a KeyInfo with pixel and screen-fraction coordinates.
 * The drag and setKeyInfo paths call the controller directly, so setController must be called
 * first.
 */
package com.tencent.mobileqq.sb.czkeymap.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mobileqq.sb.convert.log.Logger;
import com.tencent.mobileqq.sb.czkeymap.R;
import com.tencent.mobileqq.sb.czkeymap.SettingViewController;
import com.tencent.mobileqq.sb.czkeymap.SettingViewControllerImpl;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyInfo;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyPosInfo;
import com.tencent.mobileqq.sb.czkeymap.utils.KeyDisplayUtils;
import com.tencent.mobileqq.sb.czkeymap.utils.KeyNames;
import com.tencent.mobileqq.sb.czkeymap.utils.ViewAnimations;

public abstract class BaseView extends RelativeLayout {

    public int defaultState = 1;

    public WindowManager windowManager;
    protected TextView shortcutKeyText;
    public int modifier; //组合键
    public int keyCode; //物理映射
    public String keyText;
    /**
     * Subclasses set this; BaseStretchView uses 1. getKeyInfo copies it and, when there is no key
     * code and no shortcut text view, derives the key code as type +
     * KeyNames.TYPE_KEY_CODE_OFFSET.
     */
    public int type = 0;
    boolean inEditing = false;
    /**
     * Screen density divided by 3: density 3.0 gives 1.0 and density 2.0 gives about 0.667.
     * getRadius and radiusRatio scale by it.
     */
    public final float touchScale;
    protected View deleteButton;
    protected ImageView editStateBg;
    /**
     * Captured at ACTION_DOWN in onInterceptTouchEvent and reused by every move in onTouchEvent,
     * so the drag offset is always measured from touch-down.
     */
    private float downRawX, downRawY;
    private float startX, startY;
    private int touchSlop;
    public Context context;
    SettingViewController controller;

    public void setController(SettingViewController controller) {
        this.controller = controller;
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        KeyDisplayUtils.fillRealMetrics(this.context, metrics);
        // Subclasses may replace these params; BaseStretchView sets a fixed square size.
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        touchScale = metrics.density / 3;

    }

    public BaseView(Context context) {
        this(context, null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Must run after the subclass has inflated its layout. Each lookup may be null, and later code
     * checks for that. The delete button removes this view from its parent.
     */
    public void bindViews() {
        shortcutKeyText = findViewById(R.id.shortcut_key);

        deleteButton = findViewById(R.id.btn_delete);
        if (deleteButton != null) {
            deleteButton.setOnClickListener(view -> {
                if (getParent() != null) {
                    ((ViewGroup)getParent()).removeView(BaseView.this);
                }
            });
        }

        editStateBg = findViewById(R.id.edit_state_bg);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A disabled view intercepts everything, so its children get no events; onTouchEvent then
        // consumes them without moving.
        if (!isEnabled()) {
            return true;
        }
        float curX = ev.getRawX();
        float curY = ev.getRawY();
        int action = ev.getAction();

        boolean bResult = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                downRawX = curX;
                downRawY = curY;
                startX = getX();
                startY = getY();
                // Drawn above sibling keys while it is being dragged.
                bringToFront();
                bResult = false;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // Either axis past the slop starts interception. With a 24px slop, a 30px
                // horizontal move takes the gesture from the child, and later moves go to
                // onTouchEvent.
                bResult = Math.abs(curX - downRawX) > touchSlop || Math.abs(curY - downRawY) > touchSlop;
            }
            break;
            default:
                break;
        }
        return bResult;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return true;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                moveView(ev, downRawX, downRawY, startX, startY);
            }
            break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                onTouchRelease();
            }
            break;
            default:
                break;
        }
        // Always claims the gesture, so later moves and the release come here.
        return true;
    }

    /**
     * Undoes the 1.5x drag enlargement for non-stretch views. It then clears the controller's drag
     * position with (-1, -1) and marks the config changed.
     */
    public void onTouchRelease() {
        showDeleteButton();
        if (!(this instanceof BaseStretchView)) {
            setScaleX(1);
            setScaleY(1);
        }

        controller.setCrosshairPosition(-1, -1);
        controller.markConfigChanged();
    }

    /**
     * 按键位置以中心点（非左上角点）表示，计算边界时需要补偿额外的尺寸，使按键保持在屏幕内。
     */
    public void moveView(MotionEvent ev, float downRawX, float downRawY, float startX, float startY) {
        // 当前缩放比例
        boolean isStretch = this instanceof BaseStretchView;
        // Only stretch views count their scale in the bounds; non-stretch views are bounded as if
        // unscaled, even though this method sets them to 1.5.
        float scaleX = isStretch ? this.getScaleX() : 1.0f;
        float scaleY = isStretch ? this.getScaleY() : 1.0f;

        float dynamicWidth = this.getWidth() * scaleX; // 动态计算宽度
        float dynamicHeight = this.getHeight() * scaleY; // 动态计算高度
        // Scaling pivots on the center, so the scaled edge is offset from getX. For example, a
        // 300px view at scale 1.5 is 450px wide with extraWidth -75, so minX is 75, and the scaled
        // left edge, getX-75, stays at 0 or more.
        float extraWidth = (this.getWidth() * (1 - scaleX)) / 2; // 额外宽度
        float extraHeight = (this.getHeight() * (1 - scaleY)) / 2; // 额外高度

        View innerView = findViewById(R.id.inner_view);
        DisplayMetrics metrics = new DisplayMetrics();
        KeyDisplayUtils.fillRealMetrics(context, metrics);
        if (innerView != null) {
            // When there is an inner view, the bounds keep the inner view on screen instead. For
            // example, a 300px view with a 200px inner view at scale 1 gets extraWidth 50, so the
            // view may go 50px past the left edge.
            extraWidth += ((getWidth() - innerView.getWidth()) * scaleX) / 2;
            extraHeight += ((getHeight() - innerView.getHeight()) * scaleY) / 2;

            dynamicWidth = innerView.getWidth() * scaleX;
            dynamicHeight = innerView.getHeight() * scaleY;
        }
        Logger.i("12345", "width: " + dynamicWidth + ",height: " + dynamicHeight + ",paddingW: " + extraWidth + ",paddingH: " + extraHeight);

        float newX = startX + ev.getRawX() - downRawX;
        // 边界检测
        float minX = -extraWidth; // 左边界
        float maxX = metrics.widthPixels; // 右边界
        if (newX < minX) {
            newX = minX;
        } else if (newX + dynamicWidth + extraWidth > maxX) {
            newX = maxX - dynamicWidth - extraWidth;
        }

        float newY = startY + ev.getRawY() - downRawY;
        // 边界检测
        float minY = -extraHeight; // 上边界
        float maxY = metrics.heightPixels; // 下边界
        if (newY < minY) {
            newY = minY;
        } else if (newY + dynamicHeight + extraHeight > maxY) {
            newY = maxY - dynamicHeight - extraHeight;
        }
        // This final clamp keeps the unscaled top at 0 or below even when minY is negative.
        if (newY < 0) {
            newY = 0;
        }

        Logger.d("12345", "newX: " + newX + ", newY: " + newY);
        setX(newX);
        setY(newY);
        // The delete button and the 1.5x enlargement stay in place for the whole drag;
        // onTouchRelease reverts both.
        hideDeleteButton();
        if (!isStretch) {
            setScaleX(1.5f);
            setScaleY(1.5f);
        }
        // The center uses integer halves of the unscaled size, in parent coordinates.
        controller.setCrosshairPosition(getX() + getWidth()/2, getY() + getHeight()/2);
    }

    /**
     * Hides the button only if it is currently VISIBLE, and showDeleteButton restores only an
     * INVISIBLE one, so a GONE button stays GONE. inEditing tracks whether a drag is in progress.
     */
    public void hideDeleteButton() {
        if (getVisibility() == View.VISIBLE && deleteButton != null && deleteButton.getVisibility() == VISIBLE) {
            deleteButton.setVisibility(INVISIBLE);
        }
        inEditing = true;
    }

    public void showDeleteButton() {
        if (getVisibility() == View.VISIBLE && deleteButton != null && deleteButton.getVisibility() == INVISIBLE) {
            deleteButton.setVisibility(VISIBLE);
        }
        inEditing = false;
    }

    /**
     * The edit_state_bg background is cast to AnimationDrawable, so it must be one.
     */
    public void showEditState() {
        if (editStateBg != null) {
            editStateBg.setVisibility(VISIBLE);
            ((AnimationDrawable)editStateBg.getBackground()).start();
        }
    }

    public void hideEditState() {
        if (editStateBg != null) {
            editStateBg.setVisibility(GONE);
            ((AnimationDrawable)editStateBg.getBackground()).stop();
        }
    }

    /**
     * The description comes from keyText if set, else from the shortcut text view, else from
     * getKeyName(). The position is the unscaled center, stored both in pixels and as a fraction
     * of the real screen size; a center at 540 on a 1080px-wide screen gives x 0.5.
     */
    public KeyInfo getKeyInfo() {
        DisplayMetrics metrics = new DisplayMetrics();
        KeyDisplayUtils.fillRealMetrics(context, metrics);

        KeyInfo keyInfo = new KeyInfo();
        keyInfo.type = type;
        String keyDesc;
        if (TextUtils.isEmpty(keyText)) {
            if (shortcutKeyText != null) {
                keyDesc = shortcutKeyText.getText().toString();
            } else {
                keyDesc = getKeyName();
            }
        } else {
            keyDesc = keyText;
        }
        keyInfo.keyDesc = keyDesc;
        keyInfo.keyName = keyDesc;
        // A nonzero keyCode is used as is. With no shortcut text view, type 1 becomes 1 +
        // TYPE_KEY_CODE_OFFSET. Otherwise the result is 0.
        keyInfo.keyCode = keyCode != 0 ? keyCode : (shortcutKeyText == null ? type + KeyNames.TYPE_KEY_CODE_OFFSET : keyCode);
        keyInfo.modifier = modifier;
        keyInfo.radius = getRadius();
        keyInfo.radiusRatio = (1.0f * keyInfo.radius * touchScale / metrics.widthPixels);
        KeyPosInfo keyPosInfo = new KeyPosInfo();
        keyInfo.keyPosList.add(keyPosInfo);
        keyPosInfo.realX = getX() + (getWidth())/2;
        keyPosInfo.realY = getY() + (getHeight())/2;

        keyPosInfo.x = (keyPosInfo.realX * 1.0f / metrics.widthPixels);
        keyPosInfo.y = (keyPosInfo.realY * 1.0f / metrics.heightPixels);

        // Records the controller's current ratio at the time of the call.
        keyPosInfo.ratio = SettingViewControllerImpl.currentRatio;

        return keyInfo;
    }

    public String getKeyName() {
        return "";
    }

    protected int getRadius() {
        return 0;
    }

    /**
     * Updates the label, marks the config changed, and then calls the onKeyInfoChanged hook that
     * subclasses may override.
     */
    public void setKeyInfo(String keyText, int modifier, int keyCode) {
        Logger.i("12345", "setKeyInfo, keyText: " + keyText);
        this.keyText = keyText;
        this.modifier = modifier;
        this.keyCode = keyCode;
        if (shortcutKeyText != null) {
            shortcutKeyText.setText(keyText);
        }
        controller.markConfigChanged();

        onKeyInfoChanged();
    }

    public void onKeyInfoChanged() {

    }

    /**
     * The argument only decides whether the animation runs; this method does not change the
     * displayed text.
     */
    public void flashText(String keyText) {
        if (TextUtils.isEmpty(keyText)) {
            return;
        }
        if (shortcutKeyText != null) {
            ViewAnimations.flashText(shortcutKeyText);
        }
    }

    /**
     * Passed to ViewAnimations.showOverlay together with this view.
     */
    protected abstract View getInnerView();

    public void showOverlay() {
        ViewAnimations.showOverlay(this, getInnerView());
    }

}
