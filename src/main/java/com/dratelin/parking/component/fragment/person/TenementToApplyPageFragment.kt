/*
 * Collects a parking-space application through a flow of callbacks. Initialization starts the
 * service on mCity and takes one location fix. A successful fix fills the location field and
 * fetches the communities near that point, preselecting the first one. The user can then pick
 * another community from a wheel dialog, add two photos from the album, and press apply. apply
 * validates the form, uploads both photos one after the other, and then submits a ReqApplyParking.
 * mCommunityList and mNearCellNames are index-aligned, and the image paths set in onActivityResult
 * are what apply later reads.
 */
package com.dratelin.parking.component.fragment.person

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.amap.api.location.AMapLocation
import com.orhanobut.logger.Logger
import com.dratelin.parking.R
import com.dratelin.parking.component.fragment.base.BaseFragment
import com.dratelin.parking.component.view.common.PicDialog
import com.dratelin.parking.component.view.common.TagEditTextView
import com.dratelin.parking.component.view.common.TagTextView
import com.dratelin.parking.component.view.common.TagWithTextAndArrowView
import com.dratelin.parking.component.view.common.WheelDialog
import com.dratelin.parking.model.City
import com.dratelin.parking.model.Community
import com.dratelin.parking.model.ImageUrl
import com.dratelin.parking.model.ISingleConsumer
import com.dratelin.parking.model.Location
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

class TenementToApplyPageFragment : BaseFragment() {

    private lateinit var mCity: City
    private lateinit var mLocation: Location
    /**
     * Holds the community names in the same order as mCommunityList, so the position of a name
     * picked in the wheel is also the position of its Community.
     */
    private lateinit var mNearCellNames: ArrayList<String>
    private var mCommunityList: List<Community>? = null
    private var mCurrentLocation: AMapLocation? = null
    /**
     * Supplies cityId, longitude and latitude to the request; when it is null the request carries
     * cityId 0, and the coordinates become the text "null" because Kotlin's toString on a null
     * receiver returns that.
     */
    internal var mSelectedCommunity: Community? = null
    private var mCellWheelDialog: WheelDialog? = null
    private var mParkingPicDialog: PicDialog? = null
    private var mCellGatePicDialog: PicDialog? = null
    /**
     * Local paths of the chosen photos, set by onActivityResult; apply refuses to submit while
     * either one is blank.
     */
    private var mParkingLotImgPath: String? = null
    private var mQuartersImgPath: String? = null
    /**
     * Remote URLs returned by the uploads; a null upload result leaves them null, and the request
     * then receives an empty string.
     */
    internal var mParkingLotImgUrl: String? = null
    internal var mQuartersImgUrl: String? = null

    override fun getLayoutId() = R.layout.fragment_person_tenement_to_apply_page

    /**
     * Creates the helpers at construction, so the lateinit fields are already set before any
     * lifecycle callback reads them.
     */
    init {
        mLocation = Location()
        mCity = City()
        mNearCellNames = ArrayList()
    }

    override fun initComponent() {
        requireView().findViewById<ImageView>(R.id.ivAddParkingSpacePic).setOnClickListener {
            Logger.e("添加车位拍照图")
            // Each album launch uses its own request code, which tells onActivityResult which
            // image slot and preview to fill.
            ActivityUtil.launchAlbum(this, ActivityUtil.REQUEST_CODE_ALBUM_ADD_PARKING_SPACE)
        }

        requireView().findViewById<ImageView>(R.id.ivAddCellGagePic).setOnClickListener {
            Logger.e("添加小区门口图")
            ActivityUtil.launchAlbum(this, ActivityUtil.REQUEST_CODE_ALBUM_ADD_CELL_GAGE)
        }

        requireView().findViewById<Button>(R.id.btnToApply).setOnClickListener { apply() }

        requireView().findViewById<TagWithTextAndArrowView>(R.id.ttaCellName).setOnClickListener {
            Logger.e("editCellName click")
            showNearCurrentLocCells()
        }

        requireView().findViewById<TextView>(R.id.tvCheckParkingSpaceSamplePic).setOnClickListener {
            // The dialog is kept in a field so releaseResource can dismiss it if it is still
            // showing.
            mParkingPicDialog = PicDialog(requireActivity()).src(R.mipmap.pic_parking).show()
        }

        requireView().findViewById<TextView>(R.id.tvCheckCellGageSamplePic).setOnClickListener {
            mCellGatePicDialog = PicDialog(requireActivity()).src(R.mipmap.pic_cell_gate).show()
        }

    }

    override fun initData() {
        // The service is started here and stopped in releaseResource; the community query and the
        // uploads later run through this same mCity.
        mCity.initService()

        startLocation()

        // Paired with onPageEnd in onDestroyView under the same page name, so the page time is
        // measured per view lifetime.
        MobclickAgent.onPageStart("我要申请")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        MobclickAgent.onPageEnd("我要申请")
    }

    private fun startLocation() {
        // A single fix is requested. On success, street and street number are joined with no
        // separator: street "Main Rd" with number "12" gives "Main Rd12". On error only a toast
        // appears, no community list is fetched, and the cell picker keeps showing its waiting
        // message.
        mLocation.startOnceLocation(object : ISingleConsumer<AMapLocation> {
            override fun onSuccess(location: AMapLocation) {
                requireView().findViewById<TagEditTextView>(R.id.editParkingSpaceLoc).setText(location.street + location.streetNum)
                mCurrentLocation = location
                getNearCurrentLocCells()
            }

            override fun onError(error: Throwable) {
                ToastUtil.short(requireActivity(), "获取当前位置失败，请手动输入车位位置")
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.e("onActivityResult: $requestCode")

        // A cancelled pick (a non-OK result) is ignored silently, while an OK result with no data
        // asks for another picture.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (requestCode == ActivityUtil.REQUEST_CODE_ALBUM_ADD_PARKING_SPACE) {
                    mParkingLotImgPath = AlbumUtil.obtainImagePath(requireActivity(), data.data)
                    Logger.e("mParkingLotImgPath: $mParkingLotImgPath")
                    var view: ImageView = requireView().findViewById(R.id.ivAddParkingSpacePic)
                    // A path that cannot be resolved asks for another picture.
                    mParkingLotImgPath?.also { GlideUtil.load(this, it, view) } ?: ToastUtil.short(requireContext(), "请选择图片")
                } else if (requestCode == ActivityUtil.REQUEST_CODE_ALBUM_ADD_CELL_GAGE){
                    // Same handling as the parking photo, but for the gate photo slot and its
                    // preview.
                    mQuartersImgPath = AlbumUtil.obtainImagePath(requireActivity(), data.data)
                    Logger.e("mQuartersImgPath: $mQuartersImgPath")
                    var view: ImageView = requireView().findViewById(R.id.ivAddCellGagePic)
                    mQuartersImgPath?.also { GlideUtil.load(this, it, view) } ?: ToastUtil.short(requireContext(), "请选择图片")
                }
            } else {
                ToastUtil.short(requireContext(), "请选择图片")
            }
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with a toast that names
     * it; no upload starts until every check has passed.
     */
    private fun apply() {
        // Input is trimmed before the blank check, so text made only of spaces is rejected.
        val cellName = requireView().findViewById<TagWithTextAndArrowView>(R.id.ttaCellName).getRightText().trim()
        if (StringUtil.isBlank(cellName)) {
            ToastUtil.short(requireContext(), "小区名称不能为空")
            return
        }

        val parkingSpaceNum = requireView().findViewById<TagEditTextView>(R.id.editParkingSpaceNum).getText().trim()
        if (StringUtil.isBlank(parkingSpaceNum)) {
            ToastUtil.short(requireContext(), "车位编号不能为空")
            return
        }

        val parkingSpacePos = requireView().findViewById<TagEditTextView>(R.id.editParkingSpacePos).getText().trim()
        if (StringUtil.isBlank(parkingSpacePos)) {
            ToastUtil.short(requireContext(), "大致位置不能为空")
            return
        }

        val parkingSpaceBuildNum = requireView().findViewById<TagEditTextView>(R.id.editParkingSpaceBuildNum).getText().trim()
        if (StringUtil.isBlank(parkingSpaceBuildNum)) {
            ToastUtil.short(requireContext(), "楼幢号码不能为空")
            return
        }

        val parkingSpaceSetFee = requireView().findViewById<TagEditTextView>(R.id.editParkingSpaceSetFee).getText().trim()
        if (StringUtil.isBlank(parkingSpaceSetFee)) {
            ToastUtil.short(requireContext(), "请设定价格")
            return
        }

        // parseInt turns "30" into 30, while "3.5" or "abc" throws and gets the numeric-price
        // toast; "-5" parses and is then rejected by the check below.
        var parkingSpaceSetFeeNum: Int
        try {
            parkingSpaceSetFeeNum = Integer.parseInt(parkingSpaceSetFee)
        } catch (e: NumberFormatException) {
            ToastUtil.short(requireContext(), "请输入数字价格")
            return
        }

        if (parkingSpaceSetFeeNum < 0) {
            ToastUtil.short(requireContext(), "价格不能为负数")
            return
        }

        val parkingSpaceLoc = requireView().findViewById<TagEditTextView>(R.id.editParkingSpaceLoc).getText().trim()
        if (StringUtil.isBlank(parkingSpaceLoc)) {
            ToastUtil.short(requireContext(), "车位位置不能为空")
            return
        }

        val name = requireView().findViewById<TagEditTextView>(R.id.editName).getText().trim()
        if (StringUtil.isBlank(name)) {
            ToastUtil.short(requireContext(), "您的姓名不能为空")
            return
        }

        val phoneNum = requireView().findViewById<TagEditTextView>(R.id.editPhoneNum).getText().trim()
        if (StringUtil.isBlank(phoneNum)) {
            ToastUtil.short(requireContext(), "联系电话不能为空")
            return
        }

        // The photos are checked only after all the text fields are valid.
        if (StringUtil.isBlank(mParkingLotImgPath)) {
            ToastUtil.short(requireContext(), "请选择车位拍照图")
            return
        }

        if (StringUtil.isBlank(mQuartersImgPath)) {
            ToastUtil.short(requireContext(), "请选择小区门口图")
            return
        }

        val parkingLotImgFile = File(mParkingLotImgPath!!)
        val quartersImgFile = File(mQuartersImgPath!!)

        // The loading indicator is shown once, and each success or failure callback in the chain
        // below hides it.
        showLoading()

        // Upload the parking space photo first, then the gate photo, then submit the application
        mCity.uploadFile(parkingLotImgFile, object: IModelComplete<ImageUrl> {
            override fun onComplete(data: ImageUrl?) {
                mParkingLotImgUrl = data?.imageUrl

                // Nested inside the first callback, so the gate photo uploads only after the
                // parking photo finishes; a failure at any step ends the chain with its own toast.
                mCity.uploadFile(quartersImgFile, object: IModelComplete<ImageUrl> {
                    override fun onComplete(data: ImageUrl?) {
                        mQuartersImgUrl = data?.imageUrl

                        // The arguments are positional, so their order must match the
                        // ReqApplyParking constructor. cityId becomes 0 when no community is
                        // selected, and the fee is the integer checked above.
                        val reqApplyParking = ReqApplyParking(
                                mSelectedCommunity?.cityId?.toInt() ?: 0,
                                cellName,
                                parkingSpaceLoc,
                                mQuartersImgUrl ?: "",
                                parkingSpaceNum,
                                mParkingLotImgUrl ?: "",
                                parkingSpaceSetFeeNum,
                                0,
                                mSelectedCommunity?.longitude.toString(),
                                mSelectedCommunity?.latitude.toString(),
                                name,
                                phoneNum,
                                parkingSpaceBuildNum,
                                parkingSpacePos
                        )

                        // The application goes out only after both uploads have completed, and
                        // both outcomes hide the loading indicator.
                        mCity.applyParking(requireActivity(), reqApplyParking, object: IModelComplete<RespResult> {
                            override fun onComplete(data: RespResult?) {
                                hideLoading()
                                ToastUtil.short(requireActivity(), "提交申请成功")
                            }

                            override fun onError(e: Throwable) {
                                hideLoading()
                                ToastUtil.short(requireActivity(), "提交申请失败，请重试")
                            }
                        })
                    }

                    override fun onError(e: Throwable) {
                        hideLoading()
                        ToastUtil.short(requireContext(), "上传小区门口图失败，请重试")
                    }
                })

            }

            override fun onError(e: Throwable) {
                hideLoading()
                ToastUtil.short(requireContext(), "上传车位拍照图失败，请重试")
            }
        })

    }

    private fun showNearCurrentLocCells() {
        // An empty name list means the community fetch has not finished, failed, or found nothing;
        // each case shows the same waiting toast instead of an empty wheel.
        if (mNearCellNames.size == 0) {
            ToastUtil.short(requireActivity(), "正在获取附近小区信息，请稍等")
            return
        }

        mCellWheelDialog = WheelDialog(requireActivity()).setItems(mNearCellNames)
                .setTitle("请选择小区")
                .setOnButtonClickListener(object : WheelDialog.ButtonClickListener {
                    override fun onOk(item: String) {
                        // indexOf returns the first matching name, so when two communities share a
                        // name, picking it always selects the earlier one.
                        var selectedIndex = mNearCellNames.indexOf(item)
                        mSelectedCommunity = mCommunityList?.get(selectedIndex)
                        showCellInfo()
                    }
                }).show()
    }

    private fun getNearCurrentLocCells() {
        // This is only called from the location success callback after mCurrentLocation is
        // assigned, which is why the !! reads below find a value. The coordinates are narrowed to
        // Float for mCity.
        showLoading()

        mCity.longitude = mCurrentLocation!!.longitude.toFloat()
        mCity.latitude = mCurrentLocation!!.latitude.toFloat()

        mCity.getCommunityList(object : IModelComplete<List<Community>> {
            override fun onComplete(data: List<Community>?) {
                if (data != null) {
                    // Only a null list takes the error branch; an empty one leaves no community
                    // selected. The first community is preselected so the cell name and advice fee
                    // are filled without user action.
                    mSelectedCommunity = data.firstOrNull()
                    mCommunityList = data
                    fillNearCellNames()
                    showCellInfo()
                } else {
                    // A null list is treated as a failed fetch, with the same toast as onError.
                    ToastUtil.short(requireContext(), "获取附近小区列表失败，请重试")
                }

                // The loading indicator is hidden after both the success and the null-list branch.
                hideLoading()
            }

            override fun onError(e: Throwable) {
                hideLoading()
                ToastUtil.short(requireContext(), "获取附近小区列表失败，请重试")
            }
        })
    }

    /**
     * Appends each name in list order, which keeps the index alignment with mCommunityList that
     * the wheel selection relies on.
     */
    private fun fillNearCellNames() {
        for (item in mCommunityList!!) {
            mNearCellNames.add(item.name)
        }
    }

    /**
     * Refreshes the community row and the suggested-fee row from mSelectedCommunity. A null
     * community, or a blank name or description, shows the placeholder text instead.
     */
    private fun showCellInfo() {
        Logger.e("showCellInfo mSelectedCommunity: $mSelectedCommunity")
        val cellName = mSelectedCommunity?.name
        val cellPriceDescription = mSelectedCommunity?.priceDescription
        if (StringUtil.isBlank(cellName)) {
            requireView().findViewById<TagWithTextAndArrowView>(R.id.ttaCellName).setRightText("请选择所在小区")
        } else {
            requireView().findViewById<TagWithTextAndArrowView>(R.id.ttaCellName).setRightText(cellName!!)
        }

        if (StringUtil.isBlank(cellPriceDescription)) {
            requireView().findViewById<TagTextView>(R.id.ttAdviceFee).setText("当前小区暂无建议价格")
        } else {
            requireView().findViewById<TagTextView>(R.id.ttAdviceFee).setText(cellPriceDescription)
        }
    }

    /**
     * The service started in initData and a location still pending are stopped here, and any
     * dialogs still showing are dismissed so they do not outlive the fragment.
     */
    override fun releaseResource() {
        // mCity.destroyService stops the service started in initData, and mLocation.stopLocation
        // stops a location fix that is still pending.
        mCity.destroyService()
        mLocation.stopLocation()

        // Dismisses any dialog that is still showing, so none outlives the fragment.
        mCellWheelDialog?.dismiss()
        mParkingPicDialog?.dismiss()
        mCellGatePicDialog?.dismiss()
    }

}
