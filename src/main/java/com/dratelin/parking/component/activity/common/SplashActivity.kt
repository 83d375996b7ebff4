package com.dratelin.parking.component.activity.common

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.dratelin.parking.util.ActivityUtil
import com.dratelin.parking.util.UserUtil

//启动页面
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first run picks a city first; SelectCityActivity then saves the first run as done
        // and opens home itself.
        if (UserUtil.isFirstTimeOpen()) {
            ActivityUtil.launchSelectLocCity(this)
        } else {
            ActivityUtil.launchHome(this)
        }
        // Splash closes right after routing, so back from the next screen does not return here.
        finish()
    }
}
