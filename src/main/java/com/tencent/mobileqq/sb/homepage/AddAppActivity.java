/*
 * Shows a screen with a back arrow, a title and a ViewPager that holds the app-adding list.
 * initViews builds a single page, an AddListAppFragment titled with the local_game string, and
 * hands that page and its title to the inner TabPagerAdapter, which pairs each fragment with its
 * title by list index. Tapping either the back image or the title ends the activity. The activity
 * also keeps the last screen orientation reported to onConfigurationChanged.
 */
package com.tencent.mobileqq.sb.homepage;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mobileqq.sb.BaseActivity;
import com.tencent.mobileqq.sb.R;

import java.util.ArrayList;
import java.util.List;

import np.ActivityGuard;

public class AddAppActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleView;
    private ViewPager viewPager;

    /**
     * Built in initViews over the fragment and title lists; the pager reads its pages from those
     * lists by position.
     */
    private TabPagerAdapter tabAdapter;

    private FrameLayout adLayout;

    /**
     * Last orientation seen by onConfigurationChanged; it starts as undefined, so the first
     * orientation reported is always stored.
     */
    int orientation = Configuration.ORIENTATION_UNDEFINED;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Called ahead of super.onCreate and initViews, so it runs before any view is inflated.
        ActivityGuard.protect(this);
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_add_app);
        backButton = findViewById(R.id.image_back);
        backButton.setOnClickListener(v -> finish());
        titleView = findViewById(R.id.text_title);
        titleView.setOnClickListener(v -> finish());
        viewPager = findViewById(R.id.view_pager);
        adLayout = findViewById(R.id.layout_ad);
        // The listener can only be added once viewPager has been found; all its callbacks have
        // empty bodies.
        setupPageListener();
        Fragment localFragment = new AddListAppFragment();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(localFragment);
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.local_game));
        FragmentManager fm = getSupportFragmentManager();
        // fragments and titles must stay the same length: getItem and getPageTitle index both
        // lists with the same position, so a missing title would throw IndexOutOfBoundsException
        // when the tab label is requested.
        tabAdapter = new TabPagerAdapter(fm, fragments, titles);
        viewPager.setAdapter(tabAdapter);
    }

    private void setupPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A repeated notice with the same orientation returns early; only a change updates the
        // field.
        if (newConfig.orientation == orientation) {
            return;
        } else {
            orientation = newConfig.orientation;
        }
    }

    /**
     * getCount follows the size of the fragments list, so as built in initViews the pager has
     * exactly one page.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        private List<String> titles;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
