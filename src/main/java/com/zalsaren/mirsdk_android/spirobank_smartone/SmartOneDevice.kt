package com.zalsaren.mirsdk_android.spirobank_smartone

import com.zalsaren.mirsdk_android.Device
import com.zalsaren.mirsdk_android.DeviceCallback
import com.zalsaren.mirsdk_android.DeviceInfo
import com.zalsaren.mirsdk_android.FvcDeviceCallback
import com.zalsaren.mirsdk_android.OximetryDeviceCallback
import com.zalsaren.mirsdk_android.PefFev1DeviceCallback
import com.zalsaren.mirsdk_android.VcDeviceCallback
import com.zalsaren.mirsdk_android.enums.MirEnums
import com.zalsaren.mirsdk_android.points.FvPoint
import com.zalsaren.mirsdk_android.points.VtPoint
import com.zalsaren.mirsdk_android.results.ResultsFvc
import com.zalsaren.mirsdk_android.results.ResultsFvcPlus
import com.zalsaren.mirsdk_android.results.ResultsOxi
import com.zalsaren.mirsdk_android.results.ResultsPefFev1
import com.zalsaren.mirsdk_android.results.ResultsVc
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * Turns the SmartOne's flow samples into a running flow-volume curve and its result packets into
 * result objects, which are passed to the callbacks for the current test type.
 */
class SmartOneDevice(
    deviceInfo: DeviceInfo,
    volumeStepML: Int,
    softwareVersion: String,
    bluetoothVersion: String,
    batteryLevel: Int? = 0
) : Device(deviceInfo, volumeStepML, softwareVersion, bluetoothVersion, batteryLevel) {

    // Temporary lists of values captured during test
    private lateinit var fvcVolumeValues : MutableList<VtPoint>
    /**
     * Both lists are lateinit, so reading one before it is first assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fvcPlusVolumeValues : MutableList<VtPoint>

    // Temporary result objects
    private lateinit var resultsFvc : ResultsFvc
    /**
     * Only the first FVC+ packet in setResultsFvc assigns this, so every later FVC+ packet depends
     * on that one arriving first.
     */
    private lateinit var resultsFvcPlus : ResultsFvcPlus
    
    /* FLOW CALLBACKS */
    
    override fun flowUpdated(flow: Float) {
        super.flowUpdated(flow)

        // Reset on first package
        if (isFirstPackage) {
            // The first sample of a test starts a fresh curve at zero volume, so points from the
            // previous test are not carried over.
            currentVolume = 0f
            fvCurve = mutableListOf()
        }

        // Determine if this is positive or negative volume
        if (flow >= 0) {
            // Positive flow, normal increase
            currentVolume += volumeStep / 1000f
        } else {
            // Negative flow, subtract sample from exp vol
            currentVolume -= volumeStep / 1000f
        }
        
        // Flow arrives in hundredths, so a raw 250 becomes 2.5.
        val liters = flow / 100f
        fvCurve.add(FvPoint(liters, currentVolume))

        // Only FVC, FVC+ and PEF/FEV1 receive live samples, but the curve is still built for every
        // test type.
        when(currentTestType) {
            MirEnums.TestType.FVC -> fvcDeviceCallbacks.forEach { it.flowUpdated(this, liters, currentVolume, isFirstPackage) }
            MirEnums.TestType.FVCPLUS -> fvcDeviceCallbacks.forEach { it.flowVolumeFvcPlusUpdated(this, liters, currentVolume, isFirstPackage) }
            MirEnums.TestType.PEFEV1 -> pefFev1DeviceCallbacks.forEach { it.flowUpdated(this, liters, currentVolume, isFirstPackage) }
            else -> {}
        }

        // The flag is cleared only after the callbacks run, so they see true for the first sample
        // of each test.
        if (isFirstPackage) {
            isFirstPackage = false
        }
    }
    
    /* RESULT CALLBACKS */

    override fun setResultsFvc(cod: Byte, data: IntArray) {
        super.setResultsFvc(cod, data)

        // This code opens an FVC+ result, so it must come before the other FVC+ codes, which write
        // into resultsFvcPlus.
        if (cod == Parser.COD_RESULT_FVC_PLUS[0]) {
            resultsFvcPlus = ResultsFvcPlus(deviceInfo)
            fvcPlusVolumeValues = mutableListOf()
            resultsFvcPlus.celsiusTemperature = data[0]
            resultsFvcPlus.qualityCode = data[4]

            // Cleanup of values in curve marked to be discarded
            val startIdx = data[5]
            // Drops the first startIdx points, so 3 removes indexes 0 to 2. A zero or out-of-range
            // index leaves the curve unchanged.
            if (startIdx in 1..fvCurve.size) {
                fvCurve.subList(0, startIdx).clear()
            }
        }

        else if (cod == Parser.COD_RESULT_FVC_PLUS[1]) {
            // These values arrive in hundredths. Vext below is the one value divided by 1000.
            resultsFvcPlus.fvc = data[0] / 100f
            resultsFvcPlus.fev1 = data[1] / 100f
            resultsFvcPlus.pef = data[2] / 100f
            resultsFvcPlus.fef75 = data[3] / 100f
            resultsFvcPlus.fef2575 = data[4] / 100f
            resultsFvcPlus.fet = data[5] / 100f

            // Calculate fixed FV curve
            var foundNegativePeak = false
            // Keeps points until the first non-negative flow that comes after a negative one. A
            // curve with no negative flow is kept whole.
            val trimmedLength = fvCurve.takeWhile { point ->
                if (point.flow < 0) {
                    foundNegativePeak = true
                }
                // Keep going until negative peak is seen then pos flow, then stop
                !foundNegativePeak || point.flow <= 0
            }.size

            // Rescales the curve so the non-negative samples add up to fvc. With fvc 3.0 and 300
            // such samples, each step is 0.01, and each negative sample takes off the same amount.
            fun volPerPos(): Float {
                val numPosFv = fvCurve.take(trimmedLength).count { it.flow >= 0f }
                return resultsFvcPlus.fvc / numPosFv
            }

            // Build new FV curve
            var currVol = 0f
            // The rebuilt curve always starts at the origin.
            resultsFvcPlus.fvPoints.add(FvPoint(0f, 0f))
            for (i in 0 until trimmedLength) {
                val point = fvCurve[i]

                // Positive flows add volume
                if (point.flow >= 0f) {
                    currVol += volPerPos()
                } else {
                    currVol -= volPerPos()
                }

                // Add points to new curve
                resultsFvcPlus.fvPoints.add(FvPoint(point.flow, currVol))
            }
        }

        else if (cod == Parser.COD_RESULT_FVC_PLUS[2]) {
            resultsFvcPlus.fev6 = data[1] / 100f
            resultsFvcPlus.fef25 = data[4] / 100f
            resultsFvcPlus.fef50 = data[5] / 100f
        }

        else if (cod == Parser.COD_RESULT_FVC_PLUS[3]) {
            resultsFvcPlus.vext = data[0] / 1000f
            resultsFvcPlus.fivc = data[1] / 100f
            resultsFvcPlus.fiv1 = data[2] / 100f
            resultsFvcPlus.pif = data[4] / 100f
            resultsFvcPlus.fev3 = data[5] / 100f
        }

        else if (cod == Parser.COD_RESULT_FVC_PLUS[4]) {
            resultsFvcPlus.timeToPef = data[1] / 100f
            resultsFvcPlus.fev05 = data[2] / 100f
            resultsFvcPlus.fev075 = data[4] / 100f
        }

        else if (cod == Parser.COD_RESULT_FVC_PLUS[5]) {
            resultsFvcPlus.fev2 = data[0] / 100f
            resultsFvcPlus.fef7585 = data[2] / 100f
            resultsFvcPlus.fif25 = data[3] / 100f
            resultsFvcPlus.fif50 = data[4] / 100f
            resultsFvcPlus.fif75 = data[5] / 100f
        }

        else if (cod == Parser.COD_RESULT_FVC_PLUS[6]) {
            // R50 and MVV arrive in tenths, and EI is used as sent.
            resultsFvcPlus.r50 = data[0] / 10f
            resultsFvcPlus.ei = data[1].toFloat()
            resultsFvcPlus.mvvCalc = data[2] / 10f
        }
    }

    override fun setResultsFvcVtPoint(volume: Int) {
        val numFvcVolume = resultsFvc.vtPoints.size
        val time = numFvcVolume / 10f
        // Each raw volume unit is scaled by 2.53 and then divided by 100, so a raw 100 becomes
        // 2.53.
        val scaledVolume = volume * 2.53f
        fvcVolumeValues.add(VtPoint(scaledVolume / 100f, time))
    }

    override fun onFvcResultsFirstPacketReceived(vext_cL: Int) {
        super.onFvcResultsFirstPacketReceived(vext_cL)
        // Kept until the final packet, where it is copied into vext.
        currentVext_cL = vext_cL / 1000f
        // A new FVC result starts with an empty result object and no volume samples.
        resultsFvc = ResultsFvc(deviceInfo)
        fvcVolumeValues = mutableListOf()
    }

    override fun onFvcResultsFinalPacketReceived(data: IntArray) {
        // Sent as a separate object straight away. The resultsFvc field is left untouched.
        val resultsFvcFinal = ResultsFvc(deviceInfo)
        resultsFvcFinal.qualityCode = data[0]
        resultsFvcFinal.pef = data[1] / 100f
        resultsFvcFinal.fev1 = data[2] / 100f
        resultsFvcFinal.fvc = data[3] / 100f
        resultsFvcFinal.fev6 = data[4] / 100f
        resultsFvcFinal.fef2575 = data[5] / 100f

        // Populate the vext that was sent in the first packet
        this.currentVext_cL?.let { resultsFvcFinal.vext = it }

        fvcDeviceCallbacks.forEach { it.resultsUpdated(resultsFvcFinal) }
    }

    override fun sendResultsFvc() {
        // Current temperature captured at start of test
        resultsFvc.btps = getBTPS(resultsFvc.celsiusTemperature)

        // If the last point doesn't return to 0, add another point to close loop.
        // Only needs to be done when exp or insp peak greater than 0 (positive flow)
        val lastPoint = resultsFvc.fvPoints.lastOrNull()
        if (lastPoint != null) {
            val positiveEnd = lastPoint.flow > 0f && lastPoint.volume > 0f
            if (positiveEnd) {
                resultsFvc.fvPoints.add(FvPoint(0f, resultsFvc.fvc))
            } else {
                // An end with zero flow or with non-positive volume gets no closing point.
                val negativeEnd = lastPoint.flow < 0f && lastPoint.volume > 0f
                if (negativeEnd) {
                    if (resultsFvc.fivc > 0f) {
                        resultsFvc.fvPoints.add(FvPoint(0f,resultsFvc.fvc - resultsFvc.fivc))
                    }
                }
            }
        }

        // EVC TO IVC CURVE
        val evcValue = resultsFvc.vext
        if (evcValue > 0) {
            // update EVC point location
            val startIndex = fvcVolumeValues.indexOfFirst { it.volume > evcValue }

            // Only when a sample exists before the first one above the EVC
            if (startIndex > 0) {
                // Calculate the percentage of the cycle at which flow is 0
                // For example if EVC volume is 2.35L and the previous and next samples are
                // 2.21L and 2.53L (0.32L range), then the percentage would be 0.08 / 0.32 = 0.25
                val prevSampleIndex = startIndex - 1
                val nextSampleIndex = startIndex
                val beforeExpVolume = fvcVolumeValues[prevSampleIndex].volume
                val afterInsVolume = fvcVolumeValues[nextSampleIndex].volume
                val sampleVolumeRange = afterInsVolume - beforeExpVolume
                // A zero or negative range would divide by zero, so no Vt points are added in that
                // case, including the exp peak.
                if (sampleVolumeRange > 0) {
                    val percentageOfSample = (evcValue - beforeExpVolume) / sampleVolumeRange
                    // With 0.25 from the example above, the previous sample sits at -0.25 steps,
                    // each earlier sample one more step back, the EVC at 0 and the next sample at
                    // +0.75 steps.
                    var expVolumeTime = -1f * (percentageOfSample * FVC_TIMESTEP_S)

                    // Calculate back to index 0
                    for (index in prevSampleIndex downTo 0) {
                        // Points are inserted at the front while walking backwards, so the list
                        // still ends up in ascending time order.
                        resultsFvc.vtPoints.add(0, VtPoint(fvcVolumeValues[index].volume, expVolumeTime) )
                        expVolumeTime -= FVC_TIMESTEP_S
                    }

                    // Add exp peak
                    resultsFvc.vtPoints.add(VtPoint(evcValue, 0f))

                    // Now add remaining Vt points with first point being based on percentageOfSample
                    val timeToElapseInFirstSample = if (1f - percentageOfSample > 0) (1f - percentageOfSample) * FVC_TIMESTEP_S
                                            else FVC_TIMESTEP_S
                    var insVolumeTime = timeToElapseInFirstSample
                    fvcVolumeValues.drop(startIndex).forEach {
                        resultsFvc.vtPoints.add(VtPoint(it.volume, insVolumeTime))
                        insVolumeTime += FVC_TIMESTEP_S
                    }
                }
            }
        }

        // PRECALCULATE PERCENTAGES
        resultsFvc.fev1Perc = percentOf(resultsFvc.fev1, resultsFvc.fvc)
        resultsFvc.fev2Perc = percentOf(resultsFvc.fev2, resultsFvc.fvc)
        resultsFvc.fev3Perc = percentOf(resultsFvc.fev3, resultsFvc.fvc)
        resultsFvc.fev6Perc = percentOf(resultsFvc.fev6, resultsFvc.fvc)
        resultsFvc.fiv1Perc = percentOf(resultsFvc.fiv1, resultsFvc.fvc)
        // FIV1 is also taken as a share of FIVC, and FEV1 as a share of FEV6, not only of FVC.
        resultsFvc.fiv1FivcPerc = percentOf(resultsFvc.fiv1, resultsFvc.fivc)
        resultsFvc.fev1Fev6Perc = percentOf(resultsFvc.fev1, resultsFvc.fev6)
        resultsFvc.fev05Perc = percentOf(resultsFvc.fev05, resultsFvc.fvc)
        resultsFvc.fev075Perc = percentOf(resultsFvc.fev075, resultsFvc.fvc)

        fvcDeviceCallbacks.forEach { it.resultsUpdated(resultsFvc) }
    }

    override fun sendResultsFvcPlus() {
        // If the last point doesn't return to 0, add another point to close loop.
        // Only needs to be done when exp or insp peak greater than 0 (positive flow)
        val lastPoint = resultsFvcPlus.fvPoints.lastOrNull()
        if (lastPoint != null) {
            val positiveEnd = lastPoint.flow > 0f && lastPoint.volume > 0f
            if (positiveEnd) {
                resultsFvcPlus.fvPoints.add(FvPoint(0f, resultsFvcPlus.fvc))
            } else {
                val negativeEnd = lastPoint.flow < 0f && lastPoint.volume > 0f
                if (negativeEnd) {
                    if (resultsFvcPlus.fivc > 0f) {
                        resultsFvcPlus.fvPoints.add(FvPoint(0f,resultsFvcPlus.fvc - resultsFvcPlus.fivc))
                    }
                }
            }
        }

        // EVC TO IVC CURVE
        val evcValue = resultsFvcPlus.vext
        // Unlike the FVC path, the exp peak is added even when no earlier sample was interpolated.
        if (evcValue > 0) {
            // update EVC point location
            val startIndex = fvcPlusVolumeValues.indexOfFirst { it.volume > evcValue }

            var firstSampleTime = 0f

            // Only when a sample exists before the first one above the EVC
            if (startIndex > 0) {
                // Calculate the percentage of the cycle at which flow is 0
                // For example if EVC volume is 2.35L and the previous and next samples are
                // 2.21L and 2.53L (0.32L range), then the percentage would be 0.08 / 0.32 = 0.25
                val prevSampleIndex = startIndex - 1
                val nextSampleIndex = startIndex
                val beforeExpVolume = fvcPlusVolumeValues[prevSampleIndex].volume
                val afterInsVolume = fvcPlusVolumeValues[nextSampleIndex].volume
                val sampleVolumeRange = afterInsVolume - beforeExpVolume
                if (sampleVolumeRange > 0) {
                    val percentageOfSample = (evcValue - beforeExpVolume) / sampleVolumeRange
                    // The part of the straddling sample that remains after the EVC. A share of
                    // 0.25 leaves 0.75.
                    firstSampleTime = (1f - percentageOfSample)
                    var expVolumeTime = -1f * (percentageOfSample * FVC_TIMESTEP_S)

                    // Calculate back to index 0
                    for (index in prevSampleIndex downTo 0) {
                        resultsFvcPlus.vtPoints.add(0, VtPoint(fvcPlusVolumeValues[index].volume, expVolumeTime) )
                        expVolumeTime -= FVC_TIMESTEP_S
                    }
                }
            }

            // Add exp peak
            resultsFvcPlus.vtPoints.add(VtPoint(evcValue, 0f))

            // Now add remaining Vt points, timing the first one by the part of the
            // sample left after the EVC. There are none when no sample is above the EVC.
            if (startIndex >= 0) {
                // firstSampleTime stays 0 when nothing was interpolated, so the first later sample
                // is then placed one full step after the peak.
                var insTime = if (firstSampleTime > 0) {
                    firstSampleTime * FVC_TIMESTEP_S
                } else FVC_TIMESTEP_S
                fvcPlusVolumeValues.drop(startIndex).forEach {
                    resultsFvcPlus.vtPoints.add(VtPoint(it.volume, insTime))
                    insTime += FVC_TIMESTEP_S
                }
            }
        }

        // PRECALCULATE PERCENTAGES
        resultsFvcPlus.fev1Perc = percentOf(resultsFvcPlus.fev1, resultsFvcPlus.fvc)
        resultsFvcPlus.fev2Perc = percentOf(resultsFvcPlus.fev2, resultsFvcPlus.fvc)
        resultsFvcPlus.fev3Perc = percentOf(resultsFvcPlus.fev3, resultsFvcPlus.fvc)
        resultsFvcPlus.fev6Perc = percentOf(resultsFvcPlus.fev6, resultsFvcPlus.fvc)
        resultsFvcPlus.fiv1Perc = percentOf(resultsFvcPlus.fiv1, resultsFvcPlus.fvc)
        resultsFvcPlus.fiv1FivcPerc = percentOf(resultsFvcPlus.fiv1, resultsFvcPlus.fivc)
        resultsFvcPlus.fev1Fev6Perc = percentOf(resultsFvcPlus.fev1, resultsFvcPlus.fev6)
        resultsFvcPlus.fev05Perc = percentOf(resultsFvcPlus.fev05, resultsFvcPlus.fvc)
        resultsFvcPlus.fev075Perc = percentOf(resultsFvcPlus.fev075, resultsFvcPlus.fvc)

        // FVC+ results go to the same callbacks as plain FVC results.
        fvcDeviceCallbacks.forEach { it.resultsUpdated(resultsFvcPlus) }
    }

    override fun setResultsFvcPlusVtPoint(volume: Int) {
        val numFvcVolume = resultsFvcPlus.vtPoints.size
        val time = numFvcVolume / 10f
        val scaledVolume = volume * 2.53f
        fvcPlusVolumeValues.add(VtPoint(scaledVolume / 100f, time))
    }

    // Starts the VC timer on the first volume sample, then collects the values
    override fun vcVolumeUpdated(volumeL: Float) {
        // The timer is started once, on the first volume, with delay 0 and period 100. vcCurve is
        // cleared before that.
        if (!vcTimerStarted) {
            vcTimerStarted = true
            vcCurve = mutableListOf()
            timerVc?.schedule(timerTaskVc, 0, 100)
        }
        vcVolumeValues.add(volumeL)
    }

    override fun setResultsVc(cod: Byte, data: IntArray) {
        // Only this code produces VC results. Other codes are ignored.
        if (cod == 0xE1.toByte()) {
            resultsVc = ResultsVc(deviceInfo)
            resultsVc.evc = data[0] / 100f
            resultsVc.ivc = data[1] / 100f
            resultsVc.ic = data[2] / 100f
            // set_s arrives in thousandths.
            resultsVc.set_s = data[3].toFloat() / 1000
            resultsVc.vtPoints = vcCurve
            vcDeviceCallbacks.forEach { it.resultsUpdated(resultsVc) }
        }
    }

    /* PEFFEV1 CALLBACKS */

    override fun parsePefFev1(data: IntArray) {
        val resultsPefFev1 = ResultsPefFev1(deviceInfo)
        resultsPefFev1.fev1 = data[2] / 100f
        resultsPefFev1.pef = data[1] / 100f
        resultsPefFev1.qualityCode = data[0]
        resultsPefFev1.eVol = data[3] / 100f
        // pefTime is in thousandths, while the other values here are in hundredths.
        resultsPefFev1.pefTime = data[4] / 1000f
        pefFev1DeviceCallbacks.forEach { it.resultsUpdated(resultsPefFev1) }
    }

    /* TEST STOPPED CALLBACK */
    
    override fun testStopped() {
        super.testStopped()
        // Resetting the flag makes the next flow sample start a new curve.
        isFirstPackage = true

        when(currentTestType) {
            // A test with no valid reading has no results.
            MirEnums.TestType.OXI -> if (spO2values.isNotEmpty() && heartRateValues.isNotEmpty()) {
                val oxiResults = ResultsOxi(deviceInfo)
                oxiResults.spo2Min = spO2values.min()
                oxiResults.spo2Avg = spO2values.average().toFloat()
                oxiResults.spo2Max = spO2values.max()
                oxiResults.hrMin = heartRateValues.min()
                oxiResults.hrAvg = heartRateValues.average().toFloat()
                oxiResults.hrMax = heartRateValues.max()
                oxiDeviceCallbacks.forEach { it.resultsUpdated(oxiResults) }
            }
            else -> {}
        }

        // We stopped, tell the test
        deviceCallbacks.forEach { it.testStopped(this) }
    }

    /* HELPERS */

    private fun Float.round(decimals: Int): Float {
        // With 66.666 and 1 decimal, the value is scaled to 666.66, rounded to 667 and scaled back
        // to 66.7.
        val factor = 10.0.pow(decimals).toFloat()
        return (this * factor).roundToInt() / factor
    }

    private fun percentOf(value: Float, total: Float, decimals: Int = 1): Float {
        // Returns 0 when either input is zero or negative, so there is never a division by zero.
        // For example, 2.5 of 3.2 gives 78.1.
        return if (value > 0f && total > 0f) {
            ((value / total) * 100f).round(decimals)
        } else {
            0F
        }
    }
}
