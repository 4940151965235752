package com.zalsaren.mirsdk_android

import com.zalsaren.mirsdk_android.points.HrPoint
import com.zalsaren.mirsdk_android.results.ResultsFvc
import com.zalsaren.mirsdk_android.results.ResultsFvcPlus


/**
 * Receives live flow-volume points during an FVC trial, plus plateau and expiratory-time events,
 * then basic and FVC+ results and high resolution points at the end. The two resultsUpdated
 * overloads differ only by parameter type, and none has a default body, so every implementer must
 * override both. isFirstPackage marks the start of a new curve.
 */
interface FvcDeviceCallback : DeviceCallback {
    /**
     * This function must be implemented in order to receive basic FVC results.
     * @param resultsFvc results, available at the end of the trial.
     */
    fun resultsUpdated(resultsFvc: ResultsFvc)

    /**
     * This function must be implemented in order to receive the detailed FVC results (FVC+)
     * @param resultsFvcPlus detailed results, available at the end of the trial.
     */
    fun resultsUpdated(resultsFvcPlus: ResultsFvcPlus)

    /**
     * This function must be implemented in order to receive high resolution FVC points.
     * @param hrPointsList list of high resolution curve points.
     */
    fun highResolutionFvcCurvePointsUpdated(hrPointsList: List<HrPoint>)

    /**
     * This function must be implemented in order to be notified when the plateau
     * of the maneuver has been reached.
     */
    fun plateauReached()

    /**
     * This function must be implemented in order to be notified when the expiratory time
     * of the maneuver has ended.
     */
    fun expiratoryTimeReached()

    /**
     * This function must be implemented in order to receive the maneuver values FVC for the flow-volume curve.
     * @param device current device.
     * @param flow the flow value of the maneuver, in liters\seconds.
     * @param volume the volume value of the maneuver, in liters.
     * @param isFirstPackage TRUE if this is the first package of the maneuver.
     */
    fun flowUpdated(device: Device?, flow: Float, volume: Float, isFirstPackage: Boolean)

    /**
     * This function can be implemented in order to receive the maneuver values FVC+ for the flow-volume curve.
     * @param device current device.
     * @param flow the flow value of the maneuver, in liters\seconds.
     * @param volume the volume value of the maneuver, in liters.
     * @param isFirstPackage TRUE if this is the first package of the maneuver.
     */
    fun flowVolumeFvcPlusUpdated(device: Device?, flow: Float, volume: Float, isFirstPackage: Boolean)
}
