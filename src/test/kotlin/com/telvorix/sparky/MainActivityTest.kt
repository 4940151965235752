/*
 * Runs MainActivity through startApp behind a valid or a refused licence, judging only what the
 * screen shows and whether a scan began. PermissionManager is tested apart against bare
 * activities, with its answers recorded.
 */
package com.telvorix.sparky

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import com.zalsaren.mirsdk_android.PermissionManager
import com.zalsaren.mirsdk_android.Sdk
import com.zalsaren.mirsdk_android.mirlicense.MirLicense
import com.zalsaren.mirsdk_android.stubs.Spirometer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun withTheLicenceRefusedTheAppShowsItsMessageAndScansNothing() {
        Sdk.beginBehindLicence(valid = false)
        val screen = startApp(Spirometer("BK-013-A1-123456")) { MirLicense.invalidMessage in it }
        assertTrue(screen, MirLicense.invalidMessage in screen)
        // No active LE scan shows discovery never started, since the app reaches startDiscovery
        // only after a valid licence.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).activeScans.isEmpty())
    }

    @Test
    fun behindTheLicenceTheAppFindsTheDeviceAndConnects() {
        Sdk.beginBehindLicence()
        val screen = startApp(Spirometer("BK-013-A1-123456", battery = 64)) { "Connected" in it }
        assertTrue(screen, "Found SPIROBANK II SMART 123456" in screen)
        // The battery level given to Spirometer comes back in the Connected line.
        assertTrue(screen, "Connected to SPIROBANK II SMART 123456, battery 64%" in screen)
    }

    @Test
    fun theAppPassesOverAnAdvertiserWithNoName() {
        Sdk.beginBehindLicence()
        val unnamed = Spirometer("")
        val screen = startApp(unnamed) { "Searching for devices" in it }
        unnamed.advertise()
        Sdk.idle()
        // No Found line means the advertiser without a name was not reported as discovered.
        assertTrue(screen, "Found" !in screen)
    }

    /**
     * Records each callback in order, so the test can check how many answers came and which.
     */
    private class Answers : PermissionManager.PermissionCallback {
        val answers = mutableListOf<String>()
        override fun onPermissionDenied() {
            answers += "denied"
        }

        override fun onPermissionGranted() {
            answers += "granted"
        }
    }

    @Test
    fun permissionsAreAskedForOnlyWhenMissingAndAnsweredFromTheResult() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val permissions = arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val manager = PermissionManager(activity)
        val answers = Answers()

        // With SCAN already granted, only CONNECT is requested, under the caller's code 7, and
        // nothing is answered before the result arrives.
        shadowOf(Sdk.context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN)
        manager.checkAndRequestPermissions(permissions, 7, answers)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.BLUETOOTH_CONNECT), request.requestedPermissions.toList())
        assertEquals(7, request.requestCode)
        assertTrue(answers.answers.isEmpty())

        // A denial and an empty result both answer denied; only the GRANTED result answers
        // granted.
        manager.handlePermissionsResult(7, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED), answers)
        manager.handlePermissionsResult(7, request.requestedPermissions, intArrayOf(), answers)
        manager.handlePermissionsResult(7, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED), answers)
        assertEquals(listOf("denied", "denied", "granted"), answers.answers)

        // With every permission held beforehand, the answer is granted at once and no request is
        // made.
        shadowOf(Sdk.context).grantPermissions(*permissions)
        val another = Robolectric.buildActivity(Activity::class.java).setup().get()
        PermissionManager(another).checkAndRequestPermissions(permissions, 8, answers)
        assertEquals("granted", answers.answers.last())
        assertNull(shadowOf(another).lastRequestedPermission)
    }
}
