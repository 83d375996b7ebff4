/*
 * Pairs a tag label with an input field, set from the TagEditTextView XML attributes: hint,
 * initial text, size, numeric or password input and an optional arrow. initView finds its children
 * by id, so the layout must be inflated before it runs. After that, getText returns the trimmed
 * input and setText writes it, putting "--" in place of a blank value.
 */
package com.dratelin.parking.component.view.common

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dratelin.parking.R
import com.dratelin.parking.component.view.base.AbstractLinearLayout
import com.dratelin.parking.util.StringUtil

class TagEditTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AbstractLinearLayout(context, attrs, defStyleAttr) {

    override fun getInflateLayoutId(): Int {
        return R.layout.view_common_tag_edit_text
    }

    override fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TagEditTextView)

        val tag = typedArray.getString(R.styleable.TagEditTextView_etTag)
        (findViewById(R.id.tvTag) as TextView).text = tag


        val editHintText = typedArray.getString(R.styleable.TagEditTextView_etHint)
        (findViewById(R.id.editInput) as EditText).setHint(editHintText)


        val text = typedArray.getString(R.styleable.TagEditTextView_etText)
        (findViewById(R.id.editInput) as EditText).setText(text)

        val textSize = typedArray.getDimension(R.styleable.TagEditTextView_etTextSize, resources.getDimension(R.dimen.font_text))
        (findViewById(R.id.editInput) as EditText).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

        val isDigit = typedArray.getBoolean(R.styleable.TagEditTextView_etIsDigit, false)
        if (isDigit) {
            (findViewById(R.id.editInput) as EditText).setInputType(InputType.TYPE_CLASS_NUMBER)
        }

        // Checked after the digit flag and replaces the whole input type, so with both flags set
        // the field takes text password input.
        val isPwd = typedArray.getBoolean(R.styleable.TagEditTextView_etIsPassword, false)
        if (isPwd) {
            (findViewById(R.id.editInput) as EditText).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        val isArrow = typedArray.getBoolean(R.styleable.TagEditTextView_etArrow, false)
        // Without the arrow, the input is pinned to the parent's end with no end margin and takes
        // the arrow's space; the cast needs editInput to sit inside a RelativeLayout.
        if (!isArrow) {
            (findViewById(R.id.imgArrowIcon) as ImageView).setVisibility(View.GONE)
            val layoutParams = (findViewById(R.id.editInput) as EditText).getLayoutParams() as RelativeLayout.LayoutParams
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            layoutParams.marginEnd = 0
        }

        typedArray?.recycle()
    }

    /**
     * 获取编辑框中输入的内容
     */
    fun getText(): String {
        return (findViewById(R.id.editInput) as EditText).getText().toString().trim()
    }

    fun setText(text: String?) {
        // A blank value is shown as "--", and getText then returns "--" rather than an empty
        // string.
        if (StringUtil.isBlank(text)) {
            (findViewById(R.id.editInput) as EditText).setText("--")
            return
        }
        (findViewById(R.id.editInput) as EditText).setText(text)
    }

    /**
     * 设置输入框的提示文字
     */
    fun setHint(text: String) {
        (findViewById(R.id.editInput) as EditText).setHint(text)
    }
}
