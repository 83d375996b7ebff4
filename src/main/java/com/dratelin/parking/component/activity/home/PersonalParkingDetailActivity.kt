/*
 * Shows one personal parking spot's details and lets the user book it by picking a start hour and
 * a number of hours, then paying. initData reads a Parking from the launching intent and fills the
 * header and price views. It then asks the order model for the booking window and the account
 * balance. initComponent disables the pickers and the pay button, and they are enabled again only
 * when that request returns data. Picking a start hour rebuilds the duration list, and paying
 * reads both choices back from the row texts. onDestroy releases the order service and dismisses
 * any open picker.
 */
package com.dratelin.parking.component.activity.home

import android.os.Bundle
import android.view.View
import com.orhanobut.logger.Logger
import com.dratelin.parking.R
import com.dratelin.parking.component.activity.base.AbstractMaterialActivity
import com.dratelin.parking.component.view.common.WheelDialog
import com.dratelin.parking.model.Location
import com.dratelin.parking.model.Order
import com.dratelin.parking.model.Parking
import com.dratelin.parking.model.ParkingOrderInit
import com.dratelin.parking.model.RespResult
import com.dratelin.parking.network.service.IModelComplete
import com.dratelin.parking.util.ActivityUtil
import com.dratelin.parking.util.ToastUtil
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_home_personal_parking_detail.*
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 功能描述：
 *
 *  个人车位详情页
 *
 */
class PersonalParkingDetailActivity : AbstractMaterialActivity() {
    /**
     * Set only when the intent carries a Parking; the click handlers dereference it with !!.
     */
    internal var mParking: Parking? = null
    internal var mReserveTimeWheelDialog: WheelDialog? = null
    internal var mUseTimeWheelDialog: WheelDialog? = null
    /**
     * One lazily created order serves the booking-window request and the payment, and it is
     * released in onDestroy.
     */
    val mOrder: Order by lazy { Order() }

    internal var mReserveTimeRange: MutableList<String>
    internal var mUseTimeRange: MutableList<String>

    private val mLocation: Location
    /**
     * Stays -1 until the booking-window response arrives; it is the exclusive upper hour for the
     * start list.
     */
    private var mEndHour = -1

    init {
        mLocation = Location()
        mReserveTimeRange = mutableListOf()
        mUseTimeRange = mutableListOf("1")
    }

    override fun getLayoutId() = R.layout.activity_home_personal_parking_detail

    override fun initComponent(savedInstanceState: Bundle?) {
        psiView.setToDetailClickListener(View.OnClickListener {
            ActivityUtil.launchWebView(this@PersonalParkingDetailActivity, mParking?.name,
                mParking?.detailUrl
                    ?: "")
        })

        psinaView.setInvokeMapAppClickListener(View.OnClickListener { mLocation.openAmapAppToNavi(this@PersonalParkingDetailActivity, mParking!!.longitude!!.toDouble(), mParking!!.latitude!!.toDouble(), mParking!!.name!!) })

        // Choosing a start hour rebuilds the duration choices from that hour and resets the
        // duration to 1 hour and the price to one hourly amount.
        twtaaView1.setOnClickListener(View.OnClickListener { mReserveTimeWheelDialog = WheelDialog(this@PersonalParkingDetailActivity).setTitle("请选择预订时间").setItems(mReserveTimeRange).setOnButtonClickListener(object : WheelDialog.ButtonClickListener {
            override fun onOk(item: String) {
                // With mEndHour 22, choosing "18" gives durations "1" to "4".
                fillUseTimeRange(Integer.parseInt(item))
                twtaaView1.setRightText("$item:00")
                twtaaView2.setRightText("1小时")
                tagTvView3.setText("￥" + mParking!!.hourlyAmount)
                tvTotalAmount.setText(mParking!!.hourlyAmount.toString())
            }
        }).show() })


        twtaaView2.setOnClickListener(View.OnClickListener { mUseTimeWheelDialog = WheelDialog(this@PersonalParkingDetailActivity).setTitle("请选择使用时间").setItems(mUseTimeRange).setOnButtonClickListener(object : WheelDialog.ButtonClickListener {
            override fun onOk(item: String) {

                twtaaView2.setRightText("$item" + "小时")
                // Price is hours times the hourly amount, so "3" at 10 per hour shows ￥30.
                tagTvView3.setText("￥" + Integer.parseInt(item) * mParking!!.hourlyAmount)
                tvTotalAmount.setText((Integer.parseInt(item) * mParking!!.hourlyAmount).toString())
            }
        }).show() })

        tvToPay.setOnClickListener(View.OnClickListener {
            mOrder.parkingId = mParking?.parkingId.toString()
            val date = Date()
            val format = SimpleDateFormat("yyyy-MM-dd")
            val currentDate = format.format(date)
            // The start is today's "yyyy-MM-dd" plus the displayed "<hour>:00" text, so a booking
            // always falls on the current day.
            mOrder.reservationTime = currentDate + " " + twtaaView1.getRightText()
            // the hours are the leading digits of the "<n>小时" text
            mOrder.reservationHours = Integer.parseInt(twtaaView2.getRightText().takeWhile { it.isDigit() })

            showLoading()

            // On success the screen shows a toast and closes; on error it stays open so the user
            // can retry.
            mOrder.createOrder(object : IModelComplete<RespResult> {
                override fun onComplete(data: RespResult?) {
                    Logger.e("createOrder data: " + data)
                    ToastUtil.short(this@PersonalParkingDetailActivity, "支付成功")
                    hideLoading()
                    closeActivity()
                }

                override fun onError(e: Throwable) {
                    Logger.e("createOrder e: " + e)
                    hideLoading()
                    ToastUtil.short(this@PersonalParkingDetailActivity, "订单创建失败，请重试")
                }
            })
        })

        disableAll()
    }

    override fun initData(savedInstanceState: Bundle?) {
        MobclickAgent.onPageStart("个人车位详情")
        val parking = ActivityUtil.getIntent(this)
        if (parking is Parking) {
            mParking = parking
            Logger.e("mParking: " + mParking!!)
            setToolbarTitle(mParking!!.name)

            psinaView.setDistrict(mParking!!.name)
            psinaView.setDetailedAddress(mParking!!.detailAddress)
            psinaView.setDistance(mParking!!.distance)

            psiView.setLotUserName(String.format(getString(R.string.home_parking_owner), mParking!!.lotUserName))
            // A positive daily price wins over the hourly one, and in that branch the totals are
            // not preset; the hourly branch presets them for one hour.
            if (mParking!!.dailyAmount > 0) {
                psiView.setPrice(mParking!!.dailyAmount)
                psiView.setTimeUnit("天")
            } else if (mParking!!.hourlyAmount >= 0) {
                psiView.setPrice(mParking!!.hourlyAmount)
                psiView.setTimeUnit("小时")
                tagTvView3.setText("￥" + mParking!!.hourlyAmount * 1)
                tvTotalAmount.setText((mParking!!.hourlyAmount * 1).toString())
            }

            showLoading()

            mOrder.parkingId = mParking!!.parkingId.toString()

            mOrder.getParkingOrderInit(object : IModelComplete<ParkingOrderInit> {
                override fun onComplete(data: ParkingOrderInit?) {
                    // When the response has no data, the controls stay disabled but the loading
                    // view is still hidden.
                    if (data != null) {
                        val beginHour = data.reservationBeginHour
                        mEndHour = data.reservationEndHour

                        twtaaView1.setRightText("$beginHour:00")

                        tvBalance.setText("" + data.accountAmount)

                        // Both lists start from the begin hour, so the default duration choices
                        // match the default start shown above.
                        fillReserveTimeRange(beginHour)
                        fillUseTimeRange(beginHour)

                        enableAll()
                    }

                    hideLoading()
                }

                override fun onError(e: Throwable) {
                    hideLoading()
                    ToastUtil.short(this@PersonalParkingDetailActivity, "获取账户余额失败")
                }
            })
        }
    }

    /**
     * Begin 8 with end 12 gives "8" to "11"; the list is empty when begin is not below mEndHour.
     */
    private fun fillReserveTimeRange(beginHour: Int) {
        mReserveTimeRange!!.clear()
        for (i in beginHour..mEndHour - 1) {
            mReserveTimeRange!!.add(i.toString())
        }
    }

    /**
     * Durations run from 1 up to the hours left before mEndHour, so begin 8 with end 12 gives "1"
     * to "4".
     */
    internal fun fillUseTimeRange(beginHour: Int) {
        mUseTimeRange!!.clear()
        for (i in 1..mEndHour - beginHour) {
            mUseTimeRange!!.add(i.toString())
        }
    }

    /**
     * Called at the end of initComponent, so nothing can be picked or paid before initData's
     * request returns data.
     */
    private fun disableAll() {
        twtaaView1.setEnabled(false)
        twtaaView2.setEnabled(false)
        tvToPay.setEnabled(false)
    }

    private fun enableAll() {
        twtaaView1.setEnabled(true)
        twtaaView2.setEnabled(true)
        tvToPay.setEnabled(true)
    }

    /**
     * Dismissing the pickers keeps them from outliving the activity window, and onPageEnd pairs
     * with the onPageStart in initData.
     */
    override fun onDestroy() {
        super.onDestroy()
        mOrder.destroyService()
        if (mUseTimeWheelDialog != null) {
            mUseTimeWheelDialog!!.dismiss()
        }

        if (mReserveTimeWheelDialog != null) {
            mReserveTimeWheelDialog!!.dismiss()
        }
        MobclickAgent.onPageEnd("个人车位详情")
    }
}
