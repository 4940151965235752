/*
 * A single test that runs the whole app and prints the screen once the licence is refused or a
 * device connects, or when startApp gives up. AndroidKeyStore.install runs first so it is in place
 * before the licence check.
 */
package com.telvorix.sparky

import com.zalsaren.mirsdk_android.mirlicense.MirLicense
import com.zalsaren.mirsdk_android.stubs.AndroidKeyStore
import com.zalsaren.mirsdk_android.stubs.Spirometer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start command (see the README): runs the app on Robolectric with the AndroidKeyStore
 * stand-in installed and the spirometer stand-in advertising, and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        AndroidKeyStore.install()
        val screen = startApp(Spirometer("BK-013-A1-123456")) { MirLicense.invalidMessage in it || "Connected" in it }
        println(screen)
    }
}
