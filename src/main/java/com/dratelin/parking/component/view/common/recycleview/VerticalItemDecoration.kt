/*
 * Spaces items in a vertical RecyclerView by leaving the given number of pixels below every item
 * and none above, so the last item also gets the gap.
 */
package com.dratelin.parking.component.view.common.recycleview

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Description:垂直方向的 RecyclerView item 分割
 */
class VerticalItemDecoration(private val height:Int): RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {

        outRect?.top = 0
        outRect?.bottom = height
    }
}
