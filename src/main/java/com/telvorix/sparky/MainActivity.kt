/*
 * Chains start-up through callbacks: onCreate asks for the two Bluetooth permissions, a grant
 * starts the licence check, a valid licence creates the DeviceManager and starts discovery over
 * every DeviceType, and the first device discovered is connected. Each step starts only from the
 * callback of the one before, so no scan begins without both permission and licence. Every outcome
 * reaches the screen through show, the only writer of the TextView.
 */
package com.telvorix.sparky

import android.Manifest
import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.zalsaren.mirsdk_android.Device
import com.zalsaren.mirsdk_android.DeviceInfo
import com.zalsaren.mirsdk_android.DeviceManager
import com.zalsaren.mirsdk_android.DeviceManagerCallback
import com.zalsaren.mirsdk_android.PermissionManager
import com.zalsaren.mirsdk_android.enums.DeviceType
import com.zalsaren.mirsdk_android.mirlicense.MirLicense

/**
 * The app's start: asks for the Bluetooth permissions, checks the licence, finds the devices
 * around and connects to the first one found. What happens is written on the screen.
 */
class MainActivity : Activity(), PermissionManager.PermissionCallback, DeviceManagerCallback {
    private lateinit var screen: TextView
    /**
     * Built at construction with the activity itself, so the same manager that sends the request
     * also reads its result in onRequestPermissionsResult.
     */
    private val permissionManager = PermissionManager(this)
    private var deviceManager: DeviceManager? = null
    /**
     * Set by the first discovery and never cleared here, so at most one connect is tried in the
     * activity's life, whatever later discoveries or failures bring.
     */
    private var connecting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screen = TextView(this)
        setContentView(screen)
        show(getString(R.string.app_name))
        permissionManager.checkAndRequestPermissions(PERMISSIONS, PERMISSIONS_REQUEST, this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionManager.handlePermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionDenied() = show("Bluetooth permissions denied")

    override fun onPermissionGranted() {
        // The licence answer is moved to the UI thread before onLicenceChecked sets deviceManager.
        MirLicense.init(this, LICENCE_KEY) { valid -> runOnUiThread { onLicenceChecked(valid) } }
    }

    private fun onLicenceChecked(valid: Boolean) {
        if (!valid) {
            show(MirLicense.invalidMessage)
            return
        }
        // Kept in deviceManager because onDeviceDiscovered connects through it; a refused licence
        // leaves it null.
        deviceManager = DeviceManager.getInstance(this, this).also {
            it.setDeviceManagerCallback(this)
            it.startDiscovery(DeviceType.entries.toTypedArray())
        }
        show("Searching for devices")
    }

    override fun onDeviceDiscovered(device: DeviceInfo) {
        show("Found ${device.name} ${device.serialNumber}")
        if (!connecting) {
            connecting = true
            deviceManager?.connect(this, device)
        }
    }

    override fun onDiscoveryFinished(discoveredDevices: List<DeviceInfo>) {}

    /**
     * A null device still prints a line: each safe call turns into the text null.
     */
    override fun onDeviceConnected(device: Device?) =
        show("Connected to ${device?.deviceInfo?.name} ${device?.deviceInfo?.serialNumber}, battery ${device?.batteryLevel}%")

    override fun onDeviceConnectionFailed(deviceInfo: DeviceInfo) = show("Connection to ${deviceInfo.name} failed")

    override fun onDeviceDisconnected(device: Device?) = show("Disconnected from ${device?.deviceInfo?.name}")

    private fun show(line: String) {
        // Appends on the UI thread with one newline per event; the tests search this text.
        runOnUiThread { screen.append(line + "\n") }
    }

    companion object {
        private val PERMISSIONS = arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        private const val PERMISSIONS_REQUEST = 1

        /** The app has no licence key. */
        private const val LICENCE_KEY = ""
    }
}
