/*
 * Exercises startSoftwareUpdateProcedure on a SmartOne stub along two paths, chosen by model
 * number. "G1" and "S1" get a page-by-page transfer of framed commands written to the stub. "B1"
 * instead writes the image to a file for NordicDfuService and then follows DfuBaseService
 * broadcasts. connect builds a fresh stub and Events, and records every update callback into
 * updates as "progress status" or "completed". Frames are checked only after the last start
 * command, so retries and restarts can be told apart.
 */
package com.zalsaren.mirsdk_android

import android.app.Activity
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zalsaren.mirsdk_android.enums.MirEnums.UpdateStatus
import com.zalsaren.mirsdk_android.stubs.Spirometer
import com.zalsaren.mirsdk_android.update.NordicDfuService
import com.zalsaren.mirsdk_android.update.NordicNotificationActivity
import java.io.File
import no.nordicsemi.android.dfu.DfuBaseService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirmwareUpdateTest {
    /**
     * Replaced by every connect call; the helpers always read the most recent stub.
     */
    private lateinit var spirometer: Spirometer
    private var events = Events()
    /**
     * Not cleared by connect, so a test that connects twice clears it itself.
     */
    private val updates = mutableListOf<String>()
    /**
     * Built lazily, once per test. It is the context that starts every update and the screen the
     * notification should lead back to.
     */
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    private fun connect(modelNumber: String): Device {
        Sdk.beginBehindLicence()
        spirometer = Spirometer("SO-008-654321", modelNumber = modelNumber)
        events = Events()
        return Sdk.connect(spirometer, events).also {
            it.addDeviceUpdateCallback(object : DeviceUpdateCallback {
                override fun softwareUpdateProgressionChanged(progress: Int, status: UpdateStatus, error: String?) {
                    updates += "$progress $status"
                }

                override fun softwareUpdateCompleted() {
                    updates += "completed"
                }
            })
        }
    }

    /** The frames written after the last start command. */
    private fun framesOfLastStart() = spirometer.commands.drop(spirometer.commands.indexOfLast { isStart(it) } + 1)

    /**
     * A start command is any frame whose first two bytes are 0x00 and 0x80. With no start at all,
     * indexOfLast gives -1 and framesOfLastStart returns every frame.
     */
    private fun isStart(frame: ByteArray) = frame[0] == 0x00.toByte() && frame[1] == 0x80.toByte()

    /** CRC-16 with polynomial 0x1021 from 0, one bit at a time. */
    private fun crc16(bytes: ByteArray): Int = bytes.fold(0) { crc, byte ->
        (0 until 8).fold(crc xor ((byte.toInt() and 0xFF) shl 8)) { c, _ ->
            if (c and 0x8000 != 0) ((c shl 1) xor 0x1021) and 0xFFFF else (c shl 1) and 0xFFFF
        }
    }

    /**
     * Worked example: a 300-byte image is padded with 84 bytes of 0xFF to 384 bytes, which is
     * three 128-byte pages. Each page is one header frame followed by eight 16-byte chunk frames,
     * so 9 frames per page. That puts the headers at frames 0, 9 and 18, and the closing frame,
     * starting 0x0A 0x04, at frame 27.
     */
    @Test
    fun g1TransferSendsPaddedPagesInChunksToCompletion() {
        val device = connect("G1")
        spirometer.answerAsLoader()
        val image = ByteArray(300) { (it * 7).toByte() }
        device.startSoftwareUpdateProcedure(activity, image)
        Sdk.idle()
        assertEquals("100 UpdateComplete", updates.last())

        val frames = framesOfLastStart()
        val padded = image + ByteArray(84) { 0xFF.toByte() }
        for (page in 0 until 3) {
            val header = frames[page * 9]
            assertEquals(0x09.toByte(), header[0])
            val bytes = padded.copyOfRange(page * 128, page * 128 + 128)
            // The header carries the page's CRC-16, high byte first, in bytes 1 and 2, and the
            // page number counted from 1 in byte 4. Chunk frames carry their index 1 to 8 in byte
            // 0 and the page data in bytes 1 to 16.
            assertEquals(crc16(bytes), ((header[1].toInt() and 0xFF) shl 8) or (header[2].toInt() and 0xFF))
            assertEquals((page + 1).toByte(), header[4])
            val chunks = frames.subList(page * 9 + 1, page * 9 + 9)
            assertEquals((1..8).map { it.toByte() }, chunks.map { it[0] })
            assertArrayEquals(bytes, chunks.map { it.copyOfRange(1, 17) }.reduce(ByteArray::plus))
        }
        assertEquals(listOf<Byte>(0x0A, 0x04), frames[27].take(2))
        // Every frame ends at byte 17 with the XOR of its first 17 bytes.
        assertTrue(frames.all { frame -> frame.take(17).fold(0) { x, b -> x xor b.toInt() }.toByte() == frame[17] })

        // 500 ms after completion, a frame beginning 0x00 0xB2 is written and the device is
        // reported disconnected.
        Sdk.idleFor(500)
        assertEquals(listOf<Byte>(0x00, 0xB2.toByte()), spirometer.commands.last().take(2))
        assertEquals(listOf(device), events.disconnected)
    }

    /**
     * "S1" uses the same framed transfer as "G1". The stub refuses every chunk frame (first byte
     * 0x01) but accepts the header. Chunk 1 is then written six times in all, unchanged, before
     * the update ends with "0 UpdateError".
     */
    @Test
    fun aChunkNakResendsTheChunkUntilTheRetriesRunOut() {
        val device = connect("S1")
        spirometer.answerAsLoader { command, ack -> if (command[0] == 0x01.toByte()) byteArrayOf(0x15, 0xFF.toByte()) else ack }
        device.startSoftwareUpdateProcedure(activity, ByteArray(128))
        Sdk.idle()
        val frames = framesOfLastStart()
        assertEquals(0x09.toByte(), frames[0][0])
        assertEquals(6, frames.drop(1).size)
        assertTrue(frames.drop(1).all { it.contentEquals(frames[1]) })
        assertEquals("0 UpdateError", updates.last())
    }

    /**
     * A 256-byte image is two pages. The stub refuses the page 2 header once with 0x18 0x18, and
     * the transfer starts over. So two start commands are seen, and the last run begins again at
     * page 1 and completes.
     */
    @Test
    fun aCancelRestartsTheTransferFromTheStart() {
        val device = connect("G1")
        var cancelled = false
        spirometer.answerAsLoader { command, ack ->
            if (!cancelled && command[0] == 0x09.toByte() && command[4] == 2.toByte()) {
                cancelled = true
                byteArrayOf(0x18, 0x18)
            } else ack
        }
        device.startSoftwareUpdateProcedure(activity, ByteArray(256))
        Sdk.idle()
        assertEquals(2, spirometer.commands.count { isStart(it) })
        assertEquals(1.toByte(), framesOfLastStart()[0][4])
        assertEquals("100 UpdateComplete", updates.last())
    }

    /**
     * No loader answers are set here, so the start command gets no reply. Nothing is reported at
     * 9.9 s, and a single error is reported at 10 s.
     */
    @Test
    fun noReplyToTheStartEndsInAnErrorAfterTenSeconds() {
        val device = connect("G1")
        device.startSoftwareUpdateProcedure(activity, ByteArray(128))
        Sdk.idleFor(9_900)
        assertTrue(updates.isEmpty())
        Sdk.idleFor(100)
        assertEquals(listOf("0 UpdateError"), updates)
    }

    /**
     * The stub's reply to the header carries a wrong trailing XOR and is dropped, and no ack
     * follows. So only the header comes after the start. Within 7 s the ack timeout writes a frame
     * beginning 0x0B and reports an error.
     */
    @Test
    fun aReplyWithAWrongChecksumIsDiscardedAndTheAckTimeoutAborts() {
        val device = connect("G1")
        spirometer.answerAsLoader { command, ack ->
            if (command[0] == 0x09.toByte()) {
                spirometer.notify(byteArrayOf(0x06, 0x00, 0x07)) // the XOR would be 0x06
                null
            } else ack
        }
        device.startSoftwareUpdateProcedure(activity, ByteArray(128))
        Sdk.idle()
        assertEquals(1, framesOfLastStart().size)
        Sdk.idleFor(7_000)
        assertEquals(0x0B.toByte(), spirometer.commands.last()[0])
        assertEquals("0 UpdateError", updates.last())
    }

    /**
     * Sends a DFU broadcast through LocalBroadcastManager, tagged with the stub's address. It then
     * idles so the reaction is visible to the next assertion.
     */
    private fun dfuBroadcast(action: String, data: Int) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
            Intent(action)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, spirometer.address)
                .putExtra(DfuBaseService.EXTRA_DATA, data)
        )
        Sdk.idle()
    }

    /** Starts a DFU update and gives the archive it wrote. */
    private fun startNordicUpdate(): File {
        // "B1" takes the DFU path. The bytes are not sent to the stub but written to a file, whose
        // path is carried, with the device address, in the intent that starts NordicDfuService.
        val device = connect("B1")
        val archive = byteArrayOf(0x50, 0x4B, 0x03, 0x04)
        device.startSoftwareUpdateProcedure(activity, archive)
        Sdk.idle()
        val started = shadowOf(activity).nextStartedService
        assertEquals(NordicDfuService::class.java.name, started.component?.className)
        assertEquals(spirometer.address, started.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS))
        val file = File(started.getStringExtra(DfuBaseService.EXTRA_FILE_PATH)!!)
        assertArrayEquals(archive, file.readBytes())
        return file
    }

    /**
     * A progress value of 42 is reported as "42 UpdateInProgress". PROGRESS_COMPLETED becomes
     * softwareUpdateCompleted, after which the archive file no longer exists.
     */
    @Test
    fun nordicDfuReportsProgressAndCompletionAndRemovesTheArchive() {
        val archive = startNordicUpdate()
        dfuBroadcast(DfuBaseService.BROADCAST_PROGRESS, 42)
        assertEquals(listOf("42 UpdateInProgress"), updates)
        dfuBroadcast(DfuBaseService.BROADCAST_PROGRESS, DfuBaseService.PROGRESS_COMPLETED)
        assertEquals("completed", updates.last())
        assertFalse(archive.exists())
    }

    /**
     * Both PROGRESS_ABORTED and BROADCAST_ERROR end in "0 UpdateError" at progress 0, and both
     * delete the archive.
     */
    @Test
    fun nordicDfuAbortAndErrorReportAnErrorAndRemoveTheArchive() {
        val aborted = startNordicUpdate()
        dfuBroadcast(DfuBaseService.BROADCAST_PROGRESS, DfuBaseService.PROGRESS_ABORTED)
        assertEquals(listOf("0 UpdateError"), updates)
        assertFalse(aborted.exists())

        updates.clear()
        val failed = startNordicUpdate()
        dfuBroadcast(DfuBaseService.BROADCAST_ERROR, DfuBaseService.ERROR_PROGRESS_LOST)
        assertEquals(listOf("0 UpdateError"), updates)
        assertFalse(failed.exists())

        // An archive the cache can't take is an error, and no update starts.
        updates.clear()
        // A directory now stands at the last archive's path, so writing the next archive there
        // fails. The check depends on the next update choosing that same path.
        failed.mkdir()
        connect("B1").startSoftwareUpdateProcedure(activity, byteArrayOf(0x50, 0x4B, 0x03, 0x04))
        Sdk.idle()
        assertEquals(listOf("0 UpdateError"), updates)
        assertNull(shadowOf(activity).nextStartedService)
    }

    /**
     * getNotificationTarget is private and is reached by reflection. It must give the class of the
     * activity that started the update.
     */
    @Test
    fun theNotificationLeadsBackToTheScreenThatStartedTheUpdate() {
        startNordicUpdate()
        val service = Robolectric.buildService(NordicDfuService::class.java).get()
        val target = NordicDfuService::class.java.getDeclaredMethod("getNotificationTarget").apply { isAccessible = true }
        assertEquals(activity.javaClass, target.invoke(service))

        val controller = Robolectric.buildActivity(
            NordicNotificationActivity::class.java, Intent().putExtra("progress", 42)
        )
        // As task root, the notification activity is expected to start two intents for the target
        // screen and then finish.
        shadowOf(controller.get()).setIsTaskRoot(true)
        val notification = controller.create().get()
        val application = shadowOf(Sdk.context)
        // Each nextStartedActivity call removes one intent, so the two calls take both intents in
        // the order they were started.
        val started = listOf(application.nextStartedActivity, application.nextStartedActivity)
        assertTrue(started.all { it.component?.className == activity.javaClass.name })
        // A new task for the screen, and on top of it the screen with the notification's extras.
        assertEquals(1, started.count { it.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0 })
        assertEquals(1, started.count { it.getIntExtra("progress", 0) == 42 })
        assertTrue(notification.isFinishing)
    }
}
