/*
 * Pairs a tag label with the package's ToggleButton and forwards status and enabled calls to it.
 * initView sets the label and an optional starting status from XML. It finds its children by id,
 * so the layout must be inflated before it runs.
 */
package com.dratelin.parking.component.view.common

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.dratelin.parking.R
import com.dratelin.parking.component.view.base.AbstractRelativeLayout

class TagTextToggleButtonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AbstractRelativeLayout(context, attrs, defStyleAttr) {

    override fun getInflateLayoutId(): Int {
        return R.layout.view_common_tag_text_toggle_button;
    }

    override fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TagTextToggleButtonView)

        val tag = typedArray.getString(R.styleable.TagTextToggleButtonView_tbTag)
        (findViewById(R.id.tvTag) as TextView).text = tag


        val status = typedArray.getString(R.styleable.TagTextToggleButtonView_tbStatus)
        // Only the exact strings "on" and "off" are acted on; any other or missing tbStatus leaves
        // the button's status as it was.
        if ("on" == status) {
            (findViewById(R.id.btnToggle) as ToggleButton).setBtnStatus(true)
        } else if ("off" == status) {
            (findViewById(R.id.btnToggle) as ToggleButton).setBtnStatus(false)
        }

        typedArray.recycle()
    }

    /**
     * 获取待选ToggleButton的开关状态
     */
    fun getToggleButtonStatus(): Boolean {
        return (findViewById(R.id.btnToggle) as ToggleButton).getBtnStatus()
    }

    /**
     * 设置待选的ToggleButton启用或禁用
     */
    fun setToggleButtonEnable(enable: Boolean) {
        (findViewById(R.id.btnToggle) as ToggleButton).setEnabled(enable)
    }

    /**
     * 设置ToggleButton的开关状态
     */
    fun setBtnStatus(status: Boolean) {
        (findViewById(R.id.btnToggle) as ToggleButton).setBtnStatus(status)
    }

    /**
     * Returns the same value as getToggleButtonStatus.
     */
    fun getBtnStatus(): Boolean {
        return (findViewById(R.id.btnToggle) as ToggleButton).getBtnStatus()
    }
}
