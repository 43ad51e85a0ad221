/*
 * Scrolls items from an ItemProvider upward in a loop, using two stacked LinearLayouts inflated
 * from cash_scroll_layout that take turns as the current and the next view. A Handler drives it.
 * MSG_FILL fills both views from the adapter. MSG_SCROLL animates both up by one item height; when
 * that ends they swap roles, the new next view is refilled and another scroll is queued after
 * scrollInterval. The paused flag is checked at each step to end the chain, and onMeasure supplies
 * the item height that sets the scroll distance.
 */
package com.tencent.mobileqq.sb.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mobileqq.sb.R;

public class LimitScrollerView extends LinearLayout {

    private LinearLayout contentView1; // 内容View
    private LinearLayout contentView2; // 内容View2
    private LinearLayout currentView; // 当前View
    private LinearLayout nextView; // 切换后的View
    private int visibleCount; // 可见的item数
    private int animDuration; // 动画时间
    private int scrollInterval; // 滚动间隔
    private int itemHeight; // item高度

    /**
     * Next adapter position to place. It wraps to 0 once it reaches getCount, so the items repeat
     * endlessly.
     */
    private int adapterIndex; // 数据适配器的索引
    private boolean paused; // 是否暂停滚动
    /**
     * Set by the first full fill; resume queues a fill only while it is still false.
     */
    private boolean filled; // 是否已填充过内容

    private ItemProvider adapter; // 数据适配器
    private final int MSG_FILL = 1; // 填充内容
    private final int MSG_SCROLL = 2; // 滚动到下一个

    public LimitScrollerView(Context context) {
        this(context, null);
    }

    public LimitScrollerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * start and stop are aliases for resume and markPaused.
     */
    public void start() {
        resume();
    }

    public void stop() {
        markPaused();
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.cash_scroll_layout, this, true);
        contentView1 = findViewById(R.id.content1);
        contentView2 = findViewById(R.id.content2);

        currentView = contentView1;
        nextView = contentView2;
        visibleCount = 1; // 默认可见的item数
        animDuration = 1000; // 默认动画时间
        scrollInterval = 1500; // 默认滚动间隔
    }

    // 滚动到下一个
    private void scrollToNext() {
        // Also checked in the handler, since a scroll can be queued before the pause.
        if (paused)
            return;

        // 动画
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(currentView, "Y", currentView.getY(), currentView.getY() - itemHeight);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(nextView, "Y", nextView.getY(), nextView.getY() - itemHeight);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(animDuration);
        set.playTogether(animator1, animator2);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view that slid out is parked one item height down and the one that slid in
                // is reset to the top. This way every scroll starts from the same two positions
                // instead of drifting further up.
                currentView.setY(itemHeight);
                nextView.setY(0);

                LinearLayout tmp = currentView;
                currentView = nextView;
                nextView = tmp;

                // Refills only the view that is now below; the visible one keeps what it showed.
                fillViews(false);

                // Clearing pending scroll messages first leaves a single chain, even if resume
                // queued one during the animation.
                handler.removeMessages(MSG_SCROLL);
                if (paused)
                    return;

                handler.sendEmptyMessageDelayed(MSG_SCROLL, scrollInterval);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    public void setDataAdapter(ItemProvider adapter) {
        this.adapter = adapter;
        // The fill is queued on the handler rather than run inline. Scrolling does not begin until
        // resume is called.
        handler.sendEmptyMessage(MSG_FILL);
    }

    public void resume() {
        // Without a non-empty adapter, the view stays paused and nothing is queued.
        if (adapter == null || adapter.getCount() <= 0) {
            return; // 没有有效的数据适配器
        }

        if (!filled) {
            handler.sendEmptyMessage(MSG_FILL);
        }

        paused = false;
        // Removing pending scrolls first means repeated resume calls restart a single timer
        // instead of stacking chains.
        handler.removeMessages(MSG_SCROLL);
        handler.sendEmptyMessageDelayed(MSG_SCROLL, scrollInterval);
    }

    public void markPaused() {
        // Only sets the flag. A running animation still finishes, and its end listener then stops
        // the chain.
        paused = true;
    }

    /**
     * Each call takes visibleCount items per filled view, in adapter order. With visibleCount 1
     * and 3 items starting at index 0, a full fill puts 0 in the current view and 1 in the next.
     * Later scrolls then fill the next view with 2, 0, 1 and so on.
     */
    private void fillViews(boolean fillCurrentView) {
        if (adapter == null || adapter.getCount() <= 0) {
            return; // 没有有效的数据适配器
        }

        // 填充当前View
        if (fillCurrentView) {
            filled = true;
            currentView.removeAllViews();
            for (int i = 0; i < visibleCount; i++) {
                if (adapterIndex >= adapter.getCount()) {
                    adapterIndex = 0;
                }
                View itemView = adapter.getView(adapterIndex);
                currentView.addView(itemView);
                adapterIndex++;
            }
        }

        // 填充切换View
        nextView.removeAllViews();
        for (int i = 0; i < visibleCount; i++) {
            if (adapterIndex >= adapter.getCount()) {
                adapterIndex = 0;
            }
            View itemView = adapter.getView(adapterIndex);
            nextView.addView(itemView);
            adapterIndex++;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Halves the height that super measured, and that halved height becomes itemHeight, the
        // distance each scroll moves.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() / 2);
        itemHeight = getMeasuredHeight();
    }

    /**
     * 数据适配器
     */
    interface ItemProvider {
        // 获取项数
        int getCount();

        // 获取某项View
        View getView(int position);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching only pauses the scroller. Scroll messages still queued return early, but a
        // queued fill still runs.
        paused = true;
    }

    /**
     * Created without a looper argument, so it uses the looper of the thread that builds the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_FILL) {
                fillViews(true);
            } else if (msg.what == MSG_SCROLL) {
                if (paused)
                    return;
                scrollToNext();
            }
        }
    };
}
