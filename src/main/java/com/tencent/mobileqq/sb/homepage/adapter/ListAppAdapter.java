/*
 * Registers one layout per item type, and convert fills each row by type. Ad items move their
 * ready-made view into the ad container. App items get a name, an icon and two click targets.
 */
package com.tencent.mobileqq.sb.homepage.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.homepage.bean.AdItem;
import com.tencent.mobileqq.sb.homepage.bean.AppListItem;

import java.util.List;

/**
 * The add-app list: app rows (icon, name, Add) and native ad rows. Clicks on Add and on a row
 * reach the OnItemChildClickListener.
 */
public class ListAppAdapter extends BaseMultiItemQuickAdapter<AppListItem, BaseViewHolder> {

    public ListAppAdapter(List<AppListItem> data) {
        super(data);
        addItemType(AppListItem.TYPE_APP, R.layout.item_add_list_app);
        addItemType(AppListItem.TYPE_AD, R.layout.item_add_list_ad);
    }

    @Override
    protected void convert(BaseViewHolder helper, AppListItem item) {
        if (item instanceof AdItem) {
            // An ad view has one parent at a time: it moves to the row that shows it now.
            View adView = ((AdItem) item).adView;
            FrameLayout adLayout = helper.getView(R.id.layout_ad_item);
            // A recycled row may still hold another ad's view, so the container is emptied first.
            adLayout.removeAllViews();
            // A view that still has a parent cannot be added again without an
            // IllegalStateException, so it is detached from its old row first.
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adLayout.addView(adView);
            return;
        }
        helper.setText(R.id.text_app_name, item.appInfo.appName);
        helper.setImageDrawable(R.id.image_icon, item.appInfo.icon);
        // Registering both ids makes clicks on the Add text and on the row root reach the
        // item-child click listener, which tells them apart by view id.
        helper.addOnClickListener(R.id.text_add);
        helper.addOnClickListener(R.id.layout_add_root);
    }
}
