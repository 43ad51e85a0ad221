package com.tencent.mobileqq.sb.fakelocation;

import android.location.Address;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tencent.mobileqq.sb.R;

import java.util.List;

/**
 * Shows a list of Address results, one map_search_item row each, with the first address line in
 * map_search_content.
 */
public class SearchAdapter extends BaseQuickAdapter {

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every item must be an Address, because the raw BaseQuickAdapter type does not check it.
        convertAddress(helper, (Address) item);
    }

    public SearchAdapter(@Nullable List list) {
        super(R.layout.map_search_item, list);
    }

    @Override
    protected View getItemView(int layoutResId, ViewGroup parent) {
        return super.getItemView(layoutResId, parent);
    }

    protected void convertAddress(BaseViewHolder holder, Address item) {
        holder.setText(R.id.map_search_content, item.getAddressLine(0));
    }
}
