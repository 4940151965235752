package com.zalsaren.mirsdk_android

import com.zalsaren.mirsdk_android.enums.DeviceType
import com.zalsaren.mirsdk_android.enums.MirEnums

/**
 * A data class that holds all the information regarding device discovery and protocol.
 *
 * @property address Device physical (MAC) address.
 * @property advertisementDataName Device name as advertised by the device. It includes device's name, serial number and other information.
 * @property name Parsed name.
 * @property protocol Protocol of the device.
 * @property deviceType [DeviceType] of the device.
 * @property serialNumber Serial number of the device.
 * @property modelNumber Model Number of the device.
 * @property atsStandard ATS standard supported by the device.
 */
data class DeviceInfo(
    val address: String,
    val advertisementDataName: String,
    val name: String? = null,
    val protocol: String? = null,
    val deviceType: DeviceType? = null,
    val serialNumber: String? = null,
    var modelNumber: String? = null,
    val atsStandard: MirEnums.AtsStandard = MirEnums.AtsStandard.UNKNOWN
) {
    /**
     * Constructor to create DeviceInfo from raw advertisement data.
     */
    constructor(address: String, advertisementDataName: String) : this(
        address = address,
        advertisementDataName = advertisementDataName,
        name = determineName(advertisementDataName),
        protocol = determineProtocol(advertisementDataName),
        deviceType = DeviceType.getDeviceTypeFromName(advertisementDataName),
        serialNumber = determineSerialNumber(advertisementDataName),
        modelNumber = null,
        atsStandard = determineAtsStandard(advertisementDataName)
    )

    /**
     * Returns -1 when protocol is null or not numeric. For a BK name such as "BK-013…" the string
     * is "013" and this returns 13.
     */
    fun getProtocolInt(): Int {
        return protocol?.toIntOrNull() ?: -1
    }

    /**
     * String templates print "null" for a missing name or serial number.
     */
    override fun toString(): String {
        return "${name} ${serialNumber}"
    }

    /**
     * Equality compares only the address. Name, serial number and all other fields are ignored.
     */
    override fun equals(other: Any?): Boolean {
        return when (other) {
            is DeviceInfo -> other.address == address
            else -> false
        }
    }

    /**
     * Hashes the address alone, as equality compares it alone.
     */
    override fun hashCode(): Int {
        return address.hashCode()
    }

    companion object {
        private fun determineName(advertisementDataName: String): String {
            // Checks run in this order and the first match wins. A name matching no type gives
            // "UNKNOWN DEVICE".
            return if (DeviceType.SMARTONE.matches(advertisementDataName)) {
                "SMARTONE"
            } else if (DeviceType.SMARTONE_OXI.matches(advertisementDataName)) {
                "SMARTONE OXI"
            } else if (DeviceType.SPIROBANK_SMART.matches(advertisementDataName)) {
                "SPIROBANK SMART"
            } else if (DeviceType.SPIROBANK_OXI.matches(advertisementDataName)) {
                "SPIROBANK OXI"
            } else if (DeviceType.SPIROBANK_2.matches(advertisementDataName)) {
                "SPIROBANK II SMART"
            } else if (DeviceType.CARDIONICA.matches(advertisementDataName)) {
                "CARDIONICA"
            } else {
                "UNKNOWN DEVICE"
            }
        }

        private fun determineProtocol(advertisementDataName: String): String {
            // Regex.matches must match the whole name, so ".*" allows any suffix. "[*]" matches a
            // literal asterisk, so "SO*004…" and "SO-004…" both give "4".
            return when {
                Regex("SM-001.*").matches(advertisementDataName) -> "1"
                Regex("SM-002.*").matches(advertisementDataName) -> "2"
                Regex("SO-004.*").matches(advertisementDataName) || Regex("SO[*]004.*").matches(
                    advertisementDataName
                ) || Regex("SC-004.*").matches(advertisementDataName) -> "4"

                Regex("SM-005.*").matches(advertisementDataName) || Regex("SM[*]005.*").matches(
                    advertisementDataName
                ) -> "5"

                Regex("SX-006.*").matches(advertisementDataName) || Regex("SX[*]006.*").matches(
                    advertisementDataName
                ) -> "6"

                Regex("SE-007.*").matches(advertisementDataName) || Regex("SE[*]007.*").matches(
                    advertisementDataName
                ) -> "7"

                Regex("SO-008.*").matches(advertisementDataName) -> "8"
                Regex("SM-009.*").matches(advertisementDataName) -> "9"
                Regex("SX-010.*").matches(advertisementDataName) -> "10"
                Regex("SE-011.*").matches(advertisementDataName) -> "11"
                Regex("MC-100.*").matches(advertisementDataName) -> "100"

                // Takes the three characters after "BK-", or those there are in a shorter name.
                Regex("BK.*").matches(advertisementDataName) -> advertisementDataName.drop(3).take(3)

                else -> "-1"
            }
        }


        private fun determineSerialNumber(advertisementDataName: String): String {
            return if (Regex("BK.*").matches(advertisementDataName)) {
                // BK names drop their first 10 characters and other names their first 7. For
                // "SM-009-ABC" this gives "ABC". A shorter name gives "".
                advertisementDataName.drop(10)
            } else {
                advertisementDataName.drop(7)
            }
        }

        private fun determineAtsStandard(advertisementDataName: String): MirEnums.AtsStandard {
            // Parsed before any branch. Protocol characters that are not digits give -1, as in
            // getProtocolInt.
            val protocol: Int = determineProtocol(advertisementDataName).toIntOrNull() ?: -1

            return if (Regex("spirobank.*").matches(advertisementDataName)) {
                MirEnums.AtsStandard.ATS_2015
            } else if (Regex("BK.*").matches(advertisementDataName)
                && (Regex("BK-000.*").matches(advertisementDataName) || Regex("BK-013.*").matches(
                    advertisementDataName
                ))
            ) {
                MirEnums.AtsStandard.ATS_2019
            } else if (advertisementDataName.startsWith("SM")) {
                if (protocol >= 9) MirEnums.AtsStandard.ATS_2019 else MirEnums.AtsStandard.ATS_2015
            } else if (advertisementDataName.startsWith("SE")) {
                if (protocol >= 11) MirEnums.AtsStandard.ATS_2019 else MirEnums.AtsStandard.ATS_2015
            } else if (advertisementDataName.startsWith("SX")) {
                if (protocol >= 10) MirEnums.AtsStandard.ATS_2019 else MirEnums.AtsStandard.ATS_2015
            } else if (advertisementDataName.startsWith("SO")) {
                if (protocol >= 8) MirEnums.AtsStandard.ATS_2019 else MirEnums.AtsStandard.ATS_2015
            } else {
                MirEnums.AtsStandard.UNKNOWN
            }
        }
    }
}
