/*
 * Abstract base for result holders, so every subclass must pass a DeviceInfo when constructed.
 */
package com.zalsaren.mirsdk_android.results

import com.zalsaren.mirsdk_android.DeviceInfo

abstract class Results(
    val deviceInfo: DeviceInfo
)
