/*
 * Home search bar view inflated from its layout. It offers setters for a location label and the
 * input hint, and a way to attach text-change listeners. Each call looks its view up by id, and
 * the class keeps no fields.
 */
package com.dratelin.parking.component.view.home

import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.TextView
import com.dratelin.parking.R
import com.dratelin.parking.component.view.base.AbstractLinearLayout

/**
 * Description : 首页搜索区域view
 */
class SearchKeywordView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                  defStyleAttr: Int = 0): AbstractLinearLayout(context, attrs, defStyleAttr) {

    override fun getInflateLayoutId(): Int {
        return R.layout.view_home_search_keyword
    }

    override fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
    }

    fun setLocation(location:String) {

        val tvLocation = findViewById<TextView>(R.id.tvLocation)
        tvLocation.text = location
    }

    fun setSearchHintText(hint:String) {

        val editSearchHint = findViewById<EditText>(R.id.editSearchHint)
        editSearchHint.hint = hint
    }

    fun addOnTextChangedListener(watcher:TextWatcher) {

        val editSearchHint = findViewById<EditText>(R.id.editSearchHint)
        // Watchers are added, not replaced, so each call registers another watcher alongside the
        // earlier ones, and all of them fire on every change to the input text.
        editSearchHint.addTextChangedListener(watcher)
    }
}
