/*
 * Lets the user type advice and submit it through a User model. The model's service is started in
 * initData and stopped in onDestroy, and the upload runs between those two calls. The click
 * handler trims the input and rejects blank text with a toast. Otherwise it shows a loading state
 * that both callbacks hide again before showing their result toast. Page start and end are
 * reported to Umeng under the same page name.
 */
package com.dratelin.parking.component.activity.person

import android.os.Bundle
import android.view.View

import com.dratelin.parking.R
import com.dratelin.parking.component.activity.base.AbstractMaterialActivity
import com.dratelin.parking.model.RespResult
import com.dratelin.parking.model.User
import com.dratelin.parking.network.service.IModelComplete
import com.dratelin.parking.util.StringUtil
import com.dratelin.parking.util.ToastUtil
import com.umeng.analytics.MobclickAgent
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_common_advice.*

class AdviceActivity : AbstractMaterialActivity() {

    // One User per activity, created with the activity; its service is tied to initData and
    // onDestroy.
    private val mUser = User()

    override fun initComponent(savedInstanceState: Bundle?) {
        val title = resources.getString(R.string.menu_activity_person_drawer_advice)
        setToolbarTitle(title)

        btnSubmit.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {

                // Trimming first means text made only of whitespace counts as blank and is
                // rejected.
                val advice = etAdvice.getText().toString().trim()

                if(StringUtil.isBlank(advice)) {
                    ToastUtil.short(this@AdviceActivity, "请填写建议")
                    return
                }

                showLoading()
                // Both onComplete and onError call hideLoading, so the loading state shown above
                // ends on either outcome.
                mUser.uploadAdvice(advice, object : IModelComplete<RespResult?> {
                    override fun onComplete(data: RespResult?) {
                        // The response can be null because the type is nullable; the success toast
                        // below is shown whatever it holds.
                        Logger.e("uploadAdvice data: " + data)
                        hideLoading()
                        ToastUtil.short(this@AdviceActivity, "提交成功")
                    }

                    override fun onError(e: Throwable) {
                        hideLoading()
                        ToastUtil.short(this@AdviceActivity, "提交失败，请重试")
                    }
                })
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_common_advice
    }

    override fun initData(savedInstanceState: Bundle?) {
        mUser.initService()
        // This page name has to match the one in onPageEnd so Umeng pairs the two.
        MobclickAgent.onPageStart("建议反馈")
    }

    override fun onDestroy() {
        super.onDestroy()

        mUser.destroyService()
        MobclickAgent.onPageEnd("建议反馈")
    }
}
