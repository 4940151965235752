package com.zalsaren.mirsdk_android

/**
 * Calibration correction values.
 *
 * @property expirationCorrection Correction value for expiration.
 * @property inspirationCorrection Correction value for inspiration.
 */
data class CalibrationResult(
    var expirationCorrection: Double,
    var inspirationCorrection: Double,
)
