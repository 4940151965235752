/*
 * Runs each test type and the calibration calls against a Spirobank II connected fresh in @Before,
 * so every test starts from reset SDK state with one device. Commands are checked at byte 1 for
 * the code and byte 5 for the turbine. After a test stops, the SDK posts its results request 300
 * ms later on the main looper. assertResultsAskedFor advances the clock to fire that request, and
 * the result frames are then fed in and checked. Unlike in the SmartOne tests, live VC and MVV
 * volumes reach the recorder as the frames arrive, with no timer to wait for.
 */
package com.zalsaren.mirsdk_android

import com.zalsaren.mirsdk_android.enums.MirEnums.TurbineType
import com.zalsaren.mirsdk_android.points.FvPoint
import com.zalsaren.mirsdk_android.points.HrPoint
import com.zalsaren.mirsdk_android.points.OxiPoint
import com.zalsaren.mirsdk_android.points.VtPoint
import com.zalsaren.mirsdk_android.results.ResultsFvc
import com.zalsaren.mirsdk_android.results.ResultsFvcPlus
import com.zalsaren.mirsdk_android.results.ResultsMvv
import com.zalsaren.mirsdk_android.results.ResultsOxi
import com.zalsaren.mirsdk_android.results.ResultsVc
import com.zalsaren.mirsdk_android.stubs.Spirometer
import com.zalsaren.mirsdk_android.stubs.Spirometer.Companion.frame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Spirobank2Test {
    /**
     * A property initialiser, so JUnit's new instance per test gives each test a new spirometer.
     */
    private val spirometer = Spirometer("BK-013-A1-123456", volumeStepMl = 25)
    private lateinit var device: Device

    @Before
    fun connect() {
        Sdk.beginBehindLicence()
        device = Sdk.connect(spirometer)
    }

    /** The last command written, checked for its code and turbine byte. */
    private fun assertSent(code: Int, turbine: Int? = null) {
        val command = spirometer.commands.last()
        assertEquals(code.toByte(), command[1])
        // The turbine is checked only when given; results requests are checked for their code
        // alone.
        turbine?.let { assertEquals(it.toByte(), command[5]) }
    }

    /** The stop makes the SDK ask for the last results 300 ms later. */
    private fun assertResultsAskedFor(code: Int) {
        val sent = spirometer.commands.size
        Sdk.idleFor(300)
        // Exactly one command follows the delay.
        assertEquals(sent + 1, spirometer.commands.size)
        assertSent(code)
    }

    /**
     * Sends two frames of the given code; each flow is the tag 0x10 followed by a big-endian word,
     * and the second frame closes the test with sequence 0xFFFF.
     */
    private fun blow(code: Int) {
        spirometer.notify(frame(code, 1, 0x10, 0x00, 0xFA, 0x10, 0x01, 0x2C, 0x19, 0, 0)) // 2.50, 3.00 L/s, plateau
        spirometer.notify(frame(code, 0xFFFF, 0x10, 0xFF, 0x9C, 0x1A, 0, 0)) // -1.00 L/s, expiratory time
    }

    @Test
    fun fvcGivesLiveFlowEventsAndComputedResults() {
        val fvc = FvcRecorder()
        device.addDeviceCallback(fvc)
        device.startFvc(Sdk.context, TurbineType.DISPOSABLE)
        Sdk.idle()
        // FVC starts with 0x08, and DISPOSABLE is sent as turbine 1.
        assertSent(0x08, turbine = 1)

        blow(0x08)
        // Each flow is followed in the log by its frame's events; the -1.0 L/s sample takes the
        // volume back one step, from 0.05 to 0.025.
        assertEquals(
            listOf(
                "started", "flow 2.5 0.025 true", "flow 3.0 0.05 false", "plateau",
                "flow -1.0 0.025 false", "expiratory time", "stopped"
            ),
            fvc.log
        )
        // FVC results are asked for with 0xA2.
        assertResultsAskedFor(0xA2)

        spirometer.sendFvcResults(0xD1)
        val results = fvc.results.single() as ResultsFvc
        assertEquals(4.0f, results.fvc)
        assertEquals(3.2f, results.fev1)
        assertEquals(80.0f, results.fev1Perc)
        // The delta is 0.0, so the value must match exactly.
        assertEquals(1.106, results.btps, 0.0)
        assertEquals(7.0f, results.ei)
        // The samples rescaled to the FVC, closed on the volume axis by FVC - FIVC.
        assertEquals(
            listOf(FvPoint(0f, 0f), FvPoint(2.5f, 2f), FvPoint(3f, 4f), FvPoint(-1f, 2f), FvPoint(0f, 0.5f)),
            results.fvPoints
        )
        // Time 0 stands where the volume passes the extrapolated volume.
        assertEquals(5, results.vtPoints.size)
        // Index 2 at time 0 means two points lie before it in time.
        assertEquals(VtPoint(0.05f, 0f), results.vtPoints[2])
        // Times strictly increase across the whole list.
        assertTrue(results.vtPoints.zipWithNext().all { (a, b) -> a.time < b.time })
    }

    @Test
    fun fvcPlusGivesItsOwnResults() {
        val fvc = FvcRecorder()
        device.addDeviceCallback(fvc)
        device.startFvcPlus(Sdk.context, TurbineType.REUSABLE)
        Sdk.idle()
        // FVC+ sends the same 0x08 as FVC on this device.
        assertSent(0x08, turbine = 0)
        blow(0x08)
        assertTrue("fvc+ flow 2.5 0.025 true" in fvc.log)
        assertResultsAskedFor(0xA2)
        spirometer.sendFvcResults(0xD1)
        val results = fvc.results.single() as ResultsFvcPlus
        assertEquals(4.0f, results.fvc)
        assertEquals(80.0f, results.fev1Perc)
        // These are the same five flow-volume points as in the FVC test.
        assertEquals(5, results.fvPoints.size)
    }

    @Test
    fun vcGivesTimedVolumesEventsAndResultsWithItsCurve() {
        val vc = VcRecorder()
        device.addDeviceCallback(vc)
        device.startVc(Sdk.context, TurbineType.REUSABLE)
        Sdk.idle()
        assertSent(0x02, turbine = 0)

        // Time step 100 ms; volumes (raw - 5000) / 100: 0.50, 1.00 L; plateau, expiratory time.
        spirometer.notify(frame(0x02, 1, 0x40, 0, 100, 0x20, 0x13, 0xBA, 0x20, 0x13, 0xEC, 0x19, 0, 0))
        // 0x141E = 5150 gives 1.5 L.
        spirometer.notify(frame(0x02, 0xFFFF, 0x20, 0x14, 0x1E, 0x1A, 0, 0))
        assertEquals(
            listOf("started", "plateau", "expiratory time", "stopped"),
            vc.log
        )
        // Here the first volume is at 0.0 s, and the volumes are already in the list when the stop
        // arrives.
        assertEquals(listOf("0.5 0.0", "1.0 0.1", "1.5 0.2"), vc.volumes)
        // VC results are asked for with 0xF2.
        assertResultsAskedFor(0xF2)

        spirometer.notify(frame(0x91, 1, 1, 194, 1, 144, 0, 200, 0, 0, 0, 0, 0, 0)) // EVC 4.50, IVC 4.00
        spirometer.notify(frame(0x92, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0))
        // In 0x93, 300 gives set_s 3.0 and 3 gives the quality code; in 0x91, 450 gives EVC 4.5.
        spirometer.notify(frame(0x93, 0xFFFF, 0, 0, 1, 44, 0, 3, 0, 0, 0, 0, 0, 0))
        val results = vc.results.single() as ResultsVc
        assertEquals(4.5f, results.evc)
        assertEquals(3.0f, results.set_s)
        assertEquals(3, results.qualityCode)
        // The curve is the volumes streamed during the test.
        assertEquals(listOf(VtPoint(0.5f, 0f), VtPoint(1f, 0.1f), VtPoint(1.5f, 0.2f)), results.vtPoints)
    }

    @Test
    fun mvvGivesVolumesAndResultsOrNullWhenThereAreNone() {
        val mvv = MvvRecorder()
        device.addDeviceCallback(mvv)
        device.startMvv(Sdk.context, TurbineType.REUSABLE)
        Sdk.idle()
        assertSent(0x04, turbine = 0)

        // The time step here is 50 ms; 0x1356 = 4950 gives -0.5 L.
        spirometer.notify(frame(0x04, 1, 0x40, 0, 50, 0x20, 0x13, 0xBA, 0x20, 0x13, 0x56))
        spirometer.notify(frame(0x04, 0xFFFF, 0x20, 0x13, 0xBA))
        assertEquals(listOf("started", "volume 0.5 0.0", "volume -0.5 0.05", "volume 0.5 0.1", "stopped"), mvv.log)
        // MVV results are asked for with 0xF3.
        assertResultsAskedFor(0xF3)

        // 0x04D2 = 1234 tenths gives MVV 123.4.
        spirometer.notify(frame(0x94, 0xFFFF, 0x04, 0xD2))
        val results = mvv.results.single() as ResultsMvv
        assertEquals(123.4f, results.mvv)
        assertEquals(listOf(VtPoint(0.5f, 0f), VtPoint(-0.5f, 0.05f), VtPoint(0.5f, 0.1f)), results.vtPoints)

        // A frame carrying the request code 0xF3 itself yields a null result, which is appended to
        // the list rather than skipped.
        spirometer.notify(frame(0xF3, 0xFFFF, 69))
        assertEquals(2, mvv.results.size)
        assertNull(mvv.results.last())
    }

    @Test
    fun oximetryGivesValuesEventsAStopOnceAndResultsWithPoints() {
        val oxi = OxiRecorder()
        device.addDeviceCallback(oxi)
        device.startOxi(Sdk.context)
        Sdk.idle()
        assertSent(0x20)

        // Tagged values: 0xED before SpO2 97, 0xEE before HR 72 and 0xFB before signal 6. No start
        // event is logged on this device.
        spirometer.notify(frame(0x20, 1, 0xED, 0, 97, 0xEE, 0, 72, 0xFB, 6, 0))
        // 0xF9 logs sensor unplugged and 0xFA logs finger not inserted.
        spirometer.notify(frame(0x20, 2, 0xF9, 0, 0, 0xFA, 0, 0))
        spirometer.notify(frame(0x20, 0xFFFF))
        // A repeated final frame does not stop the test again: "stopped" appears once.
        spirometer.notify(frame(0x20, 0xFFFF))
        assertEquals(
            listOf("spo2 97", "hr 72", "signal 6", "sensor unplugged", "finger not inserted", "stopped"),
            oxi.log
        )
        // Oximetry results are asked for with 0xD0.
        assertResultsAskedFor(0xD0)

        spirometer.notify(frame(0x51, 0x0001, 0, 10, 0, 0, 20, 0, 3, 200, 3, 210))
        // HR average 72, SpO2 average 96.5, HR 60 to 95, SpO2 90.0 to 99.0.
        spirometer.notify(frame(0x51, 0x00F0, 0, 72, 3, 197, 0, 60, 0, 95, 3, 132, 3, 222))
        spirometer.notify(frame(0x52, 0x00F0, 0, 0, 5, 0, 97, 0, 72))
        // From the fifth byte on, points are four-byte groups of SpO2, two-byte HR and signal: 97,
        // 72, 6, then 96, 75, 5. The third group opens the final frame, and the zeros after it add
        // no point.
        spirometer.notify(frame(0xF3, 0x0001, 0, 0, 0, 3, 97, 0, 72, 6, 96, 0, 75, 5))
        spirometer.notify(frame(0xF3, 0xFFFF, 95, 0, 80, 4, 0, 0, 0, 0, 0, 0, 0, 0))
        val results = oxi.results.single() as ResultsOxi
        assertEquals(60, results.hrMin)
        assertEquals(72f, results.hrAvg)
        assertEquals(95, results.hrMax)
        assertEquals(90, results.spo2Min)
        assertEquals(96.5f, results.spo2Avg)
        assertEquals(99, results.spo2Max)
        assertEquals(listOf(OxiPoint(97, 72, 6), OxiPoint(96, 75, 5), OxiPoint(95, 80, 4)), results.oxiPoints)
    }

    @Test
    fun oximetryStopsAgainAfterANoResultsReply() {
        val oxi = OxiRecorder()
        device.addDeviceCallback(oxi)
        device.startOxi(Sdk.context)
        spirometer.notify(frame(0x20, 0xFFFF))
        assertResultsAskedFor(0xD0)
        // This reply gives no results, yet the next startOxi still runs and stops normally.
        spirometer.notify(frame(0xD0, 0xFFFF, 69))

        device.startOxi(Sdk.context)
        spirometer.notify(frame(0x20, 1, 0xED, 0, 96))
        spirometer.notify(frame(0x20, 0xFFFF))
        // Each run stops once; the first run's stop is its only log entry.
        assertEquals(listOf("stopped", "spo2 96", "stopped"), oxi.log)
        assertResultsAskedFor(0xD0)
        spirometer.notify(frame(0xD0, 0xFFFF, 69))
        assertTrue(oxi.results.isEmpty())
    }

    @Test
    fun highResolutionCurveWithAndWithoutInspiration() {
        val fvc = FvcRecorder()
        device.addDeviceCallback(fvc)
        device.getHighResolutionCurvePoints(Sdk.context)
        Sdk.idle()
        assertSent(0xD8)
        // Volumes 10, 30 and flows 300, 200 pair by index: 3.0 with 0.1 and 2.0 with 0.3, at 0.01
        // steps after the origin.
        spirometer.notify(frame(0xD8, 1, 0, 10, 0, 30))
        spirometer.notify(frame(0xD9, 0xFFFF, 1, 44, 0, 200))
        assertEquals(listOf(HrPoint(0f, 0f, 0f), HrPoint(3f, 0.1f, 0.01f), HrPoint(2f, 0.3f, 0.02f)), fvc.results.last())

        device.getHighResolutionCurvePointsWithInspiration(Sdk.context)
        Sdk.idle()
        assertSent(0xDA)
        spirometer.notify(frame(0xDA, 1, 0, 10, 0, 30, 0, 40))
        // In the third pair, -200 with 40, the volume is turned negative to -0.4.
        spirometer.notify(frame(0xDB, 0xFFFF, 1, 44, 0, 200, 0xFF, 0x38))
        // Once a negative flow comes with a rising volume, the volumes are turned back.
        assertEquals(
            listOf(HrPoint(0f, 0f, 0f), HrPoint(3f, 0.1f, 0.01f), HrPoint(2f, 0.3f, 0.02f), HrPoint(-2f, -0.4f, 0.03f)),
            fvc.results.last()
        )
    }

    /** One maneuver: [samples] flows of [flow] hundredths of L/s, then its volume in cL. */
    private fun maneuver(flow: Int, samples: Int, volumeTag: Int, volume: Int) {
        // A negative flow is sent as its 16-bit two's complement: -200 becomes 0xFF38.
        val raw = flow and 0xFFFF
        val fourSamples = List(4) { listOf(0x10, raw shr 8, raw and 0xFF) }.flatten().toIntArray()
        // Four samples go in each frame, so 40 samples take 10 frames; a count not divisible by
        // four is cut down.
        repeat(samples / 4) { spirometer.notify(frame(0x86, 1, *fourSamples)) }
        // The volume in cL follows the samples: 297 is 2.97 L, 1 % under a 3 L syringe.
        spirometer.notify(frame(0x86, 2, volumeTag, volume shr 8, volume and 0xFF))
    }

    @Test
    fun calibrationWithASyringeCompletesWithCorrectionsAndStops() {
        val calibration = CalibrationRecorder()
        device.addCalibrationDeviceCallback(calibration)
        // The last argument is the syringe volume in litres, the 3 L the results below are
        // measured against.
        device.startCalibration(Sdk.context, TurbineType.REUSABLE, 3)
        Sdk.idle()
        assertSent(0x86, turbine = 0)

        // A maneuver 1.00 L off the 3 L syringe is discarded: its points are taken back.
        maneuver(200, 8, 0xA1, 200)
        // The 8 samples of the discarded maneuver do not count: the 4 kept samples show 10.0, and
        // 36 more complete the slow step.
        maneuver(200, 4, 0xA1, 297)
        assertEquals("progress Expiring Slow 10.0", calibration.log.last { it.startsWith("progress") })

        maneuver(200, 36, 0xA1, 297)
        // Each later speed gets 40 samples, up to the fast inspiration at 100.0.
        for (flow in listOf(600, 1000)) maneuver(flow, 40, 0xA1, 297)
        // Inspirations carry tag 0xA3: 306 is 3.06 L, 2 % over.
        for (flow in listOf(-200, -600, -1000)) maneuver(flow, 40, 0xA3, 306)
        assertEquals("progress Inspiring Fast 100.0", calibration.log.last { it.startsWith("progress") })
        // Expired 1 % under the syringe, inspired 2 % over: both within 3 %.
        assertEquals("completed 2.0 -1.0 PASS", calibration.log.last())
        // A completed calibration sends the stop command 0x1B.
        assertSent(0x1B)

        // A fresh calibration: expired 3.67 % under the syringe needs a correction.
        device.startCalibration(Sdk.context, TurbineType.REUSABLE, 3)
        // 289 is 2.89 L: (2.89 - 3) / 3 = -3.67 %, beyond the 3 % limit.
        for (flow in listOf(200, 600, 1000)) maneuver(flow, 40, 0xA1, 289)
        for (flow in listOf(-200, -600, -1000)) maneuver(flow, 40, 0xA3, 306)
        assertEquals("completed 2.0 -3.67 NEEDS_CALIBRATION", calibration.log.last())
    }

    @Test
    fun calibrationCorrectionIsReadAndWritten() {
        val calibration = CalibrationRecorder()
        device.addCalibrationDeviceCallback(calibration)
        device.getCalibrationCorrection(Sdk.context)
        Sdk.idle()
        assertSent(0x81)
        // 0xFF9C = -100 and 0x00FA = 250 give -1.0 and 2.5, and the log shows 2.5 first.
        spirometer.notify(frame(0x81, 0xFFFF, 0, 0, 0, 0, 0, 0xFF, 0x9C, 0x00, 0xFA))
        assertEquals("correction 2.5 -1.0", calibration.log.last())

        // Sent in hundredths, rounded: 2.3 and -0.57 are held just below and above themselves.
        device.sendCalibrationCorrection(Sdk.context, -0.57, 2.3)
        Sdk.idle()
        assertSent(0x85)
        val command = spirometer.commands.last()
        // 2.3 goes out first as 0x00E6 = 230, then -0.57 as 0xFFC7 = -57, the reverse of the
        // argument order.
        assertEquals(listOf(0x00, 0xE6, 0xFF, 0xC7), (5..8).map { command[it].toInt() and 0xFF })
        spirometer.notify(frame(0x85, 0xFFFF, 0x06))
        // A 0x06 reply logs applied true, and 0x15 logs applied false.
        spirometer.notify(frame(0x85, 0xFFFF, 0x15))
        assertEquals(listOf("applied true", "applied false"), calibration.log.takeLast(2))
    }

    @Test
    fun stopTestSendsTheStopCommand() {
        device.startFvc(Sdk.context, TurbineType.REUSABLE)
        device.stopTest(Sdk.context)
        Sdk.idle()
        // Only the stop is checked; the FVC start before it is not.
        assertSent(0x1B)
    }

    @Test
    fun aFrameWithAWrongChecksumIsIgnored() {
        val fvc = FvcRecorder()
        device.addDeviceCallback(fvc)
        device.startFvc(Sdk.context, TurbineType.REUSABLE)
        val broken = frame(0x08, 1, 0x10, 0x00, 0xFA)
        // Only the checksum byte is changed; the rest of the frame is as a valid frame would be.
        broken[17] = (broken[17] + 1).toByte()
        spirometer.notify(broken)
        // Not even the start event is logged for the rejected frame.
        assertTrue(fvc.log.isEmpty())
    }
}
