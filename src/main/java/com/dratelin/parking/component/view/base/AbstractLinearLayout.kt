/*
 * Base for composite LinearLayout widgets: each constructor first inflates the subclass's layout
 * into itself and then calls initView, so initView can already find child views. Both hooks run
 * inside the constructor, before any subclass property initializers, so overrides must not rely on
 * those properties.
 */
package com.dratelin.parking.component.view.base

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

abstract class AbstractLinearLayout : LinearLayout, IAbstractView, IInflateView {

    constructor(context: Context) : super(context) {
        inflateLayoutId(context, getInflateLayoutId())
        initView(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateLayoutId(context, getInflateLayoutId())
        initView(context, attrs, 0)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        inflateLayoutId(context, getInflateLayoutId())
        initView(context, attrs, defStyleAttr)
    }

    /**
     * Ids of zero or below are rejected before inflating. Because attachToRoot is true, the
     * inflated views become children of this layout.
     */
    private fun inflateLayoutId(context: Context, layoutId: Int) {
        if (layoutId <= 0) {
            throw UnsupportedOperationException("invalid LayoutId")
        }
        LayoutInflater.from(context).inflate(layoutId, this, true)
    }
}
