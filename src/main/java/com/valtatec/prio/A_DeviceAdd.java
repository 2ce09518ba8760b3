/*
 * Hosts a four-step device-adding flow as tabs over a swipeable pager. Every tab starts disabled
 * and the pager adapter starts with a count of one. Fragments call setTabCount to open the next
 * step: it grows the adapter's count, enables the tabs up to it and moves to that page. Selecting
 * the last tab locks paging and disables every tab. The public WifiItem is shared state for the
 * steps, and each back press goes to every fragment implementing OnBackPressedListener and then to
 * a listener set on the activity.
 */
package com.valtatec.prio;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.valtatec.prio.adapter.DeviceAddPagerAdapter;
import com.valtatec.prio.base.BaseActionBarActivity;
import com.valtatec.prio.base.BaseViewPager;
import com.valtatec.prio.common.Utils;
import com.valtatec.prio.items.WifiItem;

import java.util.List;

public class A_DeviceAdd extends BaseActionBarActivity {

    private DeviceAddPagerAdapter mPgerAdapter;

    private BaseViewPager mViewPager;
    private TabLayout mTabLayout;

    /**
     * Optional; set through setOnBackPressedListener and called after the fragments on each back
     * press.
     */
    private OnBackPressedListener mOnBackPressedListener;

    /**
     * Fragments that implement this receive the activity's back presses.
     */
    public interface OnBackPressedListener {
        void onBackPressed();
    }

    /**
     * Initial count given to the pager adapter.
     */
    private int COUNT = 1;

    /**
     * Highest step count opened so far; setTabCount is the only writer and only raises it.
     */
    private int mTabCount = 1;

    /**
     * Public so code holding the activity can read and fill it; created in onCreate after Init.
     */
    public WifiItem mWifiItem;

    private MotionEvent mMotionEvent;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseActionBarInit();
        Init();

        mWifiItem = new WifiItem();
    }

    /**
     * super.onBackPressed is not called, so back only reaches the fragments and the listener, and
     * the screen stays open unless one of them ends it.
     */
    @Override
    public void onBackPressed() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();

        // Every matching fragment is notified, not only the visible one.
        if (fragmentList != null) {
            for (Fragment f : fragmentList) {
                if (f instanceof OnBackPressedListener) {
                    ((OnBackPressedListener)f).onBackPressed();
                }
            }
        }

        if (mOnBackPressedListener != null) {
            mOnBackPressedListener.onBackPressed();
        }
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        this.mOnBackPressedListener = listener;
    }


    private void BaseActionBarInit() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View subView = inflater.inflate(R.layout.a_device_add, null);

        if (mLinearLayout != null) {
            mLinearLayout.removeAllViews();
            mLinearLayout.addView(subView);
        }

        if (mTextView != null)
            mTextView.setText(getResources().getString(R.string.a_main_add_device));
    }

    private void Init() {
        mTabLayout = findViewById(R.id.a_device_tabLayout);

        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.f_device_add_tab_wifi));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.f_device_add_tab_device));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.f_device_add_tab_alarm));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.f_device_add_tab_connect));

        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        mViewPager = findViewById(R.id.a_device_viewPager);
        mViewPager.setPagingEnabled(true);

        mPgerAdapter = new DeviceAddPagerAdapter(getSupportFragmentManager(), COUNT);
        mViewPager.setAdapter(mPgerAdapter);
        // The page-change listener moves the tab indicator on swipes, and the tab listener below
        // moves the pager on taps, keeping the two in step.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.addOnTabSelectedListener(setAddOnTabSelectedListener);

        // All four tabs start neither clickable nor enabled; steps are opened through setTabCount.
        setTabEnabled(mTabLayout.getTabCount(), false);
    }

    /**
     * position is a 1-based step count. From mTabCount 1, setTabCount(3) sets the adapter count to
     * 3, enables tabs 0 to 2 and shows page 2; a later setTabCount(2) changes no count and just
     * shows page 1.
     */
    public void setTabCount(int position) {
        if (mTabCount < position) {
            mTabCount = position;

            if (mPgerAdapter == null)
                mPgerAdapter = new DeviceAddPagerAdapter(getSupportFragmentManager(), position);

            mPgerAdapter.setCount(position);
            mPgerAdapter.notifyDataSetChanged();
            // Tabs below position become enabled; tabs from position on keep their previous state.
            setTabEnabled(position, true);
        }

        mViewPager.setCurrentItem(position - 1);
    }

    public void setTabEnabled(int count, boolean enable) {
        // Relies on the TabLayout's first child being the LinearLayout that holds one view per tab
        // in tab order; count must not exceed the number of tabs.
        LinearLayout ll = (LinearLayout)mTabLayout.getChildAt(0);

        for(int i = 0; i < count; i++) {
            ll.getChildAt(i).setClickable(enable);
            ll.getChildAt(i).setEnabled(enable);
        }
    }

    private Fragment findFragmentByPosition(int position) {
        DeviceAddPagerAdapter adapter = (DeviceAddPagerAdapter)mViewPager.getAdapter();

        return adapter.getItem(position);
    }

    /********************************************************************************************
     * Listener
     ********************************************************************************************/

    private TabLayout.OnTabSelectedListener setAddOnTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Also runs when a swipe changes the tab, in which case the pager is already on that
            // page.
            mViewPager.setCurrentItem(tab.getPosition());
            Utils.HideKeyboard(A_DeviceAdd.this);

            switch (tab.getPosition()) {
                case 0:
                    break;

                case 1:
                    break;

                case 2:
                    break;

                case 3:
                    // Reaching tab 3, the connect step, turns off swiping and all tabs, so the
                    // user cannot return to earlier steps from here.
                    mViewPager.setPagingEnabled(false);
                    setTabEnabled(mTabLayout.getTabCount(), false);

                    break;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };
}
