/*
 * Callback for a PEF/FEV1 test: live flow and volume per package, updated results and restarts.
 */
package com.zalsaren.mirsdk_android

import com.zalsaren.mirsdk_android.results.ResultsPefFev1

interface PefFev1DeviceCallback : DeviceCallback {
    fun resultsUpdated(resultsPefFev1: ResultsPefFev1)
    fun flowUpdated(device: Device?, flow: Float, volume: Float, isFirstPackage: Boolean)
    fun testRestarted(device: Device?)
}
