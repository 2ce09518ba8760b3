/*
 * Supplies the fragments for a device-add flow shown in a ViewPager. getItem builds each page
 * fragment on first request and keeps it in a field, so asking for the same position again returns
 * the same instance. getCount returns the page count given by the caller, which setCount can
 * change later.
 */
package com.valtatec.prio.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.valtatec.prio.fragment.F_DeviceAdd_Tab1;
import com.valtatec.prio.fragment.F_DeviceAdd_Tab2;
import com.valtatec.prio.fragment.F_DeviceAdd_Tab3;
import com.valtatec.prio.fragment.F_DeviceAdd_Tab4;
import com.valtatec.prio.fragment.F_DeviceAdd_Tab5;

public class DeviceAddPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Number of pages reported to the pager. Only positions 0 to 3 produce a fragment, so a count
     * above 4 gives null pages.
     */
    private int tabCount;
    private F_DeviceAdd_Tab1 mTabFragment1;
    private F_DeviceAdd_Tab2 mTabFragment2;
    private F_DeviceAdd_Tab3 mTabFragment3;
    private F_DeviceAdd_Tab4 mTabFragment4;
    private F_DeviceAdd_Tab5 mTabFragment5;

    public DeviceAddPagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions map to Tab1, Tab3, Tab4 and Tab5 in that order; for example, position 1 yields
        // F_DeviceAdd_Tab3.
        switch (position) {
            case 0:
                if (mTabFragment1 == null)
                    mTabFragment1 = new F_DeviceAdd_Tab1();
                return mTabFragment1;
            case 1:
                if (mTabFragment3 == null)
                    mTabFragment3 = new F_DeviceAdd_Tab3();
                return mTabFragment3;
            case 2:
                if (mTabFragment4 == null)
                    mTabFragment4 = new F_DeviceAdd_Tab4();
                return mTabFragment4;
            case 3:
                if (mTabFragment5 == null) {
                    mTabFragment5 = new F_DeviceAdd_Tab5();
                }
                return mTabFragment5;
        }

        // Any position outside 0 to 3 reaches here and gets null.
        return null;
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    /**
     * Changing the count does not notify the pager, so notifyDataSetChanged must follow for the
     * new count to take effect.
     */
    public void setCount(int count) {
        this.tabCount=count;
    }
}
