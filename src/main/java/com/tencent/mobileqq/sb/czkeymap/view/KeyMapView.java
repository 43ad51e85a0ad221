/*
 * Builds and manages the on-screen key-mapping overlay. It turns KeyInfo records, or a type plus a
 * drop point, into child views, places them after layout, and keeps them in views, the list that
 * every bulk operation walks. Each child's defaultState records the mode it belongs to, and
 * visibility, lookups and removal compare it with controller.getCurrentMode(). Direction keys of
 * types 1 to 4 share CompassView instances cached per mode, so several direction records can land
 * on one compass. The controller must be set through setSettingViewStateListener before any child
 * is created, because creation, placement, touch dispatch and removal all call it without a null
 * check.
 */
package com.tencent.mobileqq.sb.czkeymap.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.mobileqq.sb.convert.log.Logger;
import com.tencent.mobileqq.sb.czkeymap.R;
import com.tencent.mobileqq.sb.czkeymap.SettingViewController;
import com.tencent.mobileqq.sb.czkeymap.SettingViewControllerImpl;
import com.tencent.mobileqq.sb.czkeymap.ViewManager;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyInfo;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyPosInfo;
import com.tencent.mobileqq.sb.czkeymap.utils.KeyDisplayUtils;
import com.tencent.mobileqq.sb.czkeymap.utils.KeyTypeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyMapView extends RelativeLayout implements View.OnClickListener, SightView.OnSightViewInfoChangeListener {
    /**
     * Set only through setSettingViewStateListener, and dereferenced without a null check by most
     * methods here.
     */
    private SettingViewController controller = null;

    // 用一个 list 来存放 baseview，方便操作
    private ArrayList<BaseView> views = new ArrayList<>();
    /**
     * The child currently in edit state. setFocusView hides the previous child's edit state when
     * it swaps this, and onViewRemoved clears it when that child leaves the layout.
     */
    private BaseView focusedView;

    // CompassView 缓存（按 mode 分组）
    private Map<Integer, List<CompassView>> compassViewsByMode = new HashMap<>();

    /**
     * Remembered so that a later setAllViewShowMode(true) applies either the controller alpha or
     * 0, whichever matches the last setViewsAlphaEnabled call.
     */
    private boolean alphaEnabled = true;
    /**
     * Holds the last value given to setViewsAlphaActive, so that a repeated call with the same
     * value returns early without touching any child.
     */
    private boolean alphaActive = true;

    private Context context;

    public static final String TAG = "KeyMapView";

    /**
     * Crosshair lines from the inflated layout, moved by setCrosshairPosition.
     */
    private View verticalLine;
    private View horizontalLine;

    public KeyMapView(@NonNull Context context) {
        this(context, null);
    }

    public KeyMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflating into this makes the layout's own children the first children here. Their clicks on
     * touch_view reach onClick, which clears focus and tips.
     */
    public KeyMapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.key_map_view, this);

        verticalLine = findViewById(R.id.vertical_line);
        horizontalLine = findViewById(R.id.horizontal_line);

        findViewById(R.id.touch_view).setOnClickListener(this);
    }

    /**
     * (-1, -1) hides both lines. Otherwise only the vertical line's X and the horizontal line's Y
     * change, so the two lines cross at (x, y).
     */
    public void setCrosshairPosition(float x, float y) {
        if(x == -1 && y == -1) {
            verticalLine.setVisibility(GONE);
            horizontalLine.setVisibility(GONE);
            return;
        }

        verticalLine.setVisibility(VISIBLE);
        horizontalLine.setVisibility(VISIBLE);

        verticalLine.setX(x);
        horizontalLine.setY(y);
    }


    /**
     * 创建或复用 CompassView
     */
    public BaseView addCompassView(KeyInfo keyInfo, int mode) {
        // Reuses a compass of this mode that is not complete and lacks this direction. Otherwise
        // it creates and positions a new one from the record's stored point. In both cases the
        // direction is registered on it and the key data is applied.
        Logger.debug(TAG, "addCompassView mode" + mode + " mCurrentRatio: " + SettingViewControllerImpl.currentRatio + ", info: " + keyInfo);

        int type = keyInfo.type;
        // Example: records of types 1, 2 and 1 arrive in that order. The second shares the first's
        // compass, and the third finds type 1 taken, so it gets a new compass.
        BaseView targetView = findReusableCompassView(keyInfo, mode);

        // 如果找不到可复用的，就新建一个
        if (targetView == null) {
            Point point = new Point(0, 0);
            // False means the record has no entry for the current or the default ratio, so null is
            // returned before any view exists.
            boolean computeResult = computePosition(keyInfo, point);
            if (!computeResult) return null;

            // For types 1 to 4 this always builds a new CompassView, already added to the layout
            // and invisible until positionView's posted placement runs.
            BaseView newView = createViewByType(type, mode);
            if (newView == null) { return null;}
            newView.setController(controller);
            positionView(newView, mode, point.x, point.y);

            // 注册到缓存
            List<CompassView> cache = compassViewsByMode.get(mode);
            // A new list must be put into the map. The put also runs for an existing list, which
            // leaves the map unchanged.
            if (cache == null) {
                cache = new ArrayList<>();
            }
            cache.add((CompassView) newView);
            compassViewsByMode.put(mode, cache);
            ((CompassView) newView).initCompass();

            // Posted after positionView's own post, so placement runs first with the unscaled
            // size. Scaling about the view's default centre pivot then keeps the centre on the
            // stored point.
            newView.post(() -> {
                int w = newView.getWidth();
                // If the width is still 0 when this runs, scaling is skipped and the view keeps
                // its natural size.
                if (w == 0) return; // 未准备好

                // The pixel radius is multiplied by the view's touchScale, unless radiusRatio is
                // set. In that case the radius becomes that fraction of the real screen width, for
                // example 0.05 on 1920 gives 96.
                float buttonSize = keyInfo.radius * newView.touchScale;
                if (keyInfo.radiusRatio != 0.0f) {
                    DisplayMetrics display = new DisplayMetrics();
                    KeyDisplayUtils.fillRealMetrics(context.getApplicationContext(), display);
                    buttonSize = display.widthPixels * keyInfo.radiusRatio;
                }

                // 拉伸为实际尺寸，最小缩放为 0.5
                float scale = Math.max(0.5f, buttonSize * 2 / w);
                newView.setScaleX(scale);
                newView.setScaleY(scale);
            });
            targetView = newView;
        }

        // 按键 ID 映射
        int keyResId = -1;
        // Types 1 to 4 map to the left, up, right and down slots. Any other type leaves -1.
        switch (type) {
            case 1: keyResId = R.id.left; break;
            case 2: keyResId = R.id.up; break;
            case 3: keyResId = R.id.right; break;
            case 4: keyResId = R.id.down; break;
        }

        ((CompassView) targetView).setFocusedResID(keyResId);
        ((CompassView) targetView).addType(type);
        targetView.setKeyInfo(keyInfo.keyName, keyInfo.modifier, keyInfo.keyCode);
        return targetView;
    }

    /**
     * 查找可复用的方向键（未填满 + 尚未包含指定KeyType）
     */
    private BaseView findReusableCompassView(KeyInfo info, int mode) {
        // Returns the first cached compass in creation order that is neither complete nor already
        // holding this direction. It returns null when the mode has no cache or an empty one.
        List<CompassView> cache = compassViewsByMode.get(mode);
        if (cache == null || cache.size() <= 0) {
            return null;
        }

        for (CompassView view : cache) {
            if (view.isComplete()) {
                continue;
            }

            // 检查该方向是否已被占用
            if (view.containsType(info.type)) {
                continue;
            }

            return view;
        }

        return null;
    }

    /**
     * Creates the child for a type number, or returns null for an unknown type. Types 20, 6, 7, 8,
     * 5 and 30 are one per mode: an existing view of that type and mode is returned as is,
     * skipping the registration steps below. The other types always get a fresh view.
     */
    private BaseView createViewByType(int type, int mode) {
        BaseView targetView;
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
                targetView = new CompassView(context);
                break;
            case 9:
                targetView = new FireView(context);
                break;
            case 0:
                targetView = new KeyView(context);
                break;
            case 12:
                targetView = new SmartView(context);
                break;
            case 20:
                // 单例
                targetView = findViewByTypeAndMode(20, mode);
                // An existing view returned here is not added again and is not refocused. Callers
                // still reposition it and overwrite its defaultState.
                if (targetView != null) {
                    return targetView;
                }
                targetView = new SmartView(context, true);
                break;
            case 6:
                // 单例
                targetView = findViewByTypeAndMode(6, mode);
                if (targetView != null) {
                    return targetView;
                }
                targetView = new JoystickView(context, 6);
                break;
            case 7:
                // 单例
                targetView = findViewByTypeAndMode(7, mode);
                if (targetView != null) {
                    return targetView;
                }
                targetView = new JoystickView(context, 7);
                break;
            case 8:
                // 单例
                targetView = findViewByTypeAndMode(8, mode);
                if (targetView != null) {
                    return targetView;
                }
                targetView = new MouseView(context);
                break;
            case 5:
                // 单例
                targetView = findViewByTypeAndMode(5, mode);
                if (targetView != null) {
                    return targetView;
                }
                targetView = new CrossView(context);
                break;
            case 30:
                // 单例
                targetView = findViewByTypeAndMode(30, mode);
                if (targetView != null) {
                    return targetView;
                }
                targetView = new VisualAngleView(context);
                break;
            case 10:
                targetView = new SightView(context);
                break;
            case 31:
                targetView = new SmartBackpackView(context);
                break;

            default:
                return null;
        }

        targetView.setController(controller);
        // INVISIBLE rather than GONE keeps the view in layout, so the posted code in positionView
        // and the stretch logic can read its real width and height.
        targetView.setVisibility(INVISIBLE);

        // This overload calls controller.markConfigChanged(), and initViewFocus below reads the controller.
        // The controller must be set before any view is created.
        addView(targetView);
        KeyDisplayUtils.hideSystemUi(targetView);
        // Adding to views before any lookup is what lets findViewByType and findViewByTypeAndMode
        // find the view for the singleton checks.
        views.add(targetView);
        initViewFocus(targetView);

        return targetView;
    }

    /**
     * The new view takes focus and shows its edit state only while the controller reports the
     * keyboard visible. A SightView also reports info changes back here, and onInfoChanged
     * forwards them to controller.updateView.
     */
    private void initViewFocus(BaseView view) {
        if (controller.isKeyboardVisible()) {
            setFocusView(view);
            view.showEditState();
        }

        if(view instanceof SightView) {
            ((SightView)view).setOnSightViewInfoChangeListener(this);
        }
    }

    /**
     * Generic path for restoring a saved non-compass record. It returns null when no ratio entry
     * matches or the type is unknown.
     */
    public BaseView addBaseView(KeyInfo keyInfo, int mode) {
        Logger.debug("12345", "addBaseView mode: " + mode + " mCurrentRatio: " + SettingViewControllerImpl.currentRatio + ",keyinfo: " + keyInfo + ",type: " + keyInfo.type);
        Point point = new Point(0, 0);
        boolean computeResult = computePosition(keyInfo, point);
        if (!computeResult) return null; // 没有坐标点直接返回

        BaseView targetView = createViewByType(keyInfo.type, mode);
        if (targetView == null) { return null; }
        targetView.setController(controller);
        positionView(targetView, mode, point.x, point.y);

        // A non-empty formatted name replaces keyName on the caller's KeyInfo object itself, not
        // on a copy.
        String displayName = KeyDisplayUtils.formatKeyCodes(keyInfo.keyCode, keyInfo.modifier);
        if(!TextUtils.isEmpty(displayName)) {
            keyInfo.keyName = displayName;
        }

        targetView.setKeyInfo(keyInfo.keyName, keyInfo.modifier, keyInfo.keyCode);
        return targetView;
    }

    /**
     * Adds a view of a given type at a drop point. Passing (-1, -1) lets positionView search for a
     * free spot.
     */
    public BaseView addBaseViewByType(int type, int x, int y) {
        // On this path only, types 6, 7, 5, 9 and 10 are limited to one per current mode. A
        // duplicate shows a toast naming the type and returns null.
        boolean needCheckUnique = type == 6
                || type == 7
                || type == 5
                || type == 9
                || type == 10;
        if(needCheckUnique && findViewByType(type) != null) {
            String msg = getViewTitle(type);
            if (!TextUtils.isEmpty(msg)) {
                controller.showToast(context.getResources().getString(R.string.view_exist, msg));
            }
            return null;
        }

        BaseView targetView = createViewByType(type, controller.getCurrentMode());
        if (targetView == null) { return null; }
        positionView(targetView, controller.getCurrentMode(), x, y);

        // 初始化添加十字键时 将 wasd 默认位置都装载进去
        if (KeyTypeUtils.isCompassType(type)) {
            CompassView compassView = (CompassView) targetView;
            compassView.setFocusedResID(R.id.left);
            canPlaceView(compassView, "A", 0, 29);

            compassView.setFocusedResID(R.id.up);
            canPlaceView(compassView, "W", 0, 51);

            compassView.setFocusedResID(R.id.right);
            canPlaceView(compassView, "D", 0, 32);

            compassView.setFocusedResID(R.id.down);
            canPlaceView(compassView, "S", 0, 47);
        }

        return targetView;
    }

    /**
     * Returns false when the key is blocked by the sight or there is no controller. Otherwise it
     * returns whatever controller.addButton reports.
     */
    private boolean canPlaceView(BaseView compassView, String keyName, int modifier, int keyCode) {
        boolean pass = isSightKeyBlocked(keyCode, modifier);
        if (pass) {
            return false;
        }

        if(controller != null) {
            return controller.addButton(compassView, keyName, modifier, keyCode);
        }

        return false;
    }

    /**
     * 编辑状态下如果设置了准镜，就拦截键码 107（无修饰键）
     */
    public boolean isSightKeyBlocked(int keyCode, int modifier) {
        // All four conditions must hold. Because findViewByType checks only the current mode, a
        // sight in another mode does not block the key.
        return controller.isHandlePreciseAim()
                && findViewByType(10) != null
                && keyCode == 107
                && modifier == 0;
    }


    /**
     * Same scaling as addCompassView but for single views, and unlike addBaseView it leaves
     * keyName unformatted.
     */
    public BaseView addBaseStretchView(KeyInfo keyInfo, int mode) {
        Logger.debug(TAG, "addBaseStretchView mode" + mode + " mCurrentRatio: " + SettingViewControllerImpl.currentRatio + ", info: " + keyInfo);
        Point point = new Point(0, 0);
        boolean computeResult = computePosition(keyInfo, point);
        if (!computeResult) return null; // 没有坐标点直接返回

        BaseView targetView = createViewByType(keyInfo.type, mode);
        if (targetView == null) { return null; }

        targetView.setController(controller);
        positionView(targetView, mode, point.x, point.y);

        // 拉伸
        targetView.post(() -> {
            int w = targetView.getWidth();
            if (w == 0) return; // 未准备好

            float buttonSize = keyInfo.radius * targetView.touchScale;
            if (keyInfo.radiusRatio != 0.0f) { // 优先使用比例来计算
                DisplayMetrics display = new DisplayMetrics();
                KeyDisplayUtils.fillRealMetrics(context.getApplicationContext(), display);
                buttonSize = display.widthPixels * keyInfo.radiusRatio;
            }

            // 拉伸为实际尺寸，最小缩放为 0.5
            float scale = Math.max(0.5f, buttonSize * 2 / w);
            targetView.setScaleX(scale);
            targetView.setScaleY(scale);
        });

        targetView.setKeyInfo(keyInfo.keyName, keyInfo.modifier, keyInfo.keyCode);
        return targetView;
    }

    /**
     * defaultState is set at once so that mode lookups see the view immediately. Placement is
     * posted so that it runs after layout, when width, height and scale are known.
     */
    private void positionView(BaseView targetView, int defaultState, int pointX, int pointY) {
        if (targetView == null) {
            return;
        }
        targetView.defaultState = defaultState;
        targetView.post(() -> {
            int realX;
            int realY;

            if ((pointX == -1 && pointY == -1)) {
                Rect freeSpot = findFreeRect(targetView.getWidth(), targetView.getHeight());
                realX = freeSpot.left;
                realY = freeSpot.top;
            } else {
                // 坐标点为中心点，换算为左上角
                realX = (int) (pointX - targetView.getWidth() * targetView.getScaleX() / 2.0F);
                realY = (int) (pointY - targetView.getHeight() * targetView.getScaleY() / 2.0F);
            }

            targetView.setX(realX);
            targetView.setY(realY);

            // Only views of the current mode become visible, and the others stay INVISIBLE.
            targetView.setVisibility(defaultState == controller.getCurrentMode() ? VISIBLE : INVISIBLE);
            // Outside edit mode this also hides every stretch view and sight of the current mode,
            // not just this one.
            if (!controller.isKeyboardVisible()) {
                targetView.hideDeleteButton();
                setStretchViewsVisibility(false);
            }
        });
    }

    /**
     * Scans candidate positions from the top-left in 50-pixel steps, left to right and then down.
     * It returns the first width by height rect that overlaps no visible current-mode child and
     * not the controller's bounds.
     */
    private Rect findFreeRect(int width, int height) {
        DisplayMetrics display = new DisplayMetrics();

        KeyDisplayUtils.fillRealMetrics(context.getApplicationContext(), display);

        List<Rect> occupiedRects =  new ArrayList<Rect>();

        for (BaseView view: views) {

            if(view.getVisibility() == VISIBLE
                    && view.defaultState == controller.getCurrentMode()) {
                // Occupied areas use each child's position with its unscaled width and height.
                occupiedRects.add(new Rect((int)view.getX(), (int)view.getY(), (int)view.getX() + view.getWidth(), (int)view.getY() + view.getHeight()));
            }
        }

        Rect navigator = controller.getBounds();

        occupiedRects.add(navigator);

        int threshold = 50;
        int bottom = display.heightPixels - threshold;

        Rect newRect = new Rect(0, 0, width, height);
        while (true) {
            if (!intersectsAny(newRect, occupiedRects)) {
                break;
            }
            // Example on a 1080-wide screen with a 100-wide view: x steps 0, 50 and onward until x
            // = 1000 gives right = 1100, which wraps back to x = 0 one step lower.
            newRect.offset(threshold, 0);

            if (newRect.right > display.widthPixels) {
                newRect.offsetTo(0, newRect.top + threshold);
            }

            // Once the top passes 50 pixels above the screen bottom, the search stops and returns
            // the origin even if that spot is occupied.
            if (newRect.top > bottom) {
                newRect.offsetTo(0, 0);
                break;
            }
        }

        return newRect;
    }


    /**
     * Touches only current-mode children that are BaseStretchView instances or of type 10,
     * switching them between VISIBLE and GONE. Showing them also shows their delete buttons.
     */
    public void setStretchViewsVisibility(boolean show) {
        for (BaseView baseView: views) {

            if (baseView.defaultState == controller.getCurrentMode()) {
                if (baseView instanceof BaseStretchView) {
                    baseView.setVisibility(show ? VISIBLE : GONE );
                    if (show) {
                        baseView.showDeleteButton();
                    }
                } else if (baseView.type == 10) {
                    // 处理专门的准镜
                    baseView.setVisibility(show ? VISIBLE : GONE );
                    if (show) {
                        baseView.showDeleteButton();
                    }
                }

            }

        }
    }

    private boolean intersectsAny(Rect a, List<Rect> others) {
        for (Rect other : others) {
            // Rect.intersects needs strict overlap, so a candidate that only touches an occupied
            // edge counts as free.
            if (Rect.intersects(other, a) || other.contains(a)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the first KeyPosInfo whose ratio equals currentRatio, or else the first that equals
     * defaultRatio. It scales those fractions by the real screen size, for example (0.25, 0.5) on
     * 2400 by 1080 gives (600, 540). It returns false with p untouched if neither ratio matches.
     */
    private boolean computePosition(KeyInfo keyInfo, Point p) {
        DisplayMetrics display = new DisplayMetrics();
        KeyDisplayUtils.fillRealMetrics(context.getApplicationContext(), display);

        boolean isSettedPosition = false;
        for (KeyPosInfo r: keyInfo.keyPosList) {
            if (TextUtils.equals(SettingViewControllerImpl.currentRatio, r.ratio)) {
                p.x = (int) (r.x * display.widthPixels);
                p.y = (int) (r.y * display.heightPixels);
                isSettedPosition = true;
                break;
            }
        }

        // 如果找不到就拿默认的位置，作为参照
        if (!isSettedPosition) {
            for (KeyPosInfo r: keyInfo.keyPosList) {
                if (TextUtils.equals(SettingViewControllerImpl.defaultRatio, r.ratio)) {
                    p.x = (int) (r.x * display.widthPixels);
                    p.y = (int) (r.y * display.heightPixels);
                    isSettedPosition = true;
                    break;
                }
            }
        }
        return isSettedPosition;
    }

    /**
     * An empty result makes addBaseViewByType skip the toast.
     */
    private String getViewTitle(int type) {
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
                return getResources().getString(R.string.tv_compass);
            case 6:
                return getResources().getString(R.string.tv_joystick_left);
            case 7:
                return getResources().getString(R.string.tv_joystick);
            case 5:
                return getResources().getString(R.string.tv_cross);
            case 10:
                return getResources().getString(R.string.tv_sight);
            case 9:
                return getResources().getString(R.string.tv_fire);
            default:
                return "";
        }
    }

    /**
     * Leaves edit mode: it drops focus, switches every child to its game look and hides the
     * stretch views.
     */
    public void resetViews() {
        clearFocusedView();
        setBackgroundMode(false);
        setStretchViewsVisibility(false);
    }

    public void setVisibilityByMode(int mode) {
        for (BaseView baseView: views) {

            baseView.setVisibility(baseView.defaultState != mode ? INVISIBLE : VISIBLE);
        }
    }

    /**
     * Both branches switch the children to the game look. When the floating window is not
     * focusable, all alphas are then forced to 0, overriding the alpha just applied.
     */
    public void setBackgroundMode(boolean forceNoInputMode) {
        setBackground(null);

        if(!ViewManager.getInstance().isFloatFocusable()) {
            setAllViewShowMode(true);
            setAllViewAlpha(0f);
        } else {
            setAllViewShowMode(true);
        }
    }

    // 控制整体状态
    public void setAllViewShowMode(boolean isGaming) {
        for (BaseView baseView : views) {
            if (isGaming) { // 游戏模式
                baseView.hideDeleteButton();
                if(alphaEnabled) {
                    baseView.setAlpha(controller.getKeyAlpha());
                } else {
                    baseView.setAlpha(0f);
                }
            } else {
                baseView.showDeleteButton();
                baseView.setAlpha(1f);

            }
        }
    }

    /**
     * Stores the flag and applies it at once to every child, whatever its mode.
     */
    public void setViewsAlphaEnabled(boolean enable) {
        alphaEnabled = enable;
        for (BaseView baseView : views) {
            if(enable) {
                baseView.setAlpha(controller.getKeyAlpha());
            } else {
                baseView.setAlpha(0f);
            }
        }
    }

    public void setViewsAlphaActive(boolean active) {
        if(alphaActive == active) {
            return;
        }
        alphaActive = active;

        for (BaseView baseView : views) {
            if(active) {
                baseView.setAlpha(controller.getKeyAlpha());
            } else {
                baseView.setAlpha(0f);
            }
        }
    }


    /**
     * Enters edit mode: it sets the setting background, gives every child its edit look and shows
     * the current-mode stretch views.
     */
    public void enterEditMode() {
        setBackgroundResource(R.color.color_setting_background);
        setAllViewShowMode(false);
        setStretchViewsVisibility(true);
    }

    public void removeCurrentModeViews() {
        // Iterates over a copy because each removeView reaches onViewRemoved, which deletes from
        // views during the loop.
        ArrayList<BaseView> oldviews = new ArrayList<>();
        oldviews.addAll(views);

        for (BaseView baseView: oldviews) {
            if (baseView.defaultState == controller.getCurrentMode()) {
                removeView(baseView);
            }
        }
    }

    public void setAllViewsEnabled(boolean enable) {
        int count = views.size();
        for (int i = 0; i < count; i++) {
            views.get(i).setEnabled(enable);
        }
    }

    /**
     * A compass contributes all its per-direction records, and any other child contributes its
     * single record if present. Order follows creation order in views.
     */
    public List<KeyInfo> getKeyInfosByMode(int mode) {
        List<KeyInfo> getKeyInfos = new ArrayList<>();

        ArrayList<BaseView> oldviews = new ArrayList<>();
        oldviews.addAll(views);

        for (BaseView baseView: oldviews) {
            if (baseView.defaultState != mode) continue;
            if (baseView instanceof CompassView) {
                List<KeyInfo> list = ((CompassView) baseView).getKeyInfoList();
                if(list != null) {
                    getKeyInfos.addAll(list);
                }
            } else {
                KeyInfo mKeyInfo = baseView.getKeyInfo();
                if (mKeyInfo != null) {
                    getKeyInfos.add(mKeyInfo);
                }
            }
        }

        return getKeyInfos;
    }

    public void setAllViewAlpha(float alpha) {
        for (BaseView baseView : views) {
            baseView.setAlpha(alpha);
        }
    }

    public boolean isCompassFocused() {
        return focusedView instanceof CompassView;
    }

    /**
     * True only for the five listed classes. It is false when nothing is focused or when the
     * focused view is of any other kind.
     */
    public boolean isFocusedInteractive() {
        if (focusedView == null) {
            return false;
        }

        return focusedView instanceof KeyView
                || focusedView instanceof SmartView
                || focusedView instanceof CompassView
                || focusedView instanceof VisualAngleView
                || focusedView instanceof SmartBackpackView;
    }

    public BaseView getFocusedView() {
        return focusedView;
    }

    public boolean hasViewOfType(int type) {
        return findViewByType(type) != null;
    }

    // 查找当前模式的单例view
    public BaseView findViewByType(int type) {
        // Returns the first match in creation order among current-mode children, or null.
        for (BaseView baseView : views) {
            if (baseView.type == type && baseView.defaultState == controller.getCurrentMode()) {
                return baseView;
            }
        }
        return null;
    }

    // 查找指定模式下的view
    public BaseView findViewByTypeAndMode (int type, int mode) {
        // Like findViewByType but for an explicit mode, which createViewByType uses for its
        // one-per-mode types.
        for (BaseView baseView : views) {
            if (baseView.type == type && baseView.defaultState == mode) {
                return baseView;
            }
        }
        return null;
    }

    /**
     * Swapping hides the old view's edit state. The controller is notified and focus is requested
     * even when the same view is passed again.
     */
    public void setFocusView(BaseView baseViewSelected) {
        if (focusedView != baseViewSelected) {
            if (focusedView != null) {
                focusedView.hideEditState();
            }
            focusedView = baseViewSelected;
        }


        if (controller != null) {
            controller.addView(focusedView);
        }
        if (focusedView != null) {
            focusedView.requestFocus();
        }
    }

    /**
     * Unlike setFocusView, this does not notify the controller.
     */
    public void clearFocusedView() {
        if (focusedView != null) {
            focusedView.hideEditState();
            focusedView = null;
        }
    }

    public void setSettingViewStateListener(SettingViewController stateListener) {
        controller = stateListener;
    }

    /**
     * Every BaseView child gets bindViews once it is attached, whichever add method was used.
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);

        if(child instanceof BaseView) {
            ((BaseView)child).bindViews();
        }
    }

    @Override
    public void onInfoChanged(BaseView baseView) {
        controller.updateView(baseView);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch event hides the tips before it is dispatched.
        controller.hideTips();
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void addView(View child) {
        super.addView(child);

        controller.markConfigChanged();
    }

    /**
     * Clears everything tied to a removed BaseView: focus, its entry in views, any compass cache
     * lists holding it, then the controller's change flag and its own record.
     */
    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (!(child instanceof BaseView)) {
            return;
        }

        if (focusedView != null && focusedView == child) {
            focusedView.hideEditState();
            focusedView = null;
        }
        if (views.contains(child)) {
            views.remove(child);
        }

        // 清理CompassView缓存
        if (child instanceof CompassView && compassViewsByMode.size() > 0) {
            for (List<CompassView> cache : compassViewsByMode.values()) {
                if (cache.contains(child)) {
                    cache.remove(child);
                }
            }
        }

        controller.markConfigChanged();

        if(controller != null) {
            controller.removeView((BaseView) child);
        }
    }

    /**
     * A tap on the empty touch_view area clears focus and tips.
     */
    @Override
    public void onClick(View v) {
        clearFocusedView();
        controller.hideTips();
    }


    /**
     * Picks the nearest focusable leaf on the requested side, measured between top-left screen
     * positions. If none exists, it returns the parent view group.
     */
    @Override
    public View focusSearch(View currentFocus, int direction) {
        if (currentFocus != null) {

            int[] loc = new int[2];
            currentFocus.getLocationOnScreen(loc);
            // These are the top-left screen coordinates reported by getLocationOnScreen, not the
            // centre.
            float centerX = loc[0];
            float centerY = loc[1];

            List<View> allFocusable = collectFocusableViews(this);

            float minDistance = Float.MAX_VALUE;
            View nextFocus = null;

            for (View v : allFocusable) {
                if (v == currentFocus) continue;

                v.getLocationOnScreen(loc);
                float vx = loc[0];
                float vy = loc[1];

                boolean matchDirection = false;
                // Each direction compares only one axis. From (100, 100), FOCUS_RIGHT accepts
                // (300, 100) at distance 200 over (150, 400) at about 304. FOCUS_DOWN rejects
                // (300, 100) because its y is not greater.
                switch (direction) {
                    case FOCUS_DOWN:
                        matchDirection = vy > centerY;
                        break;
                    case FOCUS_UP:
                        matchDirection = vy < centerY;
                        break;
                    case FOCUS_LEFT:
                        matchDirection = vx < centerX;
                        break;
                    case FOCUS_RIGHT:
                        matchDirection = vx > centerX;
                        break;
                }

                if (!matchDirection) continue;

                float dist = distance(centerX, centerY, vx, vy);
                if (dist < minDistance) {
                    minDistance = dist;
                    nextFocus = v;
                }
            }

            if (nextFocus != null) {
                return nextFocus;
            }
            // 该方向上没有候选，交给父布局
            return (ViewGroup)getParent();
        }

        return super.focusSearch(currentFocus, direction);
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float dx = Math.abs(x2 - x1);
        float dy = Math.abs(y2 - y1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Depth-first walk that returns visible, focusable leaf views only. A view group is never
     * returned itself, and an invisible group hides its whole subtree.
     */
    public List<View> collectFocusableViews(View root) {
        if (!(root instanceof ViewGroup)) {
            List<View> list = new ArrayList<>();

            if (root.getVisibility() == VISIBLE && root.isFocusable()) {
                list.add(root);
            }

            return list;
        }

        List<View> result = new ArrayList<>();
        ViewGroup group = (ViewGroup) root;

        if (group.getVisibility() != VISIBLE) return result;

        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            result.addAll(collectFocusableViews(child));
        }

        return result;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // 忽略配置变化，不调用父类实现
    }
}
