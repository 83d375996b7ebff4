/*
 * Supplies a fixed list of fragments as ViewPager pages, with an optional title array indexed by
 * the same positions.
 */
package com.dratelin.parking.component.adapter.person

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.dratelin.parking.component.fragment.base.BaseFragment

class TenementPagerAdapter(val pageTitles: Array<String>? = null,
                           val fragments: List<BaseFragment>,
                           fm: FragmentManager?)
    : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Without a title array this returns null; a title array shorter than fragments throws for
        // the missing positions.
        return pageTitles?.get(position)
    }
}
