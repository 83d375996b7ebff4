/*
 * Fixes the order of the setup hooks: after registering with ActivityUtil, it sets the outer
 * layout from getActivityLayoutId, lets loadLayoutId fill it, calls the push agent's onAppStart,
 * and only then runs initData. Resume and pause are reported to the Umeng analytics agent.
 */
package com.dratelin.parking.component.activity.base

import android.os.Bundle
import com.dratelin.parking.util.ActivityUtil
import com.umeng.analytics.MobclickAgent
import com.umeng.message.PushAgent

abstract class AbstractActivity : BaseActivity() {
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtil.pushActivity(this)
        val layoutId = getActivityLayoutId()
        // A zero or negative id fails fast instead of reaching setContentView.
        if (layoutId <= 0) {
            throw UnsupportedOperationException("getActivityLayoutId() return LayoutId must be > 0")
        }
        setContentView(layoutId)
        loadLayoutId(savedInstanceState)
        val mPushAgent = PushAgent.getInstance(this)
        mPushAgent.onAppStart()
        initData(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
