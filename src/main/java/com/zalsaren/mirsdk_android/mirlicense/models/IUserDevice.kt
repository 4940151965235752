/*
 * Contract for a mutable device record with a serial number and a last-used date.
 */
package com.zalsaren.mirsdk_android.mirlicense.models

interface IUserDevice {
    var serialNumber: String
    var lastUsedDate: String
}
