/*
 * One immutable sample of integer spo2, heart rate and signal readings.
 */
package com.zalsaren.mirsdk_android.points

data class OxiPoint(
    val spo2: Int,
    val heartRate: Int,
    val signal: Int
)
