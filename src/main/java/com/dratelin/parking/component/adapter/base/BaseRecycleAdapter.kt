/*
 * Adapter whose holder creation always goes to getItemViewHolder, even for the footer type, so
 * subclasses create the footer holder themselves if they set a footer.
 */
package com.dratelin.parking.component.adapter.base

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

abstract class BaseRecycleAdapter<T>

constructor(override val context: Context,
            override val recyclerView: RecyclerView,
            override var data: MutableList<T>?) : BaseAdapter<T>(context, recyclerView, data) {

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {

        return getItemViewHolder(parent, viewType)
    }

    /**
     * Only data rows are bound; a footer row passes through without any bind call.
     */
    override fun onBindViewHolder(holder: BaseViewHolder?, position: Int) {
        val viewType = getItemViewType(position)

        if (viewType == ITEM_VIEW) {//如果type是内容型，实际传入子类进行相关的item view的设置

            onBindItemView(holder, getItem(position), position)
        }
    }

}
