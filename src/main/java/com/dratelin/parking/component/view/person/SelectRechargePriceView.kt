/*
 * Groups four CheckedButtonView children into a recharge amount picker. Each child's listener
 * calls check with that child's position in mRechargeCheckedList, and getSelectPrice turns the
 * first checked position into an amount. The list is built as btnRecharge00, btnRecharge01,
 * btnRecharge10, btnRecharge11, so that order fixes each button's index and price.
 */
package com.dratelin.parking.component.view.person

import android.content.Context
import android.util.AttributeSet
import com.dratelin.parking.R
import com.dratelin.parking.component.view.base.AbstractLinearLayout

class SelectRechargePriceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractLinearLayout(context, attrs, defStyleAttr) {

    /**
     * Positions 0 to 3 here are the indexes used by check and getSelectPrice.
     */
    private val mRechargeCheckedList = mutableListOf<CheckedButtonView>()

    init {
        mRechargeCheckedList.add(findViewById(R.id.btnRecharge00))
        mRechargeCheckedList.add(findViewById(R.id.btnRecharge01))
        mRechargeCheckedList.add(findViewById(R.id.btnRecharge10))
        mRechargeCheckedList.add(findViewById(R.id.btnRecharge11))
    }

    override fun getInflateLayoutId(): Int = R.layout.view_person_select_recharge_price

    override fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        findViewById<CheckedButtonView>(R.id.btnRecharge00).addOnChangedListener(object :
            CheckedButtonView.OnCheckedChange {
            override fun onChanged(isChecked: Boolean) {
                // This index must match the button's position in mRechargeCheckedList.
                check(0, isChecked)
            }
        })
        findViewById<CheckedButtonView>(R.id.btnRecharge01).addOnChangedListener(object :
            CheckedButtonView.OnCheckedChange {
            override fun onChanged(isChecked: Boolean) {
                check(1, isChecked)
            }
        })
        findViewById<CheckedButtonView>(R.id.btnRecharge10).addOnChangedListener(object :
            CheckedButtonView.OnCheckedChange {
            override fun onChanged(isChecked: Boolean) {
                check(2, isChecked)
            }
        })
        findViewById<CheckedButtonView>(R.id.btnRecharge11).addOnChangedListener(object :
            CheckedButtonView.OnCheckedChange {
            override fun onChanged(isChecked: Boolean) {
                check(3, isChecked)
            }
        })
    }

    /**
     * Clears all four buttons, then gives the one at index the state its listener reported. Each
     * setChecked call that actually changes a box also runs that button's own listener, which
     * calls check again.
     */
    private fun check(index: Int, isChecked: Boolean) {
        mRechargeCheckedList.forEach {
            it.setChecked(false)
        }
        mRechargeCheckedList[index].setChecked(isChecked)
    }

    /**
     * Scans the list in order and returns the price of the first checked button: index 0 gives
     * 100.0, 1 gives 50.0, 2 gives 30.0 and 3 gives 10.0. For example, btnRecharge00 checked gives
     * 100.0.
     */
    fun getSelectPrice(): Double {
        mRechargeCheckedList.forEachIndexed { index, checkedButtonView ->
            if (checkedButtonView.isChecked()) {
                when (index) {
                    0 -> {
                        return 100.0
                    }
                    1 -> {
                        return 50.0
                    }
                    2 -> {
                        return 30.0
                    }
                    3 -> {
                        return 10.0
                    }
                }
            }
        }
        // Returned when no button is checked.
        return 0.0
    }
}
