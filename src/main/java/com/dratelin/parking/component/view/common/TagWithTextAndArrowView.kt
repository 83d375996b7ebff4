/*
 * Shows a label and a right-hand text taken from XML attributes, and lets code change or read the
 * right-hand text later. getInflateLayoutId names the layout whose tvTag and tvRightText views
 * initView fills from the styleable attributes. setRightText and getRightText look up tvRightText
 * again on each call.
 */
package com.dratelin.parking.component.view.common

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import com.dratelin.parking.R
import com.dratelin.parking.component.view.base.AbstractRelativeLayout

/**
 * 常用
 * TagWithTextAndArrowView
 * 主要有tag，text两部分
 */

class TagWithTextAndArrowView : AbstractRelativeLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getInflateLayoutId(): Int = R.layout.view_common_tag_with_text_and_arrow

    /**
     * When an attribute is left out, the tag or right text becomes null text, the color falls back
     * to colorBlack33 and the size falls back to font_text.
     */
    override fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TagWithTextAndArrowView)

        val tagText = typedArray.getString(R.styleable.TagWithTextAndArrowView_ttaTag)
        val tagView = findViewById<TextView>(R.id.tvTag)
        tagView.text = tagText

        val rightText = typedArray.getString(R.styleable.TagWithTextAndArrowView_ttaRightText)
        val rightTextView = findViewById<TextView>(R.id.tvRightText)
        rightTextView.text = rightText

        val rightTextColor = typedArray.getColor(R.styleable.TagWithTextAndArrowView_ttaRightTextColor, resources.getColor(R.color.colorBlack33))
        findViewById<TextView>(R.id.tvRightText).setTextColor(rightTextColor)

        // getDimension returns pixels already scaled from the attribute's unit, so the size is set
        // with COMPLEX_UNIT_PX; setting it as sp would scale it a second time.
        val rightTextSize = typedArray.getDimension(R.styleable.TagWithTextAndArrowView_ttaRightTextSize, resources.getDimension(R.dimen.font_text))
        findViewById<TextView>(R.id.tvRightText).setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize)

        typedArray.recycle()
    }

    /**
     * 设置最右边文字显示(小三角之前)
     */

    fun setRightText(text: String) {
        val rightTextView = findViewById<TextView>(R.id.tvRightText)
        rightTextView.text = text
    }

    /**
     * 获取最右边文字
     */
    fun getRightText(): String {
        val rightTextView = findViewById<TextView>(R.id.tvRightText)
        return rightTextView.text.toString()
    }

}
