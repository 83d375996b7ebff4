/*
 * Shows a parking-space application that has already been submitted and lets the user edit it and
 * send it again. The Parking passed to setParking fills the form and photos in initData. A
 * one-shot location fix leads to a nearby-community fetch, which fills the list used by the
 * community picker. On submit, the fields are checked in screen order. Any newly picked photos are
 * then uploaded one after another, parking-lot photo first. Only after that is a ReqApplyParking
 * sent through City.applyParking. setParking must run before initData, and releaseResource stops
 * the service and the location request.
 */
package com.dratelin.parking.component.fragment.person

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView

import com.amap.api.location.AMapLocation
import com.orhanobut.logger.Logger
import com.dratelin.parking.R
import com.dratelin.parking.component.activity.person.TenementActivity
import com.dratelin.parking.component.fragment.base.BaseFragment
import com.dratelin.parking.component.view.common.TagEditTextView
import com.dratelin.parking.component.view.common.TagTextView
import com.dratelin.parking.component.view.common.TagWithTextAndArrowView
import com.dratelin.parking.component.view.common.WheelDialog
import com.dratelin.parking.model.City
import com.dratelin.parking.model.Community
import com.dratelin.parking.model.ImageUrl
import com.dratelin.parking.model.ISingleConsumer
import com.dratelin.parking.model.Location
import com.dratelin.parking.model.Parking
import com.dratelin.parking.model.ReqApplyParking
import com.dratelin.parking.model.RespResult
import com.dratelin.parking.network.service.IModelComplete
import com.dratelin.parking.util.ActivityUtil
import com.dratelin.parking.util.AlbumUtil
import com.dratelin.parking.util.GlideUtil
import com.dratelin.parking.util.StringUtil
import com.dratelin.parking.util.ToastUtil
import com.umeng.analytics.MobclickAgent

import java.io.File

class TenementAppliedPageFragment: BaseFragment() {

    /**
     * One-shot location provider; it is started in startLocation and stopped in releaseResource.
     */
    private val mLocation = Location()

    /**
     * Set only by a successful fix. getNearCurrentLocCells dereferences it with !!, so it is read
     * only after that callback has run.
     */
    private var mCurrentLocation: AMapLocation? = null

    /**
     * Null until the first successful community fetch. Its indices match mNearCellNames, which the
     * picker relies on to map a chosen name back to a Community.
     */
    private var mCommunityList: List<Community>? = null

    /**
     * Defaults to the first fetched community and is replaced by the picker choice. It drives only
     * showCellInfo; submit reads the community name from the row's displayed text instead.
     */
    private var mSelectedCommunity: Community? = null

    /**
     * Local path of a photo picked from the album. A non-blank value makes submit upload this file
     * before sending the request.
     */
    private var mParkingLotImgPath: String? = null

    /**
     * URL returned by the parking-lot upload. When it is null, the request falls back to
     * mParking.parkingLotImgUrl.
     */
    private var mParkingLotImgUrl: String? = null

    /**
     * URL returned by the quarters upload. When it is null, the request falls back to
     * mParking.quartersImgUrl.
     */
    private var mQuartersImgUrl: String? = null

    /**
     * Local path of the picked quarters photo. A non-blank value triggers its upload on submit.
     */
    private var mQuartersImgPath: String? = null

    /**
     * Must be assigned through setParking before initData, because showData reads it. Reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mParking: Parking

    /**
     * Model used for the service lifecycle, file uploads, the community query and the final apply
     * call. Its longitude and latitude are written just before getCommunityList.
     */
    private val mCity = City()

    /**
     * Names shown in the picker wheel. An empty list means no community list has arrived yet.
     */
    private val mNearCellNames = ArrayList<String>()

    private var mCellWheelDialog: WheelDialog? = null

    /**
     * Stores the application to edit. It is read by showData and by every request built on submit,
     * for cityId, dailyAmount, coordinates and fallback image URLs.
     */
    fun setParking(parking: Parking) {
        mParking = parking
        Logger.e("mParking: $mParking")
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_person_tenement_applied_page
    }

    /**
     * Wires the click handlers only. The form contents are filled later, in initData through
     * showData.
     */
    override fun initComponent() {
        Logger.e("initComponent")

        val editCellName = requireView().findViewById<TagWithTextAndArrowView>(R.id.ttaCellName)
        editCellName.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                Logger.e("editCellName click")
                showNearCurrentLocCells()
            }
        })

        // Submit handler: it validates the fields, uploads any new photos, and then sends the
        // edited application.
        val btnToModify = requireView().findViewById<Button>(R.id.btnToModify)
        btnToModify.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The community name comes from the row's right text. That text holds
                // mParking.name, the community set by showCellInfo, or its placeholder prompt.
                val newName = requireView().findViewById<TagWithTextAndArrowView>(R.id.ttaCellName).getRightText().trim()
                // Each field is checked in screen order. The first blank one shows a toast and
                // returns before any loading indicator or network call.
                if(StringUtil.isBlank(newName)) {
                    ToastUtil.short(context!!, "所在小区不能为空")
                    return
                }
                val newParkingLotNo = requireView().findViewById<TagEditTextView>(R.id.editParkingSpaceNum).getText().trim()
                if(StringUtil.isBlank(newParkingLotNo)) {
                    ToastUtil.short(context!!, "车位编号不能为空")
                    return
                }
                val newParkingSpacePos = requireView().findViewById<TagEditTextView>(R.id.editParkingSpacePos).getText().trim()
                if(StringUtil.isBlank(newParkingSpacePos)) {
                    ToastUtil.short(context!!, "大致位置不能为空")
                    return
                }
                val newParkingSpaceBuildNum = requireView().findViewById<TagEditTextView>(R.id.editParkingSpaceBuildNum).getText().trim()
                if(StringUtil.isBlank(newParkingSpaceBuildNum)) {
                    ToastUtil.short(context!!, "楼幢号码不能为空")
                    return
                }
                val newParkingSpaceSetFee = requireView().findViewById<TagEditTextView>(R.id.editParkingSpaceSetFee).getText().trim()
                if(StringUtil.isBlank(newParkingSpaceSetFee)) {
                    ToastUtil.short(context!!, "请设定价格")
                    return
                }
                // Only whole numbers pass. For example, "12" gives 12, while "12.5", "abc" or a
                // value beyond Int range throws NumberFormatException and shows a toast. "-3"
                // parses and is then rejected by the check below.
                var newParkingSpaceSetFeeNum = 0
                try {
                    newParkingSpaceSetFeeNum = Integer.parseInt(newParkingSpaceSetFee)
                }catch (e: NumberFormatException) {
                    ToastUtil.short(context!!, "请输入数字价格")
                    return
                }
                if(newParkingSpaceSetFeeNum < 0) {
                    ToastUtil.short(context!!, "价格不能为负数")
                    return
                }
                val newDetailAddress = requireView().findViewById<TagEditTextView>(R.id.editParkingSpaceLoc).getText().trim()
                if(StringUtil.isBlank(newDetailAddress)) {
                    ToastUtil.short(context!!, "车位位置不能为空")
                    return
                }
                val newRealName = requireView().findViewById<TagEditTextView>(R.id.editName).getText().trim()
                if(StringUtil.isBlank(newRealName)) {
                    ToastUtil.short(context!!, "姓名不能为空")
                    return
                }
                val newContactPhone = requireView().findViewById<TagEditTextView>(R.id.editPhoneNum).getText().trim()
                if(StringUtil.isBlank(newContactPhone)) {
                    ToastUtil.short(context!!, "联系电话不能为空")
                    return
                }
                // Shown before any async work. Every final success or error callback below hides
                // it again.
                showLoading()

                // There are three paths: a new parking-lot photo (with an optional quarters photo
                // chained after it), only a new quarters photo, or no new photo. Chaining the
                // uploads means the request is built only after every needed upload has finished.
                if(StringUtil.isNotBlank(mParkingLotImgPath)) {
                    val parkingLotImgFile = File(mParkingLotImgPath!!)
                    mCity.uploadFile(parkingLotImgFile, object :IModelComplete<ImageUrl>{
                        override fun onComplete(data: ImageUrl?) {
                            // A null response or a null imageUrl leaves this null, so the request
                            // then reuses mParking.parkingLotImgUrl.
                            mParkingLotImgUrl = data?.imageUrl

                            if(StringUtil.isNotBlank(mQuartersImgPath)) {
                                val quartersImgFile = File(mQuartersImgPath!!)
                                // The quarters upload starts only inside the parking-lot upload's
                                // success callback, so both URLs are known before the request is
                                // built.
                                mCity.uploadFile(quartersImgFile, object : IModelComplete<ImageUrl> {
                                    override fun onComplete(data: ImageUrl?) {
                                        mQuartersImgUrl = data?.imageUrl

                                        // The editable values come from the form. cityId,
                                        // dailyAmount and the coordinates are copied unchanged
                                        // from mParking, with the coordinates converted to
                                        // strings.
                                        val reqApplyParking = ReqApplyParking(
                                            mParking.cityId,
                                            newName,
                                            newDetailAddress,
                                            mQuartersImgUrl ?: mParking.quartersImgUrl,
                                            newParkingLotNo,
                                            mParkingLotImgUrl ?: mParking.parkingLotImgUrl,
                                            newParkingSpaceSetFeeNum,
                                            mParking.dailyAmount,
                                            mParking.longitude.toString(),
                                            mParking.latitude.toString(),
                                            newRealName,
                                            newContactPhone,
                                            newParkingSpaceBuildNum,
                                            newParkingSpacePos
                                        )
                                        // On success the handler only shows a toast; the fragment
                                        // stays open with the edited values.
                                        mCity.applyParking(
                                            requireActivity(),
                                            reqApplyParking,
                                            object : IModelComplete<RespResult> {
                                                override fun onComplete(data: RespResult?) {
                                                    hideLoading()
                                                    ToastUtil.short(requireActivity(), "修改成功")
                                                }
                                                override fun onError(e: Throwable) {
                                                    hideLoading()
                                                    ToastUtil.short(
                                                        requireActivity(),
                                                        "修改失败，请重试"
                                                    )
                                                }
                                            })
                                    }

                                    // A failed second upload aborts the submit. The paths are not
                                    // cleared, so a retry uploads both photos again.
                                    override fun onError(e: Throwable) {
                                        hideLoading()
                                        ToastUtil.short(context!!, "上传小区门口图失败，请重试")
                                    }
                                })
                            } else {
                                // Only the parking-lot photo was changed. The quarters URL falls
                                // back to the stored one unless an earlier upload already set
                                // mQuartersImgUrl.
                                val reqApplyParking = ReqApplyParking(
                                    mParking.cityId,
                                    newName,
                                    newDetailAddress,
                                    mQuartersImgUrl ?: mParking.quartersImgUrl,
                                    newParkingLotNo,
                                    mParkingLotImgUrl ?: mParking.parkingLotImgUrl,
                                    newParkingSpaceSetFeeNum,
                                    mParking.dailyAmount,
                                    mParking.longitude.toString(),
                                    mParking.latitude.toString(),
                                    newRealName,
                                    newContactPhone,
                                    newParkingSpaceBuildNum,
                                    newParkingSpacePos
                                )
                                mCity.applyParking(
                                    requireActivity(),
                                    reqApplyParking,
                                    object : IModelComplete<RespResult> {
                                        override fun onComplete(data: RespResult?) {
                                            hideLoading()
                                            ToastUtil.short(requireActivity(), "修改成功")
                                        }
                                        override fun onError(e: Throwable) {
                                            hideLoading()
                                            ToastUtil.short(requireActivity(), "修改失败，请重试")
                                        }
                                    })
                            }
                        }

                        // If the first upload fails, nothing else is uploaded or sent.
                        override fun onError(e: Throwable) {
                            hideLoading()
                            ToastUtil.short(context!!, "上传车位拍照图失败，请重试")
                        }
                    })
                }else if(StringUtil.isNotBlank(mQuartersImgPath)) {
                    val quartersImgFile = File(mQuartersImgPath!!)
                    mCity.uploadFile(quartersImgFile, object : IModelComplete<ImageUrl> {
                        override fun onComplete(data: ImageUrl?) {
                            mQuartersImgUrl = data?.imageUrl

                            val reqApplyParking = ReqApplyParking(
                                mParking.cityId,
                                newName,
                                newDetailAddress,
                                mQuartersImgUrl ?: mParking.quartersImgUrl,
                                newParkingLotNo,
                                mParkingLotImgUrl ?: mParking.parkingLotImgUrl,
                                newParkingSpaceSetFeeNum,
                                mParking.dailyAmount,
                                mParking.longitude.toString(),
                                mParking.latitude.toString(),
                                newRealName,
                                newContactPhone,
                                newParkingSpaceBuildNum,
                                newParkingSpacePos
                            )
                            mCity.applyParking(
                                requireActivity(),
                                reqApplyParking,
                                object : IModelComplete<RespResult> {
                                    override fun onComplete(data: RespResult?) {
                                        hideLoading()
                                        ToastUtil.short(requireActivity(), "修改成功")
                                    }
                                    override fun onError(e: Throwable) {
                                        hideLoading()
                                        ToastUtil.short(requireActivity(), "修改失败，请重试")
                                    }
                                })
                        }

                        override fun onError(e: Throwable) {
                            hideLoading()
                            ToastUtil.short(context!!, "上传小区门口图失败，请重试")
                        }
                    })
                }else {
                    // No new photo was picked, so both stored image URLs are sent unchanged.
                    val reqApplyParking = ReqApplyParking(
                        mParking.cityId,
                        newName,
                        newDetailAddress,
                        mParking.quartersImgUrl,
                        newParkingLotNo,
                        mParking.parkingLotImgUrl,
                        newParkingSpaceSetFeeNum,
                        mParking.dailyAmount,
                        mParking.longitude.toString(),
                        mParking.latitude.toString(),
                        newRealName,
                        newContactPhone,
                        newParkingSpaceBuildNum,
                        newParkingSpacePos
                    )
                    mCity.applyParking(
                        requireActivity(),
                        reqApplyParking,
                        object : IModelComplete<RespResult> {
                            // Loading is hidden through the host activity cast to
                            // TenementActivity. If another activity hosts this fragment, this
                            // throws ClassCastException.
                            override fun onComplete(data: RespResult?) {
                                (requireActivity() as TenementActivity).hideLoading()
                                ToastUtil.short(requireActivity(), "修改成功")
                            }
                            override fun onError(e: Throwable) {
                                (requireActivity() as TenementActivity).hideLoading()
                                ToastUtil.short(requireActivity(), "修改失败，请重试")
                            }
                        })
                }

            }
        })

        // Each photo launches the album with its own request code. onActivityResult uses that code
        // to decide which slot receives the picked image.
        val ivParkingSpacePic = requireView().findViewById<ImageView>(R.id.ivParkingSpacePic)
        ivParkingSpacePic.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ActivityUtil.launchAlbum(this@TenementAppliedPageFragment, ActivityUtil.REQUEST_CODE_ALBUM_ADD_PARKING_SPACE)
            }
        })

        val ivCellGagePic = requireView().findViewById<ImageView>(R.id.ivCellGagePic)
        ivCellGagePic.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ActivityUtil.launchAlbum(this@TenementAppliedPageFragment, ActivityUtil.REQUEST_CODE_ALBUM_ADD_CELL_GAGE)
            }
        })

    }

    /**
     * initService runs before any use of mCity. showData needs the view and mParking. The location
     * request starts last, and its callback triggers the community fetch.
     */
    override fun initData() {
        Logger.e("initData")

        mCity.initService()
        showData()
        startLocation()

        // Page tracking starts here and ends in onDestroyView under the same page name.
        MobclickAgent.onPageStart("已经申请")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        MobclickAgent.onPageEnd("已经申请")
    }

    /**
     * Fills the form from mParking. The photos load through Glide from the stored URLs until the
     * user picks new ones.
     */
    private fun showData() {
        GlideUtil.load(this,mParking.parkingLotImgUrl,requireView().findViewById(R.id.ivParkingSpacePic))
        GlideUtil.load(this,mParking.quartersImgUrl,requireView().findViewById(R.id.ivCellGagePic))

        requireView().findViewById<TagWithTextAndArrowView>(R.id.ttaCellName).setRightText(mParking.name)
        requireView().findViewById<TagEditTextView>(R.id.editParkingSpaceNum).setText(mParking.parkingLotNo)
        requireView().findViewById<TagEditTextView>(R.id.editParkingSpacePos).setText(mParking.communityPosition)
        requireView().findViewById<TagEditTextView>(R.id.editParkingSpaceBuildNum).setText(mParking.buildingNo)
        requireView().findViewById<TagEditTextView>(R.id.editParkingSpaceSetFee).setText("${mParking.hourlyAmount}" ?: "--")
        requireView().findViewById<TagEditTextView>(R.id.editParkingSpaceLoc).setText(mParking.detailAddress)
        requireView().findViewById<TagEditTextView>(R.id.editName).setText(mParking.realName)
        requireView().findViewById<TagEditTextView>(R.id.editPhoneNum).setText(mParking.contactPhone)
        // Audit status is display-only and is never sent back.
        requireView().findViewById<TagTextView>(R.id.ttState).setText(mParking.auditStatusDescription)
    }

    /**
     * Handles only RESULT_OK. A cancelled pick changes nothing, and an OK result without an Intent
     * shows a toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Logger.e("onActivityResult: $requestCode")

        if(resultCode == Activity.RESULT_OK)
        {
            if(data != null) {
                when(requestCode) {
                    ActivityUtil.REQUEST_CODE_ALBUM_ADD_PARKING_SPACE -> {
                        // If obtainImagePath returns null, the path is reset, so the next submit
                        // does not upload for this slot. The preview is not reloaded in that case.
                        mParkingLotImgPath = AlbumUtil.obtainImagePath(requireActivity(), data.data)
                        Logger.e("mParkingLotImgPath: $mParkingLotImgPath")
                        mParkingLotImgPath?.also { GlideUtil.load(this, it, requireView().findViewById(R.id.ivParkingSpacePic)) } ?: ToastUtil.short(context!!, "请选择图片")
                    }
                    ActivityUtil.REQUEST_CODE_ALBUM_ADD_CELL_GAGE -> {
                        mQuartersImgPath = AlbumUtil.obtainImagePath(requireActivity(), data.data)
                        Logger.e("mQuartersImgPath: $mQuartersImgPath")
                        // The same handling applies to the quarters slot. A request code other
                        // than the two album codes is ignored.
                        mQuartersImgPath?.also { GlideUtil.load(this, it, requireView().findViewById(R.id.ivCellGagePic)) } ?: ToastUtil.short(context!!, "请选择图片")
                    }
                }
            } else {
                ToastUtil.short(context!!, "请选择图片")
            }
        }
    }

    /**
     * Releases the service opened by initService in initData and a location still pending.
     */
    override fun releaseResource() {
        mCity.destroyService()
        mLocation.stopLocation()
    }

    /**
     * Asks for a single fix. On failure it only shows a toast, so the community list is never
     * fetched and the picker keeps reporting that it is loading.
     */
    private fun startLocation() {
        mLocation.startOnceLocation(object : ISingleConsumer<AMapLocation> {
            override fun onSuccess(location: AMapLocation) {
                mCurrentLocation = location
                getNearCurrentLocCells()
            }

            override fun onError(error: Throwable) {
                ToastUtil.short(requireActivity(), "获取当前位置失败，请手动输入车位位置")
            }
        })
    }

    /**
     * Coordinates are narrowed from Double to Float, which keeps about seven significant digits.
     * For example, 120.1234567 becomes roughly 120.12346.
     */
    private fun getNearCurrentLocCells() {
        mCity.longitude = mCurrentLocation!!.longitude.toFloat()
        mCity.latitude = mCurrentLocation!!.latitude.toFloat()
        mCity.getCommunityList(object : IModelComplete<List<Community>> {
            override fun onComplete(data: List<Community>?) {
                // A null list is treated as failure. A successful fetch overwrites the community
                // row, which was prefilled from mParking.name, with the first nearby community, or
                // with the placeholder if the list is empty. That displayed text is what submit
                // sends unless the user picks again.
                if (data != null) {
                    mSelectedCommunity = data.firstOrNull()
                    mCommunityList = data
                    fillNearCellNames()
                    showCellInfo()
                }else
                    ToastUtil.short(context!!, "获取附近小区列表失败，请重试")
            }
            override fun onError(e: Throwable) {
                ToastUtil.short(context!!, "获取附近小区列表失败，请重试")
            }
        })
    }

    /**
     * The names are filled anew on every successful fetch, so indices in this list line up with
     * mCommunityList.
     */
    private fun fillNearCellNames() {
        mNearCellNames.clear()
        for(item in mCommunityList!!) {
            mNearCellNames.add(item.name)
        }
    }

    /**
     * A blank or missing name shows the selection prompt. A blank price description shows a
     * fallback notice in the advice-fee field.
     */
    private fun showCellInfo() {
        Logger.e("showCellInfo mSelectedCommunity: $mSelectedCommunity")
        val cellName = mSelectedCommunity?.name
        val cellPriceDescription = mSelectedCommunity?.priceDescription
        if(StringUtil.isBlank(cellName))
            requireView().findViewById<TagWithTextAndArrowView>(R.id.ttaCellName).setRightText("请选择所在小区")
        else
            requireView().findViewById<TagWithTextAndArrowView>(R.id.ttaCellName).setRightText(cellName!!)
        if(StringUtil.isBlank(cellPriceDescription))
            requireView().findViewById<TagTextView>(R.id.ttAdviceFee).setText("当前小区暂无建议价格")
        else
            requireView().findViewById<TagTextView>(R.id.ttAdviceFee).setText(cellPriceDescription)
    }

    /**
     * An empty name list can mean the fetch is still pending, failed or returned nothing; each
     * case shows the same waiting toast.
     */
    private fun showNearCurrentLocCells() {
        if(mNearCellNames.size == 0)
            ToastUtil.short(requireActivity(), "正在获取附近小区信息，请稍等")
        else {
            // A new dialog is built on each open from the current names, and the reference is kept
            // in mCellWheelDialog.
            mCellWheelDialog = WheelDialog(requireActivity()).setItems(mNearCellNames)
                .setTitle("请选择小区")
                .setOnButtonClickListener(object : WheelDialog.ButtonClickListener{
                override fun onOk(item: String) {
                    // The chosen name is mapped back to its Community by position. With duplicate
                    // names, indexOf returns the first match, so for example picking the second
                    // "A" in ["A","B","A"] selects index 0.
                    val selectedIndex = mNearCellNames.indexOf(item)
                    mSelectedCommunity = if (mCommunityList == null) null else mCommunityList!![selectedIndex]
                    showCellInfo()
                }
            }).show()
        }
    }

}
