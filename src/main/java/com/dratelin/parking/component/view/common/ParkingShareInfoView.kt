/*
 * Card showing who shares a parking lot, its price and time unit, plus a details link. Each setter
 * writes directly into a child text view, looked up by id after the base class has inflated the
 * layout. Nothing is stored in fields, so the views themselves hold the current values.
 */
package com.dratelin.parking.component.view.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.dratelin.parking.R
import com.dratelin.parking.component.view.base.AbstractRelativeLayout
import com.dratelin.parking.util.StringUtil

/**
 * 说明：停车位的分享信息
 */
class ParkingShareInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractRelativeLayout(context, attrs, defStyleAttr) {

    override fun getInflateLayoutId(): Int {
        return R.layout.view_common_parking_share_info
    }

    override fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
    }

    /**
     * 停车位主姓名
     * @param lotUserName ""未知，..
     */
    fun setLotUserName(lotUserName: String) {
        // A blank name shows the placeholder 未知 instead of leaving the previous text.
        if (StringUtil.isBlank(lotUserName)) {
            findViewById<TextView>(R.id.tvLotUserName).text = "未知"
        } else {
            findViewById<TextView>(R.id.tvLotUserName).text = lotUserName
        }
    }

    /**
     *  价格
     *  @param price
     */
    fun setPrice(price: Int) {
        var realPrice = 0
        // Zero and negative prices display as 0. For example, -5 shows "0" and 12 shows "12".
        if (price > 0) {
            realPrice = price
        }
        findViewById<TextView>(R.id.tvPrice).text = realPrice.toString()
    }

    /**
     *  停车时间单位
     */
    fun setTimeUnit(timeUnit: String) {
        // A blank unit is ignored, so whatever the view showed before stays.
        if (!StringUtil.isBlank(timeUnit)) {
            findViewById<TextView>(R.id.tvTimeUnit).text = timeUnit
        }
    }

    fun setToDetailClickListener(listener: View.OnClickListener) {
        findViewById<TextView>(R.id.tvToDetail).setOnClickListener(listener)
    }

}
