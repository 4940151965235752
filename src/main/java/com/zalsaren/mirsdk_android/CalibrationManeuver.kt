package com.zalsaren.mirsdk_android

import com.zalsaren.mirsdk_android.enums.CalibrationEnums

/**
 * A class used in [CalibrationInfo] calibration tables.
 *
 * @property Range Range of the maneuver.
 * @property RangeLowLimit Minimum resulting volume of the calibration maneuver [cL].
 * @property RangeUpperLimit Maximum resulting volume of this calibration maneuver [cL].
 * @property Error Error related with the calibration maneuver.
 * @property NumberOfFlowPoints_Last Number of last flow volume points.
 * @property NumberOfFlowPoints_Total Number of total flow points of the current calibration maneuver.
 */
open class CalibrationManeuver(
    val Range: CalibrationEnums.CalibrationRange,
    val RangeLowLimit: Double,
    val RangeUpperLimit: Double
) {
    /**
     * Range and limits are fixed at construction. Only these three fields change afterwards, and
     * each starts at zero.
     */
    var Error: Int = 0

    var NumberOfFlowPoints_Last: Int = 0

    var NumberOfFlowPoints_Total: Int = 0
}
