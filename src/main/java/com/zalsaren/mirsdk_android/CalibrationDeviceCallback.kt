package com.zalsaren.mirsdk_android

import com.zalsaren.mirsdk_android.enums.CalibrationEnums

/**
 * Interface for receiving calibration-related events.
 */
interface CalibrationDeviceCallback {
    /**
     * Called when the device sends a new calibration correction.
     *
     * @param inspCorrection The inspiratory correction value.
     * @param expCorrection The expiratory correction value.
     */
    fun calibrationCorrectionReceived(
        inspCorrection: Double,
        expCorrection: Double
    )

    /**
     * Called to report the progression of an active calibration.
     *
     * @param percentage The completion percentage.
     * @param direction The current calibration flow direction.
     * @param range The currently targeted volume range.
     */
    fun calibrationProgressionChanged(
        percentage: Double,
        direction: CalibrationEnums.FlowDirection,
        range: CalibrationEnums.CalibrationRange
    )

    /**
     * Called when the active calibration completes.
     *
     * @param inspCorrection The resulting inspiratory correction value.
     * @param expCorrection The resulting expiratory correction value.
     * @param status The final status of the calibration.
     */
    fun calibrationCompleted(
        inspCorrection: Double,
        expCorrection: Double,
        status: CalibrationEnums.CalibrationStatus
    )

    /**
     * Called when the result of applying a calibration correction is received.
     *
     * @param isApplied Boolean indicating whether the correction was successfully applied.
     */
    fun calibrationCorrectionApplied(isApplied: Boolean)

    /**
     * Called when new flow data from the device is available during calibration.
     *
     * @param device The [Device] returning the updated flow measurement.
     * @param flow New measured flow value.
     * @param volume New measured volume value.
     * @param isFirstPackage Whether this is the first data package.
     */
    fun flowUpdated(
        device: Device,
        flow: Float,
        volume: Float,
        isFirstPackage: Boolean
    )
}
