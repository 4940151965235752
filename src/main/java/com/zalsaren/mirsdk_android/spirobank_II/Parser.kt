/*
 * Checks and decodes fixed-frame packets from a spirometry and oximetry device, then forwards each
 * decoded value to callbacks on a Device. parseData is the single entry point. It drops any packet
 * shorter than 18 bytes or whose byte 17 is not the byte sum of bytes 0..16. It then branches on
 * the command code in byte 1 and reads big-endian values that start at index 5, with byte 4 giving
 * the payload length for variable-length frames. Live-test packets raise per-sample callbacks.
 * Result packets build up data through setResults* calls until a packet with bytes 2 and 3 both
 * 0xFF triggers the matching send or stop call. The only state kept between calls is the oximetry
 * stop latch, which every caller shares.
 */
package com.zalsaren.mirsdk_android.spirobank_II

import com.zalsaren.mirsdk_android.Calibration
import com.zalsaren.mirsdk_android.Device
import com.zalsaren.mirsdk_android.enums.MirEnums
import com.zalsaren.mirsdk_android.points.OxiPoint
import com.zalsaren.mirsdk_android.utils.Logger
import kotlin.math.min

/**
 * Has no instance state; all decoding lives in the companion object, so every Device that uses
 * this parser shares one copy of the constants and of the oximetry latch.
 */
class Parser {
    companion object {

        private const val logTag = "SpbIIParser"

        //******* RETRIEVE COD codes
        private const val COD_LAST_FVC: Byte = 0xA2.toByte() //Retrieve last FVC results
        private const val COD_LAST_VC: Byte = 0xF2.toByte()  //Retrieve last VC results
        /**
         * The three "last result" codes share one branch in parseData, and it reacts only to the
         * no-results marker in byte 5.
         */
        private const val COD_LAST_OXI: Byte = 0xD0.toByte() //Retrieve last Oxi results
        //******* RETRIEVE RESULTS COD codes
        val COD_RESULT_FVC = byteArrayOf(
            0xD1.toByte(), 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0xD3.toByte()
        )
        /**
         * Unlike the other result codes, this is a single byte matched with ==, because an MVV
         * result fits in one packet.
         */
        private const val COD_RESULT_MVV: Byte = 0x94.toByte()
        /**
         * The result code arrays are matched with `in` and then by index, so each element's
         * position picks the branch that handles it; reordering an array changes which callback
         * receives which packet.
         */
        val COD_RESULT_VC = byteArrayOf(0x91.toByte(), 0x92.toByte(), 0x93.toByte())
        val COD_RESULT_OXI = byteArrayOf(0x51, 0x52, 0xF3.toByte())

        //******* REAL TIME TEST COD codes
        private const val COD_ESC: Byte = 0x1B.toByte() //the test has ended
        /**
         * The live-test codes are compared against byte 1 of the packet, where they select the
         * test type.
         */
        private const val COD_VC: Byte = 0x02.toByte()  //flow real time starts
        private const val COD_MVV: Byte = 0x04.toByte() //flow real time starts
        private const val COD_FVC: Byte = 0x08.toByte() //flow real time starts
        private const val COD_PEFFEV1: Byte = 0x0B.toByte() //flow real time starts
        private const val COD_PLATEAU: Byte = 0x19.toByte() //plateau has been reached
        private const val COD_FET_15: Byte = 0x1A.toByte() //expiratory time has been reached
        /**
         * Shares the value 0x20 with COD_VOLUME without clashing, because COD_OXI is compared with
         * byte 1 (the packet code) and COD_VOLUME only with element codes inside VC and MVV
         * payloads.
         */
        private const val COD_OXI: Byte = 0x20.toByte() //Oxi
        /**
         * Element code inside VC and MVV payloads; its two following bytes form an unsigned 16-bit
         * time step.
         */
        private const val COD_TIMESTEP: Byte = 0x40.toByte() //time step
        private const val COD_VOLUME: Byte = 0x20.toByte() //volume
        /**
         * Oximetry element codes; each one starts a 3-byte slot in the payload, whether or not it
         * uses the two bytes that follow.
         */
        private const val COD_HEART_RATE: Byte = 0xEE.toByte() // Heart rate
        private const val COD_SPO2: Byte = 0xED.toByte() // SpO2 level
        private const val COD_SIGNAL: Byte = 0xFB.toByte() // SpO2 level signal
        private const val COD_SENSOR_UNPLUGGED: Byte = 0xF9.toByte() // Pulse oximeter sensor is unplugged
        private const val COD_FINGER_NOT_INSERTED: Byte = 0xFA.toByte()
        // Finger is not correctly inserted

        //******* HIGH RESOLUTION REAL TIME TEST  COD codes
        private const val COD_CURVE_10MS_VT: Byte = 0xD8.toByte() // 10ms flow for vt
        /**
         * The plain curve codes carry unsigned 16-bit points, and the WITH_INSP variants carry the
         * same layout read as signed 16-bit.
         */
        private const val COD_CURVE_10MS_FT: Byte = 0xD9.toByte() // 10ms flow for ft
        private const val COD_CURVE_10MS_VT_WITH_INSP: Byte = 0xDA.toByte()
        // 10ms flow for vt signed data
        private const val COD_CURVE_10MS_FT_WITH_INSP: Byte = 0xDB.toByte()
        // 10ms flow for ft signed data



        //******* CALIBRATION COD codes
        private const val COD_CALIBRATION: Byte = 0x86.toByte()
        /**
         * A GET reply carries two signed correction values; a SET reply carries a one-byte status
         * in byte 5.
         */
        private const val COD_CALIBRATION_GET: Byte = 0x81.toByte() // Calibration request/response
        private const val COD_CALIBRATION_SET: Byte = 0x85.toByte() // Calibration request/response

        /**
         * Kotlin bytes are signed, so masking with 0xFF turns a Byte into 0..255; for example,
         * 0xA2 stored as -94 masks to 162.
         */
        private const val BYTE_MASK = 0xFF

        /**
         * Multiplying the high byte by 256 does the same as shifting it left by 8, so hi *
         * ONE_BYTE + lo builds a big-endian unsigned 16-bit value.
         */
        private const val ONE_BYTE = 0x100


        /**
         * Latch that keeps the oximetry test-stopped callback from firing more than once; it is
         * set and cleared only inside parseData.
         */
        private var testStoppedOxi = false

        /**
         * Reads big-endian unsigned pairs from index 5 to the end of the array and ignores the
         * length in byte 4. An 18-byte packet gives (18-5)/2 = 6 samples from bytes 5..16, and the
         * odd leftover checksum byte 17 is dropped by the integer division. A longer packet also
         * yields pairs past byte 17.
         */
        private fun retrieveData(receivedData: ByteArray): IntArray {
            val dataLength = receivedData.size - 5
            val numberOfSamples = dataLength / 2
            val numbers = IntArray(numberOfSamples)
            for (i in 0 until numberOfSamples) {
                val offset = i * 2
                // For example, bytes 0x01, 0x2C give 256 + 44 = 300.
                numbers[i] = (((receivedData[5 + offset].toInt() and BYTE_MASK) shl 8)
                        + (receivedData[6 + offset].toInt() and BYTE_MASK))
            }
            return numbers
        }

        /**
         * Entry point for every received packet. It returns without any callback on short or
         * corrupt input, and the first matching branch of the when handles the packet.
         */
        fun parseData(mirDevice: Device, data: ByteArray) {
            // Beyond filtering, this check makes indices 0..17 exist, which the fixed-offset
            // branches below rely on without their own bounds checks.
            if (data.size < 18) {
                // not data for this sdk or not correct
                return
            }
            // Sums bytes 0..16 as unsigned values, keeps the low 8 bits and compares the result as
            // a signed Byte with byte 17. For example, a sum of 499 gives 499 % 256 = 243, which
            // is 0xF3. Bytes after index 17 are not covered by the check.
            val checkSumComputed = (data.take(17).map { it.toInt() and BYTE_MASK }.sum() % ONE_BYTE).toByte()
            if (checkSumComputed != data[17]) {
                // not data for this sdk or not correct
                return
            }

            when {
                (data[1] == COD_LAST_FVC || data[1] == COD_LAST_VC || data[1] == COD_LAST_OXI) -> {
                    // Any other value in byte 5 falls through with no callback. On a match, the
                    // latch is also cleared so the next oximetry session can report its stop.
                    if (data[5].toInt() == 69) { //No results
                        mirDevice.sendResultsEmpty()
                        testStoppedOxi = false
                    }
                }
                (data[1] == COD_FVC) -> {
                    // The FVC live payload is a sequence of 3-byte slots: an element code, then
                    // two value bytes.
                    Logger.d(logTag, "Received COD_FVC ${COD_FVC.toHexString()}")
                    // The inclusive upper bound takes the smaller of the payload end and size-3,
                    // so i+2 always stays in the array. For example, length 12 in an 18-byte
                    // packet gives min(17, 15) = 15, so i = 5, 8, 11, 14.
                    for (i in 5..min((data[4].toInt() and BYTE_MASK) + 5, data.size - 3) step 3) { // 5 is index
                        // of first byte of data
                        when (data[i]) {
                            0x10.toByte() -> { // Flow

                                // The big-endian value is read unsigned first, and the next step
                                // turns it into a signed 16-bit value.
                                var flow = (((data[i + 1].toInt() and BYTE_MASK) shl 8) + (data[i + 2].toInt() and BYTE_MASK))
                                // Two's complement fix: 0xFF38 = 65336 is at least 32768, so it
                                // becomes 65336 - 65536 = -200.
                                if (flow >= Short.MAX_VALUE.toInt() + 1) {
                                    flow -= 0x10000
                                }

                                // A flow slot passes on the raw signed count as a Float, with no
                                // scaling here.
                                mirDevice.flowUpdated(flow.toFloat())

                            }
                            COD_PLATEAU -> { //Plateau has been reached
                                mirDevice.plateauReached()
                            }
                            COD_FET_15 -> { //Expiratory time has been reached
                                mirDevice.expiratoryTimeReached()
                            }
                        }//End when
                    }//End for
                    // Both bytes 2 and 3 set to 0xFF mark the last packet of the test; the slots
                    // above are still delivered before the stop.
                    if (data[2] == 0xFF.toByte() && data[3] == 0xFF.toByte()) {
                        mirDevice.testStopped()
                    }
                }
                (data[1] == COD_OXI) -> {
                    // The oximetry payload uses the same 3-byte slots, but its loop bound allows
                    // starts up to size-1, so each element that reads value bytes checks its own
                    // bounds.
                    Logger.d(logTag, "Received COD_OXI ${COD_OXI.toHexString()}")

                    // For example, length 12 in an 18-byte packet gives min(17, 17) = 17, so i =
                    // 5, 8, 11, 14, 17. A SpO2 or heart-rate slot starting at 17 is logged as
                    // missing, because 19 is past the end.
                    for (i in 5..min((data[4].toInt() and BYTE_MASK) + 5, data.size - 1) step 3) { // 5 is index
                        // of first byte of data

                        val code = data[i]
                        when {
                            (code == COD_SPO2) -> {
                                // SpO2 uses only the second value byte, i+2, so byte i+1 of the
                                // slot is never read.
                                if (i + 2 < data.size) {
                                    mirDevice.spO2Updated((data[i + 2].toInt() and BYTE_MASK))
                                } else Logger.w(logTag, "parseData() - SpO2 byte missing")
                            }

                            (code == COD_HEART_RATE) -> {
                                // Heart rate is the full unsigned 16-bit value from bytes i+1 and
                                // i+2.
                                if (i + 2 < data.size) {
                                    mirDevice.heartRateUpdated(
                                        (((data[i + 1].toInt() and BYTE_MASK) shl 8)
                                                + (data[i + 2].toInt() and BYTE_MASK))
                                    )
                                } else Logger.w(logTag, "parseData() - Heart rate byte missing")
                            }

                            (code == COD_SIGNAL) -> {
                                // The signal level is the first value byte alone, so it needs only
                                // i+1 in range.
                                if (i + 1 < data.size) {
                                    mirDevice.signalUpdated((data[i + 1].toInt() and BYTE_MASK))
                                } else Logger.w(logTag, "parseData() - Signal byte missing")
                            }

                            (code == COD_SENSOR_UNPLUGGED) -> {
                                // The sensor and finger events use only the code byte, yet the
                                // loop still steps 3, so their value bytes are skipped.
                                mirDevice.sensorUnplugged()
                            }

                            (code == COD_FINGER_NOT_INSERTED) -> {
                                mirDevice.fingerNotInserted()
                            }
                        }

                    } // End for

                    // Unlike the other live branches, the stop here goes through the shared latch
                    // and does not call testStopped directly.
                    if (data[2] == 0xFF.toByte() && data[3] == 0xFF.toByte()) {
                        if (!testStoppedOxi) {
                            // This is a one-shot latch, so testStopped fires once per oximetry
                            // session even if several end-marked packets arrive. It is cleared
                            // by a COD_RESULT_OXI[1] packet with subtype 0xF0, by a "no results"
                            // reply or by the next session's first live packet, as it lives in
                            // the companion object, shared by every Device that uses this parser.
                            testStoppedOxi = true
                            mirDevice.testStopped()
                        }

                    } else {
                        testStoppedOxi = false
                    }
                }
                (data[1] == COD_VC) -> {
                    // The VC payload uses the same 3-byte slots as FVC: volume, time step, plateau
                    // and expiratory-time events.
                    Logger.d(logTag, "Received COD_VC ${COD_VC.toHexString()}")

                    for (i in 5..min((data[4].toInt() and BYTE_MASK) + 5, data.size - 3) step 3) { // 5 is index
                        // of first byte of data
                        when (data[i]) {
                            COD_VOLUME -> {
                                // Kotlin infix calls group left to right, so `x and BYTE_MASK shl
                                // 8` is (x and 0xFF) shl 8. The raw value is then offset by 5000
                                // and divided by 100: 0x1388 = 5000 gives 0.0, and 0x157C = 5500
                                // gives 5.0.
                                mirDevice.vcVolumeUpdated((((data[i + 1].toInt() and BYTE_MASK shl 8)
                                        + (data[i + 2].toInt() and BYTE_MASK)) - 5000) / 100f)
                            }
                            COD_TIMESTEP -> {
                                // The time step goes through as a raw unsigned 16-bit value with
                                // no offset or scaling.
                                mirDevice.setVcTimeStep(
                                    (data[i + 1].toInt() and BYTE_MASK shl 8) + (data[i + 2].toInt() and
                                            BYTE_MASK)
                                )
                            }
                            // Plateau and expiratory-time slots carry no value; only the code byte
                            // matters.
                            COD_PLATEAU -> { //Plateau has been reached
                                mirDevice.plateauReached()
                            }
                            COD_FET_15 -> { //Expiratory time has been reached
                                mirDevice.expiratoryTimeReached()
                            }
                        }//End when

                    }//End for
                    // The stop callback comes after all slots in the final packet have been
                    // delivered.
                    if (data[2] == 0xFF.toByte() && data[3] == 0xFF.toByte()) {
                        mirDevice.testStopped()
                    }
                }
                (data[1] == COD_MVV) -> {
                    // The MVV payload is decoded like VC, but only volume and time-step slots are
                    // acted on; any other element code is passed over.
                    Logger.d(logTag, "Received COD_MVV ${COD_MVV.toHexString()}")

                    for (i in 5..min((data[4].toInt() and BYTE_MASK) + 5, data.size - 3) step 3) { // 5 is index
                        // of first byte of data
                        when (data[i]) {
                            COD_VOLUME -> {
                                // Uses the same offset of 5000 and divisor of 100 as the VC
                                // volume, for example raw 4500 gives -5.0.
                                mirDevice.mvvVolumeUpdated((((data[i + 1].toInt() and BYTE_MASK shl 8)
                                        + (data[i + 2].toInt() and BYTE_MASK)) - 5000) / 100f)
                            }
                            COD_TIMESTEP -> {
                                mirDevice.setMvvTimeStep(
                                    (data[i + 1].toInt() and BYTE_MASK shl 8) + (data[i + 2].toInt() and
                                            BYTE_MASK)
                                )
                            }
                        }//End when

                    }//End for
                    // The end marker ends the live MVV test even when the final packet has no
                    // slots.
                    if (data[2] == 0xFF.toByte() && data[3] == 0xFF.toByte()) {
                        mirDevice.testStopped()
                    }
                }

                (data[1] == COD_PEFFEV1) -> {//flow is received in tuplets (flow) of 2 bytes
                    // This payload uses 2-byte steps, not the 3-byte slots of the other live
                    // tests.
                    Logger.d(logTag, "Received COD_PEFFEV1 ${COD_PEFFEV1.toHexString()}")

                    // This payload is bare two-byte flow values with no element codes. The
                    // exclusive bounds keep i + 1 inside the payload and the array.
                    for (i in 5 until min((data[4].toInt() and BYTE_MASK) + 5, data.size - 1) step 2) {
                        // Big-endian pair, with the same signed 16-bit fix as the FVC flow slot.
                        var flow = (((data[i].toInt() and BYTE_MASK) shl 8) + (data[i + 1].toInt() and BYTE_MASK))
                        // Short.MAX_VALUE + 1 is computed as an Int, 32768, so the comparison does
                        // not overflow.
                        if (flow >= Short.MAX_VALUE + 1) {
                            flow -= 0x10000
                        }

                        mirDevice.flowUpdated(flow.toFloat())
                    }
                    // The stop fires after every flow pair in the final packet has been forwarded.
                    if (data[2] == 0xFF.toByte() && data[3] == 0xFF.toByte()) {
                        mirDevice.testStopped()
                    }
                }

                (data[1] in COD_RESULT_FVC) -> {

                    // The first seven result codes each hand the packet's whole byte-pair list to
                    // setResultsFvc, tagged with that code. The last code carries curve points and
                    // closes the transfer.
                    when (data[1]) {
                        // retrieveData ignores byte 4, so setResultsFvc gets every pair from index
                        // 5 onward, including pairs that may be padding.
                        COD_RESULT_FVC[0] -> {
                            Logger.d(logTag, "Received COD_RESULT_FVC ${COD_RESULT_FVC[0].toHexString()}")
                            mirDevice.setResultsFvc(
                                COD_RESULT_FVC[0],
                                retrieveData(data)
                            )
                        }
                        COD_RESULT_FVC[1] -> {
                            Logger.d(logTag, "Received COD_RESULT_FVC ${COD_RESULT_FVC[1].toHexString()}")
                            mirDevice.setResultsFvc(
                                COD_RESULT_FVC[1],
                                retrieveData(data)
                            )
                        }
                        COD_RESULT_FVC[2] -> {
                            Logger.d(logTag, "Received COD_RESULT_FVC ${COD_RESULT_FVC[2].toHexString()}")
                            mirDevice.setResultsFvc(
                                COD_RESULT_FVC[2],
                                retrieveData(data)
                            )
                        }
                        COD_RESULT_FVC[3] -> {
                            Logger.d(logTag, "Received COD_RESULT_FVC ${COD_RESULT_FVC[3].toHexString()}")
                            mirDevice.setResultsFvc(
                                COD_RESULT_FVC[3],
                                retrieveData(data)
                            )
                        }
                        COD_RESULT_FVC[4] -> {
                            Logger.d(logTag, "Received COD_RESULT_FVC ${COD_RESULT_FVC[4].toHexString()}")
                            mirDevice.setResultsFvc(
                                COD_RESULT_FVC[4],
                                retrieveData(data)
                            )
                        }
                        COD_RESULT_FVC[5] -> {
                            Logger.d(logTag, "Received COD_RESULT_FVC ${COD_RESULT_FVC[5].toHexString()}")
                            mirDevice.setResultsFvc(
                                COD_RESULT_FVC[5],
                                retrieveData(data)
                            )
                        }
                        COD_RESULT_FVC[6] -> {
                            Logger.d(logTag, "Received COD_RESULT_FVC ${COD_RESULT_FVC[6].toHexString()}")
                            mirDevice.setResultsFvc(
                                COD_RESULT_FVC[6],
                                retrieveData(data)
                            )
                        }
                        // sendResultsFvc is reached only from this code's end-marked packet; the
                        // other FVC result codes never trigger a send on their own.
                        COD_RESULT_FVC[7] -> {
                            Logger.d(logTag, "Received COD_RESULT_FVC ${COD_RESULT_FVC[7].toHexString()}")
                            // Points are unsigned big-endian pairs. The exclusive bound of
                            // min(length+5, size-1) keeps i+1 inside both the payload and the
                            // array.
                            for (i in 5 until min((data[4].toInt() and BYTE_MASK) + 5, data.size - 1) step 2) {
                                mirDevice.setResultsFvcVtPoint(
                                    (data[i].toInt() and BYTE_MASK) * (ONE_BYTE) +
                                            (data[i + 1].toInt() and BYTE_MASK)
                                )
                            }
                            if (data[2] == 0xFF.toByte() && data[3] == 0xFF.toByte()) {
                                mirDevice.sendResultsFvc()
                            }
                        }
                    }//End when

                } //End if

                (data[1] in COD_RESULT_OXI) -> {
                    // Each oximetry result code holds several layouts, chosen by the subtype in
                    // byte 3. An unknown subtype is ignored with no callback.
                    when (data[1]) {
                        // This code has two layouts: subtype 0x01 holds two weighted times and two
                        // tenths values, and subtype 0xF0 holds six heart-rate and SpO2 summary
                        // values.
                        COD_RESULT_OXI[0] -> {
                            Logger.d(logTag, "Received COD_RESULT_OXI ${COD_RESULT_OXI[0].toHexString()}")
                            if (data[3] == 0x01.toByte()) {
                                // Three bytes are weighted by 3600, 60 and 1, so bytes 1, 2, 3
                                // give 3723.
                                val startTime =
                                    ((data[5].toInt() and BYTE_MASK) * 3600) + ((data[6].toInt() and BYTE_MASK) * 60) + (data[7].toInt() and BYTE_MASK)
                                val endTime =
                                    ((data[8].toInt() and BYTE_MASK) * 3600) + ((data[9].toInt() and BYTE_MASK) * 60) + (data[10].toInt() and BYTE_MASK)
                                // The 16-bit value is divided by 10, so 0x0384 = 900 gives 90.0.
                                val minimum =
                                    (((data[11].toInt() and BYTE_MASK) * ONE_BYTE) + (data[12].toInt() and BYTE_MASK)).toFloat() / 10
                                val average =
                                    (((data[13].toInt() and BYTE_MASK) * ONE_BYTE) + (data[14].toInt() and BYTE_MASK)).toFloat() / 10
                                mirDevice.setResultsOxi(
                                    COD_RESULT_OXI[0],
                                    0x01.toByte(),
                                    arrayOf(startTime, endTime, minimum, average)
                                )
                            } else if (data[3] == 0xF0.toByte()) {
                                // Heart-rate values stay as integers, while SpO2 values are
                                // divided by 10 to one decimal place.
                                val hrAverage =
                                    ((data[5].toInt() and BYTE_MASK) * ONE_BYTE) + (data[6].toInt() and BYTE_MASK)
                                val spO2Average =
                                    (((data[7].toInt() and BYTE_MASK) * ONE_BYTE) + (data[8].toInt() and BYTE_MASK)).toFloat() / 10
                                val hrMinimum =
                                    ((data[9].toInt() and BYTE_MASK) * ONE_BYTE) + (data[10].toInt() and BYTE_MASK)
                                val hrMaximum =
                                    ((data[11].toInt() and BYTE_MASK) * ONE_BYTE) + (data[12].toInt() and BYTE_MASK)
                                val spO2Minimum =
                                    (((data[13].toInt() and BYTE_MASK) * ONE_BYTE) + (data[14].toInt() and BYTE_MASK)).toFloat() / 10
                                val spO2Maximum =
                                    (((data[15].toInt() and BYTE_MASK) * ONE_BYTE) + (data[16].toInt() and BYTE_MASK)).toFloat() / 10
                                mirDevice.setResultsOxi(
                                    COD_RESULT_OXI[0],
                                    0xF0.toByte(),
                                    arrayOf(
                                        hrAverage,
                                        spO2Average,
                                        hrMinimum,
                                        hrMaximum,
                                        spO2Minimum,
                                        spO2Maximum
                                    )
                                )
                            }
                        }
                        // Subtypes 0x01, 0x02 and 0xF0 each fill a differently sized array passed
                        // to setResultsOxi.
                        COD_RESULT_OXI[1] -> {
                            Logger.d(logTag, "Received COD_RESULT_OXI ${COD_RESULT_OXI[1].toHexString()}")
                            if (data[3] == 0x01.toByte()) {
                                val startTime =
                                    ((data[5].toInt() and BYTE_MASK) * 3600) + ((data[6].toInt() and BYTE_MASK) * 60) + (data[7].toInt() and BYTE_MASK)
                                val endTime =
                                    ((data[8].toInt() and BYTE_MASK) * 3600) + ((data[9].toInt() and BYTE_MASK) * 60) + (data[10].toInt() and BYTE_MASK)
                                // Here the minimum and both averages stay as raw 16-bit integers,
                                // with no division by 10.
                                val minimum =
                                    ((data[11].toInt() and BYTE_MASK) * ONE_BYTE) + (data[12].toInt() and BYTE_MASK)
                                val averageMinuteI =
                                    ((data[13].toInt() and BYTE_MASK) * ONE_BYTE) + (data[14].toInt() and BYTE_MASK)
                                val averageMinuteC =
                                    ((data[15].toInt() and BYTE_MASK) * ONE_BYTE) + (data[16].toInt() and BYTE_MASK)
                                mirDevice.setResultsOxi(
                                    COD_RESULT_OXI[1],
                                    0x01.toByte(),
                                    arrayOf(startTime, endTime, minimum, averageMinuteI, averageMinuteC)
                                )
                            } else if (data[3] == 0x02.toByte()) {
                                // All four values use the same 3600/60/1 byte weighting over
                                // consecutive 3-byte groups from index 5 to 16.
                                val outOfRange75 =
                                    ((data[5].toInt() and BYTE_MASK) * 3600) + ((data[6].toInt() and BYTE_MASK) * 60) + (data[7].toInt() and BYTE_MASK)
                                val outOfRange80 =
                                    ((data[8].toInt() and BYTE_MASK) * 3600) + ((data[9].toInt() and BYTE_MASK) * 60) + (data[10].toInt() and BYTE_MASK)
                                val outOfRange85 =
                                    ((data[11].toInt() and BYTE_MASK) * 3600) + ((data[12].toInt() and BYTE_MASK) * 60) + (data[13].toInt() and BYTE_MASK)
                                val outOfRange90 =
                                    ((data[14].toInt() and BYTE_MASK) * 3600) + ((data[15].toInt() and BYTE_MASK) * 60) + (data[16].toInt() and BYTE_MASK)
                                mirDevice.setResultsOxi(
                                    COD_RESULT_OXI[1],
                                    0x02.toByte(),
                                    arrayOf(outOfRange75, outOfRange80, outOfRange85, outOfRange90)
                                )
                            } else if (data[3] == 0xF0.toByte()) {
                                // The first field uses the 3600/60/1 weighting, and the two
                                // averages are raw 16-bit integers.
                                val code =
                                    ((data[5].toInt() and BYTE_MASK) * 3600) + ((data[6].toInt() and BYTE_MASK) * 60) + (data[7].toInt() and BYTE_MASK)
                                val averageSpO2 =
                                    ((data[8].toInt() and BYTE_MASK) * ONE_BYTE) + (data[9].toInt() and BYTE_MASK)
                                val averageHR =
                                    ((data[10].toInt() and BYTE_MASK) * ONE_BYTE) + (data[11].toInt() and BYTE_MASK)
                                mirDevice.setResultsOxi(
                                    COD_RESULT_OXI[1],
                                    0xF0.toByte(),
                                    arrayOf(code, averageSpO2, averageHR)
                                )
                                // Re-arms the stop latch, so the next oximetry test can report
                                // testStopped again.
                                testStoppedOxi = false
                            }
                        }
                        // This code carries the oximetry point stream. During an MVV test it can
                        // also carry the no-results reply, which ends parsing early.
                        COD_RESULT_OXI[2] -> {
                            Logger.d(logTag, "Received COD_RESULT_OXI ${COD_RESULT_OXI[2].toHexString()}")
                            // The empty-result check applies only while the current test is MVV;
                            // in any other test type, 69 in byte 5 is read as ordinary point data.
                            if (mirDevice.currentTestType() == MirEnums.TestType.MVV && data[5] == 69.toByte()) {
                                mirDevice.sendResultsEmpty()
                                return
                            }
                            // The first packet's byte 5 is not read. Bytes 6..8 give a 24-bit
                            // point count, for example 0x00, 0x01, 0x2C gives 300, and two 4-byte
                            // points follow at 9 and 13.
                            if (data[3] == 0x01.toByte()) { // First data packet have 2 SpO2 points with info
                                mirDevice.setResultsOxiNumPoints(
                                    (data[6].toInt() and BYTE_MASK) * ONE_BYTE * ONE_BYTE +
                                            (data[7].toInt() and BYTE_MASK) * ONE_BYTE + (data[8].toInt() and BYTE_MASK)
                                )
                                // Each point is built from one byte, one big-endian 16-bit value
                                // and one byte, in that order.
                                mirDevice.setResultsOxiAddPoint(
                                    OxiPoint(
                                        data[9].toInt() and BYTE_MASK,
                                        (data[10].toInt() and BYTE_MASK) * ONE_BYTE + (data[11].toInt() and BYTE_MASK),
                                        data[12].toInt() and BYTE_MASK
                                    )
                                )
                                mirDevice.setResultsOxiAddPoint(
                                    OxiPoint(
                                        data[13].toInt() and BYTE_MASK,
                                        (data[14].toInt() and BYTE_MASK) * ONE_BYTE + (data[15].toInt() and BYTE_MASK),
                                        data[16].toInt() and BYTE_MASK
                                    )
                                )
                            } else {
                                // Later packets hold exactly three 4-byte points, at i = 5, 9 and
                                // 13, covering bytes 5..16. Byte 4 is not used, so all three are
                                // added even in a short final packet.
                                for (i in 5 until 17 step 4) {
                                    mirDevice.setResultsOxiAddPoint(
                                        OxiPoint(
                                            data[i].toInt() and BYTE_MASK,
                                            (data[i + 1].toInt() and BYTE_MASK) * ONE_BYTE + (data[i + 2].toInt() and BYTE_MASK),
                                            data[i + 3].toInt() and BYTE_MASK
                                        )
                                    )
                                }
                                // The end marker is checked only in this branch, so a packet with
                                // subtype 0x01 never triggers sendResultsOxi.
                                if (data[2] == 0xFF.toByte() && data[3] == 0xFF.toByte()) {
                                    mirDevice.sendResultsOxi()
                                    return
                                }
                            }
                        }
                    } //End when
                } //End if

                (data[1] in COD_RESULT_VC) -> {
                    // All three VC result codes store their byte-pair list; only the third one can
                    // finish the transfer.
                    when (data[1]) {
                        COD_RESULT_VC[0] -> {
                            Logger.d(logTag, "Received COD_RESULT_VC ${COD_RESULT_VC[0].toHexString()}")
                            // The code passed along lets Device tell apart the three VC result
                            // blocks, which share the same layout.
                            mirDevice.setResultsVc(
                                COD_RESULT_VC[0],
                                retrieveData(data)
                            )
                        }
                        COD_RESULT_VC[1] -> {
                            Logger.d(logTag, "Received COD_RESULT_VC ${COD_RESULT_VC[1].toHexString()}")
                            mirDevice.setResultsVc(
                                COD_RESULT_VC[1],
                                retrieveData(data)
                            )
                        }
                        COD_RESULT_VC[2] -> {
                            Logger.d(logTag, "Received COD_RESULT_VC ${COD_RESULT_VC[2].toHexString()}")
                            mirDevice.setResultsVc(
                                COD_RESULT_VC[2],
                                retrieveData(data)
                            )
                            // sendResultsVc runs only after the third block's data has been
                            // stored, even when the end-marked packet also carries data.
                            if (data[2] == 0xFF.toByte() && data[3] == 0xFF.toByte()) {
                                mirDevice.sendResultsVc()
                                return
                            }
                        }
                    } //End when
                } //End if

                (data[1] == COD_RESULT_MVV) -> {
                    Logger.d(logTag, "Received COD_RESULT_MVV ${COD_RESULT_MVV.toHexString()}")
                    // The whole MVV result is a single unsigned 16-bit value from bytes 5 and 6;
                    // everything after it is ignored.
                    mirDevice.setResultsMvv(
                        ((data[5].toInt() and BYTE_MASK) * (ONE_BYTE) + (data[6].toInt() and BYTE_MASK))
                    )
                    if (data[2] == 0xFF.toByte() && data[3] == 0xFF.toByte()) {
                        mirDevice.sendResultsMvv()
                        return
                    }
                }

            //Real time tests
                (data[1] == COD_ESC) -> {
                    Logger.d(logTag, "Received COD_ESC ${COD_ESC.toHexString()}")
                    // An escape packet stops the current test with no end-marker check and no
                    // payload.
                    mirDevice.testStopped()
                }

                //Curves
                (data[1] == COD_CURVE_10MS_VT) -> {
                    Logger.d(logTag, "Received COD_CURVE_10MS_VT ${COD_CURVE_10MS_VT.toHexString()}")
                    // High-resolution VT points are unsigned big-endian pairs, bounded the same
                    // way as the FVC curve points above.
                    for (i in (5 until min((data[4].toInt() and BYTE_MASK) + 5, data.size - 1) step 2)) {
                        mirDevice.setResultsHRVtPoint(
                            (data[i].toInt() and BYTE_MASK) * (ONE_BYTE) + (data[i + 1].toInt() and
                                    BYTE_MASK)
                        )
                    }
                }

                (data[1] == COD_CURVE_10MS_FT) -> {
                    Logger.d(logTag, "Received COD_CURVE_10MS_FT ${COD_CURVE_10MS_FT.toHexString()}")
                    // Same layout as VT; only this FT branch checks the end marker.
                    for (i in (5 until min((data[4].toInt() and BYTE_MASK) + 5, data.size - 1) step 2)) {
                        mirDevice.setResultsHRFtPoint(
                            (data[i].toInt() and BYTE_MASK) * (ONE_BYTE) + (data[i + 1].toInt() and
                                    BYTE_MASK)
                        )
                    }
                    // The high-resolution update is signalled after the final FT packet, so it
                    // assumes the VT points came before the FT points.
                    if (data[2] == 0xFF.toByte() && data[3] == 0xFF.toByte()) {
                        mirDevice.setHighResolutionFvcCurvePointsUpdated()
                    }
                }

                (data[1] == COD_CURVE_10MS_VT_WITH_INSP) -> {
                    Logger.d(logTag, "Received COD_CURVE_10MS_VT_WITH_INSP " +
                            "${COD_CURVE_10MS_VT_WITH_INSP.toHexString()}")
                    for (i in (5 until min((data[4].toInt() and BYTE_MASK) + 5, data.size - 1) step 2)) {
                        // The signed variant applies the 16-bit two's complement fix, so 0xFFFE
                        // becomes -2.
                        var point =
                            (data[i].toInt() and BYTE_MASK) * (ONE_BYTE) + (data[i + 1].toInt() and
                                    BYTE_MASK)
                        //2 byte per vt point
                        if (point >= Short.MAX_VALUE + 1) {
                            point -= 0x10000
                        }
                        mirDevice.setResultsHRVtPoint(point)
                    }
                }

                (data[1] == COD_CURVE_10MS_FT_WITH_INSP) -> {
                    Logger.d(logTag, "Received COD_CURVE_10MS_FT_WITH_INSP " +
                            "${COD_CURVE_10MS_FT_WITH_INSP.toHexString()}")
                    for (i in (5 until min((data[4].toInt() and BYTE_MASK) + 5, data.size - 1) step 2)) {
                        // Same signed decoding as the VT variant above, sent to the FT callback.
                        var point =
                            (data[i].toInt() and BYTE_MASK) * ONE_BYTE + (data[i + 1].toInt() and
                                    BYTE_MASK)
                        //2 byte per ft point
                        if (point >= Short.MAX_VALUE + 1) {
                            point -= 0x10000
                        }
                        mirDevice.setResultsHRFtPoint(point)
                    }
                    // As with the unsigned FT curve, the final FT packet signals that the
                    // high-resolution curve is complete.
                    if (data[2] == 0xFF.toByte() && data[3] == 0xFF.toByte()) {
                        mirDevice.setHighResolutionFvcCurvePointsUpdated()
                    }
                }


            //Calibration
                (data[1] == COD_CALIBRATION_GET) -> {
                    Logger.d(logTag, "Received COD_CALIBRATION_GET ${COD_CALIBRATION_GET.toHexString()}")

                    // Velocity correction is a signed 16-bit value from bytes 10 and 11, in
                    // hundredths. For example, 0xFF9C = 65436 becomes -100, which gives -1.0.
                    val velCorrectionRaw: Int = (((data[10].toInt() and BYTE_MASK) * ONE_BYTE) +
                            (data[11].toInt() and BYTE_MASK))
                    val velCorrection: Double = ((if (velCorrectionRaw < Short.MAX_VALUE + 1) {
                        velCorrectionRaw
                    } else {
                        velCorrectionRaw - 0x10000
                    })).toDouble() / 100
                    // Volume correction uses the same signed-hundredths decoding on bytes 12 and
                    // 13, so 0x0032 gives 0.5.
                    val volCorrectionRaw = (((data[12].toInt() and BYTE_MASK) * ONE_BYTE) +
                            (data[13].toInt() and BYTE_MASK))
                    val volCorrection = ((if (volCorrectionRaw < Short.MAX_VALUE + 1) {
                        volCorrectionRaw
                    } else {
                        volCorrectionRaw - 0x10000
                    })).toDouble() / 100
                    // The volume correction is passed first and the velocity correction second,
                    // the reverse of the order in which they are decoded.
                    mirDevice.calibrationCorrectionReceived(volCorrection, velCorrection)
                }

                (data[1] == COD_CALIBRATION_SET) -> {
                    Logger.d(logTag,
                        "Received COD_CALIBRATION_SET ${COD_CALIBRATION_SET.toHexString()}")
                    if (data[1] == COD_CALIBRATION_SET) {
                        // 0x06 reports the correction as applied and 0x15 as rejected; any other
                        // status byte raises no callback.
                        when (data[5]) {
                            0x06.toByte() -> mirDevice.calibrationCorrectionApplied(true)
                            0x15.toByte() -> mirDevice.calibrationCorrectionApplied(false)
                        }
                    }
                }

                (data[1] == COD_CALIBRATION) -> {
                    Logger.d(logTag, "Received COD_CALIBRATION ${COD_CALIBRATION.toHexString()}")
                    // Live calibration packets are handed over whole; this parser does not decode
                    // them.
                    Calibration.parseCalibrationRealTimeData(data)
                }

                else -> {
                    // An unrecognised code is only logged; the packet already passed the length
                    // and checksum checks.
                    Logger.w(
                        logTag, "Received unknown cod: " + String.format("0x%02X", data[1])
                    )
                }
            }
        }


        //Extension function to log + a cleaner printing of bytes
        private fun Byte.toHexString(): String {
            // Masks the byte to 0..255 and pads it to two upper-case hex digits, so 0x0B prints as
            // "0x0B" and -94 prints as "0xA2".
            return "0x${Integer.toHexString(this.toInt() and BYTE_MASK).padStart(2, '0').uppercase()}"
        }
    }

}
