/*
 * Wraps a check box and a text label from an inflated layout into one toggle button whose label
 * text and starting state come from the PersonCheckedButton XML attributes. Once initView has set
 * that starting state, it attaches a change listener that turns the label white when checked and
 * colorBlack33 when unchecked, then passes the new state to the single registered OnCheckedChange.
 * setChecked and isChecked work directly on the same check box, so a change made in code runs the
 * same recolor and callback as a tap.
 */
package com.dratelin.parking.component.view.person

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import com.dratelin.parking.R
import com.dratelin.parking.component.view.base.AbstractLinearLayout

/**
 * 勾选按钮
 * <com.dratelin.parking.component.view.person.CheckedButtonView
android:layout_width="wrap_content"
android:layout_height="wrap_content" />
 */
class CheckedButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractLinearLayout(context, attrs, defStyleAttr) {

    /**
     * Receives the check box state after each change, whether a tap or setChecked caused it.
     */
    interface OnCheckedChange {
        fun onChanged(isChecked: Boolean)
    }

    /**
     * Only one listener is kept; each addOnChangedListener call replaces the earlier one, and
     * while it is null changes only recolor the label.
     */
    private var mOnChangedListener: OnCheckedChange? = null

    override fun getInflateLayoutId(): Int = R.layout.view_person_checked_button


    @SuppressLint("ResourceType")
    override fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val array = context.obtainStyledAttributes(
            attrs,
            R.styleable.PersonCheckedButton
        )
        val text = array.getString(R.styleable.PersonCheckedButton_cbText)
        val textview = findViewById<TextView>(R.id.tvCheckedButtonText)
        textview.text = text
        // The box is set before the listener below is attached, so the XML starting state neither
        // recolors the label nor reaches mOnChangedListener; the label keeps the layout's own
        // color until the first change.
        val isChecked =
            array.getBoolean(R.styleable.PersonCheckedButton_cbChecked, false)
        val checkbox = findViewById<CheckBox>(R.id.checkbox)
        checkbox.isChecked = isChecked

        array.recycle()

        findViewById<CheckBox>(R.id.checkbox).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    findViewById<TextView>(R.id.tvCheckedButtonText).setTextColor(
                        resources.getColor(
                            android.R.color.white
                        )
                    )
                } else {
                    findViewById<TextView>(R.id.tvCheckedButtonText).setTextColor(
                        resources.getColor(
                            R.color.colorBlack33
                        )
                    )
                }
                mOnChangedListener?.onChanged(isChecked)
            }

        })

    }

    fun setChecked(checked: Boolean) {
        val checkbox = findViewById<CheckBox>(R.id.checkbox)
        checkbox.isChecked = checked
    }

    fun isChecked(): Boolean {
        val checkbox = findViewById<CheckBox>(R.id.checkbox)
        return checkbox.isChecked
    }

    fun addOnChangedListener(listener: OnCheckedChange) {
        mOnChangedListener = listener
    }

}
