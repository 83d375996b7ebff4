/*
 * Shows the user's orders in a vertical list and opens an order's details when a row is tapped.
 * The list is fetched again on every onResume, so it refreshes whenever the screen comes back into
 * view. Each fetch replaces the adapter's data on success; a null result or an error shows a toast
 * instead. The Order service is started in initData and stopped in onDestroy.
 */
package com.dratelin.parking.component.activity.person

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.orhanobut.logger.Logger
import com.dratelin.parking.R
import com.dratelin.parking.component.activity.base.AbstractMaterialActivity
import com.dratelin.parking.component.adapter.person.OrderListAdapter
import com.dratelin.parking.component.view.common.recycleview.RecyclerItemClickListener
import com.dratelin.parking.component.view.common.recycleview.VerticalItemDecoration
import com.dratelin.parking.model.Order
import com.dratelin.parking.model.OrderListItem
import com.dratelin.parking.network.service.IModelComplete
import com.dratelin.parking.util.ActivityUtil
import com.dratelin.parking.util.ToastUtil
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_person_order.*

//订单页面
class OrderActivity : AbstractMaterialActivity() {
    // Assigned in initRecycleView from initComponent; fetch callbacks and row clicks read it.
    private lateinit var mAdapter: OrderListAdapter
    private val mOrder = Order()

    override fun initComponent(savedInstanceState: Bundle?) {
        val toolbarTitle = getString(R.string.menu_activity_person_drawer_order)
        setToolbarTitle(toolbarTitle)

        initRecycleView()
    }

    private fun initRecycleView() {
        // The third argument is passed as null.
        mAdapter = OrderListAdapter(this, recycleOrder, null)
        recycleOrder.adapter = mAdapter
        recycleOrder.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Gap between rows, in pixels, from the shared divider dimension.
        val verticalSpaceHeight = resources.getDimensionPixelSize(R.dimen.common_divided_line_size)
        val decoration = VerticalItemDecoration(verticalSpaceHeight)
        recycleOrder.addItemDecoration(decoration)
        recycleOrder.addOnItemTouchListener(RecyclerItemClickListener(recycleOrder, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // getItem returns a nullable item, so a tap that maps to no order does nothing.
                val order = mAdapter.getItem(position)
                order?.let {
                    val orderId = it.orderId
                    ActivityUtil.launchOrderDetails(this@OrderActivity, orderId)
                }
            }

            // Long presses are ignored.
            override fun onItemLongClick(view: View, position: Int) {

            }
        }))
    }

    override fun getLayoutId() = R.layout.activity_person_order

    override fun initData(savedInstanceState: Bundle?) {
        mOrder.initService()
        MobclickAgent.onPageStart("订单")
    }

    override fun onResume() {
        super.onResume()
        // Fetching here instead of in initData also refreshes the list after returning from the
        // order details screen.
        getOrders()
    }

    private fun getOrders() {
        showLoading()
        mOrder.getOrderList(object : IModelComplete<List<OrderListItem>> {

            override fun onComplete(data: List<OrderListItem>?) {
                Logger.e("getOrderList data: $data")
                // A null result is treated as a failure; an empty list still goes to the adapter,
                // which clears the rows.
                if (data != null) {
                    mAdapter.notifyData(data)
                } else {
                    ToastUtil.short(this@OrderActivity, "获取订单列表失败，请重试")
                }
                // Runs after either branch, so the loading indicator is hidden whether or not data
                // arrived.
                hideLoading()
            }

            override fun onError(e: Throwable) {
                hideLoading()
                ToastUtil.short(this@OrderActivity, "获取订单列表失败，请重试")
                Logger.e("getOrderList e: $e")
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        mOrder.destroyService()
        MobclickAgent.onPageEnd("订单")
    }
}
