package com.zalsaren.mirsdk_android

import java.util.UUID

/**
 * @suppress
 * UUID for Outgoing Characteristic
 */
internal val UUID_OUTGOING: UUID = UUID.fromString("92b403f0-b665-11e3-a5e2-0800200c9a66")

/**
 * @suppress
 * UUID for Incoming Characteristic
 */
internal val UUID_INCOMING: UUID = UUID.fromString("7d32c0f0-bef5-11e3-b1b6-0800200c9a66")

/**
 * @suppress
 * UUID for Service
 */
internal val UUID_SERVICE: UUID = UUID.fromString("7f04f3f0-b665-11e3-a5e2-0800200c9a66")

/**
 * @suppress
 * UUID for Volume Step Characteristic
 */
internal val UUID_VOLUME_STEP: UUID = UUID.fromString("f9f84152-b667-11e3-a5e2-0800200c9a66")

/**
 * @suppress
 * UUID for Device Status Characteristic
 */
internal val UUID_DEVICE_STATUS: UUID = UUID.fromString("2d417c80-b667-11e3-a5e2-0800200c9a66")

/**
 * @suppress
 * UUID for Service of Device Information
 */
internal val UUID_SERVICE_INFO: UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb")

/**
 * @suppress
 * UUID for Firmware Version Characteristic
 */
internal val UUID_FIRMWARE_VERSION: UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb")

/**
 * @suppress
 * UUID for Software Version Characteristic
 */
internal val UUID_SOFTWARE_VERSION: UUID = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb")

/**
 * @suppress
 * UUID for Model Number Characteristic
 */
internal val UUID_MODEL_NUMBER: UUID = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb")

/**
 * @suppress
 * UUID for Service of Device Battery
 */
internal val UUID_SERVICE_BATTERY: UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb")

/**
 * @suppress
 * UUID for Battery Characteristic
 */
internal val UUID_BATTERY: UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb")

/**
 * @suppress
 * Max length in bytes for a firmware chunk
 */
private const val FIRMWARE_CHUNK_SIZE = 16

/**
 * @suppress
 * Expected timeout value in milliseconds for the update start procedure
 */
private const val UPDATE_START_TIMEOUT = 10000

/**
 * @suppress
 * Expected timeout value in milliseconds for command acknowledgment
 */
private const val UPDATE_ACK_TIMEOUT = 7000

/**
 * @suppress
 * Max length in bytes for a firmware page
 */
private const val FIRMWARE_PAGE_SIZE = 128

/**
 * @suppress
 * Expected length in bytes for a new frame
 */
private const val FRAME_LENGTH = 18
