package com.zalsaren.mirsdk_android

import com.zalsaren.mirsdk_android.enums.MirEnums
import com.zalsaren.mirsdk_android.results.ResultsOxi

/**
 * Receives oximetry data. Signal quality runs from 0 (best) to 9 (worst). oximetryValuesUpdated
 * delivers signal, SpO2, heart rate and warnings together with an isDataValid flag. signalUpdated,
 * spO2Updated and heartRateUpdated deliver the same values one at a time. ppgSignal is a
 * plethysmographic value to draw within the minY to maxY range.
 */
interface OximetryDeviceCallback : DeviceCallback {
    /**
     * This function must be implemented in order to be notified when the numeric oximetry values have been updated.
     * @param signal signal quality value (from 0 to 9, 0 is the best signal quality and 9 is the worst).
     * @param spO2 SpO2 value.
     * @param heartRate heart rate value.
     * @param warning oximetry warnings (See OximetryWarnings enum).
     * @param isDataValid flag telling whether the sent data is valid.
     */
    fun oximetryValuesUpdated(
        signal: Int,
        spO2: Int,
        heartRate: Int,
        warning: MirEnums.OximetryWarnings,
        isDataValid: Boolean
    )

    /**
     * This function must be implemented in order to be notified when the plethysmographic oximetry values have been updated.
     * @param ppgSignal plethysmographic value to print.
     * @param minY plethysmographic minimum value limit.
     * @param maxY plethysmographic maximum value limit.
     */
    fun oximetryPlethysmographicValuesUpdated(ppgSignal: Double, minY: Int, maxY: Int)

    /**
     * This function must be implemented in order to be notified when the signal quality has been updated.
     * @param device current device.
     * @param signal signal quality value (from 0 to 9, 0 is the best signal quality and 9 is the worst).
     */
    fun signalUpdated(device: Device?, signal: Int)

    /**
     * This function must be implemented in order to be notified when the SpO2 values has been updated.
     * @param device current device.
     * @param spO2 SpO2 value.
     */
    fun spO2Updated(device: Device?, spO2: Int)

    /**
     * This function must be implemented in order to be notified when the heart rate value has been updated.
     * @param device current device.
     * @param heartRate heart rate value.
     */
    fun heartRateUpdated(device: Device?, heartRate: Int)

    /**
     * This function must be implemented in order to be notified when no finger has been inserted yet.
     * @param device current device.
     */
    fun fingerNotInserted(device: Device?)

    /**
     * This function must be implemented in order to be notified when the sensor has been unplugged.
     * @param device current device.
     */
    fun sensorUnplugged(device: Device?)
    /**
     * Must be implemented to receive the final oximetry results.
     */
    fun resultsUpdated(resultsOxi: ResultsOxi)
}
