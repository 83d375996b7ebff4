/*
 * Offers a choice between two payment options, each a row holding a check box, and keeps at most
 * one of them checked. WeChat starts checked. A tap on a row calls checkItem with the opposite of
 * that row's current state, and getCheckedType reads the boxes back as TYPE_ALIPAY or TYPE_WECHAT.
 */
package com.dratelin.parking.component.view.person

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.RelativeLayout
import com.dratelin.parking.R
import com.dratelin.parking.component.view.base.AbstractLinearLayout

/**
 * 支付宝 or 微信
 */
class PayForMethodView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractLinearLayout(context, attrs, defStyleAttr) {

    companion object {
        val TYPE_WECHAT = 0
        val TYPE_ALIPAY = 1
    }

    override fun getInflateLayoutId(): Int = R.layout.view_person_pay_for_method

    override fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        findViewById<CheckBox>(R.id.checkWechat).isChecked = true
        initClickEvent()
    }

    private fun initClickEvent() {
        findViewById<RelativeLayout>(R.id.rlAlipay).setOnClickListener {
            checkItem(TYPE_ALIPAY, !findViewById<CheckBox>(R.id.checkAlipay).isChecked)
        }
        findViewById<RelativeLayout>(R.id.rlWechat).setOnClickListener {
            checkItem(TYPE_WECHAT, !findViewById<CheckBox>(R.id.checkWechat).isChecked)
        }
    }

    /**
     * Acts only when the tapped row's box is unchecked, so tapping the row already chosen changes
     * nothing and the choice cannot be cleared this way. From a click, checked is then true, so
     * that box is checked and the other is cleared: tapping the Alipay row while WeChat is chosen
     * leaves only Alipay checked.
     */
    private fun checkItem(type: Int, checked: Boolean) {
        if (type == TYPE_ALIPAY) {
            if (!findViewById<CheckBox>(R.id.checkAlipay).isChecked) {
                findViewById<CheckBox>(R.id.checkAlipay).isChecked = checked
                if (findViewById<CheckBox>(R.id.checkAlipay).isChecked) {
                    findViewById<CheckBox>(R.id.checkWechat).isChecked = false
                }

            }
        } else if (type == TYPE_WECHAT) {
            if (!findViewById<CheckBox>(R.id.checkWechat).isChecked) {
                findViewById<CheckBox>(R.id.checkWechat).isChecked = checked
                if (findViewById<CheckBox>(R.id.checkWechat).isChecked) {
                    findViewById<CheckBox>(R.id.checkAlipay).isChecked = false
                }

            }
        }
    }

    /**
     * Every state without the Alipay box checked, including neither box checked, reports
     * TYPE_WECHAT.
     */
    fun getCheckedType(): Int {
        return if (findViewById<CheckBox>(R.id.checkAlipay).isChecked) TYPE_ALIPAY else TYPE_WECHAT
    }
}
