package com.zalsaren.mirsdk_android

import com.zalsaren.mirsdk_android.results.ResultsMvv

/**
 * Receives volume over time during an MVV maneuver, with isFirstPackage set on the first sample,
 * followed by the final results.
 */
interface MvvDeviceCallback : DeviceCallback {
    /**
     * This function must be implemented in order to be notified when the volume during MVV maneuver has been update.
     * @param device current device.
     * @param volume current volume.
     * @param time current time.
     * @param isFirstPackage flag to set if it is the first volume sent.
     */
    fun volumeUpdated(device: Device?, volume: Float, time: Float, isFirstPackage: Boolean)

    /**
     * This function must be implemented in order to be notified when the results have been updated.
     */
    fun resultsUpdated(resultsMvv: ResultsMvv?)
}
