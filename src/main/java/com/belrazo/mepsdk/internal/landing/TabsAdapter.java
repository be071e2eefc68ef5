/*
 * Feeds a pager with the tabs that TabsProvider defines. The count, titles and fragments all come
 * from a provider that is built and loaded in the constructor. Each page the pager instantiates is
 * handed back to the provider so it can attach listeners. Because getItemPosition answers
 * POSITION_NONE, a notifyDataSetChanged after the tabs are reloaded makes the pager rebuild its
 * pages instead of keeping stale ones.
 */
package com.belrazo.mepsdk.internal.landing;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class TabsAdapter extends FragmentPagerAdapter {

    private final FragmentManager fragmentManager;
    private TabsProvider tabsProvider;

    public TabsAdapter(FragmentManager fm, boolean isLite) {
        super(fm);
        this.fragmentManager = fm;
        tabsProvider = new TabsProvider();
        tabsProvider.loadTabs(isLite);
    }

    @Override
    public Fragment getItem(int position) {
        return tabsProvider.createFragment(position);
    }

    /**
     * Returns the first fragment held by the manager that is an instance of fClazz, subclasses
     * included, or null if none matches. It searches every fragment the manager holds, not just
     * this adapter's pages.
     */
    public Fragment findFragment(Class<? extends Fragment> fClazz) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fClazz.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    public Class<? extends Fragment> getTabClass(int position) {
        return tabsProvider.getTabClass(position);
    }

    public TabsProvider getTabsProvider() {
        return tabsProvider;
    }

    @Override
    public int getCount() {
        return tabsProvider.getTabCount();
    }

    @Override
    public java.lang.CharSequence getPageTitle(int position) {
        return tabsProvider.getTabTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass either reuses the fragment the manager already has for this position or
        // calls getItem. The provider's hook runs in both cases, so listeners are attached again
        // after a restore too.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        tabsProvider.onFragmentInstantiated(fragment);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // always recreate the pages
        return POSITION_NONE;
    }

}
