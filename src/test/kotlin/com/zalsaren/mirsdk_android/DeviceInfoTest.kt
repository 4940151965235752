/*
 * Checks how DeviceInfo reads an advertised name shaped as prefix, protocol, then serial last,
 * with dashes between. The prefix picks the device type and the display name, the second part
 * gives the protocol, and the last part gives the serial number. For "SM" names the protocol picks
 * the ATS standard: 009 gives 2019 and 005 gives 2015. Equality goes by address alone.
 */
package com.zalsaren.mirsdk_android

import com.zalsaren.mirsdk_android.enums.DeviceType
import com.zalsaren.mirsdk_android.enums.MirEnums
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceInfoTest {

    @Test
    fun advertisedNamesGiveTypeProtocolSerialAndStandard() {
        val spirobank = DeviceInfo("00:11:22:33:44:55", "BK-013-A1-123456")
        assertEquals(DeviceType.SPIROBANK_2, spirobank.deviceType)
        assertEquals("SPIROBANK II SMART", spirobank.name)
        assertEquals(13, spirobank.getProtocolInt())
        assertEquals("123456", spirobank.serialNumber)
        assertEquals(MirEnums.AtsStandard.ATS_2019, spirobank.atsStandard)

        val smartOne = DeviceInfo("00:11:22:33:44:56", "SO-008-654321")
        assertEquals(DeviceType.SMARTONE, smartOne.deviceType)
        // The protocol string drops leading zeros, so "008" reads as "8".
        assertEquals("8", smartOne.protocol)
        assertEquals("654321", smartOne.serialNumber)

        val smart = DeviceInfo("00:11:22:33:44:57", "SM-009-111111")
        assertEquals(DeviceType.SPIROBANK_SMART, smart.deviceType)
        assertEquals("9", smart.protocol)
        assertEquals(MirEnums.AtsStandard.ATS_2019, smart.atsStandard)
        assertEquals(MirEnums.AtsStandard.ATS_2015, DeviceInfo("00:11:22:33:44:59", "SM-005-222222").atsStandard)

        assertEquals(MirEnums.AtsStandard.UNKNOWN, DeviceInfo("00:11:22:33:44:58", "XX-000-000000").atsStandard)

        // Short names give what they hold; one address is one device, whatever its serial number.
        assertEquals("", DeviceInfo("00:11:22:33:44:60", "SO-008").serialNumber)
        // A name with no protocol part gives -1 from getProtocolInt.
        assertEquals(-1, DeviceInfo("00:11:22:33:44:61", "BK").getProtocolInt())
        // Same address with a different serial number: the set keeps one entry.
        assertEquals(1, setOf(spirobank, DeviceInfo("00:11:22:33:44:55", "BK-013-A1-654321")).size)
    }
}
