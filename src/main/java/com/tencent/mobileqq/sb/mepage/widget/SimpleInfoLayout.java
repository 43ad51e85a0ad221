/*
 * Builds a horizontal row in code from XML attributes. The row holds a left icon, a column with a
 * main title and an optional second title that fills the remaining width, then a right icon and
 * right text. The constructors read the attributes first and then build the child views from those
 * values. After that, the setters change text, visibility and a red dot on the existing children,
 * and focus turns the main title white.
 */
package com.tencent.mobileqq.sb.mepage.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.shell.utils.DensityUtils;

public class SimpleInfoLayout extends LinearLayout {
    private Drawable leftIcon;
    private int iconMargin;
    private Drawable rightIcon;
    private String mainTitle;
    private int mainTitleSize;
    private int mainTitleColor;
    private String secondTitle;
    private int secondTitleSize;
    private int secondTitleColor;
    private int secondTitleTopMargin;
    private String rightText;
    private ImageView leftImageView;
    private TextView mainTitleView;
    private TextView secondTitleView;
    private TextView rightTextView;
    private ImageView rightImageView;

    /**
     * Only constructors taking attributes exist, so the view is built from XML. readAttributes
     * must run before initViews, which uses the fields it fills.
     */
    public SimpleInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initViews();
    }

    public SimpleInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        initViews();
    }

    private void readAttributes(AttributeSet attrs) {
        // Values are read by raw index, so each index must match the position of the intended
        // attribute in R.styleable.SimpleInfoLayout.
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.SimpleInfoLayout);
        leftIcon = attributes.getDrawable(0);
        // Missing dimensions default to 16 pixels and missing colors to 0, which is fully
        // transparent. Sizes stay in pixels and are applied later with COMPLEX_UNIT_PX.
        iconMargin = attributes.getDimensionPixelOffset(1, 16);
        rightIcon = attributes.getDrawable(5);
        mainTitle = attributes.getString(2);
        mainTitleSize = attributes.getDimensionPixelOffset(4, 16);
        mainTitleColor = attributes.getColor(3, 0);
        secondTitle = attributes.getString(7);
        secondTitleSize = attributes.getDimensionPixelOffset(9, 16);
        secondTitleColor = attributes.getColor(8, 0);
        secondTitleTopMargin = attributes.getDimensionPixelOffset(10, 0);
        rightText = attributes.getString(6);
        // After recycle the array is returned for reuse, so every value must be read before this
        // line.
        attributes.recycle();
    }

    private void initViews() {
        leftImageView = new ImageView(getContext());
        mainTitleView = new TextView(getContext());
        secondTitleView = new TextView(getContext());
        rightTextView = new TextView(getContext());
        rightImageView = new ImageView(getContext());

        LayoutParams leftIconLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The margin goes on the icon's right side, spacing it from the title column.
        leftIconLayoutParams.setMargins(0, 0, iconMargin, 0);
        leftImageView.setImageDrawable(leftIcon);
        leftImageView.setLayoutParams(leftIconLayoutParams);

        // title
        mainTitleView.setText(mainTitle);
        mainTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainTitleSize);
        mainTitleView.setTextColor(mainTitleColor);

        secondTitleView.setText(secondTitle);
        secondTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondTitleSize);
        secondTitleView.setTextColor(secondTitleColor);

        // title container
        LinearLayout titleContainer = new LinearLayout(getContext());
        titleContainer.setOrientation(LinearLayout.VERTICAL);
        titleContainer.addView(mainTitleView);
        // The second title joins the column only when its attribute is non-empty. Otherwise
        // setSecondTitleText later updates a view that was never added and so never shows.
        if (!TextUtils.isEmpty(secondTitle)) {
            LayoutParams secondTitleLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            secondTitleLayoutParams.setMargins(0, secondTitleTopMargin, 0, 0);
            titleContainer.addView(secondTitleView, secondTitleLayoutParams);
        }

        rightImageView.setImageDrawable(rightIcon);
        rightTextView.setText(rightText);

        // Children are centered vertically. The title column has width 0 and weight 1, so it takes
        // all the width the other children leave and pushes the right icon and text to the far
        // end.
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams titleContainerLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        titleContainerLayoutParams.weight = 1;
        addView(leftImageView);
        addView(titleContainer, titleContainerLayoutParams);
        addView(rightImageView);
        addView(rightTextView);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Focus turns the main title white; losing focus restores the color read from the
        // attributes.
        mainTitleView.setTextColor(gainFocus ? Color.WHITE : mainTitleColor);
    }

    public void setSecondTitleText(CharSequence text) {
        secondTitleView.setText(text);
    }

    public void setRightText(CharSequence rightText) {
        rightTextView.setText(rightText);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE; GONE also frees the text's width for the title
     * column.
     */
    public void setRightTextVisibility(int visible) {
        rightTextView.setVisibility(visible);
    }

    public void setRightImageVisibility(int visible) {
        rightImageView.setVisibility(visible);
    }

    public int getRightImageVisibility() {
        return rightImageView.getVisibility();
    }

    public void setMainTitle(CharSequence mainTitle) {
        mainTitleView.setText(mainTitle);
    }

    public void setRedDot(boolean show) {
        if (show) {
            // The title is switched to wrap-content width so the dot sits just after the text. The
            // bounds must be set because setCompoundDrawables draws at the drawable's own bounds.
            // The padding is 5 dp converted to pixels.
            mainTitleView.setLayoutParams(new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            Drawable redDot = getResources().getDrawable(R.drawable.icon_home_red_dot);
            redDot.setBounds(0, 0, redDot.getMinimumWidth(), redDot.getMinimumHeight());
            mainTitleView.setCompoundDrawables(null, null, redDot, null);
            mainTitleView.setCompoundDrawablePadding(DensityUtils.dipToPx(getContext(), 5.0F));
        } else {
            // Hiding removes the dot but keeps the wrap-content layout params set when it was
            // shown.
            mainTitleView.setCompoundDrawables(null, null, null, null);
        }
    }
}
