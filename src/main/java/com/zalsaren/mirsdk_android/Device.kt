/*
 * Represents one connected measuring device: start methods prepare per-test state through
 * setupTest and send a command frame through DeviceManager, then packet handlers call the internal
 * methods to buffer samples and notify registered callbacks. Callbacks are kept in one general
 * list plus per-test lists, and each notification goes only to the list for its test. The VC
 * volumes and the plethysmographic samples are queued by the Bluetooth side and drained by Timer
 * threads. currentTestType lives in the companion object, so it is shared by every instance. The
 * internal open methods are empty hooks that subclasses can override with their own result
 * handling.
 */
package com.zalsaren.mirsdk_android

import android.app.Activity
import android.content.Context
import com.zalsaren.mirsdk_android.enums.DeviceType
import com.zalsaren.mirsdk_android.enums.MirEnums.CommandsSmartOne
import com.zalsaren.mirsdk_android.enums.MirEnums.CommandsSpbII
import com.zalsaren.mirsdk_android.enums.MirEnums.DeviceCommands
import com.zalsaren.mirsdk_android.enums.MirEnums.TestType
import com.zalsaren.mirsdk_android.enums.MirEnums.TurbineType
import com.zalsaren.mirsdk_android.enums.MirEnums.UpdateStatus
import com.zalsaren.mirsdk_android.points.FvPoint
import com.zalsaren.mirsdk_android.points.HrPoint
import com.zalsaren.mirsdk_android.points.OxiPoint
import com.zalsaren.mirsdk_android.points.VtPoint
import com.zalsaren.mirsdk_android.results.ResultsOxi
import com.zalsaren.mirsdk_android.results.ResultsVc
import com.zalsaren.mirsdk_android.update.NordicDeviceManager
import com.zalsaren.mirsdk_android.utils.FirFilter
import java.util.Collections
import java.util.Timer
import java.util.TimerTask

/**
 * Open so that the empty internal hooks below can be overridden; the constructor values are fixed
 * except batteryLevel, which setBatteryLevel replaces.
 */
open class Device(
    val deviceInfo: DeviceInfo,
    val volumeStep: Int,
    val softwareVersion: String,
    val bluetoothVersion: String,
    var batteryLevel: Int?,
) {

    // region Variables

    private var timerPPG: Timer? = null

    /**
     * Task that drains valuesToSend on timerPPG; it is replaced by a new task when packet 50
     * arrives.
     */
    private var timerTaskPPG: TimerTask? = null

    /**
     * Calibration callbacks are kept apart from deviceCallbacks and are filled only through
     * addCalibrationDeviceCallback.
     */
    var calibrationDeviceCallbacks: MutableList<CalibrationDeviceCallback> = mutableListOf()

    /**
     * Every callback passed to addDeviceCallback lands here, and the typed lists below get a
     * second reference to the same object.
     */
    protected var deviceCallbacks: MutableList<DeviceCallback> = mutableListOf()
    protected var fvcDeviceCallbacks: MutableList<FvcDeviceCallback> = mutableListOf()
    protected var pefFev1DeviceCallbacks: MutableList<PefFev1DeviceCallback> = mutableListOf()
    protected var vcDeviceCallbacks: MutableList<VcDeviceCallback> = mutableListOf()
    protected var mvvDeviceCallbacks: MutableList<MvvDeviceCallback> = mutableListOf()
    protected var oxiDeviceCallbacks: MutableList<OximetryDeviceCallback> = mutableListOf()

    /**
     * Created fresh in startVc; cancelling the old one there stops its task from running again.
     */
    protected var timerVc: Timer? = null
    protected var timerTaskVc: TimerTask? = null

    private val deviceUpdateCallbacks: MutableList<DeviceUpdateCallback> = mutableListOf()

    protected var vcTimerStarted = false

    /**
     * Guards the one-time schedule call in oximetryCurveUpdated; setupTest does not reset it.
     */
    private var timerStarted = false

    protected lateinit var currentContext: Context

    protected var currentVext_cL: Float? = null

    protected var currentVolume = 0F

    /**
     * Reset by initializeTest and by the first oximetry packet; only positive readings are stored.
     */
    protected lateinit var heartRateValues: MutableList<Int>
    protected lateinit var spO2values: MutableList<Int>

    protected val FVC_TIMESTEP_S = 0.1F

    /**
     * Filled by setResultsHRVtPoint and setResultsHRFtPoint after getHighResolutionCurvePoints
     * creates it; they are paired by index when the curve is built.
     */
    private lateinit var hrFvcPlusVolumeValues: MutableList<Float>
    private lateinit var hrFvcPlusFlowValues: MutableList<Float>

    /**
     * Advanced by 100 for each volume the VC timer drains, so it counts drained samples rather
     * than wall time.
     */
    protected var vcTimeElapsedMs = 0
    protected var vcTimeStepMs: Int? = null

    /**
     * While true, the next oximetry packet replaces the heart rate and SpO2 lists; initializeTest
     * sets it back to true.
     */
    protected var isFirstPackage = true

    /**
     * Raw VC volumes in hundredths, queued until the VC timer task turns each one into a VtPoint.
     */
    protected lateinit var vcVolumeValues: MutableList<Float>

    /**
     * Plethysmographic packets counted since setupTest; it stops at 51 once stopCount is set.
     */
    private var currPacket = 0

    /**
     * Window of recent filtered samples used to work out the display range; it is trimmed to stay
     * between 140 and 150 entries.
     */
    private lateinit var lastValues: MutableList<Double>

    private lateinit var valuesToSend: MutableList<Double>

    /**
     * outMax and outMin are the display range sent with each plethysmographic value; they are
     * recomputed every ten samples.
     */
    private var outMax = 3000

    private var outMin = -3000

    private var stopCount = false

    private lateinit var firFilter: FirFilter

    protected lateinit var fvCurve: MutableList<FvPoint>

    protected lateinit var vcCurve: MutableList<VtPoint>

    /**
     * resultsVc and resultsOxi must be assigned before sendResultsVc or the oximetry result
     * methods run, or Kotlin throws UninitializedPropertyAccessException.
     */
    protected lateinit var resultsVc: ResultsVc

    protected lateinit var resultsOxi: ResultsOxi

    /**
     * Factor for each whole Celsius degree from 11 to 39, looked up by getBTPS; for example, 25
     * gives 1.092.
     */
    private val btpsValues = mapOf(
        11 to 1.155, 12 to 1.151, 13 to 1.147, 14 to 1.142, 15 to 1.138, 16 to 1.133, 17 to 1.129, 18 to 1.124, 19 to 1.12, 20 to 1.115,
        21 to 1.111, 22 to 1.106, 23 to 1.101, 24 to 1.097, 25 to 1.092, 26 to 1.087, 27 to 1.082, 28 to 1.078, 29 to 1.073, 30 to 1.068,
        31 to 1.063, 32 to 1.058, 33 to 1.053, 34 to 1.048, 35 to 1.043, 36 to 1.038, 37 to 1.033, 38 to 1.028, 39 to 1.023
    )

    // endregion


    // region Public methods

    fun addDeviceCallback(deviceCallback: DeviceCallback) {
        // Adding the same callback twice stores it twice, so it is notified twice.
        deviceCallbacks.add(deviceCallback)

        // when takes only the first branch that matches, so a callback that implements several
        // test interfaces joins only the first listed list, checked in the order FVC, oximetry,
        // VC, PEF/FEV1, MVV.
        when (deviceCallback) {
            is FvcDeviceCallback -> {
                fvcDeviceCallbacks.add(deviceCallback)
            }

            is OximetryDeviceCallback -> {
                oxiDeviceCallbacks.add(deviceCallback)
            }

            is VcDeviceCallback -> {
                vcDeviceCallbacks.add(deviceCallback)
            }

            is PefFev1DeviceCallback -> {
                pefFev1DeviceCallbacks.add(deviceCallback)
            }

            is MvvDeviceCallback -> {
                mvvDeviceCallbacks.add(deviceCallback)
            }

            else -> {}
        }
    }

    fun removeDeviceCallback(deviceCallback: DeviceCallback?) {
        // remove drops one occurrence; a null argument matches nothing and falls through to the
        // else branch.
        deviceCallbacks.remove(deviceCallback)

        when (deviceCallback) {
            is FvcDeviceCallback -> {
                fvcDeviceCallbacks.remove(deviceCallback)
            }

            is OximetryDeviceCallback -> {
                oxiDeviceCallbacks.remove(deviceCallback)
            }

            is VcDeviceCallback -> {
                vcDeviceCallbacks.remove(deviceCallback)
            }

            is PefFev1DeviceCallback -> {
                pefFev1DeviceCallbacks.remove(deviceCallback)
            }

            is MvvDeviceCallback -> {
                mvvDeviceCallbacks.remove(deviceCallback)
            }

            else -> {}
        }
    }

    fun addDeviceUpdateCallback(deviceUpdateCallback: DeviceUpdateCallback) {
        deviceUpdateCallbacks.add(deviceUpdateCallback)
    }

    fun removeDeviceUpdateCallback(deviceUpdateCallback: DeviceUpdateCallback) {
        deviceUpdateCallbacks.remove(deviceUpdateCallback)
    }

    fun addCalibrationDeviceCallback(calibrationDeviceCallback: CalibrationDeviceCallback) {
        calibrationDeviceCallbacks.add(calibrationDeviceCallback)
    }

    fun removeCalibrationDeviceCallback(calibrationDeviceCallback: CalibrationDeviceCallback) {
        calibrationDeviceCallbacks.remove(calibrationDeviceCallback)
    }

    /**
     * Each start method runs setupTest first, so buffers and the test type are reset before the
     * device can answer.
     */
    fun startFvc(context: Context, turbineType: TurbineType) {
        val command = setupTest(context, TestType.FVC)
        DeviceManager.getInstance(context).sendCommandToDevice(command.COD_START_FVC, turbineType, deviceInfo.deviceType)
    }

    fun startFvcPlus(context: Context, turbineType: TurbineType) {
        val command = setupTest(context, TestType.FVCPLUS)
        DeviceManager.getInstance(context).sendCommandToDevice(command.COD_START_FVC_PLUS, turbineType, deviceInfo.deviceType)
    }

    fun startPefFev1(context: Context, turbineType: TurbineType) {
        val command = setupTest(context, TestType.PEFEV1)
        // Protocols 4, 6, 8 and 10 get the _09 start frame; any other protocol string, including
        // an unexpected one, gets the _0B frame.
        if (deviceInfo.protocol == "4" || deviceInfo.protocol == "6" || deviceInfo.protocol == "8" || deviceInfo.protocol == "10")
            DeviceManager.getInstance(context).sendCommandToDevice(command.Cod_START_PEFFEV1_09, turbineType, deviceInfo.deviceType)
        else
            DeviceManager.getInstance(context).sendCommandToDevice(command.Cod_START_PEFFEV1_0B, turbineType, deviceInfo.deviceType)
    }

    /**
     * Resets the VC clock and cancels any earlier VC timer before building a new one.
     */
    fun startVc(context: Context, turbineType: TurbineType) {
        val command: DeviceCommands = setupTest(context, TestType.VC)
        vcTimerStarted = false
        vcTimeElapsedMs = 0
        timerVc?.cancel()
        // The timer is created but not scheduled here. vcTimerStarted tells the code that
        // schedules it that it has not run yet. The Bluetooth thread fills the list while the
        // timer's thread takes from it.
        vcVolumeValues = Collections.synchronizedList(mutableListOf())
        timerVc = Timer()
        timerTaskVc = object : TimerTask() {
            // Each tick drains at most one queued volume; an empty queue leaves the elapsed time
            // unchanged. For example, a raw 250 becomes 2.5 and, on the third drained sample, the
            // time is 0.3 s.
            override fun run() {
                if (vcVolumeValues.isEmpty()) { return }
                val volume: Float = vcVolumeValues[0] / 100
                vcTimeElapsedMs += 100
                val time: Float = vcTimeElapsedMs / 1000F
                // vcCurve is lateinit and is not created here, so it must already exist when the
                // timer runs.
                vcCurve.add(VtPoint(volume, time))
                vcVolumeValues.removeAt(0)
                for (callback in vcDeviceCallbacks) {
                    callback.volumeUpdated(this@Device, volume, time)
                }
            }
        }
        DeviceManager.getInstance(context).sendCommandToDevice(command.COD_START_VC, turbineType, deviceInfo.deviceType)
    }

    /**
     * Oximetry sends no turbine type.
     */
    fun startOxi(context: Context) {
        val command: DeviceCommands = setupTest(context, TestType.OXI)
        DeviceManager.getInstance(context).sendCommandToDevice(command.COD_START_OXI, null, deviceInfo.deviceType)
    }

    fun startMvv(context: Context, turbineType: TurbineType) {
        val command = setupTest(context, TestType.MVV)
        DeviceManager.getInstance(context).sendCommandToDevice(command.COD_START_MVV, turbineType, deviceInfo.deviceType)
    }

    fun startCalibration(context: Context, turbineType: TurbineType, syringeVolume: Int) {
        val command = setupTest(context, TestType.CALIBRATION)
        // The calibration setup runs before the start frame, so it is ready before any calibration
        // data comes back.
        Calibration.setupCalibration(context, syringeVolume)
        DeviceManager.getInstance(context).sendCommandToDevice(command.COD_START_CALIBRATION, turbineType, deviceInfo.deviceType)
    }

    fun getCalibrationCorrection(context: Context) {
        DeviceManager.getInstance(context).getCalibrationOfDevice()
    }

    fun sendCalibrationCorrection(context: Context, inspirationCorrection: Double, expirationCorrection: Double) {
        DeviceManager.getInstance(context).sendCalibrationToDevice(inspirationCorrection, expirationCorrection)
    }

    fun stopTest(context: Context) {
        // Both command sets hold the same stop frame. It does not go through setupTest, so test
        // state is kept.
        DeviceManager.getInstance(context).sendCommandToDevice(checkDeviceType().COD_STOP_TEST, null, deviceInfo.deviceType)
    }

    /**
     * Uses the FVCPLUS test type and fresh high-resolution lists, so the points that follow are
     * appended to empty lists.
     */
    fun getHighResolutionCurvePoints(context: Context) {
        val command = setupTest(context, TestType.FVCPLUS)
        hrFvcPlusFlowValues = mutableListOf()
        hrFvcPlusVolumeValues = mutableListOf()
        DeviceManager.getInstance(context).sendCommandToDevice(command.COD_CURVE_10MS, null, deviceInfo.deviceType)
    }

    /**
     * Same as above, but it requests the curve frame that includes inspiration.
     */
    fun getHighResolutionCurvePointsWithInspiration(context: Context) {
        val command = setupTest(context, TestType.FVCPLUS)
        hrFvcPlusFlowValues = mutableListOf()
        hrFvcPlusVolumeValues = mutableListOf()
        DeviceManager.getInstance(context).sendCommandToDevice(command.Cod_CURVE_10MS_INSP, null, deviceInfo.deviceType)
    }

    /**
     * Returns at once for SPIROBANK_2. G1 and S1 go through DeviceManager, and any other model
     * goes through NordicDeviceManager, which gets the update callback list directly.
     */
    fun startSoftwareUpdateProcedure(activity: Activity, updateData: ByteArray) {
        if (deviceInfo.deviceType == DeviceType.SPIROBANK_2) {
            return
        }

        if (deviceInfo.modelNumber == "G1" || deviceInfo.modelNumber == "S1") {
            DeviceManager.getInstance(activity).startSoftwareUpdateProcedure(updateData)
        } else {
            val nordicDeviceManager = NordicDeviceManager.getOrCreateInstance()
            // If no device is connected, the update is dropped without notifying anyone.
            val device = DeviceManager.connectedDevice ?: return
            nordicDeviceManager.startNordicUpdate(device, activity, updateData, deviceUpdateCallbacks)
        }
    }

    // endregion


    // region Internal methods

    internal open fun setResultsFvc(cod: Byte, data: IntArray) {}

    internal open fun onFvcResultsFirstPacketReceived(vext_cL: Int) {}

    internal open fun onFvcResultsFinalPacketReceived(data: IntArray) {}

    internal open fun sendResultsFvc() {}

    internal open fun setResultsFvcVtPoint(volume: Int) {}

    internal open fun setResultsFvcPlusVtPoint(volume: Int) {}

    /**
     * Raw values are in hundredths and are divided by 100 before storing.
     */
    internal fun setResultsHRVtPoint(volume: Int) {
        hrFvcPlusVolumeValues.add(volume / 100F)
    }

    internal fun setResultsHRFtPoint(flow: Int) {
        hrFvcPlusFlowValues.add(flow / 100F)
    }

    /**
     * Builds HrPoints from the shorter of the two lists, 10 ms apart, after an origin point.
     * Example: flows 5, -1, -2 and volumes 1.0, 1.5, 1.2 give volumes 1.0 at 0.01 s, then -1.5 and
     * -1.2. Empty lists give only the origin point, because the index-0 reads are skipped.
     */
    internal fun setHighResolutionFvcCurvePointsUpdated() {
        val fvcCurvePlusPoints = mutableListOf<HrPoint>()

        val numVolumePoints = hrFvcPlusVolumeValues.size
        val numFlowPoints = hrFvcPlusFlowValues.size
        val numPoints = numVolumePoints.coerceAtMost(numFlowPoints)
        var isReturningToBaseline = false

        // A single all-zero point means no curve: an empty list is reported
        if ( (numPoints != 1) || (hrFvcPlusFlowValues[0] != 0f ) || (hrFvcPlusVolumeValues[0] != 0f) ) {
            fvcCurvePlusPoints.add(HrPoint(0f, 0f, 0f))

            for (i in 0 until numPoints) {
                if (hrFvcPlusFlowValues[i] < 0) {
                    // Once a negative flow comes with a volume above the previous sample, every
                    // later volume is negated; the flag never clears within one curve. The first
                    // sample is compared with the origin point.
                    if (hrFvcPlusVolumeValues[i] > hrFvcPlusVolumeValues.getOrElse(i - 1) { 0f } && !isReturningToBaseline) {
                        isReturningToBaseline = true
                    }
                }

                val volume = if (isReturningToBaseline) -1 * hrFvcPlusVolumeValues[i] else hrFvcPlusVolumeValues[i]
                val time = (i + 1) * 0.01F
                val point = HrPoint(hrFvcPlusFlowValues[i], volume, time)
                fvcCurvePlusPoints.add(point)
            }
        }

        for (callback in fvcDeviceCallbacks) {
            callback.highResolutionFvcCurvePointsUpdated(fvcCurvePlusPoints)
        }
    }

    /**
     * Sent to both the FVC and the VC callbacks.
     */
    internal fun plateauReached() {
        for (callback in fvcDeviceCallbacks) {
            callback.plateauReached()
        }
        vcDeviceCallbacks.forEach { it.plateauReached() }
    }

    internal fun expiratoryTimeReached() {
        for (callback in fvcDeviceCallbacks) {
            callback.expiratoryTimeReached()
        }
        vcDeviceCallbacks.forEach { it.expiratoryTimeReached() }
    }

    internal open fun setMvvTimeStep(mvvTimeStepMs: Int) {
    }

    internal open fun mvvVolumeUpdated(volume: Float) {
    }

    internal open fun vcVolumeUpdated(volumeL: Float) {
    }

    internal open fun flowUpdated(flow: Float) {
    }

    /**
     * Attaches the curve built by the VC timer to the results before notifying.
     */
    internal fun sendResultsVc() {
        resultsVc.vtPoints = vcCurve
        for (callback in vcDeviceCallbacks) {
            callback.resultsUpdated(resultsVc)
        }
    }

    internal fun setVcTimeStep(receivedTimestep: Int) {
        vcTimeStepMs = receivedTimestep
    }

    internal fun ventilatoryProfilePerformed() {
        for (callback in vcDeviceCallbacks) {
            callback.ventilatoryProfilePerformed()
        }
    }

    internal open fun setResultsVc(cod: Byte, data: IntArray) {}

    internal open fun sendResultsFvcPlus() {}

    internal open fun sendResultsMvv() {}

    internal open fun setResultsOxi(cod: Byte, test: Byte, data: Array<Number>) {}

    internal fun setResultsOxiNumPoints(numOxiPoints: Int) {
        resultsOxi.numOxiPoints = numOxiPoints
    }

    internal fun setResultsOxiAddPoint(oxiPoint: OxiPoint) {
        // Points beyond numOxiPoints are dropped, so setResultsOxiNumPoints must run first.
        if (resultsOxi.oxiPoints.size < resultsOxi.numOxiPoints) resultsOxi.oxiPoints.add(oxiPoint)
    }

    internal fun sendResultsOxi() {
        for (callback in oxiDeviceCallbacks) {
            callback.resultsUpdated(resultsOxi)
        }
    }

    internal open fun setResultsMvv(mvv: Int) {}

    /**
     * Callbacks hear every value, even those that are not stored. This resets the list on the
     * first packet but leaves the flag for heartRateUpdated to clear. SPIROBANK_2 values and
     * values of 0 or less are not stored.
     */
    internal fun spO2Updated(spO2: Int) {
        for (callback in oxiDeviceCallbacks) {
            callback.spO2Updated(this, spO2)
        }
        if (isFirstPackage) spO2values = mutableListOf()

        if (deviceInfo.deviceType != DeviceType.SPIROBANK_2) {
            if (spO2 > 0) spO2values.add(spO2)
        }
    }

    internal fun heartRateUpdated(heartRate: Int) {
        for (callback in oxiDeviceCallbacks) {
            callback.heartRateUpdated(this, heartRate)
        }

        if (isFirstPackage) {
            heartRateValues = mutableListOf()
            spO2values = mutableListOf()
            isFirstPackage = false
        }

        if (deviceInfo.deviceType != DeviceType.SPIROBANK_2) {
            if (heartRate > 0) heartRateValues.add(heartRate)
        }
    }

    /**
     * Forwards SpO2 and heart rate only when validData is true and each value is positive; the
     * signal is forwarded every time.
     */
    internal fun oximetryValuesUpdated(signal: Int, spO2: Int, heartRate: Int, validData: Boolean) {

        if (isFirstPackage) {
            heartRateValues = mutableListOf()
            spO2values = mutableListOf()
            isFirstPackage = false
        }

        if (validData) {
            if (spO2 > 0) {
                spO2Updated(spO2)
            }
            if (heartRate > 0) {
                heartRateUpdated(heartRate)
            }
        }

        signalUpdated(signal)
    }

    /**
     * Each packet pushes five samples through the FIR filter. The unfiltered-by-time outputs feed
     * the range window, and the queued copies are zero until packet 31.
     */
    internal fun oximetryCurveUpdated(ppgSignal: IntArray) {
        // ppgSignal holds five plethysmographic samples followed by u2Packet, so it needs at least
        // six entries.
        val u2Packet = ppgSignal[5]

        if (!stopCount)
            currPacket++

        var filterValue: Double?

        for (i in 0 until 5) {
            filterValue = firFilter.getOutputSample(ppgSignal[i])
            lastValues.add(filterValue)
            // The first 30 packets are sent as zeros while the filter settles
            filterValue = if (currPacket > 30) filterValue else 0.0
            valuesToSend.add(filterValue)
        }

        // With five samples per packet, this runs every second packet. Example: max 1000 and min
        // 200 give a margin of 240. During the first nine packets that sets outMax to 1240 and
        // outMin to -40. After that, a bound moves only if the new max or min lies outside it or
        // more than a margin inside it.
        if (lastValues.size % 10 == 0) {
            val max = lastValues.maxOrNull() ?: 0.0
            val min = lastValues.minOrNull() ?: 67000.0

            val margin = ((max - min) * 0.3).toInt()
            if (currPacket < 10) {
                outMax = (max + margin).toInt()
                outMin = (min - margin).toInt()
            } else {
                if (max > outMax)
                    outMax = (max + margin).toInt()

                if (max < outMax - margin)
                    outMax = (max + margin).toInt()

                if (min < outMin)
                    outMin = (min - margin).toInt()

                if (min > outMin + margin)
                    outMin = (min - margin).toInt()
            }

            // Only reached when the size is a multiple of ten, so the window drops to 140 at 150
            // and never grows past 150.
            if (lastValues.size >= 150) {
                for (i in 0 until 10)
                    lastValues.removeAt(0)
            }
        }

        // On the first call timerPPG may still be null, in which case the safe call does nothing.
        if (!timerStarted) {
            timerPPG?.schedule(timerTaskPPG, 0, 19L)
            stopCount = false
            timerStarted = true
        }


        // At packet 50 counting freezes at 51 until the next test, so this block runs once a test
        // and the 30-packet zeroing is over. Any earlier timer is cancelled first so only one drain
        // task runs.
        if (currPacket == 50) {
            stopCount = true
            currPacket = 51
            timerPPG?.purge()
            timerPPG?.cancel()
            timerPPG = null
            timerTaskPPG = object : TimerTask() {
                    override fun run() {
                    // Sends the oldest queued value with the current range and then removes it.
                    if (valuesToSend.isEmpty()) return
                    val value = valuesToSend.firstOrNull() ?: return
                    for (callback in oxiDeviceCallbacks) {
                        callback.oximetryPlethysmographicValuesUpdated(
                            value,
                            outMin,
                            outMax
                        )
                    }
                    valuesToSend.removeAt(0)
                }
            }
            timerPPG = Timer()
            // The drain period is u2Packet/50 ms, truncated; for example, 1000 gives 20 ms.
            // Timer.schedule rejects a period below 1 ms, so u2Packet must be at least 50.
            timerPPG?.schedule(timerTaskPPG, 0, (u2Packet / 50.0).toInt().toLong())
        }
    }

    internal fun signalUpdated(signal: Int) {
        for (callback in oxiDeviceCallbacks) {
            callback.signalUpdated(this, signal)
        }
    }

    internal fun sensorUnplugged() {
        for (callback in oxiDeviceCallbacks) {
            callback.sensorUnplugged(this)
        }
    }

    internal fun fingerNotInserted() {
        for (callback in oxiDeviceCallbacks) {
            callback.fingerNotInserted(this)
        }
    }

    internal fun softwareUpdateProgress(progress: Int, status: UpdateStatus, error: String?) {
        for (callback in deviceUpdateCallbacks) {
            callback.softwareUpdateProgressionChanged(progress, status, error)
        }
    }

    /**
     * Only MVV reports a null result; the other test types get nothing.
     */
    internal fun sendResultsEmpty() {
        when (currentTestType) {
            TestType.MVV -> {
                for (callback in mvvDeviceCallbacks) {
                    callback.resultsUpdated(null)
                }
            }
            else -> {}
        }
    }

    internal open fun testStopped() {
        // The plethysmographic drain ends with the test; the next test starts its own at packet 50.
        timerPPG?.cancel()
        timerPPG = null
    }

    // endregion


    // region Parsing and setup methods

    internal open fun parsePefFev1(data: IntArray) {}

    /**
     * Called by every start method, so each test gets fresh sample buffers, a fresh FIR filter and
     * a packet count from 0. It also sets the shared test type.
     */
    private fun setupTest(context: Context, testType: TestType): DeviceCommands {
        currentContext = context
        currentTestType = testType
        lastValues = mutableListOf()
        // Packet handling adds to it while the drain timer's thread removes from it.
        valuesToSend = Collections.synchronizedList(mutableListOf())
        firFilter = FirFilter(FirFilter.FIR_COEF_1)
        currPacket = 0
        stopCount = false

        return checkDeviceType()
    }

    /**
     * SPIROBANK_2 uses the Spirobank II command set, and every other device type uses the Smart
     * One set.
     */
    private fun checkDeviceType(): DeviceCommands {
        return if (deviceInfo.deviceType == DeviceType.SPIROBANK_2) CommandsSpbII()
        else CommandsSmartOne()
    }

    // endregion


    // region Creating callbacks

    internal fun testStarted() {
        for (callback in deviceCallbacks) {
            callback.testStarted(this)
        }
    }

    /**
     * Reads the shared companion value, which throws if no start method has run in the process.
     */
    internal fun currentTestType(): TestType {
        return currentTestType
    }

    @Suppress("unused")
    fun requestBatteryLevel(context: Context) {
        DeviceManager.getInstance(context).readBatteryCharacteristic()
    }

    internal fun setBatteryLevel(newBatteryLevel: Int) {
        this.batteryLevel = newBatteryLevel
    }

    /**
     * At or below 10 °C it returns 1.16, and at or above 40 °C it returns 1.018. Between those,
     * the map has every key, so the fallback is not reached.
     */
    internal fun getBTPS(celsiusDegrees: Int): Double {
        return when {
            celsiusDegrees <= 10 -> { 1.16 }
            celsiusDegrees >= 40 -> { 1.018 }
            else -> { btpsValues[celsiusDegrees] ?: 1.018 }
        }
    }

    internal fun testRestarted() {
        for (callback in pefFev1DeviceCallbacks) {
            callback.testRestarted(this)
        }
    }

    internal fun calibrationCorrectionApplied(result: Boolean) {
        for (callback in calibrationDeviceCallbacks) {
            callback.calibrationCorrectionApplied(result)
        }
    }

    internal fun calibrationCorrectionReceived(inspCorrection: Double, expCorrection: Double) {
        for (callback in calibrationDeviceCallbacks) {
            callback.calibrationCorrectionReceived(inspCorrection, expCorrection)
        }
    }

    internal fun initializeTest() {
        // A new oximetry test starts with empty heart rate and SpO2 lists.
        heartRateValues = mutableListOf()
        spO2values = mutableListOf()
        isFirstPackage = true
    }

    // endregion

    companion object {
        /**
         * Shared by all Device instances and set by setupTest; reading it before any test has
         * started throws UninitializedPropertyAccessException.
         */
        lateinit var currentTestType: TestType
    }

}
