/*
 * Compound view inflated from its layout that shows a location string in a TextView. It keeps no
 * state of its own and reads and writes the text on each call.
 */
package com.dratelin.parking.component.view.home

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.dratelin.parking.R
import com.dratelin.parking.component.view.base.AbstractLinearLayout

class CityLocationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                 defStyleAttr: Int = 0): AbstractLinearLayout(context, attrs, defStyleAttr) {

    override fun getInflateLayoutId(): Int {
        return R.layout.layout_home_city_location
    }

    override fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
    }

    fun setLocation(location: String) {
        val mTvLocation = findViewById<TextView>(R.id.tvLocation)
        mTvLocation.text = location
    }

    fun getLocation(): String {
        // The returned text is trimmed, so it can differ from what setLocation was given; for
        // example " Center " comes back as "Center".
        val mTvLocation = findViewById<TextView>(R.id.tvLocation)
        return mTvLocation.text.toString().trim()
    }
}
