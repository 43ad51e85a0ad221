/*
 * Walks the user through a fixed chain of gamepad calibration steps: left and right sticks, then
 * the two triggers, then shoulder, thumb, select, start and face buttons, and finally a live test
 * stage at step 3. The host passes raw input into handleKeyEvent and handleMotionEvent. During a
 * detection step these sample axes or key codes, write an input into padInfo once it repeats
 * HOLD_COUNT more times in a row, and advance through goToStep. Each detection step is followed by
 * a DONE step that shows a success prompt and starts the next step after PROMPT_DELAY_MS, or at
 * once when skipped. At step 3, input goes to a GamePadManager whose listener is this fragment,
 * and pressing complete merges padInfo with any stored record for the same device descriptor and
 * saves it.
 */
package com.tencent.mobileqq.sb.handlecorrecte;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.XApp;
import com.tencent.mobileqq.sb.convert.util.GamePadInputFilter;
import com.tencent.mobileqq.sb.convert.util.Logger;
import com.tencent.mobileqq.sb.convert.util.ConvertUtils;
import com.tencent.mobileqq.sb.convert.gamepad.bean.GamePadInfo;
import com.tencent.mobileqq.sb.convert.gamepad.GamePadListener;
import com.tencent.mobileqq.sb.convert.gamepad.GamePadManager;
import com.tencent.mobileqq.sb.czkeymap.DialogFactoryLib;
import com.tencent.mobileqq.sb.czkeymap.KeyMapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.tencent.mobileqq.sb.handlecorrecte.CorrecteListener.*;

/**
 * Serves both as click handler for its own buttons and as the GamePadListener that gamepadHelper
 * reports decoded input to during the test stage.
 */
public class CorrecteHandleFragment extends Fragment implements View.OnClickListener, GamePadListener {
    public static final String TAG = "CorrecteHandleFragment";
    /**
     * 显示成功提示后进入下一步的延迟，毫秒
     */
    public static final long PROMPT_DELAY_MS = 3000L;
    /**
     * Guards the global layout listener, which is not removed here and fires on every layout pass,
     * so that button placement and the first step run only once per fragment instance.
     */
    private boolean started = false;
    /**
     * Axes found above threshold in the latest motion event, cleared and rebuilt on each event
     * trackAxes accepts; rocker steps need exactly two entries and trigger steps exactly one.
     */
    private List<Integer> activeAxes = new ArrayList<>(10);
    /**
     * The single running step animation; each path that finishes or replaces a step ends and
     * cancels it and sets it to null before another is created.
     */
    private ObjectAnimator animator;
    private View testLayout;
    private View completeLayout;
    private View testSuccessView;
    private TextView promptText;
    /**
     * Step value that drives all dispatch; goToStep sets it before anything else, and detection
     * code briefly sets it to 0 after a match before starting the DONE step.
     */
    private int currentStep;
    private View skipButton;
    private View leftRockerView;
    private View rightRockerView;
    /**
     * Resting top-left of the left stick view captured after layout; the circling animation,
     * finishLeftRocker and onLeftStickEvent all place the view relative to these coordinates.
     */
    private float leftRockerStartX;
    private float leftRockerStartY;
    private float rightRockerStartX;
    private float rightRockerStartY;
    /**
     * Half the left stick view's width in pixels, used as the maximum drawn travel of both sticks
     * in the test stage.
     */
    private int rockerRadius;
    private GamePadManager gamepadHelper;
    /**
     * 用于存储手柄相关信息
     */
    private GamePadInfo padInfo = new GamePadInfo();
    /**
     * Consecutive matching samples after the first sighting of the current candidate; reaching
     * HOLD_COUNT commits it, so with HOLD_COUNT 3 four matching samples are needed in total.
     */
    private int holdCount = 0;
    /**
     * Consecutive ACTION_DOWN events carrying an unchanged key code during a trigger step; used to
     * fall back to a key code when a trigger reports no usable axis.
     */
    private int repeatCount = 0;
    /**
     * Maps a standard Android key code to its drawn check box; filled by layoutGamepadButtons and
     * read by checkKeyBox, uncheckKeyAndNext and setKeyBoxChecked, so a step's key code must be
     * registered before the step starts.
     */
    private HashMap<Integer, CheckBox> keyBoxes = new HashMap<>();
    /**
     * Axis or key code being confirmed, -1 when none; in rocker steps it holds the first of the
     * two active axes and candidateCodeY the second.
     */
    private int candidateCode = -1;
    private int candidateCodeY = -1;
    /**
     * Uptime of the last motion sample trackAxes evaluated; motion events within 500 ms of it are
     * dropped, spacing axis samples at least that far apart. recordDeviceFromKey checks it too,
     * but only trackAxes updates it.
     */
    private long lastEventTime = 0;
    /**
     * Key codes currently shown pressed for the horizontal and vertical halves of the cross pad, 0
     * meaning none.
     */
    private int lastKeyX = 0;
    private int lastKeyY = 0;
    private TextView rockerLabel;
    private TextView keyLabel;
    private TextView testLabel;
    /**
     * 同一输入需连续识别的次数
     */
    public static final int HOLD_COUNT = 3;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_correcte_handle, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        testLayout = view.findViewById(R.id.test_layout);
        completeLayout = view.findViewById(R.id.complete_layout);
        testSuccessView = view.findViewById(R.id.test_success);
        promptText = view.findViewById(R.id.test_prompt);
        view.findViewById(R.id.btn_retest).setOnClickListener(this);
        view.findViewById(R.id.btn_complete).setOnClickListener(this);
        rockerLabel = view.findViewById(R.id.handle_rocker);
        keyLabel = view.findViewById(R.id.handle_key);
        testLabel = view.findViewById(R.id.handle_test);

        // Placement depends on the gamepad view's measured width and height, which are zero until
        // layout, so positioning and the first step wait for the first global layout callback.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (started) {
                    return;
                }
                started = true;
                // Must run before startStep, because checkKeyBox and the stick animations read
                // keyBoxes and the start positions that this fills.
                layoutGamepadButtons();
                startStep(STEP_LEFT_ROCKER);
            }
        });
        skipButton = view.findViewById(R.id.test_skip);
        skipButton.setOnClickListener(this);
        gamepadHelper = new GamePadManager(this);
    }

    /**
     * 设置手柄标准按键相对位置
     */
    private void layoutGamepadButtons() {
        // Places each control at a fixed fraction of the gamepad view's size so the drawing scales
        // with the view; on a view 1000 px wide and 500 px high, for example, the A box lands at x
        // 728, y 173.
        View gamepadView = getView().findViewById(R.id.gamepad_layout);
        CheckBox checkBox;
        float xOffset;
        float yOffset;

        checkBox = gamepadView.findViewById(R.id.btn_lt);
        keyBoxes.put(KeyEvent.KEYCODE_BUTTON_L2, checkBox);
        xOffset = gamepadView.getWidth() * 0.192f;
        yOffset = gamepadView.getHeight() * 0;
        checkBox.setX(xOffset);
        checkBox.setY(yOffset);

        checkBox = gamepadView.findViewById(R.id.btn_rt);
        keyBoxes.put(KeyEvent.KEYCODE_BUTTON_R2, checkBox);
        xOffset = gamepadView.getWidth() * 0.695f;
        yOffset = gamepadView.getHeight() * 0;
        checkBox.setX(xOffset);
        checkBox.setY(yOffset);

        checkBox = gamepadView.findViewById(R.id.btn_ls);
        keyBoxes.put(KeyEvent.KEYCODE_BUTTON_L1, checkBox);
        xOffset = gamepadView.getWidth() * 0.157f;
        yOffset = gamepadView.getHeight() * 0.035f;
        checkBox.setX(xOffset);
        checkBox.setY(yOffset);

        checkBox = gamepadView.findViewById(R.id.btn_rs);
        keyBoxes.put(KeyEvent.KEYCODE_BUTTON_R1, checkBox);
        xOffset = gamepadView.getWidth() * 0.639f;
        yOffset = gamepadView.getHeight() * 0.035f;
        checkBox.setX(xOffset);
        checkBox.setY(yOffset);

        // All four D-pad boxes are placed at the cross view's top-left corner rather than at
        // separate offsets.
        xOffset = gamepadView.getWidth() * 0.292f;
        yOffset = gamepadView.getHeight() * 0.422f;
        View crossView = gamepadView.findViewById(R.id.cross_view);
        crossView.setX(xOffset);
        crossView.setY(yOffset);
        checkBox = gamepadView.findViewById(R.id.btn_up);
        keyBoxes.put(KeyEvent.KEYCODE_DPAD_UP, checkBox);
        checkBox.setX(xOffset);
        checkBox.setY(yOffset);

        checkBox = gamepadView.findViewById(R.id.btn_down);
        keyBoxes.put(KeyEvent.KEYCODE_DPAD_DOWN, checkBox);
        checkBox.setX(xOffset);
        checkBox.setY(yOffset);

        checkBox = gamepadView.findViewById(R.id.btn_left);
        keyBoxes.put(KeyEvent.KEYCODE_DPAD_LEFT, checkBox);
        checkBox.setX(xOffset);
        checkBox.setY(yOffset);

        checkBox = gamepadView.findViewById(R.id.btn_right);
        keyBoxes.put(KeyEvent.KEYCODE_DPAD_RIGHT, checkBox);
        checkBox.setX(xOffset);
        checkBox.setY(yOffset);

        checkBox = gamepadView.findViewById(R.id.btn_select);
        keyBoxes.put(KeyEvent.KEYCODE_BUTTON_SELECT, checkBox);
        xOffset = gamepadView.getWidth() * 0.399f;
        yOffset = gamepadView.getHeight() * 0.261f;
        checkBox.setX(xOffset);
        checkBox.setY(yOffset);

        checkBox = gamepadView.findViewById(R.id.btn_start);
        keyBoxes.put(KeyEvent.KEYCODE_BUTTON_START, checkBox);
        xOffset = gamepadView.getWidth() * 0.55f;
        yOffset = gamepadView.getHeight() * 0.261f;
        checkBox.setX(xOffset);
        checkBox.setY(yOffset);

        checkBox = gamepadView.findViewById(R.id.btn_y);
        keyBoxes.put(KeyEvent.KEYCODE_BUTTON_Y, checkBox);
        xOffset = gamepadView.getWidth() * 0.728f;
        yOffset = gamepadView.getHeight() * 0.150f;
        checkBox.setX(xOffset);
        checkBox.setY(yOffset);

        checkBox = gamepadView.findViewById(R.id.btn_x);
        keyBoxes.put(KeyEvent.KEYCODE_BUTTON_X, checkBox);
        xOffset = gamepadView.getWidth() * 0.657f;
        yOffset = gamepadView.getHeight() * 0.249f;
        checkBox.setX(xOffset);
        checkBox.setY(yOffset);

        checkBox = gamepadView.findViewById(R.id.btn_b);
        keyBoxes.put(KeyEvent.KEYCODE_BUTTON_B, checkBox);
        xOffset = gamepadView.getWidth() * 0.799f;
        yOffset = gamepadView.getHeight() * 0.249f;
        checkBox.setX(xOffset);
        checkBox.setY(yOffset);

        checkBox = gamepadView.findViewById(R.id.btn_a);
        keyBoxes.put(KeyEvent.KEYCODE_BUTTON_A, checkBox);
        xOffset = gamepadView.getWidth() * 0.728f;
        yOffset = gamepadView.getHeight() * 0.346f;
        checkBox.setX(xOffset);
        checkBox.setY(yOffset);

        // The thumb-click boxes are only registered in keyBoxes; their position is left as the
        // layout file sets it.
        checkBox = gamepadView.findViewById(R.id.btn_thumbl);
        keyBoxes.put(KeyEvent.KEYCODE_BUTTON_THUMBL, checkBox);
        checkBox = gamepadView.findViewById(R.id.btn_thumbr);
        keyBoxes.put(KeyEvent.KEYCODE_BUTTON_THUMBR, checkBox);

        leftRockerView = gamepadView.findViewById(R.id.btn_rocker_l);
        xOffset = gamepadView.getWidth() * 0.195f;
        yOffset = gamepadView.getHeight() * 0.246f;
        leftRockerView.setX(xOffset);
        leftRockerView.setY(yOffset);
        leftRockerStartX = leftRockerView.getX();
        leftRockerStartY = leftRockerView.getY();

        // Taken from the left stick and also used for the right stick in onRightStickEvent;
        // integer division drops the half pixel for odd widths, so 61 px gives 30.
        rockerRadius = leftRockerView.getWidth() / 2;

        rightRockerView = gamepadView.findViewById(R.id.btn_rocker_r);
        xOffset = gamepadView.getWidth() * 0.588f;
        yOffset = gamepadView.getHeight() * 0.446f;
        rightRockerView.setX(xOffset);
        rightRockerView.setY(yOffset);
        rightRockerStartX = rightRockerView.getX();
        rightRockerStartY = rightRockerView.getY();
    }

    @Override
    public void onClick(View v) {
        // Retest asks for confirmation first. Skip enters step currentStep + 1 with isSkip true,
        // and the DONE handlers treat isSkip as a request to start the following step at once,
        // with no success prompt or delay.
        int i = v.getId();
        if (i == R.id.btn_retest) {
            showResetDialog();
        } else if (i == R.id.btn_complete) {
            // When saving is refused because no device was seen, the activity still finishes, so
            // completing without any input keeps nothing.
            if (saveGamepadInfo()) {
                Toast.makeText(getContext(), R.string.handle_correcte_complete_prompt, Toast.LENGTH_SHORT).show();
            }
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (i == R.id.test_skip) {
            /* 跳过 */
            goToStep(currentStep + 1, true);
        }
    }

    /**
     * 如果手柄信息存在，保存
     *
     * @return 返回是否保存成功
     */
    private boolean saveGamepadInfo() {
        // Nothing is saved when no input event ever supplied a device descriptor to
        // padInfo.deviceId.
        if (TextUtils.isEmpty(padInfo.deviceId)) {
            return false;
        }
        // Only the first stored record with the same descriptor is used for merging.
        GamePadInfo oldGamePadInfo = null;
        List<GamePadInfo> gamePadInfos = KeyMapClient.getInstance().getGamePadInfos();
        if (gamePadInfos != null && gamePadInfos.size() > 0) {
            for (GamePadInfo info : gamePadInfos) {
                if (TextUtils.equals(padInfo.deviceId, info.deviceId)) {
                    oldGamePadInfo = info;
                    break;
                }
            }
        }
        // A field still at -1 takes the stored value, so a run in which some steps were skipped
        // keeps the earlier results for those inputs instead of overwriting them.
        if (oldGamePadInfo != null) {
            if (padInfo.axisRockerLX == -1) {
                padInfo.axisRockerLX = oldGamePadInfo.axisRockerLX;
            }
            if (padInfo.axisRockerLY == -1) {
                padInfo.axisRockerLY = oldGamePadInfo.axisRockerLY;
            }

            if (padInfo.axisRockerRX == -1) {
                padInfo.axisRockerRX = oldGamePadInfo.axisRockerRX;
            }
            if (padInfo.axisRockerRY == -1) {
                padInfo.axisRockerRY = oldGamePadInfo.axisRockerRY;
            }

            if (padInfo.axisLT == -1) {
                padInfo.axisLT = oldGamePadInfo.axisLT;
            }
            if (padInfo.keyCodeIgnoreLT == -1) {
                padInfo.keyCodeIgnoreLT = oldGamePadInfo.keyCodeIgnoreLT;
            }
            if (padInfo.axisRT == -1) {
                padInfo.axisRT = oldGamePadInfo.axisRT;
            }
            if (padInfo.keyCodeIgnoreRT == -1) {
                padInfo.keyCodeIgnoreRT = oldGamePadInfo.keyCodeIgnoreRT;
            }

            if (padInfo.keyCodeLB == -1) {
                padInfo.keyCodeLB = oldGamePadInfo.keyCodeLB;
            }
            if (padInfo.keyCodeRB == -1) {
                padInfo.keyCodeRB = oldGamePadInfo.keyCodeRB;
            }

            if (padInfo.keyCodeSelect == -1) {
                padInfo.keyCodeSelect = oldGamePadInfo.keyCodeSelect;
            }
            if (padInfo.keyCodeStart == -1) {
                padInfo.keyCodeStart = oldGamePadInfo.keyCodeStart;
            }

            if (padInfo.keyCodeA == -1) {
                padInfo.keyCodeA = oldGamePadInfo.keyCodeA;
            }
            if (padInfo.keyCodeB == -1) {
                padInfo.keyCodeB = oldGamePadInfo.keyCodeB;
            }
            if (padInfo.keyCodeX == -1) {
                padInfo.keyCodeX = oldGamePadInfo.keyCodeX;
            }
            if (padInfo.keyCodeY == -1) {
                padInfo.keyCodeY = oldGamePadInfo.keyCodeY;
            }

            if (padInfo.keyCodeThumbL == -1) {
                padInfo.keyCodeThumbL = oldGamePadInfo.keyCodeThumbL;
            }
            if (padInfo.keyCodeThumbR == -1) {
                padInfo.keyCodeThumbR = oldGamePadInfo.keyCodeThumbR;
            }
        }
        // Also saves when no stored record exists; fields that were not detected then stay at -1.
        KeyMapClient.getInstance().saveGamePadInfo(padInfo);
        return true;
    }

    /**
     * 业务处理
     *
     * @param isSkip    是否是因为跳过(true)，还是检测成功(false)
     */
    private void goToStep(int step, boolean isSkip) {
        Logger.log(TAG, "handMessage msg:" + step + " skip:" + isSkip);
        // currentStep is assigned before updateStepUi because the skip button visibility there is
        // computed from currentStep, not from the step argument.
        currentStep = step;
        updateStepUi(step);
        // Each detection step sets a prompt or starts an animation and waits for input; its DONE
        // case clears it and names the next detection step, forming a fixed chain that ends in
        // step 3 after STEP_KEY_Y_DONE.
        switch (step) {
            case STEP_LEFT_ROCKER:
                startLeftRockerAnimation();
                break;

            case STEP_LEFT_ROCKER_DONE:
                finishLeftRocker(isSkip);
                break;

            case STEP_RIGHT_ROCKER:
                startRightRockerAnimation();
                break;

            case STEP_RIGHT_ROCKER_DONE:
                finishRightRocker(isSkip);
                break;

            case STEP_KEY_LT:
                checkKeyBox(KeyEvent.KEYCODE_BUTTON_L2, R.string.handle_correcte_key_lt);
                break;

            case STEP_KEY_LT_DONE:
                uncheckKeyAndNext(KeyEvent.KEYCODE_BUTTON_L2, R.string.handle_correcte_key_lt_ok, STEP_KEY_RT, isSkip);
                break;

            case STEP_KEY_RT:
                checkKeyBox(KeyEvent.KEYCODE_BUTTON_R2, R.string.handle_correcte_key_rt);
                break;

            case STEP_KEY_RT_DONE:
                uncheckKeyAndNext(KeyEvent.KEYCODE_BUTTON_R2, R.string.handle_correcte_key_rt_ok, STEP_KEY_LB, isSkip);
                break;

            case STEP_KEY_LB:
                checkKeyBox(KeyEvent.KEYCODE_BUTTON_L1, R.string.handle_correcte_key_lb);
                break;

            case STEP_KEY_LB_DONE:
                uncheckKeyAndNext(KeyEvent.KEYCODE_BUTTON_L1, R.string.handle_correcte_key_lb_ok, STEP_KEY_RB, isSkip);
                break;

            case STEP_KEY_RB:
                checkKeyBox(KeyEvent.KEYCODE_BUTTON_R1, R.string.handle_correcte_key_rb);
                break;

            case STEP_KEY_RB_DONE:
                uncheckKeyAndNext(KeyEvent.KEYCODE_BUTTON_R1, R.string.handle_correcte_key_rb_ok, STEP_KEY_THUMB_L, isSkip);
                break;

            case STEP_KEY_THUMB_L:
                checkKeyBox(KeyEvent.KEYCODE_BUTTON_THUMBL, R.string.handle_correcte_key_thumb_l);
                break;

            case STEP_KEY_THUMB_L_DONE:
                uncheckKeyAndNext(KeyEvent.KEYCODE_BUTTON_THUMBL, R.string.handle_correcte_key_thumb_l_ok, STEP_KEY_THUMB_R, isSkip);
                break;

            case STEP_KEY_THUMB_R:
                checkKeyBox(KeyEvent.KEYCODE_BUTTON_THUMBR, R.string.handle_correcte_key_thumb_r);
                break;

            case STEP_KEY_THUMB_R_DONE:
                uncheckKeyAndNext(KeyEvent.KEYCODE_BUTTON_THUMBR, R.string.handle_correcte_key_thumb_r_ok, STEP_KEY_SELECT, isSkip);
                break;

            case STEP_KEY_SELECT:
                checkKeyBox(KeyEvent.KEYCODE_BUTTON_SELECT, R.string.handle_correcte_key_select);
                break;

            case STEP_KEY_SELECT_DONE:
                uncheckKeyAndNext(KeyEvent.KEYCODE_BUTTON_SELECT, R.string.handle_correcte_key_select_ok, STEP_KEY_START, isSkip);
                break;

            case STEP_KEY_START:
                checkKeyBox(KeyEvent.KEYCODE_BUTTON_START, R.string.handle_correcte_key_start);
                break;

            case STEP_KEY_START_DONE:
                uncheckKeyAndNext(KeyEvent.KEYCODE_BUTTON_START, R.string.handle_correcte_key_start_ok, STEP_KEY_A, isSkip);
                break;

            case STEP_KEY_A:
                checkKeyBox(KeyEvent.KEYCODE_BUTTON_A, R.string.handle_correcte_key_a);
                break;

            case STEP_KEY_A_DONE:
                uncheckKeyAndNext(KeyEvent.KEYCODE_BUTTON_A, R.string.handle_correcte_key_a_ok, STEP_KEY_B, isSkip);
                break;

            case STEP_KEY_B:
                checkKeyBox(KeyEvent.KEYCODE_BUTTON_B, R.string.handle_correcte_key_b);
                break;

            case STEP_KEY_B_DONE:
                uncheckKeyAndNext(KeyEvent.KEYCODE_BUTTON_B, R.string.handle_correcte_key_b_ok, STEP_KEY_X, isSkip);
                break;

            case STEP_KEY_X:
                checkKeyBox(KeyEvent.KEYCODE_BUTTON_X, R.string.handle_correcte_key_x);
                break;

            case STEP_KEY_X_DONE:
                uncheckKeyAndNext(KeyEvent.KEYCODE_BUTTON_X, R.string.handle_correcte_key_x_ok, STEP_KEY_Y, isSkip);
                break;

            case STEP_KEY_Y:
                checkKeyBox(KeyEvent.KEYCODE_BUTTON_Y, R.string.handle_correcte_key_y);
                break;

            case STEP_KEY_Y_DONE:
                uncheckKeyAndNext(KeyEvent.KEYCODE_BUTTON_Y, R.string.handle_correcte_key_y_ok, 3, isSkip);
                break;

            // Step 3 is the test stage: the complete layout replaces the test layout and input is
            // routed to gamepadHelper instead of detection.
            case 3:
                finishCorrection();
                break;

            default:
                break;
        }
    }

    /**
     * 进行某个步骤
     */
    private void startStep(int step) {
        // Always enters a step as not skipped; only the skip button click calls goToStep with
        // isSkip true.
        goToStep(step, false);
    }
    
    /**
     * Each of the three highlighters first resets all labels, so only one progress label is
     * highlighted at a time.
     */
    private void highlightRockerLabel() {
        resetLabelColors();
        rockerLabel.setTextColor(getResources().getColor(R.color.handle_correcte_process_color2));
        rockerLabel.setBackgroundResource(R.drawable.button_corrected_process_shape);
    }

    private void highlightKeyLabel() {
        resetLabelColors();
        keyLabel.setTextColor(getResources().getColor(R.color.handle_correcte_process_color2));
        keyLabel.setBackgroundResource(R.drawable.button_corrected_process_shape);
    }

    private void highlightTestLabel() {
        resetLabelColors();
        testLabel.setTextColor(getResources().getColor(R.color.handle_correcte_process_color2));
        testLabel.setBackgroundResource(R.drawable.button_corrected_process_shape);
    }

    private void resetLabelColors() {
        testLabel.setTextColor(getResources().getColor(R.color.handle_correcte_process_color));
        testLabel.setBackground(null);
        keyLabel.setTextColor(getResources().getColor(R.color.handle_correcte_process_color));
        keyLabel.setBackground(null);
        rockerLabel.setTextColor(getResources().getColor(R.color.handle_correcte_process_color));
        rockerLabel.setBackground(null);
    }

    /**
     * 为往下一步做准备，重置状态值
     */
    private void resetStepViews() {
        // Every step change shows the test layout again; only finishCorrection swaps in the
        // complete layout, which is how a reset from the dialog returns to the test screen.
        testLayout.setVisibility(View.VISIBLE);
        completeLayout.setVisibility(View.INVISIBLE);
        if (animator != null) {
            // end moves the rotation to its final 360 degrees, which looks the same as 0, before
            // cancel stops it; the finish handlers then restore pivot and position themselves.
            animator.end();
            animator.cancel();
            animator = null;
        }

        testSuccessView.setVisibility(View.INVISIBLE);
        // Clearing both counters on each step change means no partial hold or repeat streak
        // carries over into the next step.
        holdCount = 0;
        repeatCount = 0;
    }

    private void updateStepUi(int step) {
        // Candidates are cleared on every step change, so the first sample of a new step always
        // starts a fresh candidate.
        candidateCode = -1;
        candidateCodeY = -1;
        resetStepViews();
        // Skip is offered only while a stick, trigger or button is being detected, not during DONE
        // prompts or the test stage.
        if (isAxisStep() || isButtonStep()) {
            skipButton.setVisibility(View.VISIBLE);
        } else {
            skipButton.setVisibility(View.INVISIBLE);
        }
        // The rocker label covers the four stick steps and the test label step 3; trigger and
        // button steps all highlight the key label.
        if (step == STEP_LEFT_ROCKER
            || step == STEP_LEFT_ROCKER_DONE
            || step == STEP_RIGHT_ROCKER
            || step == STEP_RIGHT_ROCKER_DONE) {

            highlightRockerLabel();
        } else if (step == 3) {
            highlightTestLabel();
        } else {
            highlightKeyLabel();
        }
    }

    private void startLeftRockerAnimation() {
        promptText.setText(R.string.handle_correcte_left_rocker_sway);
        // Shifts the view up and left by half its size and pivots on its bottom-right corner,
        // which lands exactly on its resting centre, so the rotation swings the stick in a circle
        // around its normal place, one turn per 1000 ms until ended. With a 60 px view resting at
        // (100, 200), the view moves to (70, 170) and pivots at screen point (130, 230), the old
        // centre.
        float leftX = leftRockerView.getWidth() / 2;
        float leftY = leftRockerView.getHeight() / 2;
        leftRockerView.setX(leftRockerStartX - leftX);
        leftRockerView.setY(leftRockerStartY - leftY);
        leftRockerView.setBackgroundResource(R.drawable.bg_rocker_ring_min);
        animator = ObjectAnimator.ofFloat(leftRockerView, View.ROTATION, 0f, 360f).setDuration(1000);
        leftRockerView.setPivotX(leftRockerView.getWidth());
        leftRockerView.setPivotY(leftRockerView.getHeight());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.start();
    }

    /**
     * Restores the left stick's pivot and resting position, then either starts the right stick
     * step at once or shows the success mark and waits PROMPT_DELAY_MS.
     */
    private void finishLeftRocker(boolean isSkip) {
        if (animator != null) {
            animator.end();
            animator.cancel();
            animator = null;
        }

        leftRockerView.setBackgroundResource(R.drawable.bg_rocker_ring_min_n);
        leftRockerView.setPivotX(0);
        leftRockerView.setPivotY(0);
        leftRockerView.setX(leftRockerStartX);
        leftRockerView.setY(leftRockerStartY);

        if (isSkip) {
            startStep(STEP_RIGHT_ROCKER);
        } else {
            promptText.setText(R.string.handle_correcte_left_rocker_ok);
            testSuccessView.setVisibility(View.VISIBLE);
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been removed during the delay, and startStep touches
                    // views and resources, so the delayed start is dropped then. During the wait
                    // currentStep is the DONE step, which neither isAxisStep nor isButtonStep
                    // accepts, so input is not sampled.
                    if (!isAdded()) {
                        return;
                    }
                    startStep(STEP_RIGHT_ROCKER);
                }
            }, PROMPT_DELAY_MS);
        }
    }

    /**
     * Same circling setup as the left stick, applied to the right stick view and its own start
     * position.
     */
    private void startRightRockerAnimation() {
        promptText.setText(R.string.handle_correcte_right_rocker_sway);
        float rightX = rightRockerView.getWidth() / 2;
        float rightY = rightRockerView.getHeight() / 2;
        rightRockerView.setX(rightRockerStartX - rightX);
        rightRockerView.setY(rightRockerStartY - rightY);
        rightRockerView.setBackgroundResource(R.drawable.bg_rocker_ring_min);
        animator = ObjectAnimator.ofFloat(rightRockerView, View.ROTATION, 0f, 360f).setDuration(1000);
        rightRockerView.setPivotX(rightRockerView.getWidth());
        rightRockerView.setPivotY(rightRockerView.getHeight());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.start();
    }

    /**
     * Mirrors finishLeftRocker; after the right stick the chain continues with the left trigger.
     */
    private void finishRightRocker(boolean isSkip) {
        if (animator != null) {
            animator.end();
            animator.cancel();
            animator = null;
        }

        rightRockerView.setBackgroundResource(R.drawable.bg_rocker_ring_min_n);
        rightRockerView.setPivotX(0);
        rightRockerView.setPivotY(0);
        rightRockerView.setX(rightRockerStartX);
        rightRockerView.setY(rightRockerStartY);

        if (isSkip) {
            startStep(STEP_KEY_LT);
        } else {
            promptText.setText(R.string.handle_correcte_right_rocker_ok);
            testSuccessView.setVisibility(View.VISIBLE);
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    startStep(STEP_KEY_LT);
                }
            }, PROMPT_DELAY_MS);
        }
    }

    /**
     * keyCode must be one layoutGamepadButtons registered; the parent is invalidated so the drawn
     * gamepad picks up the new checked state.
     */
    private void checkKeyBox(int keyCode, int promptId) {
        promptText.setText(promptId);
        CheckBox box = keyBoxes.get(keyCode);
        box.setChecked(true);
        View parent = (View) box.getParent();
        parent.invalidate();
    }

    /**
     * Clears the highlight for the finished step; nextStep is final so the delayed Runnable can
     * read it.
     */
    private void uncheckKeyAndNext(int keyCode, int successPromptId, final int nextStep, boolean isSkip) {
        CheckBox box = keyBoxes.get(keyCode);
        box.setChecked(false);
        if (isSkip) {
            startStep(nextStep);
        } else {
            promptText.setText(successPromptId);
            testSuccessView.setVisibility(View.VISIBLE);
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    startStep(nextStep);
                }
            }, PROMPT_DELAY_MS);
        }
    }

    /**
     * Consumes every key event by returning true. In step 3 keys go to gamepadHelper, whose
     * listener methods here draw them; in trigger steps only the key code fallback runs; otherwise
     * keys feed button detection.
     */
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        Logger.log(TAG, "dispatchKeyEvent event:", keyEvent);
        if (currentStep == 3) {
            gamepadHelper.dispatchKeyEvent(keyEvent);
            return true;
        }
        // Trigger steps are detected from motion events, but some triggers report only a key code,
        // which this branch tracks separately.
        if (currentStep == STEP_KEY_LT
            || currentStep == STEP_KEY_RT) {

            // 扳机键步骤中，同一按键码连续出现且未识别到轴时，改用按键码
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                // The code stored by the previous press is compared with the new one: a new code
                // resets repeatCount to 0 and each identical press adds 1, so the eighth
                // consecutive ACTION_DOWN of one code reaches 7. If no axis candidate has been
                // repeated by then (holdCount 0), the step ends with that code left in
                // keyCodeIgnoreLT or keyCodeIgnoreRT and no axis recorded.
                int lastKeyCode = 0;
                if (currentStep == STEP_KEY_LT) {
                    Logger.debug(TAG, "dispatchKeyEvent IgnoreLT keycode:" + keyEvent.getKeyCode());
                    lastKeyCode = this.padInfo.keyCodeIgnoreLT;
                    this.padInfo.keyCodeIgnoreLT = keyEvent.getKeyCode();
                } else {
                    Logger.debug(TAG, "dispatchKeyEvent IgnoreRT keycode:" + keyEvent.getKeyCode());
                    lastKeyCode = this.padInfo.keyCodeIgnoreRT;
                    this.padInfo.keyCodeIgnoreRT = keyEvent.getKeyCode();
                }
                if (lastKeyCode == keyEvent.getKeyCode()) {
                    repeatCount++;
                } else {
                    repeatCount = 0;
                }

                if (repeatCount > 6 && holdCount <= 0) {
                    Logger.debug(TAG, "no find Axis event, use keycode:" + keyEvent.getKeyCode());
                    startStep(currentStep == STEP_KEY_LT ? STEP_KEY_LT_DONE : STEP_KEY_RT_DONE);
                }
            }
        } else {
            // Only non-trigger steps take the device identity from key events; in trigger steps it
            // comes from trackAxes.
            recordDeviceFromKey(keyEvent);
        }
        return true;
    }

    /**
     * 记录按键所属设备并识别按下的按键
     */
    private void recordDeviceFromKey(KeyEvent keyEvent) {
        // Because only trackAxes advances lastEventTime, this gate drops only keys arriving within
        // 500 ms of an evaluated motion sample.
        if (SystemClock.uptimeMillis() - lastEventTime < 500L) {
            return;
        }
        // Filters out DONE steps, stick and trigger steps and the test stage.
        if (!isButtonStep()) {
            return;
        }

        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        InputDevice device = keyEvent.getDevice();
        if (device == null) {
            return;
        }
        // Each accepted press overwrites the device identity, so the device last used for a button
        // is the one later matched and saved.
        padInfo.deviceId = device.getDescriptor();
        padInfo.deviceName = device.getName();
        trackKeyCode(keyEvent.getKeyCode());
    }

    /**
     * 返回是否是在识别按键
     */
    private boolean trackKeyCode(int keyCode) {
        // Codes 0 (KEYCODE_UNKNOWN) and below never become candidates.
        if (keyCode <= 0) {
            return false;
        }
        // 记录新按键
        if (candidateCode == -1) {
            if (isKeyAlreadyUsed(keyCode)) {
                return true;
            }
            // A held key arrives as repeated ACTION_DOWN events, each counted: with HOLD_COUNT 3
            // the first press sets the candidate and the next three identical events raise
            // holdCount to 1, 2 and 3, committing on the third. A code already assigned to any
            // button is refused with a toast and leaves no candidate.
            candidateCode = keyCode;
            holdCount = 0;
        } else if (candidateCode == keyCode) {
            holdCount++;
            if (holdCount >= HOLD_COUNT) {
                int keyStep = currentStep;
                // assignKeyCode takes the step from its argument, and the startStep it calls
                // replaces currentStep with the DONE step in the same call.
                currentStep = 0;
                assignKeyCode(keyStep, candidateCode);
            }
        } else {
            // A different code replaces the candidate and restarts the count; if that code is
            // already assigned elsewhere, the candidate is dropped instead.
            if (isKeyAlreadyUsed(keyCode)) {
                candidateCode = -1;
                return true;
            }
            holdCount = 0;
            candidateCode = keyCode;
        }
        return true;
    }

    /**
     * 设定某个按键的 keyCode
     */
    private void assignKeyCode(int step, int keyCode) {
        // Maps the step being detected to the padInfo field it fills and to its DONE step. Stick
        // and trigger steps are absent because trackKeyCode is only reached in steps isButtonStep
        // accepts.
        int nextStep = -1;
        switch (step) {
            case STEP_KEY_LB:
                this.padInfo.keyCodeLB = keyCode;
                nextStep = STEP_KEY_LB_DONE;
                break;

            case STEP_KEY_RB:
                this.padInfo.keyCodeRB = keyCode;
                nextStep = STEP_KEY_RB_DONE;
                break;

            case STEP_KEY_THUMB_L:
                this.padInfo.keyCodeThumbL = keyCode;
                nextStep = STEP_KEY_THUMB_L_DONE;
                break;

            case STEP_KEY_THUMB_R:
                this.padInfo.keyCodeThumbR = keyCode;
                nextStep = STEP_KEY_THUMB_R_DONE;
                break;

            case STEP_KEY_SELECT:
                this.padInfo.keyCodeSelect = keyCode;
                nextStep = STEP_KEY_SELECT_DONE;
                break;

            case STEP_KEY_START:
                this.padInfo.keyCodeStart = keyCode;
                nextStep = STEP_KEY_START_DONE;
                break;

            case STEP_KEY_A:
                this.padInfo.keyCodeA = keyCode;
                nextStep = STEP_KEY_A_DONE;
                break;

            case STEP_KEY_B:
                this.padInfo.keyCodeB = keyCode;
                nextStep = STEP_KEY_B_DONE;
                break;

            case STEP_KEY_X:
                this.padInfo.keyCodeX = keyCode;
                nextStep = STEP_KEY_X_DONE;
                break;

            case STEP_KEY_Y:
                this.padInfo.keyCodeY = keyCode;
                nextStep = STEP_KEY_Y_DONE;
                break;

            default:
                break;
        }
        if (nextStep != -1) {
            /* 下一步骤 */
            startStep(nextStep);
        }
    }

    /**
     * 是否处于手柄按键阶段
     */
    private boolean isButtonStep() {
        // Stick and trigger steps are excluded because they are detected from motion events.
        if (currentStep == STEP_KEY_LB
            || currentStep == STEP_KEY_RB
            || currentStep == STEP_KEY_THUMB_L
            || currentStep == STEP_KEY_THUMB_R
            || currentStep == STEP_KEY_SELECT
            || currentStep == STEP_KEY_START
            || currentStep == STEP_KEY_A
            || currentStep == STEP_KEY_B
            || currentStep == STEP_KEY_X
            || currentStep == STEP_KEY_Y) {
            return true;
        }
        return false;
    }

    /**
     * Key 是否已经被使用了
     */
    private boolean isKeyAlreadyUsed(int keyCode) {
        // Compares against all ten button fields whatever the current step, and shows the
        // duplicate toast as a side effect.
        boolean repeat = padInfo.keyCodeLB == keyCode
            || padInfo.keyCodeRB == keyCode
            || padInfo.keyCodeSelect == keyCode
            || padInfo.keyCodeStart == keyCode
            || padInfo.keyCodeA == keyCode
            || padInfo.keyCodeB == keyCode
            || padInfo.keyCodeX == keyCode
            || padInfo.keyCodeY == keyCode
            || padInfo.keyCodeThumbL == keyCode
            || padInfo.keyCodeThumbR == keyCode;
        if (repeat) {
            showRepeatToast();
        }
        return repeat;
    }

    /**
     * Every motion event is logged before filtering; non-gamepad events return false so the caller
     * can handle them elsewhere.
     */
    public boolean handleMotionEvent(MotionEvent motionEvent) {
        logMotionEvent(motionEvent);
        if (GamePadInputFilter.isGamePadEvent(motionEvent)) {
            if (currentStep == 3) {
                handleGamepadMotion(motionEvent);
            } else {
                trackAxes(motionEvent);
            }
            return true;
        }
        return false;
    }

    private boolean handleGamepadMotion(MotionEvent motionEvent) {
        return gamepadHelper.dispatchMotionEvent(motionEvent);
    }

    /**
     * 收集超过阈值的摇杆轴并进行识别
     */
    private void trackAxes(MotionEvent motionEvent) {
        // Drops events arriving within 500 ms of the last evaluated sample, so sampling runs at
        // most about twice a second.
        if (SystemClock.uptimeMillis() - lastEventTime < 500L) {
            return;
        }
        if (!isAxisStep()) {
            return;
        }

        InputDevice device = motionEvent.getDevice();
        if (device == null) {
            return;
        }
        List<InputDevice.MotionRange> motionRanges = device.getMotionRanges();
        if (motionRanges == null) {
            return;
        }
        // Device identity is recorded even when the event later yields no valid sample.
        padInfo.deviceId = device.getDescriptor();
        padInfo.deviceName = device.getName();
        activeAxes.clear();

        // Only joystick-class ranges count. Trigger steps need an absolute value of at least 0.7,
        // while stick steps use 0.4 but only on axes whose range is 2, such as -1 to 1; readings
        // of exactly -1 are skipped. A stick pushed to 0.5 therefore counts in a stick step but
        // not in a trigger step.
        for (InputDevice.MotionRange motionRange : motionRanges) {
            if ((motionRange.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) == 0) {
                continue;
            }
            float value = motionEvent.getAxisValue(motionRange.getAxis());
            if (value == -1) {
                continue;
            }
            float minAxisValue = 0.7f;
            if (isRockerStep()) {
                if (motionRange.getRange() != 2f) {
                    continue;
                }
                minAxisValue = 0.4f;
            }

            if (Math.abs(value) >= minAxisValue) {
                activeAxes.add(motionRange.getAxis());
            }
        }

        // lastEventTime advances whenever a sample was evaluated, including conflict refusals, but
        // not when the axis count was wrong, so such events do not delay the next sample. With
        // HOLD_COUNT 3, confirming takes four evaluated samples at least 500 ms apart, about 1.5 s
        // of steady input.
        if (processActiveAxes()) {
            lastEventTime = SystemClock.uptimeMillis();
        }

    }

    /**
     * Diagnostic dump of every motion range of the event's device with its current value and
     * limits; it has no effect on detection.
     */
    private void logMotionEvent(MotionEvent motionEvent) {
        InputDevice device = motionEvent.getDevice();
        if (device == null) {
            return;
        }
        List<InputDevice.MotionRange> motionRanges = device.getMotionRanges();
        if (motionRanges == null) {
            return;
        }
        StringBuilder builder = new StringBuilder("logEvent:");
        for (InputDevice.MotionRange motionRange : motionRanges) {
            builder.append(" "
                + MotionEvent.axisToString(motionRange.getAxis())
                + " value:"
                + motionEvent.getAxisValue(motionRange.getAxis())
                + " Range:"
                + motionRange.getRange()
                + " Resolution:"
                + motionRange.getResolution()
                + " Fuzz:"
                + motionRange.getFuzz()
                + " Flat:"
                + motionRange.getFlat()
                + " Max:"
                + motionRange.getMax()
                + " Min:"
                + motionRange.getMin()
                + "\n");
        }
        Logger.log(TAG, builder.toString());
    }

    /**
     * 是否是摇杆或扳机键步骤
     */
    private boolean isAxisStep() {
        // Also decides the skip button visibility in updateStepUi.
        if (isRockerStep() || isTriggerStep()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否是左摇杆或右摇杆步骤
     */
    private boolean isRockerStep() {
        if (currentStep == STEP_LEFT_ROCKER
            || currentStep == STEP_RIGHT_ROCKER) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否是扳机键步骤
     */
    private boolean isTriggerStep() {
        if (currentStep == STEP_KEY_LT
            || currentStep == STEP_KEY_RT) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 根据当前是摇杆步骤还是扳机键步骤识别轴
     */
    private boolean processActiveAxes() {
        // Returns false for any other step, which keeps lastEventTime unchanged.
        if (isRockerStep()) {
            return processRockerAxes();
        }
        if (isTriggerStep()) {
            return processTriggerAxis();
        }
        return false;
    }

    /**
     * Same candidate and hold logic as trackKeyCode but on axis ids; the step needs exactly one
     * axis over threshold, so pulling a trigger while a stick is also deflected past 0.7 gives no
     * sample.
     */
    private boolean processTriggerAxis() {
        if (activeAxes.size() != 1) {
            return false;
        }
        // 记录新按键
        if (candidateCode == -1) {
            if (isAxisConflict(activeAxes.get(0))) {
                return true;
            }
            candidateCode = activeAxes.get(0);
            holdCount = 0;
        } else if (candidateCode == activeAxes.get(0)) {
            holdCount++;
            if (holdCount >= HOLD_COUNT) {
                int keyStep = currentStep;
                // Setting currentStep to 0 leaves the finished trigger step before startStep
                // installs its DONE step, in the same call.
                currentStep = 0;
                if (keyStep == STEP_KEY_LT) {
                    padInfo.axisLT = candidateCode;
                    startStep(STEP_KEY_LT_DONE);
                } else if (keyStep == STEP_KEY_RT) {
                    padInfo.axisRT = candidateCode;
                    startStep(STEP_KEY_RT_DONE);
                }
            }
        } else {
            if (isAxisConflict(activeAxes.get(0))) {
                candidateCode = -1;
                return true;
            }
            holdCount = 0;
            candidateCode = activeAxes.get(0);
        }
        return true;
    }

    /**
     * 处理摇杆轨迹
     */
    private boolean processRockerAxes() {
        // Both axes must be past 0.4 together, so the stick has to be pushed diagonally. Axes are
        // taken in the device's motion range order: the first is stored as the X axis and the
        // second as the Y axis.
        if (activeAxes.size() != 2) {
            return false;
        }

        // A candidate pair needs both halves set; the pair only counts as held when the same two
        // axes appear in the same order.
        if (candidateCode == -1 || candidateCodeY == -1) {
            //记录新按键
            if (isRockerPairConflict(activeAxes.get(0), activeAxes.get(1))) {
                return true;
            }
            holdCount = 0;
            candidateCode = activeAxes.get(0);
            candidateCodeY = activeAxes.get(1);
        } else if (candidateCode == activeAxes.get(0) && candidateCodeY == activeAxes.get(1)) {
            // 持续按住
            holdCount++;
            if (holdCount >= HOLD_COUNT) {
                int rockerStep = currentStep;
                currentStep = 0;
                if (rockerStep == STEP_LEFT_ROCKER) {
                    padInfo.axisRockerLX = candidateCode;
                    padInfo.axisRockerLY = candidateCodeY;
                    startStep(STEP_LEFT_ROCKER_DONE);
                } else if (rockerStep == STEP_RIGHT_ROCKER) {
                    padInfo.axisRockerRX = candidateCode;
                    padInfo.axisRockerRY = candidateCodeY;
                    startStep(STEP_RIGHT_ROCKER_DONE);
                }
            }
        } else {
            // 其它轴产生变化，将重新记录
            if (isRockerPairConflict(activeAxes.get(0), activeAxes.get(1))) {
                candidateCode = -1;
                candidateCodeY = -1;
                return true;
            }
            holdCount = 0;
            candidateCode = activeAxes.get(0);
            candidateCodeY = activeAxes.get(1);
        }
        return true;
    }

    private boolean isAxisConflict(int axis) {
        boolean conflict = isAxisAssigned(axis);
        if (conflict) {
            showRepeatToast();
        }
        return conflict;
    }

    /**
     * An axis owned by the other trigger or by any stick is refused; the current trigger's own
     * earlier value is exempt, so repeating a trigger step may pick the same axis again.
     */
    private boolean isAxisAssigned(int axis) {
        if (currentStep != STEP_KEY_LT) {
            if (axis == padInfo.axisLT) {
                return true;
            }
        }
        if (currentStep != STEP_KEY_RT) {
            if (axis == padInfo.axisRT) {
                return true;
            }
        }
        return axis == padInfo.axisRockerLX
            || axis == padInfo.axisRockerLY
            || axis == padInfo.axisRockerRX
            || axis == padInfo.axisRockerRY;
    }

    private boolean isRockerPairConflict(int axisX, int axisY) {
        boolean conflict = isRockerPairAssigned(axisX, axisY);
        if (conflict) {
            showRepeatToast();
        }
        return conflict;
    }

    /**
     * Either axis colliding with the other stick or with either trigger is refused; the current
     * stick's own earlier axes are exempt, as for triggers.
     */
    private boolean isRockerPairAssigned(int axisX, int axisY) {
        if (currentStep != STEP_LEFT_ROCKER) {
            if (axisX == padInfo.axisRockerLX
                || axisX == padInfo.axisRockerLY
                || axisY == padInfo.axisRockerLX
                || axisY == padInfo.axisRockerLY) {
                return true;
            }
        }
        if (currentStep != STEP_RIGHT_ROCKER) {
            if (axisX == padInfo.axisRockerRX
                || axisX == padInfo.axisRockerRY
                || axisY == padInfo.axisRockerRX
                || axisY == padInfo.axisRockerRY) {
                return true;
            }
        }
        return axisX == padInfo.axisLT
            || axisX == padInfo.axisRT
            || axisY == padInfo.axisLT
            || axisY == padInfo.axisRT;
    }

    /**
     * Posted to the view's queue so the toast is shown from the main thread, and dropped if the
     * fragment is no longer attached; the application context keeps it independent of the
     * activity.
     */
    private void showRepeatToast() {
        getView().post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(XApp.getAppContext(), R.string.handle_correcte_repeat, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 最后一步，完成所有确认工作
     */
    private void finishCorrection() {
        // Builds the device list for the live test: a stored entry with the same descriptor is
        // removed and padInfo appended, so gamepadHelper reads input with the newly detected
        // mapping. Nothing is persisted here; that happens only through saveGamepadInfo on the
        // complete button.
        testLayout.setVisibility(View.INVISIBLE);
        completeLayout.setVisibility(View.VISIBLE);
        List<GamePadInfo> listFromFile = KeyMapClient.getInstance().getGamePadInfos();
        if (listFromFile == null) {
            listFromFile = new ArrayList<>();
        }
        if (listFromFile.size() > 0) {
            GamePadInfo gamePadInfo = null;
            for (GamePadInfo info : listFromFile) {
                if (TextUtils.equals(info.deviceId, this.padInfo.deviceId)) {
                    gamePadInfo = info;
                    break;
                }
            }
            if (gamePadInfo != null) {
                listFromFile.remove(gamePadInfo);
            }
        }
        listFromFile.add(this.padInfo);
        gamepadHelper.setGamePadInfos(listFromFile);
    }

    /**
     * Mirrors a key's state onto its box, checked for ACTION_DOWN and unchecked for any other
     * action; returns false for codes without a box.
     */
    private boolean setKeyBoxChecked(KeyEvent keyEvent) {
        if (keyBoxes.containsKey(keyEvent.getKeyCode())) {
            CheckBox checkBox = keyBoxes.get(keyEvent.getKeyCode());
            checkBox.setChecked(keyEvent.getAction() == KeyEvent.ACTION_DOWN);
            View parent = (View) checkBox.getParent();
            parent.invalidate();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onCrossKeyEvent(int action, int keyX, int keyY) {
        Logger.info(TAG, "action: " + action + ",x: " + keyX + " , y: " + keyY);
        // keyX and keyY are handled as two separate key codes, with 0
        // meaning none. When a value changes, the previously shown key is released before the new
        // one is checked.
        if (action == KeyEvent.ACTION_DOWN) {
            // For example, sliding from up-left to up changes keyX from LEFT to 0, so the LEFT box
            // is unchecked while keyY stays UP and its box is left alone.
            if (keyX != lastKeyX) {
                if (lastKeyX != 0) {
                    setKeyBoxChecked(new KeyEvent(KeyEvent.ACTION_UP, lastKeyX));
                    lastKeyX = 0;
                }
                if (keyX != 0) {
                    lastKeyX = keyX;
                    setKeyBoxChecked(new KeyEvent(action, keyX));
                }
            }
            if (keyY != lastKeyY) {
                if (lastKeyY != 0) {
                    setKeyBoxChecked(new KeyEvent(KeyEvent.ACTION_UP, lastKeyY));
                    lastKeyY = 0;
                }
                if (keyY != 0) {
                    lastKeyY = keyY;
                    setKeyBoxChecked(new KeyEvent(action, keyY));
                }
            }
        } else {
            // Any non-down action releases both halves at once.
            if (lastKeyX != 0) {
                setKeyBoxChecked(new KeyEvent(KeyEvent.ACTION_UP, lastKeyX));
                lastKeyX = 0;
            }
            if (lastKeyY != 0) {
                setKeyBoxChecked(new KeyEvent(KeyEvent.ACTION_UP, lastKeyY));
                lastKeyY = 0;
            }
        }

        return true;
    }

    /**
     * Draws the left stick at its start point plus the deflection scaled by rockerRadius and
     * capped at it; the background switches to the idle ring on ACTION_UP and to the active ring
     * otherwise.
     */
    @Override
    public boolean onLeftStickEvent(int action, float x, float y, float scaleMin, float scaleMax, MotionEvent motionEvent) {
        RectF rockerRectF = computeRockerOffset(leftRockerStartX, leftRockerStartY, x, y, rockerRadius);
        // The position comes back as width and height because computeRockerOffset stores it as
        // right and bottom of a rect whose left and top are 0.
        leftRockerView.setX(rockerRectF.width());
        leftRockerView.setY(rockerRectF.height());
        if (action == KeyEvent.ACTION_UP) {
            leftRockerView.setBackgroundResource(R.drawable.bg_rocker_ring_min_n);
        } else {
            leftRockerView.setBackgroundResource(R.drawable.bg_rocker_ring_min);
        }
        return true;
    }

    @Override
    public boolean onRightStickEvent(int action, float x, float y, float scaleMin, float scaleMax, MotionEvent motionEvent) {
        RectF rockerRectF = computeRockerOffset(rightRockerStartX, rightRockerStartY, x, y, rockerRadius);
        rightRockerView.setX(rockerRectF.width());
        rightRockerView.setY(rockerRectF.height());
        if (action == KeyEvent.ACTION_UP) {
            rightRockerView.setBackgroundResource(R.drawable.bg_rocker_ring_min_n);
        } else {
            rightRockerView.setBackgroundResource(R.drawable.bg_rocker_ring_min);
        }
        return true;
    }

    /**
     * Triggers are drawn on the L2 and R2 boxes by wrapping the action in a synthetic KeyEvent,
     * reusing setKeyBoxChecked.
     */
    @Override
    public boolean onLeftTriggerEvent(int action, float leftTriggerValue, MotionEvent motionEvent) {
        return setKeyBoxChecked(new KeyEvent(action, KeyEvent.KEYCODE_BUTTON_L2));
    }

    @Override
    public boolean onRightTriggerEvent(int action, float rightTriggerValue, MotionEvent motionEvent) {
        return setKeyBoxChecked(new KeyEvent(action, KeyEvent.KEYCODE_BUTTON_R2));
    }

    @Override
    public boolean onKeyEvent(KeyEvent keyEvent) {
        return setKeyBoxChecked(keyEvent);
    }

    /**
     * 以起始点为圆心，按摇杆输入计算限制在半径范围内的新坐标，结果存放在返回值的宽高中
     */
    private RectF computeRockerOffset(float objectX, float objectY, float x, float y, int range) {
        // range scales the unit stick input to pixels: x 0.6, y 0.8 and range 50 give offsets 30
        // and 40, distance 50 and a result of start plus (30, 40).
        RectF rectF = new RectF();
        double radian = 0;
        double lrU = range * x;
        double tbU = range * y;
        if (y != 0) {
            // The angle is measured from the vertical axis; atan loses the sign of y, so the
            // factor j restores it. For x 0.6, y -0.8 and range 50: radian is -0.6435, j is -1,
            // len is 50, and the result is start plus (30, -40).
            radian = Math.atan(x / y);
        }
        double distance = Math.sqrt(Math.pow(lrU, 2d) + Math.pow(tbU, 2d));
        double x0 = lrU;
        int j = tbU >= 0 ? 1 : -1;
        double len = range;
        double scaledX = 0;
        double scaledY = 0;
        // Distance is capped at range: x 1, y 1 and range 50 give distance 70.7, len 50 and an
        // offset of about (35.4, 35.4), keeping the drawn stick within its radius.
        if (distance > range) {
            len = range;
        } else {
            len = distance;
        }
        // With y 0 the angle is undefined, so the horizontal offset range * x is used directly; x
        // 1 gives start plus range.
        if (y == 0) {
            scaledX = objectX + x0;
            scaledY = objectY;
        } else {
            scaledX = objectX + Math.sin(radian) * len * j;
            scaledY = objectY + len * Math.cos(radian) * j;
        }

        Rect rect = ConvertUtils.getScreenRect(this.getContext());
        // Only the right and bottom screen edges are clamped, to 5 px inside the screen.
        scaledX = scaledX >= rect.width() ? rect.width() - 5 : scaledX;
        scaledY = scaledY >= rect.height() ? rect.height() - 5 : scaledY;
        rectF.set(0, 0, (float) scaledX, (float) (scaledY));
        return rectF;
    }

    /**
     * 弹出重置提示对话框
     */
    private void showResetDialog() {
        // Confirming clears padInfo and restarts from the left stick step; cancel only dismisses
        // the dialog.
        final DialogFactoryLib.LaunchAppPromptDialog dialog = DialogFactoryLib.createPromptDialog(getContext());
        dialog.setMessage(R.string.handle_correcte_reset_prompt);
        dialog.setPositiveButton(R.string.handle_correcte_reset, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                padInfo.clear();
                startStep(STEP_LEFT_ROCKER);
            }
        });
        dialog.setNegativeButton(R.string.dialog_device_prepare_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
