/*
 * Runs a Nordic DFU firmware update on a Bluetooth device and relays its outcome to
 * caller-supplied callbacks. Each startNordicUpdate overload chooses the archive file and whether
 * it is deleted afterwards, then startUpdateProcess records the activity class and callbacks,
 * re-registers the progress listener for the device address and launches NordicDfuService with the
 * archive path. The listener reports progress, completion, abort or error, then deletes the
 * archive only when it was written from bytes. All of this state lives in one process-wide
 * instance, so a new update replaces the callbacks and file of the previous one.
 */
package com.zalsaren.mirsdk_android.update

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.zalsaren.mirsdk_android.DeviceUpdateCallback
import com.zalsaren.mirsdk_android.enums.MirEnums
import com.zalsaren.mirsdk_android.utils.Logger
import java.io.File
import java.io.FileOutputStream
import no.nordicsemi.android.dfu.DfuProgressListener
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper

class NordicDeviceManager private constructor() {

    companion object {
        /**
         * Volatile plus the synchronized second check lets only one instance be created across
         * threads; NordicDfuService reads this field directly and sees null until
         * getOrCreateInstance has run.
         */
        @Volatile
        var instance: NordicDeviceManager? = null

        fun getOrCreateInstance(): NordicDeviceManager {
            return instance ?: synchronized(this) {
                instance ?: NordicDeviceManager().also { instance = it }
            }
        }
    }

    private val logTag = "NordicDeviceManager"
    private var deviceUpdateCallbacks: List<DeviceUpdateCallback> = emptyList()
    /**
     * Read by NordicDfuService as its notification target; it holds the activity class, not the
     * activity object.
     */
    var userActivity: Class<out Activity>? = null
    private var updateFile: File? = null
    /**
     * True only when this manager wrote the archive itself, so a file passed in by the caller is
     * never deleted by cleanUp.
     */
    private var deleteFileAfterUpdate: Boolean = false

    fun startNordicUpdate(
        selectedDevice: BluetoothDevice,
        activity: Activity,
        updateData: ByteArray,
        updateCallbacks: List<DeviceUpdateCallback>
    ) {
        Logger.d(logTag, "startNordicUpdate()")

        // Set before the write so that cleanUp later removes this cache copy.
        this.deleteFileAfterUpdate = true

        try {
            // The fixed name means each byte-array update overwrites the archive of the previous
            // one.
            updateFile = File(activity.cacheDir, "update_archive.zip").apply {
                FileOutputStream(this).use { it.write(updateData) }
            }
        } catch (e: Exception) {
            Logger.w(logTag, "Error creating update file")
            e.printStackTrace()
            // No update starts, with this archive or an earlier one, and callers get the error.
            updateFile = null
            for (callback in updateCallbacks)
                callback.softwareUpdateProgressionChanged(0, MirEnums.UpdateStatus.UpdateError, "UpdateError: ${e.message}")
            return
        }

        startUpdateProcess(selectedDevice, activity, updateCallbacks)
    }

    fun startNordicUpdate(
        selectedDevice: BluetoothDevice,
        activity: Activity,
        file: File,
        updateCallbacks: List<DeviceUpdateCallback>
    ) {
        // The caller owns this file, so cleanUp leaves it in place.
        this.deleteFileAfterUpdate = false
        this.updateFile = file

        startUpdateProcess(selectedDevice, activity, updateCallbacks)
    }

    private fun startUpdateProcess(
        selectedDevice: BluetoothDevice,
        activity: Activity,
        updateCallbacks: List<DeviceUpdateCallback>
    ) {
        Logger.d(logTag, "startUpdateProcess()")

        userActivity = activity.javaClass

        deviceUpdateCallbacks = updateCallbacks

        // Notification channels exist only from API 26, and the DFU service posts its progress
        // notification to this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(activity)
        }
        // Unregistering first keeps a repeated update from registering the same listener twice;
        // the new registration passes only events for this device's address.
        DfuServiceListenerHelper.unregisterProgressListener(activity, dfuProgressListener)
        DfuServiceListenerHelper.registerProgressListener(activity, dfuProgressListener, selectedDevice.address)

        // If updateFile is null, the callbacks and listener are still replaced but no service
        // starts and no callback fires.
        updateFile?.let {
            DfuServiceInitiator(selectedDevice.address)
                .setDeviceName(selectedDevice.name)
                .setKeepBond(false)
                .setForceDfu(false)
                .setPacketsReceiptNotificationsEnabled(false)
                .setPacketsReceiptNotificationsValue(12)
                .setPrepareDataObjectDelay(400L)
                .disableResume()
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)
                .setZip(it.path)
                .start(activity, NordicDfuService::class.java)

            Logger.d(logTag, "DFU update STARTED for ${selectedDevice.address}")
        }
    }

    private val dfuProgressListener = object : DfuProgressListener {

        override fun onDeviceConnecting(deviceAddress: String) {
            runOnMainThread {
                Logger.d(logTag, "Connecting")
            }
        }

        override fun onDeviceConnected(deviceAddress: String) {
            runOnMainThread {
                Logger.d(logTag, "Connected")
            }
        }

        override fun onDfuProcessStarting(deviceAddress: String) {
            runOnMainThread {
                Logger.d(logTag, "Start software update")
            }
        }

        override fun onDfuProcessStarted(deviceAddress: String) {
            runOnMainThread {
                Logger.d(logTag, "Start software update.")
            }
        }

        override fun onEnablingDfuMode(deviceAddress: String) {
            runOnMainThread {
                Logger.d(logTag, "Start software update ..")
            }
        }

        override fun onProgressChanged(
            deviceAddress: String,
            percent: Int,
            speed: Float,
            avgSpeed: Float,
            currentPart: Int,
            partsTotal: Int
        ) {
            // The posted block runs on the main thread, so callbacks get each percentage there,
            // with status UpdateInProgress and no message.
            runOnMainThread {
                Logger.d(logTag, "Software update: $percent%")

                for (callback in deviceUpdateCallbacks)
                    callback.softwareUpdateProgressionChanged(percent, MirEnums.UpdateStatus.UpdateInProgress, null)
            }
        }

        override fun onFirmwareValidating(deviceAddress: String) {
            runOnMainThread {
                Logger.d(logTag, "Validating firmware")
            }
        }

        override fun onDeviceDisconnecting(deviceAddress: String) {
            runOnMainThread {
                Logger.d(logTag, "Disconnecting")
            }
        }

        override fun onDeviceDisconnected(deviceAddress: String) {
            runOnMainThread {
                Logger.d(logTag, "Disconnected")
            }
        }

        override fun onDfuCompleted(deviceAddress: String) {
            runOnMainThread {
                // Callbacks hear of completion before the archive is deleted.
                for (callback in deviceUpdateCallbacks) {
                    callback.softwareUpdateCompleted()
                }
                cleanUp()
            }
        }

        override fun onDfuAborted(deviceAddress: String) {
            // Unlike the other events, abort and error are not posted, so these callbacks run on
            // whichever thread delivers the event.
            for (callback in deviceUpdateCallbacks)
                callback.softwareUpdateProgressionChanged(0, MirEnums.UpdateStatus.UpdateError, "UpdateError: Aborted")

            cleanUp()
        }

        override fun onError(deviceAddress: String, error: Int, errorType: Int, message: String) {
            Logger.d(logTag, "UpdateError: $error - message: $message")

            for (callback in deviceUpdateCallbacks)
                callback.softwareUpdateProgressionChanged(0, MirEnums.UpdateStatus.UpdateError, "UpdateError $error $message")

            cleanUp()
        }

        // Only the file on disk is deleted; updateFile still points to it until the next start
        // replaces it.
        private fun cleanUp() {
            if (deleteFileAfterUpdate)
                updateFile?.delete()
        }
    }

    private fun runOnMainThread(block: () -> Unit) {
        // A new Handler is made on each call; post returns at once, so the block runs later on the
        // main thread.
        Handler(Looper.getMainLooper()).post(block)
    }
}
