/*
 * Lets the user withdraw their balance to a bound account. initData opens the Account service and
 * loads the withdrawal details, which fill the balance label, the bound-account label and the
 * withdrawable amount. The withdraw button parses the typed amount and sends it with the bound
 * account. A successful withdrawal clears the amount and reloads the details. An overlay dialog
 * edits the bound account. The service and the analytics page tracking start in initData and end
 * in onDestroy, so requests are only valid between those two calls.
 */
package com.dratelin.parking.component.activity.person

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import com.dratelin.parking.R
import com.dratelin.parking.component.activity.base.AbstractMaterialActivity
import com.dratelin.parking.component.view.base.IDialogClickListener
import com.dratelin.parking.model.Account
import com.dratelin.parking.model.AccountWithdrawalDetail
import com.dratelin.parking.model.MsgResult
import com.dratelin.parking.network.service.IModelComplete
import com.dratelin.parking.util.KeyBoardUtils
import com.dratelin.parking.util.ToastUtil
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_person_withdraw_balance.*

/**
 * 描述:
 *
 * 余额提现
 *
 */
class WithdrawBalanceActivity : AbstractMaterialActivity() {

    // Shared by both requests: it holds the opened service and the withdrawable amount stored
    // after each detail load.
    private val mAccount = Account()

    override fun getLayoutId(): Int {
        return R.layout.activity_person_withdraw_balance
    }

    override fun initData(savedInstanceState: Bundle?) {
        // This must run before getAccountWithdrawalDetail on the next line, because that request
        // goes through the service opened here.
        mAccount.initService()

        getAccountWithdrawalDetail()

        // This is paired with onPageEnd in onDestroy under the same page name, so the two strings
        // must stay identical.
        MobclickAgent.onPageStart("余额提现")
    }

    override fun initComponent(savedInstanceState: Bundle?) {

        setToolbarTitle(getString(R.string.person_tag_withdraw_balance))

        btnWithdraw.setOnClickListener {
            try {
                // Strips the 元 suffix before parsing; an empty or non-numeric amount throws
                // NumberFormatException, which is caught below and told, so no request is sent.
                val price = tagWithdrawBalance.getText().replace("元", "").toDouble()

                // The account is read from the label, which the detail load or the dialog fills;
                // it is only trimmed, not checked for empty, before being sent.
                val aliAccount = tagBindAccount.getText().trim()

                withdraw(price, aliAccount)
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                ToastUtil.short(this@WithdrawBalanceActivity, "请输入正确的提现金额")
            }
        }


        tagBindAccount.setOnClickListener {
            // The overlay opens prefilled with the current bound account, so the user edits it
            // rather than starting from a blank field.
            dialogInput.visibility = View.VISIBLE
            dialogInput.setAccount(tagBindAccount.getText())
        }

        dialogInput.addClickListener(object : IDialogClickListener {
            override fun onConfirm(view: View) {
                val account = dialogInput.getAccount()
                // An empty entry keeps the dialog open with a hint; only a non-empty account
                // replaces the label and closes the overlay.
                if (account == "") {
                    ToastUtil.short(this@WithdrawBalanceActivity, "请输入绑定账户")
                } else {
                    tagBindAccount.setText(account)
                    dialogInput.visibility = View.GONE

                    KeyBoardUtils.hideSoftInput(this@WithdrawBalanceActivity, tagBindAccount)
                }
            }

            override fun onCancel(view: View) {
                dialogInput.visibility = View.GONE

                KeyBoardUtils.hideSoftInput(this@WithdrawBalanceActivity, tagBindAccount)
            }

        })

        val protocolStr = getString(R.string.person_agree_to_withdraw_balance_protocol)
        val protocolSpan = SpannableString(protocolStr)
        // The end index is exclusive, so characters 11 to 15 are colored; the resource string
        // needs at least 16 characters or setSpan throws.
        protocolSpan.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.colorRed59)),
                11,
                16,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        tvWithdrawalProtocol.text = protocolSpan
    }

    override fun onDestroy() {
        super.onDestroy()
        mAccount.destroyService()

        MobclickAgent.onPageEnd("余额提现")
    }

    private fun getAccountWithdrawalDetail() {

        mAccount.getAccountWithdrawalDetail(this, object : IModelComplete<AccountWithdrawalDetail?> {
            override fun onComplete(data: AccountWithdrawalDetail?) {

                // The label is built by applying the format resource to the balance; a successful
                // load only updates views.
                tagBalance.text = String.format(getString(R.string.person_fund_price_format), data?.balance)
                tagBindAccount.setText(data?.alipayNo)
                // If the response or its field is null, the withdrawable amount resets to 0.0
                // instead of keeping the previous value.
                mAccount.mWithdrawalAmount = data?.canWithdrawalBalance ?: 0.0
            }

            override fun onError(e: Throwable) {
                ToastUtil.short(this@WithdrawBalanceActivity, "获取账户余额信息失败")
            }

        })
    }

    private fun withdraw(price: Double, aliAccount: String) {
        mAccount.withdraw(this, price, aliAccount, object : IModelComplete<MsgResult> {
            override fun onComplete(data: MsgResult?) {
                ToastUtil.short(this@WithdrawBalanceActivity, "提现成功")
                // Clearing the amount and then reloading the details makes the shown balance
                // reflect the finished withdrawal.
                tagWithdrawBalance.setText("")
                getAccountWithdrawalDetail()
            }

            override fun onError(e: Throwable) {
                // On failure the typed amount stays in place, so the user can retry without
                // re-entering it.
                ToastUtil.short(this@WithdrawBalanceActivity, "提现失败")
            }

        })
    }


}
