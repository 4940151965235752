/*
 * One immutable sample pairing a flow value with a volume value, compared by value.
 */
package com.zalsaren.mirsdk_android.points

data class FvPoint(
    val flow: Float,
    val volume: Float
)
