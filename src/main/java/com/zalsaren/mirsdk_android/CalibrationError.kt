/*
 * Calibration error value built from two integers and an endianness; CalibrationInfo defaults it
 * to zeros, big-endian.
 */
package com.zalsaren.mirsdk_android

import com.zalsaren.mirsdk_android.enums.MirEnums

class CalibrationError(
    error1: Int,
    error2: Int,
    endianness: MirEnums.Endianness
)
