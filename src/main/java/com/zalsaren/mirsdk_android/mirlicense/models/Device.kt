/*
 * Holds a device serial number and its last-used date, both as strings.
 */
package com.zalsaren.mirsdk_android.mirlicense.models

data class Device(

    val serialNumber: String,
    val lastUsedDate: String
)
