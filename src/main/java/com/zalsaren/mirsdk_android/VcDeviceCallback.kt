/*
 * Adds to DeviceCallback the events of a VC test: live volume samples over time, milestones
 * reached, and updated ResultsVc.
 */
package com.zalsaren.mirsdk_android

import com.zalsaren.mirsdk_android.results.ResultsVc

interface VcDeviceCallback : DeviceCallback {
	fun volumeUpdated(device: Device, volume: Float, time: Float)
	fun expiratoryTimeReached()
	fun plateauReached()
	fun ventilatoryProfilePerformed()
	fun resultsUpdated(resultsVc: ResultsVc)
}
