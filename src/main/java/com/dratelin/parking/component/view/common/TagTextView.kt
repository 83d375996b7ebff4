/*
 * Shows a tag label and a value label, with an optional icon, set from the TagTextView XML
 * attributes that TagArrowTextView also reads. initView finds its children by id, so the layout
 * must be inflated first. After that, getText and setText read and write the value label.
 */
package com.dratelin.parking.component.view.common

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dratelin.parking.R
import com.dratelin.parking.component.view.base.AbstractLinearLayout

class TagTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AbstractLinearLayout(context, attrs, defStyleAttr) {

    override fun getInflateLayoutId(): Int {
        return R.layout.view_common_tag_textview
    }

    override fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TagTextView)

        val tag = typedArray.getString(R.styleable.TagTextView_tvTag)
        (findViewById(R.id.tvTag) as TextView).text = tag

        val text = typedArray.getString(R.styleable.TagTextView_tvText)
        (findViewById(R.id.tvText) as TextView).text = text

        // The size, in pixels, goes to the tag label and falls back to font_text.
        val textSize = typedArray.getDimension(R.styleable.TagTextView_tvTextSize, resources.getDimension(R.dimen.font_text))
        (findViewById(R.id.tvTag) as TextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

        // Read as a color value, so a literal or a color reference both work; with none, the value
        // label is set to colorRed59.
        val textColor = typedArray.getColor(R.styleable.TagTextView_tvTextColor, resources.getColor(R.color.colorRed59))
        (findViewById(R.id.tvText) as TextView).setTextColor(textColor)

        //icon
        val iconId = typedArray.getResourceId(R.styleable.TagTextView_tvIcon, 0)
        (findViewById(R.id.imgIcon) as ImageView).setImageResource(iconId)
        // A missing tvIcon reads as 0 and clears the image, and the icon keeps its layout
        // visibility.
        if (iconId > 0) {
            (findViewById(R.id.imgIcon) as ImageView).setVisibility(View.VISIBLE)
        }

        typedArray?.recycle()
    }

    fun getText(): String {
        return (findViewById(R.id.tvText) as TextView).text.toString()
    }

    fun setText(text: String?) {
        (findViewById(R.id.tvText) as TextView).setText(text)
    }
}
