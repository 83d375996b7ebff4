/*
 * Shows the signed-in user's portrait, nickname and phone from the stored "user" JSON, reloaded in
 * onResume, with entries to edit the account and to log out. initData and onDestroy pair the
 * analytics page start and end.
 */
package com.dratelin.parking.component.activity.person

import android.os.Bundle

import com.dratelin.parking.R
import com.dratelin.parking.component.activity.base.AbstractMaterialActivity
import com.dratelin.parking.model.DtUser
import com.dratelin.parking.util.ActivityUtil
import com.dratelin.parking.util.GlideUtil
import com.dratelin.parking.util.JsonUtil
import com.dratelin.parking.util.ShareprefUtils
import com.dratelin.parking.util.UserUtil
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_person_account.*

//账户页面
class AccountActivity : AbstractMaterialActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_person_account
    }

    override fun initComponent(savedInstanceState: Bundle?) {
        setToolbarTitle(getString(R.string.person_account_title))

        tagEditAccount.setOnClickListener {
            ActivityUtil.launchEditAccount(this)
        }

        //退出登录
        btnLogout.setOnClickListener {
            // Clears the login through UserUtil, then leaves this page.
            UserUtil.logout(this)
            closeActivity()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        MobclickAgent.onPageStart("账户")
    }

    // Read from the stored user on every resume.
    override fun onResume() {
        super.onResume()
        // Reloading here rather than in initData means changes stored while another screen was in
        // front show on return.
        loadUserInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        MobclickAgent.onPageEnd("账户")
    }

    // Shows the stored "user" JSON, as the drawer header does.
    private fun loadUserInfo() {
        val userInfo = ShareprefUtils.getString(this, "user", "")
        // With no stored user the default "" comes back and the views keep what the layout gives
        // them.
        if (userInfo != "") {
            val user = JsonUtil.fromJson(userInfo, DtUser::class.java)
            GlideUtil.load(this, imgPortrait, user.userFace)
            tvNickname.text = user.nickName
            tvPhone.text = user.userPhone
        }
    }
}
