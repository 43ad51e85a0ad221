/*
 * Lays out app tiles in a grid with a fixed number of columns and, outside edit mode, appends one
 * "add" tile at the end; edit mode makes eligible tiles jiggle and show remove icons.
 * setNewAppList and setEditing follow the same order: stop animations on the current children, fix
 * up the add entry in mAppList, rebuild every child view, then restart jiggle and set remove icons
 * for the current mode. onMeasure takes the cell size from the first child and sizes the grid from
 * it, and onLayout spreads the columns across the available width. Taps, long presses and removals
 * go to the single OnItemActionListener.
 */
package com.tencent.mobileqq.sb.homepage.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.homepage.bean.AddAppInfo;
import com.tencent.mobileqq.sb.homepage.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class GameLauncherLayout extends FrameLayout {
    private static final String TAG = "GameLauncherLayout";
    // How many columns will display.
    private int mColumnCount = 4;
    // How many rows must be.
    private int mMinRows = 1;
    // The space px between two items by vertical direction.
    private int mRowSpacePx = 10;
    // The space px between two items by horizontal direction.
    private int mColumnSpacePx = 10;

    // Used for record the original screen orientation.
    private int mOrientation;

    /**
     * Measured size of the first child, updated on each measure pass; the jiggle pivot uses it, so
     * it is zero until the first measure.
     */
    private int mCellWidth;
    private int mCellHeight;
    /**
     * While true there is no add tile, item taps are ignored, and eligible tiles jiggle and show
     * remove icons.
     */
    private boolean mEditing = false;

    public interface OnItemActionListener {
        void onItemClick(View view, AppInfo info);
        void onItemLongClick(View view, AppInfo info);
        void onItemRemove(View view, AppInfo info);
    }

    private OnItemActionListener mListener;

    /**
     * Backs the children one to one and in the same order, including the trailing AddAppInfo when
     * not editing.
     */
    private List<AppInfo> mAppList = new ArrayList<>();

    public GameLauncherLayout(@NonNull Context context) {
        super(context);
        initView();
    }

    public GameLauncherLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GameLauncherLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        // Kept so onConfigurationChanged can tell an orientation change from other configuration
        // changes.
        mOrientation = getResources().getConfiguration().orientation;

        // Only taps on the grid's own background reach this, since tiles handle clicks on their
        // layout_app, so tapping empty space leaves edit mode.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEditing(false);
            }
        });
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        mListener = listener;
    }

    /**
     * The entries are copied into mAppList, so later changes to the caller's list do not reach the
     * grid; a null list throws instead of clearing.
     */
    public void setNewAppList(List<AppInfo> list) {
        if (list == null) {
            throw new AndroidRuntimeException("The data list is null");
        }

        mAppList.clear();
        mAppList.addAll(list);

        // Stops animations on the old children before they are removed.
        animateEditMode(false);
        // An empty list also ends edit mode, so the grid falls back to showing only the add tile.
        if (mAppList.isEmpty()) {
            mEditing = false;
        }

        updateAddItem();
        refreshItems();

        animateEditMode(mEditing);
        setRemoveIconsVisible(mEditing);
    }

    private void refreshItems() {
        // The InLayout variants skip the layout request each add would trigger, so the single
        // requestLayout after the loop covers the whole rebuild.
        removeAllViewsInLayout();
        for (int index = 0; index < mAppList.size(); index++) {
            addAppView(mAppList.get(index));
        }

        requestLayout();
    }

    public void requestFirstItemFocus() {
        // Focus goes to the inner layout_app, which holds the click handlers, not to the tile
        // root.
        if (getChildAt(0) != null) {
            getChildAt(0).findViewById(R.id.layout_app).requestFocus();
        }
    }

    private void updateAddItem() {
        // Remove the old add info
        List<AppInfo> list = new ArrayList<>(mAppList.size());
        // Matches are collected first and removed after the loop, so every AddAppInfo, including
        // ones passed in by the caller, is dropped without changing the list during iteration.
        for (int index = 0; index < mAppList.size(); index++) {
            AppInfo info = mAppList.get(index);
            if (info instanceof AddAppInfo) {
                list.add(mAppList.get(index));
            }
        }
        // Remove the old add items
        mAppList.removeAll(list);

        // If it's editing now, there must no 'add' item
        if (!mEditing) {
            // Appended last, so the add tile always takes the final grid cell.
            mAppList.add(new AddAppInfo());
        }
    }


    public void setColumnCount(int columnCount){
        // Zero would divide by zero in onMeasure and onLayout; a changed count needs a new measure
        // because the row count and width depend on it.
        if (columnCount <= 0){
            throw new RuntimeException("setColumnCount must be > 0");
        }

        if (columnCount != mColumnCount){
            mColumnCount = columnCount;
            requestLayout();
        }
    }

    public void setRowSpacePX(int rowSpace) {
        // No layout is requested here; the new spacing applies on the next measure and layout
        // pass.
        mRowSpacePx = rowSpace;
    }

    public void setEditing(boolean editing) {
        // Calling with the current mode does nothing, so the views are not rebuilt.
        if (mEditing != editing) {
            mEditing = editing;
            animateEditMode(false);
            updateAddItem();
            refreshItems();
            animateEditMode(mEditing);
            setRemoveIconsVisible(mEditing);
        }
    }

    public boolean isEditing() {
        return mEditing;
    }

    private void animateEditMode(boolean editing) {
        for (int index = 0; index < getChildCount(); index++) {
            View view = getChildAt(index);
            // Tiles whose tag is non-null and does not print as "false" stay still; the tag is set
            // from AppInfo.fixed in addAppView.
            if (view.getTag() == null || TextUtils.equals(view.getTag().toString(), "false")) {
                // Even and odd indexes start turning in opposite directions, so neighbouring tiles
                // swing against each other.
                applyJiggle(view, editing, index % 2 == 0);
            }
        }
    }

    private void setRemoveIconsVisible(boolean visible) {
        for (int index = 0; index < getChildCount(); index++) {
            View view = getChildAt(index);
            // Same tag test as animateEditMode, so the tiles that jiggle are the ones that get a
            // remove icon.
            if (view.getTag() == null || TextUtils.equals(view.getTag().toString(), "false")) {
                view.findViewById(R.id.image_remove).setVisibility(visible ? VISIBLE : GONE);
            }
        }
    }

    private void applyJiggle(View view, boolean animate, boolean clockwise) {
        if (animate) {
            RotateAnimation rotateAnimation;
            if (clockwise) {
                // Swings between -2 and 2 degrees about the cell centre, in pixels from the tile's
                // top-left; with REVERSE repeat each 110 ms leg turns back, so a full swing takes
                // 220 ms.
                rotateAnimation = new RotateAnimation(-2, 2, mCellWidth / 2, mCellHeight / 2);
            } else {
                rotateAnimation = new RotateAnimation(2, -2, mCellWidth / 2, mCellHeight / 2);
            }
            rotateAnimation.setDuration(110);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setRepeatMode(Animation.REVERSE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            view.startAnimation(rotateAnimation);
        } else {
            // clearAnimation also ends the infinite repeat started above.
            view.clearAnimation();
        }
    }

    private void addAppView(AppInfo appInfo) {
        // A null entry gets no view, leaving one fewer child than mAppList entries.
        if (null == appInfo) {
            Log.w(TAG, "We can not bind the null AppInfo to View!");
            return;
        }

        // Inflated without a parent so it can be added below with explicit WRAP_CONTENT params.
        View item = View.inflate(getContext(), R.layout.item_installed_app, null);

        View layout = item.findViewById(R.id.layout_app);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are swallowed in edit mode; the view passed to the listener is layout_app,
                // not the tile root.
                if (mEditing) {
                    return;
                }
                if (mListener != null) {
                    mListener.onItemClick(view, appInfo);
                }
            }
        });
        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mEditing) {
                    // Returns true even in edit mode, so the long press is always consumed.
                    return true;
                }
                if (mListener != null) {
                    mListener.onItemLongClick(view, appInfo);
                }
                return true;
            }
        });

        TextView appName = item.findViewById(R.id.text_app_name);
        appName.setText(appInfo.appName);

        ImageView iconImage = item.findViewById(R.id.image_icon);
        // A null or empty iconUrl falls back to the drawable held in AppInfo; otherwise Picasso
        // loads the URL into the view.
        if (TextUtils.isEmpty(appInfo.iconUrl)) {
            iconImage.setImageDrawable(appInfo.icon);
        } else {
            Picasso.with(getContext()).load(appInfo.iconUrl).into(iconImage);
        }


        ImageView removeImage = item.findViewById(R.id.image_remove);
        // Hidden at creation; after each rebuild setRemoveIconsVisible shows it on eligible tiles
        // when editing.
        removeImage.setVisibility(GONE);
        removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onItemRemove(view, appInfo);
                }
            }
        });

        // Read back as a string by animateEditMode and setRemoveIconsVisible.
        item.setTag(appInfo.fixed);

        if (appInfo instanceof AddAppInfo) {
            // The add tile reuses the app layout but shows only the add image; its tap still
            // reaches onItemClick with the AddAppInfo.
            item.findViewById(R.id.app_card_view_wrapper).setVisibility(GONE);
            item.findViewById(R.id.image_add_item).setVisibility(VISIBLE);
        }

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addViewInLayout(item, getChildCount(), params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no children there is no cell size to derive, so the frame's normal measuring
        // applies.
        if (getChildCount() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // 得到本布局的宽高模式以及控件大小
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // 测量第一个子view，以得到每个item的宽高
        measureChild(getChildAt(0), 0, 0);

        mCellWidth = getChildAt(0).getMeasuredWidth();
        mCellHeight = getChildAt(0).getMeasuredHeight();

//        如果是wrap_content，设置我们计算的值
        if (heightMode == MeasureSpec.EXACTLY) {
            if (widthMode == MeasureSpec.EXACTLY) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                // Width when the parent does not fix it: 4 columns of 200 px with 10 px spacing
                // give 4*200 + 10*3 = 830 px.
                super.onMeasure(
                        MeasureSpec.makeMeasureSpec(mCellWidth * mColumnCount + mColumnSpacePx * (mColumnCount - 1),
                                MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }
        else {
            // 我们的高度是：所有行的高度各自相加
            int rows = (getChildCount() - 1 ) / mColumnCount + 1;
            if (rows < mMinRows) {
                rows = mMinRows;
            }
            // For example, 2 rows of 150 px with 10 px row spacing give 2*150 + 10*1 = 310 px.
            int myHeight = rows * mCellHeight + mRowSpacePx * (rows - 1);

            if (widthMode == MeasureSpec.EXACTLY) {
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(myHeight, MeasureSpec.EXACTLY));

            } else {
                super.onMeasure(
                        MeasureSpec.makeMeasureSpec(mCellWidth * mColumnCount + mColumnSpacePx * (mColumnCount - 1),
                                MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(myHeight,
                                MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 考虑layout内的padding属性
        int width = r - l - getPaddingStart() - getPaddingEnd();

        // 遍历所有childView，然后在合适的位置上安排childView
        for (int i = 0; i < getChildCount(); i++) {
            int cellWidth = getChildAt(0).getMeasuredWidth();
            int cellHeight = getChildAt(0).getMeasuredHeight();

            // 当前i对应的childView
            View childView = getChildAt(i);

            // i所在的列数
            int column = (i) % mColumnCount;
            // i所在的行数
            int row = i / mColumnCount;

            // 一行分布几个item
            int itemCount = mColumnCount;
            // 计算item中间间隔
            int hSpace = 0;
            if(itemCount == 1) {
                hSpace =  (width);
            } else {
                // Columns run from the start padding to the far edge: width 1000, cell 200 and 4
                // columns give (1000-200)/3 = 266, so column 3 spans 798 to 998 after
                // paddingStart; with one column the step is multiplied by column 0.
                hSpace =  (width - cellWidth) / (itemCount - 1);
            }
            // 安排childView的位置
            if(row == 0) {
                // The top of row r is r*(cellHeight + mRowSpacePx), so with 150 px cells and 10 px
                // spacing row 2 starts at 320.
                childView.layout(column * hSpace + getPaddingStart(), row * cellHeight, column * hSpace + cellWidth + getPaddingStart(), row * cellHeight + cellHeight);
            } else {
                childView.layout(column * hSpace + getPaddingStart(), row * cellHeight + row * mRowSpacePx, column * hSpace + cellWidth + getPaddingStart(), row * cellHeight + row * mRowSpacePx + cellHeight);
            }
        }
    }

    // Refresh the items when the orientation has changed.
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Compared with the orientation read in initView; other configuration changes leave the
        // views as they are.
        if (newConfig.orientation != mOrientation) {
            refreshItems();
            // Rebuilt children start still with hidden remove icons: reapply the current mode.
            animateEditMode(mEditing);
            setRemoveIconsVisible(mEditing);
        }
    }
}
