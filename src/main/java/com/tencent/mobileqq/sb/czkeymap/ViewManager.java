/*
 * Central switchboard for the overlay windows, reached as one lazily built instance that holds
 * only the application context. Every call that adds or removes a window goes through runOnMain,
 * so calls arriving on binder threads are queued on the main looper and calls already on it run at
 * once. Opening the overlay builds the editor first and then the float window that reads it.
 * Closing tears the windows down in the reverse order. The focus flag mirrors the float window's
 * own focus state and is pushed to the editor, the drop bar and the service on each toggle. The
 * hidden-package list lives in private shared preferences, keyed by the running game's package.
 */
package com.tencent.mobileqq.sb.czkeymap;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tencent.mobileqq.sb.czkeymap.view.FloatView;
import com.tencent.mobileqq.sb.czkeymap.view.KeyMappingDragView;

import java.util.HashSet;
import java.util.Set;

/**
 * Owns the overlay windows shown over a running game: the floating handle (FloatView), its drop
 * bar (KeyMappingDragView), the key-map editor (SettingViewControllerImpl) and the mouse pointer.
 * The key-map service routes its show and mouse calls here. Float focusable means the float
 * window takes the game's input, that is, key mapping is on.
 */
public class ViewManager {
    /**
     * Preferences file name and key for the set of game packages the user chose to hide the
     * overlay for.
     */
    private static final String PREFS_NAME = "keymap_view_manager";
    private static final String KEY_HIDDEN_PACKAGES = "hidden_packages";

    private final Context context;
    private final WindowManager windowManager;
    /**
     * Bound to the main looper, so posted window work always runs on the UI thread whatever thread
     * posted it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until the overlay is first shown, and set back to null when it is torn down; most
     * methods below return early while it is null.
     */
    private SettingViewController controller;
    private FloatView floatView;
    private KeyMappingDragView dragView;
    private ImageView mouseView;
    /**
     * Reused for every move of the pointer window; it only exists while mouseView does.
     */
    private WindowManager.LayoutParams mouseParams;
    /**
     * Last pointer point in screen pixels, kept even while the pointer is hidden so the next show
     * starts there.
     */
    private final PointF mousePosition = new PointF();
    /**
     * Starts true, so a fresh overlay begins with key mapping on.
     */
    private boolean floatFocusable = true;
    private boolean fireMode = false;

    private static ViewManager instance;

    /**
     * Synchronized so two threads asking first cannot build two managers, and with them two sets
     * of windows.
     */
    public static synchronized ViewManager getInstance() {
        if (instance == null) {
            instance = new ViewManager();
        }
        return instance;
    }

    private ViewManager() {
        // The application context outlives any activity, so the singleton holds no activity alive.
        context = AppContextHolder.getContext().getApplicationContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Windows are only touched on the main thread; binder calls are posted there.
     */
    private void runOnMain(Runnable runnable) {
        // Already on the main thread the runnable runs before this method returns; from any other
        // thread it runs later, after this method has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * True shows the float window and the editor's key overlay for the running game; false
     * removes every window.
     */
    public void showInitKeyMapView(boolean show) {
        runOnMain(() -> {
            if (show) {
                // Both checks make a repeated show call reuse the existing controller and float
                // window instead of stacking a second set.
                if (controller == null) {
                    controller = new SettingViewControllerImpl(context, windowManager);
                }
                if (floatView == null) {
                    floatView = new FloatView(context);
                    // Before the float window's delayed focus call, which reads the controller.
                    floatView.setSettingViewController(controller);
                    windowManager.addView(floatView, floatView.getLayoutParams());
                    // The drop bar is created together with the float window but is not added to
                    // the window manager here.
                    dragView = new KeyMappingDragView(context);
                }
            } else {
                // Teardown runs pointer, drop bar, float window, then editor, the reverse of the
                // build order, so nothing still shown refers to a closed controller.
                hideMouse();
                if (dragView != null) {
                    dragView.setAttached(false);
                    dragView = null;
                }
                if (floatView != null) {
                    windowManager.removeView(floatView);
                    floatView = null;
                }
                if (controller != null) {
                    controller.close();
                    controller = null;
                }
            }
        });
    }

    /**
     * True opens the editor over the running game; false saves it and goes back to the game.
     */
    public void showKeyMapView(boolean show) {
        runOnMain(() -> {
            if (show) {
                // This lambda already runs on the main thread, so the nested call runs at once and
                // the controller exists before minimize checks it.
                showInitKeyMapView(true);
                minimize();
            } else {
                resetSetting();
            }
        });
    }

    /**
     * A tap on the float window: it hides and the editor opens.
     */
    public void minimize() {
        // With no overlay built there is nothing to open, and the float window is left as it is.
        if (controller == null) {
            return;
        }
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
        hideMouse();
        controller.pause();
    }

    /**
     * The editor has closed: the float window shows again.
     */
    public void restore() {
        if (floatView != null) {
            floatView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isFloatFocusable() {
        return floatFocusable;
    }

    /**
     * Toggles key mapping: the float window's focus, the key overlay and the drop bar follow, and
     * the conversion engine is told to read the switch again.
     */
    public void onFocusLost() {
        // The float window owns the real focus state, so the flag is read back from it rather than
        // flipped here; the flag flips on its own only when no float window exists.
        if (floatView != null) {
            floatView.toggleRequestFocusable();
            floatFocusable = floatView.getRequestFocusable();
        } else {
            floatFocusable = !floatFocusable;
        }
        if (controller != null) {
            controller.setKeyMapVisible(floatFocusable);
        }
        if (dragView != null) {
            // The drop bar gets the inverse, e.g. mapping turned off (floatFocusable false) calls
            // updateStyle(true).
            dragView.updateStyle(!floatFocusable);
        }
        if (KeyMapManagerService.get() != null) {
            KeyMapManagerService.get().notifyChangeCallback();
        }
    }

    /**
     * Leaves the editor, saving it, so the game shows with the new key-mapping state.
     */
    public void resetSetting() {
        // Saves only while the editor's keyboard is showing; otherwise there is nothing open to
        // save and the call does nothing.
        if (controller != null && controller.isKeyboardVisible()) {
            controller.saveConfig(false);
        }
    }

    /**
     * The float window is being dragged (or was released) at the raw point x, y.
     */
    public void updateMenu(boolean dragging, int x, int y) {
        if (dragView != null) {
            dragView.handleTouch(dragging, x, y);
        }
    }

    public void moveFloatView(float dx, float dy) {
        if (floatView != null) {
            floatView.moveBy(dx, dy);
        }
    }

    public boolean isCurrentPackageHidden() {
        String pkg = KeyMapClient.getInstance().getRunningApp();
        // An empty or null running package always counts as not hidden.
        return !TextUtils.isEmpty(pkg) && getHiddenPackages().contains(pkg);
    }

    public void addCurrentPackage() {
        updateHiddenPackages(true);
    }

    public void removeCurrentPackage() {
        updateHiddenPackages(false);
    }

    private Set<String> getHiddenPackages() {
        return getPrefs().getStringSet(KEY_HIDDEN_PACKAGES, new HashSet<>());
    }

    private void updateHiddenPackages(boolean add) {
        String pkg = KeyMapClient.getInstance().getRunningApp();
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        // Copied because the set that getStringSet returns must not be modified in place; changes
        // are written back as a new set.
        Set<String> packages = new HashSet<>(getHiddenPackages());
        if (add) {
            packages.add(pkg);
        } else {
            packages.remove(pkg);
        }
        // apply writes in the background; adding a package already in the set or removing one not
        // in it leaves the set unchanged.
        getPrefs().edit().putStringSet(KEY_HIDDEN_PACKAGES, packages).apply();
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void showMouse(boolean show) {
        runOnMain(() -> {
            if (!show) {
                if (mouseView != null) {
                    windowManager.removeView(mouseView);
                    mouseView = null;
                }
                return;
            }
            // A second show call while the pointer is up does nothing, so its position changes
            // only through movePointerAnimationView.
            if (mouseView == null) {
                mouseView = new ImageView(context);
                mouseView.setImageResource(R.drawable.keymap_mouse_pointer);
                mouseParams = new WindowManager.LayoutParams();
                // Overlay window type from Android O on, the older system alert type before.
                mouseParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                mouseParams.format = PixelFormat.RGBA_8888;
                // Not focusable and not touchable, so the pointer never takes keys or touches away
                // from the game; the layout flags let it reach the screen edges.
                mouseParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                mouseParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                mouseParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                mouseParams.gravity = Gravity.TOP | Gravity.LEFT;
                // Starts at the last stored point, truncated to whole pixels, e.g. 120.8 becomes
                // 120.
                mouseParams.x = (int) mousePosition.x;
                mouseParams.y = (int) mousePosition.y;
                windowManager.addView(mouseView, mouseParams);
            }
        });
    }

    public void hideMouse() {
        showMouse(false);
    }

    public void updateMousePosition(float x, float y) {
        // Stored first so a hidden pointer still remembers the point for its next show.
        mousePosition.set(x, y);
        movePointerAnimationView(x, y);
    }

    public PointF getMousePosition() {
        // A copy, so callers cannot move the stored point by changing the returned object.
        return new PointF(mousePosition.x, mousePosition.y);
    }

    /**
     * Moves the shown pointer to the screen point x, y.
     */
    public void movePointerAnimationView(float x, float y) {
        runOnMain(() -> {
            // A no-op while the pointer is hidden; it also never changes the stored mousePosition.
            if (mouseView == null) {
                return;
            }
            mouseParams.x = (int) x;
            mouseParams.y = (int) y;
            windowManager.updateViewLayout(mouseView, mouseParams);
        });
    }

    /**
     * Only stored here; this class itself never reads it.
     */
    public void setFireMode(boolean fireMode) {
        this.fireMode = fireMode;
    }

    public boolean isFireMode() {
        return fireMode;
    }
}
