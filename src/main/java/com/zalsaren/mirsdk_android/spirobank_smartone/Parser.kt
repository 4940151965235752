/*
 * Checks each frame's length and checksum, then turns it, by its code byte, into calls on the
 * Device passed in. Streamed tests and oximetry call testStarted on packet 0x0000 and testStopped
 * on 0xFFFF, with each packet's values delivered in between. Result and curve packets hand over
 * 16-bit values, singly or in arrays, and some finish with a further call on their last packet.
 * The parser keeps no state of its own, so every packet is judged alone and whatever spans packets
 * lives in the Device.
 */
package com.zalsaren.mirsdk_android.spirobank_smartone

import com.zalsaren.mirsdk_android.Device
import com.zalsaren.mirsdk_android.utils.BitUtility
import com.zalsaren.mirsdk_android.utils.Logger
import kotlin.math.min

/**
 * Decodes the 18-byte frames of the SmartOne family (SmartOne, SmartOne Oxi, Spirobank Smart,
 * Spirobank Oxi) into Device callbacks. Byte 1 is the code, bytes 2 and 3 the packet number (0x0000
 * on the first packet, 0xFFFF on the last), byte 4 the payload length, the payload starts at byte
 * 5 and byte 17 is the checksum.
 */
class Parser {
    companion object {

        private const val logTag = "SmartOneParser"

        //******* REAL TIME TEST COD codes
        private const val COD_VC: Byte = 0x02.toByte()  //volume real time
        private const val COD_FVC: Byte = 0x09.toByte() //flow real time
        private const val COD_PEFFEV1: Byte = 0x0B.toByte() //flow real time
        private const val COD_FVC_PLUS: Byte = 0x18.toByte() //flow real time
        private const val COD_PLATEAU: Byte = 0x19.toByte() //plateau has been reached
        private const val COD_FET_15: Byte = 0x1A.toByte() //expiratory time has been reached
        private const val COD_ESC: Byte = 0x1B.toByte() //the test has ended
        private const val COD_RESTART: Byte = 0x1C.toByte() //PEF/FEV1 test restarted
        private const val COD_VENTILATORY_PROFILE: Byte = 0x1D.toByte() //ventilatory profile done
        private const val COD_VOLUME: Byte = 0x20.toByte() //volume
        private const val COD_TIMESTEP: Byte = 0x40.toByte() //time step
        private const val COD_OXI_VALUES: Byte = 0x6D.toByte() //signal, SpO2 and heart rate
        private const val COD_OXI_CURVE: Byte = 0x6E.toByte() //plethysmographic samples

        //******* RESULTS COD codes
        private const val COD_RESULT_FVC_FIRST: Byte = 0xD1.toByte() //extrapolated volume
        private const val COD_RESULT_FVC_FINAL: Byte = 0xD2.toByte()
        private const val COD_RESULT_PEFFEV1: Byte = 0xB1.toByte()
        private const val COD_RESULT_VC: Byte = 0xE1.toByte()
        /**
         * Matched as a set by the in branch of parseData. There only the last entry is told apart;
         * the others are passed on with their own code.
         */
        val COD_RESULT_FVC_PLUS = byteArrayOf(
            0xD0.toByte(), 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0xD3.toByte()
        )

        //******* HIGH RESOLUTION CURVE COD codes
        private const val COD_CURVE_10MS_VT: Byte = 0xD8.toByte()
        private const val COD_CURVE_10MS_FT: Byte = 0xD9.toByte()
        private const val COD_CURVE_10MS_VT_WITH_INSP: Byte = 0xDA.toByte() // signed
        private const val COD_CURVE_10MS_FT_WITH_INSP: Byte = 0xDB.toByte() // signed

        /**
         * Masking reads a byte as 0..255, so 0xFE counts as 254 rather than -2.
         */
        private const val BYTE_MASK = 0xFF

        /**
         * Weight of the high byte in a 16-bit value, and the modulus of the checksum.
         */
        private const val ONE_BYTE = 0x100

        /**
         * Big-endian 16-bit values from byte 5, six of them in an 18-byte frame.
         */
        private fun retrieveData(receivedData: ByteArray): IntArray {
            // Integer division leaves byte 17 out. The payload length in byte 4 is not read, so
            // all six values are returned whatever it says.
            val numberOfSamples = (receivedData.size - 5) / 2
            return IntArray(numberOfSamples) { i -> unsignedAt(receivedData, 5 + i * 2) }
        }

        /**
         * Example: 0x01, 0x2C gives 1 * 256 + 44 = 300.
         */
        private fun unsignedAt(data: ByteArray, i: Int): Int =
            (data[i].toInt() and BYTE_MASK) * ONE_BYTE + (data[i + 1].toInt() and BYTE_MASK)

        /**
         * Two's complement, so 0xFF 0xFE gives -2.
         */
        private fun signedAt(data: ByteArray, i: Int): Int {
            val value = unsignedAt(data, i)
            // From 32768 up the value wraps below zero: 0x80 0x00 gives 32768 - 65536 = -32768.
            return if (value >= Short.MAX_VALUE + 1) value - 0x10000 else value
        }

        private fun isFirstPacket(data: ByteArray) = data[2] == 0x00.toByte() && data[3] == 0x00.toByte()

        private fun isLastPacket(data: ByteArray) = data[2] == 0xFF.toByte() && data[3] == 0xFF.toByte()

        /**
         * Offsets of the payload's two-byte values; the bound keeps i + 1 inside the frame.
         */
        private fun pairs(data: ByteArray) = 5 until min((data[4].toInt() and BYTE_MASK) + 5, data.size - 1) step 2

        fun parseData(mirDevice: Device, data: ByteArray) {
            // Shorter frames are dropped without a log; longer ones pass, but nothing after byte
            // 17 is read.
            if (data.size < 18) {
                // not data for this sdk or not correct
                return
            }
            // The low byte of the sum of bytes 0..16, as on Spirobank II.
            val checkSumComputed = (data.take(17).map { it.toInt() and BYTE_MASK }.sum() % ONE_BYTE).toByte()
            if (checkSumComputed != data[17]) {
                // not data for this sdk or not correct
                return
            }

            when (data[1]) {
                COD_FVC, COD_PEFFEV1, COD_FVC_PLUS -> {
                    // testStarted runs before this packet's samples and testStopped after them, so
                    // the flows of the first and last packets fall inside the test.
                    if (isFirstPacket(data)) {
                        mirDevice.testStarted()
                    }
                    // Example: a length byte of 6 gives offsets 5, 7 and 9; from 11 up the range
                    // is capped at 5 to 15, which is six values.
                    for (i in pairs(data)) {
                        mirDevice.flowUpdated(signedAt(data, i).toFloat())
                    }
                    if (isLastPacket(data)) {
                        mirDevice.testStopped()
                    }
                }

                COD_PLATEAU -> mirDevice.plateauReached()
                COD_FET_15 -> mirDevice.expiratoryTimeReached()
                COD_ESC -> mirDevice.testStopped()
                COD_RESTART -> mirDevice.testRestarted()

                COD_VC -> {
                    if (isFirstPacket(data)) {
                        mirDevice.testStarted()
                    }
                    // Triplets of an element code and two data bytes.
                    for (i in 5..min((data[4].toInt() and BYTE_MASK) + 5, data.size - 3) step 3) {
                        // The loop bound is inclusive, and data.size - 3 keeps i + 2 inside the
                        // frame: a length of 12 gives triplets at 5, 8, 11 and 14. Element codes
                        // not listed are skipped, and a volume of 5250 is passed on as 250.
                        when (data[i]) {
                            // Offset by 5000 and sent in centilitres; the VC timer turns them
                            // into litres.
                            COD_VOLUME -> mirDevice.vcVolumeUpdated((unsignedAt(data, i + 1) - 5000).toFloat())
                            COD_TIMESTEP -> mirDevice.setVcTimeStep(unsignedAt(data, i + 1))
                            COD_PLATEAU -> mirDevice.plateauReached()
                            COD_FET_15 -> mirDevice.expiratoryTimeReached()
                            COD_VENTILATORY_PROFILE -> mirDevice.ventilatoryProfilePerformed()
                        }
                    }
                    if (isLastPacket(data)) {
                        mirDevice.testStopped()
                    }
                }

                COD_OXI_VALUES -> {
                    if (isFirstPacket(data)) {
                        // Only the oximetry stream calls initializeTest, before testStarted, on
                        // its first packet.
                        mirDevice.initializeTest()
                        mirDevice.testStarted()
                    }
                    // Status sits in byte 9. The measured values before it are bytes 5 and 6, read
                    // as single unsigned bytes, and bytes 7 and 8, read as one 16-bit value.
                    val status = data[9].toInt() and BYTE_MASK
                    when {
                        // The check on 1 comes first, so with both set only fingerNotInserted is
                        // called. Values are passed only when neither check holds, with the check
                        // on 0 as a flag.
                        BitUtility.isBitSet(status, 1) -> mirDevice.fingerNotInserted()
                        BitUtility.isBitSet(status, 2) -> mirDevice.sensorUnplugged()
                        else -> mirDevice.oximetryValuesUpdated(
                            data[5].toInt() and BYTE_MASK,
                            data[6].toInt() and BYTE_MASK,
                            unsignedAt(data, 7),
                            BitUtility.isBitSet(status, 0)
                        )
                    }
                    if (isLastPacket(data)) {
                        mirDevice.testStopped()
                    }
                }

                // Five samples, then the packet period.
                COD_OXI_CURVE -> mirDevice.oximetryCurveUpdated(retrieveData(data))

                // A single 16-bit value from bytes 5 and 6.
                COD_RESULT_FVC_FIRST -> mirDevice.onFvcResultsFirstPacketReceived(unsignedAt(data, 5))
                COD_RESULT_FVC_FINAL -> mirDevice.onFvcResultsFinalPacketReceived(retrieveData(data))

                in COD_RESULT_FVC_PLUS -> {
                    // The last entry streams points to setResultsFvcPlusVtPoint, one per pair,
                    // closed by sendResultsFvcPlus on packet 0xFFFF. Any other entry hands
                    // setResultsFvc its six values with its code, so the Device can tell them
                    // apart.
                    if (data[1] == COD_RESULT_FVC_PLUS[7]) {
                        for (i in pairs(data)) {
                            mirDevice.setResultsFvcPlusVtPoint(unsignedAt(data, i))
                        }
                        if (isLastPacket(data)) {
                            mirDevice.sendResultsFvcPlus()
                        }
                    } else {
                        mirDevice.setResultsFvc(data[1], retrieveData(data))
                    }
                }

                COD_RESULT_PEFFEV1 -> mirDevice.parsePefFev1(retrieveData(data))
                COD_RESULT_VC -> mirDevice.setResultsVc(COD_RESULT_VC, retrieveData(data))

                // The VT branches only add points; only the FT branch below closes the curve on
                // the last packet.
                COD_CURVE_10MS_VT -> for (i in pairs(data)) mirDevice.setResultsHRVtPoint(unsignedAt(data, i))
                COD_CURVE_10MS_VT_WITH_INSP -> for (i in pairs(data)) mirDevice.setResultsHRVtPoint(signedAt(data, i))
                COD_CURVE_10MS_FT, COD_CURVE_10MS_FT_WITH_INSP -> {
                    for (i in pairs(data)) {
                        // One branch serves both FT codes, so the reading is chosen per value:
                        // unsigned for the plain code, signed for WITH_INSP.
                        mirDevice.setResultsHRFtPoint(
                            if (data[1] == COD_CURVE_10MS_FT) unsignedAt(data, i) else signedAt(data, i)
                        )
                    }
                    if (isLastPacket(data)) {
                        mirDevice.setHighResolutionFvcCurvePointsUpdated()
                    }
                }

                else -> {
                    // %02X formats a negative Byte as unsigned, so 0xD4 logs as 0xD4, not
                    // ffffffd4.
                    Logger.w(logTag, "Received unknown cod: " + String.format("0x%02X", data[1]))
                }
            }
        }
    }
}
