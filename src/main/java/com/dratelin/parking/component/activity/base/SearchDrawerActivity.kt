package com.dratelin.parking.component.activity.base

import android.support.v4.view.GravityCompat
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import com.dratelin.parking.R
import com.dratelin.parking.component.view.home.SearchKeywordView
import kotlinx.android.synthetic.main.activity_base_abstract_drawer.*

/**
 * Drawer page with the search bar; the subclass page layout must contain searchKeyword and
 * imgSearchMap.
 */
abstract class SearchDrawerActivity : DrawerActivity() {

    // Looked up on first use, after the page layout has been inflated into the drawer.
    private val mSearchKeyword by bindView<SearchKeywordView>(R.id.searchKeyword)
    private val mImgSearchMap by bindView<ImageView>(R.id.imgSearchMap)

    // Call only once the page layout is in place, because the first call looks up the view.
    fun setSearchMapListener(listener: View.OnClickListener) {
        mImgSearchMap.setOnClickListener(listener)
    }

    // Same rule as setSearchMapListener: the first call looks up searchKeyword in the inflated
    // page.
    fun addOnSearchKeywordChanged(watcher: TextWatcher) {
        mSearchKeyword.addOnTextChangedListener(watcher)
    }

    // A page that handles no menu item of its own only closes the drawer.
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        drawerRoot.closeDrawer(GravityCompat.START)
        // Returning true marks the item as handled.
        return true
    }
}
