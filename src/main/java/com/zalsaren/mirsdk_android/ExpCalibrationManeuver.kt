/*
 * A CalibrationManeuver subtype that passes range and both limits unchanged to its parent.
 */
package com.zalsaren.mirsdk_android

import com.zalsaren.mirsdk_android.enums.CalibrationEnums

class ExpCalibrationManeuver(range: CalibrationEnums.CalibrationRange, lowLimit: Double, upperLimit: Double) :
    CalibrationManeuver(range, lowLimit, upperLimit)
