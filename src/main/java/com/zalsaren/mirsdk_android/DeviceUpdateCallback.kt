package com.zalsaren.mirsdk_android

import com.zalsaren.mirsdk_android.enums.MirEnums

/**
 * Reports firmware update progress from 0 to 100 with its status, and calls a separate method when
 * the update completes.
 */
interface DeviceUpdateCallback {

    /**
     * This function must be implemented to be notified about the progression of an ongoing
     * firmware update
     * @param progress - the current update progress (0-100).
     * @param status - the current update status (see UpdateStatus).
     * @param error - the current error occurred during update process if any.
     */
    fun softwareUpdateProgressionChanged(progress: Int, status: MirEnums.UpdateStatus, error: String?)

    /**
     * This function must be implemented to be notified about the completion of an ongoing firmware update
     */
    fun softwareUpdateCompleted()
}
