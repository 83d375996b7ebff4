/*
 * Centralizes navigation between the app's screens, keeping request and result codes, a shared
 * list of open activities, and launch helpers in one companion object. Each named helper builds
 * its extras, either a Bundle or a Serializable stored under "data", and passes through one of two
 * generic launch overloads into launchActivity. launchActivity picks startActivity or
 * startActivityForResult from the sign of the request code. Activities add themselves with
 * pushActivity and leave with popActivity so that closeActivity can finish all of them. Because
 * the list lives in the companion, it is shared across the whole process.
 */
package com.dratelin.parking.util

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment

import com.dratelin.parking.R
import com.dratelin.parking.component.activity.common.WebViewActivity
import com.dratelin.parking.component.activity.home.HomeActivity
import com.dratelin.parking.component.activity.home.HomeMapActivity
import com.dratelin.parking.component.activity.home.PersonalParkingDetailActivity
import com.dratelin.parking.component.activity.home.PublicParkingDetailActivity
import com.dratelin.parking.component.activity.home.SelectCityActivity
import com.dratelin.parking.component.activity.login.LoginActivity
import com.dratelin.parking.component.activity.login.RegisterActivity
import com.dratelin.parking.component.activity.login.RestPwdActivity
import com.dratelin.parking.component.activity.person.AccountActivity
import com.dratelin.parking.component.activity.person.AccountFundActivity
import com.dratelin.parking.component.activity.person.AdviceActivity
import com.dratelin.parking.component.activity.person.DepositActivity
import com.dratelin.parking.component.activity.person.DiscountsActivity
import com.dratelin.parking.component.activity.person.EditAccountActivity
import com.dratelin.parking.component.activity.person.OrderActivity
import com.dratelin.parking.component.activity.person.OrderDetailsActivity
import com.dratelin.parking.component.activity.person.OrderDissentActivity
import com.dratelin.parking.component.activity.person.RechargeActivity
import com.dratelin.parking.component.activity.person.TenementActivity
import com.dratelin.parking.component.activity.person.WalletActivity
import com.dratelin.parking.component.activity.person.WithdrawBalanceActivity
import com.dratelin.parking.model.OrderListItem
import com.dratelin.parking.model.Parking

import java.io.Serializable
import java.util.ArrayList

class ActivityUtil {
  companion object {

    /**
     * Request codes 100 to 108 go to startActivityForResult, and the caller's onActivityResult
     * tells which screen replied by matching these values.
     */
    val REQUEST_CODE_RECHARGE = 100

    val REQUEST_CODE_WITHDRAW = 101

    val REQUEST_CODE_SELECT_CITY = 102

    val REQUEST_CODE_LOGIN = 103

    val REQUEST_CODE_REGISTER = 104

    val REQUEST_CODE_ALBUM_ADD_PARKING_SPACE = 105

    val REQUEST_CODE_ALBUM_ADD_CELL_GAGE = 106

    val REQUEST_CODE_ALBUM_ADD_USER_FACE = 107

    val REQUEST_CODE_ALBUM_ADD_LIVE = 108

    /**
     * -1 is the default request code; since it is not positive, launchActivity starts the screen
     * without expecting a result.
     */
    val RESULT_CODE_NONE = -1

    /**
     * Result codes occupy 200 to 205, apart from the 100 to 108 request codes, so the two kinds of
     * code never collide.
     */
    val RESULT_CODE_PERSONAL_PARKING_DETAIL = 200

    val RESULT_CODE_TENEMENT = 201

    val RESULT_CODE_WALLET = 202

    val RESULT_CODE_DISCOUNTS = 203

    val RESULT_CODE_ORDER = 204

    val RESULT_CODE_ADVICE = 205


    /**
     * The list holds a reference to each pushed activity until popActivity or
     * closeActivity(activity) removes it, so each activity that pushes itself should also pop
     * itself.
     */
    private val mActivityStack = ArrayList<Activity>()

    fun pushActivity(activity: Activity) {
      // The contains check keeps each activity in the list at most once, so a repeated push still
      // needs only one pop.
      if (!mActivityStack.contains(activity)) {
        mActivityStack.add(activity)
      }
    }

    fun popActivity(activity: Activity) {
      if (mActivityStack.contains(activity)) {
        mActivityStack.remove(activity)
      }
    }

    fun closeActivity() {
      // Finishes every tracked activity but does not clear the list, so entries stay until
      // popActivity or closeActivity(activity) removes them.
      mActivityStack.forEach { ac -> ac.finish() }
    }

    fun closeActivity(activity: Activity?) {
      if (activity != null) {
        // The activity is removed before it is finished, so the list drops it at once; a null
        // argument does nothing.
        mActivityStack.remove(activity)
        activity.finish()
      }
    }

    // Only a positive request code starts the activity for a result
    private fun launchActivity(context: Activity, intent: Intent, requestCode: Int = RESULT_CODE_NONE) {
      // For example, REQUEST_CODE_LOGIN (103) goes through startActivityForResult, while the
      // default -1, or 0, uses plain startActivity.
      if (requestCode > 0) {
        context.startActivityForResult(intent, requestCode)
      } else {
        context.startActivity(intent)
      }
    }

    /**
     * Copies every extra in the bundle into the intent; a null bundle launches the screen with no
     * extras.
     */
    fun <T> launch(context: Activity, bundle: Bundle? = null, activity: Class<T>, requestCode: Int = RESULT_CODE_NONE) {
      val intent = Intent(context, activity)
      if (bundle != null) {
        intent.putExtras(bundle)
      }
      launchActivity(context, intent, requestCode)
    }

    /**
     * Stores the object under the key "data", which getIntent reads by default; a null object adds
     * no extra.
     */
    fun <T> launch(context: Activity, data: Serializable?, activity: Class<T>, requestCode: Int = RESULT_CODE_NONE) {
      val intent = Intent(context, activity)
      if (data != null) {
        intent.putExtra("data", data)
      }
      launchActivity(context, intent, requestCode)
    }

    /**
     * Reads back the extra stored under key, so targets started through the Serializable overload
     * can call this without a key.
     */
    fun getIntent(activity: Activity, key: String = "data"): Serializable {
      return activity.intent.getSerializableExtra(key)
    }

    fun launchForget(context: Activity, bundle: Bundle? = null) {
      launch(context, bundle, RestPwdActivity::class.java)
    }

    fun launchRegister(context: Activity, bundle: Bundle? = null) {
      launch(context, bundle, RegisterActivity::class.java, REQUEST_CODE_REGISTER)
    }

    fun launchLogin(context: Activity, bundle: Bundle? = null) {
      launch(context, bundle, LoginActivity::class.java, REQUEST_CODE_LOGIN)
    }

    fun launchHomeMap(context: Activity, bundle: Bundle? = null) {
      launch(context, bundle, HomeMapActivity::class.java)
    }

    fun launchHome(context: Activity, bundle: Bundle? = null) {
      launch(context, bundle, HomeActivity::class.java)
    }

    /**
     * Parking goes to the Serializable overload, so it lands under "data"; a null parking launches
     * with no extra.
     */
    fun launchPubParkingDetail(context: Activity, parking: Parking?) {
      launch(context, parking, PublicParkingDetailActivity::class.java)
    }

    fun launchWebView(context: Activity, title: String?, url: String) {
      val bundle = Bundle()
      // A null title is stored as an empty string, so the web view always finds a "title" string.
      bundle.putString("title", title ?: "")
      bundle.putString("url", url)
      launch(context, bundle, WebViewActivity::class.java)
    }

    fun launchAbout(context: Activity) {
      // The title comes from a string resource and the page address is fixed; all four web pages
      // go through launchWebView.
      launchWebView(context, context.resources.getString(R.string.menu_activity_person_drawer_about), "https://app.example/page/About.aspx")
    }

    fun launchTutorial(context: Activity) {
      launchWebView(context, context.resources.getString(R.string.menu_activity_person_drawer_tutorial), "https://app.example/page/Guide.aspx")
    }

    fun launchUserProtocol(context: Activity) {
      launchWebView(context, context.resources.getString(R.string.menu_activity_person_drawer_protocol), "https://app.example/page/Agreement.aspx")
    }

    fun launchChargeProtocol(context: Activity) {
      launchWebView(context, context.resources.getString(R.string.menu_activity_person_drawer_protocol), "https://app.example/page/ChargeAgreement.aspx")
    }

    fun launchAdvice(context: Activity) {
      // The empty Bundle adds no extras; it only selects the Bundle overload.
      launch(context, Bundle(), AdviceActivity::class.java)
    }

    fun launchOrder(context: Activity) {
      launch(context, Bundle(), OrderActivity::class.java)
    }

    fun launchDiscounts(context: Activity) {
      launch(context, Bundle(), DiscountsActivity::class.java)
    }

    fun launchWallet(context: Activity) {
      launch(context, Bundle(), WalletActivity::class.java)
    }

    fun launchTenement(context: Activity) {
      launch(context, Bundle(), TenementActivity::class.java)
    }

    fun launchRecharge(context: Activity) {
      launch(context, Bundle(), RechargeActivity::class.java, REQUEST_CODE_RECHARGE)
    }

    fun launchWithdrawBalance(context: Activity) {
      launch(context, Bundle(), WithdrawBalanceActivity::class.java, REQUEST_CODE_WITHDRAW)
    }

    fun launchAccountFund(context: Activity) {
      // Uses the same request code as launchRecharge (100), so the caller's result handling treats
      // both screens alike.
      launch(context, Bundle(), AccountFundActivity::class.java, REQUEST_CODE_RECHARGE)
    }

    fun launchAccountDeposit(context: Activity) {
      launch(context, Bundle(), DepositActivity::class.java)
    }

    fun launchPersonalParkingDetail(context: Activity, parking: Parking?) {
      launch(context, parking, PersonalParkingDetailActivity::class.java)
    }

    fun launchSelectLocCity(context: Activity) {
      // The chosen city returns to the caller's onActivityResult under REQUEST_CODE_SELECT_CITY
      // (102).
      launch(context, Bundle(), SelectCityActivity::class.java, REQUEST_CODE_SELECT_CITY)
    }

    fun launchAlbum(fragment: Fragment, requestCode: Int) {
      val intent = Intent(Intent.ACTION_GET_CONTENT)
      intent.type = "image/*"
      fragment.startActivityForResult(intent, requestCode)
    }

    fun launchAlbum(activity: Activity, requestCode: Int) {
      val intent = Intent(Intent.ACTION_GET_CONTENT)
      intent.type = "image/*"
      // Same picker as the Fragment overload, but the result is delivered to the activity instead.
      activity.startActivityForResult(intent, requestCode)
    }

    fun launchAccount(context: Activity) {
      launch(context, Bundle(), AccountActivity::class.java)
    }

    fun launchEditAccount(context: Activity) {
      launch(context, Bundle(), EditAccountActivity::class.java)
    }

    fun launchOrderDetails(context: Activity, orderId: Long) {
      // The Long order id is boxed into a Serializable and stored under "data", so the details
      // screen reads it through getIntent.
      launch(context, orderId, OrderDetailsActivity::class.java)
    }

    fun launchOrderDissent(context: Activity, orderItem: OrderListItem?) {
      launch(context, orderItem, OrderDissentActivity::class.java)
    }
  }
}
