package com.zalsaren.mirsdk_android

/**
 * Every callback receives the Device it concerns, so one implementation can tell several devices
 * apart.
 */
interface DeviceCallback {
    /**
     * Called when the device reports that it is busy.
     *
     * @param device The busy [Device].
     */
    fun deviceIsBusy(device: Device)

    /**
     * Called when the testing procedure has begun.
     *
     * @param device The [Device] running the test.
     */
    fun testStarted(device: Device)

    /**
     * Called when the testing procedure has ended.
     *
     * @param device The [Device] that ran the test.
     */
    fun testStopped(device: Device)
}
