/*
 * Mutable holder for an oximetry result, filled field by field as result packets arrive. Every
 * number starts at zero and oxiPoints starts as an empty list, so a field whose packet never
 * arrived reads as zero.
 */
package com.zalsaren.mirsdk_android.results

import com.zalsaren.mirsdk_android.DeviceInfo
import com.zalsaren.mirsdk_android.points.OxiPoint

class ResultsOxi(deviceInfo: DeviceInfo) : Results(deviceInfo) {
    val oxiPoints: MutableList<OxiPoint> = ArrayList()
    var hrAvg = 0.0f
    var hrMin = 0
    var hrMax = 0
    var spo2Avg = 0.0f
    var spo2Min = 0
    var spo2Max = 0
    var recordingTimeSec: Long = 0
    var analysisTimeSec: Long = 0
    var numOxiPoints = 0
    var spo2Events = 0
    var tachycardiaEvents = 0
    var bradycardiaEvents = 0
    var atrialFibrillation = 0
    var spo2Baseline = 0.0f
    var hrBaseline = 0.0f
    var deltaIndex = 0.0f
    var t120_Sec: Long = 0
    var t5_Sec: Long = 0
    var t40_Sec: Long = 0
    var t87_Sec: Long = 0
    var t88_Sec: Long = 0
    var t89_Sec: Long = 0
    var t90_Sec: Long = 0
}
