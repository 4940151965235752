/*
 * Sends license checks and device-usage reports as JSON POST requests to two paths under apiUrl.
 * Each public method starts a new thread that runs the blocking private overload of the same name
 * and passes its result to the callback. The callback therefore runs on that background thread,
 * not the caller's. Both requests set up the connection the same way and check the status against
 * 200..299.
 */
package com.zalsaren.mirsdk_android.mirlicense.services

import com.zalsaren.mirsdk_android.mirlicense.models.LicenseResponse
import com.zalsaren.mirsdk_android.utils.Logger
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class LicenseApiClient(private val apiUrl: String) {
    private val jsonUtil = JsonUtil()

    /**
     * Returns at once; the callback fires later, after the request finishes or fails, and no
     * timeout is set here.
     */
    fun validateLicense(encodedLicense: String, callback: (LicenseResponse) -> Unit) {
        Thread {
            val response = validateLicense(encodedLicense)
            callback(response)
        }.start()
    }

    /**
     * The Boolean is false for both a refused status and a network error, so callers cannot tell
     * the two apart.
     */
    fun addDeviceUsage(serialNumber: String, encodedLicense: String, sdkVersion: String, callback: (Boolean) -> Unit) {
        Thread {
            val success = addDeviceUsage(serialNumber, encodedLicense, sdkVersion)
            callback(success)
        }.start()
    }

    /**
     * Has three outcomes: the parsed body on a 2xx status, LicenseResponse(false) on any other
     * status, and LicenseResponse(null) on an IOException. This lets callers tell a server refusal
     * from a transport failure.
     */
    private fun validateLicense(encodedLicense: String): LicenseResponse {
        val requestBody = mapOf("license" to encodedLicense)
        val jsonBody = jsonUtil.toJson(requestBody)

        val urlString = "$apiUrl/validate"
        var urlConnection: HttpURLConnection? = null

        return try {
            val url = URL(urlString)
            urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "POST"
            urlConnection.doOutput = true
            urlConnection.setRequestProperty("X-MIR-OS", "android")
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")

            urlConnection.outputStream.use { os ->
                val input: ByteArray = jsonBody.toByteArray(Charsets.UTF_8)
                os.write(input, 0, input.size)
            }

            val responseCode = urlConnection.responseCode
            // The range is inclusive, so 204 passes, while 301 or 403 return early without reading
            // the body.
            if (responseCode !in 200..299) {
                Logger.w("LicenseApiClient", "License validation failed: $responseCode")
                return LicenseResponse(false)
            }

            val responseText = urlConnection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            jsonUtil.fromJson(responseText, LicenseResponse::class.java)

        } catch (e: IOException) {
            Logger.w("LicenseApiClient", "License validation error: ${e.message}")
            LicenseResponse(null)
        } finally {
            // Runs on every path, including the early return above, so the connection is always
            // released.
            urlConnection?.disconnect()
        }
    }
    private fun addDeviceUsage(serialNumber: String, encodedLicense: String, sdkVersion: String): Boolean {
        val requestBody = mapOf(
            "serial_number" to serialNumber,
            "sdk_version" to sdkVersion,
            "license" to encodedLicense
        )
        val jsonBody = jsonUtil.toJson(requestBody)
        val urlString = "$apiUrl/device"
        var urlConnection: HttpURLConnection? = null

        return try {
            val url = URL(urlString)
            urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "POST"
            urlConnection.doOutput = true
            urlConnection.setRequestProperty("X-MIR-OS", "android")
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")

            urlConnection.outputStream.use { os ->
                val input: ByteArray = jsonBody.toByteArray(Charsets.UTF_8)
                os.write(input, 0, input.size)
            }

            val responseCode = urlConnection.responseCode
            // Only the status is used here and the response body is never read.
            responseCode in 200..299
        } catch (e: IOException) {
            Logger.w("LicenseApiClient", "Error connecting to license server: ${e.message}")
            false
        } finally {
            urlConnection?.disconnect()
        }
    }
}
