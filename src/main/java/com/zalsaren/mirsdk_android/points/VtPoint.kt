/*
 * One immutable volume-over-time sample, with equality and copy coming from the data class.
 */
package com.zalsaren.mirsdk_android.points

data class VtPoint(
    val volume: Float,
    val time: Float
)
