/*
 * Checks the SDK's analysis against figures the tests work out themselves. These cover predicted
 * values with LLN and ULN, z-scores, estimated lung age, predicted and reference curve points,
 * incentive percentages, and quality reports for the ats2015 and ats2019 devices. The @Before
 * method puts every test behind a valid licence; one test turns it off to show that the
 * calculations then give an empty map and zeros. Patients differ only in age, height and sex, with
 * the other two arguments held fixed.
 */
package com.zalsaren.mirsdk_android

import com.zalsaren.mirsdk_android.enums.AcceptabilityEnums.AcceptabilityStatus
import com.zalsaren.mirsdk_android.enums.AcceptabilityEnums.QualityMessage
import com.zalsaren.mirsdk_android.enums.MirEnums
import com.zalsaren.mirsdk_android.enums.MirEnums.Gender
import com.zalsaren.mirsdk_android.enums.MirEnums.ParameterCode
import com.zalsaren.mirsdk_android.enums.MirEnums.PredictedAuthor
import com.zalsaren.mirsdk_android.results.ResultsFvc
import com.zalsaren.mirsdk_android.results.ResultsFvcPlus
import com.zalsaren.mirsdk_android.results.ResultsPefFev1
import com.zalsaren.mirsdk_android.results.ResultsVc
import com.zalsaren.mirsdk_android.utils.QualityCodeUtility
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalysisTest {
    /**
     * Tolerance for results compared with the same formulas in double; the checks that pass a
     * Float into the SDK use 1e-6 or 1e-3 instead.
     */
    private val delta = 1e-9

    @Before
    fun licence() = Sdk.beginBehindLicence()

    /**
     * The birth date lies the given years plus six more months back, away from a birthday.
     * Expected values use man.age as the SDK computes it, not years.
     */
    private fun patient(years: Int, height: Double, gender: Gender) = Patient(
        Calendar.getInstance().apply { add(Calendar.YEAR, -years); add(Calendar.MONTH, -6) }.time,
        height, 70.0, gender, MirEnums.Ethnicity.CAUCASIAN
    )

    /**
     * Gives a map from each requested code to its SpiroParameter for that author.
     */
    private fun predicted(patient: Patient, author: PredictedAuthor, vararg codes: ParameterCode) =
        SpiroParameter.calculatePredictedFor(patient, arrayOf(*codes), author)

    @Test
    fun predictedLlnAndUlnFollowTheAuthorsEquations() {
        val man = patient(40, 175.0, Gender.MALE)
        val crapo = predicted(man, PredictedAuthor.CRAPO, ParameterCode.FVC)[ParameterCode.FVC]!!
        // Expected FVC for the man of height 175 is -4.65 + 10.5 - 0.0214 * age. LLN and ULN lie
        // 1.645 * 0.640 = 1.0528 below and above it.
        val crapoFvc = -4.65 + 0.0600 * 175 - 0.0214 * man.age
        assertEquals(crapoFvc, crapo.predictedValue, delta)
        assertEquals(crapoFvc - 1.645 * 0.640, crapo.llnValue, delta)
        assertEquals(crapoFvc + 1.645 * 0.640, crapo.ulnValue, delta)

        val woman = patient(35, 163.0, Gender.FEMALE)
        val crapoWoman = predicted(woman, PredictedAuthor.CRAPO, ParameterCode.FVC)[ParameterCode.FVC]!!
        // The woman's equation has its own SD, putting the LLN 1.645 * 0.390 = 0.64155 below the
        // prediction.
        val crapoWomanFvc = -3.59 + 0.0491 * 163 - 0.0216 * woman.age
        assertEquals(crapoWomanFvc, crapoWoman.predictedValue, delta)
        assertEquals(crapoWomanFvc - 1.645 * 0.390, crapoWoman.llnValue, delta)

        val knudson = predicted(man, PredictedAuthor.KNUDSON, ParameterCode.FVC)[ParameterCode.FVC]!!
        val knudsonFvc = -8.7818 + 0.0844 * 175 - 0.0298 * man.age
        assertEquals(knudsonFvc, knudson.predictedValue, delta)
        // 1.050168 is 1.645 * 0.6384, the same SD that the KNUDSON z-score below divides by.
        assertEquals(knudsonFvc - 1.050168, knudson.llnValue, delta)

        // FEV6 follows the FVC equations: the child's up to 18.
        val young = patient(18, 165.0, Gender.FEMALE)
        assertEquals(predicted(young, PredictedAuthor.BARCELLONA, ParameterCode.FVC)[ParameterCode.FVC]!!.predictedValue,
            predicted(young, PredictedAuthor.BARCELLONA, ParameterCode.FEV6)[ParameterCode.FEV6]!!.predictedValue, delta)
        // For these two authors only the name FEV6 is checked, not a value.
        for (author in listOf(PredictedAuthor.ZAPLETAL, PredictedAuthor.GLI_NORTH_EAST_ASIA))
            assertEquals("FEV6", predicted(man, author, ParameterCode.FEV6)[ParameterCode.FEV6]!!.parameterName)
    }

    @Test
    fun zScoresOfMeasuredValues() {
        val man = patient(40, 175.0, Gender.MALE)
        val crapo = SpiroParameter.calculateZscoreFor(man, mapOf(ParameterCode.FVC to 4.5f), PredictedAuthor.CRAPO)
        // The CRAPO z-score divides the gap to the prediction by the same 0.640 that set the LLN.
        assertEquals((4.5 - (-4.65 + 0.0600 * 175 - 0.0214 * man.age)) / 0.640, crapo[ParameterCode.FVC]!!.zScoreValue, 1e-6)
        val knudson = SpiroParameter.calculateZscoreFor(man, mapOf(ParameterCode.FVC to 4.9f), PredictedAuthor.KNUDSON)
        // 4.9f is not exact as a Float, hence the 1e-6 tolerance rather than delta.
        assertEquals((4.9 - (-8.7818 + 0.0844 * 175 - 0.0298 * man.age)) / 0.6384, knudson[ParameterCode.FVC]!!.zScoreValue, 1e-6)

        // A value measured at the LLN lies 1.645 SD below the prediction, whatever the equation (to
        // within what 2.7183 for e gives the GLI equations).
        val woman = patient(40, 165.0, Gender.FEMALE)
        val boy = patient(10, 140.0, Gender.MALE)
        val girl = patient(10, 140.0, Gender.FEMALE)
        // Pairs each of the five GLI authors with both the man and the woman for FEV3, giving ten
        // cases. The list after it adds single cases of other authors, parameters and the two
        // children.
        val fev3 = listOf(PredictedAuthor.GLI_AFRICAN_DESCENDENT, PredictedAuthor.GLI_CAUCASIAN, PredictedAuthor.GLI_NORTH_EAST_ASIA,
            PredictedAuthor.GLI_OTHER, PredictedAuthor.GLI_SOUTH_EAST_ASIA).flatMap { listOf(Triple(man, it, ParameterCode.FEV3), Triple(woman, it, ParameterCode.FEV3)) }
        (fev3 + listOf(
            Triple(woman, PredictedAuthor.BARCELLONA, ParameterCode.FEF75), Triple(boy, PredictedAuthor.BARCELLONA, ParameterCode.FEF75),
            Triple(girl, PredictedAuthor.BARCELLONA, ParameterCode.FEF75), Triple(woman, PredictedAuthor.BARCELLONA, ParameterCode.FEV1FVC),
            Triple(girl, PredictedAuthor.BARCELLONA, ParameterCode.FEV1FVC), Triple(boy, PredictedAuthor.BARCELLONA, ParameterCode.FIV1FIVC),
            Triple(woman, PredictedAuthor.ERS, ParameterCode.FEF25), Triple(man, PredictedAuthor.ERS, ParameterCode.EVC),
            Triple(man, PredictedAuthor.GLI_AFRICAN_DESCENDENT, ParameterCode.FEV1FEV6), Triple(woman, PredictedAuthor.GLI_AFRICAN_DESCENDENT, ParameterCode.FEV1FEV6),
            Triple(woman, PredictedAuthor.GLI_AFRICAN_DESCENDENT, ParameterCode.FEV1FVC), Triple(woman, PredictedAuthor.GLI_AFRICAN_DESCENDENT, ParameterCode.FIV1FIVC),
            Triple(woman, PredictedAuthor.GLI_AFRICAN_DESCENDENT, ParameterCode.FEV1VC), Triple(woman, PredictedAuthor.GLI_OTHER, ParameterCode.FEF75),
        )).forEach { (who, author, code) ->
            val lln = predicted(who, author, code)[code]!!.llnValue
            // The LLN goes back in as a Float, so the tolerance is 1e-3 rather than delta.
            val atLln = SpiroParameter.calculateZscoreFor(who, mapOf(code to lln.toFloat()), author)[code]!!
            // The message names author, code and sex, so a failing case identifies itself.
            assertEquals("$author $code ${who.gender}", -1.645, atLln.zScoreValue, 1e-3)
        }
    }

    @Test
    fun estimatedLungAgeIsTheAgeWhosePredictedFev1WasMeasured() {
        val man = patient(40, 175.0, Gender.MALE)
        val woman = patient(40, 165.0, Gender.FEMALE)
        // Covers ERS for both adults, and KNUDSON at 40 and at 15 for each sex.
        for ((who, author) in listOf(man to PredictedAuthor.ERS, woman to PredictedAuthor.ERS, man to PredictedAuthor.KNUDSON,
            woman to PredictedAuthor.KNUDSON, patient(15, 170.0, Gender.MALE) to PredictedAuthor.KNUDSON, patient(15, 160.0, Gender.FEMALE) to PredictedAuthor.KNUDSON)) {
            val fev1 = predicted(who, author, ParameterCode.FEV1)[ParameterCode.FEV1]!!.predictedValue
            // The predicted FEV1 is passed as the measured value under ELA, so the age whose
            // prediction it is must be the patient's own.
            val ela = SpiroParameter.calculateZscoreFor(who, mapOf(ParameterCode.ELA to fev1.toFloat()), author)[ParameterCode.ELA]!!
            assertEquals("$author ${who.gender} ${who.age}", who.age, ela.predictedValue, 1e-3)
        }
    }

    @Test
    fun withoutTheLicenceTheCalculationsGiveNothing() {
        Sdk.beginBehindLicence(valid = false)
        val man = patient(40, 175.0, Gender.MALE)
        // Without a licence the z-scores come back as an empty map, and a SpiroParameter built
        // directly holds zeros for predicted value, LLN and z-score.
        assertTrue(SpiroParameter.calculateZscoreFor(man, mapOf(ParameterCode.FVC to 4.5f), PredictedAuthor.CRAPO).isEmpty())
        val parameter = SpiroParameter(man, ParameterCode.FVC, PredictedAuthor.CRAPO)
        assertEquals(listOf(0.0, 0.0, 0.0), listOf(parameter.predictedValue, parameter.llnValue, parameter.zScoreValue))
    }

    @Test
    fun predictedAndReferenceCurves() {
        val man = patient(40, 175.0, Gender.MALE)
        val values = predicted(man, PredictedAuthor.CRAPO, ParameterCode.FVC, ParameterCode.PEF, ParameterCode.FEV1)
        val fvc = values[ParameterCode.FVC]!!
        val pef = values[ParameterCode.PEF]!!
        val fev1 = values[ParameterCode.FEV1]!!

        // The low flow curve is built from LLN values and the high one from ULN values, in the
        // same shape point by point.
        val (lowFlow, highFlow) = man.getPredictedFlowCurvePoints(PredictedAuthor.CRAPO)!!
        assertEquals(MirEnums.Point(pef.llnValue * 0.06, pef.llnValue), lowFlow[1])
        assertEquals(MirEnums.Point(fvc.llnValue, 0.0), lowFlow.last())
        assertEquals(MirEnums.Point(fvc.ulnValue / 2, pef.ulnValue / 2), highFlow[3])

        val (lowVolume, highVolume) = man.getPredictedVolumeCurvePoints(PredictedAuthor.CRAPO)!!
        // The volume curves have three points, with FEV1 at 1.0 and FVC at 6.0 on the first
        // coordinate.
        assertEquals(listOf(MirEnums.Point(0.0, 0.0), MirEnums.Point(1.0, fev1.llnValue), MirEnums.Point(6.0, fvc.llnValue)), lowVolume)
        assertEquals(MirEnums.Point(6.0, fvc.ulnValue), highVolume.last())

        val gli = predicted(man, PredictedAuthor.GLI_CAUCASIAN, ParameterCode.FVC, ParameterCode.PEF)
        // The reference curve is a single list built from the GLI predicted values themselves, not
        // from LLN or ULN.
        val reference = man.getReferenceCurvePoints(PredictedAuthor.GLI_CAUCASIAN)!!
        val gliPef = gli[ParameterCode.PEF]!!.predictedValue
        val gliFvc = gli[ParameterCode.FVC]!!.predictedValue
        assertEquals(MirEnums.Point(0.06 * gliPef, gliPef), reference[1])
        assertEquals(MirEnums.Point(gliFvc / 4, 3 * gliPef / 4), reference[2])
        assertEquals(MirEnums.Point(gliFvc, 0.0), reference.last())

        // A small child's predicted FVC is not positive: no curve.
        val child = patient(5, 80.0, Gender.MALE)
        assertTrue(predicted(child, PredictedAuthor.KNUDSON, ParameterCode.FVC)[ParameterCode.FVC]!!.predictedValue <= 0)
        assertNull(child.getPredictedFlowCurvePoints(PredictedAuthor.KNUDSON))
        assertNull(child.getPredictedVolumeCurvePoints(PredictedAuthor.KNUDSON))
    }

    @Test
    fun incentivePercentagesStartAgainWhenTheFlowChangesSign() {
        val man = patient(40, 175.0, Gender.MALE)
        val gli = predicted(man, PredictedAuthor.GLI_CAUCASIAN, ParameterCode.FVC, ParameterCode.PEF, ParameterCode.FEV1)
        // Predicted litres are truncated to whole centilitres, as the expected areas need; for
        // example, 4.567 gives 456.
        val fvcCl = (gli[ParameterCode.FVC]!!.predictedValue * 100).toInt()
        val pefCls = (gli[ParameterCode.PEF]!!.predictedValue * 100).toInt()
        val fev1Cl = (gli[ParameterCode.FEV1]!!.predictedValue * 100).toInt()
        // currentTestType is set on Device itself, not on an instance, so FVC stays set for
        // whatever runs after in the same process.
        Device.currentTestType = MirEnums.TestType.FVC

        // Trapezoids of the flow over each 25 ml step, against the predicted FVC triangle.
        val areaFvc = fvcCl * pefCls / 2f
        // Trace: the first call starts a sequence from flow 0, so 25 / 10 * (0 + 2) / 2 = 2.5.
        // Flow 4 adds 2.5 * (2 + 4) / 2 = 7.5, giving 10. Flow -2 changes sign and starts again at
        // 2.5 * (0 - 2) / 2 = -2.5.
        val first = man.actualPercentageOfTargetWithFlow(2f, 25, true)
        assertEquals(2.5f * 100 / areaFvc, first, 1e-6f)
        assertEquals(10f * 100 / areaFvc, man.actualPercentageOfTargetWithFlow(4f, 25, false), 1e-6f)
        assertEquals(-first, man.actualPercentageOfTargetWithFlow(-2f, 25, false), 1e-6f)

        // The target flow rises to the predicted PEF over its first centilitres.
        val limit = (0.12f * gli[ParameterCode.PEF]!!.predictedValue / 2.0 * 100).toInt()
        val target = 2.5f * (pefCls / 100.0 * 100.0 / limit)
        // The predicted target is measured against FEV1 * PEF * (1 - FEV1 / FVC / 2) in
        // centilitres, not against the FVC triangle.
        val areaPefFev1 = fev1Cl * pefCls * (1f - fev1Cl.toFloat() / fvcCl / 2f)
        val predicted = man.predictedPercentageOfTargetWithFlow(3f, 25, true)
        assertEquals((target * 25 / 10f).toFloat() * 100 / areaPefFev1, predicted, 1e-4f)
        man.predictedPercentageOfTargetWithFlow(3f, 25, false)
        // The flow of 3 or -1 only decides the sign: after a second step, -1 restarts the sequence
        // and gives exactly the first step negated.
        assertEquals(-predicted, man.predictedPercentageOfTargetWithFlow(-1f, 25, false), 1e-6f)
    }

    private fun messages(report: QualityReport) = report.indications.map { it.first }

    /**
     * The two DeviceInfo values differ only in serial number, and that alone leads the reports
     * below to follow different rules.
     */
    private val ats2015 = DeviceInfo("00:11:22:33:44:55", "SM-005-000001")
    private val ats2019 = DeviceInfo("00:11:22:33:44:55", "BK-013-A1-123456")

    /**
     * Defaults are FVC 3.4 and FIVC 3.0; quality is the bit field the reports read.
     */
    private fun fvc(info: DeviceInfo, quality: Int, fvc: Float = 3.4f, fivc: Float = 3.0f) =
        ResultsFvc(info).apply { qualityCode = quality; this.fvc = fvc; this.fivc = fivc }

    @Test
    fun ats2015MessagesComeByPriority() {
        val man = patient(40, 175.0, Gender.MALE)
        val all = 0xFFFF
        assertEquals(listOf(QualityMessage.GOOD_BLOW), messages(man.getQualityReport(fvc(ats2015, all), 0f)))
        // With every bit set the blow is good. Clearing 128 and 64 gives DONT_HESITATE alone,
        // while clearing 64 alone gives BLOW_OUT_FASTER, so messages come one at a time by
        // priority.
        val late = man.getQualityReport(fvc(ats2015, all and 128.inv() and 64.inv()), 0f)
        assertEquals(listOf(QualityMessage.DONT_HESITATE), messages(late))
        assertEquals(AcceptabilityStatus.NOT_ACCEPTABLE, late.trialAcceptability)
        assertEquals(listOf(QualityMessage.BLOW_OUT_FASTER), messages(man.getQualityReport(fvc(ats2015, all and 64.inv()), 0f)))
        assertEquals(
            listOf(QualityMessage.BLOW_OUT_LONGER),
            messages(man.getQualityReport(fvc(ats2015, all and 16.inv() and 2048.inv() and 1024.inv()), 0f))
        )

        // For PEF/FEV1 the message also depends on eVol, pefTime and fev1: with every bit set,
        // eVol 0.2 gives DONT_HESITATE and 0.1 gives GOOD_BLOW.
        fun pefFev1(quality: Int, eVol: Float, pefTime: Float, fev1: Float = 3.0f) = messages(man.getQualityReport(
            ResultsPefFev1(ats2015).apply { qualityCode = quality; this.fev1 = fev1; this.eVol = eVol; this.pefTime = pefTime }
        ))
        assertEquals(listOf(QualityMessage.DONT_HESITATE), pefFev1(all, 0.2f, 0.2f))
        assertEquals(listOf(QualityMessage.BLOW_OUT_FASTER), pefFev1(all and 8192.inv(), 0.1f, 0.2f))
        assertEquals(listOf(QualityMessage.BLOW_OUT_LONGER), pefFev1(all and 8192.inv(), 0.1f, 0.12f))
        assertEquals(listOf(QualityMessage.GOOD_BLOW), pefFev1(all, 0.1f, 0.12f))
        // FEV1 4.24 L is held just below itself; as 424 cl, 6 % is 254.4 ml, above 254 ml.
        assertEquals(listOf(QualityMessage.GOOD_BLOW), pefFev1(all, 0.254f, 0.12f, fev1 = 4.24f))
    }

    @Test
    fun ats2019StatusesForAnAdultAndAChild() {
        val man = patient(40, 175.0, Gender.MALE)
        // The second argument is the best prior FVC, here equal to this trial's 3.4.
        val good = man.getQualityReport(fvc(ats2019, 0xFFFF), 3.4f)
        assertEquals(AcceptabilityStatus.ACCEPTABLE, good.trialAcceptability)
        assertEquals(listOf(QualityMessage.GOOD_BLOW), messages(good))

        // Clearing 1 shl 5 fails FEV1 only; with FVC still acceptable, the trial is usable but not
        // acceptable.
        val coughed = man.getQualityReport(fvc(ats2019, 0xFFFF and (1 shl 5).inv()), 3.4f)
        assertEquals(AcceptabilityStatus.NOT_ACCEPTABLE_AND_NOT_USABLE, coughed.fev1Acceptability)
        assertEquals(AcceptabilityStatus.ACCEPTABLE, coughed.fvcAcceptability)
        assertEquals(AcceptabilityStatus.NOT_ACCEPTABLE_BUT_USABLE, coughed.trialAcceptability)
        assertEquals(listOf(QualityMessage.AVOID_COUGHING), messages(coughed))

        // FET and plateau failed: 0.1 L below the best prior FVC is within the 0.150 L allowed,
        // 0.2 L is not.
        val noEnd = 0xFFFF and (1 shl 4).inv() and (1 shl 11).inv()
        assertEquals(AcceptabilityStatus.ACCEPTABLE, man.getQualityReport(fvc(ats2019, noEnd), 3.5f).fvcAcceptability)
        val short = man.getQualityReport(fvc(ats2019, noEnd), 3.6f)
        assertEquals(AcceptabilityStatus.NOT_ACCEPTABLE_BUT_USABLE, short.fvcAcceptability)
        assertTrue(QualityMessage.BLOW_OUT_LONGER in messages(short))

        // For the child, clearing the bit of value 1 makes fev075Acceptability not usable, and the
        // whole trial follows it.
        val child = patient(5, 110.0, Gender.FEMALE)
        val abrupt = child.getQualityReport(fvc(ats2019, 0xFFFF and 1.inv()), 1.2f)
        assertEquals(AcceptabilityStatus.NOT_ACCEPTABLE_AND_NOT_USABLE, abrupt.fev075Acceptability)
        assertEquals(AcceptabilityStatus.NOT_ACCEPTABLE_AND_NOT_USABLE, abrupt.trialAcceptability)
        assertEquals(listOf(QualityMessage.ABRUPT_END), messages(abrupt))
    }

    @Test
    fun fvcPlusIsJudgedOnItsOwnFvcAndFivc() {
        val man = patient(40, 175.0, Gender.MALE)
        fun fvcPlus(quality: Int, fivc: Float) =
            ResultsFvcPlus(ats2019).apply { qualityCode = quality; fvc = 3.4f; this.fivc = fivc }

        // FVC 3.4 L against a best of 3.5 L: 0.1 L, within 0.150 L, so FVC stays acceptable.
        val close = man.getQualityReport(fvcPlus(0xFFFF and (1 shl 4).inv() and (1 shl 11).inv(), 3.0f), 3.5f)
        assertEquals(AcceptabilityStatus.ACCEPTABLE, close.fvcAcceptability)
        assertTrue(QualityMessage.BLOW_OUT_LONGER !in messages(close))

        // SLOW_FILLING is reported with 1 shl 9 cleared only while FIVC is above 0; at 0 it is
        // left out.
        val slowFilling = 0xFFFF and (1 shl 9).inv()
        assertTrue(QualityMessage.SLOW_FILLING in messages(man.getQualityReport(fvcPlus(slowFilling, 3.0f), 3.4f)))
        assertTrue(QualityMessage.SLOW_FILLING !in messages(man.getQualityReport(fvcPlus(slowFilling, 0f), 3.4f)))
    }

    @Test
    fun vcReportsAndItsRefusalOfAts2015() {
        val man = patient(40, 175.0, Gender.MALE)
        // Clearing 1 shl 15 and 1 shl 12 from all ones gives NOT_ACCEPTABLE with BLOW_OUT_LONGER,
        // while a code holding only 1 shl 12 still gives GOOD_BLOW.
        val short = man.getQualityReport(ResultsVc(ats2019).apply { qualityCode = 0xFFFF and (1 shl 15).inv() and (1 shl 12).inv() })
        assertEquals(AcceptabilityStatus.NOT_ACCEPTABLE, short.trialAcceptability)
        assertEquals(listOf(QualityMessage.BLOW_OUT_LONGER), messages(short))
        assertEquals(listOf(QualityMessage.GOOD_BLOW), messages(man.getQualityReport(ResultsVc(ats2019).apply { qualityCode = 1 shl 12 })))

        // A VC result from the ats2015 device is refused with IllegalArgumentException instead of
        // producing a report.
        val refused = runCatching { man.getQualityReport(ResultsVc(ats2015)) }.exceptionOrNull()
        assertNotNull(refused)
        assertTrue(refused is IllegalArgumentException)
    }

    @Test
    fun qualityCodesReadAsGroupsOfFourBits() {
        // The output is always sixteen digits in groups of four from the high bit, zero-padded, as
        // 5 shows.
        assertEquals("1000 0100 0010 0001", QualityCodeUtility.getReadableBitString(0x8421))
        assertEquals("0000 0000 0000 0101", QualityCodeUtility.getReadableBitString(5))
    }
}
