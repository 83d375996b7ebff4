/*
 * Covers the login, register, password-reset and account screens against the server. Each test
 * opens a screen, types into fields and taps. It then either reads a toast at once, for checks
 * made before any request, or waits for the toast, the finishing screen or the server change that
 * follows a request. Server users are read through user, which holds the store's lock, and the
 * stored token and user JSON are read from shared preferences. A screen started for result is
 * followed by opening the intent it started.
 */
package com.dratelin.parking.login

import android.app.Activity
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.dratelin.parking.AppTestBase
import com.dratelin.parking.ParkingApp
import com.dratelin.parking.R
import android.support.design.widget.NavigationView
import com.dratelin.parking.component.activity.home.HomeActivity
import com.dratelin.parking.component.activity.login.LoginActivity
import com.dratelin.parking.component.activity.login.RegisterActivity
import com.dratelin.parking.component.activity.login.RestPwdActivity
import com.dratelin.parking.component.activity.person.AccountActivity
import com.dratelin.parking.component.activity.person.DiscountsActivity
import com.dratelin.parking.component.activity.person.EditAccountActivity
import com.dratelin.parking.model.CityObj
import com.dratelin.parking.util.ActivityUtil
import com.dratelin.parking.util.JsonUtil
import com.google.gson.Gson
import com.dratelin.parking.util.ShareprefUtils
import com.dratelin.parking.util.UserUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class LoginJobsTest : AppTestBase() {
    private fun user(phone: String) = synchronized(server.store) { server.store.user(phone) }

    @Test
    fun loginStoresUserAndTokenSendsDeviceTokenAndReturns() {
        val a = open(LoginActivity::class.java)
        a.type(R.id.editUser, "13800138000")
        a.type(R.id.editPwd, "123456")
        a.tap(R.id.btnLogin)
        // Finishing is the signal that the login round trip has completed.
        waitFor { a.isFinishing }
        assertEquals("登录成功", toast())
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        val u = user("13800138000")!!
        // The token saved locally must match the one the server issued.
        assertEquals(u.token, ShareprefUtils.getString(a, "token", ""))
        assertTrue(ShareprefUtils.getString(a, "user", "")!!.contains("\"nickName\":\"老张\""))
        // The server has recorded the platform and the device token sent after login.
        assertEquals("android", u.platform)
        assertEquals(UserUtil.getDeviceToken(), u.deviceToken)
    }

    @Test
    fun loginRefusesEmptyFieldsWithoutRequestAndKeepsScreenOnWrongPassword() {
        val a = open(LoginActivity::class.java)
        a.tap(R.id.btnLogin)
        assertEquals("用户名或密码不能为空", toast()) // answered at once: no request went out
        a.type(R.id.editUser, "13800138000")
        a.tap(R.id.btnLogin)
        // A phone number alone is still refused the same way.
        assertEquals("用户名或密码不能为空", toast())
        a.type(R.id.editPwd, "999999")
        a.tap(R.id.btnLogin)
        waitFor { toast() == "手机号或密码错误" }
        // A wrong password keeps the screen open and stores no login.
        assertFalse(a.isFinishing)
        assertFalse(UserUtil.isLogin())
    }

    @Test
    fun minusTwoAnswerOpensLogin() {
        // This token is rejected by the server, so the guarded screen should send the user to
        // login.
        UserUtil.saveToken("expired")
        val a = open(DiscountsActivity::class.java)
        waitFor { toast() == "登录已过期，请重新登录" }
        // Login must be started for result with the login request code, so the calling screen can
        // react when it returns.
        val next = shadowOf(a).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, next.intent.component!!.className)
        assertEquals(ActivityUtil.REQUEST_CODE_LOGIN, next.requestCode)
    }

    @Test
    fun registerFromLoginSendsCodeCountsDownCreatesTheUserAndLogsIn() {
        val login = open(LoginActivity::class.java)
        login.tap(R.id.tvRegister)
        // Register is started for result from login, and that intent is reused to open the
        // register screen.
        val req = shadowOf(login).nextStartedActivityForResult
        assertEquals(RegisterActivity::class.java.name, req.intent.component!!.className)
        val a = open(RegisterActivity::class.java, req.intent)
        val fetch = a.findViewById<TextView>(R.id.tvFetchPwd)
        a.type(R.id.editPhone, "13700137000")
        a.tap(R.id.tvFetchPwd)
        // The countdown text and the disabled button appear on the tap itself, before the code
        // request answers.
        assertEquals("60秒后重新获取", fetch.text.toString())
        assertFalse(fetch.isEnabled)
        waitFor { toast() == "验证码已发送" }
        // The code is read back from the server, as a user would read it from a text message.
        a.type(R.id.editDynamicPwd, server.lastCode("13700137000"))
        a.type(R.id.editPwd, "abc123")
        a.type(R.id.editConfirmPwd, "abc123")
        a.tap(R.id.btnRegister)
        waitFor { a.isFinishing }
        assertEquals("注册成功", toast())
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        val u = user("13700137000")!!
        assertEquals("abc123", u.password)
        assertEquals(u.token, ShareprefUtils.getString(a, "token", ""))
        // Feeding register's result back to login finishes login with RESULT_OK as well, so both
        // screens close.
        shadowOf(login).receiveResult(req.intent, shadowOf(a).resultCode, null)
        assertTrue(login.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        // Advancing the main looper 61 seconds runs past the 60-second countdown, which restores
        // the button text and enables the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals("获取验证码", fetch.text.toString())
        assertTrue(fetch.isEnabled)
    }

    @Test
    fun registerChecksInOrderBeforeAnyRequestAndShowsAWrongCode() {
        val a = open(RegisterActivity::class.java)
        // The user count is taken first, to prove that no failed attempt creates a user.
        val count = synchronized(server.store) { server.store.users.size }
        fun attempt(phone: String, pwd: String, confirm: String, code: String): String? {
            // Every field is retyped on each attempt, so each case sets all four values.
            a.type(R.id.editPhone, phone); a.type(R.id.editPwd, pwd)
            a.type(R.id.editConfirmPwd, confirm); a.type(R.id.editDynamicPwd, code)
            a.tap(R.id.btnRegister)
            return toast()
        }
        // A phone of only a space counts as blank; each of these toasts is read without waiting,
        // so no request was made.
        assertEquals("手机号码不能为空", attempt(" ", "", "", ""))
        assertEquals("手机号码错误", attempt("1370013", "", "", ""))
        // With the confirmation left blank, the empty-password refusal is given.
        assertEquals("密码不能为空", attempt("13700137000", "abc123", "", ""))
        assertEquals("密码长度不能小于6位", attempt("13700137000", "abc12", "abc12", ""))
        assertEquals("两次输入密码不一致", attempt("13700137000", "abc123", "abc124", ""))
        assertEquals("动态密码不能为空", attempt("13700137000", "abc123", "abc123", ""))
        // All checks pass here, so this attempt reaches the server, which refuses the code.
        attempt("13700137000", "abc123", "abc123", "000000")
        waitFor { toast() == "验证码错误" }
        assertFalse(a.isFinishing)
        assertEquals(count, synchronized(server.store) { server.store.users.size })
    }

    @Test
    fun resetPasswordFromLoginWithTheTextedCode() {
        val login = open(LoginActivity::class.java)
        login.tap(R.id.tvForget)
        // The forget link starts the reset screen, which is opened with that intent.
        val a = open(RestPwdActivity::class.java, nextStarted(login))
        a.type(R.id.editPhone, "13800138000")
        a.tap(R.id.tvFetchPwd)
        waitFor { toast() == "验证码已发送" }
        a.type(R.id.editDynamicPwd, server.lastCode("13800138000"))
        a.type(R.id.editPwd, "newpwd1")
        a.tap(R.id.btnConfirm)
        waitFor { a.isFinishing }
        assertEquals("密码重置成功", toast())
        assertEquals("newpwd1", user("13800138000")!!.password)
    }

    @Test
    fun resetChecksAndAWrongCodeKeepTheScreen() {
        val a = open(RestPwdActivity::class.java)
        // Fetching a code needs a phone number first.
        a.tap(R.id.tvFetchPwd)
        assertEquals("请输入手机号码", toast())
        a.type(R.id.editPhone, "13800138000")
        a.tap(R.id.btnConfirm)
        // Confirm checks the code, then the new password, then its length, each answered without a
        // request.
        assertEquals("请输入验证码", toast())
        a.type(R.id.editDynamicPwd, "000000")
        a.tap(R.id.btnConfirm)
        assertEquals("请输入重置密码", toast())
        a.type(R.id.editPwd, "12345")
        a.tap(R.id.btnConfirm)
        assertEquals("密码长度不能小于6位", toast())
        a.type(R.id.editPwd, "newpwd1")
        a.tap(R.id.btnConfirm)
        // Only this attempt reaches the server, and the wrong code leaves the old password in
        // place.
        waitFor { toast() == "验证码错误" }
        assertFalse(a.isFinishing)
        assertEquals("123456", user("13800138000")!!.password)
    }

    @Test
    fun accountFromMenuHeaderShowsTheStoredUserOpensEditAndLogsOut() {
        login()
        // A city from the store, round-tripped through JSON into CityObj, is saved as the selected
        // city before the home screen opens.
        UserUtil.saveUserSelectedCity(JsonUtil.fromJson(Gson().toJson(server.store.cities[0]), CityObj::class.java))
        val home = open(HomeActivity::class.java)
        home.findViewById<NavigationView>(R.id.navSidebar).getHeaderView(0).findViewById<android.view.View>(R.id.llUser).performClick()
        val intent = nextStarted(home)!!
        assertEquals(AccountActivity::class.java.name, intent.component!!.className)
        val a = open(AccountActivity::class.java, intent)
        assertEquals("老张", a.findViewById<TextView>(R.id.tvNickname).text.toString())
        assertEquals("13800138000", a.findViewById<TextView>(R.id.tvPhone).text.toString())
        a.tap(R.id.tagEditAccount)
        assertEquals(EditAccountActivity::class.java.name, nextStarted(a)!!.component!!.className)
        // Logging out finishes the screen at once and clears both the login state and the stored
        // user JSON.
        a.tap(R.id.btnLogout)
        assertTrue(a.isFinishing)
        assertFalse(UserUtil.isLogin())
        assertEquals("", ShareprefUtils.getString(ParkingApp.context(), "user", ""))
    }

    @Test
    fun editAccountUploadsThePortraitAndSavesItsAddress() {
        login()
        val a = open(EditAccountActivity::class.java)
        // The form is filled from the server asynchronously, so the nickname is waited for.
        waitFor { a.findViewById<EditText>(R.id.editNickname).text.toString() == "老张" }
        assertEquals("浙A12345", a.findViewById<EditText>(R.id.editLicensePlate).text.toString())
        a.tap(R.id.editPortrait)
        val bytes = byteArrayOf(1, 2, 3)
        // answerAlbum returns the request code of the album pick it answered, which must be the
        // portrait request.
        assertEquals(ActivityUtil.REQUEST_CODE_ALBUM_ADD_USER_FACE, answerAlbum(a, bytes))
        a.type(R.id.editNickname, "张师傅")
        a.type(R.id.editLicensePlate, "浙A54321")
        // On this screen the button with id btnLogout submits the edits.
        a.tap(R.id.btnLogout)
        waitFor { a.isFinishing }
        assertEquals("修改成功", toast())
        val u = user("13800138000")!!
        assertEquals("张师傅", u.nickName)
        // The real name was not edited, so it keeps its stored value.
        assertEquals("张三", u.realName)
        assertEquals("浙A54321", u.licensePlateNo)
        assertTrue(u.userFace.startsWith(server.host() + "/file/img/"))
        // The path of the portrait URL under the host is the key for the uploaded bytes.
        assertArrayEquals(bytes, synchronized(server.store) { server.store.uploads[u.userFace.removePrefix(server.host())] })
    }

    @Test
    fun editAccountStopsOnABlankNicknameNameOrPlate() {
        login()
        val a = open(EditAccountActivity::class.java)
        waitFor { a.findViewById<EditText>(R.id.editNickname).text.toString() == "老张" }
        // Blank checks run in the order nickname, name, plate, and a field holding only spaces
        // counts as blank.
        a.type(R.id.editNickname, " ")
        a.tap(R.id.btnLogout)
        assertEquals("昵称不能为空", toast())
        a.type(R.id.editNickname, "张师傅")
        a.type(R.id.editName, "")
        a.tap(R.id.btnLogout)
        assertEquals("姓名不能为空", toast())
        a.type(R.id.editName, "张三丰")
        a.type(R.id.editLicensePlate, "  ")
        a.tap(R.id.btnLogout)
        assertEquals("车牌号不能为空", toast())
        assertFalse(a.isFinishing)
        // The server's nickname is unchanged after the refusals.
        assertEquals("老张", user("13800138000")!!.nickName)
    }
}
