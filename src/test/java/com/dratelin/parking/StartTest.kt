/*
 * Checks where the splash screen sends the user. On a first run it opens city selection and
 * finishes itself. Once the first-run flag is cleared, the same start opens the home list instead.
 */
package com.dratelin.parking

import com.dratelin.parking.component.activity.common.SplashActivity
import com.dratelin.parking.component.activity.home.HomeActivity
import com.dratelin.parking.component.activity.home.SelectCityActivity
import com.dratelin.parking.util.UserUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTestBase() {
    @Test
    fun firstRunOpensCitySelectionAndLaterRunsTheHomeList() {
        assertTrue(UserUtil.getDeviceToken().isNotEmpty())
        val first = start(SplashActivity::class.java).get()
        assertEquals(SelectCityActivity::class.java.name, nextStarted(first)!!.component!!.className)
        assertTrue(first.isFinishing)
        // This flag is the only thing changed between the two starts, so it is what moves the
        // second start's target from city selection to the home list.
        UserUtil.saveIsFirstTimeOpen(false)
        val later = start(SplashActivity::class.java).get()
        assertEquals(HomeActivity::class.java.name, nextStarted(later)!!.component!!.className)
    }
}
