/*
 * Screen for viewing and editing a weekly rental schedule: one on/off toggle per weekday plus a
 * single start and end hour shared by all days. initData starts the City service and fetches the
 * current schedule, and initView copies it onto the toggles and time rows. The time rows open
 * wheel dialogs over hourly slots. The modify button turns the on-screen state into seven
 * ReqRentTime entries and sends them through updateRentTime. releaseResource stops the service and
 * closes any open dialog when the view is destroyed.
 */
package com.dratelin.parking.component.fragment.person

import android.widget.Button

import com.orhanobut.logger.Logger
import com.dratelin.parking.R
import com.dratelin.parking.component.fragment.base.BaseFragment
import com.dratelin.parking.component.view.common.TagTextToggleButtonView
import com.dratelin.parking.component.view.common.TagWithTextAndArrowView
import com.dratelin.parking.component.view.common.WheelDialog
import com.dratelin.parking.model.City
import com.dratelin.parking.model.ReqRentTime
import com.dratelin.parking.model.RentTime
import com.dratelin.parking.model.RespResult
import com.dratelin.parking.network.service.IModelComplete
import com.dratelin.parking.util.JsonUtil
import com.dratelin.parking.util.ToastUtil
import com.umeng.analytics.MobclickAgent

class TenementRentTimeManagePageFragment : BaseFragment() {

    /**
     * Used for both the fetch and the update, so its service must stay alive between initData and
     * releaseResource.
     */
    private val mCity = City()
    /**
     * Defaults shown when no fetched entry carries times; only initView changes these, and dialog
     * picks do not.
     */
    private var mStartTime = "00:00"
    private var mEndTime = "23:00"

    /**
     * Kept only so releaseResource can dismiss a dialog that is still open; each click replaces
     * the reference with a new dialog.
     */
    private var mStartTimeWheelDialog: WheelDialog? = null
    private var mEndTimeWheelDialog: WheelDialog? = null
    /**
     * Twenty-four hourly values from 00:00 to 23:00, the only choices either dialog offers.
     */
    private var mTimeRange: Array<String> = arrayOf("00:00", "01:00", "02:00", "03:00", "04:00", "05:00", "06:00", "07:00", "08:00", "09:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00")

    override fun getLayoutId(): Int {
        return R.layout.fragment_person_tenement_rent_time_manage_page
    }

    override fun initComponent() {
        // The picked hour is written only to this row's label, which the modify button reads back
        // when it submits.
        view!!.findViewById<TagWithTextAndArrowView>(R.id.twtaaStartTime).setOnClickListener {
            mStartTimeWheelDialog = WheelDialog(activity!!).setTitle("请选择起始时间").setItems(mTimeRange.toList())
                    .setOnButtonClickListener(object : WheelDialog.ButtonClickListener {
                        override fun onOk(item: String) {
                            view!!.findViewById<TagWithTextAndArrowView>(R.id.twtaaStartTime).setRightText(item)
                        }
                    }).show()
        }

        // Works like the start row, but writes to the end-time label.
        view!!.findViewById<TagWithTextAndArrowView>(R.id.twtaaEndTime).setOnClickListener {
            mEndTimeWheelDialog = WheelDialog(activity!!).setTitle("请选择结束时间").setItems(mTimeRange.toList())
                    .setOnButtonClickListener(object : WheelDialog.ButtonClickListener {
                        override fun onOk(item: String) {
                            view!!.findViewById<TagWithTextAndArrowView>(R.id.twtaaEndTime).setRightText(item)
                        }
                    }).show()
        }

        view!!.findViewById<Button>(R.id.btnToModify).setOnClickListener {
            val list = arrayListOf<ReqRentTime>()

            // The labels hold the fetched times, the defaults, or the latest dialog picks,
            // whichever was set last.
            val startTime = view!!.findViewById<TagWithTextAndArrowView>(R.id.twtaaStartTime).getRightText()
            val endTime = view!!.findViewById<TagWithTextAndArrowView>(R.id.twtaaEndTime).getRightText()

            // Days are numbered 1 for Monday through 7 for Sunday, the same numbering initView
            // uses. Every day carries the same start and end, and its on/off state comes from its
            // toggle.
            list.add(ReqRentTime(1, view!!.findViewById<TagTextToggleButtonView>(R.id.btnToggleMon).getBtnStatus(), startTime, endTime))
            list.add(ReqRentTime(2, view!!.findViewById<TagTextToggleButtonView>(R.id.btnToggleTue).getBtnStatus(), startTime, endTime))
            list.add(ReqRentTime(3, view!!.findViewById<TagTextToggleButtonView>(R.id.btnToggleWed).getBtnStatus(), startTime, endTime))
            list.add(ReqRentTime(4, view!!.findViewById<TagTextToggleButtonView>(R.id.btnToggleThu).getBtnStatus(), startTime, endTime))
            list.add(ReqRentTime(5, view!!.findViewById<TagTextToggleButtonView>(R.id.btnToggleFri).getBtnStatus(), startTime, endTime))
            list.add(ReqRentTime(6, view!!.findViewById<TagTextToggleButtonView>(R.id.btnToggleSat).getBtnStatus(), startTime, endTime))
            list.add(ReqRentTime(7, view!!.findViewById<TagTextToggleButtonView>(R.id.btnToggleSun).getBtnStatus(), startTime, endTime))

            val map = hashMapOf<String, Any>()
            // The body is an object whose "list" key holds all seven entries.
            map.put("list", list)

            val json = JsonUtil.toJson(map)

            Logger.e("updateRentTime json: $json");

            // Both callbacks below hide this indicator again.
            showLoading()
            mCity.updateRentTime(activity!!, json, object : IModelComplete<RespResult>{
                override fun onComplete(data: RespResult?) {
                    Logger.e("updateRentTime data: $data");
                    hideLoading()
                    // A null result counts as a failure. Otherwise isOk(status) chooses between
                    // the success toast and the server's own message.
                    if (data != null) {
                        if (isOk(data!!.status)) {
                            ToastUtil.short(activity!!, "修改成功")
                        } else {
                            ToastUtil.short(activity!!, data!!.message)
                        }
                    } else {
                        ToastUtil.short(activity!!, "修改失败，请重试")
                    }
                }

                override fun onError(e: Throwable) {
                    hideLoading()
                    Logger.e("updateRentTime e: $e");
                    ToastUtil.short(activity!!, "修改失败，请重试")
                }
            })
        }
    }

    override fun initData() {
        // The service must be started before getRentTime uses it. The page-start event is paired
        // with the page-end event in onDestroyView.
        mCity.initService()
        getRentTime()

        MobclickAgent.onPageStart("租赁时间管理")
    }

    override fun onDestroyView() {
        // super runs first, so the loading indicator is hidden and resources are released before
        // the page end is recorded.
        super.onDestroyView()

        MobclickAgent.onPageEnd("租赁时间管理")
    }

    private fun getRentTime() {
        // A null list shows the failure toast and leaves the toggles and times as they were.
        mCity.getRentTime(activity!!, object: IModelComplete<List<RentTime?>> {
            override fun onComplete(data: List<RentTime?>?) {
                Logger.e("getRentTime data: $data");
                if (data != null) {
                    initView(data)
                } else {
                    ToastUtil.short(context!!, "获取租赁时间失败")
                }
                hideLoading()
            }

            override fun onError(e: Throwable) {
                ToastUtil.short(context!!, "获取租赁时间失败")
                Logger.e("getRentTime e: $e");

            }
        })
    }

    private fun initView(data: List<RentTime?>) {
        data.forEach {
            if (it != null) {
                // A dayOfWeek outside 1 to 7 matches no branch, so no toggle changes, but the
                // entry's times still apply below. For example, Monday 08:00–18:00 followed by a
                // Tuesday entry without times shows 08:00 and 18:00.
                when(it!!.dayOfWeek) {
                    1 -> view!!.findViewById<TagTextToggleButtonView>(R.id.btnToggleMon).setBtnStatus(it!!.isOpen)
                    2 -> view!!.findViewById<TagTextToggleButtonView>(R.id.btnToggleTue).setBtnStatus(it!!.isOpen)
                    3 -> view!!.findViewById<TagTextToggleButtonView>(R.id.btnToggleWed).setBtnStatus(it!!.isOpen)
                    4 -> view!!.findViewById<TagTextToggleButtonView>(R.id.btnToggleThu).setBtnStatus(it!!.isOpen)
                    5 -> view!!.findViewById<TagTextToggleButtonView>(R.id.btnToggleFri).setBtnStatus(it!!.isOpen)
                    6 -> view!!.findViewById<TagTextToggleButtonView>(R.id.btnToggleSat).setBtnStatus(it!!.isOpen)
                    7 -> view!!.findViewById<TagTextToggleButtonView>(R.id.btnToggleSun).setBtnStatus(it!!.isOpen)
                }

                // Every entry with times overwrites them, so the last such entry decides what is
                // shown; an entry without times keeps the ones before it (or the defaults).
                mStartTime = it.startTime ?: mStartTime
                mEndTime = it.endTime ?: mEndTime
            }
        }

        // The labels are set once after the loop, and these values are what the modify button
        // submits unless a dialog pick replaces them.
        view!!.findViewById<TagWithTextAndArrowView>(R.id.twtaaStartTime).setRightText(mStartTime)
        view!!.findViewById<TagWithTextAndArrowView>(R.id.twtaaEndTime).setRightText(mEndTime)
    }

    override fun releaseResource() {
        mCity.destroyService()

        // Either reference is null if that dialog was never opened.
        mStartTimeWheelDialog?.dismiss()

        mEndTimeWheelDialog?.dismiss()
    }
}
