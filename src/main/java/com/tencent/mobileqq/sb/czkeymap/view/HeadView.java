/*
 * A floating toolbar: a logo plus buttons that open the add, setting, mode and help panels through
 * the controller, start or stop screen recording, force-stop the running app and drop key-mapping
 * focus. The constructor inflates and measures the layout once so it can place the logo. In
 * portrait it also rotates the bar by -90 degrees and sets the drag margins from that measured
 * size. expand and collapse switch the button groups between their shown and hidden poses without
 * animation. The record button follows RecordHelper through a listener that is registered only
 * while the view is attached. setController must be called before clicks or updateModeButton,
 * since both read the controller, and the prompt flags live in a private SharedPreferences file.
 */
package com.tencent.mobileqq.sb.czkeymap.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.common.utils.ToastUtils;
import com.tencent.mobileqq.sb.convert.util.Logger;
import com.tencent.mobileqq.sb.czkeymap.AppContextHolder;
import com.tencent.mobileqq.sb.czkeymap.R;
import com.tencent.mobileqq.sb.czkeymap.SettingViewController;
import com.tencent.mobileqq.sb.czkeymap.KeyMapClient;
import com.tencent.mobileqq.sb.czkeymap.ViewManager;
import com.tencent.mobileqq.sb.czkeymap.helper.DragTouchHelper;
import com.tencent.mobileqq.sb.czkeymap.helper.RecordHelper;
import com.tencent.mobileqq.sb.czkeymap.utils.KeyDisplayUtils;
import com.tencent.mobileqq.sb.czkeymap.utils.KeymapPrefs;

import mirror.a.b.c_2;
import mirror.a.b.p;
import mirror.a.k.q;

public class HeadView extends RelativeLayout implements View.OnClickListener, RecordHelper.RecordListener {
    public static final String FLOAT_VIEW_TAG = "FloatView";
    /**
     * Null until setController; clicks and updateModeButton dereference it.
     */
    private SettingViewController controller = null;
    private Context context;
    private View logoLayout;
    private TextView floatLogo;
    private TextView recordTime;
    private View settingLayout;
    private View moreLayout;
    private View fitingLayout;
    private View addButton;
    private View helpButton;
    private View homeButton;
    private TextView recordButton;
    private View modeButton;
    private DragTouchHelper dragTouchHelper;
    private View keyMappingButton;
    /**
     * Orientation at construction time, which onConfigurationChanged compares against; it is never
     * updated afterwards.
     */
    private int orientation;

    public HeadView(Context context) {
        this(context, null);
    }

    public HeadView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public HeadView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.head_view_layout, this);
        // Measuring with unspecified specs gives the children their natural sizes before any
        // layout pass, which the logo placement and portrait margins below depend on.
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        this.logoLayout = findViewById(R.id.logo_layout);
        this.floatLogo = findViewById(R.id.float_logo);
        this.floatLogo.setOnClickListener(this);
        this.recordTime = findViewById(R.id.record_time);
        this.settingLayout = findViewById(R.id.set_layout);
        this.moreLayout = findViewById(R.id.more_layout);
        this.fitingLayout = findViewById(R.id.fiting_layout);
        this.addButton = findViewById(R.id.btn_add);
        this.addButton.setOnClickListener(this);
        View settingButton = findViewById(R.id.btn_setting);
        settingButton.setOnClickListener(this);
        this.helpButton = findViewById(R.id.btn_help);
        this.helpButton.setOnClickListener(this);
        this.homeButton = findViewById(R.id.btn_home);
        this.homeButton.setOnClickListener(this);
        // Raises the logo by half its height and centres it on the setting button's right edge.
        // Example: logo 40 px high, layout 60 px wide and button 100 px wide give Y = -20 and X =
        // 100 - 30 = 70.
        this.logoLayout.setY(-this.floatLogo.getMeasuredHeight() / 2);
        this.logoLayout.setX(settingButton.getMeasuredWidth() - (this.logoLayout.getMeasuredWidth() / 2));
        this.recordButton = findViewById(R.id.record);
        this.recordButton.setOnClickListener(this);
        this.modeButton = findViewById(R.id.btn_mode);
        this.modeButton.setOnClickListener(this);
        this.dragTouchHelper = new DragTouchHelper(this.context, this);
        // The end margin is one entry width; in portrait it is replaced below.
        this.dragTouchHelper.setEndMargin(getContext().getResources().getDimensionPixelSize(R.dimen.setting_view_ad_entry_width));
        // Syncs the record UI with a recording already running, because the listener is only
        // registered later, in onAttachedToWindow.
        onRecordStateChanged(RecordHelper.getInstance().isRecording());
        this.keyMappingButton = findViewById(R.id.btn_key_mapping);
        this.keyMappingButton.setOnClickListener(this);
        updateKeyMappingButton();
        this.orientation = getResources().getConfiguration().orientation;
        if (KeyDisplayUtils.isPortrait(this.context)) {
            // In portrait the bar is rotated, so drag limits and padding are adjusted
            this.dragTouchHelper.setVertical(true);
            // Rotation happens around the centre, so the rotated bar reaches past its layout
            // bounds by half the width-height difference on each end. Both margins take that
            // shift; for example, a 300x60 bar gives 120.
            int rotationShift = (getMeasuredWidth() - getMeasuredHeight()) / 2;
            this.dragTouchHelper.setEndMargin(getContext().getResources().getDimensionPixelSize(R.dimen.setting_view_ad_entry_width) + rotationShift);
            this.dragTouchHelper.setStartMargin(rotationShift);
            setRotation(-90.0f);
            this.floatLogo.setBackgroundResource(R.drawable.logo_bottom_p);
            // Counter-rotates the logo so it stays upright inside the rotated bar.
            this.floatLogo.setRotation(90.0f);
            int dpToPx = KeyDisplayUtils.dpToPx(this.context, 4.0f);
            this.keyMappingButton.setPadding(dpToPx, dpToPx, dpToPx, dpToPx);
            this.recordButton.setPadding(dpToPx, dpToPx, dpToPx, dpToPx);
            settingButton.setPadding(dpToPx, dpToPx, dpToPx, dpToPx);
            this.addButton.setPadding(dpToPx, dpToPx, dpToPx, dpToPx);
            this.modeButton.setPadding(dpToPx, dpToPx, dpToPx, dpToPx);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.float_logo) {
            // A logo tap only saves the config.
            this.controller.saveConfig(false);
        } else if (id == R.id.btn_add) {
            this.controller.setHeadViewShown(false);
            this.controller.setExpandedPanelVisible(true, true);
        } else if (id == R.id.btn_setting) {
            this.controller.setHeadViewShown(false);
            this.controller.setAttributePanelVisible(true);
        } else if (id == R.id.record) {
            // Below Lollipop only a hint toast is shown and recording is not toggled.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ToastUtils.show(getContext(), R.string.record_hint);
            } else {
                onRecordClicked();
            }
        } else if (id == R.id.btn_mode) {
            this.controller.setHeadViewShown(false);
            this.controller.setGameModeVisible(true);
        } else if (id == R.id.btn_help) {
            // The help branch keeps the head view shown and closes the attribute panel before
            // showing the tips.
            this.controller.setHeadViewShown(true);
            this.controller.setAttributePanelVisible(false);
            this.controller.showHelpTips();
        } else if (id == R.id.btn_home) {
            stopPackage(KeyMapClient.getInstance().getRunningApp());
        } else if (id == R.id.btn_key_mapping) {
            // Focus is always dropped. The first such click also resets the settings, and the flag
            // is cleared before the reset, so the reset happens once.
            ViewManager.getInstance().onFocusLost();
            if (KeymapPrefs.isFirstClickDisableKeymapping(this.context)) {
                KeymapPrefs.setFirstClickDisableKeymapping(this.context, false);
                ViewManager.getInstance().resetSetting();
            }
        }
    }

    /**
     * A focusable floating window gets the disable icon and any other state gets the enable icon,
     * each with a portrait variant; expand makes the same choice.
     */
    public void updateKeyMappingButton() {
        if (ViewManager.getInstance().isFloatFocusable()) {
            if (KeyDisplayUtils.isPortrait(this.context)) {
                this.keyMappingButton.setBackgroundResource(R.drawable.btn_ic_disable_portrait);
            } else {
                this.keyMappingButton.setBackgroundResource(R.drawable.btn_ic_disable);
            }
        } else if (KeyDisplayUtils.isPortrait(this.context)) {
            this.keyMappingButton.setBackgroundResource(R.drawable.btn_ic_enable_portrait);
        } else {
            this.keyMappingButton.setBackgroundResource(R.drawable.btn_ic_enable);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered while attached and removed on detach, so a detached view receives no record
        // callbacks.
        RecordHelper.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RecordHelper.getInstance().removeListener(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        boolean intercepted = super.onInterceptTouchEvent(motionEvent);
        if (intercepted || this.dragTouchHelper == null) {
            return intercepted;
        }
        return this.dragTouchHelper.shouldIntercept(motionEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean handled = super.onTouchEvent(motionEvent);
        if (handled || this.dragTouchHelper == null) {
            return handled;
        }
        return this.dragTouchHelper.handleTouch(motionEvent);
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        // Only leaving portrait hides the view, as INVISIBLE. Because the stored orientation is
        // never refreshed, every later change away from a construction-time portrait hides it
        // again.
        if (configuration.orientation != this.orientation && this.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setVisibility(View.INVISIBLE);
        }
    }

    // Force-stops the package through the reflected system activity manager
    private void stopPackage(String packageName) {
        // When the method handle is missing it only logs, and nothing is stopped.
        if (p.forceStopPackage != null) {
            int userId = (Integer) q.myUserId.call();
            Logger.log("stopPackage", "stopPackage:" + packageName + " userid:" + userId);
            p.forceStopPackage.call(c_2.getDefault.call(), packageName, userId);
            return;
        }
        Logger.log("stopPackage", "forceStopPackage is null");
    }

    public View getHomeView() {
        return this.homeButton;
    }

    /**
     * The X of the logo centre within this view. Example: container at 10 and logo at 70 with
     * width 60 give 10 + 70 + 30 = 110.
     */
    public float getStartOffsetX() {
        return this.fitingLayout.getX() + this.logoLayout.getX() + (this.logoLayout.getMeasuredWidth() / 2);
    }

    public float getEndOffsetX() {
        // The distance from the logo centre to the right edge; with a width of 300 and the start
        // offset above, it gives 190.
        return getMeasuredWidth() - getStartOffsetX();
    }

    /**
     * Snaps every group to the shown pose with no animation. A home button set to GONE is left
     * untouched so it stays gone, and the key-mapping icon is chosen again as in
     * updateKeyMappingButton.
     */
    public void expand() {
        setVisibleState(this.settingLayout);
        setVisibleState(this.moreLayout);
        setVisibleState(this.keyMappingButton);
        if (this.homeButton.getVisibility() != View.GONE) {
            setVisibleState(this.homeButton);
        }
        setLogoExpanded();
        if (!ViewManager.getInstance().isFloatFocusable()) {
            if (KeyDisplayUtils.isPortrait(this.context)) {
                this.keyMappingButton.setBackgroundResource(R.drawable.btn_ic_enable_portrait);
            } else {
                this.keyMappingButton.setBackgroundResource(R.drawable.btn_ic_enable);
            }
        } else if (KeyDisplayUtils.isPortrait(this.context)) {
            this.keyMappingButton.setBackgroundResource(R.drawable.btn_ic_disable_portrait);
        } else {
            this.keyMappingButton.setBackgroundResource(R.drawable.btn_ic_disable);
        }
    }

    /**
     * Hidden groups use INVISIBLE, so they keep their layout space. They are shifted up by their
     * own height at 0.3 alpha, which is the start pose that animateShow expects.
     */
    public void collapse() {
        setHiddenState(this.settingLayout, View.INVISIBLE);
        setHiddenState(this.moreLayout, View.INVISIBLE);
        setHiddenState(this.keyMappingButton, View.INVISIBLE);
        if (this.homeButton.getVisibility() != View.GONE) {
            setHiddenState(this.homeButton, View.INVISIBLE);
        }
        setLogoCollapsed();
    }

    public void setController(SettingViewController settingViewController) {
        this.controller = settingViewController;
        this.dragTouchHelper.setListener(this.controller);
        updateModeButton();
    }

    /**
     * Returns the screen point at the horizontal centre of the key-mapping button's bottom edge.
     * Example: a button at (200, 50) sized 40x30 gives (220, 80).
     */
    public int[] getKeyMappingViewBottom() {
        int[] location = new int[2];
        this.keyMappingButton.getLocationOnScreen(location);
        location[0] = location[0] + (this.keyMappingButton.getWidth() / 2);
        location[1] = location[1] + this.keyMappingButton.getHeight();
        return location;
    }

    private void animateLogoExpand(Runnable runnable) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Integer division happens before the float conversion. A 40 px logo gives -20, and the
        // expanded translation becomes -20 + 4 = -16, which is 20 percent lower.
        float collapsedY = -this.floatLogo.getHeight() / 2;
        animatorSet.play(ObjectAnimator.ofFloat(this.logoLayout, View.TRANSLATION_Y, collapsedY, collapsedY - 0.2f * collapsedY));
        animatorSet.play(ObjectAnimator.ofFloat(this.floatLogo, View.SCALE_X, 0.75f, 1.0f));
        animatorSet.play(ObjectAnimator.ofFloat(this.floatLogo, View.SCALE_Y, 0.75f, 1.0f));
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // The callback is optional and runs only after the 200 ms animation ends.
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
        animatorSet.start();
    }

    private void setLogoExpanded() {
        // Same end pose as animateLogoExpand, applied instantly.
        float collapsedY = -this.floatLogo.getHeight() / 2;
        this.logoLayout.setTranslationY(collapsedY - 0.2f * collapsedY);
        this.floatLogo.setScaleX(1.0f);
        this.floatLogo.setScaleY(1.0f);
    }

    private void animateLogoCollapse() {
        AnimatorSet animatorSet = new AnimatorSet();
        float collapsedY = -this.floatLogo.getHeight() / 2;
        // The reverse of animateLogoExpand, ending at the pose that setLogoCollapsed sets.
        animatorSet.play(ObjectAnimator.ofFloat(this.logoLayout, View.TRANSLATION_Y, collapsedY - 0.2f * collapsedY, collapsedY));
        animatorSet.play(ObjectAnimator.ofFloat(this.floatLogo, View.SCALE_X, 1.0f, 0.75f));
        animatorSet.play(ObjectAnimator.ofFloat(this.floatLogo, View.SCALE_Y, 1.0f, 0.75f));
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.start();
    }

    private void setLogoCollapsed() {
        float collapsedY = -this.floatLogo.getHeight() / 2;
        this.logoLayout.setTranslationY(collapsedY);
        this.floatLogo.setScaleX(0.75f);
        this.floatLogo.setScaleY(0.75f);
    }

    private void animateHide(final View view, final int visibility) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0.0f, -view.getMeasuredHeight()));
        animatorSet.play(ObjectAnimator.ofFloat(view, View.ALPHA, 1.0f, 0.3f));
        animatorSet.setDuration(200);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // Visibility changes only at the end, so the view stays visible while it slides
                // and fades.
                view.setVisibility(visibility);
            }
        });
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.start();
    }

    private void setHiddenState(View view, int visibility) {
        // The same end pose as animateHide, applied instantly.
        view.setTranslationY(-view.getMeasuredHeight());
        view.setAlpha(0.3f);
        view.setVisibility(visibility);
    }

    private void animateShow(View view) {
        // Made visible first so the slide-in can be seen.
        view.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, -view.getMeasuredHeight(), 0.0f));
        animatorSet.play(ObjectAnimator.ofFloat(view, View.ALPHA, 0.3f, 1.0f));
        animatorSet.setDuration(200);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
            }
        });
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.start();
    }

    private void setVisibleState(View view) {
        // The same end pose as animateShow, applied instantly.
        view.setVisibility(View.VISIBLE);
        view.setTranslationY(0.0f);
        view.setAlpha(1.0f);
    }

    @Override
    public void onRecordStateChanged(boolean recording) {
        if (this.recordTime != null) {
            // INVISIBLE rather than GONE keeps the time label's space, so the other buttons don't
            // move when recording stops.
            this.recordTime.setVisibility(recording ? View.VISIBLE : View.INVISIBLE);
        }
        if (this.recordButton != null) {
            if (KeyDisplayUtils.isPortrait(this.context)) {
                this.recordButton.setBackgroundResource(recording ? R.drawable.btn_recording_portrait_selector
                        : R.drawable.btn_record_portrait_selector);
            } else {
                this.recordButton.setBackgroundResource(recording ? R.drawable.btn_recording_selector : R.drawable.btn_record_selector);
            }
        }
    }

    @Override
    public void onTimeTick(String time) {
        if (this.recordTime != null) {
            this.recordTime.setText(time);
        }
    }

    private void onRecordClicked() {
        // Only starting a recording can show the prompt, and only while the ShowPrompt flag is
        // true. Confirming clears the flag and starts; cancelling just dismisses. Stopping always
        // toggles directly.
        if (!RecordHelper.getInstance().isRecording() && shouldShowPrompt()) {
            PromptDialog promptDialog = new PromptDialog(this.context, true);
            promptDialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        HeadView.this.setShowPrompt(false);
                        RecordHelper.getInstance().toggleRecording();
                    }
                    dialogInterface.dismiss();
                }
            });
            promptDialog.setTitle(R.string.record_prompt_text);
            promptDialog.setPositiveButton(R.string.record_start);
            promptDialog.setNegativeButton(R.string.dialog_cancel);
            // System UI is hidden again on every dismissal, whichever button was used.
            promptDialog.setOnDismissListener(dialogInterface -> KeyDisplayUtils.hideSystemUi(this));
            promptDialog.show();
            // The mouse is hidden while the dialog is up.
            ViewManager.getInstance().hideMouse();
        } else {
            RecordHelper.getInstance().toggleRecording();
        }
    }

    private boolean shouldShowPrompt() {
        // Defaults to true, so the prompt appears until someone confirms it once.
        return getSp().getBoolean("ShowPrompt", true);
    }

    private void setShowPrompt(boolean show) {
        getSp().edit().putBoolean("ShowPrompt", show).apply();
    }

    public boolean hasShownHomePrompt() {
        // Defaults to false until setShowHomePrompt(true) is stored.
        return getSp().getBoolean("ShowHomePrompt", false);
    }

    public void setShowHomePrompt(boolean show) {
        getSp().edit().putBoolean("ShowHomePrompt", show).apply();
    }

    private SharedPreferences getSp() {
        // Uses the application context from AppContextHolder, so every HeadView instance reads and
        // writes the same flags, and they outlive the view.
        return AppContextHolder.getContext().getApplicationContext().getSharedPreferences("com.tencent.mobileqq.sb_SP_RECORD", Context.MODE_PRIVATE);
    }

    public void updateModeButton() {
        // A controller in handle mode gets the gamepad icon, otherwise the other mode icon, and each has a
        // portrait variant.
        if (this.controller.isHandleMode()) {
            if (KeyDisplayUtils.isPortrait(this.context)) {
                this.modeButton.setBackgroundResource(R.drawable.btn_gamepad_mode_portrait_selector);
            } else {
                this.modeButton.setBackgroundResource(R.drawable.btn_gamepad_mode_selector);
            }
        } else if (KeyDisplayUtils.isPortrait(this.context)) {
            this.modeButton.setBackgroundResource(R.drawable.btn_mk_mode_portrait_selector);
        } else {
            this.modeButton.setBackgroundResource(R.drawable.btn_mk_mode_selector);
        }
    }
}
