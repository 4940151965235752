package com.zalsaren.mirsdk_android

import com.zalsaren.mirsdk_android.enums.CalibrationEnums

/**
 * A class used in [CalibrationInfo] calibration tables.
 *
 * @property range Range of the maneuver.
 * @property rangeLowLimit Minimum resulting volume of the calibration maneuver [cL].
 * @property rangeUpperLimit Maximum resulting volume of this calibration maneuver [cL].
 * @property error Error related with the calibration maneuver.
 * @property numberOfFlowPoints_Last Number of last flow volume points.
 * @property numberOfFlowPoints_Total Number of total flow points of the current calibration maneuver.
 */
open class CalibrationManeuver(
    val range: CalibrationEnums.CalibrationRange,
    val rangeLowLimit: Double,
    val rangeUpperLimit: Double
) {
    /**
     * Range and limits are fixed at construction. Only these three fields change afterwards, and
     * each starts at zero.
     */
    var error: Double = 0.0

    var numberOfFlowPoints_Last: Int = 0

    var numberOfFlowPoints_Total: Int = 0
}
