/*
 * Feeds a ViewPager its device cards from one list that addFragment fills; getCount and getItem
 * both read that list, so page n shows the n-th fragment added.
 */
package com.valtatec.prio.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pager of device cards, one fragment per device in the order they are added.
 */
public class DeviceItemAdapter extends FragmentStatePagerAdapter {
    /**
     * Holds the cards in the order they were added, so a card's index is its page position.
     */
    private final ArrayList<Fragment> mFragments = new ArrayList<>();

    public DeviceItemAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Does not notify the pager, so a card added after the adapter is attached shows only after
     * notifyDataSetChanged.
     */
    public void addFragment(Fragment fragment) {
        mFragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
