package com.zalsaren.mirsdk_android.enums

/** Enums related to internal mechanisms that ensure correct and precise breath acquisition by MIR spirometers. */
class CalibrationEnums{
    /** As for any mechanical devices, MIR spirometers can lose their precision in measuring air volume after intense use, or after several months of use. This parameter store the internal state of the auto calibration algorithm */
    enum class CalibrationStatus(val value: Int){
        /**
         * value holds the integer code for each status.
         */
        PASS(0),
        FAIL(1),
        NEEDS_CALIBRATION(2)
    }

    /** This status is used for the pressure sensor used in Smart series spirometers. It guarantees that the user blows or inhales with the right speed, by detected and blow/inhalation in a speed range. */
    enum class CalibrationRange(val value: Int){
        Slow(0),
        Medium(1),
        Fast(2);

        companion object {
            /**
             * Returns null for any code outside 0 to 2.
             */
            fun fromInt(value: Int) = CalibrationRange.entries.find { it.value == value }
        }
    }

    /** Direction of the air flow. */
    enum class FlowDirection (value: Int){
        None(0),
        Expiring(1),
        Inspiring(2)
    }
}
