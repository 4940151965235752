/*
 * Holds a VC test's values, which are filled in packet by packet after the first VC result code
 * creates the object; vtPoints stays null unless it is set.
 */
package com.zalsaren.mirsdk_android.results

import com.zalsaren.mirsdk_android.DeviceInfo
import com.zalsaren.mirsdk_android.points.VtPoint

class ResultsVc(deviceInfo: DeviceInfo) : Results(deviceInfo) {
    var evc = 0.0f
    var ivc = 0.0f
    var ic = 0.0f
    var irv = 0.0f
    var erv = 0.0f
    var tv = 0.0f
    var mv = 0.0f
    var rr = 0.0f
    var ti = 0.0f
    var te = 0.0f
    var tv_ti = 0.0f
    var ti_ttot = 0.0f
    var set_s = 0.0f
    var sit_s = 0.0f
    var qualityCode = 0
    var vtPoints: MutableList<VtPoint>? = null
}
