package com.zalsaren.mirsdk_android

import com.zalsaren.mirsdk_android.enums.CalibrationEnums
import com.zalsaren.mirsdk_android.enums.MirEnums

/**
 * A class that holds all the information regarding calibration.
 *
 * @property syringeVolume_cL Syringe volume for calibration in centiliters (1 cL = 10 cm^3).
 * @property FormerDeviceError Error related to calibration of a device.
 * @property rangeThresholds_L Calibration flow/volume thresholds for calibration ranges in Liters.
 * @property rangeThresholds_cL Calibration flow/volume thresholds for calibration ranges in centiLiters.
 * @property calibrationExpTable Exhalation calibration table.
 * @property calibrationInsTable Inhalation calibration table.
 * @property maneuversCounter Counter of the calibration maneuvers performed.
 * @property CalibrationTargetValue_cL Calibration target volume in centiliters.
 * @property maxNumOfManeuvers Max number of calibration maneuvers.
 * @property checkErrorThreshold Accepted maximal calibration error value in percents.
 * @property correctionErrorThreshold Accepted maximal correction error value in percents.
 * @property endianness Last used endianness mode for int conversion.
 */
class CalibrationInfo {

    /**
     * Every numeric setting here starts at zero except volumeChgThreshold, so each must be set
     * before use.
     */
    var syringeVolume_cL: Double = 0.0

    /**
     * Placeholder error built from zero codes, using the same BigEndian default as endianness
     * below.
     */
    var FormerDeviceError: CalibrationError = CalibrationError(0, 0, MirEnums.Endianness.BigEndian)

    /**
     * Both threshold maps start empty, so a lookup by range returns null until they are filled.
     */
    var rangeThresholds_L: MutableMap<CalibrationEnums.CalibrationRange, List<Int>> = mutableMapOf()

    var rangeThresholds_cL: MutableMap<CalibrationEnums.CalibrationRange, List<Int>> = mutableMapOf()

    var calibrationExpTable: MutableList<CalibrationManeuver> = mutableListOf()

    var calibrationInsTable: MutableList<CalibrationManeuver> = mutableListOf()

    var CalibrationTargetValue_cL: Double = 0.0

    var maxNumOfManeuvers: Int = 0

    var maneuversCounter: Int = 0

    /**
     * Defaults to 15.0, while the other thresholds default to 0.0.
     */
    var volumeChgThreshold: Double = 15.0

    var checkErrorThreshold: Double = 0.0

    var correctionErrorThreshold: Double = 0.0

    var endianness: MirEnums.Endianness = MirEnums.Endianness.BigEndian
}
