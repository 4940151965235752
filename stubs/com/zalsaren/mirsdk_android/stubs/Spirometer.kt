/*
 * STAND-IN for a MIR spirometer (a device: not rebuilt). On Robolectric's Bluetooth shadows it
 * advertises under the name it is given, serves the GATT services that DeviceManager looks for,
 * answers reads with the values set on the characteristics, keeps every command written to it and
 * sends the notifications a test gives it. It computes nothing a parser should.
 */
package com.zalsaren.mirsdk_android.stubs

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import com.zalsaren.mirsdk_android.UUID_BATTERY
import com.zalsaren.mirsdk_android.UUID_DEVICE_STATUS
import com.zalsaren.mirsdk_android.UUID_FIRMWARE_VERSION
import com.zalsaren.mirsdk_android.UUID_INCOMING
import com.zalsaren.mirsdk_android.UUID_MODEL_NUMBER
import com.zalsaren.mirsdk_android.UUID_OUTGOING
import com.zalsaren.mirsdk_android.UUID_SERVICE
import com.zalsaren.mirsdk_android.UUID_SERVICE_BATTERY
import com.zalsaren.mirsdk_android.UUID_SERVICE_INFO
import com.zalsaren.mirsdk_android.UUID_SOFTWARE_VERSION
import com.zalsaren.mirsdk_android.UUID_VOLUME_STEP
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothGatt

class Spirometer(
    val name: String,
    val address: String = "00:11:22:33:44:55",
    volumeStepMl: Int = 25,
    firmware: String = "1.0",
    software: String = "3.4",
    modelNumber: String = "B2",
    battery: Int = 80,
) {
    private val main = Handler(Looper.getMainLooper())
    private lateinit var gatt: BluetoothGatt
    private lateinit var client: BluetoothGattCallback

    /** Every command written to the outgoing characteristic, in order. */
    val commands = mutableListOf<ByteArray>()

    /** What the device does with a command once it has kept it; a test sets it to answer. */
    var onCommand: (ByteArray) -> Unit = {}

    private val incoming = characteristic(UUID_INCOMING, BluetoothGattCharacteristic.PROPERTY_NOTIFY).apply {
        addDescriptor(BluetoothGattDescriptor(CLIENT_CONFIGURATION, BluetoothGattDescriptor.PERMISSION_WRITE))
    }
    private val outgoing = characteristic(UUID_OUTGOING, BluetoothGattCharacteristic.PROPERTY_WRITE)
    private val batteryLevel = readable(UUID_BATTERY, byteArrayOf(battery.toByte()))

    private val services = listOf(
        BluetoothGattService(UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            addCharacteristic(incoming)
            addCharacteristic(outgoing)
            addCharacteristic(readable(UUID_VOLUME_STEP, byteArrayOf(volumeStepMl.toByte())))
            addCharacteristic(readable(UUID_DEVICE_STATUS, byteArrayOf(0x00, 0x81.toByte()))) // ready
        },
        BluetoothGattService(UUID_SERVICE_INFO, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            addCharacteristic(readable(UUID_FIRMWARE_VERSION, firmware.toByteArray()))
            addCharacteristic(readable(UUID_SOFTWARE_VERSION, software.toByteArray()))
            addCharacteristic(readable(UUID_MODEL_NUMBER, modelNumber.toByteArray()))
        },
        BluetoothGattService(UUID_SERVICE_BATTERY, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            addCharacteristic(batteryLevel)
        },
    )

    private val device: BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).also { device ->
        shadowOf(device).setName(name)
        // A connection request opens a new GATT on which the device answers.
        shadowOf(device).setGattConnectionInterceptor { gatt -> serve(gatt) }
    }

    /** Sends one advertisement to every scan that is running and whose filters let it through. */
    fun advertise() {
        val uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(UUID_SERVICE.leastSignificantBits).putLong(UUID_SERVICE.mostSignificantBits).array()
        val nameBytes = name.toByteArray()
        val record = ScanRecord.parseFromBytes(
            byteArrayOf(17, 0x07) + uuid + byteArrayOf((nameBytes.size + 1).toByte(), 0x09) + nameBytes
        )
        // Signal strength is fixed at -60, and every match comes as CALLBACK_TYPE_ALL_MATCHES
        // whatever the scan's settings, whereas a real scan reports the strength it measured and
        // honours its callback type.
        val result = ScanResult(device, record, -60, System.nanoTime())
        val scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
        for (scan in scanner.activeScans) {
            if (scan.scanFilters().isEmpty() || scan.scanFilters().any { it.matches(result) }) {
                // The result reaches the callback at once, on the caller's thread, before
                // advertise returns, whereas Android's scanner calls scan callbacks later through
                // the main looper.
                scan.scanCallback()?.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result)
            }
        }
    }

    /** Sends a notification on the incoming characteristic, as the device does. */
    fun notify(frame: ByteArray) {
        @Suppress("DEPRECATION")
        incoming.value = frame
        // The client hears of the change at once, on the calling thread and inside notify, and
        // even after its GATT is closed. On Android, notifications reach the callback later on a
        // binder thread and stop once the GATT is closed.
        client.onCharacteristicChanged(gatt, incoming, frame)
    }

    /**
     * Answers as the device's loader, with short replies closed by the XOR of their bytes: the
     * start and each chunk with a chunk ACK, the last chunk of a page with a page ACK, each page
     * header with a page-header ACK. [answer] may put another reply in place of one, or none.
     */
    fun answerAsLoader(answer: (command: ByteArray, ack: ByteArray?) -> ByteArray? = { _, ack -> ack }) {
        onCommand = { command ->
            val ack = when (command[0].toInt()) {
                0x00 -> if (command[1] == 0x80.toByte()) byteArrayOf(0x06, 0xFF.toByte()) else null
                0x09 -> byteArrayOf(0x06, 0x00)
                in 1..7, 0x0A -> byteArrayOf(0x06, 0xFF.toByte())
                8 -> byteArrayOf(0x06, 0x06)
                else -> null
            }
            answer(command, ack)?.let { notify(loaderReply(*it)) }
        }
    }

    fun setBattery(level: Int) {
        @Suppress("DEPRECATION")
        batteryLevel.value = byteArrayOf(level.toByte())
    }

    /** The link drops, as when the device is switched off. */
    fun dropLink() {
        shadowOf(gatt).notifyDisconnection(address)
    }

    private fun serve(newGatt: BluetoothGatt) {
        gatt = newGatt
        val shadow: ShadowBluetoothGatt = shadowOf(newGatt)
        client = shadow.gattCallback
        services.forEach { shadow.addDiscoverableService(it) }
        // A real stack answers later, on its own thread: every answer comes through the main
        // looper after the call that asked for it has returned, and none to a closed client.
        fun post(answer: () -> Unit) = main.post { if (!shadow.isClosed) answer() }
        shadow.gattCallback = object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                post { client.onConnectionStateChange(gatt, status, newState) }
            }

            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                post { client.onServicesDiscovered(gatt, status) }
            }

            override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
                post { client.onDescriptorWrite(gatt, descriptor, status) }
            }

            override fun onCharacteristicRead(
                gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int
            ) {
                val copy = value.copyOf()
                post { client.onCharacteristicRead(gatt, characteristic, copy, status) }
            }

            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                @Suppress("DEPRECATION")
                val command = characteristic.value.copyOf()
                if (characteristic.uuid == UUID_OUTGOING) {
                    commands.add(command)
                }
                post {
                    client.onCharacteristicWrite(gatt, characteristic, status)
                    if (characteristic.uuid == UUID_OUTGOING) onCommand(command)
                }
            }
        }
        main.post { shadow.notifyConnection(address) }
    }

    private fun characteristic(uuid: UUID, property: Int) = BluetoothGattCharacteristic(
        uuid, property, BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
    )

    @Suppress("DEPRECATION")
    private fun readable(uuid: UUID, value: ByteArray) =
        characteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ).apply { this.value = value }

    companion object {
        private val CLIENT_CONFIGURATION: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        private fun loaderReply(vararg bytes: Byte): ByteArray = bytes + bytes.fold(0) { x, b -> x xor b.toInt() }.toByte()

        /**
         * An 18-byte frame as the device sends it: [1] code, [2..3] packet number, [4] payload
         * length, payload from [5], [17] the low byte of the sum of [0..16].
         */
        fun frame(code: Int, packet: Int, vararg payload: Int): ByteArray {
            val frame = ByteArray(18)
            frame[1] = code.toByte()
            frame[2] = (packet shr 8).toByte()
            frame[3] = packet.toByte()
            frame[4] = payload.size.toByte()
            payload.forEachIndexed { i, b -> frame[5 + i] = b.toByte() }
            frame[17] = frame.take(17).sumOf { it.toInt() and 0xFF }.toByte()
            return frame
        }
    }
}
