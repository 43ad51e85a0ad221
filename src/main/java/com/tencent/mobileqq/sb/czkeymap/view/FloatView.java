/*
 * A draggable overlay window showing a logo and a recording timer: the constructor builds its
 * WindowManager params, hangs it half off a screen edge (rotated -90 degrees in portrait) and
 * starts it non-focusable. A tap minimizes through ViewManager, while a drag moves the window and
 * then slides it back to the edge. On API 26+ it queues generic motion, captured pointer and most
 * key events to PlayDirectlyConvertHelper, and in the controller's keyboard mode takes focus and
 * pointer capture. The controller must be set before focus is requested, since setRequestFocusable
 * and onGameModeChanged read it.
 */
package com.tencent.mobileqq.sb.czkeymap.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.supreme.helper.SupremeLog;
import com.tencent.mobileqq.sb.convert.util.Logger;
import com.tencent.mobileqq.sb.czkeymap.FloatViewCallback;
import com.tencent.mobileqq.sb.czkeymap.R;
import com.tencent.mobileqq.sb.czkeymap.SettingViewController;
import com.tencent.mobileqq.sb.czkeymap.ViewManager;
import com.tencent.mobileqq.sb.czkeymap.convert.PlayDirectlyConvertHelper;
import com.tencent.mobileqq.sb.czkeymap.helper.RecordHelper;
import com.tencent.mobileqq.sb.czkeymap.utils.KeyDisplayUtils;
import mirror.android.view.InputDeviceRef;

public class FloatView extends RelativeLayout implements FloatViewCallback, RecordHelper.RecordListener {
    private static final String TAG = "FloatView";

    private ImageView logoView;
    private TextView timeView;
    /**
     * Square of the scaled touch slop, compared with the squared drag distance so no square root
     * is needed.
     */
    private int touchSlopSquare;
    /**
     * True from ACTION_DOWN until the pointer moves past the slop, so still true at ACTION_UP
     * means a tap.
     */
    private boolean isDragging;
    /**
     * Raw pointer position and window position at ACTION_DOWN; the window follows the pointer's
     * offset from them.
     */
    private int touchDownRawX;
    private int touchDownRawY;
    private int startX;
    private int startY;
    private Context context;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;

    /**
     * Logo background while not recording.
     */
    private int collapsedIconRes = R.drawable.logo_bottom_min_selector;
    /**
     * Stored preference for taking focus, applied only on API 26+ and only in keyboard mode.
     */
    private boolean requestFocusableFlag = true;
    /**
     * Reused by getVisibleRect on every call.
     */
    private Rect visibleRect = new Rect();

    public FloatView(Context context) {
        this(context, null);
    }

    public FloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.float_view, this);
        logoView = (findViewById(R.id.float_logo));
        timeView = (findViewById(R.id.record_time));
        // Shows the current recording state now, because the RecordHelper listener is only added
        // on attach.
        onRecordStateChanged(RecordHelper.getInstance().isRecording());
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // Overlay windows need TYPE_APPLICATION_OVERLAY from API 26 on; TYPE_SYSTEM_ALERT is used
        // below that.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Non-focusable and not touch-modal, so keys and touches outside the window go to the app
        // beneath until setRequestFocusable changes the flags.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Unconstrained measure so the measured sizes used for placement exist before the first
        // layout.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        Display display = windowManager.getDefaultDisplay();
        Point screenSize = new Point();
        display.getRealSize(screenSize);
        Logger.info("12345", "screenSize.x: " + screenSize.x + ",screenSize.y: " + screenSize.y);


        // Portrait rotates the view -90 degrees about half the logo height, so it hangs from the
        // left edge with half the logo off screen; e.g. screen height 2400 and measured width 300
        // give y = 600 - 150 = 450.
        if (KeyDisplayUtils.isPortrait(getContext())) {
            layoutParams.x = -(logoView.getMeasuredHeight() / 2);
            layoutParams.y = (int) (screenSize.y * 0.25f - getMeasuredWidth() / 2);
            setPivotX(logoView.getMeasuredHeight()/2);
            setPivotY(logoView.getMeasuredHeight()/2);
            setRotation(-90f);

            LinearLayout linearLayout = findViewById(R.id.layout_container);
            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
            containerParams.rightMargin = timeView.getMeasuredHeight();
            updateViewLayout(linearLayout, containerParams);
        } else {
            // Landscape hangs it from the top edge, centred at 40% of the width; e.g. width 2400
            // and measured width 300 give x = 960 - 150 = 810.
            layoutParams.x = (int) (screenSize.x * 0.40f - getMeasuredWidth() / 2);
            layoutParams.y = -(logoView.getMeasuredHeight() / 2);
        }
        setLayoutParams(layoutParams);
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        int touchSlop = vc.getScaledTouchSlop();
        touchSlopSquare = touchSlop * touchSlop;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Applies the stored focus preference after 100 ms on the constructing thread's
            // looper.
            new Handler().postDelayed(() -> {
                setRequestFocusable(requestFocusableFlag);
            }, 100);
            setFocusable(true);

        }
    }


    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        // Re-reads the recording state from RecordHelper on each visibility change, not only
        // through listener callbacks.
        onRecordStateChanged(RecordHelper.getInstance().isRecording());
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        onRecordStateChanged(RecordHelper.getInstance().isRecording());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Recording callbacks arrive only while attached; onDetachedFromWindow removes the
        // listener.
        RecordHelper.getInstance().addListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && controller != null && controller.isKeyboardMode()) {
                // 表示有焦点，捕捉鼠标
                SupremeLog.debug(TAG,"todo requestPointerCapture");
                requestPointerCapture();
            }
        }
        KeyDisplayUtils.hideSystemUi(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RecordHelper.getInstance().removeListener(this);
    }

    public int getFloatViewX() {
        return layoutParams.x;
    }

    public int getFloatViewY() {
        return layoutParams.y;
    }

    /**
     * Height minus the timer row while it is visible; a GONE timer subtracts nothing.
     */
    public int getLogoHeight() {
        return getHeight() - ((timeView.getVisibility() == VISIBLE) ? timeView.getMeasuredHeight() : 0);
    }

    /**
     * Moves without clamping, unlike clampAndMove; updateViewLayout throws if the view is not
     * attached to the window manager.
     */
    public void moveBy(float dx, float dy) {
        layoutParams.x = layoutParams.x + (int) dx;
        layoutParams.y = layoutParams.y + (int) dy;
        windowManager.updateViewLayout(this, layoutParams);
    }

    @Override
    public boolean dispatchCapturedPointerEvent(MotionEvent event) {
        Logger.debug(TAG, "dispatchCapturedPointerEvent event:" + event);
        PlayDirectlyConvertHelper.getInstance().enqueueMotionEvent(event);
        return true;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.debug(TAG, "dispatchGenericMotionEvent event:" + event);
            PlayDirectlyConvertHelper.getInstance().enqueueInputEvent(event);
            return true;
        }
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Events carrying this flag bit skip interception and take the normal dispatch.
        if ((event.getFlags() & 0x10000000) == 0x10000000) {
            return super.dispatchKeyEvent(event);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            InputDevice id = InputDevice.getDevice(event.getDeviceId());
            // Events from an unknown or external device, or that the helper asks to intercept, are
            // queued and consumed.
            if (id == null || InputDeviceRef.isExternal.call(id).booleanValue() || PlayDirectlyConvertHelper.getInstance().shouldIntercept(event)) {
                Logger.debug(TAG, "dispatchKeyEvent event:" + event);
                PlayDirectlyConvertHelper.getInstance().enqueueInputEvent(event);
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Toast.makeText(getContext(), R.string.prompt_on_down_back, Toast.LENGTH_SHORT).show();
                }

                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isDragging = true;
                touchDownRawX = x;
                touchDownRawY = y;
                startX = layoutParams.x;
                startY = layoutParams.y;
                break;
            // A tap minimizes through ViewManager; a finished drag slides the window back to its
            // edge, and either way the menu is hidden.
            case MotionEvent.ACTION_UP:
                ViewManager.getInstance().updateMenu(false, 0, 0);
                if (isDragging) {
                    ViewManager.getInstance().minimize();
                } else {
                    animateToEdge();
                }
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // 判断是否移动距离足够
                if (isDragging) {
                    int deltaX = x - touchDownRawX;
                    int deltaY = y - touchDownRawY;
                    // Example: with a 16 px slop, moving 10 and 13 px gives 100 + 169 = 269 > 256,
                    // so dragging starts.
                    if (deltaX * deltaX + deltaY * deltaY > touchSlopSquare) {
                        isDragging = false;
                    }
                }
                if (!isDragging) {
                    ViewManager.getInstance().updateMenu(true, x, y);
                    // Target is the window position at the press plus the pointer's displacement
                    // since then.
                    clampAndMove(startX + x - touchDownRawX, startY + y - touchDownRawY);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                ViewManager.getInstance().updateMenu(false, 0, 0);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Keeps the whole window on screen: negatives become 0, and the right and bottom limits are
     * screen size minus view size; e.g. screen width 1080, view width 200 and x 950 give 880.
     */
    private void clampAndMove(float x, float y) {
        // clamp
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        int[] screenSize = KeyDisplayUtils.getRealScreenSize(context);

        float maxWidth = screenSize[0] - getWidth();
        if (x > maxWidth) {
            x = maxWidth;
        }
        float maxHeight = screenSize[1] - getHeight();
        if (y > maxHeight) {
            y = maxHeight;
        }
        // Failures, such as updating a window that is no longer attached, are swallowed and leave
        // the window where it was.
        try {
            layoutParams.x = (int) x;
            layoutParams.y = (int) y;
            windowManager.updateViewLayout(this, layoutParams);
        } catch (Exception exception) {
            //ignore
        }
    }


    /**
     * Slides back to the edge the window hangs from over 300 ms with acceleration: x (left edge)
     * in portrait, y (top edge) in landscape.
     */
    private void animateToEdge() {
        final boolean portrait = KeyDisplayUtils.isPortrait(getContext());
        int currentPos = portrait ? layoutParams.x : layoutParams.y;
        // Negative half the logo height, so half the logo stays off screen.
        final int endPos = -(logoView.getHeight() / 2);
        final ValueAnimator moveToEnd = ValueAnimator.ofInt(currentPos, endPos);
        moveToEnd.addUpdateListener(animation -> {
            try {
                int pos = (int) animation.getAnimatedValue();
                if (portrait) {
                    layoutParams.x = pos;
                } else {
                    layoutParams.y = pos;
                }
                windowManager.updateViewLayout(this, layoutParams);
            } catch (Exception e) {
                //ignore
            }
        });
        moveToEnd.setDuration(300);
        moveToEnd.setInterpolator(new AccelerateInterpolator());
        moveToEnd.start();
    }


    @Override
    public void onRecordStateChanged(boolean recording) {
        if (logoView != null) {
            logoView.setBackgroundResource(recording ? R.drawable.logo_video_min :collapsedIconRes);
        }
        if (timeView != null) {
            timeView.setVisibility(recording ? VISIBLE : GONE);
        }
    }

    @Override
    public void onTimeTick(String time) {
        if (timeView != null) {
            timeView.setText(time);
        }
    }

    public boolean getRequestFocusable() {
        return requestFocusableFlag;
    }

    /**
     * Outside keyboard mode, turning the preference on changes no flags until onGameModeChanged
     * applies it.
     */
    public void toggleRequestFocusable() {
        requestFocusableFlag = !requestFocusableFlag;
        setRequestFocusable(requestFocusableFlag);
    }

    private void setRequestFocusable(boolean flag) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        if (flag) {
            // Focus is only taken in keyboard mode; otherwise the flags stay untouched
            // and the stored preference is applied in onGameModeChanged.
            if (!controller.isKeyboardMode()) {
                return;
            }
            // Without FLAG_NOT_FOCUSABLE the window can take key focus; FLAG_ALT_FOCUSABLE_IM
            // keeps it from interacting with the input method.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        } else {
            // Same flags the constructor sets.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }
        try {
            windowManager.updateViewLayout(this, layoutParams);
        } catch (Exception e) {
            //ignore
        }
        KeyDisplayUtils.hideSystemUi(this);
    }

    /**
     * Bounds from the layout params position and the current size; the shared Rect is overwritten
     * on each call, so callers must not hold it.
     */
    public Rect getVisibleRect() {
        visibleRect.set(layoutParams.x, layoutParams.y, layoutParams.x + getWidth(),
                layoutParams.y + getHeight());
        return visibleRect;
    }


    private SettingViewController controller;

    public void setSettingViewController(SettingViewController controller) {
        this.controller = controller;
        // Registers this view for the controller's mode changes.
        this.controller.setListener(this);
    }

    @Override
    public void onGameModeChanged(int gameMode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        SupremeLog.info(TAG, "OnGameModeChange mode:" + gameMode);
        // gameMode is only logged; the controller's keyboard mode decides capture and focus.
        if (controller.isKeyboardMode()) {
            // 为了捕捉鼠标
            requestPointerCapture();
            // Applies the stored preference, which may leave the window non-focusable even in
            // keyboard mode.
            setRequestFocusable(requestFocusableFlag);
        } else {
            if (hasPointerCapture()) {
                releasePointerCapture();
            }
            // Outside keyboard mode the window is made non-focusable whatever the stored
            // preference.
            setRequestFocusable(false);
        }
    }
}
