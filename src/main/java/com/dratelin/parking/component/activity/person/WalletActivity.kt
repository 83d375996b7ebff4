/*
 * Shows the user's wallet: the balance, the deposit, and buttons that open the recharge, withdraw,
 * fund detail and deposit voucher screens. initData starts the Account service and writes zero
 * placeholders. getAccountInfo, run from onResume, replaces them every time the screen comes to
 * the front. onActivityResult can also add an amount returned in an Intent directly to the balance
 * shown on screen. The service is released in onDestroy.
 */
package com.dratelin.parking.component.activity.person

import android.content.Intent
import android.os.Bundle

import com.dratelin.parking.R
import com.dratelin.parking.component.activity.base.AbstractMaterialActivity
import com.dratelin.parking.model.Account
import com.dratelin.parking.model.AccountDetail
import com.dratelin.parking.network.service.IModelComplete
import com.dratelin.parking.util.ActivityUtil
import com.dratelin.parking.util.ToastUtil
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_person_wallet.*

class WalletActivity : AbstractMaterialActivity() {

    // Model whose service lives from initData until onDestroy; getAccountInfo uses it in between.
    private val mAccount: Account = Account()

    override fun getLayoutId(): Int {
        return R.layout.activity_person_wallet
    }

    override fun initComponent(savedInstanceState: Bundle?) {
        val title: String = getString(R.string.menu_activity_person_drawer_wallet)
        setToolbarTitle(title)

        btnRecharge.setOnClickListener {
            ActivityUtil.launchRecharge(this)
        }

        tagWithdrawBalance.setOnClickListener {
            ActivityUtil.launchWithdrawBalance(this)
        }

        // 账户资金明细
        tagFundDetail.setOnClickListener {
            ActivityUtil.launchAccountFund(this)
        }

        // 预缴凭证
        tagPreSubmit.setOnClickListener {
            ActivityUtil.launchAccountDeposit(this)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        mAccount.initService()
        // placeholder values until the account detail arrives
        tvBalance.text = "0.0"
        tagDeposit.text = String.format(
                getString(R.string.person_fund_price_format),
                0.0f
        )
        MobclickAgent.onPageStart("我的钱包")
    }

    override fun onResume() {
        super.onResume()
        // Refetching on every resume reloads the numbers after the user comes back from any screen
        // launched here.
        getAccountInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        mAccount.destroyService()
        MobclickAgent.onPageEnd("我的钱包")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a result code equal to ActivityUtil.REQUEST_CODE_RECHARGE changes the balance; the
        // request code is not checked.
        if (resultCode == ActivityUtil.REQUEST_CODE_RECHARGE) {
            // A missing extra or a missing intent adds 0 to the balance.
            val price: Int = data?.getIntExtra("data", 0) ?: 0
            // The balance text must parse as a number, and the "0.0" placeholder does. For
            // example, text "12.5" and an extra of 10 give "22.5"; text that does not parse throws
            // NumberFormatException.
            val currentPrice: Float = tvBalance.text.toString().toFloat()
            tvBalance.text = ((price.plus(currentPrice))).toString()
        }
    }

    private fun getAccountInfo() {
        mAccount.getAccountDetail(this, object : IModelComplete<AccountDetail?> {
            override fun onComplete(data: AccountDetail?) {
                // An answer without the account detail keeps the numbers already shown.
                if (data == null) return
                // The balance is shown through its own toString, while the deposit goes through
                // the format resource as a Float.
                tvBalance.text = data.balance.toString()
                tagDeposit.text = String.format(
                        getString(R.string.person_fund_price_format), data.depositBalance.toFloat())
            }

            override fun onError(e: Throwable) {
                // On failure only a toast appears, and the values already shown stay.
                ToastUtil.short(this@WalletActivity, "获取账户信息失败")
            }

            override fun onMessage(message: String, code: Int) {
                super.onMessage(message, code)
            }
        })
    }

}
