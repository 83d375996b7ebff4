/*
 * Base for plain custom views with no inflated layout: every constructor passes its arguments to
 * initView, using null attributes and style 0 where that constructor has none.
 */
package com.dratelin.parking.component.view.base

import android.content.Context
import android.util.AttributeSet
import android.view.View

abstract class AbstractView : View, IAbstractView {

    constructor(context: Context) : super(context) {
        initView(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context, attrs, defStyleAttr)
    }
}
