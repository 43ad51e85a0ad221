/*
 * Shows a panel of key-mapping controls as a grid of icon cells, built from the configuration of
 * the current game mode, plus its return, mode-switch and reset buttons. The layout is inflated in
 * onFinishInflate, and the controller must be set after that because setController passes it to
 * the drag helper created there. applyConfig then picks the mode's key list, turns it into cell
 * descriptions and hands them to a PanelAdapter. A tap on a cell asks the controller for the
 * matching on-screen view and shows its overlay. A drag past the touch slop hides the panel and
 * moves that view until the finger lifts. Drag state lives in shared fields, so only one gesture
 * is tracked at a time.
 */
package com.tencent.mobileqq.sb.czkeymap.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tencent.mobileqq.sb.convert.log.Logger;
import com.tencent.mobileqq.sb.czkeymap.R;
import com.tencent.mobileqq.sb.czkeymap.SettingViewController;
import com.tencent.mobileqq.sb.czkeymap.SettingViewControllerImpl;
import com.tencent.mobileqq.sb.czkeymap.ViewManager;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyMapConfig;
import com.tencent.mobileqq.sb.czkeymap.bean.ModeConfig;
import com.tencent.mobileqq.sb.czkeymap.helper.DragTouchHelper;
import com.tencent.mobileqq.sb.czkeymap.utils.KeyDisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpandedPanelView extends LinearLayout implements View.OnClickListener {

    private KeyMapConfig keyMapConfig;
    private SettingViewController controller;
    private TextView currentModeView;
    private Context mContext;

    private static final int MODE_SMALL = 0;
    private static final int MODE_MEDIUM = 1;
    private static final int MODE_LARGE = 2;
    private int mode = MODE_MEDIUM;

    /**
     * Map keys for the per-cell descriptions built by buildPanelItems and read back by
     * PanelAdapter.getView; both sides must use these same fields.
     */
    private String imageKey = "image";
    private String titleKey = "title";
    private String idKey = "id";

    private GridView gridView;

    /**
     * Raw screen coordinates of the latest ACTION_DOWN on a cell icon, used for the slop test and
     * passed to moveView as the drag origin.
     */
    private float downX = 0f;
    private float downY = 0f;

    /**
     * View found for the key being dragged, or null when no drag is active or no view matched;
     * cleared on every down, up and cancel.
     */
    private BaseView draggedView = null;

    private DragTouchHelper touchHelper;

    /**
     * True once the pointer has moved beyond the touch slop during the current gesture; it decides
     * whether a release ends a drag or counts as a tap.
     */
    boolean dragging = false;

    public ExpandedPanelView(Context context) {
        super(context);
    }

    public ExpandedPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandedPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Precondition: onFinishInflate must already have run, because touchHelper is created there
     * and is dereferenced here.
     */
    public void setController(SettingViewController controller) {
        this.controller = controller;
        touchHelper.setListener(this.controller);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mContext = getContext();

        // Inflates the panel's children into this view, so every findViewById below depends on
        // this call coming first.
        LayoutInflater.from(mContext).inflate(R.layout.expanded_panel_layout, this);

        touchHelper = new DragTouchHelper(mContext, this);
        // The drag helper is told the orientation once, at inflation, from whether the screen is
        // portrait at that moment.
        touchHelper.setVertical(KeyDisplayUtils.isPortrait(mContext));


        gridView = findViewById(R.id.grid_view);

        currentModeView = findViewById(R.id.current_mode);
        // Every button is optional in the layout, so each listener is attached only if its view
        // exists; missing ids are skipped silently.
        if (findViewById(R.id.btn_return) != null) {
            findViewById(R.id.btn_return).setOnClickListener(this);
        }
        if (findViewById(R.id.switch_mode) != null) {
            findViewById(R.id.switch_mode).setOnClickListener(this);
        }

        if (findViewById(R.id.revert) != null) {
            findViewById(R.id.revert).setOnClickListener(this);
        }
        if (findViewById(R.id.revert_img) != null) {
            findViewById(R.id.revert_img).setOnClickListener(this);
        }
        if (findViewById(R.id.id_key) != null) {
            findViewById(R.id.id_key).setOnClickListener(this);
        }
        if (findViewById(R.id.id_compass) != null) {
            findViewById(R.id.id_compass).setOnClickListener(this);
        }
        if (findViewById(R.id.id_sight) != null) {
            findViewById(R.id.id_sight).setOnClickListener(this);
        }
        if (findViewById(R.id.id_fire) != null) {
            findViewById(R.id.id_fire).setOnClickListener(this);
        }
        if (findViewById(R.id.id_joystick) != null) {
            findViewById(R.id.id_joystick).setOnClickListener(this);
        }
        if (findViewById(R.id.id_joystick_left) != null) {
            findViewById(R.id.id_joystick_left).setOnClickListener(this);
        }
        if (findViewById(R.id.id_smart) != null) {
            findViewById(R.id.id_smart).setOnClickListener(this);
        }
        if (findViewById(R.id.id_cross) != null) {
            findViewById(R.id.id_cross).setOnClickListener(this);
        }
    }


    /**
     * Stores the configuration first, because refreshMode reads keyMapConfig through
     * findModeConfig; the controller must already be set.
     */
    void applyConfig(KeyMapConfig newConfig, int newMode) {
        keyMapConfig = newConfig;
        refreshMode(newMode);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_return) {
            controller.setHeadViewShown(true);
            controller.setExpandedPanelVisible(false, true);
        } else if (id == R.id.switch_mode) {
            controller.setForceHandleMode(true);
            controller.setExpandedPanelVisible(false, false);
            controller.setGameModeVisible(true);
        } else if (id == R.id.revert || id == R.id.revert_img) {
            showResetDialog();
        } else if (id == R.id.id_joystick_left) {
            BaseView view = controller.findViewAt(6, -1, -1);
            releaseView(view);
        } else if (id == R.id.id_joystick) {
            BaseView view = controller.findViewAt(7, -1, -1);
            releaseView(view);
        } else {
            // Covers all other key cells; an id with no mapping gives null, which releaseView
            // ignores.
            releaseView(findViewForKeyId(id, -1, -1));
        }
    }

    /**
     * Maps a cell id to the fixed code the controller uses in findViewAt; x and y are raw screen
     * coordinates during a drag and -1 for taps. An id with no mapping returns null.
     */
    private BaseView findViewForKeyId(int id, int x, int y) {
        if (id == R.id.id_key) {
            return controller.findViewAt(0, x, y);
        } else if (id == R.id.id_compass) {
            return controller.findViewAt(1, x, y);
        } else if (id == R.id.id_sight) {
            return  controller.findViewAt(10, x, y);
        } else if (id == R.id.id_fire) {
            return controller.findViewAt(9, x, y);
        } else if (id == R.id.id_smart) {
            return controller.findViewAt(12, x, y);
        } else if (id == R.id.id_joystick_left) {
            return controller.findViewAt(6, x, y);
        } else if (id == R.id.id_joystick) {
            return controller.findViewAt(7, x, y);
        } else if (id == R.id.id_cross) {
            return controller.findViewAt(5, x, y);
        } else if (id == R.id.id_smart_backpack) {
            return controller.findViewAt(31, x, y);
        }  
        return null;
    }

    /**
     * A tap only shows the overlay of the matching view; nothing happens when no view was found.
     */
    private void releaseView(BaseView view) {
        if (view == null) {
            return;
        }
        view.showOverlay();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(ev);
        if (intercepted || touchHelper == null) {
            return intercepted;
        }
        return touchHelper.shouldIntercept(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = super.onTouchEvent(event);
        if (consumed || touchHelper == null) {
            return consumed;
        }
        return touchHelper.handleTouch(event);
    }

    private void refreshMode(int newMode) {
        Logger.e("12345", "mode is : " + newMode + "mKeyMapConfig: " + keyMapConfig);
        // The title shows the controller's current mode, while the key list below is built from
        // newMode, so the two agree only if the caller passes the current mode.
        currentModeView.setText(getResources().getString(R.string.current_game_mode,
                controller.getGameModeName(controller.getCurrentMode())));

        List<String> slotKeyList = new ArrayList<>();
        List<String> availableKeyList = null;

        // A mode config from keyMapConfig with a non-empty key list wins; otherwise the static
        // default list for the mode is used, and if that is also absent the grid is built from an
        // empty list.
        ModeConfig modeConfig = findModeConfig(newMode);
        Logger.log("ConfigManager", "ExpandedPanelView modeConfig = " + modeConfig);
        if (modeConfig != null) {
            availableKeyList = modeConfig.availableKeyList;
        } else {
            availableKeyList = SettingViewControllerImpl.modeKeyTypes.get(newMode);
        }

        if (availableKeyList != null) {
            for (String key : availableKeyList) {
                // Only entries the controller accepts as key types become cells, and their order
                // is kept, so the grid order follows the configuration order.
                if (SettingViewControllerImpl.isKeyType(key)) {
                    slotKeyList.add(key);
                }
            }
        }
        showKeys(slotKeyList);
    }

    /**
     * Returns the first entry whose mode equals newMode and whose key list has at least one
     * element; entries with an empty list are skipped, so a later entry for the same mode can
     * still match.
     */
    private ModeConfig findModeConfig(int newMode) {
        if (keyMapConfig == null) {
            return null;
        }
        List<ModeConfig> list = keyMapConfig.modeList;
        if (list != null && list.size() > 0) {
            for (ModeConfig config:list) {
                if (newMode == config.mode && config.availableKeyList.size() != 0) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * Each known key name becomes one map holding its drawable, title string and cell id. Unknown
     * names are dropped without error, and a repeated name gives repeated cells.
     */
    private List<Map<String, Object>> buildPanelItems(List<String> slotKeyList) {
        List<Map<String, Object>> listViews = new ArrayList<>();
        for (String key:slotKeyList) {
            Map<String, Object> map = new HashMap<>();
            switch (key) {
                case "key":
                    map.put(imageKey, R.drawable.key_selector);
                    map.put(titleKey, R.string.tv_key);
                    map.put(idKey, R.id.id_key);
                    listViews.add(map);
                    break;
                case "compass":
                    map.put(imageKey, R.drawable.compass_selector);
                    map.put(titleKey, R.string.tv_compass);
                    map.put(idKey, R.id.id_compass);
                    listViews.add(map);
                    break;
                case "front_sight":
                    map.put(imageKey, R.drawable.sight_selector);
                    map.put(titleKey, R.string.tv_sight);
                    map.put(idKey, R.id.id_sight);
                    listViews.add(map);
                    break;
                case "fire":
                    map.put(imageKey, R.drawable.fire_selector);
                    map.put(titleKey, R.string.tv_fire);
                    map.put(idKey, R.id.id_fire);
                    listViews.add(map);
                    break;
                case "smart":
                    map.put(imageKey, R.drawable.smart_selector);
                    map.put(titleKey, R.string.tv_smart);
                    map.put(idKey, R.id.id_smart);
                    listViews.add(map);
                    break;
                case "joystick":
                    map.put(imageKey, R.drawable.joystick_selector_left);
                    map.put(titleKey, R.string.tv_joystick_left);
                    map.put(idKey, R.id.id_joystick_left);
                    listViews.add(map);
                    break;
                case "joystick_right":
                    map.put(imageKey, R.drawable.joystick_selector);
                    map.put(titleKey, R.string.tv_joystick);
                    map.put(idKey, R.id.id_joystick);
                    listViews.add(map);
                    break;
                case "cross":
                    map.put(imageKey, R.drawable.cross_selector);
                    map.put(titleKey, R.string.tv_cross);
                    map.put(idKey, R.id.id_cross);
                    listViews.add(map);
                    break;
                case "smart_backpack":
                    map.put(imageKey, R.drawable.backpack_selector);
                    map.put(titleKey, R.string.tv_smart_backpack);
                    map.put(idKey, R.id.id_smart_backpack);
                    listViews.add(map);
                    break;
            }
        }
        return listViews;
    }

    private void showKeys(List<String> slotKeyList) {
        // A new adapter is created on every refresh, so the cached reset cell is inflated again
        // each time.
        gridView.setAdapter(new PanelAdapter(buildPanelItems(slotKeyList)));

        // The height is set in a posted task so it runs after the new adapter is attached and the
        // grid has layout params to change.
        gridView.post(() -> setGridViewHeight(gridView));
    }

    /**
     * Sizes the grid from the first cell alone, measured with unspecified specs. An adapter count
     * above four gives two rows plus one vertical spacing; otherwise one row. Example: 5 keys give
     * a count of 8, so the height is twice the cell height plus spacing plus top and bottom
     * padding. A count of 12 is still capped at two rows. An empty adapter gives height 0.
     */
    private void setGridViewHeight(GridView grid) {
        ListAdapter listAdapter = grid.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        if (listAdapter.getCount() > 0) {
            View listItem = listAdapter.getView(0, null, grid);
            listItem.measure(0, 0);
            if (listAdapter.getCount() > 4) {
                totalHeight = listItem.getMeasuredHeight() * 2
                        + grid.getVerticalSpacing()
                        + grid.getPaddingBottom() + grid.getPaddingTop();
            } else {
                totalHeight = listItem.getMeasuredHeight() + grid.getPaddingBottom()
                        + grid.getPaddingTop();
            }
        }
        ViewGroup.LayoutParams params = grid.getLayoutParams();
        params.height = totalHeight;
        grid.setLayoutParams(params);
    }


    /**
     * Only the positive button resets the current mode through the controller. Any dismissal hides the system UI
     * again.
     */
    public void showResetDialog() {
        // The controller is used when a button is pressed, so the panel's controller must still be
        // set at that time.
        PromptDialog resetDialog = new PromptDialog(mContext, true);
        resetDialog.setMessage(R.string.reset_prompt);
        resetDialog.setNegativeButton(R.string.dialog_cancel);
        resetDialog.setPositiveButton(R.string.dialog_ok);
        resetDialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before any reset, so the dismiss listener restores the
                // hidden system UI whichever button was chosen.
                dialog.dismiss();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    controller.resetCurrentMode();
                }
            }
        });
        resetDialog.setOnDismissListener((dialog) -> KeyDisplayUtils.hideSystemUi(this));
        resetDialog.show();
        // The mouse is hidden after the dialog is shown.
        ViewManager.getInstance().hideMouse();
    }

    /**
     * Lays the cells out as key cells first, then blank fillers, with the reset cell always in the
     * last position. Example: 3 keys give a count of 4, that is positions 0 to 2 as keys and 3 as
     * reset; 4 keys give 8, that is 0 to 3 as keys, 4 to 6 blank and 7 as reset.
     */
    class PanelAdapter extends BaseAdapter {
        List<Map<String, Object>> items;

        final int count;
        PanelAdapter(List<Map<String, Object>> list) {
            items = list;
            // rounds up to full rows of four, always leaving room for the reset cell
            count = items.size() + 4 - (items.size() + 4) % 4;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Items are read by position from the items list directly, so no item or id is exposed
            // through the adapter.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (position < items.size()) {
                // A recycled reset cell has another layout and no ViewHolder tag, so it is never
                // reused for a key cell and a fresh cell is inflated instead.
                if (view == null || view == resetView) {
                    viewHolder = new ViewHolder();
                    view = LayoutInflater.from(mContext).inflate(R.layout.img_text_item, null);
                    viewHolder.icon = view.findViewById(R.id.item_image);
                    viewHolder.label = view.findViewById(R.id.item_text);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }
                viewHolder.icon.setBackgroundResource((Integer) items.get(position).get(imageKey));
                viewHolder.label.setText(((Integer) items.get(position).get(titleKey)).intValue());

                // Both the cell and its icon carry the key's cell id and this panel as click
                // listener, because onClick and findViewForKeyId find the key by view id.
                view.setId((Integer) items.get(position).get(idKey));
                view.setOnClickListener(ExpandedPanelView.this);

                viewHolder.icon.setId((Integer) items.get(position).get(idKey));
                viewHolder.icon.setOnClickListener(ExpandedPanelView.this);
                view.setFocusable(false);
                // Returning true from this listener consumes every icon event, so the icon's own
                // click listener does not fire from touch; taps are delivered by calling the
                // parent cell's click instead.
                viewHolder.icon.setOnTouchListener((v, event) -> {
                    // The parent of the icon is the cell, whose id was set from the item's idKey
                    // and is read when a drag starts.
                    View cell = (View) v.getParent();
                    switch (event.getAction()) {
                        // A cancelled gesture ends a drag as a release does, but is never a tap.
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            if (dragging) {
                                // setVisibility resolves to the enclosing panel, not the adapter,
                                // so the hidden panel is shown again when the drag ends.
                                setVisibility(View.VISIBLE);
                                if (draggedView != null) {
                                    draggedView.onTouchRelease();
                                }
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                ((View) v.getParent()).callOnClick();
                            }
                            draggedView = null;
                            dragging = false;
                            break;
                        case MotionEvent.ACTION_DOWN:
                            draggedView = null;
                            dragging = false;
                            downX = event.getRawX();
                            downY = event.getRawY();
                            // Stops ancestors from intercepting the rest of the gesture, so moves
                            // reach this listener and not the grid's scrolling or the panel's drag
                            // helper.
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (!dragging) {
                                // A drag starts when either axis moves farther than the helper's
                                // touch slop. Example: with a slop of 8, a move of 10 px
                                // horizontally starts it even with no vertical motion.
                                if (Math.abs(event.getRawX() - downX) > touchHelper.getTouchSlop()
                                        || Math.abs(event.getRawY() - downY) > touchHelper.getTouchSlop()) {
                                    dragging = true;
                                    // The view is looked up once, at the raw position where the
                                    // drag begins, and kept for the whole gesture.
                                    draggedView = findViewForKeyId(cell.getId(), (int) event.getRawX(), (int) event.getRawY());
                                }
                            }
                            if (dragging) {
                                // If no view matches the key, the drag stays active but does
                                // nothing until ACTION_UP or ACTION_CANCEL.
                                if (draggedView == null) {
                                    return true;
                                }
                                // The panel is hidden while the key is dragged over the layout and
                                // shown again on ACTION_UP or ACTION_CANCEL.
                                setVisibility(View.INVISIBLE);
                                // Passes the press point, and the press point shifted left and up
                                // by half the dragged view's measured size, as the last two
                                // arguments.
                                draggedView.moveView(event, downX, downY, downX - draggedView.getMeasuredWidth()/2, downY - draggedView.getMeasuredHeight()/2);
                            }
                            break;
                    }
                    return true;
                });
            } else if (position == getCount() - 1) {
                if (resetView == null) {
                    resetView = LayoutInflater.from(mContext).inflate(R.layout.reset_view, null);
                    // The cached reset cell's buttons use this panel's onClick, which opens the
                    // reset dialog.
                    resetView.findViewById(R.id.revert).setOnClickListener(ExpandedPanelView.this);
                    resetView.findViewById(R.id.revert_img).setOnClickListener(ExpandedPanelView.this);
                }
                return resetView;
            } else {
                if (view == null || view == resetView) {
                    viewHolder = new ViewHolder();
                    view = LayoutInflater.from(mContext).inflate(R.layout.img_text_item, null);
                    viewHolder.icon = view.findViewById(R.id.item_image);
                    viewHolder.label = view.findViewById(R.id.item_text);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }
                // A recycled key cell can arrive here, so its image, text and all listeners are
                // cleared, leaving a blank cell that reacts to nothing.
                viewHolder.icon.setBackground(null);
                viewHolder.label.setText("");
                view.setOnClickListener(null);
                viewHolder.icon.setOnClickListener(null);
                viewHolder.icon.setOnTouchListener(null);
            }
            return view;
        }

        /**
         * The single reset cell for this adapter, created the first time the last position is
         * drawn.
         */
        private View resetView;
    }

    /**
     * Cached child views of one key cell, stored as the cell's tag so a recycled cell skips
     * findViewById.
     */
    final class ViewHolder {
        private ImageView icon;
        private TextView label;
    }
}
