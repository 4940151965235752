/*
 * startApp is the shared driver of the app tests. Each polling round idles the SDK, lets the
 * Spirometer advertise again and sleeps 20 ms, so done sees the screen after every batch of work.
 */
package com.telvorix.sparky

import android.content.pm.PackageManager
import android.view.ViewGroup
import android.widget.TextView
import com.zalsaren.mirsdk_android.Sdk
import com.zalsaren.mirsdk_android.stubs.Spirometer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as its user does: the launcher opens MainActivity, the user grants the Bluetooth
 * permissions it asks for, and the spirometer stand-in advertises while the app runs. Gives the
 * screen's text once [done] holds for it, or after ten seconds.
 */
fun startApp(spirometer: Spirometer, done: (String) -> Boolean): String {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val request = shadowOf(activity).lastRequestedPermission
    shadowOf(Sdk.context).grantPermissions(*request.requestedPermissions)
    activity.onRequestPermissionsResult(
        request.requestCode, request.requestedPermissions,
        IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
    )
    // MainActivity sets a bare TextView as its content, so that view is the first child of
    // android.R.id.content.
    val screen = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView
    val end = System.currentTimeMillis() + 10_000
    while (!done(screen.text.toString()) && System.currentTimeMillis() < end) {
        Sdk.idle()
        spirometer.advertise()
        Thread.sleep(20)
    }
    // A last idle lets work queued in the final round reach the screen before it is read.
    Sdk.idle()
    return screen.text.toString()
}
