/*
 * Turns a spirometer calibration data stream into error figures for each flow direction and speed
 * range, then gives a pass/fail verdict. All working state lives in companion-object fields.
 * setupCalibration must run first: it stores the Context and builds matching expiratory and
 * inspiratory range tables with fresh counters. parseCalibrationRealTimeData then decodes each
 * packet, counts flow samples into ranges, and reports running volume and progress to the device's
 * calibration callbacks. Each end-of-maneuver volume record goes through
 * parseInspirationOrExpirationCalibrationPacket, which keeps or drops the pending samples. Once
 * every range holds enough points, it stops the test, averages the errors and reports the
 * corrections and status.
 */
package com.zalsaren.mirsdk_android

import android.content.Context
import com.zalsaren.mirsdk_android.enums.CalibrationEnums
import com.zalsaren.mirsdk_android.enums.MirEnums
import com.zalsaren.mirsdk_android.utils.Logger
import java.util.Locale
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Calibration management for the spirometer.
 * 
 * The Calibration class handles the calibration process for accurate zalsaren measurements.
 * Calibration ensures that the device provides accurate flow and volume readings by
 * compensating for any systematic errors in the measurement system.
 * 
 * The calibration process typically involves:
 * 1. Setting up the calibration parameters
 * 2. Running calibration tests with known volumes
 * 3. Processing the calibration data
 * 4. Applying corrections to improve accuracy
 * 
 * Example usage:
 * ```kotlin
 * // Setup calibration with syringe volume
 * Calibration.setupCalibration(context, syringeVolume = 3)
 * ```
 * 
 * @see CalibrationInfo
 * @see ExpCalibrationManeuver
 * @see InspCalibrationManeuver
 */
internal class Calibration
{
    companion object {
        /**
         * Percentage progress (0 to 100) for each range and direction, updated only by flow
         * samples that fall into that range. setupCalibration does not reset these, so they hold
         * the previous session's values until overwritten.
         */
        var slowInspirationValue = 0.0
        var slowExpirationValue = 0.0
        var mediumInspirationValue = 0.0
        var mediumExpirationValue = 0.0
        var fastInspirationValue = 0.0
        var fastExpirationValue = 0.0

        /**
         * Masks a signed Kotlin Byte to its unsigned 0..255 value, so 0xF6 reads as 246 rather
         * than -10.
         */
        private const val BYTE_MASK: Int = 0xFF

        /**
         * Points each range must collect in both directions before calibration counts as complete.
         * It is also the divisor for progression: 10 points of 40 give 25.0.
         */
        private var calibrationMinPointsPerRange = 40

        /**
         * Holds the range tables, counters, thresholds and syringe volume. setupCalibration
         * replaces it as a whole.
         */
        private var calibrationInfo = CalibrationInfo()
        /**
         * Set to DeviceTimeout by setupCalibration and to Overflow once the maneuver limit is
         * reached. Nothing in this class reads it.
         */
        private var testLastEvent: MirEnums.TestEndMode? = null
        /**
         * True until the first flow sample after setupCalibration has been reported, so callbacks
         * can tell a new session from a continuing one.
         */
        private var isFirstPackage = true
        /**
         * Running volume: one volume step divided by 1000 per flow sample, added or subtracted by
         * the sample's sign since the session's first sample.
         */
        private var mCurrentVolume = 0f
        /**
         * stopTest and sendCalibrationCorrection both need it. Their !! uses throw if
         * setupCalibration has not stored it.
         */
        private var appContext: Context? = null

        /**
         * Walks the packet's 3-byte records (tag, high byte, low byte) from index 5. Tag 16 is a
         * flow sample, 161 and 163 are end-of-maneuver volumes, and any other tag is skipped.
         */
        internal fun parseCalibrationRealTimeData(data: ByteArray) {
            // Bytes 0 to 4 are header; byte 4 holds the length of the record area.
            val baseIndex = 5
            // Use a safe upper bound so we never parse a packet we don't have fully in memory.
            val safeLastIndex = data.size - 2
            val dataSize = data[4].toInt() and BYTE_MASK
            // For example, a 14-byte packet with dataSize 6 gives min(11, 12) = 11, so records at
            // 5 and 8 are read. Ending below size - 2 keeps i + 2 inside the array for every
            // record. A dataSize larger than the packet is cut short.
            val upperBound = min(baseIndex + dataSize, safeLastIndex)

            // When dataSize is not a multiple of 3, the last start index below the bound is still
            // read as a full record. This stays in bounds because of the size - 2 limit.
            for (i in baseIndex until upperBound step 3) {
                when (data[i].toInt() and BYTE_MASK) {
                    // Flow sample
                    16 -> {
                        // Big Endian: high byte first, low byte second
                        val calibrationFlow =
                            (data[i + 1].toInt() and BYTE_MASK) * 256 +
                                    (data[i + 2].toInt() and BYTE_MASK)

                        // The flag is read by the callbacks below before being cleared, so the
                        // clear must stay after them. setupCalibration sets it again.
                        if (isFirstPackage) {
                            mCurrentVolume = 0f
                        }

                        // Expiratory flow values are in range 0x0000 to 0x7FFF (0 to 32767)
                        // Inspiratory flow values are in range 0x8000 to 0xFFFF (32768 to 65535), representing negative values
                        val signedFlow = if (calibrationFlow < 32768) {
                            calibrationFlow
                        } else {
                            // Two's complement of a 16-bit value: 0xFFF6 (65526) becomes -10,
                            // reported as -0.1 after the division by 100 below.
                            calibrationFlow - 65536
                        }

                        // A zero flow counts as a step up, like an expiratory sample. Every sample
                        // moves the volume by one fixed step whatever its magnitude, so the volume
                        // tracks only sample count and sign.
                        if (signedFlow >= 0) {
                            // The !! throws when no device is connected or its volumeStep is null,
                            // so this path needs a connected device.
                            mCurrentVolume += DeviceManager.mirDevice?.volumeStep?.toFloat()?.div(1000f)!!
                        } else {
                            mCurrentVolume -= DeviceManager.mirDevice?.volumeStep?.toFloat()?.div(1000f)!!
                        }

                        val mirDevice = DeviceManager.mirDevice
                        if (mirDevice != null) {
                            // Callbacks get the flow as the signed raw value divided by 100, and
                            // the flag still set for the session's first sample.
                            mirDevice.calibrationDeviceCallbacks.forEach { callback ->
                                callback.flowUpdated(
                                    mirDevice,
                                    signedFlow / 100f,
                                    mCurrentVolume,
                                    isFirstPackage
                                )
                            }
                        }
                        isFirstPackage = false

                        // The branch tests the unsigned raw value. Expiratory samples are looked
                        // up by the value itself, inspiratory ones by their distance from 65535.
                        if (calibrationFlow < 32768) {
                            // The abs has no effect here since the value is 0..32767.
                            // getCalibrationRange scales it by 100 before comparing.
                            var rangeIndex = getCalibrationRange(
                                abs(calibrationFlow),
                                calibrationInfo.calibrationExpTable
                            )
                            // A sample outside every range counts toward none.
                            if (rangeIndex < 0) continue
                            // Last counts samples of the current maneuver, which is not yet
                            // judged. Total already includes them, and processCalibrationData
                            // later keeps or subtracts them when the maneuver's volume arrives.
                            calibrationInfo.calibrationExpTable[rangeIndex].numberOfFlowPoints_Last++
                            calibrationInfo.calibrationExpTable[rangeIndex].numberOfFlowPoints_Total++
                            var progression = 0.0
                            // Guards against dividing by a zero minimum; progression then stays 0.
                            if (calibrationMinPointsPerRange != 0) {
                                progression = (calibrationInfo.calibrationExpTable[rangeIndex].numberOfFlowPoints_Total.toDouble() /
                                        calibrationMinPointsPerRange.toDouble()) *
                                    100.0
                            }
                            // Total keeps growing past the minimum, so progress is clamped: 50 of
                            // 40 points gives 125, reported as 100.
                            if (progression > 100.0) {
                                progression = 100.0
                            }
                            // rangeIndex is a table position. These branches and fromInt treat it
                            // as a CalibrationRange value. setupCalibration fills the tables in
                            // sorted enum order.
                            if (rangeIndex == CalibrationEnums.CalibrationRange.Slow.value) {
                                slowExpirationValue = progression
                            } else if (rangeIndex == CalibrationEnums.CalibrationRange.Medium.value) {
                                mediumExpirationValue = progression
                            } else if (rangeIndex == CalibrationEnums.CalibrationRange.Fast.value) {
                                fastExpirationValue = progression
                            }
                            // Progress is reported for every counted sample, even after a range
                            // has reached 100.
                            DeviceManager.mirDevice?.calibrationDeviceCallbacks!!.forEach { callback ->
                                callback.calibrationProgressionChanged(
                                    progression,
                                    CalibrationEnums.FlowDirection.Expiring,
                                    CalibrationEnums.CalibrationRange.fromInt(rangeIndex)!!
                                )
                            }


                        } else {
                            // Inspiratory raw values 32768..65535 become distances 32767..0 from
                            // 65535 before the range lookup.
                            var rangeIndex = getCalibrationRange(
                                abs(calibrationFlow - 65535),
                                calibrationInfo.calibrationInsTable
                            )
                            // A sample outside every range counts toward none.
                            if (rangeIndex < 0) continue
                            // Same pending-then-judged counting as the expiratory branch, applied
                            // to the inspiratory table.
                            calibrationInfo.calibrationInsTable[rangeIndex].numberOfFlowPoints_Last++
                            calibrationInfo.calibrationInsTable[rangeIndex].numberOfFlowPoints_Total++
                            var progression = 0.0
                            if (calibrationMinPointsPerRange != 0) {
                                progression = (calibrationInfo.calibrationInsTable[rangeIndex].numberOfFlowPoints_Total.toDouble() /
                                        calibrationMinPointsPerRange.toDouble()) *
                                    100.0
                            }
                            if (progression > 100.0) {
                                progression = 100.0
                            }
                            if (rangeIndex == CalibrationEnums.CalibrationRange.Slow.value) {
                                slowInspirationValue = progression
                            } else if (rangeIndex == CalibrationEnums.CalibrationRange.Medium.value) {
                                mediumInspirationValue = progression
                            } else if (rangeIndex == CalibrationEnums.CalibrationRange.Fast.value) {
                                fastInspirationValue = progression
                            }
                            DeviceManager.mirDevice?.calibrationDeviceCallbacks!!.forEach { callback ->
                                callback.calibrationProgressionChanged(
                                    progression,
                                    CalibrationEnums.FlowDirection.Inspiring,
                                    CalibrationEnums.CalibrationRange.fromInt(rangeIndex)!!
                                )
                            }

                        }
                    }
                    // Expiration volume
                    161 -> {
                        // Big Endian: high byte first, low byte second
                        val calibrationVolume =
                            (data[i + 1].toInt() and BYTE_MASK) * 256 +
                                    (data[i + 2].toInt() and BYTE_MASK)
                        // The two volume bytes are passed unscaled. processCalibrationData
                        // compares them directly with syringeVolume_cL, so they are treated as
                        // centilitres.
                        parseInspirationOrExpirationCalibrationPacket(
                            calibrationVolume.toDouble(),
                            CalibrationEnums.FlowDirection.Expiring
                        )
                    }
                    // Inspiration volume
                    163 -> {
                        // Big Endian: high byte first, low byte second
                        val calibrationVolume =
                            (data[i + 1].toInt() and BYTE_MASK) * 256 +
                                    (data[i + 2].toInt() and BYTE_MASK)
                        parseInspirationOrExpirationCalibrationPacket(
                            calibrationVolume.toDouble(),
                            CalibrationEnums.FlowDirection.Inspiring
                        )
                    }
                }
            }
        }

        /**
         * Runs once per completed maneuver. It counts the maneuver, stops the test when the limit
         * is reached, and folds the volume into that direction's table. It finishes the
         * calibration once every range is complete.
         */
        private fun parseInspirationOrExpirationCalibrationPacket(
            calibrationVolume: Double,
            maneuverFlowDirection: CalibrationEnums.FlowDirection
        ) {
            calibrationInfo.maneuversCounter++
            if (calibrationInfo.maneuversCounter >= calibrationInfo.maxNumOfManeuvers) {
                // With maxNumOfManeuvers at 20, the twentieth volume record stops the test. That
                // record is still processed below and can still complete the calibration.
                testLastEvent = MirEnums.TestEndMode.Overflow
                val mirDevice = DeviceManager.mirDevice
                if (mirDevice != null) {
                    mirDevice.stopTest(appContext!!)
                }
            }
            // Only the table for the maneuver's direction is judged. Pending points in the other
            // table stay pending until a volume record of that direction arrives.
            if (maneuverFlowDirection == CalibrationEnums.FlowDirection.Expiring) {
                processCalibrationData(
                    calibrationInfo,
                    calibrationVolume,
                    calibrationInfo.calibrationExpTable,
                    CalibrationEnums.FlowDirection.Expiring,
                    calibrationInfo.volumeChgThreshold
                )
            } else {
                processCalibrationData(
                    calibrationInfo,
                    calibrationVolume,
                    calibrationInfo.calibrationInsTable,
                    CalibrationEnums.FlowDirection.Inspiring,
                    calibrationInfo.volumeChgThreshold
                )
            }

            // Checked after every volume record, so a maneuver in either direction can complete
            // the calibration. At this moment the other direction's totals can still include
            // unjudged pending points.
            if (isCalibrationComplete(
                    calibrationInfo.calibrationExpTable,
                    calibrationInfo.calibrationInsTable,
                    calibrationMinPointsPerRange
                )
            ) {
                val calibrationResults = getCalibrationResults(
                    calibrationInfo,
                    calibrationInfo.calibrationExpTable,
                    calibrationInfo.calibrationInsTable
                )
                // stopTest runs twice when the maneuver limit and completion fall on the same
                // record.
                val mirDevice = DeviceManager.mirDevice
                if (mirDevice != null) {
                    mirDevice.stopTest(appContext!!)
                }
                // Up to 3% error passes, above 9% fails, anything in between needs calibration
                val calibrationStatus = when {
                    // For example, corrections of 2.5 and -4.0 give NEEDS_CALIBRATION, while -9.5
                    // on either side gives FAIL.
                    abs(calibrationResults.inspirationCorrection) <= calibrationInfo.checkErrorThreshold &&
                    abs(calibrationResults.expirationCorrection) <= calibrationInfo.checkErrorThreshold ->
                        CalibrationEnums.CalibrationStatus.PASS
                    // Reached only when PASS did not match. FAIL needs at least one side above the
                    // correction threshold; everything else is NEEDS_CALIBRATION.
                    abs(calibrationResults.inspirationCorrection) > calibrationInfo.correctionErrorThreshold ||
                            abs(calibrationResults.expirationCorrection) > calibrationInfo.correctionErrorThreshold ->
                        CalibrationEnums.CalibrationStatus.FAIL
                    else -> CalibrationEnums.CalibrationStatus.NEEDS_CALIBRATION
                }
                // The !! throws if the device is gone by this point.
                DeviceManager.mirDevice?.calibrationDeviceCallbacks!!.forEach { callback ->
                    callback.calibrationCompleted(
                        calibrationResults.inspirationCorrection,
                        calibrationResults.expirationCorrection,
                        calibrationStatus
                    )
                }
            }
        }

        /**
         * Returns the first table entry whose inclusive limits contain flow * 100. A value on a
         * shared boundary therefore goes to the earlier entry.
         */
        private fun getCalibrationRange(
            calibrationFlow: Int,
            calibrationTable: List<CalibrationManeuver>
        ): Int {
            // Scaling by 100 matches the limits, which setupCalibration builds as the listed range
            // values times 100.
            val scaledFlow = abs(calibrationFlow * 100)
            for (i in 0 until calibrationTable.size) {
                if (scaledFlow >= calibrationTable[i].rangeLowLimit &&
                    scaledFlow <= calibrationTable[i].rangeUpperLimit
                ) {
                    return i
                }
            }
            // Values outside every range, 0..49 and anything above 1200, belong to none: -1.
            return -1
        }

        /**
         * Judges one maneuver. Example: a 3 L syringe is 300 cL; a measured 280 is 6.67% off,
         * within 15, so it is kept with error -6.67. A measured 250 is 16.67% off and is dropped.
         * Kept maneuvers add weighted error to each range; dropped ones remove their pending
         * points from the totals. Either way every Last ends at 0.
         */
        private fun processCalibrationData(
            calibrationInfo: CalibrationInfo,
            currCalibrationVolume_cL: Double,
            calibrationTable: List<CalibrationManeuver>,
            maneuverFlowDirection: CalibrationEnums.FlowDirection,
            volumeChangeThreshold: Double
        ) {
            // Calculate the percentage difference between the result and the actual syringe volume
            val pct =
                abs(currCalibrationVolume_cL - calibrationInfo.syringeVolume_cL) / calibrationInfo.syringeVolume_cL * 100.0

            // If result is too different from the syringe volume, ignore the last series of calibrations
            if (pct <= volumeChangeThreshold) {
                // Calculate the error in percent term in reference to a syringe volume (e.g. if calibration result is 2800 ml and syringe is 3000, error will be shown as - 6.67%)
                val errorPercent =
                    (currCalibrationVolume_cL - calibrationInfo.syringeVolume_cL) / calibrationInfo.syringeVolume_cL * 100.0

                // Add to total error in each range
                for (maneuver in calibrationTable) {
                    // The error percent, e.g. -6.67, is weighted by this maneuver's point count,
                    // which makes error / numberOfFlowPoints_Total a point-weighted mean later.
                    // Ranges with no new points add 0.
                    maneuver.error += errorPercent * maneuver.numberOfFlowPoints_Last
                    // Zeroing Last closes the maneuver, so its points are never weighted into
                    // error twice.
                    maneuver.numberOfFlowPoints_Last = 0 // Reset
                }
            } else {
                // Also reached when syringeVolume_cL is 0: the division then yields NaN or
                // Infinity, and the comparison above is false.
                for (maneuver in calibrationTable) {
                    // Last is added into Total together with every increment and is zeroed here,
                    // so Total cannot drop below 0. Progress already reported from these points is
                    // not taken back.
                    maneuver.numberOfFlowPoints_Total -= maneuver.numberOfFlowPoints_Last
                    maneuver.numberOfFlowPoints_Last = 0 // Reset
                }
            }
        }

        /**
         * True only when every range has at least the minimum points in both directions. insList
         * is indexed by expList's positions, so both lists must be the same length, as
         * setupCalibration builds them. Empty lists give true.
         */
        private fun isCalibrationComplete(
            expList: List<CalibrationManeuver>,
            insList: List<CalibrationManeuver>,
            calibrationMinPointsPerRange: Int
        ): Boolean {
            for (i in 0 until expList.size) {
                if (expList[i].numberOfFlowPoints_Total < calibrationMinPointsPerRange ||
                    insList[i].numberOfFlowPoints_Total < calibrationMinPointsPerRange
                ) {
                    return false
                }
            }
            return true
        }

        /**
         * For each direction, takes each range's point-weighted mean error (error / Total) and
         * averages these means over ranges that have points. The result is rounded to two
         * decimals; a direction with no points gets 0.
         */
        private fun getCalibrationResults(
            calibrationInfo: CalibrationInfo,
            expList: List<CalibrationManeuver>,
            inspList: List<CalibrationManeuver>
        ): CalibrationResult {
            // Expiration calculations
            val expCalibrationResults: MutableMap<CalibrationEnums.CalibrationRange, Double> = mutableMapOf()
            var averageErrorExp = 0.0
            var calibrationResultExp = 0
            // Ranges with no points are skipped. Each populated range counts equally in the
            // average, whatever its point count.
            for (maneuver in expList) {
                if (maneuver.numberOfFlowPoints_Total > 0) {
                    val curError = (maneuver.error / maneuver.numberOfFlowPoints_Total)
                    averageErrorExp += curError

                    // Corrected range volume in litres: 300 cL with -6.67% gives 280 cL, stored as
                    // 2.8.
                    expCalibrationResults[maneuver.range] =
                        String.format(Locale.US, "%.2f", calibrationInfo.syringeVolume_cL * (1 + curError / 100.0) / 100.0).toDouble()

                    calibrationResultExp++
                }
            }

            // (averageErrorExp * 100).toInt() in order to avoid decimal places.
            if (calibrationResultExp > 0) {
                averageErrorExp =
                    String.format(Locale.US, "%.2f", averageErrorExp / calibrationResultExp).toDouble()
                // The mean is rounded to 2 decimals, then scaled and rounded. For example,
                // -4.333 becomes -4.33 and then -433. It is divided back by 100 at the end.
                averageErrorExp = (averageErrorExp * 100).roundToInt().toDouble()
            } else
                averageErrorExp = 0.0

            // Inspiration calculations
            val insCalibrationResults: MutableMap<CalibrationEnums.CalibrationRange, Double> = mutableMapOf()
            // Same calculation as the expiratory side, on the inspiratory table.
            var averageErrorIns = 0.0
            var calibrationResultIns = 0
            for (maneuver in inspList) {
                if (maneuver.numberOfFlowPoints_Total > 0) {
                    val curError = (maneuver.error / maneuver.numberOfFlowPoints_Total)
                    averageErrorIns += curError

                    insCalibrationResults[maneuver.range] =
                        String.format(Locale.US, "%.2f", calibrationInfo.syringeVolume_cL * (1 + curError / 100.0) / 100.0).toDouble()

                    calibrationResultIns++
                }
            }

            if (calibrationResultIns > 0) {
                averageErrorIns =
                    String.format(Locale.US, "%.2f", averageErrorIns / calibrationResultIns).toDouble()
                averageErrorIns = (averageErrorIns * 100).roundToInt().toDouble()
            } else
                averageErrorIns = 0.0

            // Divides the scaled integers back, e.g. -433 becomes -4.33. The values already had
            // two decimals, so this only restores the scale.
            averageErrorExp =
                String.format(Locale.US, "%.2f", averageErrorExp / 100.0).toDouble()
            averageErrorIns =
                String.format(Locale.US, "%.2f", averageErrorIns / 100.0).toDouble()
            Logger.i("Calibration", "Calibration results - Inspiration: $averageErrorIns% | Expiration: $averageErrorExp%")
            // Constructor order is expiration error first, then inspiration.
            return CalibrationResult(averageErrorExp, averageErrorIns)
        }

        /**
         * Resets all calibration state for a new session and builds both range tables. It must run
         * before parseCalibrationRealTimeData: an empty table matches no range, and stopTest needs
         * the stored context. syringeVolume is in litres, so 3 becomes 300 cL.
         */
        fun setupCalibration(context: Context, syringeVolume: Int) {
            appContext = context
            // Each range is [low, high]. Neighbours share 400 and 800, which getCalibrationRange
            // assigns to the lower range.
            val calibrationRanges = mapOf(
                CalibrationEnums.CalibrationRange.Slow to listOf(
                    50,
                    400
                ),
                CalibrationEnums.CalibrationRange.Medium to listOf(
                    400,
                    800
                ),
                CalibrationEnums.CalibrationRange.Fast to listOf(
                    800,
                    1200
                )
            )
            calibrationMinPointsPerRange = 40
            // This replaces all per-range counters and errors, and the next flow sample starts the
            // running volume again. The progression fields are kept.
            calibrationInfo = CalibrationInfo()
            isFirstPackage = true
            calibrationInfo.calibrationExpTable =
                mutableListOf<CalibrationManeuver>()
            calibrationInfo.calibrationInsTable =
                mutableListOf<CalibrationManeuver>()
            // Keeps the listed values. rangeThresholds_cL below holds them times 100, e.g. Slow
            // becomes 5000..40000.
            calibrationInfo.rangeThresholds_L = calibrationRanges.toMutableMap()
            calibrationInfo.rangeThresholds_cL = mutableMapOf()
            calibrationInfo.endianness = MirEnums.Endianness.BigEndian
            // A range missing from the map would get an empty list, and entry.second[0] below
            // would then throw.
            for (range in CalibrationEnums.CalibrationRange.entries) {
                calibrationInfo.rangeThresholds_cL[range] =
                    calibrationRanges[range]?.map { it * 100 } ?: emptyList()
            }
            // Sorting by the enum key puts entries in the enum's order in both tables.
            // isCalibrationComplete needs that order to pair entries by index.
            calibrationInfo.rangeThresholds_cL.toList().sortedBy { it.first }.forEach { entry ->
                calibrationInfo.calibrationExpTable.add(
                    ExpCalibrationManeuver(
                        entry.first,
                        entry.second[0].toDouble(),
                        entry.second[1].toDouble()
                    )
                )
                calibrationInfo.calibrationInsTable.add(
                    InspCalibrationManeuver(
                        entry.first,
                        entry.second[0].toDouble(),
                        entry.second[1].toDouble()
                    )
                )
            }
            calibrationInfo.syringeVolume_cL = syringeVolume * 100.0
            // A maneuver whose volume is more than 15% away from the syringe volume is dropped.
            calibrationInfo.volumeChgThreshold = 15.0

            // The cap that parseInspirationOrExpirationCalibrationPacket compares maneuversCounter
            // against.
            calibrationInfo.maxNumOfManeuvers =
                20
            calibrationInfo.maneuversCounter = 0
            testLastEvent = MirEnums.TestEndMode.DeviceTimeout
            // Compared with the absolute averaged corrections when the completion status is
            // chosen.
            calibrationInfo.checkErrorThreshold =
                3.0
            calibrationInfo.correctionErrorThreshold =
                9.0
        }

        /**
         * Sends both corrections to the connected device with the stored context; does nothing
         * when no device is connected.
         */
        private fun setCalibrationCorrection(inspirationCorrection: Double, expirationCorrection: Double) {
            val mirDevice = DeviceManager.mirDevice
            if (mirDevice != null) {
                mirDevice.sendCalibrationCorrection(appContext!!, inspirationCorrection, expirationCorrection)
            }
        }
    }

}
