/*
 * Shows one order fetched by its id, and lets the user cancel it or raise a dissent about it.
 * initData reads the order id from the launching intent, starts the Order model's service and
 * requests the detail. When the detail arrives it fills the cover image, address, distance and tag
 * views, and keeps the item for the dissent screen. The cancel button sends the same id back
 * through the Order model. onDestroy releases that model's service and ends the analytics page.
 */
package com.dratelin.parking.component.activity.person

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.orhanobut.logger.Logger
import com.dratelin.parking.R
import com.dratelin.parking.component.activity.base.AbstractMaterialActivity
import com.dratelin.parking.component.view.common.ParkingSpaceInfoNoAmountView
import com.dratelin.parking.component.view.common.TagTextView
import com.dratelin.parking.model.Order
import com.dratelin.parking.model.OrderListItem
import com.dratelin.parking.model.Parking
import com.dratelin.parking.model.RespResult
import com.dratelin.parking.network.service.IModelComplete
import com.dratelin.parking.util.ActivityUtil
import com.dratelin.parking.util.GlideUtil
import com.dratelin.parking.util.ToastUtil
import com.umeng.analytics.MobclickAgent

class OrderDetailsActivity : AbstractMaterialActivity() {

    /**
     * Shared by the detail fetch and the cancel request; its service is started in initData and
     * released in onDestroy.
     */
    val mOrder = Order()

    /**
     * Stays -1 until initData reads the "data" extra, which also falls back to -1 when the extra
     * is missing; cancel sends whatever value is held here.
     */
    var mOrderId = -1L

    /**
     * Assigned only when a detail response with data arrives, so the dissent link depends on that
     * fetch having completed first.
     */
    private lateinit var mCurrentOrderItem: OrderListItem

    override fun getLayoutId(): Int {
        return R.layout.activity_person_order_detail
    }

    override fun initComponent(savedInstanceState: Bundle?) {
        setToolbarTitle("订单详情")

        // A successful cancel closes the screen; a failed one keeps it open with a toast so the
        // user can retry. Loading is hidden in both paths.
        findViewById<Button>(R.id.btnCancelOrder)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(it: View) {
                        showLoading()
                        mOrder.cancelOrder(mOrderId, object : IModelComplete<RespResult> {
                            override fun onComplete(data: RespResult?) {
                                hideLoading()
                                ToastUtil.short(this@OrderDetailsActivity, "订单取消成功")
                                closeActivity()
                            }

                            override fun onError(e: Throwable) {
                                hideLoading()
                                ToastUtil.short(this@OrderDetailsActivity, "订单取消失败，请重试")
                            }
                        })
                    }
                })
        findViewById<TextView>(R.id.tvDissentOrder)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(it: View) {
                        ActivityUtil.launchOrderDissent(this@OrderDetailsActivity, mCurrentOrderItem)
                    }
                })
    }

    override fun initData(savedInstanceState: Bundle?) {
        MobclickAgent.onPageStart("订单详情")
        mOrder.initService()
        // The order id comes in the launching intent as a long under the "data" key.
        mOrderId = intent.getLongExtra("data", -1L)
        Logger.e("mOrderId: $mOrderId")
        getOrderDetail(mOrderId)
    }

    private fun getOrderDetail(orderId: Long) {
        showLoading()
        mOrder.getOrderDetail(orderId, object : IModelComplete<List<OrderListItem>> {
            override fun onComplete(data: List<OrderListItem>?) {
                Logger.e("getOrderDetail data: $data")
                if (data != null) {
                    // Only the first element of the returned list is displayed, taken as the one
                    // requested order.
                    val item = data[0]
                    mCurrentOrderItem = item
                    val parking = item.parkingInfo
                    GlideUtil.load(this@OrderDetailsActivity, findViewById(R.id.imgCover), parking?.quartersImgUrl)
                    findViewById<ParkingSpaceInfoNoAmountView>(R.id.psinaView).setDistrict(parking!!.name!!)
                    findViewById<ParkingSpaceInfoNoAmountView>(R.id.psinaView).setDetailedAddress(parking.detailAddress!!)
                    // A null distance shows a fixed placeholder text instead.
                    findViewById<ParkingSpaceInfoNoAmountView>(R.id.psinaView).setDistance(parking.distance ?: "未知")
                    findViewById<TagTextView>(R.id.tagParkingNum).setText(parking.parkingLotNo)
                    findViewById<TagTextView>(R.id.tagCreateOrder).setText(item.createTime)
                    findViewById<TagTextView>(R.id.tagSubscribeTime).setText(item.reservationTime)
                    // The amount is prefixed with a currency sign, so an orderAmount of 12.5 shows
                    // as "￥12.5".
                    findViewById<TagTextView>(R.id.tagParkingFee).setText("￥${item.orderAmount}")
                } else {
                    ToastUtil.short(this@OrderDetailsActivity, "获取订单详情失败，请重试")
                }
                // Loading is hidden only after the views are filled, and also when the data was
                // null.
                hideLoading()
            }

            override fun onError(e: Throwable) {
                hideLoading()
                ToastUtil.short(this@OrderDetailsActivity, "获取订单详情失败，请重试")
                Logger.e("getOrderDetail e: $e")
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the service that initData started on the Order model.
        mOrder.destroyService()
        MobclickAgent.onPageEnd("订单详情")
    }
}
