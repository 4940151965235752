/*
 * Shows a code in binary, zero-padded to at least 16 digits and grouped in fours: 5 gives 0000
 * 0000 0000 0101.
 */
package com.zalsaren.mirsdk_android.utils

object QualityCodeUtility {

    fun getReadableBitString(qualityCode: Int): String {
        return Integer.toBinaryString(qualityCode)
            .padStart(16, '0')
            .chunked(4)
            .joinToString(" ")
    }

}
