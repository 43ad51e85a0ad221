/*
 * A settings widget that shows the key bound to fire and lets the user record a new one; clicking
 * the label toggles recording, which animates the label wider, tints it and fades the title. While
 * recording, keyboard keys arrive through onKeyEvent, and secondary or tertiary mouse buttons
 * arrive as key events or through the touch and generic-motion paths. All of these funnel into
 * handleKeyAction, which gathers held keys in pressedKeys and offers the combo to the listener on
 * the first release. inputSource keeps each combo to one device kind, and a listener must be set
 * before the label is clicked or a combo completes, since both paths call it.
 */
package com.tencent.mobileqq.sb.czkeymap.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mobileqq.sb.convert.util.EventTracker;
import com.tencent.mobileqq.sb.convert.util.GamePadInputFilter;
import com.tencent.mobileqq.sb.convert.util.Logger;
import com.tencent.mobileqq.sb.czkeymap.R;
import com.tencent.mobileqq.sb.czkeymap.utils.KeyDisplayUtils;
import com.tencent.mobileqq.sb.czkeymap.utils.KeyNames;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FireShortKeyView extends RelativeLayout implements View.OnClickListener {
    public static final String TAG = "FireShortKeyView";

    /**
     * Initial label text, and therefore the first committed keyText.
     */
    public static final String FIRE_KEY_NAME = "mouse2";

    private TextView keyView;
    private TextView titleView;
    private OnFireKeyChangeListener listener;
    private AnimatorSet animatorSet;
    /**
     * The committed label, restored when recording is left by a click or by resetFireKey; replaced
     * by setFireKeyText or when toggleRecording leaves recording.
     */
    private String keyText;
    private boolean recording = false;
    /**
     * Keys held in the combo being recorded, in press order, never two with the same key code;
     * cleared on each toggle, each release and before each mouse press.
     */
    private List<KeyEvent> pressedKeys = new ArrayList<>(2);
    /**
     * Values of inputSource: which device kind owns the combo being recorded.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_KEYBOARD = 1;
    public static final int STATE_MOUSE = 2;
    /**
     * Locks a recording to one device kind until the combo's ACTION_UP, or the next toggle, resets
     * it to STATE_IDLE, so keyboard and mouse input never mix in one combo.
     */
    private int inputSource = STATE_IDLE;
    /**
     * Backgrounds of each state of keyView's StateListDrawable, filled in onFinishInflate;
     * setColor tints them all and does nothing if the reflection failed.
     */
    private List<GradientDrawable> stateDrawables = new ArrayList<>(4);
    /**
     * Mouse button bitmask seen at the previous press or release, diffed by computeButtonChange.
     */
    private int lastButtonState = 0;
    /**
     * Pixel bounds for the idle label width; the recording width is instead the whole view width.
     */
    private final int minWidth;
    private final int maxWidth;

    /**
     * Both colors have a zero alpha byte, so any blend of them fits in six hex digits and
     * toHexColor plus Color.parseColor turn it into an opaque color.
     */
    private static final int COLOR_WHITE = 0x00FFFFFF;
    private static final int COLOR_ACCENT = 0x000DC47E;

    public FireShortKeyView(Context context) {
        this(context, null);
    }

    public FireShortKeyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FireShortKeyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.short_key_fire_view, this);
        keyView = findViewById(R.id.fire_key);
        keyView.setOnClickListener(this);
        keyView.setText(FIRE_KEY_NAME);

        titleView = findViewById(R.id.fire_title);

        // Read back from the label, so keyText starts equal to FIRE_KEY_NAME.
        keyText = keyView.getText().toString();

        minWidth = KeyDisplayUtils.dpToPx(context, 88);
        maxWidth = KeyDisplayUtils.dpToPx(context, 120);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The cast requires keyView's background to be a StateListDrawable; any other type throws
        // before the try block.
        StateListDrawable stateListDrawable = (StateListDrawable) keyView.getBackground();

        // Collects the drawable of every state through hidden StateListDrawable methods
        try {
            Method getStateCount = StateListDrawable.class.getDeclaredMethod("getStateCount");
            Method getStateDrawable = StateListDrawable.class.getDeclaredMethod("getStateDrawable", int.class);

            int stateCount = (int) getStateCount.invoke(stateListDrawable);

            Logger.info(TAG, "state count =" + stateCount);

            for (int i = 0; i < stateCount; i++) {
                // Each state drawable must be a GradientDrawable; a failing cast ends the loop but
                // keeps the drawables already collected.
                GradientDrawable gradientDrawable = (GradientDrawable) getStateDrawable.invoke(stateListDrawable, i);
                stateDrawables.add(gradientDrawable);
            }
        } catch (Exception e) {
            Logger.info(TAG, "StateListDrawable error", e);
        }

    }


    /**
     * Trims the text, then, while recording, tries to end recording with it as the new keyText;
     * this is how handleKeyAction commits an accepted combo.
     */
    public void setFireKeyText(String text) {
        if (text != null) {
            text = text.trim();
        }
        // If the toggle is refused because an animation is still running, recording stays on and
        // the text is only stored and shown.
        if (recording && toggleRecording(text)) {
            keyView.setText(text);
        } else {
            keyText = text;
            keyView.setText(text);
        }
    }

    public void setOnFireKeyChange(OnFireKeyChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Leaves recording at once, without animation and without notifying the listener, restoring
     * the committed label, its clamped width, the white tint and the title.
     */
    public void resetFireKey() {
        if (!recording) return;
        // A toggle animation still running would overwrite the restored look.
        if (animatorSet != null) animatorSet.cancel();
        recording = false;
        keyView.setText(keyText);
        keyView.setWidth(measureKeyWidth(keyText));
        // toHexColor(COLOR_WHITE) yields "ffffff", so parseColor gives opaque white.
        setColor(Color.parseColor("#" + toHexColor(COLOR_WHITE)));
        titleView.setAlpha(1);
    }


    /**
     * Runs for 356 ms and reads recording after toggleRecording flipped it: entering shows the
     * input prompt, grows the width, tints white to accent and fades the title out; leaving runs
     * the reverse toward the new label's width.
     */
    private void startToggleAnimation() {
        // Measured before the prompt replaces the text, so on entering it is the old label's
        // clamped width.
        int keyWidth = measureKeyWidth(keyView.getText().toString());
        // Shadows the maxWidth field: the expanded width is this view's current width, not the
        // 120dp clamp.
        int maxWidth = getWidth();

        int colorFrom = COLOR_ACCENT;
        int colorTo = COLOR_WHITE;
        int keyWidthFrom = maxWidth;
        int keyWidthTo = keyWidth;
        float alphaFrom = 0;
        float alphaTo = 1;

        if (recording) {
            keyView.setText(R.string.short_key_fire_mode_input);
            keyWidthFrom = keyWidth;
            keyWidthTo = maxWidth;
            colorTo = COLOR_ACCENT;
            colorFrom = COLOR_WHITE;
            alphaFrom = 1;
            alphaTo = 0;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // Interpolates each ARGB channel separately
        ValueAnimator colorAnimator = ObjectAnimator.ofObject(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                int startColor = (int) startValue;
                int startA = (startColor >> 24) & 0xFF;
                int startR = (startColor >> 16) & 0xFF;
                int startG = (startColor >> 8) & 0xFF;
                int startB = startColor & 0xFF;
                int endColor = (int) endValue;
                int endA = (endColor >> 24) & 0xFF;
                int endR = (endColor >> 16) & 0xFF;
                int endG = (endColor >> 8) & 0xFF;
                int endB = endColor & 0xFF;
                // Example from accent to white at fraction 0.5: green goes 0xC4 (196) toward 0xFF
                // (255), giving 196 + (int)(0.5 * 59) = 225; alpha stays 0 because both ends are
                // 0.
                int ca = startA + (int) (fraction * (endA - startA));
                int cr = startR + (int) (fraction * (endR - startR));
                int cg = startG + (int) (fraction * (endG - startG));
                int cb = startB + (int) (fraction * (endB - startB));
                return (ca << 24) | (cr << 16) | (cg << 8) | cb;
            }
        }, colorFrom, colorTo);

        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // The animated value has alpha 0, so passing it through a six-digit hex string
                // makes parseColor return it fully opaque.
                int color = Color.parseColor("#" + toHexColor(value));
                setColor(color);
            }
        });

        animatorSet.play(colorAnimator);
        // ObjectAnimator drives TextView.setWidth through the "width" property name.
        animatorSet.play(ObjectAnimator.ofInt(keyView, "width", keyWidthFrom, keyWidthTo));
        animatorSet.play(ObjectAnimator.ofFloat(titleView, "alpha", alphaFrom, alphaTo));
        animatorSet.setDuration(356);
        animatorSet.start();
        // Kept so toggleRecording can refuse a toggle while it runs and resetFireKey can cancel
        // it.
        this.animatorSet = animatorSet;
    }

    private void setColor(int color) {
        for (GradientDrawable gradientDrawable: stateDrawables) {
            gradientDrawable.setColor(color);
        }
    }

    /**
     * Lowercase hex padded to at least six digits: 0x000DC47E formats as "dc47e" and gains one
     * zero to "0dc47e"; a color with a nonzero alpha byte keeps all eight digits.
     */
    public static String toHexColor(int color) {
        String hex = String.format("%04x",color);
        int fill = 6 - hex.length();
        if (fill > 0) {
            for (int i = 0; i < fill; i++) {
                hex = "0" + hex;
            }
        }

        return hex;
    }

    @Override
    public void onClick(View view) {
        // Toggles with the committed keyText, so stopping by a click keeps the old label; the
        // listener hears only toggles that happened, not those refused during an animation.
        if (toggleRecording(keyText)) {
            listener.onRecordingChanged(recording);
        }
    }

    /**
     * Returns false and changes nothing while the previous toggle animation runs; on leaving
     * recording the given text becomes both the label and keyText.
     */
    private boolean toggleRecording(String keyText) {
        if (animatorSet != null && animatorSet.isRunning()) return false;
        recording = !recording;
        // Keys held when the last recording ended belong to no combo of this one.
        pressedKeys.clear();
        inputSource = STATE_IDLE;
        if (!recording) {
            keyView.setText(keyText);
            this.keyText = keyText;
        }
        startToggleAnimation();
        return true;
    }

    /**
     * Returns true only when the event was consumed for recording; gamepad buttons always pass
     * through, and mouse-originated key events go to handleKeyEvent.
     */
    public boolean onKeyEvent(KeyEvent event) {
        Logger.debug(TAG, "onKeyEvent event:" + event);
        if (!recording) {
            return false;
        }
        if (KeyEvent.isGamepadButton(event.getKeyCode()))
            return false;

        Logger.debug(TAG, "onKeyEvent useful event:" + event);
        if (GamePadInputFilter.isFromMouse(event))
            return handleKeyEvent(event);

        if (GamePadInputFilter.isFromKeyboard(event)) {
            // Keyboard keys are refused once mouse input owns the combo, and otherwise claim it
            // for the keyboard.
            if (inputSource == STATE_MOUSE) return false;
            inputSource = STATE_KEYBOARD;
            handleKeyAction(event);
            return true;
        }

        return false;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Mouse events are offered to recording first and reach the children only if not consumed.
        return handleMouseEvent(event) || super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return handleMouseEvent(event) || super.onGenericMotionEvent(event);
    }

    /**
     * Turns a secondary or tertiary mouse button press or release into a synthetic KeyEvent whose
     * code is type plus KeyNames.TYPE_KEY_CODE_OFFSET, the same codes handleKeyEvent builds.
     */
    private boolean handleMouseEvent(MotionEvent event) {
        if (!recording) {
            return false;
        }

        if (!GamePadInputFilter.isFromMouse(event))
            return false;

        Logger.debug(TAG, "onMouseEvent useful event:" + event);
        // Runs before the other checks, so lastButtonState follows every press and release while
        // recording, including events rejected below; for other actions it returns 0 and the
        // action check rejects them.
        int buttonChanged = computeButtonChange(event);
        Logger.debug(TAG, "onMouseEvent state:" + buttonChanged);
        if (buttonChanged < 0)
            return false;
        int action = -1;
        if (EventTracker.isButtonPress(event.getAction())) {
            action = KeyEvent.ACTION_DOWN;
        } else if (EventTracker.isButtonRelease(event.getAction())) {
            action = KeyEvent.ACTION_UP;
        }
        Logger.debug(TAG, "onMouseEvent action:" + action);
        if (action == -1) return false;
        int type = 0;
        // The tertiary bit wins when both bits changed in the same event.
        if (KeyDisplayUtils.isTertiaryButtonSet(buttonChanged)) {
            type = 23;
        } else if (KeyDisplayUtils.isSecondaryButtonSet(buttonChanged)) {
            type = 22;
        }
        Logger.debug(TAG, "onMouseEvent type:" + type);
        if (type == 0) return false;

        // A keyboard-owned combo rejects mouse buttons, though lastButtonState was already updated
        // above.
        if (inputSource == STATE_KEYBOARD) {
            return false;
        }
        inputSource = STATE_MOUSE;
        KeyEvent keyEvent = new KeyEvent(action, type + KeyNames.TYPE_KEY_CODE_OFFSET);
        handleKeyAction(keyEvent);
        return true;
    }

    /**
     * Maps mouse button key events, secondary checked first, to the same synthetic codes as
     * handleMouseEvent, keeping the original action.
     */
    private boolean handleKeyEvent(KeyEvent event) {
        if (!recording) {
            return false;
        }
        if (inputSource == STATE_KEYBOARD) {
            return false;
        }

        int type = 0;
        if (EventTracker.isSecondaryButtonKey(event)) {
            type = 22;
        } else if (EventTracker.isTertiaryButtonKey(event)) {
            type = 23;
        }
        if (type == 0) return false;
        inputSource = STATE_MOUSE;
        type = type + KeyNames.TYPE_KEY_CODE_OFFSET;
        handleKeyAction(new KeyEvent(event.getAction(), type));
        return true;
    }


    /**
     * Shared sink for recorded keys: a press adds the key and redraws the combo text, a release
     * ends the combo; other actions are ignored.
     */
    private void handleKeyAction(KeyEvent event) {
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            // A mouse combo holds one button: each new press replaces whatever was held.
            if (inputSource == STATE_MOUSE) {
                pressedKeys.clear();
            }
            // A repeated press of a held key, such as keyboard auto-repeat, returns false and
            // leaves the label alone.
            if (addPressedKey(event)) {
                String shortKey = KeyDisplayUtils.formatKeyEvents(pressedKeys);
                keyView.setText(shortKey);
            }
        } else if (action == KeyEvent.ACTION_UP) {
            // A release with nothing held, such as that of a key pressed before recording began,
            // is ignored.
            if (pressedKeys.size() == 0) {
                return;
            }
            // The first release ends the combo even if other keys are still down; only if the
            // listener accepts it does setFireKeyText commit the text and leave recording.
            if (listener.onKeyComboReady(pressedKeys)) {
                setFireKeyText(KeyDisplayUtils.formatKeyEvents(pressedKeys));
            }
            pressedKeys.clear();
            // Frees the device lock so the next combo may use either kind of input.
            inputSource = STATE_IDLE;
        }
    }

    /**
     * Rejects duplicates by key code; otherwise ArrayList.add returns true.
     */
    private boolean addPressedKey(KeyEvent event) {
        for (KeyEvent keyEvent : pressedKeys) {
            if (keyEvent.getKeyCode() == event.getKeyCode()) {
                return false;
            }
        }
        return pressedKeys.add(event);
    }

    /**
     * Text width plus horizontal padding, clamped to minWidth..maxWidth; for example, a total of
     * 140 px against a 176 px minimum returns 176.
     */
    private int measureKeyWidth(String keyText) {
        int width = (int) keyView.getPaint().measureText(keyText) + keyView.getPaddingLeft() + keyView.getPaddingRight();
        if (width < minWidth) {
            width = minWidth;
        }
        if (width > maxWidth) {
            width = maxWidth;
        }
        return width;
    }

    /**
     * On a press or release returns previous XOR current button state, or -1 when nothing changed,
     * and stores the new state; other actions return 0 and leave lastButtonState alone. Example:
     * from state 0, a press with state 2 returns 2, and the later release with state 0 returns 2
     * again.
     */
    public int computeButtonChange(MotionEvent event) {
        int buttonChanged = 0;
        if (EventTracker.isButtonPress(event.getAction())) {
            int current = event.getButtonState();
            buttonChanged = lastButtonState ^ current;
            if (buttonChanged == 0) {
              buttonChanged = -1;
            }
            lastButtonState = current;
        } else if (EventTracker.isButtonRelease(event.getAction())) {
            int current = event.getButtonState();
            buttonChanged = lastButtonState ^ current;
            if (buttonChanged == 0) {
              buttonChanged = -1;
            }
            lastButtonState = current;
        }
        return buttonChanged;
    }

    /**
     * onKeyComboReady receives the live pressedKeys list, cleared right after it returns, so a
     * listener that keeps the keys must copy them; returning true commits the combo as the new
     * label.
     */
    public interface OnFireKeyChangeListener {
        void onRecordingChanged(boolean isRecording);

        boolean onKeyComboReady(List<KeyEvent> keyEvents);
    }

}
