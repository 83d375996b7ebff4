/*
 * Lets the user edit their profile: the current details are fetched and shown in the form, a new
 * portrait can be picked from the album, and submitting sends the edited fields as an update. The
 * picked portrait's local path decides the submit path: when it is set, mCity uploads the image
 * first and the returned URL joins the update; otherwise mUser sends the text fields alone. Both
 * models must have their services started in initData before any request, and they are stopped in
 * onDestroy.
 */
package com.dratelin.parking.component.activity.person

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.dratelin.parking.R
import com.dratelin.parking.component.activity.base.AbstractMaterialActivity
import com.dratelin.parking.model.City
import com.dratelin.parking.model.DtUser
import com.dratelin.parking.model.ImageUrl
import com.dratelin.parking.model.RespResult
import com.dratelin.parking.model.User
import com.dratelin.parking.network.service.IModelComplete
import com.dratelin.parking.util.ActivityUtil
import com.dratelin.parking.util.AlbumUtil
import com.dratelin.parking.util.StringUtil
import com.dratelin.parking.util.ToastUtil
import com.umeng.analytics.MobclickAgent
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_person_edit_account.*

import java.io.File
import java.util.HashMap

//修改资料页面
class EditAccountActivity : AbstractMaterialActivity() {
    /**
     * Serves both the profile fetch on open and the update on submit.
     */
    private val mUser = User()
    /**
     * Used here only to upload the portrait image.
     */
    private val mCity = City()
    /**
     * Set only by onActivityResult, and only after the album returns RESULT_OK; a non-blank value
     * sends submit down the upload branch.
     */
    private var mUserFaceImgPath: String? = null
    /**
     * Overwritten by every upload response and read only inside that upload's callback.
     */
    private var mUserFaceImgUrl: String? = null

    override fun initComponent(savedInstanceState: Bundle?) {
        val toolbarTitle = getString(R.string.person_edit_account_page_title)
        setToolbarTitle(toolbarTitle)
        editPortrait.setOnClickListener {
            // This request code is the one onActivityResult checks before reading the picked
            // image.
            ActivityUtil.launchAlbum(this@EditAccountActivity, ActivityUtil.REQUEST_CODE_ALBUM_ADD_USER_FACE)
        }

        // Clicking btnLogout submits the form.
        btnLogout.setOnClickListener {
            // The loading indicator is shown before any validation, so every early return below
            // has to hide it again.
            showLoading()
            //如果用户选择了新头像
            if (StringUtil.isNotBlank(mUserFaceImgPath)) {
                val file = File(mUserFaceImgPath)
                // The text fields are read inside the upload callback, so they hold whatever is in
                // the form when the upload finishes, not when the button was clicked.
                mCity.uploadFile(file, object : IModelComplete<ImageUrl> {
                    override fun onComplete(data: ImageUrl?) {
                        // The upload can succeed with a null body or a null imageUrl; that is
                        // reported as a failed upload and no update is sent.
                        mUserFaceImgUrl = data?.imageUrl
                        if (mUserFaceImgUrl == null) return onError(NullPointerException("imageUrl"))
                        // The fields are checked in the order nickname, real name, licence plate;
                        // only the first blank one gets a toast, and no update is sent.
                        val nickName = editNickname.text.trim().toString()
                        if (StringUtil.isBlank(nickName)) {
                            hideLoading()
                            ToastUtil.short(this@EditAccountActivity, "昵称不能为空")
                            return
                        }
                        val realName = editName.text.trim().toString()
                        if (StringUtil.isBlank(realName)) {
                            hideLoading()
                            ToastUtil.short(this@EditAccountActivity, "姓名不能为空")
                            return
                        }
                        val licensePlate = editLicensePlate.text.trim().toString()
                        if (StringUtil.isBlank(licensePlate)) {
                            hideLoading()
                            ToastUtil.short(this@EditAccountActivity, "车牌号不能为空")
                            return
                        }
                        val params = HashMap<String, String>()
                        // Non-null here because the null case returned through onError above.
                        params["userface"] = mUserFaceImgUrl!!
                        params["realname"] = realName
                        params["nickname"] = nickName
                        params["LicensePlateNo"] = licensePlate
                        mUser.updateUserInfo(params, object : IModelComplete<RespResult> {
                            override fun onComplete(data: RespResult?) {
                                hideLoading()
                                ToastUtil.short(this@EditAccountActivity, "修改成功")
                                // The screen closes only after the update succeeds; on failure it
                                // stays open with the form intact so the user can retry.
                                closeActivity()
                            }

                            override fun onError(e: Throwable) {
                                hideLoading()
                                ToastUtil.short(this@EditAccountActivity, "更新账户信息失败，请重试")
                                Logger.e("updateUserInfo e: $e")
                            }
                        })
                    }

                    override fun onError(e: Throwable) {
                        hideLoading()
                        ToastUtil.short(this@EditAccountActivity, "上传头像失败，请重试")
                        Logger.e("uploadFile e: $e")
                    }
                })
            } else {//如果用户用原头像
                val nickName = editNickname.text.trim().toString()
                if (StringUtil.isBlank(nickName)) {
                    hideLoading()
                    ToastUtil.short(this@EditAccountActivity, "昵称不能为空")
                    return@setOnClickListener
                }
                val realName = editName.text.trim().toString()
                if (StringUtil.isBlank(realName)) {
                    hideLoading()
                    ToastUtil.short(this@EditAccountActivity, "姓名不能为空")
                    return@setOnClickListener
                }
                val licensePlate = editLicensePlate.text.trim().toString()
                if (StringUtil.isBlank(licensePlate)) {
                    hideLoading()
                    ToastUtil.short(this@EditAccountActivity, "车牌号不能为空")
                    return@setOnClickListener
                }
                val params = HashMap<String, String>()
                params["realname"] = realName
                params["nickname"] = nickName
                // Unlike the upload branch, this request has no "userface" key.
                params["LicensePlateNo"] = licensePlate
                mUser.updateUserInfo(params, object : IModelComplete<RespResult> {
                    override fun onComplete(data: RespResult?) {
                        hideLoading()
                        ToastUtil.short(this@EditAccountActivity, "修改成功")
                        closeActivity()
                    }

                    override fun onError(e: Throwable) {
                        hideLoading()
                        ToastUtil.short(this@EditAccountActivity, "更新账户信息失败，请重试")
                        Logger.e("updateUserInfo e: $e")
                    }
                })
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_person_edit_account

    override fun initData(savedInstanceState: Bundle?) {
        // The services are started before getUserInfo because that request uses mUser.
        mUser.initService()
        mCity.initService()
        getUserInfo()

        MobclickAgent.onPageStart("修改资料")
    }

    override fun onDestroy() {
        super.onDestroy()
        mUser.destroyService()
        mCity.destroyService()

        // Ends the page timing that initData started.
        MobclickAgent.onPageEnd("修改资料")
    }

    //获取用户信息
    private fun getUserInfo() {
        mUser.getUserInfo(this@EditAccountActivity, object : IModelComplete<DtUser> {
            override fun onComplete(data: DtUser?) {
                loadUserInfo(data)
            }

            override fun onError(e: Throwable) {
                // On failure the form stays empty and is not fetched again.
                ToastUtil.short(this@EditAccountActivity, "获取用户信息异常")
            }
        })
    }

    //加载用户信息
    private fun loadUserInfo(user: DtUser?) {
        // A null DtUser passes null to every field below.
        editPortrait.loadPortraitUrl(user?.userFace)
        editName.setText(user?.realName)
        editNickname.setText(user?.nickName)
        editPhone.setText(user?.userPhone)
        editLicensePlate.setText(user?.licensePlateNo)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ActivityUtil.REQUEST_CODE_ALBUM_ADD_USER_FACE && resultCode == Activity.RESULT_OK) {
            // Assumes the returned Intent is non-null on RESULT_OK; the path also replaces the
            // preview at once, before any upload.
            mUserFaceImgPath = AlbumUtil.obtainImagePath(this, data!!.data)
            editPortrait.loadPortraitUrl(mUserFaceImgPath)
        }
    }
}
