/*
 * Builds the key-map overlay's attribute panel from R.layout.attribute_layout and holds the values
 * a user sets there until the controller reads them back. Config comes in through applyConfig and
 * applySensitivity, which load the seek bars and switches. User edits go out through the seek-bar
 * listeners and applyAttributes, which call controller.markConfigChanged when a stored value
 * differs. The listeners and most public methods call the controller field, so setController has
 * to run before any of them is triggered. Touches the panel does not consume go to a
 * DragTouchHelper, and fire-key callbacks from FireShortKeyView are forwarded to the controller.
 */
package com.tencent.mobileqq.sb.czkeymap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import com.tencent.mobileqq.sb.convert.log.Logger;
import com.tencent.mobileqq.sb.czkeymap.R;
import com.tencent.mobileqq.sb.czkeymap.SettingViewController;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyInfo;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyMapConfig;
import com.tencent.mobileqq.sb.czkeymap.bean.ModeConfig;
import com.tencent.mobileqq.sb.czkeymap.helper.DragTouchHelper;
import com.tencent.mobileqq.sb.czkeymap.utils.KeyDisplayUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings panel for the key-map overlay. It covers per-mode sensitivity, overlay transparency and
 * four handle toggles. The fields hold the last committed values, so applyAttributes marks the
 * config changed only when a value actually changed.
 */
public class AttributeSettingView extends LinearLayout implements View.OnClickListener, FireShortKeyView.OnFireKeyChangeListener {

    public static final String TAG = "AttributeSettingView";
    private boolean handleInvertYLeft, handleInvertYRight;
    private FireShortKeyView fireShortKeyView;
    private FireShortKeyView.OnFireKeyChangeListener fireKeyListener;
    /**
     * Sensitivity per mode id, keyed by controller.getCurrentMode(). Values are in sensitivity
     * units, meaning seek-bar progress minus 5. A missing key means nothing has been loaded or
     * chosen for that mode yet.
     */
    private Map<Integer, Integer> sensitivityMap = new HashMap<>();
    private CustomSeekBarView sensitivitySeekBar;
    private CustomSeekBarView transparentSeekBar;
    /**
     * Committed overlay transparency as a 0..1 fraction. The transparency bar shows it as progress
     * alpha*100, so the default 0.5 starts the bar at 50.
     */
    private float alpha = 0.5f;
    private boolean handlePreciseAim, handleQuickTurn;
    private View handleViewLayout;
    private View keyboardViewLayout;
    SettingViewController controller;
    private DragTouchHelper editModeHelper;
    private View attributeContent;

    public void setController(SettingViewController controller) {
        this.controller = controller;
        editModeHelper.setListener(controller);
    }

    public AttributeSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating into this LinearLayout attaches the layout's children here, so every
        // findViewById below depends on this running first.
        LayoutInflater.from(context).inflate(R.layout.attribute_layout, this);

        handleViewLayout = findViewById(R.id.handle_view_layout);
        keyboardViewLayout = findViewById(R.id.keyboard_view_layout);
        sensitivitySeekBar = findViewById(R.id.sensitivity_seekbar);
        fireShortKeyView = findViewById(R.id.fire_shortkey_view);
        fireShortKeyView.setOnFireKeyChange(this);
        attributeContent = findViewById(R.id.attribute_content);
        findViewById(R.id.btn_return).setOnClickListener(this);
        findViewById(R.id.help).setOnClickListener(this);

        //灵敏度滑动条
        sensitivitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 进度5对应灵敏度0
                int sensitivity = progress - 5;
                // The value is filed under the mode that is current when the bar moves. For
                // example, progress 8 while mode 2 is current stores 3 for mode 2.
                int currentModeId = controller.getCurrentMode();
                // The first value for a mode is always stored and marks the config changed. After
                // that, it is marked changed only when the sensitivity for that mode really changes.
                if (sensitivityMap.containsKey(currentModeId)) {
                    int previous = sensitivityMap.get(currentModeId);
                    if (previous != sensitivity) {
                        sensitivityMap.put(currentModeId, sensitivity);
                        controller.markConfigChanged();
                    }
                } else {
                    sensitivityMap.put(currentModeId, sensitivity);
                    controller.markConfigChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Progress is set before the listener is attached, so the initial 50 does not reach
        // controller, which is still null inside the constructor.
        transparentSeekBar = findViewById(R.id.transparent_seekbar);
        transparentSeekBar.setProgress((int) (alpha * 100));
        transparentSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Live preview only. Each step pushes progress/100 to the controller (progress 35
                // gives 0.35), while the alpha field is updated later in applyAttributes.
                controller.setAlpha(progress * 1.0f / 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While the transparency bar is dragged, the panel hides its highlight and its
                // other controls so the overlay behind it can be judged; onStopTrackingTouch
                // restores the same set.
                controller.setAllViewShowMode(true);
                clearHighlight();
                transparentSeekBar.setDecorVisible(false);
                sensitivitySeekBar.setVisibility(INVISIBLE);
                // Only a layout that is VISIBLE is switched to INVISIBLE. The restore path only
                // turns INVISIBLE back to VISIBLE, so a section that was GONE stays GONE through a
                // drag.
                if (handleViewLayout.getVisibility() == VISIBLE) {
                    handleViewLayout.setVisibility(INVISIBLE);
                }
                if (keyboardViewLayout.getVisibility() == VISIBLE) {
                    keyboardViewLayout.setVisibility(INVISIBLE);
                }
                findViewById(R.id.setting_divider_line).setVisibility(INVISIBLE);
                findViewById(R.id.btn_return).setVisibility(INVISIBLE);
                findViewById(R.id.help).setVisibility(INVISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                controller.setAllViewShowMode(false);
                showHighlight();
                transparentSeekBar.setDecorVisible(true);
                sensitivitySeekBar.setVisibility(VISIBLE);
                if (handleViewLayout.getVisibility() == INVISIBLE) {
                    handleViewLayout.setVisibility(VISIBLE);
                }
                if (keyboardViewLayout.getVisibility() == INVISIBLE) {
                    keyboardViewLayout.setVisibility(VISIBLE);
                }
                findViewById(R.id.setting_divider_line).setVisibility(VISIBLE);
                findViewById(R.id.btn_return).setVisibility(VISIBLE);
                findViewById(R.id.help).setVisibility(VISIBLE);
            }
        });

        // Created at the end of the constructor; setController dereferences it, so setController
        // must come after construction. The portrait check is read once, here.
        editModeHelper = new DragTouchHelper(context, this);
        editModeHelper.setVertical(KeyDisplayUtils.isPortrait(getContext()));
    }

    /**
     * Returns Integer.MIN_VALUE for a mode with no stored value. This keeps "unset" apart from
     * real sensitivities, which can be negative (progress 0 gives -5).
     */
    public int getSensitivity(int mode) {
        if (sensitivityMap.containsKey(mode)) {
            return sensitivityMap.get(mode);
        }
        return Integer.MIN_VALUE;
    }

    public float getAlphaAttr() {
        return alpha;
    }

    public boolean getHandlePreciseAim() {
        return handlePreciseAim;
    }

    public boolean getHandleQuickTurn() {
        return handleQuickTurn;
    }

    public boolean getHandleInvertYLeft() {
        return handleInvertYLeft;
    }

    public boolean getHandleInvertYRight() {
        return handleInvertYRight;
    }

    public AttributeSettingView(Context context) {
        this(context, null);
    }

    public AttributeSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * applySensitivity runs even for a null config, so the bar shows the stored value for the
     * current mode, or 0. Everything else is loaded only from a non-null config. Setting the
     * transparency progress fires its listener when the progress changes, which pushes the loaded
     * alpha to controller.setAlpha. The switches have no listeners, so setChecked marks nothing
     * changed.
     */
    public void applyConfig(KeyMapConfig config) {
        applySensitivity(config, controller.getCurrentMode());
        if (config != null) {
            alpha = config.transparent;
            if (transparentSeekBar != null) {
                transparentSeekBar.setProgress((int) (alpha * 100));
            }
            handlePreciseAim = config.handlePreciseAim;
            Switch handlePreciseAimSwitch = findViewById(R.id.handle_precise_aim);
            handlePreciseAimSwitch.setChecked(handlePreciseAim);
            handleQuickTurn = config.handleQuickTurn;
            Switch handleQuickTurnSwitch = findViewById(R.id.handle_quick_turn);
            handleQuickTurnSwitch.setChecked(handleQuickTurn);
            handleInvertYLeft = config.handleInvertYLeft;
            Switch handleInvertYLeftSwitch = findViewById(R.id.handle_invert_y_left);
            handleInvertYLeftSwitch.setChecked(handleInvertYLeft);
            handleInvertYRight = config.handleInvertYRight;
            Switch handleInvertYRightSwitch = findViewById(R.id.handle_invert_y_right);
            handleInvertYRightSwitch.setChecked(handleInvertYRight);
        }
    }
    /**
     * A value already in sensitivityMap takes precedence over config, so unsaved edits survive a
     * reload. Otherwise the mode's config value is cached. The bar shows sensitivity + 5, so a
     * stored -2 becomes progress 3. For the current mode the map entry is written before
     * setProgress, so the listener that setProgress may trigger finds an equal value and does not
     * mark the config changed.
     */
    public void applySensitivity(KeyMapConfig config, int mode) {
        int progress = 0;
        if (sensitivityMap.containsKey(mode)) {
            progress = sensitivityMap.get(mode);
        } else if (config != null) {
            ModeConfig modeConfig = config.getModeConfig(mode);
            if (modeConfig != null) {
                progress = modeConfig.sensitivity;
                sensitivityMap.put(mode, progress);
            }
        }
        sensitivitySeekBar.setProgress(progress + 5);
    }

    /**
     * The recording flag from FireShortKeyView is passed straight to controller.setDraggable.
     */
    @Override
    public void onRecordingChanged(boolean isRecording) {
        controller.setDraggable(isRecording);
    }

    /**
     * The combo counts as consumed only when controller.dispatchKeyEvents reports it handled.
     */
    @Override
    public boolean onKeyComboReady(List<KeyEvent> events) {
        return controller.dispatchKeyEvents(events);
    }

    /**
     * Both buttons close the panel and show the head view again. The help button also calls
     * showHelpTips after the panel is hidden.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_return) {
            controller.setHeadViewShown(true);
            controller.setAttributePanelVisible(false);
        } else if (id == R.id.help) {
            controller.setHeadViewShown(true);
            controller.setAttributePanelVisible(false);
            controller.showHelpTips();
        }
    }

    /**
     * When editing ends, this commits the transparency bar and every visible switch into the
     * fields, marking the config changed once per changed value. Hidden switches are skipped, so their stored
     * values stay. When editing starts, it rebuilds switch visibility and the fire key label. The
     * fire key view is reset in both cases.
     */
    public void applyAttributes(boolean isEditing) {
        if (!isEditing) {
            // Reads the bar rather than the field, so the value previewed while dragging is
            // committed here. A loaded alpha that the bar truncated, such as 0.355 shown as 35,
            // compares unequal and is replaced by 0.35.
            float curAlpha = transparentSeekBar.getProgress() * 1.0f / 100;
            if (this.alpha != curAlpha) {
                this.alpha = curAlpha;
                controller.markConfigChanged();
            }

            Switch handlePreciseAimSwitch = findViewById(R.id.handle_precise_aim);
            if (handlePreciseAimSwitch.getVisibility() == VISIBLE && handlePreciseAimSwitch.isChecked() != handlePreciseAim) {
                this.handlePreciseAim = handlePreciseAimSwitch.isChecked();
                controller.markConfigChanged();

                // Turning precise aim on also calls controller.reset(); turning it off does not.
                if (handlePreciseAim) {
                    controller.reset();
                }
            }

            Switch handleQuickTurnSwitch = findViewById(R.id.handle_quick_turn);
            if (handleQuickTurnSwitch.getVisibility() == VISIBLE && handleQuickTurnSwitch.isChecked() != handleQuickTurn) {
                this.handleQuickTurn = handleQuickTurnSwitch.isChecked();
                controller.markConfigChanged();
            }
            Switch handleInvertYLeftSwitch = findViewById(R.id.handle_invert_y_left);
            if (handleInvertYLeftSwitch.getVisibility() == VISIBLE && handleInvertYLeftSwitch.isChecked() != handleInvertYLeft) {
                this.handleInvertYLeft = handleInvertYLeftSwitch.isChecked();
                controller.markConfigChanged();
            }
            Switch handleInvertYRightSwitch = findViewById(R.id.handle_invert_y_right);
            if (handleInvertYRightSwitch.getVisibility() == VISIBLE && handleInvertYRightSwitch.isChecked() != handleInvertYRight) {
                this.handleInvertYRight = handleInvertYRightSwitch.isChecked();
                controller.markConfigChanged();
            }
        } else {
            // On entering edit mode, the view at index 10 drives both the fire key label and the
            // keyboard section. When that view is null, showAttributeLayout leaves the label as it
            // was and the keyboard section is GONE.
            updateVisibility();
            BaseView view = controller.getViewAt(10);
            showAttributeLayout(view);
            keyboardViewLayout.setVisibility(view == null ? GONE : VISIBLE);
        }
        fireShortKeyView.resetFireKey();
    }

    /**
     * Three switches and their tips follow whether getViewAt(7) exists, and the left invert-Y
     * switch and its tip follow getViewAt(6). The handle section shows when either view exists.
     * Because applyAttributes skips hidden switches, any switch hidden here keeps its committed
     * value.
     */
    private void updateVisibility() {
        int anyVisibility = GONE;
        if (controller.getViewAt(7) != null) {
            anyVisibility = VISIBLE;
        }
        findViewById(R.id.handle_precise_aim).setVisibility(anyVisibility);
        findViewById(R.id.handle_precise_aim_tip).setVisibility(anyVisibility);
        findViewById(R.id.handle_quick_turn).setVisibility(anyVisibility);
        findViewById(R.id.handle_quick_turn_tip).setVisibility(anyVisibility);
        findViewById(R.id.handle_invert_y_right).setVisibility(anyVisibility);
        findViewById(R.id.handle_invert_y_right_tip).setVisibility(anyVisibility);
        int leftVisibility = GONE;
        if (controller.getViewAt(6) != null) {
            leftVisibility = VISIBLE;
        }
        findViewById(R.id.handle_invert_y_left).setVisibility(leftVisibility);
        findViewById(R.id.handle_invert_y_left_tip).setVisibility(leftVisibility);

        if (anyVisibility == VISIBLE || leftVisibility == VISIBLE) {
            handleViewLayout.setVisibility(VISIBLE);
        } else {
            handleViewLayout.setVisibility(GONE);
        }
    }

    /**
     * The label is "mouse2" when the view's keyCode is 0 or 300; otherwise it is the keyName from
     * getKeyInfo. A null view leaves the label unchanged.
     */
    public void showAttributeLayout(BaseView sightView) {
        if (sightView == null) {
            return;
        }
        KeyInfo sightKeyInfo = sightView.getKeyInfo();
        int keyCode = sightKeyInfo.keyCode;
        Logger.d("AttributeSettingView", "showAttributeSettingLayout sight keyCode:" + keyCode);
        String finalKeyName;
        if (keyCode == 0 || keyCode == 300) {
            finalKeyName = "mouse2";
        } else {
            finalKeyName = sightKeyInfo.keyName;
        }
        fireShortKeyView.setFireKeyText(finalKeyName);
    }

    /**
     * Returns whether FireShortKeyView consumed the event.
     */
    public boolean onFireKeyEvent(KeyEvent keyEvent) {
        boolean ret = fireShortKeyView.onKeyEvent(keyEvent);
        return ret;
    }

    /**
     * Only touches the LinearLayout itself does not consume go to the drag helper. The null check
     * guards against the helper not being assigned yet.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean ret = super.onTouchEvent(ev);
        if (!ret && editModeHelper != null) {
            return editModeHelper.handleTouch(ev);
        }
        return ret;
    }

    /**
     * Paired with showHighlight around a transparency drag, so the panel background does not hide
     * the preview.
     */
    public void clearHighlight() {
        attributeContent.setBackground(null);
    }

    public void showHighlight() {
        attributeContent.setBackground(getResources().getDrawable(R.color.game_mode_expanded_panel_color));
    }
}
