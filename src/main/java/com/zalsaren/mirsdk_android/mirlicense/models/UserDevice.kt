/*
 * Mutable device record implementing IUserDevice, with both fields settable after creation.
 */
package com.zalsaren.mirsdk_android.mirlicense.models

data class UserDevice(
    override var serialNumber: String,
    override var lastUsedDate: String) : IUserDevice
