/*
 * Server verdict on a license; a null isLicenseValid gives no verdict either way.
 */
package com.zalsaren.mirsdk_android.mirlicense.models

data class LicenseResponse(
    val isLicenseValid: Boolean?,
    val signature: String? = null
)
