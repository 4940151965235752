/*
 * Decides whether a Device supports a measurement feature, first by its device type and, for
 * SPIROBANK_SMART, also by its software version. As a member extension of an object, it is
 * callable only where DeviceUtility is in scope.
 */
package com.zalsaren.mirsdk_android

import com.zalsaren.mirsdk_android.enums.DeviceType
import com.zalsaren.mirsdk_android.enums.MirEnums
import com.zalsaren.mirsdk_android.utils.VersionUtility

object DeviceUtility {
    fun Device.hasDeviceCapability(feature: MirEnums.Feature): Boolean {
        return when (this.deviceInfo.deviceType) {
            DeviceType.SMARTONE -> feature in setOf(MirEnums.Feature.PEFFEV1)
            DeviceType.SMARTONE_OXI -> feature in setOf(MirEnums.Feature.PEFFEV1, MirEnums.Feature.OXI)
            DeviceType.SPIROBANK_SMART -> when (feature) {
                MirEnums.Feature.FVC -> true
                // FVC_PLUS and VC depend on VersionUtility.isVersionGreaterOrEqual comparing
                // softwareVersion with 3.3, while plain FVC needs no check.
                MirEnums.Feature.FVC_PLUS, MirEnums.Feature.VC -> VersionUtility.isVersionGreaterOrEqual(
                    softwareVersion,
                    "3.3"
                )

                else -> false
            }

            DeviceType.SPIROBANK_OXI -> when (feature) {
                MirEnums.Feature.OXI, MirEnums.Feature.FVC, MirEnums.Feature.FVC_PLUS, MirEnums.Feature.VC -> true
                else -> false
            }

            // Every feature except PEFFEV1 counts as supported.
            DeviceType.SPIROBANK_2 -> feature != MirEnums.Feature.PEFFEV1
            // A null type supports nothing, and because this when has no else, a new DeviceType
            // value needs its own branch.
            DeviceType.CARDIONICA, null -> false
        }
    }
}
