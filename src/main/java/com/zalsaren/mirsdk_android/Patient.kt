/*
 * Holds a patient's demographics and turns them into predicted spirometry values, which drive both
 * live target percentages during a test and fixed reference curves. Construction computes age as
 * fractional years, builds FVC, FEV1 and PEF SpiroParameter objects, and uses their predicted
 * values to fix the two target areas. The two percentage methods are meant to be called once per
 * incoming flow package, and they share running totals. Those totals reset on the first package or
 * when the flow changes sign. The curve methods recompute predicted parameters for a chosen author
 * and return point lists.
 */
package com.zalsaren.mirsdk_android

import com.zalsaren.mirsdk_android.enums.MirEnums
import com.zalsaren.mirsdk_android.results.ResultsFvc
import com.zalsaren.mirsdk_android.results.ResultsFvcPlus
import com.zalsaren.mirsdk_android.results.ResultsPefFev1
import com.zalsaren.mirsdk_android.results.ResultsVc
import java.util.Calendar
import java.util.Date

class Patient(private val birthDate: Date, val height: Double, val weight: Double, val gender: MirEnums.Gender, val ethnicity: MirEnums.Ethnicity) {

    /**
     * Computed once at construction against the current date, so it does not advance while the
     * object lives.
     */
    var age: Double = calculateAge()
    private var firstName: String? = null
    private var lastName: String? = null

    /**
     * Percentage that scales the target area in actualPercentageOfTargetWithFlow; 100 leaves the
     * target unchanged and 200 doubles it.
     */
    private var difficultyLevel: Int = 100

    private var fvcParameter: SpiroParameter = SpiroParameter(this, MirEnums.ParameterCode.FVC)
    private var fev1Parameter: SpiroParameter = SpiroParameter(this, MirEnums.ParameterCode.FEV1)
    private var pefParameter_LS: SpiroParameter = SpiroParameter(this, MirEnums.ParameterCode.PEF)

    /**
     * Divisor applied to every raw volumeStep before it enters an area or volume total.
     */
    private val STEPVALUE_NORMALIZER = 10f

    /**
     * Running area under the measured flow, built by the trapezoid step in
     * actualPercentageOfTargetWithFlow.
     */
    private var totalArea: Float = 0f
    /**
     * Running area under the modelled target flow, built in areaPercentageForTargetFlow.
     */
    private var totalAreaTarget: Float = 0f
    private var totalVolumeTarget: Float = 0f
    /**
     * Previous flow samples, kept to detect a change of sign and, for lastFlow, to average with
     * the next sample.
     */
    private var lastFlowPredicted: Float = 0f
    private var lastFlow: Float = 0f
    private var bestQualityFev1: Int = 0
    private var bestQualityPef: Int = 0
    private val stepValueNormalizer = 10f
    /**
     * Target areas are fixed at construction from predicted values scaled by 100 and truncated,
     * e.g. PEF 8.5 and FVC 4.2 give 850 and 420, so the FVC area is 850 * 420 / 2 = 178500.
     */
    private val predictedAreaFvc = getPredictedAreaFvc((this.pefParameter_LS.predictedValue * 100).toInt(), (this.fvcParameter.predictedValue * 100).toInt())
    private val predictedAreaPefFev1 = getPredictedAreaPefFev1((this.pefParameter_LS.predictedValue * 100).toInt(), (this.fev1Parameter.predictedValue * 100).toInt(), (this.fvcParameter.predictedValue * 100).toInt())
    private val maxVolume: Float = 0f
    private val minVolume: Float = 0f
    /**
     * Volume at which the modelled flow reaches PEF, 6% of predicted PEF; e.g. PEF 8.0 gives 0.48.
     */
    private val xPEF = (0.12f * this.pefParameter_LS.predictedValue / 2.0).toFloat()

    /**
     * Whole years since birth plus the fraction of the current birthday year elapsed, measured in
     * days between the last and next birthday so that leap years count. For example, 120 days
     * after a 29th birthday in a 365-day year gives 29 + 120/365 ≈ 29.33.
     */
    private fun calculateAge(date: Date = Date()): Double {
        val birthCalendar = Calendar.getInstance()
        birthCalendar.time = birthDate

        val ageCalendar = Calendar.getInstance()
        ageCalendar.time = date

        // Plain year difference, which is one too high until this year's birthday passes; the
        // check below corrects it.
        var years = ageCalendar[Calendar.YEAR] - birthCalendar[Calendar.YEAR]

        val lastBirthday = Calendar.getInstance()
        lastBirthday.time = birthDate
        lastBirthday.add(Calendar.YEAR, years)

        // Birthday not reached yet this year
        if (date.before(lastBirthday.time)) {
            years--
            lastBirthday.time = birthDate
            lastBirthday.add(Calendar.YEAR, years)
        }

        val nextBirthday = Calendar.getInstance()
        nextBirthday.time = lastBirthday.time
        nextBirthday.add(Calendar.YEAR, 1)

        val totalDays = (nextBirthday.timeInMillis - lastBirthday.timeInMillis) / (1000.0 * 60.0 * 60.0 * 24.0)
        val daysFromLastBirthday = (date.time - lastBirthday.time.time) / (1000.0 * 60.0 * 60.0 * 24.0)
        val dayFrac = daysFromLastBirthday / totalDays

        return years + dayFrac
    }

    /**
     * Clears both the measured and target accumulators together; when all three totals are already
     * zero nothing is cleared, so the last flow values keep their values.
     */
    private fun reset() {
        if (totalArea != 0f || totalVolumeTarget != 0f || totalAreaTarget != 0f) {
            totalAreaTarget = 0f
            totalVolumeTarget = 0f
            totalArea = 0f
            lastFlow = 0f
            lastFlowPredicted = 0f
        }
    }

    /**
     * Each overload passes the matching result type to QualityReport; the FVC variants also need
     * the largest observed FVC, and the VC report receives no patient.
     */
    fun getQualityReport(resultsFvc: ResultsFvc, largestObservedFvc: Float): QualityReport {
        return QualityReport(resultsFvc, this, largestObservedFvc)
    }

    fun getQualityReport(resultsFvcPlus: ResultsFvcPlus, largestObservedFvc: Float): QualityReport {
        return QualityReport(resultsFvcPlus, this, largestObservedFvc)
    }

    fun getQualityReport(resultsPefFev1: ResultsPefFev1): QualityReport {
        return QualityReport(resultsPefFev1, this)
    }

    fun getQualityReport(resultsVc: ResultsVc): QualityReport {
        return QualityReport(resultsVc)
    }

    /**
     * Integrates measured flow over volume by the trapezoid rule and returns it as a percentage of
     * the predicted area for the current test type. With totalArea 89250 and predictedAreaFvc
     * 178500, difficulty 100 gives 50% and difficulty 200 gives 25%. Negative flow builds negative
     * area, so the sign follows the flow direction.
     */
    fun actualPercentageOfTargetWithFlow(flow: Float, volumeStep: Int, isFirstPackage: Boolean): Float {
        val testType = Device.currentTestType
        var percentage = 0f
        if (isFirstPackage) {
            reset()
        }

        // A sign change marks a switch of breathing direction, so area starts again from zero for
        // the new phase.
        if ((lastFlow < 0 && flow >= 0) || (lastFlow > 0 && flow <= 0)) {
            reset()
        }

        // After a reset lastFlow is 0, so the first step uses half the new flow.
        val curFlow = (lastFlow + flow) / 2
        lastFlow = flow
        val stepArea = curFlow * (volumeStep / STEPVALUE_NORMALIZER)
        totalArea += stepArea

        difficultyLevel = validateDifficultyValue(difficultyLevel)

        // Test types other than FVC, FVC+ and PEF/FEV1 leave the percentage at 0.
        when (testType) {
            MirEnums.TestType.FVC, MirEnums.TestType.FVCPLUS -> {
                percentage = ((totalArea * 100) / (predictedAreaFvc * difficultyLevel / 100))
            }
            MirEnums.TestType.PEFEV1 -> {
                percentage = ((totalArea * 100) / (predictedAreaPefFev1 * difficultyLevel / 100))
            }
            else -> {}
        }
        return percentage
    }

    /**
     * Models a target flow that rises linearly from 0 to predicted PEF over the first LIMIT volume
     * and then falls linearly to 0 at predicted FVC. It integrates that target over volume,
     * expresses it as a percentage of predictedAreaPefFev1 capped at 100, and gives it the sign of
     * the incoming flow.
     */
    fun predictedPercentageOfTargetWithFlow(flow: Float, volumeStep: Int, isFirstPackage: Boolean): Float {
        // Peak volume in the same hundredths scale as totalVolumeTarget, truncated; e.g. xPEF 0.48
        // gives 48.
        val LIMIT_MILLILITERS_LS = (xPEF * 100).toInt()
        if (isFirstPackage) {
            reset()
        }

        if ((lastFlowPredicted < 0 && flow >= 0) || (lastFlowPredicted > 0 && flow <= 0)) {
            reset()
        }
        lastFlowPredicted = flow
        totalVolumeTarget += volumeStep / STEPVALUE_NORMALIZER

        var targetFlow = 0.0
        if ((totalVolumeTarget > 0) && (totalVolumeTarget <= LIMIT_MILLILITERS_LS)) {
            // Rising edge, e.g. PEF 800, LIMIT 48 and volume 24 give 24 * 800 / 48 = 400.
            targetFlow = totalVolumeTarget * ((pefParameter_LS.predictedValue * 100.0 / LIMIT_MILLILITERS_LS))
        } else if (totalVolumeTarget > LIMIT_MILLILITERS_LS) {
            // The falling edge applies only when the peak volume does not exceed predicted FEV1;
            // otherwise targetFlow stays 0. Example with FVC 420 and volume 234: 800 * (420 - 234)
            // / (420 - 48) = 400.
            if (LIMIT_MILLILITERS_LS <= (fev1Parameter.predictedValue * 100.0).toInt()) {
                targetFlow = (pefParameter_LS.predictedValue * 100.0) * ((fvcParameter.predictedValue * 100.0 - totalVolumeTarget) / (fvcParameter.predictedValue * 100.0 - LIMIT_MILLILITERS_LS))
            }
        }
        // Beyond predicted FVC the falling-edge formula turns negative, so it is clamped to 0.
        if (targetFlow < 0) targetFlow = 0.0
        var histogramPercentage =  areaPercentageForTargetFlow(targetFlow, volumeStep)
        // The cap is applied before the sign is added.
        if (histogramPercentage > 100.0f) { histogramPercentage = 100.0f }

        return if (flow < 0) (histogramPercentage * -1) else histogramPercentage
    }

    /**
     * Builds two flow–volume envelopes of six points each, the first from LLN values and the
     * second mirrored above the predictions. Each envelope runs from the origin to its peak at 6%
     * of its PEF along the volume axis, then falls in quarters of PEF at quarter volumes to 0 at
     * FVC. It returns null if any value is not positive, and the !! calls throw if the map lacks a
     * code.
     */
    fun getPredictedFlowCurvePoints(author: MirEnums.PredictedAuthor): Pair<List<MirEnums.Point>, List<MirEnums.Point>>? {
        val predictedParameters = SpiroParameter.calculatePredictedFor(this, arrayOf(MirEnums.ParameterCode.FVC, MirEnums.ParameterCode.PEF), author)
        val ppFVC = predictedParameters[MirEnums.ParameterCode.FVC]!!.predictedValue
        val ppPEF = predictedParameters[MirEnums.ParameterCode.PEF]!!.predictedValue
        val llnFVC = predictedParameters[MirEnums.ParameterCode.FVC]!!.llnValue
        val llnPEF = predictedParameters[MirEnums.ParameterCode.PEF]!!.llnValue

        if (ppFVC <= 0 || ppPEF <= 0 || llnFVC <= 0 || llnPEF <= 0) { return null }

        // Upper curve mirrors the LLN curve around the predicted values
        val upperPEF = 2 * ppPEF - llnPEF
        val upperFVC = ppFVC * 2 - llnFVC

        val predicted_RHS = listOf(
            MirEnums.Point(0.0, 0.0),
            MirEnums.Point(0.12 * upperPEF / 2, upperPEF),
            MirEnums.Point(upperFVC / 4, upperPEF * 3 / 4),
            MirEnums.Point(upperFVC / 2, upperPEF / 2),
            MirEnums.Point(upperFVC * 3 / 4, upperPEF / 4),
            MirEnums.Point(upperFVC, 0.0))

        val predicted_LHS = listOf(
            MirEnums.Point(0.0, 0.0),
            MirEnums.Point(llnPEF * 0.12 / 2, llnPEF),
            MirEnums.Point(llnFVC / 4, llnPEF * 3 / 4),
            MirEnums.Point(llnFVC / 2, llnPEF / 2),
            MirEnums.Point(llnFVC * 3 / 4, llnPEF / 4),
            MirEnums.Point(llnFVC, 0.0))

        return Pair(predicted_LHS, predicted_RHS)
    }

    /**
     * Volume–time envelopes with points at x 0, 1 and 6 holding zero, FEV1 and FVC; the LLN curve
     * comes first and the mirrored upper curve second.
     */
    fun getPredictedVolumeCurvePoints(author: MirEnums.PredictedAuthor): Pair<List<MirEnums.Point>, List<MirEnums.Point>>? {
        val predictedParameters = SpiroParameter.calculatePredictedFor(this, arrayOf(MirEnums.ParameterCode.FVC, MirEnums.ParameterCode.FEV1), author)
        val ppFVC = predictedParameters[MirEnums.ParameterCode.FVC]!!.predictedValue
        val ppFEV1 = predictedParameters[MirEnums.ParameterCode.FEV1]!!.predictedValue
        val llnFVC = predictedParameters[MirEnums.ParameterCode.FVC]!!.llnValue
        val llnFEV1 = predictedParameters[MirEnums.ParameterCode.FEV1]!!.llnValue

        if (ppFVC <= 0 || ppFEV1 <= 0 || llnFVC <= 0 || llnFEV1 <= 0) { return null }

        val predicted_LHS = listOf(
            MirEnums.Point(0.0, 0.0),
            MirEnums.Point(1.0, llnFEV1),
            MirEnums.Point(6.0, llnFVC))

        val predicted_RHS = listOf(
            MirEnums.Point(0.0, 0.0),
            MirEnums.Point(1.0, ppFEV1 * 2 - llnFEV1),
            MirEnums.Point(6.0, 2 * ppFVC - llnFVC))
        return Pair(predicted_LHS, predicted_RHS)
    }

    /**
     * Single predicted flow–volume curve of six points: the origin, PEF at 6% of its value along
     * the volume axis, FEF25, FEF50 and FEF75 at quarter volumes, then 0 at FVC.
     */
    fun getReferenceCurvePoints(author: MirEnums.PredictedAuthor): List<MirEnums.Point>? {
        val predictedParameters = SpiroParameter.calculatePredictedFor(this, arrayOf(MirEnums.ParameterCode.FVC, MirEnums.ParameterCode.PEF,
            MirEnums.ParameterCode.FEF25, MirEnums.ParameterCode.FEF50, MirEnums.ParameterCode.FEF75), author)
        val ppFVC = predictedParameters[MirEnums.ParameterCode.FVC]!!.predictedValue
        val ppPEF = predictedParameters[MirEnums.ParameterCode.PEF]!!.predictedValue
        val ppFEF25 = predictedParameters[MirEnums.ParameterCode.FEF25]!!.predictedValue
        val ppFEF50 = predictedParameters[MirEnums.ParameterCode.FEF50]!!.predictedValue
        val ppFEF75 = predictedParameters[MirEnums.ParameterCode.FEF75]!!.predictedValue

        // Missing FEF values return null except for GLI_CAUCASIAN, whose FEF points are replaced
        // below by quarters of PEF.
        if ((!(ppFEF25 > 0 && ppFEF50 > 0 && ppFEF75 > 0))
            && (author != MirEnums.PredictedAuthor.GLI_CAUCASIAN))
        { return null }

        val x_factor = List(5) {0.0}.toMutableList()
        val y_data = List(5) {0.0}.toMutableList()

        val LLN_FAC = 0.06
        val volume = ppFVC
        x_factor[0] = LLN_FAC * ppPEF
        if (x_factor[0] < 0) { x_factor[0] = 0.0 }

        x_factor[1] = volume / 4
        x_factor[2] = volume / 2
        x_factor[3] = volume * 3 / 4
        x_factor[4] = volume

        y_data[0] = ppPEF
        y_data[1] = ppFEF25
        y_data[2] = ppFEF50
        y_data[3] = ppFEF75
        y_data[4] = 0.0

        if (author == MirEnums.PredictedAuthor.GLI_CAUCASIAN)
        {
            y_data[1] = 3 * (ppPEF) / 4
            y_data[2] = (ppPEF) / 2
            y_data[3] = (ppPEF) / 4
        }
        val curveLHS = mutableListOf<MirEnums.Point>()
        curveLHS.add(MirEnums.Point(0.0, 0.0))

        for (i in x_factor.indices) {
            curveLHS.add(MirEnums.Point(x_factor[i], y_data[i]))
        }
        return curveLHS
    }

    /**
     * Triangle area under the modelled curve: FVC times PEF over two.
     */
    private fun getPredictedAreaFvc(predPef_cLs: Int, predFvc_cL: Int): Float {
        return predFvc_cL * predPef_cLs / 2f
    }

    /**
     * Area of the PEF/FEV1 target, e.g. PEF 850, FEV1 350 and FVC 420 give 350 * 850 * (1 -
     * 350/840) ≈ 173542.
     */
    private fun getPredictedAreaPefFev1(predPef_cLs: Int, predFev1_cL: Int, predFvc_cL: Int): Float {
        return predFev1_cL * predPef_cLs * (1f - predFev1_cL.toFloat() / predFvc_cL / 2f)
    }

    /**
     * Non-positive values fall back to 100 and values above 200 are capped at 200.
     */
    private fun validateDifficultyValue(value: Int): Int {
        if (value <= 0) {
            return 100
        } else if (value > 200) {
            return 200
        }
        return value
    }

    /**
     * Adds one step of target area and returns the total as a percent of predictedAreaPefFev1
     * whatever the test type; because it mutates totalAreaTarget, it must be called once per
     * package.
     */
    private fun areaPercentageForTargetFlow(targetFlow: Double, volume: Int): Float {
        totalAreaTarget += (targetFlow * volume / STEPVALUE_NORMALIZER).toFloat()
        return totalAreaTarget * 100 / predictedAreaPefFev1
    }
}
