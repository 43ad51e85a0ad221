/*
 * Binds a list that mixes app rows with two kinds of section title rows; the constructor maps each
 * item type to its own layout. For app rows, a switch turns key mapping on or off for the row's
 * package and reports the change. A handle on each app row starts a drag through the supplied
 * DragStartListener, and the touch helper callback then calls onItemMove and onItemDismiss, which
 * reorder or remove entries in the adapter's data list. On TV devices, app rows also change their
 * look when focused.
 */
package com.tencent.mobileqq.sb.mepage.adapter;

import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.XApp;
import com.tencent.mobileqq.sb.czkeymap.KeyMapClient;
import com.tencent.mobileqq.sb.mepage.model.AppKeyMapSwitchInfo;
import com.tencent.mobileqq.sb.mepage.widget.DragStartListener;
import com.tencent.mobileqq.sb.mepage.widget.ItemTouchListener;
import com.tencent.mobileqq.shell.utils.AnalyticsReporter;
import com.tencent.mobileqq.shell.utils.TvUtils;

import java.util.Collections;
import java.util.List;

public class AppKeyMapSwitchAdapter extends BaseMultiItemQuickAdapter
        implements ItemTouchListener {
    /**
     * Receives the holder of the row whose sort handle was pressed; the handle's touch listener
     * calls it without a null check.
     */
    private final DragStartListener dragStartListener;

    public AppKeyMapSwitchAdapter(List<AppKeyMapSwitchInfo> data,
                                  DragStartListener dragStartListener) {
        super(data);
        addItemType(AppKeyMapSwitchInfo.TYPE_INFO, R.layout.item_app_keymap_switch_info);
        addItemType(AppKeyMapSwitchInfo.TYPE_INSTALLED_TITLE,
                R.layout.item_app_installed_title);
        addItemType(AppKeyMapSwitchInfo.TYPE_UNINSTALLED_TITLE,
                R.layout.item_app_uninstall_title);

        this.dragStartListener = dragStartListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every item is cast to AppKeyMapSwitchInfo, so the data list must hold only that type.
        bindAppInfo(helper, (AppKeyMapSwitchInfo) item);
    }

    @Override
    protected View getItemView(int layoutResId, ViewGroup parent) {
        View view = super.getItemView(layoutResId, parent);
        // Only app rows get the focus listener, and it is attached once when the view is created
        // rather than on each bind.
        if (layoutResId == R.layout.item_app_keymap_switch_info) {
            setupFocusListener(view);
        }
        return view;
    }

    private void setupFocusListener(View view) {
        // Off TV devices no listener is set. On focus the name turns white and the short divider
        // hides; on losing focus the name returns to a fixed dark color and the divider shows.
        // Both views are null-checked, so a layout without them is skipped.
        if (TvUtils.isTvDevice(XApp.getInstance())) {
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    TextView appNameText = v.findViewById(R.id.text_app_name);
                    if (appNameText != null) {
                        appNameText.setTextColor(hasFocus ? Color.WHITE : 0xFF222222);
                    }
                    View lineShort = v.findViewById(R.id.view_line_short);
                    if (lineShort != null) {
                        lineShort.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
                    }
                }
            });
        }
    }

    protected void bindAppInfo(final BaseViewHolder holder, final AppKeyMapSwitchInfo appInfo) {
        // Title rows need nothing beyond their inflated layout, so only app rows are filled in.
        if (appInfo.getItemType() == AppKeyMapSwitchInfo.TYPE_INFO) {
            holder.setImageDrawable(R.id.image_icon, appInfo.icon);
            holder.setText(R.id.text_app_name, appInfo.appName);
            final Switch switchControl = holder.getView(R.id.switch_control);
            // The package is stored on the switch so the change listener reads the package of the
            // item currently bound, since the same view is reused for other items.
            switchControl.setTag(appInfo.packageName);
            switchControl.setChecked(appInfo.keyMapEnabled);
            // The switch shows only when addedInVa is true, but it is still bound and given a
            // listener while hidden.
            holder.setVisible(R.id.switch_control, appInfo.addedInVa);
            holder.setVisible(R.id.view_line_full, false);
            holder.setVisible(R.id.view_line_short, true);
            // A change enables or disables key mapping for the tagged package through KeyMapClient
            // and reports it as package plus state, e.g. "pkg:true"; a null tag skips both.
            switchControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String packageName = (String) buttonView.getTag();
                    if (packageName != null) {
                        AnalyticsReporter.reportGameManageSwitch(packageName + ":" + isChecked);
                        KeyMapClient.getInstance().setEnableKeyMapApp(packageName, isChecked);
                    }
                }
            });

            holder.getView(R.id.layout_keymap_switch_root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click anywhere on the row flips the switch, which fires the change
                    // listener above, so both paths end in the same update.
                    switchControl.setChecked(!switchControl.isChecked());
                }
            });

            holder.getView(R.id.game_manage_sort_iv).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The drag starts on ACTION_DOWN, as soon as the handle is touched. Returning
                    // false leaves the event unconsumed.
                    int actionMasked = MotionEventCompat.getActionMasked(event);
                    if (actionMasked == MotionEvent.ACTION_DOWN) {
                        dragStartListener.onStartDrag(holder);
                    }

                    return false;
                }
            });
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Exchanges the two entries and animates the move, e.g. from 2 to 3 swaps those rows.
        // SimpleItemTouchHelperCallback ignores this false result and returns true itself.
        Collections.swap(getData(), fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return false;
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the entry and its row through the base adapter. It is reached from onSwiped, but
        // SimpleItemTouchHelperCallback turns swiping off.
        remove(position);
    }
}
