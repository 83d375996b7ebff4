/*
 * Adapter that builds the footer row from the stored footer view and passes every other type to
 * getItemViewHolder. Binding is the same as in BaseRecycleAdapter: only data rows reach
 * onBindItemView.
 */
package com.dratelin.parking.component.adapter.base

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

abstract class FooterRecycleAdapter<T>

constructor(override val context: Context,
            override val recyclerView: RecyclerView,
            override var data: MutableList<T>?) : BaseAdapter<T>(context, recyclerView, data) {

    override fun onBindViewHolder(holder: BaseViewHolder?, position: Int) {
        val viewType = getItemViewType(position)

        if (viewType == ITEM_VIEW) {//如果type是内容型，实际传入子类进行相关的item view的设置

            onBindItemView(holder, getItem(position), position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        return if (viewType == FOOTER_VIEW) {
            // FOOTER_VIEW only arises once setFooterView has stored a view, so mFootView is set
            // here, and the single view is wrapped directly.
            BaseViewHolder(mFootView!!)
        } else getItemViewHolder(parent, viewType)
    }
}
