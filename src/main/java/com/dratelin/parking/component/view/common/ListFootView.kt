/*
 * Marked list footer that inflates the common footer layout and then replaces the layout params of
 * its refresh text, so the text sits centred in this layout.
 */
package com.dratelin.parking.component.view.common

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import com.dratelin.parking.R
import com.dratelin.parking.component.view.base.AbstractRelativeLayout
import com.dratelin.parking.component.view.base.IFootView
import com.dratelin.parking.util.DensityUtil

class ListFootView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractRelativeLayout(context, attrs, defStyleAttr), IFootView {

    override fun getInflateLayoutId(): Int {
        return R.layout.layout_common_footer
    }

    override fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {

        // The params are built fresh, so any width, height or rules that the layout XML gave this
        // text are discarded.
        val textLayoutParams: RelativeLayout.LayoutParams =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
        textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        // 20 is passed through DensityUtil.dip2px, so the top margin scales with screen density.
        textLayoutParams.topMargin = DensityUtil.dip2px(context, 20f)

        findViewById<TextView>(R.id.pullToRefreshText).layoutParams = textLayoutParams
    }
}
