/*
 * Runs each test type against SmartOne-family devices chosen by name. Each test connects afresh
 * through Sdk.connect and registers a recorder before starting. A start is checked by the last
 * command written: the code at byte 1, the turbine at byte 15 and the additive checksum at byte
 * 17. Notification frames are then fed in, and the recorder's log and results are compared. Most
 * checks follow notify directly. VC volumes and plethysmographic samples come from the device's
 * own timer thread instead, so waitFor polls for them rather than idling the looper.
 */
package com.zalsaren.mirsdk_android

import com.zalsaren.mirsdk_android.enums.MirEnums.TurbineType
import com.zalsaren.mirsdk_android.points.FvPoint
import com.zalsaren.mirsdk_android.points.HrPoint
import com.zalsaren.mirsdk_android.points.VtPoint
import com.zalsaren.mirsdk_android.results.ResultsFvc
import com.zalsaren.mirsdk_android.results.ResultsFvcPlus
import com.zalsaren.mirsdk_android.results.ResultsOxi
import com.zalsaren.mirsdk_android.results.ResultsPefFev1
import com.zalsaren.mirsdk_android.results.ResultsVc
import com.zalsaren.mirsdk_android.stubs.Spirometer
import com.zalsaren.mirsdk_android.stubs.Spirometer.Companion.frame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmartOneTest {
    /**
     * Set by connect, so assertSent always checks the spirometer connected last.
     */
    private lateinit var spirometer: Spirometer

    private fun connect(name: String): Device {
        Sdk.beginBehindLicence()
        // Each flow sample moves the logged volume by this step: 0.025 L after one sample, 0.05 L
        // after two.
        spirometer = Spirometer(name, volumeStepMl = 25, software = "3.3")
        // beginBehindLicence clears the manager each time, so a second connect in one test gets a
        // fresh manager and device.
        return Sdk.connect(spirometer)
    }

    /** The last command: its code, the turbine at [15] and the additive checksum. */
    private fun assertSent(code: Int, turbine: Int) {
        val command = spirometer.commands.last()
        assertEquals(code.toByte(), command[1])
        assertEquals(turbine.toByte(), command[15])
        // Byte 17 is the low byte of the sum of bytes 0 to 16; a sum of 0x12C, for example, gives
        // 0x2C.
        assertEquals(command.take(17).sumOf { it.toInt() and 0xFF }.toByte(), command[17])
    }

    /** Waits, bounded, for what a device's own timer thread delivers. */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        // Gives up after 5 seconds; the assertion then checks again, so a timeout fails the test
        // instead of passing silently.
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(10)
        assertTrue(condition())
    }

    @Test
    fun pefFev1GivesLiveFlowARestartAndResults() {
        val device = connect("SO-008-654321")
        val pef = PefFev1Recorder()
        device.addDeviceCallback(pef)
        // DISPOSABLE is sent as turbine byte 1, REUSABLE as 0.
        device.startPefFev1(Sdk.context, TurbineType.DISPOSABLE)
        Sdk.idle()
        assertSent(0x09, turbine = 1)

        // Two big-endian flows in hundredths: 0x01F4 = 500 gives 5.0 L/s and 0x00FA = 250 gives
        // 2.5; only the test's first sample is flagged true.
        spirometer.notify(frame(0x0B, 0x0000, 0x01, 0xF4, 0x00, 0xFA))
        // Code 0x1C logs a restart, and the volume goes on from 0.05 rather than back to zero.
        spirometer.notify(frame(0x1C, 0x0001))
        spirometer.notify(frame(0x0B, 0xFFFF, 0x01, 0x2C))
        // Words in order: 3 is the quality code; 500 gives PEF 5.0, 350 gives FEV1 3.5, 10 gives
        // eVol 0.1 and 120 gives a PEF time of 0.12.
        spirometer.notify(frame(0xB1, 0xFFFF, 0, 3, 1, 244, 1, 94, 0, 10, 0, 120))
        assertEquals(
            listOf("started", "flow 5.0 0.025 true", "flow 2.5 0.05 false", "restarted", "flow 3.0 0.075 false", "stopped"),
            pef.log
        )
        val results = pef.results.single() as ResultsPefFev1
        assertEquals(5.0f, results.pef)
        assertEquals(3.5f, results.fev1)
        assertEquals(3, results.qualityCode)
        assertEquals(0.1f, results.eVol)
        assertEquals(0.12f, results.pefTime)

        // Protocols other than 4, 6, 8 and 10 start with 0B.
        val smart = connect("SM-009-111111")
        // SM-009 sends 0x0B for the same call where SO-008 sent 0x09.
        smart.startPefFev1(Sdk.context, TurbineType.REUSABLE)
        Sdk.idle()
        assertSent(0x0B, turbine = 0)
    }

    @Test
    fun fvcResultsComeFromTheFirstAndFinalPackets() {
        val device = connect("SM-009-111111")
        val fvc = FvcRecorder()
        device.addDeviceCallback(fvc)
        device.startFvc(Sdk.context, TurbineType.DISPOSABLE)
        Sdk.idle()
        assertSent(0x09, turbine = 1)

        // 0x19 logs the plateau and 0x1A the expiratory time, each after the flows of its frame.
        spirometer.notify(frame(0x09, 0x0000, 0x00, 0xFA))
        spirometer.notify(frame(0x19, 0x0001))
        spirometer.notify(frame(0x1A, 0x0002))
        // 0xFF9C is -100 as a signed word, so -1.0 L/s, and the volume falls back one step, from
        // 0.025 to 0.0.
        spirometer.notify(frame(0x09, 0xFFFF, 0xFF, 0x9C))
        assertEquals(
            listOf("started", "flow 2.5 0.025 true", "plateau", "expiratory time", "flow -1.0 0.0 false", "stopped"),
            fvc.log
        )

        // Nothing is reported until the final result frame; this frame's 120 becomes vext 0.12
        // once 0xD2 arrives.
        spirometer.notify(frame(0xD1, 0xFFFF, 0, 120))
        // 0xD2's words: quality code 5, then 300, 320, 400, 390 and 250 in hundredths as PEF 3.0,
        // FEV1 3.2, FVC 4.0, FEV6 3.9 and FEF25-75 2.5.
        spirometer.notify(frame(0xD2, 0xFFFF, 0, 5, 1, 44, 1, 64, 1, 144, 1, 134, 0, 250))
        val results = fvc.results.single() as ResultsFvc
        assertEquals(5, results.qualityCode)
        assertEquals(3.0f, results.pef)
        assertEquals(3.2f, results.fev1)
        assertEquals(4.0f, results.fvc)
        assertEquals(3.9f, results.fev6)
        assertEquals(2.5f, results.fef2575)
        assertEquals(0.12f, results.vext)
    }

    @Test
    fun fvcPlusRebuildsItsCurvesFromTheResultPackets() {
        val device = connect("SM-009-111111")
        val fvc = FvcRecorder()
        device.addDeviceCallback(fvc)
        device.startFvcPlus(Sdk.context, TurbineType.REUSABLE)
        Sdk.idle()
        // FVC+ starts with its own code, 0x18, unlike FVC's 0x09.
        assertSent(0x18, turbine = 0)

        // Three flows of 1.0, 2.5 and 3.0 L/s; log[0] is the start event.
        spirometer.notify(frame(0x18, 0x0000, 0x00, 0x64, 0x00, 0xFA, 0x01, 0x2C))
        spirometer.notify(frame(0x18, 0xFFFF, 0xFF, 0x9C))
        assertEquals("fvc+ flow 1.0 0.025 true", fvc.log[1])

        // discarded = 1 drops the 1.0 L/s sample. That leaves the 2.5, 3.0 and -1.0 flows the
        // Spirobank II FVC test also uses, hence the same five flow-volume points below.
        spirometer.sendFvcResults(0xD0, discarded = 1)

        val results = fvc.results.single() as ResultsFvcPlus
        assertEquals(4.0f, results.fvc)
        // FEV1 over FVC: 3.2 / 4.0 = 80 %.
        assertEquals(80.0f, results.fev1Perc)
        assertEquals(
            listOf(FvPoint(0f, 0f), FvPoint(2.5f, 2f), FvPoint(3f, 4f), FvPoint(-1f, 2f), FvPoint(0f, 0.5f)),
            results.fvPoints
        )
        assertEquals(4, results.vtPoints.size)
        assertEquals(VtPoint(0.05f, 0f), results.vtPoints[1])

        // With no volume sample above an extrapolated volume of 1 L the curve is its peak alone.
        spirometer.sendFvcResults(0xD0, vextMl = 1000)
        assertEquals(listOf(VtPoint(1f, 0f)), (fvc.results.last() as ResultsFvcPlus).vtPoints)
    }

    @Test
    fun vcVolumesComeFromTheDeviceTimerAndTheResultCarriesTheCurve() {
        val device = connect("SM-009-111111")
        val vc = VcRecorder()
        device.addDeviceCallback(vc)
        device.startVc(Sdk.context, TurbineType.REUSABLE)
        Sdk.idle()
        assertSent(0x02, turbine = 0)

        // By (raw - 5000) / 100, 0x13BA = 5050 gives 0.5 L and 0x13EC = 5100 gives 1.0 L; the next
        // frame's 0x141E = 5150 gives 1.5 L.
        spirometer.notify(frame(0x02, 0x0000, 0x40, 0, 100, 0x20, 0x13, 0xBA, 0x20, 0x13, 0xEC, 0x19, 0, 0))
        spirometer.notify(frame(0x02, 0xFFFF, 0x20, 0x14, 0x1E, 0x1D, 0, 0, 0x1A, 0, 0))
        // Events are logged at once, but the volumes come later from the device's timer, hence
        // waitFor.
        assertEquals(listOf("started", "plateau", "ventilatory profile", "expiratory time", "stopped"), vc.log)
        waitFor { vc.volumes.size == 3 }
        // Times here start at 0.1 s, one 100 ms step in.
        assertEquals(listOf("0.5 0.1", "1.0 0.2", "1.5 0.3"), vc.volumes)

        // Words 450, 400 and 200 in hundredths give EVC 4.5, IVC 4.0 and IC 2.0; bytes 11, 184
        // make 3000, giving set_s 3.0.
        spirometer.notify(frame(0xE1, 0xFFFF, 1, 194, 1, 144, 0, 200, 11, 184))
        val results = vc.results.single() as ResultsVc
        assertEquals(4.5f, results.evc)
        assertEquals(4.0f, results.ivc)
        assertEquals(2.0f, results.ic)
        assertEquals(3.0f, results.set_s)
        // The result carries the same points the timer delivered as volumes.
        assertEquals(listOf(VtPoint(0.5f, 0.1f), VtPoint(1f, 0.2f), VtPoint(1.5f, 0.3f)), results.vtPoints)
    }

    @Test
    fun aSecondVcOnOneConnectionIsTimedFromZero() {
        val device = connect("SM-009-111111")
        val vc = VcRecorder()
        device.addDeviceCallback(vc)
        for (test in 1..2) {
            device.startVc(Sdk.context, TurbineType.REUSABLE)
            spirometer.notify(frame(0x02, 0x0000, 0x20, 0x13, 0xB0, 0x20, 0x13, 0xEC)) // 0.4, 1.0 L
            spirometer.notify(frame(0x02, 0xFFFF))
            // The recorder's list is kept across runs, so the count to wait for is cumulative: 2,
            // then 4.
            waitFor { vc.volumes.size == 2 * test }
        }
        // The second run starts again at 0.1 s instead of going on from 0.2.
        assertEquals(listOf("0.4 0.1", "1.0 0.2", "0.4 0.1", "1.0 0.2"), vc.volumes)
    }

    @Test
    fun oximetryGivesValuesEventsAndResultsFromWhatWasReceived() {
        val device = connect("SX-010-222222")
        val oxi = OxiRecorder()
        device.addDeviceCallback(oxi)
        device.startOxi(Sdk.context)
        Sdk.idle()
        assertSent(0x6D, turbine = 0)

        // Bytes per frame: signal, SpO2, a two-byte HR, then a status. Status 0x01 reports all
        // three values; 0x02 and 0x04 log only their events.
        spirometer.notify(frame(0x6D, 0x0000, 7, 97, 0, 72, 0x01))
        spirometer.notify(frame(0x6D, 0x0001, 6, 95, 0, 80, 0x01))
        spirometer.notify(frame(0x6D, 0x0002, 0, 0, 0, 0, 0x02))
        spirometer.notify(frame(0x6D, 0x0003, 0, 0, 0, 0, 0x04))
        // Status 0x00 logs only the signal: SpO2 50 and HR 30 are neither logged nor used in the
        // results.
        spirometer.notify(frame(0x6D, 0x0004, 3, 50, 0, 30, 0x00))
        spirometer.notify(frame(0x6D, 0xFFFF, 8, 96, 0, 76, 0x01))
        assertEquals(
            listOf(
                "started", "spo2 97", "hr 72", "signal 7", "spo2 95", "hr 80", "signal 6", "finger not inserted",
                "sensor unplugged", "signal 3", "spo2 96", "hr 76", "signal 8", "stopped"
            ),
            oxi.log
        )
        val results = oxi.results.single() as ResultsOxi
        // Min, mean and max come only from SpO2 readings 97, 95, 96 and HR readings 72, 80, 76.
        assertEquals(listOf(95, 96.0f, 97), listOf(results.spo2Min, results.spo2Avg, results.spo2Max))
        assertEquals(listOf(72, 76.0f, 80), listOf(results.hrMin, results.hrAvg, results.hrMax))
    }

    @Test
    fun anOximetryTestWithNoValidReadingStopsWithoutResultsAndATestReportsOnlyItsOwn() {
        val device = connect("SX-010-222222")
        val oxi = OxiRecorder()
        device.addDeviceCallback(oxi)
        // Only the middle run has readings. The empty runs still stop but give no result, so
        // single() shows the result holds the middle run's values alone.
        for (readings in listOf(listOf(), listOf(97 to 70, 95 to 74), listOf())) {
            device.startOxi(Sdk.context)
            spirometer.notify(frame(0x6D, 0x0000, 0, 0, 0, 0, 0x02)) // finger not inserted
            readings.forEach { (spO2, hr) -> spirometer.notify(frame(0x6D, 0x0001, 7, spO2, 0, hr, 0x01)) }
            spirometer.notify(frame(0x6D, 0xFFFF, 0, 0, 0, 0, 0x02))
        }
        assertEquals(3, oxi.log.count { it == "stopped" })
        val results = oxi.results.single() as ResultsOxi
        assertEquals(listOf(95, 96.0f, 97), listOf(results.spo2Min, results.spo2Avg, results.spo2Max))
        // 70 and 74 average to 72; nothing from the other runs enters.
        assertEquals(listOf(70, 72.0f, 74), listOf(results.hrMin, results.hrAvg, results.hrMax))
    }

    @Test
    fun plethysmographicSamplesAreLowPassFilteredOnceTheDrainTimerRuns() {
        val device = connect("SE-011-333333")
        val oxi = OxiRecorder()
        device.addDeviceCallback(oxi)
        device.startOxi(Sdk.context)
        // Samples alternate between 1000 and 0, the fastest swing there is; period 50.
        var n = 0
        // 60 packets of five samples each, 300 in all, each sample a big-endian word.
        repeat(60) { packet ->
            val samples = IntArray(5) { if (n++ % 2 == 0) 1000 else 0 }.flatMap { listOf(it shr 8, it and 0xFF) }
            spirometer.notify(frame(0x6E, packet, *(samples + listOf(0, 50)).toIntArray()))
        }
        // The list is filled from another thread, so its size is read under the list's lock.
        waitFor { synchronized(oxi.plethysmographic) { oxi.plethysmographic.size } == 300 }
        // The first 30 packets are sent as zeros while the filter settles; then the swing is gone.
        assertTrue(oxi.plethysmographic.take(150).all { it == 0.0 })
        // An alternation of 1000 and 0 averages to 500, so the filtered values stay near it.
        assertTrue(oxi.plethysmographic.drop(150).all { it in 450.0..550.0 })
    }

    @Test
    fun highResolutionCurveWithAndWithoutInspiration() {
        val device = connect("SM-009-111111")
        val fvc = FvcRecorder()
        device.addDeviceCallback(fvc)
        device.getHighResolutionCurvePoints(Sdk.context)
        Sdk.idle()
        assertSent(0xD8, turbine = 0)
        // The opening frame's words give the second value in hundredths (10 gives 0.1), and the
        // closing frame's give the first (300 gives 3.0). The third value rises 0.01 per point
        // after a zero origin.
        spirometer.notify(frame(0xD8, 1, 0, 10))
        spirometer.notify(frame(0xD9, 0xFFFF, 1, 44))
        assertEquals(listOf(HrPoint(0f, 0f, 0f), HrPoint(3f, 0.1f, 0.01f)), fvc.results.last())

        device.getHighResolutionCurvePointsWithInspiration(Sdk.context)
        Sdk.idle()
        assertSent(0xDA, turbine = 0)
        spirometer.notify(frame(0xDA, 1, 0, 10, 0, 30))
        // 0xFF38 is -200, giving -2.0, and the 30 paired with it becomes -0.3.
        spirometer.notify(frame(0xDB, 0xFFFF, 1, 44, 0xFF, 0x38))
        assertEquals(listOf(HrPoint(0f, 0f, 0f), HrPoint(3f, 0.1f, 0.01f), HrPoint(-2f, -0.3f, 0.02f)), fvc.results.last())

        // A curve that opens with inspiration is compared with the origin.
        device.getHighResolutionCurvePointsWithInspiration(Sdk.context)
        spirometer.notify(frame(0xDA, 1, 0, 30))
        spirometer.notify(frame(0xDB, 0xFFFF, 0xFF, 0x38))
        // The single pair 30, -200 gives HrPoint(-2, -0.3, 0.01), directly after the origin.
        assertEquals(listOf(HrPoint(0f, 0f, 0f), HrPoint(-2f, -0.3f, 0.01f)), fvc.results.last())
    }

    @Test
    fun shortWrongOrUpdateFramesAreIgnored() {
        val device = connect("SO-008-654321")
        val pef = PefFev1Recorder()
        device.addDeviceCallback(pef)
        device.startPefFev1(Sdk.context, TurbineType.REUSABLE)

        val result = frame(0xB1, 0xFFFF, 0, 3, 1, 244, 1, 94, 0, 10, 0, 120)
        // 17 bytes: the checksum byte is missing.
        spirometer.notify(result.copyOf(17))
        // Full length, but the checksum is off by one.
        spirometer.notify(result.copyOf().also { it[17] = (it[17] + 1).toByte() })
        // A loader reply closes with the XOR of its bytes, not their sum.
        spirometer.notify(result.copyOf().also { it[17] = it.take(17).fold(0) { x, b -> x xor b.toInt() }.toByte() })
        // None of the three frames reaches the recorder, neither as results nor as events.
        assertTrue(pef.results.isEmpty())
        assertTrue(pef.log.isEmpty())
    }
}
