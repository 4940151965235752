/*
 * Resolves a device name to a device type by testing it against each type's regex list; matching
 * needs the whole name, so each trailing ".*" accepts any suffix after the prefix.
 */
package com.zalsaren.mirsdk_android.enums

/**
 * Device Type enum.
 */
enum class DeviceType(private val regexList: List<Regex>) {
		/**
		 * "[*]" matches a literal asterisk, so both separator forms of a prefix map to one type.
		 */
		SMARTONE(listOf(Regex("SO-004.*"), Regex("SO[*]004.*"), Regex("SO-008.*"))),
		SMARTONE_OXI(listOf(Regex("SX-006.*"), Regex("SX[*]006.*"), Regex("SX-010.*"))),
		SPIROBANK_SMART(listOf(Regex("SM-001.*"), Regex("SM-002.*"), Regex("SM-005.*"), Regex("SM[*]005.*"), Regex("SM-009.*"))),
		SPIROBANK_OXI(listOf(Regex("SE-007.*"), Regex("SE[*]007.*"), Regex("SE-011.*"))),
		SPIROBANK_2(listOf(Regex("spirobank.*"), Regex("BK-000.*"), Regex("BK-013.*"))),
		CARDIONICA(listOf(Regex("MC-100.*")));

	/** Tells if deviceName corresponds to device type */
	fun matches(deviceName: String): Boolean {
		return regexList.any { it.matches(deviceName) }
	}

	companion object {
		/** Gets device type from the deviceName. */
		fun getDeviceTypeFromName(deviceName: String): DeviceType? {
			// Entries are tried in declaration order, and a name matching none yields null.
			return DeviceType.entries.firstOrNull { it.matches(deviceName) }
		}
	}
}
