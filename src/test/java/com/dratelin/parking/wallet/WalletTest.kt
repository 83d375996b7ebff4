/*
 * Robolectric tests of the wallet screens against the test server: balance and deposit display,
 * WeChat top-up and deposit prepays, pay results, the amount and pay-method pickers, withdrawal
 * checks and bill paging. WxSdk replaces the SDK factory so that every request the app sends to
 * WeChat lands in the shared WxSdk.sent list. Tests clear that list before acting and read the
 * PayReq back afterwards. Pay results are then fed in by hand through WXPayEntryActivity.onResp.
 * Screens opened with screen() are collected in started and torn down after each test.
 */
package com.dratelin.parking.wallet

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.dratelin.parking.AppTestBase
import com.dratelin.parking.R
import com.dratelin.parking.component.activity.person.AccountFundActivity
import com.dratelin.parking.component.activity.person.DepositActivity
import com.dratelin.parking.component.activity.person.RechargeActivity
import com.dratelin.parking.component.activity.person.WalletActivity
import com.dratelin.parking.component.activity.person.WithdrawBalanceActivity
import com.dratelin.parking.component.view.common.TagArrowTextView
import com.dratelin.parking.component.view.person.PayForMethodView
import com.dratelin.parking.component.view.person.SelectDepositPriceView
import com.dratelin.parking.component.view.person.SelectRechargePriceView
import com.dratelin.parking.model.Account
import com.dratelin.parking.model.AccountBill
import com.dratelin.parking.network.config.ApiConfig
import com.dratelin.parking.network.service.IModelComplete
import com.dratelin.parking.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import apistub.ApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** Hands the app the real WeChat SDK's api, noting each request sent through it (it answers as with no WeChat installed). */
@Implements(WXAPIFactory::class, isInAndroidSdk = false)
class WxSdk {
    companion object {
        /**
         * Shared by every test in the JVM, so a test that reads it clears it first; a
         * copy-on-write list can be filled and read from different threads without a lock.
         */
        val sent = CopyOnWriteArrayList<BaseReq>()

        @JvmStatic @Implementation
        fun createWXAPI(context: Context, appId: String?): IWXAPI {
            // This shadow replaces only the two-argument overload, so the three-argument call
            // reaches the real SDK instead of recursing; true asks the SDK to check the app
            // signature.
            val real = WXAPIFactory.createWXAPI(context, appId, true)
            // Every IWXAPI call goes through this handler to the real api, and its result goes
            // back unchanged; a sendReq is recorded before it is forwarded, so it is listed even
            // if the real call fails.
            return Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, m, args ->
                if (m.name == "sendReq") sent.add(args[0] as BaseReq)
                // A proxied method with no parameters gets null args, hence the empty array for
                // the spread.
                m.invoke(real, *(args ?: arrayOf()))
            } as IWXAPI
        }
    }
}

/**
 * Applies the WxSdk shadow to every test in this class, so each screen that creates a WeChat api
 * gets the recording proxy.
 */
@Config(shadows = [WxSdk::class])
class WalletTest : AppTestBase() {
    private val started = mutableListOf<ActivityController<*>>()

    // screens left open would keep listening for pay results in later tests
    @After
    fun closeScreens() = started.forEach { it.pause().stop().destroy() }

    /**
     * Opens a screen and records its controller, so closeScreens can pause, stop and destroy it
     * after the test.
     */
    private fun <T : Activity> screen(cls: Class<T>): T = start(cls).also { started.add(it) }.get()

    private fun Activity.text(id: Int) = view<TextView>(id).text.toString()

    /** Taps an amount button (a CheckedButtonView) the way a finger does: on its check box. */
    private fun Activity.amount(id: Int) = view<View>(id).findViewById<CheckBox>(R.id.checkbox).performClick()

    /** Hands WXPayEntryActivity a pay result, as WeChat does after a payment. */
    private fun payResult(errCode: Int, errStr: String? = null) {
        // A fresh WXPayEntryActivity receives a PayResp that carries only the given code and
        // message, the two fields these tests vary.
        open(WXPayEntryActivity::class.java).onResp(PayResp().apply { this.errCode = errCode; this.errStr = errStr })
        // The condition is true at once, so this is called for what waitFor does before its first
        // check, not to wait for any state.
        waitFor { true }
    }

    /** Lets a frame pass, so lists lay out. */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun user(phone: String) = server.store.user(phone)

    @Test
    fun walletShowsBalanceAndDepositAndOpensItsScreens() {
        login()
        val a = screen(WalletActivity::class.java)
        // The balance comes from the server, so the test waits for it; 200.0 is the seeded balance
        // of the default login and is shown unformatted, while the deposit below has two decimals
        // and 元.
        waitFor { a.text(R.id.tvBalance) == "200.0" }
        assertEquals("99.00元", a.text(R.id.tagDeposit))
        // Each tap must start the paired screen; nextStarted reads the intent that the wallet
        // launched.
        mapOf(R.id.btnRecharge to RechargeActivity::class.java, R.id.tagWithdrawBalance to WithdrawBalanceActivity::class.java,
                R.id.tagFundDetail to AccountFundActivity::class.java, R.id.tagPreSubmit to DepositActivity::class.java).forEach { (id, cls) ->
            a.tap(id)
            assertEquals(cls.name, nextStarted(a)!!.component!!.className)
        }
    }

    @Test
    fun anAccountAnswerWithoutItsDetailKeepsThePlaceholders() {
        val hits = CopyOnWriteArrayList<String>()
        // Every request goes to a bare server that answers success with an empty content object
        // and records each hit, so the screen gets no balance fields.
        ApiConfig.Server.BASE_URL = bareServer("""{"status":0,"message":"成功","content":{}}""", hits)
        val a = screen(WalletActivity::class.java)
        // Waits until a request has arrived and then settles, so the placeholders are checked
        // after the answer is handled, not before it.
        waitFor { hits.isNotEmpty() }
        settle()
        assertEquals(listOf("0.0", "0.00元"), listOf(a.text(R.id.tvBalance), a.text(R.id.tagDeposit)))
    }

    @Test
    fun rechargeHandsThePrepayToWeChatAndAPaidResultClosesTheScreen() {
        login()
        WxSdk.sent.clear()
        val a = screen(RechargeActivity::class.java)
        // btnRecharge10 is the 30.0 button on this screen, as the amounts list in
        // amountButtonsPickOneAmountAndOneMethodStaysChecked shows.
        a.amount(R.id.btnRecharge10)
        a.tap(R.id.btnRecharge)
        waitFor { WxSdk.sent.isNotEmpty() }
        // single() also proves that the tap sent exactly one request to WeChat.
        val req = WxSdk.sent.single() as PayReq
        // Reads the store under its lock, the same lock that ApiServer holds while it answers a
        // request.
        synchronized(server.store) {
            val c = server.store.charges.single()
            // chargeType 0 marks a top-up.
            assertEquals(listOf(30.0, 0, "pending"), listOf(c.chargeFee, c.chargeType, c.status))
            // The PayReq must carry the prepay fields exactly as the server issued them, with the
            // package fixed to Sign=WXPay.
            assertEquals(listOf(server.store.payAppId, server.store.payPartnerId, c.prePayId, "Sign=WXPay", c.nonceStr, c.timeStamp),
                    listOf(req.appId, req.partnerId, req.prepayId, req.packageValue, req.nonceStr, req.timeStamp))
            // An MD5 digest written in hex is 32 characters.
            assertEquals(32, req.sign.length)
            // Asking for a prepay does not credit the balance, so it stays at the seeded 200.
            assertEquals(200.0, user("13800138000").balance, 0.0)
        }
        // errCode 0 is WeChat's success code.
        payResult(0)
        assertEquals("支付成功", toast())
        assertTrue(a.isFinishing)
    }

    @Test
    fun rechargeNeedsAnAmountAndAnUnpaidResultKeepsTheScreen() {
        login()
        WxSdk.sent.clear()
        val a = screen(RechargeActivity::class.java)
        // No amount is picked yet, so the tap is refused with a toast, and the charge list below
        // shows that no charge was created for it.
        a.tap(R.id.btnRecharge)
        assertEquals("充值金额必须大于0", toast())
        // btnRecharge11 is the 10.0 button.
        a.amount(R.id.btnRecharge11)
        a.tap(R.id.btnRecharge)
        waitFor { WxSdk.sent.isNotEmpty() }
        synchronized(server.store) { assertEquals(listOf(10.0), server.store.charges.map { it.chargeFee }) }
        // -2 is WeChat's user-cancel code; its toast carries no code, unlike the -1 case in the
        // deposit test.
        payResult(-2)
        assertEquals("支付失败", toast())
        assertFalse(a.isFinishing)
    }

    @Test
    fun amountButtonsPickOneAmountAndOneMethodStaysChecked() {
        login()
        val recharge = screen(RechargeActivity::class.java)
        // Both screens stay open at once, each with its own buttons.
        val deposit = screen(DepositActivity::class.java)
        val ids = listOf(R.id.btnRecharge00, R.id.btnRecharge01, R.id.btnRecharge10, R.id.btnRecharge11)
        // Lists the ids whose inner check box is checked; after each tap this must be just the
        // tapped id.
        fun Activity.checked() = ids.filter { view<View>(it).findViewById<CheckBox>(R.id.checkbox).isChecked }
        // The same four ids stand for different amounts on the two screens: btnRecharge00 is 100.0
        // on recharge but 20.0 on deposit, and btnRecharge11 is 10.0 against 0.1.
        for ((a, amounts) in listOf(recharge to listOf(100.0, 50.0, 30.0, 10.0), deposit to listOf(20.0, 50.0, 30.0, 0.1))) {
            val prices = ids.map { id ->
                a.amount(id)
                assertEquals(listOf(id), a.checked())
                (a.view<View>(R.id.selectRecharge) as? SelectRechargePriceView)?.getSelectPrice()
                        ?: a.view<SelectDepositPriceView>(R.id.selectRecharge).getSelectPrice()
            }
            assertEquals(amounts, prices)
        }
        // pay method: a tap on the checked one keeps it; a tap on the other moves the check
        val method = recharge.view<PayForMethodView>(R.id.payForMethod)
        fun state() = listOf(method.getCheckedType(), recharge.view<CheckBox>(R.id.checkWechat).isChecked, recharge.view<CheckBox>(R.id.checkAlipay).isChecked)
        // WeChat is checked when the screen opens.
        assertEquals(listOf(PayForMethodView.TYPE_WECHAT, true, false), state())
        recharge.tap(R.id.rlWechat)
        assertEquals(listOf(PayForMethodView.TYPE_WECHAT, true, false), state())
        recharge.tap(R.id.rlAlipay)
        assertEquals(listOf(PayForMethodView.TYPE_ALIPAY, false, true), state())
        recharge.tap(R.id.rlAlipay)
        assertEquals(listOf(PayForMethodView.TYPE_ALIPAY, false, true), state())
        recharge.tap(R.id.rlWechat)
        assertEquals(listOf(PayForMethodView.TYPE_WECHAT, true, false), state())
    }

    @Test
    fun depositHandsTheDepositPrepayToWeChatAndReportsAFailedPay() {
        // A second seeded account is used because the default one already has a deposit, as
        // aPaidDepositIsReportedAndClosesTheScreen shows.
        login("13900139000", "654321")
        WxSdk.sent.clear()
        val a = screen(DepositActivity::class.java)
        // btnRecharge00 is the 20.0 deposit button.
        a.amount(R.id.btnRecharge00)
        a.tap(R.id.btnRecharge)
        waitFor { WxSdk.sent.isNotEmpty() }
        synchronized(server.store) {
            val c = server.store.charges.single()
            // chargeType 2 marks a deposit.
            assertEquals(listOf(20.0, 2), listOf(c.chargeFee, c.chargeType))
            assertEquals(c.prePayId, (WxSdk.sent.single() as PayReq).prepayId)
        }
        // Unlike the -2 case, a -1 result's toast names both the code and the message.
        payResult(-1, "签名错误")
        assertEquals("支付失败:-1, 签名错误", toast())
        assertFalse(a.isFinishing)
    }

    @Test
    fun aPaidDepositIsReportedAndClosesTheScreen() {
        login()
        val a = screen(DepositActivity::class.java)
        a.amount(R.id.btnRecharge01)
        a.tap(R.id.btnRecharge)
        // The default account already holds a deposit (99.00元 on the wallet), so the server's
        // prepay check refuses a new one with 押金已缴纳; the screen shows that message and closes.
        waitFor { a.isFinishing }
        assertEquals("押金已缴纳", toast())
        // No charge was stored, because the refusal comes before any charge is created.
        synchronized(server.store) { assertTrue(server.store.charges.isEmpty()) }
    }

    @Test
    fun withdrawSendsTheAmountToTheBoundAccount() {
        login()
        val a = screen(WithdrawBalanceActivity::class.java)
        // Waits for the withdrawal data, where 200 shows as 200.00元.
        waitFor { a.text(R.id.tagBalance) == "200.00元" }
        assertEquals("zhangsan@example.com", a.view<TagArrowTextView>(R.id.tagBindAccount).getText())
        a.type(R.id.tagWithdrawBalance, "80")
        a.tap(R.id.btnWithdraw)
        // Taking 80 from 200 leaves 120.
        waitFor { a.text(R.id.tagBalance) == "120.00元" }
        assertEquals("提现成功", toast())
        synchronized(server.store) {
            assertEquals(120.0, user("13800138000").balance, 0.0)
            val b = server.store.bills.last()
            // tradeType 5 is a withdrawal, written as a negative amount together with the account
            // it went to.
            assertEquals(listOf(5, -80.0, "zhangsan@example.com"), listOf(b.tradeType, b.tradeAmount, b.alipayNo))
        }
    }

    @Test
    fun withdrawChecksAccountThenAmountAndBindsAnAccountInTheDialog() {
        login("13900139000", "654321")
        val a = screen(WithdrawBalanceActivity::class.java)
        // This account starts with 50 and no bound account.
        waitFor { a.text(R.id.tagBalance) == "50.00元" }
        // Takes the bill count before any withdrawal, so the end can check that exactly one
        // withdrawal bill was added.
        val bills = synchronized(server.store) { server.store.bills.size }
        fun tryWithdraw(amount: String): String? {
            a.type(R.id.tagWithdrawBalance, amount)
            a.tap(R.id.btnWithdraw)
            return toast()
        }
        // The account is checked before the amount, so even 0 gets the bind message; its wording
        // differs from the server's, so this check happens in the app.
        assertEquals("请先绑定支付宝帐号", tryWithdraw("0"))

        val dialog = a.view<View>(R.id.dialogInput)
        a.tap(R.id.tagBindAccount)
        assertEquals(View.VISIBLE, dialog.visibility)
        // Confirming an empty field keeps the dialog open.
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals("请输入绑定账户", toast())
        assertEquals(View.VISIBLE, dialog.visibility)
        // Surrounding spaces are trimmed before the account is shown.
        dialog.findViewById<EditText>(R.id.editAccount).setText(" li@example.com ")
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals(View.GONE, dialog.visibility)
        assertEquals("li@example.com", a.view<TagArrowTextView>(R.id.tagBindAccount).getText())

        // With an account bound, the amount checks come in this order: zero, more than the 50.0
        // withdrawable, then text that is not a number.
        assertEquals("提现金额不能小于0", tryWithdraw("0"))
        assertEquals("当前可提现金额不能超过50.0元", tryWithdraw("50.01"))
        assertEquals("请输入正确的提现金额", tryWithdraw("五十"))
        // exactly the withdrawable amount passes
        tryWithdraw("50")
        // The request goes to the server, so the test waits for the success toast.
        waitFor { toast() == "提现成功" }
        synchronized(server.store) {
            assertEquals(bills + 1, server.store.bills.size)
            // Withdrawing all 50 leaves 0, and the server keeps the account bound in the dialog.
            assertEquals(listOf(0.0, "li@example.com"), listOf(user("13900139000").balance, user("13900139000").alipayNo))
        }
    }

    @Test
    fun billHistoryLoadsPageTwoAfterPageOne() {
        login()
        synchronized(server.store) {
            // Adds twelve bills of user 1, one for each of the first twelve days of a month, each
            // with an amount equal to its day; the server orders bills newest first, ten to a
            // page.
            for (day in 1..12) server.store.bills.add(ApiServer.Bill().apply {
                tradeId = 100 + day; userId = 1; tradeType = 1; tradeTypeDescription = "余额充值"; tradeAmount = day.toDouble()
                dateValue = "2024-06-%02d".format(day); createTime = "$dateValue 10:00:00"
            })
        }
        val a = screen(AccountFundActivity::class.java)
        val list = a.view<RecyclerView>(R.id.recycleFund)
        // Page one holds the added bills from day 12 down to day 3.
        waitFor { list.adapter!!.itemCount == 10 }
        // Lets the list lay out, so that the first view holders exist.
        frame()
        fun row(i: Int) = texts(list.findViewHolderForAdapterPosition(i)!!.itemView)
        assertEquals(listOf("余额充值", "2024-06-12", "12.00元"), row(0))
        // Scrolling far past the end reaches the last row, which loads page two.
        list.scrollBy(0, 10000)
        // Page two adds 8 rows: days 2 and 1, then six older bills of the seeded account; having
        // fewer than ten rows makes it the last page.
        waitFor { list.adapter!!.itemCount == 18 }
        frame()
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the list
        // scrolls to row 17 and lets a frame pass first.
        list.scrollToPosition(17)
        frame()
        assertEquals(listOf("余额充值", "2024-04-01", "300.00元"), row(17))
        assertEquals(listOf("缴纳押金", "2024-04-01", "99.00元"), row(16))

        // pages start at 1: page 0 is refused without a request
        var message: String? = null
        // Calls the model directly, and onComplete and onError throw, so only onMessage may
        // answer; the assertion right after the call needs that answer to arrive before the call
        // returns, and its text differs from the server's 页码错误.
        Account().getAccountBills(a, 0, object : IModelComplete<List<AccountBill>> {
            override fun onComplete(data: List<AccountBill>?) = throw AssertionError("page 0 answered")
            override fun onError(e: Throwable) = throw e
            override fun onMessage(msg: String, code: Int) { message = msg }
        })
        assertEquals("分页参数错误:0", message)
    }
}
