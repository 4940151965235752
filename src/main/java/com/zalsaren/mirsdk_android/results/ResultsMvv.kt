/*
 * Holds an MVV test's result value and an optional list of volume-time points.
 */
package com.zalsaren.mirsdk_android.results

import com.zalsaren.mirsdk_android.DeviceInfo
import com.zalsaren.mirsdk_android.points.VtPoint

class ResultsMvv(deviceInfo: DeviceInfo) : Results(deviceInfo) {
    var mvv = 0.0f
    var vtPoints: MutableList<VtPoint>? = null
}
