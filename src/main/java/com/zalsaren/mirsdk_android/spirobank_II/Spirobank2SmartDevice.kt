/*
 * Turns the Spirobank II's streamed packets into live curve updates and finished results for FVC,
 * FVCPLUS, VC, MVV and OXI tests. The streaming hooks (flowUpdated, vcVolumeUpdated,
 * mvvVolumeUpdated) add one curve point per packet. They use the inherited isFirstPackage flag to
 * start a fresh curve and fire testStarted. testStopped sets that flag again and, after a short
 * delay, asks the device for the running test's last packet. Result codes then arrive through the
 * setResults methods: the first code of each series creates the result object that later codes
 * fill in, so that code must arrive first. For FVC and MVV, a separate send method finishes the
 * object and hands it to the registered callbacks.
 */
package com.zalsaren.mirsdk_android.spirobank_II

import com.zalsaren.mirsdk_android.Device
import com.zalsaren.mirsdk_android.DeviceInfo
import com.zalsaren.mirsdk_android.DeviceManager
import com.zalsaren.mirsdk_android.enums.MirEnums.CommandsSpbII
import com.zalsaren.mirsdk_android.enums.MirEnums.TestType
import com.zalsaren.mirsdk_android.enums.MirEnums.TurbineType
import com.zalsaren.mirsdk_android.points.FvPoint
import com.zalsaren.mirsdk_android.points.VtPoint
import com.zalsaren.mirsdk_android.results.ResultsFvc
import com.zalsaren.mirsdk_android.results.ResultsMvv
import com.zalsaren.mirsdk_android.results.ResultsOxi
import com.zalsaren.mirsdk_android.results.ResultsVc
import com.zalsaren.mirsdk_android.spirobank_II.Parser.Companion.COD_RESULT_FVC
import com.zalsaren.mirsdk_android.spirobank_II.Parser.Companion.COD_RESULT_OXI
import com.zalsaren.mirsdk_android.spirobank_II.Parser.Companion.COD_RESULT_VC

import kotlin.math.pow
import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Index positions 0 to 5 into the data arrays passed to the setResults methods. The FVC, VC and
 * OXI sets repeat the same values, so an array needs at least six entries wherever index five is
 * read.
 */
private const val OXI_ARRAY_INDEX_FOUR = 4

private const val OXI_ARRAY_INDEX_FIVE = 5

private const val FVC_ARRAY_INDEX_ZERO = 0

private const val FVC_ARRAY_INDEX_ONE = 1

private const val FVC_ARRAY_INDEX_TWO = 2

private const val FVC_ARRAY_INDEX_THREE = 3

private const val FVC_ARRAY_INDEX_FOUR = 4

private const val FVC_ARRAY_INDEX_FIVE = 5

private const val VC_ARRAY_INDEX_ZERO = 0

private const val VC_ARRAY_INDEX_ONE = 1

private const val VC_ARRAY_INDEX_TWO = 2

private const val VC_ARRAY_INDEX_THREE = 3

private const val VC_ARRAY_INDEX_FOUR = 4

private const val VC_ARRAY_INDEX_FIVE = 5

private const val OXI_ARRAY_INDEX_ZERO = 0

private const val OXI_ARRAY_INDEX_ONE = 1

private const val OXI_ARRAY_INDEX_TWO = 2

private const val OXI_ARRAY_INDEX_THREE = 3

/**
 * Spirobank II variant of Device that overrides the packet and result hooks with this device's
 * scalings and adds a last-packet request when a test stops.
 */
class Spirobank2SmartDevice(
    deviceInfo: DeviceInfo,
    volumeStepML: Int,
    softwareVersion: String,
    bluetoothVersion: String,
    batteryLevel: Int? = 0
) : Device(deviceInfo, volumeStepML, softwareVersion, bluetoothVersion, batteryLevel){

    /**
     * Created only when the first FVC result code arrives; because the property is lateinit, any
     * later FVC code, setResultsFvcVtPoint or sendResultsFvc reached before that throws.
     */
    private lateinit var resultsFvc: ResultsFvc
    /**
     * Raw volume samples collected by setResultsFvcVtPoint and seeded with a (0, 0) point;
     * sendResultsFvc re-times them around vext.
     */
    private lateinit var fvcVolumeValues: MutableList<VtPoint>

    /**
     * Elapsed seconds of the running VC or MVV stream; both streams share it, and the first
     * package of either resets it to zero.
     */
    private var currentTime: Float? = null
    /**
     * Stays null until setMvvTimeStep is called, and while it is null MVV points do not advance in
     * time.
     */
    private var mvvTimeStepMs: Int? = null
    private lateinit var mvvCurve: MutableList<VtPoint>
    private lateinit var resultsMvv: ResultsMvv



    /**
     * Scales, rounds to the nearest integer and scales back; e.g. 12.3456 with 2 decimals gives
     * 1234.56, which rounds to 1235, so the result is 12.35.
     */
    private fun roundTo(value: Float, decimals: Int): Float {
        val scale = 10.0.pow(decimals.toDouble()).toFloat()
        return (value * scale).roundToInt() / scale
    }

    /**
     * Expresses numerator as a percentage of denominator, e.g. 3.2 over 4.0 gives 80.0. It returns
     * 0 unless both inputs are positive, so a value left at zero yields 0 instead of a division by
     * zero.
     */
    private fun percentOf(numerator: Float, denominator: Float, decimals: Int = 1): Float {
        return if (numerator > 0f && denominator > 0f) {
            roundTo((numerator / denominator) * 100f, decimals)
        } else {
            0f
        }
    }



    /**
     * Called once per flow packet, and each packet counts as one volume step: the step is added
     * when flow is zero or positive and subtracted when flow is negative. E.g. a 10 ml step over
     * three positive packets gives 0.03. The first package of a test resets the volume and fvCurve
     * and fires testStarted before its point is stored.
     */
    override fun flowUpdated(flow: Float) {
        if (isFirstPackage){
            currentVolume = 0f
            fvCurve = mutableListOf()
            deviceCallbacks.forEach { it.testStarted(this) }
        }
        // Actualizar volumen acumulado
        if (flow >= 0f)
            currentVolume += volumeStep.toFloat()/1000f // volume step in ml to l
        else
            currentVolume -= volumeStep.toFloat()/1000f
        // Flow is divided by 100, so 250 becomes 2.5.
        val flowLs = flow/100f

        fvCurve.add(FvPoint(flowLs,currentVolume))

        // Only FVC and FVCPLUS tests forward each point; for other test types fvCurve still grows.
        when (currentTestType) {
            TestType.FVC -> {
                fvcDeviceCallbacks.forEach { it.flowUpdated(this,flowLs,currentVolume,isFirstPackage) }
            }
            TestType.FVCPLUS -> {
                fvcDeviceCallbacks.forEach { it.flowVolumeFvcPlusUpdated(this,flowLs,currentVolume,isFirstPackage) }
            }
            else-> {}
        }
        // Cleared after the callbacks, so listeners see true only for the packet that opened the
        // test.
        isFirstPackage = false
    }

    /**
     * Fills resultsFvc from the series of FVC result codes. Code 0 must come first because it
     * replaces resultsFvc and the volume list, and the other codes write into that object. Most
     * values arrive in hundredths (345 becomes 3.45); vext is in thousandths and r50 and mvvCalc
     * are in tenths.
     */
    override fun setResultsFvc(cod: Byte, data: IntArray) { // Fit spirobank II data to ResultsFvc
        super.setResultsFvc(cod, data)
        when (cod) {
            COD_RESULT_FVC[0] -> { // T1_Temp, T1_HumOut, T1_Year, T1_T2
                resultsFvc = ResultsFvc(deviceInfo)
                fvcVolumeValues = mutableListOf(VtPoint(0f,0f))
                resultsFvc.celsiusTemperature = data[FVC_ARRAY_INDEX_ZERO]

                resultsFvc.qualityCode = data[FVC_ARRAY_INDEX_FOUR]
                // Drops that many leading points from fvCurve, e.g. 3 on a 10-point curve leaves
                // 7. A count of zero or less, or one larger than the curve, leaves the curve
                // unchanged.
                val qRefreshNum = data[FVC_ARRAY_INDEX_FIVE]
                if ((qRefreshNum > 0) && (qRefreshNum <= fvCurve.size))
                    fvCurve.subList(0, qRefreshNum).clear()
            }
            COD_RESULT_FVC[1] -> {//  T1_T2
                resultsFvc.fvc = data[FVC_ARRAY_INDEX_ZERO]/100f
                resultsFvc.fev1 = data[FVC_ARRAY_INDEX_ONE]/100f
                resultsFvc.pef = data[FVC_ARRAY_INDEX_TWO]/100f
                resultsFvc.fef75 = data[FVC_ARRAY_INDEX_THREE]/100f
                resultsFvc.fef2575 = data[FVC_ARRAY_INDEX_FOUR]/100f
                resultsFvc.fet = data[FVC_ARRAY_INDEX_FIVE]/100f

                // CREACIÓN DE FVCPoints
                // Obtener FVC curve desde flow volume curve parcial
                var endExpFollowingIndex = 0
                // endExpFollowingIndex ends as the number of points before the first positive flow
                // that follows any negative flow, or as the whole curve if flow never turns
                // positive again. E.g. flows 2, 3, 1, -1, -2, 1 give 5.
                var inspExists = false
                for (point in fvCurve) {
                    if (point.flow < 0) inspExists = true
                    if ((inspExists) && (point.flow > 0)) { // Cortar al volver a espirar tras la inspiración
                        break
                    }
                    endExpFollowingIndex++
                }

                // Zero-flow points count as expiratory here, matching the >= test in flowUpdated.
                var expiratoryCounter = 0
                for (i in 0 until endExpFollowingIndex) {
                    if (fvCurve[i].flow >= 0) expiratoryCounter++
                }

                // Rebuilds the volume axis so the expiratory points add up to the device's fvc
                // instead of the turbine count. With fvc 3.0 and three expiratory points, stepSize
                // is 1.0, so flows 2, 3, 1, -1, -2 get volumes 1, 2, 3, 2, 1.
                val stepSize = resultsFvc.fvc/expiratoryCounter
                var vol = 0f
                resultsFvc.fvPoints.add(FvPoint(0f,0f)) // A fvCurve no se le añade punto a volumen 0
                for (i in 0 until endExpFollowingIndex){
                    if (fvCurve[i].flow >= 0) {
                        vol += stepSize
                    } else {
                        vol -= stepSize
                    }
                    resultsFvc.fvPoints.add(FvPoint(fvCurve[i].flow,vol))
                }
            }
            COD_RESULT_FVC[2] -> { // T2_T3
                resultsFvc.fev6 = data[FVC_ARRAY_INDEX_ONE]/100f
                resultsFvc.fef25 = data[FVC_ARRAY_INDEX_FOUR]/100f
                resultsFvc.fef50 = data[FVC_ARRAY_INDEX_FIVE]/100f
            }
            COD_RESULT_FVC[3] -> { // T3_T4
                resultsFvc.vext = data[FVC_ARRAY_INDEX_ZERO]/1000f
                resultsFvc.fivc = data[FVC_ARRAY_INDEX_ONE]/100f
                resultsFvc.fiv1 = data[FVC_ARRAY_INDEX_TWO]/100f
                resultsFvc.pif = data[FVC_ARRAY_INDEX_FOUR]/100f
                resultsFvc.fev3 = data[FVC_ARRAY_INDEX_FIVE]/100f
            }
            COD_RESULT_FVC[4] -> { // T4_T5
                resultsFvc.timeToPef = data[FVC_ARRAY_INDEX_ONE]/100f
                resultsFvc.fev05 = data[FVC_ARRAY_INDEX_TWO]/100f
                resultsFvc.fev075 = data[FVC_ARRAY_INDEX_FOUR]/100f
            }
            COD_RESULT_FVC[5] -> { // T5_T6
                resultsFvc.fev2 = data[FVC_ARRAY_INDEX_ZERO]/100f
                resultsFvc.fef7585 = data[FVC_ARRAY_INDEX_TWO]/100f
                resultsFvc.fif25 = data[FVC_ARRAY_INDEX_THREE]/100f
                resultsFvc.fif50 = data[FVC_ARRAY_INDEX_FOUR]/100f
                resultsFvc.fif75 = data[FVC_ARRAY_INDEX_FIVE]/100f
            }
            COD_RESULT_FVC[6] -> { // T6_T7_T0
                // ei is taken unscaled.
                resultsFvc.r50 = data[FVC_ARRAY_INDEX_ZERO]/10f
                resultsFvc.ei = data[FVC_ARRAY_INDEX_ONE].toFloat()
                resultsFvc.mvvCalc = data[FVC_ARRAY_INDEX_TWO]/10f
            }
        }
    }

    /**
     * Appends one raw volume sample, scaled by the factor in the code; its time is the current
     * size of resultsFvc.vtPoints divided by ten. sendResultsFvc later reads only the volume of
     * these entries.
     */
    override fun setResultsFvcVtPoint(volume: Int) {
        val localTimeStep = resultsFvc.vtPoints.size
        val localVolume = volume * 2.53f / 100f
        fvcVolumeValues.add(VtPoint(localVolume,localTimeStep/10f))
    }

    /**
     * Finishes resultsFvc in order: it computes BTPS from the recorded temperature, closes the
     * flow-volume curve on the volume axis and re-times the volume-time curve. It then sets the
     * percentage ratios and calls the FVC callbacks for FVC or FVCPLUS tests; other test types are
     * sent nothing.
     */
    override fun sendResultsFvc() {
        resultsFvc.btps = getBTPS(resultsFvc.celsiusTemperature)

        // Cerrar la curva flujo-volumen sobre el eje de volumen
        val fvPoints = resultsFvc.fvPoints
        val lastPoint = fvPoints.lastOrNull()
        // A last point with zero flow, or with a volume of zero or less, leaves the curve as it
        // is.
        if (lastPoint != null) {
            // A curve that ends while still exhaling is closed at (0, fvc); e.g. fvc 4.0 adds (0,
            // 4.0).
            if ((lastPoint.flow > 0f) && (lastPoint.volume > 0f)) {
                // Añadir punto a axis (0f,resultsFvc.fvc) - todo el volumen exhalado
                val xZero = resultsFvc.fvc
                fvPoints.add(FvPoint(0f,xZero))
            }
            else if ((lastPoint.flow < 0f) && (lastPoint.volume > 0f)){ // Buscar fivc y agregar punto a axis (0f, resultsFvc.fvc - resultsFvc.fivc) - todo el volumen inhalado
                // A curve that ends in inspiration is closed at fvc minus fivc, e.g. 4.0 and 3.5
                // give (0, 0.5). Without a positive fivc the curve is left open.
                if (resultsFvc.fivc > 0f) {
                    val xZero = resultsFvc.fvc - resultsFvc.fivc
                    fvPoints.add(FvPoint(0f,xZero))
                }
            }
        }

        // CORRECCIÓN DE VOLUMEN Y DISPN TIME EN VT CURVE
        val resultsVext = resultsFvc.vext
        // A vext of zero or less skips the re-timing and leaves resultsFvc.vtPoints untouched.
        val vext: Float? = if (resultsVext > 0f) resultsVext else null

        // fvcVolumeValues starts with a zero-volume point and vext is positive here, so a match is
        // never at index 0. A value of -1 means the volume never passed vext.
        var targetIndex = -1
        if (vext != null) {
            // Find the first entry where volume exceeds volume_unload
            for ((index, entry) in fvcVolumeValues.withIndex()) {
                if (entry.volume > vext) {
                    targetIndex = index
                    break
                }
            }

            if (targetIndex > 0) {
                val prev = fvcVolumeValues[targetIndex - 1]
                val volumeA = fvcVolumeValues[targetIndex].volume - prev.volume

                if (volumeA > 0.0f) {
                    // Interpolates where vext falls between the two samples: prev 0.10, next 0.20
                    // and vext 0.13 give a fraction of 0.3 and a fracPart of 0.7. Time zero is
                    // placed at that crossing.
                    val stepFractionToVext = (vext - prev.volume) / volumeA
                    val fracPart = 1.0f - stepFractionToVext

                    // Samples before the crossing get negative times: the one just before sits 0.3
                    // of a step before zero, and each earlier one a further FVC_TIMESTEP_S back.
                    // Inserting at index 0 keeps these points in rising time order.
                    var timeBeforeVext = -stepFractionToVext * FVC_TIMESTEP_S
                    // Iterate in reverse from targetIndex - 1 to 0
                    for (i in targetIndex - 1 downTo 0) {
                        resultsFvc.vtPoints.add(
                            0,
                            VtPoint(fvcVolumeValues[i].volume, timeBeforeVext)
                        )
                        timeBeforeVext -= FVC_TIMESTEP_S
                    }

                    // Agregar vext VTPoint
                    resultsFvc.vtPoints.add(VtPoint(vext,0f))

                    // The first sample after the crossing sits fracPart of a step after zero (0.7
                    // in the example), and each later one a full step further on. Since
                    // prev.volume is at most vext, fracPart lies above 0 and at most 1.
                    var timeAfterVext = if (fracPart > 0.0f) fracPart * FVC_TIMESTEP_S else FVC_TIMESTEP_S
                    // Iterate from targetIndex to fvcVolumeValues.size - 1
                    for (i in targetIndex until fvcVolumeValues.size) {
                        resultsFvc.vtPoints.add(
                            VtPoint(fvcVolumeValues[i].volume, timeAfterVext)
                        )
                        timeAfterVext += FVC_TIMESTEP_S
                    }
                }
            }
        }

        // Seguir con el envio correspondiente al tipo de operación
        when (currentTestType) {
            TestType.FVC -> {
                resultsFvc.fev1Perc = percentOf(resultsFvc.fev1, resultsFvc.fvc)     // FEV1, FEV1% FVC
                resultsFvc.fev2Perc = percentOf(resultsFvc.fev2, resultsFvc.fvc)     // FEV2, FEV2% FVC
                resultsFvc.fev3Perc = percentOf(resultsFvc.fev3, resultsFvc.fvc)     // FEV3, FEV3% FVC
                resultsFvc.fev6Perc = percentOf(resultsFvc.fev6, resultsFvc.fvc)     // FEV6, FEV6% FVC
                resultsFvc.fiv1Perc = percentOf(resultsFvc.fiv1, resultsFvc.fvc)     // FIV1, FIV1% FVC
                resultsFvc.fiv1FivcPerc = percentOf(resultsFvc.fiv1, resultsFvc.fivc) // FIV1, FIV1% FIVC
                resultsFvc.fev1Fev6Perc = percentOf(resultsFvc.fev1, resultsFvc.fev6) // FEV1, FEV1% FEV6
                resultsFvc.fev05Perc = percentOf(resultsFvc.fev05, resultsFvc.fvc)   // FEV0.5, FEV0.5% FVC
                resultsFvc.fev075Perc = percentOf(resultsFvc.fev075, resultsFvc.fvc) // FEV0.75, FEV0.75% FVC
                fvcDeviceCallbacks.forEach { it.resultsUpdated(resultsFvc) }
            }
            TestType.FVCPLUS -> {
                // For FVCPLUS the ratios are set on the object returned by
                // convertToResultsFvcPlus, and only that object reaches the callbacks.
                val resultsFvcPlus = resultsFvc.convertToResultsFvcPlus(resultsFvc)
                // Calcular porcentajes
                resultsFvcPlus.fev1Perc = percentOf(resultsFvcPlus.fev1, resultsFvcPlus.fvc)     // FEV1, FEV1% FVC
                resultsFvcPlus.fev2Perc = percentOf(resultsFvcPlus.fev2, resultsFvcPlus.fvc)     // FEV2, FEV2% FVC
                resultsFvcPlus.fev3Perc = percentOf(resultsFvcPlus.fev3, resultsFvcPlus.fvc)     // FEV3, FEV3% FVC
                resultsFvcPlus.fev6Perc = percentOf(resultsFvcPlus.fev6, resultsFvcPlus.fvc)     // FEV6, FEV6% FVC
                resultsFvcPlus.fiv1Perc = percentOf(resultsFvcPlus.fiv1, resultsFvcPlus.fvc)     // FIV1, FIV1% FVC
                resultsFvcPlus.fiv1FivcPerc = percentOf(resultsFvcPlus.fiv1, resultsFvcPlus.fivc) // FIV1, FIV1% FIVC
                resultsFvcPlus.fev1Fev6Perc = percentOf(resultsFvcPlus.fev1, resultsFvcPlus.fev6) // FEV1, FEV1% FEV6
                resultsFvcPlus.fev05Perc = percentOf(resultsFvcPlus.fev05, resultsFvcPlus.fvc)   // FEV0.5, FEV0.5% FVC
                resultsFvcPlus.fev075Perc = percentOf(resultsFvcPlus.fev075, resultsFvcPlus.fvc) // FEV0.75, FEV0.75% FVC
                fvcDeviceCallbacks.forEach { it.resultsUpdated(resultsFvcPlus) }
            }
            else -> {}
        }
    }

    /**
     * Adds one VC point per volume packet. The first package resets time to zero and starts a
     * fresh vcCurve, and each later one advances time by vcTimeStepMs; e.g. 50 ms adds 0.05 s.
     * With no time step set, time stays where it is. Time is kept to three decimals so repeated
     * float additions do not drift: 0.30000001 becomes 0.3.
     */
    override fun vcVolumeUpdated(volumeL: Float) {
        if (isFirstPackage){
            currentTime = 0F
            vcCurve = mutableListOf()
            deviceCallbacks.forEach { it.testStarted(this) }
        }
        // The device's time step is in milliseconds, the curve in seconds.
        else vcTimeStepMs?.let { step -> currentTime = currentTime?.plus(step / 1000f) }

        // Restrict currentTime to fewer decimals
        currentTime = (currentTime?.times(1000))?.roundToInt()?.div(1000f)

        val vcPoint = currentTime?.let { cTime -> VtPoint(volumeL, cTime) }
        vcPoint?.let { vcCurve.add(it) }
        // Listeners receive the volume as sent and the time after rounding.
        vcDeviceCallbacks.forEach { it.volumeUpdated(this, volumeL, currentTime!!) }
        isFirstPackage = false
    }

     /**
      * Fills resultsVc from three codes, and code 0 creates the object, so it must arrive before
      * the others. Values are divided by 100 except qualityCode, which is taken as is; in code 2,
      * index 0 feeds sit_s and index 1 feeds set_s.
      */
     override fun setResultsVc(cod: Byte, data: IntArray) {
        when (cod) {
            COD_RESULT_VC[0] -> { // V1_V2
                resultsVc = ResultsVc(deviceInfo)
                resultsVc.evc = data[VC_ARRAY_INDEX_ZERO]/100f
                resultsVc.ivc = data[VC_ARRAY_INDEX_ONE]/100f
                resultsVc.ic = data[VC_ARRAY_INDEX_TWO]/100f
                resultsVc.irv = data[VC_ARRAY_INDEX_THREE]/100f
                resultsVc.erv = data[VC_ARRAY_INDEX_FOUR]/100f
                resultsVc.tv = data[VC_ARRAY_INDEX_FIVE]/100f
            }
            COD_RESULT_VC[1] -> { // V2_V3_T1
                resultsVc.mv = data[VC_ARRAY_INDEX_ZERO]/100f
                resultsVc.rr = data[VC_ARRAY_INDEX_ONE]/100f
                resultsVc.ti = data[VC_ARRAY_INDEX_TWO]/100f
                resultsVc.te = data[VC_ARRAY_INDEX_THREE]/100f
                resultsVc.tv_ti = data[VC_ARRAY_INDEX_FOUR]/100f
                resultsVc.ti_ttot = data[VC_ARRAY_INDEX_FIVE]/100f
            }
            COD_RESULT_VC[2] -> { // T2_T3_Q
                resultsVc.sit_s = data[VC_ARRAY_INDEX_ZERO]/100f
                resultsVc.set_s = data[VC_ARRAY_INDEX_ONE]/100f
                resultsVc.qualityCode = data[VC_ARRAY_INDEX_TWO]
            }
        }
    }

    /**
     * Fills resultsOxi from codes that are also keyed by a test byte. The branch for code 0 with
     * test 1 creates the object, so packets that arrive before it write into whatever object was
     * there; test bytes not listed are ignored.
     */
    override fun setResultsOxi(cod: Byte, test: Byte, data: Array<Number>) {
        when (cod) {
            COD_RESULT_OXI[0] -> {
                when(test) {
                    1.toByte() -> { // . . _
                        resultsOxi = ResultsOxi(deviceInfo) // Este bloque crea resultsOxi, debe ser el primero en llegar
                        resultsOxi.recordingTimeSec = data[OXI_ARRAY_INDEX_ZERO].toLong()
                        resultsOxi.analysisTimeSec = data[OXI_ARRAY_INDEX_ONE].toLong()
                        resultsOxi.spo2Baseline = data[OXI_ARRAY_INDEX_TWO].toFloat()
                        resultsOxi.hrBaseline = data[OXI_ARRAY_INDEX_THREE].toFloat()
                    }
                    0xF0.toByte() -> { // . _ .
                        // The parser hands them on as HR average, SpO2 average, HR minimum, HR
                        // maximum, SpO2 minimum and SpO2 maximum.
                        resultsOxi.hrMin = data[OXI_ARRAY_INDEX_TWO].toInt()
                        resultsOxi.hrAvg = data[OXI_ARRAY_INDEX_ZERO].toFloat()
                        resultsOxi.hrMax = data[OXI_ARRAY_INDEX_THREE].toInt()
                        resultsOxi.spo2Min = data[OXI_ARRAY_INDEX_FOUR].toInt()
                        resultsOxi.spo2Avg = data[OXI_ARRAY_INDEX_ONE].toFloat()
                        resultsOxi.spo2Max = data[OXI_ARRAY_INDEX_FIVE].toInt()
                    }
                }
            }
            COD_RESULT_OXI[1] -> {
                when(test) {
                    1.toByte() -> { // . . _
                        resultsOxi.t90_Sec = data[OXI_ARRAY_INDEX_ZERO].toLong()
                        resultsOxi.t89_Sec = data[OXI_ARRAY_INDEX_ONE].toLong()
                        resultsOxi.spo2Events = data[OXI_ARRAY_INDEX_TWO].toInt()
                        resultsOxi.tachycardiaEvents = data[OXI_ARRAY_INDEX_THREE].toInt()
                        resultsOxi.bradycardiaEvents = data[OXI_ARRAY_INDEX_FOUR].toInt()
                    }
                    2.toByte() -> { // . _ .
                        resultsOxi.t88_Sec = data[OXI_ARRAY_INDEX_ZERO].toLong()
                        resultsOxi.t87_Sec = data[OXI_ARRAY_INDEX_ONE].toLong()
                        resultsOxi.t5_Sec = data[OXI_ARRAY_INDEX_TWO].toLong()
                        resultsOxi.t40_Sec = data[OXI_ARRAY_INDEX_THREE].toLong()
                    }
                    0xF0.toByte() ->
                    { // . _ .
                        resultsOxi.t120_Sec = data[OXI_ARRAY_INDEX_ZERO].toLong()
                        // deltaIndex arrives in hundredths, e.g. 250 becomes 2.5, while the other
                        // values here are taken unscaled.
                        resultsOxi.deltaIndex = data[OXI_ARRAY_INDEX_ONE].toFloat()/100f
                        resultsOxi.atrialFibrillation = data[OXI_ARRAY_INDEX_TWO].toInt()
                    }
                }
            }
        }
    }

    /**
     * Works like vcVolumeUpdated but for MVV, with time advancing by mvvTimeStepMs. Only
     * setMvvTimeStep sets that value, so before that call every point stays at time zero.
     */
    override fun mvvVolumeUpdated(volume: Float) {
        if (isFirstPackage){
            currentTime = 0F
            mvvCurve = mutableListOf()
            deviceCallbacks.forEach { it.testStarted(this) }
        }
        else mvvTimeStepMs?.let { step -> currentTime = currentTime?.plus(step / 1000f) }
        // Restrict currentTime to fewer decimals
        currentTime = (currentTime?.times(1000))?.roundToInt()?.div(1000f)

        val mvvPoint = currentTime?.let { cTime -> VtPoint(volume, cTime) }
        mvvPoint?.let { mvvCurve.add(it) }
        // isFirstPackage is passed before it is cleared, so listeners can tell which packet opened
        // the test.
        mvvDeviceCallbacks.forEach { it.volumeUpdated(this, volume,currentTime!!, isFirstPackage) }
        isFirstPackage = false
    }

    /**
     * Creates a fresh ResultsMvv and must run before sendResultsMvv. The value arrives in tenths,
     * e.g. 1234 becomes 123.4.
     */
    override fun setResultsMvv(mvv: Int) {
        resultsMvv = ResultsMvv(deviceInfo)
        resultsMvv.mvv = mvv/10f
    }

    override fun sendResultsMvv() {
        // Attaches the mvvCurve list itself. The next test's first package assigns a new list, so
        // these results keep the finished curve.
        resultsMvv.vtPoints = mvvCurve
        mvvDeviceCallbacks.forEach { it.resultsUpdated(resultsMvv) }
    }

    override fun setMvvTimeStep(receivedMVVTimeStepMs: Int) {
        mvvTimeStepMs = receivedMVVTimeStepMs
    }

    /**
     * Marks the next packet as the first of a new test, schedules the last-packet request for the
     * running test type and then fires testStopped at once. The request goes out about 300 ms
     * later, after the callbacks have run, and other test types send nothing.
     */
    override fun testStopped(){
        super.testStopped()
        isFirstPackage = true

        // Solo para spirobank 2: Send last packet reception request to device
        val commands = CommandsSpbII()
        when(currentTestType){
            TestType.FVC, TestType.FVCPLUS ->{
                waitAndSendCommand(commands.COD_FVC_LAST_RT)
            }
            TestType.VC ->{
                waitAndSendCommand(commands.COD_VC_LAST_RT)
            }
            TestType.OXI ->{
                waitAndSendCommand(commands.COD_OXI_RESULTS)
            }
            TestType.MVV ->{
                waitAndSendCommand(commands.COD_MVV_LAST_RT)
            }
            else -> {}
        }

        deviceCallbacks.forEach { it.testStopped(this) }
    }

    /**
     * Launches on the main dispatcher without blocking the caller and sends the command after a
     * 300 ms delay, always as a REUSABLE turbine with this device's type.
     */
    private fun waitAndSendCommand(command: String){
        GlobalScope.launch(Dispatchers.Main) { // use Main thread
            delay(300)
            DeviceManager.getInstance(currentContext).sendCommandToDevice(command, TurbineType.REUSABLE, deviceInfo.deviceType)
        }
    }

}
