/*
 * Test listeners for every kind of device test. Each turns callbacks into short strings in log, in
 * arrival order, and keeps result objects in results, so a test can compare a whole sequence with
 * one assertion. Recorder holds the busy, started and stopped events that every test shares, and
 * each subclass adds its own test's callbacks. CalibrationRecorder stands apart, with only a log.
 */
package com.zalsaren.mirsdk_android

import com.zalsaren.mirsdk_android.enums.CalibrationEnums
import com.zalsaren.mirsdk_android.enums.MirEnums
import com.zalsaren.mirsdk_android.points.HrPoint
import com.zalsaren.mirsdk_android.results.ResultsFvc
import com.zalsaren.mirsdk_android.results.ResultsFvcPlus
import com.zalsaren.mirsdk_android.results.ResultsMvv
import com.zalsaren.mirsdk_android.results.ResultsOxi
import com.zalsaren.mirsdk_android.results.ResultsPefFev1
import com.zalsaren.mirsdk_android.results.ResultsVc

/** Device callbacks that write what they are told into one log, and keep the results. */
open class Recorder : DeviceCallback {
    /**
     * Not synchronized, unlike volumes and plethysmographic, so only callbacks arriving on one
     * thread should write here.
     */
    val log = mutableListOf<String>()
    /**
     * Holds results of every type in call order. Any? allows the null that an MVV result may
     * carry.
     */
    val results = mutableListOf<Any?>()

    override fun deviceIsBusy(device: Device) {
        log += "busy"
    }

    override fun testStarted(device: Device) {
        log += "started"
    }

    override fun testStopped(device: Device) {
        log += "stopped"
    }
}

/**
 * FVC and FVC+ results and high-resolution point lists all share results, so a test finds each by
 * its position or type.
 */
class FvcRecorder : Recorder(), FvcDeviceCallback {
    override fun resultsUpdated(resultsFvc: ResultsFvc) {
        results += resultsFvc
    }

    override fun resultsUpdated(resultsFvcPlus: ResultsFvcPlus) {
        results += resultsFvcPlus
    }

    /**
     * add stores the whole point list as one element of results rather than its points one by one.
     */
    override fun highResolutionFvcCurvePointsUpdated(hrPointsList: List<HrPoint>) {
        results.add(hrPointsList)
    }

    override fun plateauReached() {
        log += "plateau"
    }

    override fun expiratoryTimeReached() {
        log += "expiratory time"
    }

    override fun flowUpdated(device: Device?, flow: Float, volume: Float, isFirstPackage: Boolean) {
        log += "flow $flow $volume $isFirstPackage"
    }

    /**
     * The "fvc+" prefix keeps FVC+ flow entries apart from plain flow entries in the same log.
     */
    override fun flowVolumeFvcPlusUpdated(device: Device?, flow: Float, volume: Float, isFirstPackage: Boolean) {
        log += "fvc+ flow $flow $volume $isFirstPackage"
    }
}

class VcRecorder : Recorder(), VcDeviceCallback {
    /** SmartOne devices report volumes from their own timer thread. */
    val volumes: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    /**
     * Each entry is the volume, a space, then the time.
     */
    override fun volumeUpdated(device: Device, volume: Float, time: Float) {
        volumes += "$volume $time"
    }

    override fun expiratoryTimeReached() {
        log += "expiratory time"
    }

    override fun plateauReached() {
        log += "plateau"
    }

    override fun ventilatoryProfilePerformed() {
        log += "ventilatory profile"
    }

    override fun resultsUpdated(resultsVc: ResultsVc) {
        results += resultsVc
    }
}

class MvvRecorder : Recorder(), MvvDeviceCallback {
    /**
     * MVV volume entries leave out isFirstPackage.
     */
    override fun volumeUpdated(device: Device?, volume: Float, time: Float, isFirstPackage: Boolean) {
        log += "volume $volume $time"
    }

    /**
     * A null result is kept as a null entry, so the number of calls is still counted.
     */
    override fun resultsUpdated(resultsMvv: ResultsMvv?) {
        results += resultsMvv
    }
}

class OxiRecorder : Recorder(), OximetryDeviceCallback {
    /**
     * Appended under its own lock, so a test reading it while callbacks may still arrive should
     * take the same lock.
     */
    val plethysmographic = mutableListOf<Double>()

    /**
     * warning and isDataValid are not recorded.
     */
    override fun oximetryValuesUpdated(
        signal: Int, spO2: Int, heartRate: Int, warning: MirEnums.OximetryWarnings, isDataValid: Boolean
    ) {
        log += "values $signal $spO2 $heartRate"
    }

    /**
     * Only the signal value is kept; minY and maxY are dropped.
     */
    override fun oximetryPlethysmographicValuesUpdated(ppgSignal: Double, minY: Int, maxY: Int) {
        synchronized(plethysmographic) { plethysmographic += ppgSignal }
    }

    override fun signalUpdated(device: Device?, signal: Int) {
        log += "signal $signal"
    }

    override fun spO2Updated(device: Device?, spO2: Int) {
        log += "spo2 $spO2"
    }

    override fun heartRateUpdated(device: Device?, heartRate: Int) {
        log += "hr $heartRate"
    }

    override fun fingerNotInserted(device: Device?) {
        log += "finger not inserted"
    }

    override fun sensorUnplugged(device: Device?) {
        log += "sensor unplugged"
    }

    override fun resultsUpdated(resultsOxi: ResultsOxi) {
        results += resultsOxi
    }
}

class PefFev1Recorder : Recorder(), PefFev1DeviceCallback {
    override fun resultsUpdated(resultsPefFev1: ResultsPefFev1) {
        results += resultsPefFev1
    }

    override fun flowUpdated(device: Device?, flow: Float, volume: Float, isFirstPackage: Boolean) {
        log += "flow $flow $volume $isFirstPackage"
    }

    override fun testRestarted(device: Device?) {
        log += "restarted"
    }
}

/**
 * Calibration reports no busy, started or stopped events here, and flow updates are ignored, so
 * log holds only calibration steps.
 */
class CalibrationRecorder : CalibrationDeviceCallback {
    val log = mutableListOf<String>()

    override fun calibrationCorrectionReceived(inspCorrection: Double, expCorrection: Double) {
        log += "correction $inspCorrection $expCorrection"
    }

    override fun calibrationProgressionChanged(
        percentage: Double, direction: CalibrationEnums.FlowDirection, range: CalibrationEnums.CalibrationRange
    ) {
        // In this entry, direction and range come before the percentage.
        log += "progress $direction $range $percentage"
    }

    override fun calibrationCompleted(inspCorrection: Double, expCorrection: Double, status: CalibrationEnums.CalibrationStatus) {
        log += "completed $inspCorrection $expCorrection $status"
    }

    override fun calibrationCorrectionApplied(isApplied: Boolean) {
        log += "applied $isApplied"
    }

    override fun flowUpdated(device: Device, flow: Float, volume: Float, isFirstPackage: Boolean) {}
}
