package com.zalsaren.mirsdk_android

/**
 * Interface for handling device discovery and connection events.
 */
interface DeviceManagerCallback {
    /**
     * Called for every device that is discovered during the scan.
     *
     * @param device Discovered [DeviceInfo] instance.
     */
    fun onDeviceDiscovered(device: DeviceInfo)

    /**
     * Called when the scanning process has finished.
     *
     * @param discoveredDevices Full list of all devices discovered during the scan.
     */
    fun onDiscoveryFinished(discoveredDevices: List<DeviceInfo>)

    /**
     * Called when a connection to the device has been successfully established.
     */
    fun onDeviceConnected(device: Device?)

    /**
     * Called when an attempt to connect to the device fails.
     */
    fun onDeviceConnectionFailed(deviceInfo: DeviceInfo)

    /**
     * Called when an existing connection to the device is lost.
     */
    fun onDeviceDisconnected(device: Device?)
}
