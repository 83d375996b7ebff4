/*
 * Plain view whose only setup is filling its background with the divider colour resource, so its
 * thickness comes entirely from its layout params.
 */
package com.dratelin.parking.component.view.common

import android.content.Context
import android.util.AttributeSet
import com.dratelin.parking.R
import com.dratelin.parking.component.view.base.AbstractView

/**
 * 说明：绘制一条灰色分割线
 */
class GrayDividedLineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractView(context, attrs, defStyleAttr) {

    override fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        setBackgroundColor(resources.getColor(R.color.colorGrayDividedLine))
    }
}
