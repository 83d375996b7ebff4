/*
 * Parking lot summary card with district, remaining count, distance, address, price, time unit and
 * lot type. Text setters skip blank input and keep the old text, while numeric setters clamp
 * anything below 1 to 0 before display. The setters can be called in any order after construction.
 */
package com.dratelin.parking.component.view.common

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.dratelin.parking.R
import com.dratelin.parking.component.view.base.AbstractRelativeLayout
import com.dratelin.parking.util.ParkingUtil
import com.dratelin.parking.util.StringUtil

/**
 * 说明：停车位基本信息
 */
class ParkingSpaceInfoWithAmountView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractRelativeLayout(context, attrs, defStyleAttr) {

    override fun getInflateLayoutId(): Int {
        return R.layout.view_common_parking_space_info_with_amount
    }

    override fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {

    }

    /**
     * 区、街道
     * @param district & 不为空白时显示
     */
    fun setDistrict(district: String) {
        if (!StringUtil.isBlank(district)) {
            findViewById<TextView>(R.id.tvDistrict).text = district
        }
    }

    /**
     *  剩余数量
     * @param surplusQuantity < 0时，显示0
     */
    fun setSurplusQuantity(surplusQuantity: Int) {
        var count = 0
        // Zero or negative counts become 0. For example, -3 is shown as 0 in the formatted text.
        if (surplusQuantity > 0) {
            count = surplusQuantity
        }

        // The clamped count fills the home_parking_count_format string resource, which must take
        // one integer argument.
        findViewById<TextView>(R.id.tvSurplusQuantity).text =
            String.format(context.resources.getString(R.string.home_parking_count_format), count)
    }


    /**
     * 距离
     * 不为空白时显示
     */
    fun setDistance(distance: String) {
        if (!StringUtil.isBlank(distance)) {
            findViewById<TextView>(R.id.tvDistance).text = distance
        }
    }

    /**
     * 详细地址
     * 不为空白时显示
     */
    fun setDetailedAddress(detailAddress: String) {
        if (!StringUtil.isBlank(detailAddress)) {
            findViewById<TextView>(R.id.tvDetailedAddress).text = detailAddress
        }
    }

    /**
     * 价格
     * < 0 时，显示0
     */
    fun setPrice(price: Int) {
        var realPrice = 0
        // This uses the same clamp as the count: 0 and below show "0", while 25 shows "25".
        if (price > 0) {
            realPrice = price
        }
        findViewById<TextView>(R.id.tvPrice).text = realPrice.toString()
    }

    /**
     * 时间单位
     * 不为空白时显示
     */
    fun setTimeUnit(timeUnit: String) {
        if (!StringUtil.isBlank(timeUnit)) {
            findViewById<TextView>(R.id.tvTimeUnit).text = timeUnit
        }
    }

    /**
     * 停车位类型
     */
    fun setParkLotType(parkLotType: Int) {
        // There is no blank check here, so whatever ParkingUtil.getParkingTypeStr returns for the
        // code always replaces the text.
        findViewById<TextView>(R.id.tvParkLotType).text =
            ParkingUtil.getParkingTypeStr(parkLotType)
    }

}
