/*
 * Holds PEF/FEV1 test values; each one stays at zero until it is set.
 */
package com.zalsaren.mirsdk_android.results

import com.zalsaren.mirsdk_android.DeviceInfo

class ResultsPefFev1(deviceInfo: DeviceInfo) : Results(deviceInfo) {
    var pef = 0.0f
    var fev1 = 0.0f
    var qualityCode = 0
    var eVol = 0.0f
    var pefTime = 0.0f
}
