package com.zalsaren.mirsdk_android.results

import com.zalsaren.mirsdk_android.DeviceInfo
import com.zalsaren.mirsdk_android.points.FvPoint
import com.zalsaren.mirsdk_android.points.VtPoint
import kotlin.math.roundToInt

/**
 * Holds the parameters from a Forced Vital Capacity (FVC) test.
 */
class ResultsFvcPlus(deviceInfo: DeviceInfo) : Results(deviceInfo) {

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
     * Kept as Double, unlike the Float parameters. Like every field here, it stays at its default
     * until a caller sets it. ResultsFvc.convertToResultsFvcPlus fills it from the source result.
     */
    var btps: Double = 0.0

    /**
     * Hesitation time or Delay Time
     */
    var hesitationTime: Float = 0f

    /**
     * MIR Quality Code
     */
    var qualityCode: Int = 0

    // Points
    val fvPoints: MutableList<FvPoint> = mutableListOf()
    /**
     * Both lists start empty, and their references never change; callers fill them with add or
     * addAll. The derived values below follow their inputs on every read. With the default
     * celsiusTemperature of 0, fahrenheitTemperature reads 32, not 0. A negative reading such as
     * -1 °C gives 30.2, which rounds to 30. With the default vext of 0, eVol reads 0. A vext of
     * 0.25 L reads as 250 mL.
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
}
