/*
 * Drives the device manager and connected devices against stub spirometers under Robolectric. It
 * checks discovery, connection, disconnection, battery reads, capabilities and the licence gate.
 * Each scenario begins with Sdk.beginBehindLicence. A stub Spirometer stands for the peripheral by
 * advertised name and address, and an Events listener collects what the manager reports.
 * Assertions on reported events come only after Sdk.idle or after discovery has been stopped.
 */
package com.zalsaren.mirsdk_android

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import com.zalsaren.mirsdk_android.DeviceUtility.hasDeviceCapability
import com.zalsaren.mirsdk_android.enums.DeviceType
import com.zalsaren.mirsdk_android.enums.MirEnums.CommandsSpbII
import com.zalsaren.mirsdk_android.enums.MirEnums.Feature
import com.zalsaren.mirsdk_android.enums.MirEnums.TurbineType
import com.zalsaren.mirsdk_android.mirlicense.MirLicense
import com.zalsaren.mirsdk_android.spirobank_II.Spirobank2SmartDevice
import com.zalsaren.mirsdk_android.spirobank_smartone.SmartOneDevice
import com.zalsaren.mirsdk_android.stubs.Spirometer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ConnectionTest {

    /**
     * Only the Spirobank II address passes the type filter, and its second advertisement adds
     * nothing. So discovered holds one entry, and finished receives exactly that list once, when
     * discovery stops.
     */
    @Test
    fun discoveryKeepsFilteredTypesOncePerAddress() {
        Sdk.beginBehindLicence()
        val kept = Spirometer("BK-013-A1-123456", "00:11:22:33:44:01")
        val other = Spirometer("SO-008-654321", "00:11:22:33:44:02")
        val events = Events()
        val manager = DeviceManager.getInstance(Sdk.context, events)

        // The filter given here is why the SmartOne stub's advertisement is never reported.
        manager.startDiscovery(arrayOf(DeviceType.SPIROBANK_2))
        kept.advertise()
        other.advertise()
        kept.advertise()
        manager.stopDiscovery()

        assertEquals(listOf("00:11:22:33:44:01"), events.discovered.map { it.address })
        assertEquals(DeviceType.SPIROBANK_2, events.discovered.single().deviceType)
        assertEquals(listOf(events.discovered.toList()), events.finished)
    }

    /**
     * The advertised name picks the class: a "BK" name builds a Spirobank2SmartDevice and an "SO"
     * name a SmartOneDevice. Each device exposes the volume step, versions, model number and
     * battery level the stub serves.
     */
    @Test
    fun connectingBuildsTheDeviceOfItsTypeWithWhatItServes() {
        Sdk.beginBehindLicence()
        val spirobank = Sdk.connect(Spirometer("BK-013-A1-123456", volumeStepMl = 25, firmware = "2.1", software = "3.6", modelNumber = "B2", battery = 77))
        assertTrue(spirobank is Spirobank2SmartDevice)
        assertEquals(25, spirobank.volumeStep)
        assertEquals("3.6", spirobank.softwareVersion)
        // The stub's firmware value comes back as bluetoothVersion, and its software value as
        // softwareVersion.
        assertEquals("2.1", spirobank.bluetoothVersion)
        assertEquals("B2", spirobank.deviceInfo.modelNumber)
        assertEquals(77, spirobank.batteryLevel)

        Sdk.beginBehindLicence()
        val smartOne = Sdk.connect(Spirometer("SO-008-654321", "00:11:22:33:44:02", volumeStepMl = 10, modelNumber = "G1", battery = 50))
        assertTrue(smartOne is SmartOneDevice)
        assertEquals(10, smartOne.volumeStep)
        assertEquals("G1", smartOne.deviceInfo.modelNumber)
        assertEquals(50, smartOne.batteryLevel)

        // Connecting again with no disconnect between builds the device again.
        val events = Events()
        val again = Spirometer("SO-008-654321", "00:11:22:33:44:02")
        Sdk.connect(again, events)
        // This second connect goes straight through the manager to the same address, with no
        // disconnect first. The listener given to Sdk.connect still counts it, which gives two
        // connected events.
        DeviceManager.getInstance(Sdk.context).connect(Sdk.context, DeviceInfo(again.address, again.name))
        Sdk.idle()
        assertEquals(2, events.connected.size)
    }

    /**
     * Three ways a link can end each report the connected device: an explicit disconnect, the stub
     * dropping its link, and a Bluetooth STATE_OFF broadcast.
     */
    @Test
    fun disconnectAndBluetoothOffReportTheDevice() {
        Sdk.beginBehindLicence()
        val events = Events()
        val device = Sdk.connect(Spirometer("BK-013-A1-123456"), events)
        DeviceManager.getInstance(Sdk.context).disconnect()
        Sdk.idle()
        assertEquals(listOf(device), events.disconnected)

        Sdk.beginBehindLicence()
        val lost = Events()
        val spirometer = Spirometer("BK-013-A1-123456")
        val dropped = Sdk.connect(spirometer, lost)
        spirometer.dropLink()
        Sdk.idle()
        assertEquals(listOf(dropped), lost.disconnected)

        Sdk.beginBehindLicence()
        val listener = Events()
        val manager = DeviceManager.getInstance(Sdk.context, listener)
        val connected = Sdk.connect(Spirometer("SO-008-654321", "00:11:22:33:44:02"), listener)
        // Discovery is running when Bluetooth turns off. The check allows the device to be
        // reported more than once, but every report must be the very object that connect returned.
        manager.startDiscovery()
        Sdk.context.sendBroadcast(
            Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)
        )
        Sdk.idle()
        assertTrue(listener.disconnected.isNotEmpty())
        assertTrue(listener.disconnected.all { it === connected })
    }

    /**
     * The battery level is read again rather than kept from connection time. After the stub
     * changes it from 90 to 42, requestBatteryLevel followed by idle yields 42.
     */
    @Test
    fun batteryLevelIsReadAgainOnRequest() {
        Sdk.beginBehindLicence()
        val spirometer = Spirometer("BK-013-A1-123456", battery = 90)
        val device = Sdk.connect(spirometer)
        spirometer.setBattery(42)
        device.requestBatteryLevel(Sdk.context)
        Sdk.idle()
        assertEquals(42, device.batteryLevel)
    }

    /**
     * Capabilities depend on the device type and, for "SM" devices, on the software version.
     * Version 3.2 offers FVC without VC, while 3.3 offers FVC_PLUS and VC. SmartOne offers PEFFEV1
     * but not FVC, and Spirobank II offers MVV but not PEFFEV1.
     */
    @Test
    fun capabilitiesFollowTypeAndSoftwareVersion() {
        Sdk.beginBehindLicence()
        val smartOne = Sdk.connect(Spirometer("SO-008-654321"))
        assertTrue(smartOne.hasDeviceCapability(Feature.PEFFEV1))
        assertFalse(smartOne.hasDeviceCapability(Feature.FVC))

        Sdk.beginBehindLicence()
        val oldSmart = Sdk.connect(Spirometer("SM-009-111111", "00:11:22:33:44:03", software = "3.2"))
        assertTrue(oldSmart.hasDeviceCapability(Feature.FVC))
        assertFalse(oldSmart.hasDeviceCapability(Feature.VC))

        Sdk.beginBehindLicence()
        val newSmart = Sdk.connect(Spirometer("SM-009-111112", "00:11:22:33:44:04", software = "3.3"))
        assertTrue(newSmart.hasDeviceCapability(Feature.FVC_PLUS))
        assertTrue(newSmart.hasDeviceCapability(Feature.VC))

        Sdk.beginBehindLicence()
        val spirobank = Sdk.connect(Spirometer("BK-013-A1-123456"))
        assertTrue(spirobank.hasDeviceCapability(Feature.MVV))
        assertFalse(spirobank.hasDeviceCapability(Feature.PEFFEV1))
    }

    /**
     * With an invalid licence, discovery, connection and command sending each do nothing. Each
     * also logs MirLicense.invalidMessage under the DeviceManager tag, which is why exactly three
     * such entries are expected. The listener is also registered through setDeviceManagerCallback,
     * so it is set two ways.
     */
    @Test
    fun withoutLicenceNothingIsScannedConnectedOrSent() {
        Sdk.beginBehindLicence(valid = false)
        val spirometer = Spirometer("BK-013-A1-123456")
        val events = Events()
        val manager = DeviceManager.getInstance(Sdk.context, events)
        manager.setDeviceManagerCallback(events)

        manager.startDiscovery()
        spirometer.advertise()
        manager.connect(Sdk.context, DeviceInfo(spirometer.address, spirometer.name))
        Sdk.idle()
        // No frame reaches the stub, so its commands list stays empty.
        manager.sendCommandToDevice("00", null, DeviceType.SPIROBANK_2)

        assertTrue(events.discovered.isEmpty())
        assertTrue(events.connected.isEmpty())
        assertTrue(spirometer.commands.isEmpty())
        assertEquals(3, ShadowLog.getLogsForTag("DeviceManager").count { it.msg == MirLicense.invalidMessage })
    }

    /**
     * With a valid licence but no connection, sending a command logs a message containing "no
     * device is connected" under the DeviceManager tag.
     */
    @Test
    fun aCommandBeforeAnyConnectionIsNotSent() {
        Sdk.beginBehindLicence()
        val manager = DeviceManager.getInstance(Sdk.context, Events())
        manager.sendCommandToDevice(CommandsSpbII().COD_START_FVC, TurbineType.REUSABLE, DeviceType.SPIROBANK_2)
        assertTrue(ShadowLog.getLogsForTag("DeviceManager").any { it.msg.contains("no device is connected") })
    }
}
