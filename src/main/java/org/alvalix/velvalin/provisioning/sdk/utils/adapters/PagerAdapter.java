package org.alvalix.velvalin.provisioning.sdk.utils.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import org.alvalix.velvalin.provisioning.sdk.models.PageItem;

/**
 * Adapter class for pager fragments
 */
public abstract class PagerAdapter extends FragmentPagerAdapter {

    protected Context mContext;

    private List<PageItem> items;

    /**
     * getPageItems runs from inside the constructor, before subclass fields are initialized, so
     * implementations must not depend on their own instance fields. With this constructor mContext
     * stays null.
     */
    public PagerAdapter(FragmentManager fm) {
        super(fm);
        items = getPageItems();
    }


    public PagerAdapter(FragmentManager fm, Context applicationContext) {
        super(fm);
        // mContext is assigned before getPageItems runs, so implementations may use it.
        mContext = applicationContext;
        items = getPageItems();
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside the list throw IndexOutOfBoundsException.
        return (items != null ? items.get(position).getItemClass(): null);
    }

    @Override
    public int getCount() {
        return (items != null ? items.size() : 0);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (items != null ? items.get(position).getName(): "");
    }

    /**
     * Returns the page item according to its position
     * @param position The page position
     * @return The page if found, null otherwise.
     */
    public PageItem getItemAtPosition(int position) {
        return (null != items ? items.get(position) : null);
    }

    /**
     * Returns the page items
     * @return The pages
     */
    protected abstract List<PageItem> getPageItems();

}
