/*
 * Shows a reorderable list of keymap entries and saves the new order when the screen pauses.
 * onCreate builds the list with an adapter that starts empty, starts the asynchronous keymap load
 * with a callback built around that adapter, and attaches drag support through an ItemTouchHelper.
 * A banner ad is loaded only when the ad config enables it. onStartDrag starts each drag and marks
 * the list as changed, and onPause then saves the adapter data, broadcasts a refresh and clears
 * the mark.
 */
package com.tencent.mobileqq.sb.mepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.ViewGroup;

import com.melsavio.ad.AdManager;
import com.tencent.mobileqq.sb.BaseActivity;
import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.czkeymap.bean.AdIdUtils;
import com.tencent.mobileqq.sb.czkeymap.utils.AdConfigManager;
import com.tencent.mobileqq.sb.czkeymap.utils.AdType;
import com.tencent.mobileqq.sb.mepage.adapter.AppKeyMapSwitchAdapter;
import com.tencent.mobileqq.sb.mepage.misc.KeymapSwitchManager;
import com.tencent.mobileqq.sb.mepage.widget.DragStartListener;
import com.tencent.mobileqq.sb.mepage.widget.SimpleItemTouchHelperCallback;
import com.tencent.mobileqq.shell.utils.AnalyticsReporter;

import java.util.ArrayList;

import np.ActivityGuard;

public class GameManageActivity extends BaseActivity implements DragStartListener {

    private RecyclerView recyclerView;
    private AppKeyMapSwitchAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Only onStartDrag sets this, and onPause clears it after saving, so a pause with no drag
     * since the last save writes nothing.
     */
    private boolean adapterChanged;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ActivityGuard.check(this);
        super.onCreate(savedInstanceState);
        AnalyticsReporter.reportEnterGameManage();
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_game_manage);
        findViewById(R.id.image_back).setOnClickListener(v -> finish());
        findViewById(R.id.text_title).setOnClickListener(v -> finish());
        // The list starts empty; the callback passed to done() on the keymap load is created from
        // this same adapter.
        adapter = new AppKeyMapSwitchAdapter(new ArrayList<>(), this);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        KeymapSwitchManager.getInstance().loadKeymaps()
                .done(AdapterDataCallback.create(adapter));
        // The drag callback gets the same adapter instance that onPause later reads getData()
        // from.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // The banner is requested only when the config enables the GAME_MANAGE_BANNER ad type, and
        // it is placed into layout_ad_1.
        if (AdConfigManager.getInstance()
                .isAdEnabled(AdType.GAME_MANAGE_BANNER.number())) {
            String adId = AdIdUtils.get().getGameManageBannerId();
            ViewGroup viewGroup = findViewById(R.id.layout_ad_1);
            AdManager.getInstance().loadBanner(this, adId, viewGroup);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapterChanged && adapter != null) {
            KeymapSwitchManager.getInstance()
                    .saveKeymaps(adapter.getData());
            // The save comes first, so receivers of the ACTION_REFRESH_APP_LIST local broadcast
            // see the new order.
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent("ACTION_REFRESH_APP_LIST"));
            adapterChanged = false;
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
        // The list is marked changed as soon as a drag starts, even if the item is dropped where
        // it began, so the next pause always saves after any drag.
        adapterChanged = true;
    }
}
