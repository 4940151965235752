/*
 * One Gson instance writes any object as JSON and reads it back in one of two ways. It can read
 * into a given class, or read a device list through an anonymous TypeToken that keeps the generic
 * List<UserDevice> type past erasure.
 */
package com.zalsaren.mirsdk_android.mirlicense.services

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalsaren.mirsdk_android.mirlicense.models.IUserDevice
import com.zalsaren.mirsdk_android.mirlicense.models.UserDevice

class JsonUtil {
    private val gson = Gson()

    fun toJson(value: Any): String = gson.toJson(value)

    fun <T> fromJson(text: String, type: Class<T>): T = gson.fromJson(text, type)

    /**
     * The device list, read back as UserDevice entries.
     */
    fun fromJson(text: String): List<IUserDevice> =
        gson.fromJson(text, object : TypeToken<List<UserDevice>>() {}.type)
}
