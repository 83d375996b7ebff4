/*
 * Base RecyclerView adapter that holds a nullable data list and an optional footer view shown as
 * one extra row after the items. getItemViewType, getItemCount and getItem all treat the position
 * equal to the data size as the footer. Subclasses supply item holders and item binding. The
 * list-replacing methods refresh the whole list.
 */
package com.dratelin.parking.component.adapter.base

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

abstract class BaseAdapter<T>

constructor(protected open val context: Context,
            protected open val recyclerView: RecyclerView,
            protected open var data: MutableList<T>?) : RecyclerView.Adapter<BaseAdapter.BaseViewHolder>(), IBaseAdapter{

    /**
     * These view type codes tell subclasses whether to bind a data row or the footer row.
     */
    protected val ITEM_VIEW = 0
    protected val FOOTER_VIEW = 1

    protected var mFootView: View? = null

    open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    abstract fun getItemViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder

    abstract fun onBindItemView(holder: BaseViewHolder?, item: T?, position: Int)

    override fun setFooterView(view: View) {
        // The footer is forced to full width and wrapped height before being stored.
        val lp = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        view.layoutParams = lp
        mFootView = view
    }

    /**
     * 设置底部footer是否显示
     * @param isShow true 显示，false 不显示
     */
    override fun showFooterView(isShow: Boolean) {
        mFootView?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun getItemViewType(position: Int): Int {
        val dataSize = data?.size ?: 0
        // With 3 items and a footer, positions 0 to 2 are ITEM_VIEW and position 3 is FOOTER_VIEW.
        return if (mFootView == null || data == null || position < dataSize) {
            ITEM_VIEW
        } else {
            FOOTER_VIEW
        }
    }

    override fun getItemCount(): Int {
        val dataSize = data?.size ?: 0
        // An empty or null list shows no footer row, because the extra row is added only when
        // there is at least one item.
        return if (mFootView == null || dataSize == 0) {
            dataSize
        } else dataSize + 1

    }

    /**
     * The footer position returns null, so binding code gets no item for that row.
     */
    fun getItem(position: Int): T? {
        return if (mFootView == null) {
            data?.get(position)
        } else {
            if (position < data!!.size) {
                data?.get(position)
            } else {
                null
            }
        }
    }

    fun addItem(item: T?) {
        if (item != null) {
            data?.add(item)
            notifyDataSetChanged()
        }
    }

    /**
     * 替换为新的数据data并刷新列表
     * @param data
     */
    fun notifyData(data: List<T>?) {
        // toMutableList stores a copy, so later changes to the caller's list do not reach the
        // adapter.
        this.data = data?.toMutableList()

        notifyDataSetChanged()
    }
    fun appendData(data: MutableList<T>?) {
        // If either list is null, the adapter's list is replaced by the incoming one, even when
        // the incoming one is null.
        if (this.data != null && data != null) {
            this.data?.addAll(data)
            notifyDataSetChanged()
        }else{
            notifyData(data)
        }
    }
}
