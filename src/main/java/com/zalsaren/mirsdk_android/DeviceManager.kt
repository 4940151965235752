/*
 * Manages a spirometer over Bluetooth LE: it scans for devices that advertise one service,
 * connects over GATT, reads device information into a cached device object, sends checksummed
 * commands and streams firmware images in acknowledged frames. Scan results go to
 * discoveredDevices and the listener. After a connection, service discovery stores the
 * characteristics and queues reads, which the read callbacks issue one at a time until a
 * Spirobank2SmartDevice or SmartOneDevice can be built and reported through deviceManagerCallback.
 * Connection state lives in companion fields shared by all instances, and getInstance hands out
 * one weakly held instance. Notifications go to a parser chosen by device type. During an update
 * they are also passed to a main-thread handler that answers each acknowledgement with the next
 * 18-byte frame, guarded by a start timeout and an acknowledgement timeout.
 */
package com.zalsaren.mirsdk_android

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.ParcelUuid

import com.zalsaren.mirsdk_android.enums.DeviceType
import com.zalsaren.mirsdk_android.enums.MirEnums
import com.zalsaren.mirsdk_android.mirlicense.MirLicense
import com.zalsaren.mirsdk_android.spirobank_II.Parser
import com.zalsaren.mirsdk_android.spirobank_II.Spirobank2SmartDevice
import com.zalsaren.mirsdk_android.spirobank_smartone.SmartOneDevice
import com.zalsaren.mirsdk_android.utils.Logger

import java.io.ByteArrayOutputStream
import java.lang.ref.WeakReference
import java.util.Queue
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The listener receives discovery results and the Bluetooth-off notice, while connection and
 * disconnection events go to the separate deviceManagerCallback. The adapter is looked up once in
 * init and again in startDiscovery if it is still null then.
 */
class DeviceManager(private val context: Context, private val listener: DeviceManagerCallback?) {
    private val logTag: String = "DeviceManager"

    /**
     * Devices seen in the current scan, one entry per address; cleared each time startDiscovery
     * starts a scan and handed whole to onDiscoveryFinished.
     */
    private val discoveredDevices = mutableListOf<DeviceInfo>()
    /**
     * Name filter for scan results; null lets through every device that advertises UUID_SERVICE.
     */
    private var currentDeviceFilter: Array<DeviceType>? = null
    private var bluetoothAdapter: BluetoothAdapter? = null
    private var bluetoothStateReceiver: BroadcastReceiver? = null
    /**
     * True while a queued read has been issued and its callback has not yet moved on; volatile
     * because the polling loop in isDeviceReady() reads it on the caller's thread while GATT
     * callbacks write it.
     */
    @Volatile
    private var isReadingCharacteristic = false
    /**
     * Pending characteristic reads. The Android GATT client serves one request at a time, so reads
     * wait here and readNextCharacteristic issues them one by one; the concurrent queue lets
     * callers and GATT callbacks add and poll from different threads.
     */
    private val characteristicQueue: Queue<BluetoothGattCharacteristic> = ConcurrentLinkedQueue()

    /**
     * These are assigned only in onServicesDiscovered; touching one before its characteristic has
     * been found throws UninitializedPropertyAccessException.
     */
    private lateinit var outgoingDataCharacteristic: BluetoothGattCharacteristic
    private lateinit var incomingDataCharacteristic: BluetoothGattCharacteristic
    private lateinit var stepCountVolumeCharacteristic: BluetoothGattCharacteristic
    private lateinit var deviceStatusCharacteristic: BluetoothGattCharacteristic
    private lateinit var firmwareVersionCharacteristic: BluetoothGattCharacteristic
    private lateinit var softwareVersionCharacteristic: BluetoothGattCharacteristic
    private lateinit var modelNumberCharacteristic: BluetoothGattCharacteristic
    private lateinit var batteryLevelCharacteristic: BluetoothGattCharacteristic
    /**
     * The open GATT client, set by connect and cleared by connect and disconnect; each read and
     * write goes through it and is skipped while it is null.
     */
    private var bluetoothGatt: BluetoothGatt? = null

    /**
     * Firmware transfer state: the image padded to whole pages, the update status, and the byte
     * offset of the chunk being sent, which starts one chunk below zero so the first advance lands
     * on 0.
     */
    private var firmwareUpdateData: ByteArray? = null
    private var firmwareUpdateStatus: MirEnums.UpdateStatus? = null
    private var firmwareUpdateDataCursor: Int? = null

    /**
     * Fires UPDATE_START_TIMEOUT ms after the start command unless a ChunkACK removes it first; it
     * only marks the update as failed and reports progress 0, without writing anything to the
     * device.
     */
    private val hStartUpdateTimeOut = Handler(Looper.getMainLooper())
    private val rStartUpdateTimeOut = Runnable {
        firmwareUpdateStatus = MirEnums.UpdateStatus.UpdateError
        mirDevice?.softwareUpdateProgress(
            0,
            MirEnums.UpdateStatus.UpdateError,
            "Update start timed out"
        )
    }

    /**
     * Re-armed after each valid reply while the update is in progress, so it fires only when
     * UPDATE_ACK_TIMEOUT ms pass with no valid reply; it then writes the abort frame and reports
     * the failure with the progress reached.
     */
    private val hAckTimeOut = Handler(Looper.getMainLooper())
    private val rAckTimeOut = Runnable {
        val transferAbortFrame: ByteArray = updateTimedOut()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bluetoothGatt?.writeCharacteristic(
                outgoingDataCharacteristic,
                transferAbortFrame,
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            )
        } else {
            @Suppress("DEPRECATION")
            outgoingDataCharacteristic.setValue(transferAbortFrame)
            outgoingDataCharacteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            @Suppress("DEPRECATION")
            bluetoothGatt?.writeCharacteristic(
                outgoingDataCharacteristic
            )
        }
        firmwareUpdateStatus = MirEnums.UpdateStatus.UpdateError
        mirDevice?.softwareUpdateProgress(
            getFirmwareUpdateProgress(),
            firmwareUpdateStatus!!,
            "Communication timed out"
        )
    }

    /**
     * Retry counters, reset by the matching ACK and by each new update. PageHeaderNAK counts
     * against chunkRetries but is capped by MAX_PAGE_RETRY.
     */
    private var chunkRetries = 0
    private var pageRetries = 0
    private val MAX_CHUNK_RETRY = 5
    private val MAX_PAGE_RETRY = 5

    /**
     * Values read from the device, keyed by characteristic UUID: Ints for volume step and battery,
     * Strings for the two versions and the model number, a Boolean for the ready bit. Cleared when
     * reads start arriving from a new address.
     */
    private val characteristicValues = mutableMapOf<UUID, Any?>()
    /**
     * The device object is built once all four of these are cached; model number and device status
     * are read but not waited for.
     */
    private val requiredUUIDs = setOf(
        UUID_VOLUME_STEP,
        UUID_FIRMWARE_VERSION,
        UUID_SOFTWARE_VERSION,
        UUID_BATTERY
    )
    private val readUUIDs = mutableSetOf<UUID>()

    /**
     * The ScanFilter set in startDiscovery limits results to advertisers of UUID_SERVICE; this
     * callback then filters by name and drops repeats by address.
     */
    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val device = result.device
            // A missing name becomes an empty string, which must then pass the filter's matches
            // check like any other name.
            val deviceName = device.name ?: ""
            val deviceAddress = device.address
            val alreadyExists = discoveredDevices.any { it.address == deviceAddress }

            val deviceTypes = currentDeviceFilter
            if (deviceTypes != null) {
                // With a filter set, a device is kept if any listed type matches its name; an
                // empty filter array rejects every device.
                if (deviceTypes.none { it.matches(deviceName) }) {
                    return
                }
            }

            // A device already in the list is neither added nor reported again, even if its signal
            // strength changes.
            if (!alreadyExists) {
                val deviceInfo = DeviceInfo(device.address, deviceName)
                Logger.d(
                    logTag,
                    "startDiscovery() - Device found: ${deviceInfo.name} - $deviceName - ${deviceInfo.address} (RSSI ${result.rssi} dBm)"
                )
                discoveredDevices.add(deviceInfo)
                listener?.onDeviceDiscovered(deviceInfo)
            }
        }

        override fun onScanFailed(errorCode: Int) {
            Logger.w(logTag, "startDiscovery() - Scan failed, error code: $errorCode .")
            // Only the flag is cleared; the listener is not told, and the caller must start
            // discovery again.
            isDiscovering = false
        }
    }

    /**
     * GATT events arrive on a Bluetooth callback thread rather than the main thread, which is why
     * the read queue and flags tolerate concurrent use and firmware replies are handed to a
     * main-thread Handler.
     */
    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    Logger.d(logTag, "onConnectionStateChange() - STATE_CONNECTED")
                    // Service discovery starts the characteristic setup and the read chain;
                    // connectedDevice is recorded at the same moment.
                    gatt?.discoverServices()
                    connectedDevice = gatt?.device
                }

                BluetoothProfile.STATE_DISCONNECTED -> {
                    Logger.d(logTag, "onConnectionStateChange() - STATE_DISCONNECTED")
                    // deviceManagerCallback is lateinit, so setDeviceManagerCallback must have
                    // been called before any disconnect, or this line throws. disconnect() does
                    // not close the client itself, so the client is closed here once the link is
                    // down.
                    deviceManagerCallback.onDeviceDisconnected(mirDevice)
                    gatt?.close()
                    // With the shared state cleared, the next connection rebuilds its device
                    // object from fresh reads.
                    mirDevice = null
                    connectedDevice = null
                    connectedDeviceInfo = null
                    connectedDeviceAddress = null
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            super.onServicesDiscovered(gatt, status)
            // After a failed discovery no characteristic is assigned and no read is queued.
            if (status == BluetoothGatt.GATT_SUCCESS && gatt != null) {
                gatt.services.forEach { service ->
                    when (service.uuid) {
                        UUID_SERVICE -> {
                            Logger.d(logTag, "onServicesDiscovered() - Found UUID_SERVICE service.")
                            service.characteristics.forEach { characteristic ->
                                when (characteristic.uuid) {
                                    UUID_OUTGOING -> {
                                        Logger.d(
                                            logTag,
                                            "onServicesDiscovered() - Found UUID_OUTGOING characteristic."
                                        )
                                        outgoingDataCharacteristic = characteristic
                                    }

                                    UUID_INCOMING -> {
                                        Logger.d(
                                            logTag,
                                            "onServicesDiscovered() - Found UUID_INCOMING characteristic."
                                        )
                                        // Notifications on the incoming characteristic carry every
                                        // device reply. Turning them on needs both the local
                                        // setCharacteristicNotification and a write of
                                        // ENABLE_NOTIFICATION_VALUE to each descriptor, and the
                                        // successful descriptor write callback issues the first
                                        // queued read.
                                        incomingDataCharacteristic = characteristic
                                        gatt.setCharacteristicNotification(
                                            incomingDataCharacteristic,
                                            true
                                        )
                                        incomingDataCharacteristic.descriptors.forEach { descriptor ->
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                                // API 33 and later take the value in the call; older
                                                // versions need it stored on the descriptor object
                                                // before the write.
                                                bluetoothGatt?.writeDescriptor(
                                                    descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                                )
                                            } else {
                                                @Suppress("DEPRECATION")
                                                descriptor.value =
                                                    BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                                @Suppress("DEPRECATION")
                                                bluetoothGatt?.writeDescriptor(descriptor)
                                            }
                                        }
                                    }

                                    UUID_VOLUME_STEP -> {
                                        Logger.d(
                                            logTag,
                                            "onServicesDiscovered() - Found UUID_VOLUME_STEP characteristic."
                                        )
                                        stepCountVolumeCharacteristic = characteristic
                                        // Reads found during discovery are only queued; none is
                                        // issued until onDescriptorWrite or a later read callback
                                        // calls readNextCharacteristic.
                                        enqueueCharacteristicRead(stepCountVolumeCharacteristic)
                                    }

                                    UUID_DEVICE_STATUS -> {
                                        Logger.d(
                                            logTag,
                                            "onServicesDiscovered() - Found UUID_DEVICE_STATUS characteristic."
                                        )
                                        deviceStatusCharacteristic = characteristic
                                        enqueueCharacteristicRead(deviceStatusCharacteristic)
                                    }
                                }
                            }
                        }

                        UUID_SERVICE_INFO -> {
                            Logger.d(
                                logTag,
                                "onServicesDiscovered() - Found UUID_SERVICE_INFO service."
                            )
                            service.characteristics.forEach { characteristic ->
                                when (characteristic.uuid) {
                                    UUID_FIRMWARE_VERSION -> {
                                        Logger.d(
                                            logTag,
                                            "onServicesDiscovered() - Found UUID_FIRMWARE_VERSION characteristic."
                                        )
                                        firmwareVersionCharacteristic = characteristic
                                        enqueueCharacteristicRead(firmwareVersionCharacteristic)
                                    }

                                    UUID_SOFTWARE_VERSION -> {
                                        Logger.d(
                                            logTag,
                                            "onServicesDiscovered() - Found UUID_SOFTWARE_VERSION characteristic."
                                        )
                                        softwareVersionCharacteristic = characteristic
                                        enqueueCharacteristicRead(softwareVersionCharacteristic)
                                    }

                                    UUID_MODEL_NUMBER -> {
                                        Logger.d(
                                            logTag,
                                            "onServicesDiscovered() - Found UUID_MODEL_NUMBER characteristic."
                                        )
                                        modelNumberCharacteristic = characteristic
                                        enqueueCharacteristicRead(modelNumberCharacteristic)
                                    }
                                }
                            }
                        }

                        UUID_SERVICE_BATTERY -> {
                            Logger.d(
                                logTag,
                                "onServicesDiscovered() - Found UUID_SERVICE_BATTERY service."
                            )
                            service.characteristics.forEach { characteristic ->
                                when (characteristic.uuid) {
                                    UUID_BATTERY -> {
                                        Logger.d(
                                            logTag,
                                            "onServicesDiscovered() - Found UUID_BATTERY characteristic."
                                        )
                                        batteryLevelCharacteristic = characteristic
                                        enqueueCharacteristicRead(batteryLevelCharacteristic)
                                    }
                                }
                            }
                        }

                        else -> {
                            Logger.w(
                                logTag,
                                "onServicesDiscovered() - Unknown service: ${service.uuid}"
                            )
                        }
                    }
                }
            }
        }

        // Reads are handled in the overload that receives the value. On API 33 and later this
        // older form returns at once so that a read is not handled twice; below that it takes the
        // value from the characteristic object.
        @Deprecated("Deprecated in Java")
        override fun onCharacteristicRead(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            status: Int
        ) {
            super.onCharacteristicRead(gatt, characteristic, status)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return
            }

            @Suppress("DEPRECATION") val value = characteristic.value
            handleCharacteristicRead(gatt, characteristic, value, status)
        }

        override fun onCharacteristicRead(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            value: ByteArray,
            status: Int
        ) {
            super.onCharacteristicRead(gatt, characteristic, value, status)
            handleCharacteristicRead(gatt, characteristic, value, status)
        }

        // Caches each successful read and builds the device object once the required values are
        // in. Every path ends with exactly one readNextCharacteristic call, so the chain keeps
        // going whether or not the read succeeded.
        private fun handleCharacteristicRead(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            value: ByteArray,
            status: Int
        ) {
            val deviceAddress = gatt.device.address
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // A read from an address other than the last one seen belongs to a different
                // device, so its cached values and device object are dropped before the new value
                // is stored.
                if (connectedDeviceAddress != deviceAddress) {
                    connectedDeviceAddress = deviceAddress
                    mirDevice = null
                    characteristicValues.clear()
                    readUUIDs.clear()
                }
                when (characteristic.uuid) {
                    UUID_VOLUME_STEP -> {
                        // Only the first byte of the value is kept.
                        characteristicValues[UUID_VOLUME_STEP] = value[0].toInt()
                        Logger.d(
                            logTag,
                            "onCharacteristicRead() - UUID_VOLUME_STEP = ${characteristicValues[UUID_VOLUME_STEP]}"
                        )

                    }

                    UUID_FIRMWARE_VERSION -> {
                        characteristicValues[UUID_FIRMWARE_VERSION] = characteristic.getStringValue(0)
                        Logger.d(
                            logTag,
                            "onCharacteristicRead() - UUID_FIRMWARE_VERSION = ${characteristicValues[UUID_FIRMWARE_VERSION]}"
                        )

                    }

                    UUID_SOFTWARE_VERSION -> {
                        characteristicValues[UUID_SOFTWARE_VERSION] = characteristic.getStringValue(0)
                        Logger.d(
                            logTag,
                            "onCharacteristicRead() - UUID_SOFTWARE_VERSION = ${characteristicValues[UUID_SOFTWARE_VERSION]}"
                        )

                    }

                    UUID_MODEL_NUMBER -> {
                        characteristicValues[UUID_MODEL_NUMBER] = characteristic.getStringValue(0)
                        // The model number is also copied onto connectedDeviceInfo, the same
                        // object later passed to the device constructor, when that info is set.
                        connectedDeviceInfo?.modelNumber = characteristicValues[UUID_MODEL_NUMBER] as? String
                        Logger.d(
                            logTag,
                            "onCharacteristicRead() - UUID_MODEL_NUMBER = ${characteristicValues[UUID_MODEL_NUMBER]}"
                        )

                    }

                    UUID_DEVICE_STATUS -> {
                        // Ready is bit 7 of the second status byte: a second byte of 0x81 gives
                        // true, because 0x81 and 0x80 is 0x80, while 0x01 gives false.
                        characteristicValues[UUID_DEVICE_STATUS] =
                            ((value[1].toInt() and 0x80) != 0)
                        // This sets the companion flag that isDeviceReady() polls and
                        // readBatteryCharacteristic checks.
                        isDeviceReady = characteristicValues[UUID_DEVICE_STATUS] as Boolean
                        Logger.d(
                            logTag,
                            "onCharacteristicRead() - UUID_DEVICE_STATUS = ${characteristicValues[UUID_DEVICE_STATUS]}"
                        )

                    }

                    UUID_BATTERY -> {
                        // The battery level is the first byte; an existing device object is
                        // updated at once as well.
                        characteristicValues[UUID_BATTERY] = value[0].toInt()
                        if (mirDevice != null) {
                            mirDevice?.batteryLevel = value[0].toInt()
                        }
                        Logger.d(
                            logTag,
                            "onCharacteristicRead() - UUID_BATTERY = ${characteristicValues[UUID_BATTERY]}%"
                        )

                    }

                    else -> {
                        Logger.w(
                            logTag,
                            "onCharacteristicRead() - Couldn't read characteristic: ${characteristic.uuid}"
                        )
                    }
                }

                // The check is by presence, so a required read that failed keeps holding back
                // device creation, while later reads still drain the queue.
                val allRequiredVariablesAvailable = requiredUUIDs.all {
                    characteristicValues[it] != null
                }

                if (!allRequiredVariablesAvailable) {
                    readNextCharacteristic()
                    return
                } else if (mirDevice == null) {
                    Logger.d(
                        logTag,
                        "onCharacteristicRead() - All required variables are available and mirDevice is null. Creating mirDevice."
                    )
                    // Any type other than SPIROBANK_2, including a null type, builds a
                    // SmartOneDevice. connectedDeviceInfo must be non-null here, as connect sets
                    // it. The fallbacks of 0 and "-1" apply only if a cached value has an
                    // unexpected type.
                    if (connectedDeviceInfo?.deviceType == DeviceType.SPIROBANK_2) {
                        mirDevice = Spirobank2SmartDevice(
                            connectedDeviceInfo!!,
                            volumeStepML = characteristicValues[UUID_VOLUME_STEP] as? Int ?: 0,
                            softwareVersion = characteristicValues[UUID_SOFTWARE_VERSION] as? String
                                ?: "-1",
                            bluetoothVersion = characteristicValues[UUID_FIRMWARE_VERSION] as? String
                                ?: "-1",
                            batteryLevel = characteristicValues[UUID_BATTERY] as? Int ?: 0
                        )
                    } else {
                        mirDevice = SmartOneDevice(
                            connectedDeviceInfo!!,
                            volumeStepML = characteristicValues[UUID_VOLUME_STEP] as? Int ?: 0,
                            softwareVersion = characteristicValues[UUID_SOFTWARE_VERSION] as? String
                                ?: "-1",
                            bluetoothVersion = characteristicValues[UUID_FIRMWARE_VERSION] as? String
                                ?: "-1",
                            batteryLevel = characteristicValues[UUID_BATTERY] as? Int ?: 0
                        )
                    }
                    // Each device creation is recorded with the license under the advertised name.
                    // Because mirDevice is reset on disconnect and on an address change, this
                    // happens once per connection.
                    MirLicense.addUseOfDevice(
                        context,
                        mirDevice!!.deviceInfo.advertisementDataName
                    )
                    // onDeviceConnected fires here, after the required reads have finished, and
                    // not when the link first comes up.
                    deviceManagerCallback.onDeviceConnected(mirDevice)
                    connectedDeviceAddress = deviceAddress
                }
                // Once the device exists, this runs after every successful read, so the battery
                // level follows the last cached reading.
                if (mirDevice != null) {
                    mirDevice?.batteryLevel = characteristicValues[UUID_BATTERY] as? Int
                }
            }
            readNextCharacteristic()
        }

        // A successful write is followed 200 ms later by a read of the same characteristic. That
        // read comes back through handleCharacteristicRead, which then moves the queued reads
        // along; firmware frames go through this path too.
        override fun onCharacteristicWrite(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int
        ) {
            super.onCharacteristicWrite(gatt, characteristic, status)
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger.d(
                    logTag,
                    "onCharacteristicWrite() - Wrote to characteristic ${characteristic?.uuid} successfully."
                )
                // Read the characteristic back after a short delay.
                if (characteristic != null) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        bluetoothGatt?.readCharacteristic(
                            characteristic
                        )
                    }, 200)
                }
            } else {
                Logger.w(
                    logTag,
                    "onCharacteristicWrite() - Failed to send to characteristic ${characteristic?.uuid} ; status: $status"
                )
            }
        }

        override fun onDescriptorWrite(
            gatt: BluetoothGatt?,
            descriptor: BluetoothGattDescriptor?,
            status: Int
        ) {
            super.onDescriptorWrite(gatt, descriptor, status)
            val characteristicUuid = descriptor?.characteristic?.uuid
            // Only a successful descriptor write starts the read chain; after a failure no queued
            // read is issued until something else calls readNextCharacteristic.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger.d(
                    logTag,
                    "onDescriptorWrite() - Successfully wrote descriptor for $characteristicUuid"
                )
                readNextCharacteristic()
            } else {
                Logger.w(
                    logTag,
                    "onDescriptorWrite() - Failed to write descriptor for $characteristicUuid, status: $status"
                )
            }
        }

        // Same split as the read callbacks: below API 33 the value comes from the characteristic
        // object, and from API 33 on only the overload with the value argument does the work.
        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
        ) {
            super.onCharacteristicChanged(gatt, characteristic)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return
            }

            @Suppress("DEPRECATION") val value = characteristic.value
            handleCharacteristicChanged(gatt, characteristic, value)
        }

        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            value: ByteArray,
        ) {
            super.onCharacteristicChanged(gatt, characteristic, value)
            handleCharacteristicChanged(gatt, characteristic, value)
        }
    }

    /**
     * Bluetooth may be absent, in which case the adapter stays null and startDiscovery tries to
     * get it again.
     */
    init {
        val bluetoothManager =
            context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        bluetoothAdapter = bluetoothManager?.adapter
    }

    /**
     * For callers without a listener; discovery results and the Bluetooth-off notice are then not
     * reported to anyone.
     */
    constructor(context: Context) : this(context, null)

    /**
     * Starts a low-latency LE scan for advertisers of UUID_SERVICE, narrowed by the name filter if
     * one is given. The filter is stored even when the license check then stops the call. The
     * state receiver is registered once here and stays registered until stopDiscovery removes it.
     */
    fun startDiscovery(deviceFilter: Array<DeviceType>? = null) {
        currentDeviceFilter = deviceFilter

        if (!MirLicense.isValid) {
            Logger.w(logTag, MirLicense.invalidMessage)
            return
        }

        if (bluetoothAdapter == null) {
            val bluetoothManager =
                context.applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            bluetoothAdapter = bluetoothManager.adapter
            Logger.w(logTag, "startDiscovery() – Resetting the Bluetooth adapter: $bluetoothAdapter.")
        }

        val adapter = bluetoothAdapter
        if (adapter == null) {
            Logger.w(logTag, "startDiscovery() – Unable to initialize the Bluetooth adapter.")
            return
        }

        // The LE scanner is null while Bluetooth is turned off, so no scan can start then.
        val leScanner = adapter.bluetoothLeScanner
        if (leScanner == null) {
            Logger.w(logTag, "startDiscovery() – BluetoothLeScanner not available.")
            return
        }

        // The same callback object is reused for every scan, so a running scan is stopped before
        // the new one starts.
        if (isDiscovering) {
            leScanner.stopScan(scanCallback)
            isDiscovering = false
        }

        val filter = ScanFilter.Builder()
            .setServiceUuid(ParcelUuid(UUID_SERVICE))
            .build()
        val scanSettings = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .build()

        leScanner.startScan(listOf(filter), scanSettings, scanCallback)
        isDiscovering = true
        // Starting a scan resets the list of devices found.
        discoveredDevices.clear()
        Logger.d(logTag, "startDiscovery() – Bluetooth discovery started.")

        // The receiver acts only when Bluetooth turns off: it reports the current device to the
        // listener as disconnected and shuts the GATT client down.
        if (bluetoothStateReceiver == null) {
            bluetoothStateReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    if (intent?.action != BluetoothAdapter.ACTION_STATE_CHANGED) return
                    val state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR
                    )
                    if (state == BluetoothAdapter.STATE_OFF) {
                        Logger.w(logTag, "startDiscovery() – Bluetooth turned off.")
                        mirDevice?.let { listener?.onDeviceDisconnected(it) }
                        bluetoothGatt?.disconnect()
                        bluetoothGatt?.close()
                    }
                }
            }
            context.registerReceiver(
                bluetoothStateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
            )
        }
    }

    /**
     * Reports onDiscoveryFinished only when a scan was running, then removes the state receiver.
     * An early return on a missing adapter or scanner leaves the receiver registered.
     */
    fun stopDiscovery() {
        val adapter = bluetoothAdapter
        if (adapter == null) {
            Logger.w(logTag, "stopDiscovery() - Bluetooth adapter is null, cannot cancel discovery.")
            return
        }

        val leScanner = adapter.bluetoothLeScanner
        if (leScanner == null) {
            Logger.w(logTag, "stopDiscovery() - BluetoothLeScanner not available.")
            return
        }

        if (isDiscovering) {
            leScanner.stopScan(scanCallback)
            listener?.onDiscoveryFinished(discoveredDevices)
            isDiscovering = false
            Logger.d(logTag, "stopDiscovery() - Bluetooth scan stopped.")
        } else {
            Logger.w(logTag, "stopDiscovery() - No Bluetooth scan in progress.")
        }

        bluetoothStateReceiver?.let {
            try {
                context.unregisterReceiver(it)
                Logger.d(logTag, "stopDiscovery() - bluetoothStateReceiver unregistered.")
            } catch (e: IllegalArgumentException) {
                Logger.w(logTag, "stopDiscovery() - Receiver already unregistered.")
            }
            // Nulling the field lets the next startDiscovery register a fresh receiver.
            bluetoothStateReceiver = null
        }
    }

    /**
     * Stopping discovery here also removes the Bluetooth state receiver. Any previous GATT client
     * is closed before the new connection so only one client stays open, and its device is
     * forgotten, as no disconnect callback comes for a closed client.
     */
    fun connect(context: Context, deviceInfo: DeviceInfo) {
        if (isDiscovering) {
            stopDiscovery()
        }
        if (!MirLicense.isValid) {
            Logger.w(logTag, MirLicense.invalidMessage)
            return
        }

        bluetoothGatt?.disconnect()
        bluetoothGatt?.close()
        bluetoothGatt = null
        connectedDeviceInfo = null
        mirDevice = null
        connectedDeviceAddress = null

        // The adapter must be non-null here, and getRemoteDevice throws IllegalArgumentException
        // for an address that is not in colon-separated form.
        val device = bluetoothAdapter!!.getRemoteDevice(deviceInfo.address)
        // autoConnect is false, so this is a direct connection attempt; on API 26 and later the 1M
        // PHY is requested too. All results arrive in gattCallback.
        bluetoothGatt = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            device.connectGatt(
                context,
                false,
                gattCallback,
                BluetoothDevice.TRANSPORT_LE,
                BluetoothDevice.PHY_LE_1M_MASK
            )
        } else {
            device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
        }
        // Set after connectGatt so that handleCharacteristicRead can build the device object from
        // it.
        connectedDeviceInfo = deviceInfo
        Logger.d(logTag, "connect() - Attempting to connect to ${deviceInfo.address}.")
    }

    /**
     * Only asks the link to drop. The client is closed in the STATE_DISCONNECTED callback through
     * the gatt it receives, since bluetoothGatt is already null by then, and mirDevice stays set
     * until that callback runs.
     */
    @SuppressLint("MissingPermission")
    fun disconnect() {
        bluetoothGatt?.let {
            it.disconnect()
            bluetoothGatt = null
            connectedDeviceInfo = null
        }
    }

    /**
     * Routes notifications: SPIROBANK_2 devices go to their parser, and any other or absent type
     * goes to the SmartOne parser. During a firmware update the raw reply is also passed to
     * handleInDATA on the main thread.
     */
    private fun handleCharacteristicChanged(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray
    ) {
        if (characteristic.uuid == UUID_INCOMING) {
            val device = mirDevice
            when (device?.deviceInfo?.deviceType) {
                DeviceType.SPIROBANK_2 -> {
                    if (device != null) {
                        Parser.parseData(device, value)
                    }
                }

                else -> {
                    // Firmware replies are passed on even when mirDevice is null, because a null
                    // type falls into this branch.
                    if (firmwareUpdateStatus == MirEnums.UpdateStatus.UpdateInProgress) {
                        Logger.d(logTag, "handleCharacteristicChanged() ) Firmware update in progress")
                        // The bytes travel as a hex string so they fit in a Bundle; handleInDATA
                        // turns them back into bytes.
                        val msg: Message = Message()
                        val bundle = Bundle()
                        bundle.putString(
                            "inDATA",
                            bytesToHex(
                                value
                            )
                        )
                        msg.data = bundle
                        handleInDATA.sendMessage(msg)
                    }
                    if (device != null) {
                        com.zalsaren.mirsdk_android.spirobank_smartone.Parser.parseData(
                            device,
                            value
                        )
                    }
                }
            }
        } else {
            Logger.w(
                logTag,
                "handleCharacteristicChanged() - Received unknown characteristic: ${characteristic.uuid}"
            )
        }
    }

    /**
     * Only queues the read; the caller or a GATT callback must call readNextCharacteristic for it
     * to happen.
     */
    private fun enqueueCharacteristicRead(characteristic: BluetoothGattCharacteristic) {
        characteristicQueue.add(characteristic)
    }

    /**
     * Issues at most one read, and the callback of that read issues the next. When the queue is
     * empty the flag drops to false, so isDeviceReady() may start a read itself.
     */
    private fun readNextCharacteristic() {
        val characteristic = characteristicQueue.poll()
        if (characteristic != null) {
            isReadingCharacteristic = true
            bluetoothGatt?.readCharacteristic(characteristic)
            CoroutineScope(Dispatchers.IO).launch {
                delay(150)
            }
        } else {
            isReadingCharacteristic = false
        }
    }

    /**
     * Sends a hex command string after the license, empty-command and connection checks. The
     * readiness poll blocks the calling thread for up to about 1.2 s: a 150 ms pause plus 21
     * rounds of 50 ms. If the device is still not ready, one more status read is only queued.
     */
    fun sendCommandToDevice(
        command: String,
        turbineType: MirEnums.TurbineType?,
        deviceType: DeviceType?
    ) {
        if (!MirLicense.isValid) {
            Logger.w(logTag, MirLicense.invalidMessage)
            return
        }
        if (command.isEmpty()) {
            Logger.w(logTag, "sendCommandToDevice() - This device doesn't support this command.")
            return
        }
        if (mirDevice == null) {
            Logger.w(
                logTag,
                "sendCommandToDevice() - mirDevice is not initialized, no device is connected."
            )
            return
        }
        if (isDeviceReady()) {
            val commandBytes = hexStringToByteArray(command)
            // The turbine byte goes at index 5 for SPIROBANK_2 and at index 15 for other types, so
            // the command must be at least 6 or 16 bytes long respectively.
            if (deviceType == DeviceType.SPIROBANK_2 && turbineType != null) {
                commandBytes[5] = turbineType.value
            } else if (turbineType != null) {
                commandBytes[15] = turbineType.value
            }
            // The sum covers every byte before the last, so the checksum has to be computed after
            // the turbine byte is patched in.
            appendChecksumToCommand(commandBytes)
            Logger.d(
                logTag,
                "sendCommandToDevice() - Sending $command to ${mirDevice!!.deviceInfo.name} ${mirDevice!!.deviceInfo.advertisementDataName}."
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bluetoothGatt?.writeCharacteristic(
                    outgoingDataCharacteristic,
                    commandBytes,
                    BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                )
            } else {
                @Suppress("DEPRECATION")
                outgoingDataCharacteristic.setValue(commandBytes)
                outgoingDataCharacteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                @Suppress("DEPRECATION")
                bluetoothGatt?.writeCharacteristic(outgoingDataCharacteristic)
            }
        } else {
            Logger.w(logTag, "sendCommandToDevice() - Device is not ready.")
            // The status read is only queued here; it runs when the read chain next moves on.
            enqueueCharacteristicRead(deviceStatusCharacteristic)
        }
    }

    /**
     * Same flow as sendCommandToDevice, with a fixed get-calibration command and no turbine byte.
     */
    fun getCalibrationOfDevice() {
        if (mirDevice == null) {
            Logger.w(
                logTag,
                "sendCommandToDevice() - mirDevice is not initialized, no device is connected."
            )
            return
        }
        if (isDeviceReady()) {
            val commandBytes = hexStringToByteArray(MirEnums.CommandsSpbII().COD_GET_CALIBRATION)
            appendChecksumToCommand(commandBytes)
            Logger.d(
                logTag,
                "sendCommandToDevice() - Sending COD_GET_CALIBRATION to ${mirDevice!!.deviceInfo.name} ${mirDevice!!.deviceInfo.advertisementDataName}."
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bluetoothGatt?.writeCharacteristic(
                    outgoingDataCharacteristic,
                    commandBytes,
                    BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                )
            } else {
                @Suppress("DEPRECATION")
                outgoingDataCharacteristic.setValue(commandBytes)
                outgoingDataCharacteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                @Suppress("DEPRECATION")
                bluetoothGatt?.writeCharacteristic(outgoingDataCharacteristic)
            }
        } else {
            Logger.w(logTag, "sendCommandToDevice() - Device is not ready.")
            enqueueCharacteristicRead(deviceStatusCharacteristic)
        }
    }

    /**
     * Builds the set-calibration command with the two corrections in bytes 5 to 8, expiration
     * first, then adds the checksum and writes it once the device reports ready.
     */
    fun sendCalibrationToDevice(inspirationCorrection: Double, expirationCorrection: Double) {
        if (mirDevice == null) {
            Logger.w(
                logTag,
                "sendCommandToDevice() - mirDevice is not initialized, no device is connected."
            )
            return
        }
        if (isDeviceReady()) {
            val commandBytes = hexStringToByteArray(MirEnums.CommandsSpbII().COD_SET_CALIBRATION)
            // Corrections are sent as hundredths in 16-bit big-endian form, rounded to the nearest.
            // For example, 1.25 becomes 125 (0x007D), and -0.5 becomes -50, sent as 0xFFCE.
            val expCorr = (expirationCorrection * 100).roundToInt() and 0xFFFF
            val inspCorr = (inspirationCorrection * 100).roundToInt() and 0xFFFF
            commandBytes[5] = (expCorr shr 8).toByte() // MSB
            commandBytes[6] = expCorr.toByte()         // LSB
            // Inspiration follows in bytes 7 and 8, in the same high-then-low order.
            commandBytes[7] = (inspCorr shr 8).toByte()
            commandBytes[8] = inspCorr.toByte()
            appendChecksumToCommand(commandBytes)
            Logger.d(
                logTag,
                "sendCommandToDevice() - Sending COD_SET_CALIBRATION to ${mirDevice!!.deviceInfo.name} ${mirDevice!!.deviceInfo.advertisementDataName}."
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bluetoothGatt?.writeCharacteristic(
                    outgoingDataCharacteristic,
                    commandBytes,
                    BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                )
            } else {
                @Suppress("DEPRECATION")
                outgoingDataCharacteristic.setValue(commandBytes)
                outgoingDataCharacteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                @Suppress("DEPRECATION")
                bluetoothGatt?.writeCharacteristic(outgoingDataCharacteristic)
            }
        } else {
            Logger.w(logTag, "sendCommandToDevice() - Device is not ready.")
            enqueueCharacteristicRead(deviceStatusCharacteristic)
        }
    }

    /**
     * Each pair of hex characters becomes one byte, high digit first: "1C" gives 0x1C and "FF"
     * gives -1 as a Byte. The string must have an even length, since each step reads the character
     * at i + 1.
     */
    private fun hexStringToByteArray(hex: String): ByteArray {
        val len = hex.length
        val data = ByteArray(len / 2)
        for (i in 0 until len step 2) {
            data[i / 2] = ((Character.digit(hex[i], 16) shl 4) + Character.digit(hex[i + 1], 16)).toByte()
        }
        return data
    }

    /**
     * Additive checksum for commands: the bytes before the last are summed modulo 256 and the sum
     * overwrites the last byte, so 0x01, 0x02, 0x7F plus a placeholder give 0x82. The buffer is
     * changed in place and also returned.
     */
    private fun appendChecksumToCommand(buffer: ByteArray): ByteArray {
        var checksum: Byte = 0
        for (i in 0 until buffer.size - 1) {
            checksum = (checksum + buffer[i]).toByte()
        }
        buffer[buffer.size - 1] = checksum
        return buffer
    }

    /**
     * Must be called before a connection completes or drops, because the GATT callbacks read the
     * lateinit field directly.
     */
    fun setDeviceManagerCallback(deviceManagerCallback: DeviceManagerCallback) {
        this.deviceManagerCallback = deviceManagerCallback
    }

    private lateinit var deviceManagerCallback: DeviceManagerCallback

    /**
     * Checks the cached ready flag without polling. It queues the battery read and issues the head
     * of the queue, which may be a different read if others are already waiting.
     */
    fun readBatteryCharacteristic() {
        if (isDeviceReady) {
            enqueueCharacteristicRead(batteryLevelCharacteristic)
            readNextCharacteristic()
        } else {
            Logger.w(logTag, "readBatteryCharacteristic() - Device is not ready.")
        }
    }

    /**
     * Blocks the calling thread. After a 150 ms pause it queues up to 21 status reads, 50 ms
     * apart, and stops as soon as the shared flag reports ready. A read is started only when none
     * is outstanding; the callback thread reads the rest of the queue in turn.
     */
    private fun isDeviceReady(): Boolean {
        // Poll the device status until it reports ready or the attempts run out.
        Thread.sleep(150)
        var iterations = 0
        while (!isDeviceReady) {
            enqueueCharacteristicRead(deviceStatusCharacteristic)
            // Only one read may be outstanding, so while one is running the loop only adds to the
            // queue and the callbacks issue the rest.
            if (!isReadingCharacteristic) readNextCharacteristic()
            iterations++
            Thread.sleep(50)
            if (iterations > 20) {
                break
            }
        }
        return isDeviceReady
    }

    /**
     * Starts a firmware transfer: it clears both timeouts, pads and stores the image, writes the
     * fixed start command and arms the start timeout. Device replies drive the rest through
     * handleInDATA, which receives them only while the status is UpdateInProgress.
     */
    fun startSoftwareUpdateProcedure(updateData: ByteArray) {
        Logger.d(logTag, "startSoftwareUpdateProcedure()")
        hStartUpdateTimeOut.removeCallbacks(rStartUpdateTimeOut)
        hAckTimeOut.removeCallbacks(rAckTimeOut)
        setFirmwareUpdateData(updateData)
        // The start command is written exactly as given, without appendChecksumToCommand.
        val initCommand = hexStringToByteArray("00801234560000000000000000000000001C")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bluetoothGatt?.writeCharacteristic(
                outgoingDataCharacteristic,
                initCommand,
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            )
        } else {
            @Suppress("DEPRECATION")
            outgoingDataCharacteristic.setValue(initCommand)
            outgoingDataCharacteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            @Suppress("DEPRECATION")
            bluetoothGatt?.writeCharacteristic(outgoingDataCharacteristic)
        }
        hStartUpdateTimeOut.postDelayed(rStartUpdateTimeOut, UPDATE_START_TIMEOUT.toLong())
    }

    /**
     * Pads the image with 0xFF to a whole number of 128-byte pages. For example, 300 bytes give
     * 300 % 128 = 44 bytes past the last whole page, so 84 bytes are appended for a total of 384,
     * which is 3 pages. A size that is already a multiple of 128 is kept as is.
     */
    private fun setFirmwareUpdateData(updateData: ByteArray) {
        Logger.d(logTag, "setFirmwareUpdateData()")
        val bytesPastLastPage = updateData.size % FIRMWARE_PAGE_SIZE
        if (bytesPastLastPage != 0) {
            val freeLength = FIRMWARE_PAGE_SIZE - bytesPastLastPage
            val os = ByteArrayOutputStream()
            try {
                os.write(updateData)
            } catch (e: Exception) {
                Logger.d(logTag, "setFirmwareUpdateData() - Error: ${e.message}")
            }
            // Fill the rest with '0xFF'.
            val freeSpace = ByteArray(freeLength)
            for (i in freeSpace.indices) {
                freeSpace[i] = 0xFF.toByte()
            }
            try {
                os.write(freeSpace)
            } catch (e: Exception) {
                Logger.d(logTag, "setFirmwareUpdateData() - Error: ${e.message}")
            }
            firmwareUpdateData = os.toByteArray()
        } else {
            firmwareUpdateData = updateData
        }
        firmwareUpdateDataCursor = -FIRMWARE_CHUNK_SIZE  // So that next will be 0.
        chunkRetries = 0
        pageRetries = 0
        // Setting UpdateInProgress is what makes handleCharacteristicChanged pass replies on to
        // handleInDATA.
        firmwareUpdateStatus = MirEnums.UpdateStatus.UpdateInProgress
    }

    /**
     * Marks the update as failed and returns the abort frame for the caller to write.
     */
    private fun updateTimedOut(): ByteArray {
        firmwareUpdateStatus = MirEnums.UpdateStatus.UpdateError
        return getTransferAbortFrame()
    }

    /**
     * Abort frame: 0x0B, then 0xFF filler. Bytes 1 to 16 are sixteen 0xFF, which XOR to 0, so the
     * checksum written into byte 17 is 0x0B.
     */
    private fun getTransferAbortFrame(): ByteArray {
        val data = ByteArray(FRAME_LENGTH)
        data[0] = 0x0B.toByte()
        for (i in 1..17) {
            data[i] = 0xFF.toByte()
        }
        return appendChecksumToFrame(data)
    }

    /**
     * XOR checksum for firmware frames, unlike the additive sum in appendChecksumToCommand;
     * getAckType checks replies the same way. The result is written in place into the last byte.
     */
    private fun appendChecksumToFrame(buffer: ByteArray): ByteArray {
        var checksum: Byte = 0
        for (i in 0 until buffer.size - 1) {
            checksum = (checksum.toInt() xor buffer[i].toInt()).toByte()
        }
        buffer[buffer.size - 1] = checksum
        return buffer
    }

    /**
     * Percent of the padded image sent, as a whole number: cursor 200 of 384 bytes gives 200 *
     * 1000 / 384 = 520.8, rounded to 521, then divided by 10 to 52. The starting cursor of -16
     * counts as 0, and a cursor at or past the end gives 100. The image must already be set.
     */
    private fun getFirmwareUpdateProgress(): Int {
        val firmwareUpdateDataSize: Float = firmwareUpdateData!!.size.toFloat()
        val newFirmwareUpdateDataCursor = firmwareUpdateDataCursor!!.coerceAtLeast(0).toFloat()
        return if (newFirmwareUpdateDataCursor >= firmwareUpdateDataSize) 100 else
                ((newFirmwareUpdateDataCursor * 100 * 10 / firmwareUpdateDataSize).roundToInt() / 10)
    }

    /**
     * Writes a frame, and only when the write cannot be started it tries up to three more times,
     * 10 ms apart, on the main looper. A write that starts and then fails in onCharacteristicWrite
     * is not retried here. API 33 and later report a status code, older versions a Boolean.
     */
    private fun writeWithRetry(characteristic: BluetoothGattCharacteristic, data: ByteArray) {
        fun attemptWrite(
            value: ByteArray, retriesLeft: Int
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (bluetoothGatt?.writeCharacteristic(
                        characteristic,
                        value,
                        BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                    ) == BluetoothGatt.GATT_SUCCESS
                ) {
                    return
                }
            } else {
                @Suppress("DEPRECATION")
                characteristic.setValue(value)
                characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                @Suppress("DEPRECATION")
                if (bluetoothGatt?.writeCharacteristic(characteristic) == true) {
                    return
                }
            }

            // If failed and we have retries left, retry after a short delay
            if (retriesLeft > 0) {
                Handler(Looper.getMainLooper()).postDelayed({
                    attemptWrite(value, retriesLeft - 1)
                }, 10)
            }
        }
        val maxRetries = 3
        attemptWrite(data, maxRetries)
    }

    /**
     * Main-thread side of the firmware transfer: each reply yields the next frame, which is
     * written at once, and then progress is reported. Once complete, it writes a fixed closing
     * command 150 ms later and disconnects 350 ms after that.
     */
    private val handleInDATA = @SuppressLint("HandlerLeak") object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val response = msg.data.getString("inDATA") ?: return
            val resp = hexStringToByteArray(response)
            val frame = getFrameByParsingResponse(resp)
            if (frame != null) {
                writeWithRetry(outgoingDataCharacteristic, frame)
            }
            val progress = getFirmwareUpdateProgress()
            if (firmwareUpdateStatus == MirEnums.UpdateStatus.UpdateComplete) {
                postDelayed({
                    writeWithRetry(
                        outgoingDataCharacteristic,
                        hexStringToByteArray("00B21234560000000000000000000000004E")

                    )
                    postDelayed({
                        disconnect()
                    }, 350)

                }, 150)
            }
            // The status is non-null here because setFirmwareUpdateData set it before any reply
            // could be passed on.
            mirDevice?.softwareUpdateProgress(progress, firmwareUpdateStatus!!, "")
        }
    }

    /**
     * Maps one reply to the next frame to send, or to null when nothing should be sent. A valid
     * reply removes the acknowledgement timeout and re-arms it if the update is still running
     * afterwards; an invalid reply leaves the running timeout alone.
     */
    private fun getFrameByParsingResponse(response: ByteArray): ByteArray? {
        var frame: ByteArray? = null
        val ackType = getAckType(response)
        var resend = false
        if (ackType != MirEnums.AckType.DiscardedMessage) {
            hAckTimeOut.removeCallbacks(rAckTimeOut)
        }
        when (ackType) {
            // The start timeout is removed only by a ChunkACK.
            MirEnums.AckType.ChunkACK -> {
                chunkRetries = 0
                frame = getNextFrame()
                hStartUpdateTimeOut.removeCallbacks(rStartUpdateTimeOut)
            }

            MirEnums.AckType.PageACK -> {
                pageRetries = 0
                frame = getNextFrame()
            }

            MirEnums.AckType.ChunkNAK -> {
                // The post-increment allows five resends: counts 0 to 4 pass, and a sixth NAK in a
                // row sets resend, which ends the update.
                if (chunkRetries++ < MAX_CHUNK_RETRY) {
                    frame = getCurrentFrame()
                } else {
                    resend = true
                }
            }

            MirEnums.AckType.PageNAK -> {
                if (pageRetries++ < MAX_PAGE_RETRY) {
                    // A rejected page is sent again from its header, with the cursor rewound to
                    // the start of the page.
                    frame = restartPage()
                } else {
                    resend = true
                }
            }

            MirEnums.AckType.PageHeaderACK -> {
                chunkRetries = 0
                frame = getCurrentFrame()
            }

            MirEnums.AckType.PageHeaderNAK -> {
                if (chunkRetries++ < MAX_PAGE_RETRY) {
                    frame = restartPage()
                } else {
                    resend = true
                }
            }

            MirEnums.AckType.Canc -> {
                // A cancel restarts the whole transfer from the already padded image, which
                // setFirmwareUpdateData keeps as is. Nothing is sent in reply, and the new start
                // timeout replaces the acknowledgement timer.
                firmwareUpdateDataCursor = null
                chunkRetries = 0
                pageRetries = 0
                startSoftwareUpdateProcedure(firmwareUpdateData!!)
                return null
            }

            else -> {}
        }

        // The retries are used up: the update failed.
        if (resend) {
            // With UpdateError set, no further replies are passed on and the acknowledgement timer
            // is not re-armed below.
            firmwareUpdateStatus = MirEnums.UpdateStatus.UpdateError
        }

        if (ackType != MirEnums.AckType.DiscardedMessage) {
            if (firmwareUpdateStatus == MirEnums.UpdateStatus.UpdateInProgress) {
                hAckTimeOut.postDelayed(rAckTimeOut, UPDATE_ACK_TIMEOUT.toLong())
            }
        }
        return frame
    }

    /**
     * Classifies a reply once the XOR of all bytes but the last equals the last byte. A bad
     * checksum or an unknown code gives DiscardedMessage, and 0x18 in both of the first two bytes
     * means cancel.
     */
    private fun getAckType(message: ByteArray): MirEnums.AckType {
        var checksum: Byte = 0
        for (i in 0 until message.size - 1) {
            checksum = (checksum.toInt() xor message[i].toInt()).toByte()
        }

        if (checksum != message[message.size - 1]) {
            return MirEnums.AckType.DiscardedMessage
        }

        when (message[0].toInt()) {
            0x06, 0x15 -> {
                // The second byte is compared as a signed value, so 0xFF shows up as -1 (chunk),
                // 0x06 means page and 0x00 means page header. A first byte of 0x15 makes it a NAK.
                val nak = message[0].toInt() == 0x15
                return when (message[1].toInt()) {
                    0x06 -> {
                        if (nak) MirEnums.AckType.PageNAK else MirEnums.AckType.PageACK
                    }

                    0x00 -> {
                        if (nak) MirEnums.AckType.PageHeaderNAK else MirEnums.AckType.PageHeaderACK
                    }

                    -1 -> {
                        if (nak) MirEnums.AckType.ChunkNAK else MirEnums.AckType.ChunkACK
                    }

                    else -> {
                        return MirEnums.AckType.DiscardedMessage
                    }
                }
            }

            0x18 -> {
                return if (message[1] == 0x18.toByte()) {
                    return MirEnums.AckType.Canc
                } else {
                    MirEnums.AckType.DiscardedMessage
                }
            }

            else -> {
                return MirEnums.AckType.DiscardedMessage
            }
        }
    }

    /**
     * Advances the cursor by one chunk. Landing on a page boundary before the end returns that
     * page's header, landing exactly on the end returns the end frame through getCurrentFrame, and
     * a call with the cursor already at the end marks the update complete and returns null. With
     * 384 bytes, -16 to 0 gives the header of page 0, 128 gives the header of page 1, and 384
     * gives the end frame.
     */
    private fun getNextFrame(): ByteArray? {
        val dataLength: Int = firmwareUpdateData!!.size
        if (firmwareUpdateDataCursor!! < dataLength) {
            firmwareUpdateDataCursor = firmwareUpdateDataCursor!! + FIRMWARE_CHUNK_SIZE
            if (firmwareUpdateDataCursor!! % FIRMWARE_PAGE_SIZE == 0) {
                if (firmwareUpdateDataCursor != dataLength) {
                    return getHeaderForCurrentPage()
                }
            }
            return getCurrentFrame()
        } else {
            firmwareUpdateStatus = MirEnums.UpdateStatus.UpdateComplete
            return null
        }
    }

    /**
     * Builds a data frame: byte 0 is the chunk number within the page counted from 1, bytes 1 to
     * 16 are image bytes from the cursor on, and byte 17 is the XOR checksum. Cursor 144 lies in
     * page 1 and gives chunk (144 - 128) / 16 + 1 = 2.
     */
    private fun getCurrentFrame(): ByteArray {
        val pageNumber: Int = firmwareUpdateDataCursor!! / FIRMWARE_PAGE_SIZE
        val dataLength: Int = firmwareUpdateData!!.size
        if (firmwareUpdateDataCursor!! >= dataLength) {
            return getTransferEndFrame()
        }

        // The remainder after division.
        val chunkNumber: Byte =
            ((firmwareUpdateDataCursor!! - pageNumber * FIRMWARE_PAGE_SIZE) / FIRMWARE_CHUNK_SIZE + 1).toByte()
        val data = ByteArray(FRAME_LENGTH)
        data[0] = chunkNumber
        var chunkCursor: Int = firmwareUpdateDataCursor!!
        for (j in 1..FIRMWARE_CHUNK_SIZE) {
            data[j] = firmwareUpdateData!![chunkCursor]
            chunkCursor++
        }
        return appendChecksumToFrame(data)
    }

    /**
     * Rewinds the cursor to the start of its page, for example 176 to 128, and returns that page's
     * header so the page is sent again from chunk 1.
     */
    private fun restartPage(): ByteArray {
        val currentPage: Int = firmwareUpdateDataCursor!! / FIRMWARE_PAGE_SIZE
        firmwareUpdateDataCursor = currentPage * FIRMWARE_PAGE_SIZE
        return getHeaderForCurrentPage()
    }

    /**
     * Returns 0xFFFF for a page past the last whole page, such as page 3 of a 384-byte image;
     * padding makes every page inside the image whole. Otherwise the CRC starts at 0 and covers
     * all 128 bytes of the page.
     */
    private fun getCRCForPage(pageNumber: Int): Int {
        fun lowByte(value: Int): Int = value and 0xFF
        var pageCursor = pageNumber * FIRMWARE_PAGE_SIZE
        var crc: Int
        val pageBytes = ByteArray(FIRMWARE_PAGE_SIZE)
        if (pageNumber >= firmwareUpdateData!!.size / FIRMWARE_PAGE_SIZE) {
            return 0xFFFF
        }
        for (i in 0 until FIRMWARE_PAGE_SIZE) {
            pageBytes[i] = firmwareUpdateData!![pageCursor]
            pageCursor++
        }
        // Byte-wise CRC-16 over the page.
        crc = 0x0000
        for (bytePage in pageBytes) {
            // Each step swaps the two bytes of the CRC and XORs in the next data byte, then folds
            // shifted copies of the result back in, masking to 16 bits after each left shift.
            var data = (crc.shl(8) or crc.shr(8)).and(0xFFFF) xor lowByte(bytePage.toInt())
            data = data xor lowByte(data).shr(4)
            data = data xor data.shl(12).and(0xFFFF)
            crc = data xor lowByte(data).shl(5).and(0xFFFF)
        }
        return crc
    }

    /**
     * Header frame for the page under the cursor: 0x09, the CRC high and low bytes, 0x01, the page
     * number and its complement, 0xFF filler and the XOR checksum. Below page 255 the number is
     * sent counted from 1, so page 0 goes out as 1 and page 254 as 255; from page 255 on it is
     * page % 255, so 255 goes out as 0 and 256 as 1.
     */
    private fun getHeaderForCurrentPage(): ByteArray {
        val currentPage: Int = firmwareUpdateDataCursor!! / FIRMWARE_PAGE_SIZE
        var sentPageNumber: Int = currentPage
        val header = ByteArray(FRAME_LENGTH)
        val crc: Int = getCRCForPage(currentPage)

        if (currentPage < 255) {
            sentPageNumber++
        } else {
            sentPageNumber %= 255
        }
        val pageByte: Byte = sentPageNumber.toByte()
        header[0] = 0x09.toByte()
        header[1] = crc.shr(8).and(0xFFFF).toByte()
        header[2] = crc.and(0x00FF).toByte()
        header[3] = 0x01.toByte()
        header[4] = pageByte
        // Byte arithmetic is modulo 256, so a negative pageByte still gives the right complement.
        // For pageByte 200, stored as -56, 0xFF + 56 = 311, which truncates to 55.
        header[5] = (0xFF - pageByte).toByte()
        for (i in 6..16) {
            header[i] = 0xFF.toByte()
        }
        return appendChecksumToFrame(header)
    }

    /**
     * End frame: 0x0A, 0x04, then 0xFF filler. Bytes 2 to 16 are fifteen 0xFF, so the checksum is
     * 0x0A XOR 0x04 XOR 0xFF = 0xF1.
     */
    private fun getTransferEndFrame(): ByteArray {
        val data = ByteArray(FRAME_LENGTH)
        data[0] = 0x0A.toByte()
        data[1] = 0x04.toByte()
        for (i in 2..17) {
            data[i] = 0xFF.toByte()
        }
        return appendChecksumToFrame(data)
    }

    private val hexArray = "0123456789ABCDEF".toCharArray()
    /**
     * Gives two uppercase hex digits per byte, masking to 0..255 first so that negative bytes
     * work: -1 gives "FF" and 0x0B gives "0B". hexStringToByteArray reverses it.
     */
    private fun bytesToHex(bytes: ByteArray): String {
        val hexChars = CharArray(bytes.size * 2)
        for (j in bytes.indices) {
            val v = bytes[j].toInt() and 0xFF
            hexChars[j * 2] = hexArray[v ushr 4]
            hexChars[j * 2 + 1] = hexArray[v and 0x0F]
        }
        return String(hexChars)
    }

    /**
     * Companion state is shared by every DeviceManager in the process, so the connected device,
     * its info and the ready flag outlive any one instance and can be reached without one.
     */
    companion object {
        /**
         * Written by device status reads and read by the readiness checks that come before
         * commands.
         */
        @Volatile
        var isDeviceReady: Boolean = false

        /**
         * Held weakly, so once no caller keeps the instance it can be collected, and getInstance
         * then builds a new one.
         */
        @Volatile
        private var deviceManager: WeakReference<DeviceManager>? = null
        var connectedDevice: BluetoothDevice? = null

        var connectedDeviceInfo: DeviceInfo? = null
        var connectedDeviceAddress: String? = null

        var mirDevice: Device? = null
        var isDiscovering: Boolean = false

        /**
         * Double-checked creation: the fast path returns a live instance without locking, and the
         * synchronized block checks again so two threads cannot both create one. The instance
         * keeps the application context, and a listener passed after an instance exists is
         * ignored.
         */
        fun getInstance(
            context: Context,
            listener: DeviceManagerCallback? = null
        ): DeviceManager {
            deviceManager?.get()?.let { return it }
            synchronized(this) {
                deviceManager?.get()?.let { return it }
                val instance = DeviceManager(context.applicationContext, listener)
                deviceManager = WeakReference(instance)
                return instance
            }
        }
    }
}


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
