/*
 * Location card showing district, distance and full address, plus a clickable image whose listener
 * the caller supplies. The base class inflates the layout, and the setters then write into its
 * child views without keeping any state themselves.
 */
package com.dratelin.parking.component.view.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dratelin.parking.R
import com.dratelin.parking.component.view.base.AbstractRelativeLayout
import com.dratelin.parking.util.StringUtil

class ParkingSpaceInfoNoAmountView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractRelativeLayout(context, attrs, defStyleAttr) {

    override fun getInflateLayoutId(): Int {
        return R.layout.view_common_parking_space_info_no_amount
    }

    override fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {

    }

    /**
     * 区、街道
     */
    fun setDistrict(district:String) {
        // Blank input is skipped rather than cleared, so text from the layout or an earlier call
        // stays. The other text setters here follow the same rule.
        if (!StringUtil.isBlank(district)) {
            findViewById<TextView>(R.id.tvDistrict).text = district
        }
    }

    /**
     *  距离
     */
    fun setDistance(distance:String) {
        if (!StringUtil.isBlank(distance)) {
            findViewById<TextView>(R.id.tvDistance).text = distance
        }
    }


    /**
     * 详细地址
     */
    fun setDetailedAddress(detailAddress:String) {
        if (!StringUtil.isBlank(detailAddress)) {
            findViewById<TextView>(R.id.tvDetailedAddress).text = detailAddress
        }
    }

    fun setInvokeMapAppClickListener(listener:View.OnClickListener) {
        // The new listener replaces any listener set earlier on the image.
        findViewById<ImageView>(R.id.imgInvokeMapApp).setOnClickListener(listener)
    }

}
