/*
 * One immutable sample holding flow, volume and time together as floats.
 */
package com.zalsaren.mirsdk_android.points

data class HrPoint(
    val flow: Float,
    val volume: Float,
    val time: Float
)
