package com.zalsaren.mirsdk_android.results

import com.zalsaren.mirsdk_android.DeviceInfo
import com.zalsaren.mirsdk_android.points.FvPoint
import com.zalsaren.mirsdk_android.points.VtPoint
import kotlin.math.roundToInt

/**
 * Holds the parameters from a Forced Vital Capacity (FVC) test.
 */
class ResultsFvc(deviceInfo: DeviceInfo) : Results(deviceInfo) {

    /**
     * Forced Vital Capacity (FVC) from FVC data in Liters (L)
     */
    var fvc: Float = 0f

    /**
     * Forced Expiratory Volume 1 (FEV1) from FVC data in Liters (L)
     */
    var fev1: Float = 0f

    /**
     * Peak Expiratory Flow from FVC data in Liters / second (L/s)
     */
    var pef: Float = 0f

    /**
     * Forced Expiratory Flow 75% from FVC data in Liters / second (L/s)
     */
    var fef75: Float = 0f

    /**
     * Forced Expiratory Flow Average from between 25% and 75% of volume from FVC data in Liters / second (L/s)
     */
    var fef2575: Float = 0f

    /**
     * Forced Expiration Time from FVC data in seconds (s)
     */
    var fet: Float = 0f

    /**
     * Forced Expiratory Volume 1 Percentage
     */
    var fev1Perc: Float = 0f

    /**
     * FEV1 / FEV6 in Percentage
     */
    var fev1Fev6Perc: Float = 0f

    /**
     * Forced Expiratory Volume 6 from FVC data in Liters (L)
     */
    var fev6: Float = 0f

    /**
     * Forced Expiratory Volume 6 Percentage
     */
    var fev6Perc: Float = 0f

    /**
     * Forced Expiratory Flow 25% from FVC data in Liters / second (L/s).
     * Also referred to as MEF 75 or Vmax75
     */
    var fef25: Float = 0f

    /**
     *  Forced Expiratory Flow 50% from FVC data in Liters / second (L/s).
     *  Also referred to as MEF50
     */
    var fef50: Float = 0f

    /**
     * Extrapolated Volume from FVC data in Liters (L).
     */
    var vext: Float = 0f

    /**
     * Time to PEF from FVC data in seconds (s).
     */
    var timeToPef: Float = 0f

    /**
     * Forced Inspiratory Vital Capacity (FIVC) from FVC data in Liters (L).
     */
    var fivc: Float = 0f

    /**
     * Forced Inspiratory Volume in one second (FIV1).
     */
    var fiv1: Float = 0f

    /**
     * FIV1 in Percentage
     */
    var fiv1Perc: Float = 0f

    /**
     * FIV1 / FIVC in Percentage
     */
    var fiv1FivcPerc: Float = 0f

    /**
     * Forced Expiratory Volume 0.5 from FVC data in Liters (L)
     */
    var fev05: Float = 0f

    /**
     * Forced Expiratory Volume 0.5 Percentage
     */
    var fev05Perc: Float = 0f

    /**
     * Forced Expiratory Volume 0.75.
     */
    var fev075: Float = 0f

    /**
     * Forced Expiratory Volume 0.75 Percentage
     */
    var fev075Perc: Float = 0f

    /**
     * Forced Expiratory Volume 2.
     */
    var fev2: Float = 0f

    /**
     * Forced Expiratory Volume 2 Percentage
     */
    var fev2Perc: Float = 0f

    /**
     * Forced Expiratory Flow 75%-85% from FVC data in Liters / second (L/s).
     * Also referred to as FEF 75-85 or Vmax 75-85
     */
    var fef7585: Float = 0f

    /**
     * Forced Expiratory Volume 3.
     */
    var fev3: Float = 0f

    /**
     * Forced Expiratory Volume 3 Percentage
     */
    var fev3Perc: Float = 0f

    /**
     * Forced Inspiratory Flow 25% from FVC-I data in Liters / second (L/s).
     */
    var fif25: Float = 0f

    /**
     * Forced Inspiratory Flow 50% from FVC-I data in Liters / second (L/s).
     */
    var fif50: Float = 0f

    /**
     * Forced Inspiratory Flow 75% from FVC-I data in Liters / second (L/s).
     */
    var fif75: Float = 0f

    /**
     * MVV CALC
     */
    var mvvCalc: Float = 0f

    /**
     * R50.
     */
    var r50: Float = 0f

    /**
     * Peak Inspiratory Flow (PIF) from FVC data in Liters / second (L/s).
     */
    var pif: Float = 0f

    /**
     * EI from FVC data.
     */
    var ei: Float = 0f

    /**
     * The temperature measured in the FVC data
     */
    var celsiusTemperature: Int = 0

    /**
     * Kept as Double, unlike the Float parameters; convertToResultsFvcPlus copies it into
     * ResultsFvcPlus unchanged.
     */
    var btps: Double = 0.0

    /**
     * MIR Quality Code
     */
    var qualityCode: Int = 0

    // Points
    val fvPoints: MutableList<FvPoint> = mutableListOf()
    /**
     * The list references are val, but the contents are mutable. Both lists start empty and are
     * filled by callers.
     */
    val vtPoints: MutableList<VtPoint> = mutableListOf()

    /**
     * Celsius temperature converted to Fahrenheit
     */
    val fahrenheitTemperature: Int
        get() = ((celsiusTemperature * 1.8) + 32).roundToInt()

    /**
     * Extrapolated Volume in milliliters (mL)
     */
    val eVol: Float
        get() = vext * 1000

    /**
     * Transforms results FVC in results FVC Plus.
     */
    fun convertToResultsFvcPlus(resultFvc: ResultsFvc): ResultsFvcPlus {
        // Every value is read from resultFvc, never from this instance, so the receiver's own
        // fields have no effect on the returned object.
        val resultsFvcPlus = ResultsFvcPlus(resultFvc.deviceInfo)
        resultsFvcPlus.fvc = resultFvc.fvc
        resultsFvcPlus.fev1 = resultFvc.fev1
        resultsFvcPlus.pef = resultFvc.pef
        resultsFvcPlus.fef75 = resultFvc.fef75
        resultsFvcPlus.fef2575 = resultFvc.fef2575
        resultsFvcPlus.fet = resultFvc.fet
        resultsFvcPlus.fev1Perc = resultFvc.fev1Perc
        resultsFvcPlus.fev6 = resultFvc.fev6
        resultsFvcPlus.fev6Perc = resultFvc.fev6Perc
        resultsFvcPlus.fef25 = resultFvc.fef25
        resultsFvcPlus.fef50 = resultFvc.fef50
        // Only vext is copied because eVol is derived from it, e.g. 0.12 L gives 0.12 * 1000 = 120
        // mL.
        resultsFvcPlus.vext = resultFvc.vext
        resultsFvcPlus.timeToPef = resultFvc.timeToPef
        resultsFvcPlus.fivc = resultFvc.fivc
        resultsFvcPlus.fiv1 = resultFvc.fiv1
        resultsFvcPlus.fiv1Perc = resultFvc.fiv1Perc
        resultsFvcPlus.fev05 = resultFvc.fev05
        resultsFvcPlus.fev05Perc = resultFvc.fev05Perc
        resultsFvcPlus.fev075 = resultFvc.fev075
        resultsFvcPlus.fev075Perc = resultFvc.fev075Perc
        resultsFvcPlus.fev2 = resultFvc.fev2
        resultsFvcPlus.fev2Perc = resultFvc.fev2Perc
        resultsFvcPlus.fef7585 = resultFvc.fef7585
        resultsFvcPlus.fev3 = resultFvc.fev3
        resultsFvcPlus.fev3Perc = resultFvc.fev3Perc
        resultsFvcPlus.fif25 = resultFvc.fif25
        resultsFvcPlus.fif50 = resultFvc.fif50
        resultsFvcPlus.fif75 = resultFvc.fif75
        resultsFvcPlus.mvvCalc = resultFvc.mvvCalc
        resultsFvcPlus.r50 = resultFvc.r50
        resultsFvcPlus.pif = resultFvc.pif
        resultsFvcPlus.ei = resultFvc.ei
        // Only the Celsius value is copied; fahrenheitTemperature is derived from it, e.g. 37 °C
        // gives 37 * 1.8 + 32 = 98.6, which roundToInt makes 99.
        resultsFvcPlus.celsiusTemperature = resultFvc.celsiusTemperature
        resultsFvcPlus.btps = resultFvc.btps
        // ResultsFvc has no hesitation time, so the converted result always reports 0f here.
        resultsFvcPlus.hesitationTime = 0f
        resultsFvcPlus.qualityCode = resultFvc.qualityCode
        // addAll puts the same point objects into a separate list, so later adds or removes on
        // either list do not affect the other. The points only have read-only properties, so a
        // shared point cannot be changed through either list.
        resultsFvcPlus.fvPoints.addAll(resultFvc.fvPoints)
        resultsFvcPlus.vtPoints.addAll(resultFvc.vtPoints)
        return resultsFvcPlus
    }
}
