/*
 * Inflates the sight layout and exposes its image as the inner view for BaseView. Its only
 * behaviour of its own is forwarding key-info changes to one optional listener, which receives the
 * view itself so it can read the new key.
 */
package com.tencent.mobileqq.sb.czkeymap.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.tencent.mobileqq.sb.czkeymap.R;

/**
 * Front-sight key (type 10), one per mode. Its key is set from the settings panel's fire key, not
 * by selecting the view; each change is reported to the listener.
 */
public class SightView extends BaseView {
    private ImageView innerImageView;
    /**
     * Only one listener is kept. Setting another replaces it, and null stops notifications.
     */
    private OnSightViewInfoChangeListener listener;

    public interface OnSightViewInfoChangeListener {
        void onInfoChanged(BaseView baseView);
    }

    public SightView(Context context) {
        super(context);
        type = 10;
        LayoutInflater.from(context).inflate(R.layout.sight_view, this);
        innerImageView = findViewById(R.id.inner_view);
    }

    public void setOnSightViewInfoChangeListener(OnSightViewInfoChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onKeyInfoChanged() {
        // Without a listener the change is dropped, and nothing else reacts here.
        if (listener != null) {
            listener.onInfoChanged(this);
        }
    }

    @Override
    protected View getInnerView() {
        return innerImageView;
    }
}
