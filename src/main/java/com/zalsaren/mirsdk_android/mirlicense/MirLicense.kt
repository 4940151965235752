/*
 * Checks a license key against a remote server and tracks device usage, keeping results in a
 * shared SecureCache. init must run first, because it builds the cache and stores the key.
 * validateLicense then checks the cache, encrypts the key with the embedded RSA public key,
 * Base64-encodes it and posts it. A positive answer counts only if its signature verifies.
 * addUseOfDevice reuses the same encrypted key to report each device once per day. All state lives
 * in the companion object and is shared across the process.
 */
package com.zalsaren.mirsdk_android.mirlicense

import android.content.Context
import com.zalsaren.mirsdk_android.mirlicense.services.CryptoService
import com.zalsaren.mirsdk_android.mirlicense.services.LicenseApiClient
import com.zalsaren.mirsdk_android.mirlicense.services.SecureCache
import com.zalsaren.mirsdk_android.utils.Logger
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

class MirLicense {

    companion object {

        private const val apiURL = "https://api.license-server.example/api/core/license"

        private const val offlineBuild: Boolean = false

        /**
         * Result of the latest check. It stays false until a cache hit or a verified server
         * answer, and only validateLicense changes it.
         */
        var isValid: Boolean = false
            private set

        private const val publicKeyPem = """
        -----BEGIN PUBLIC KEY-----
        MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApMRJQoOA02uO7Ll6F+94
        OQi/L+iVG9Y0HFubOSFvS6gPS/EoecdGZgwieHl2TAAC4YegUPvSooGv+4Kx6PIO
        +S8M8mUiKq2L9kihhBwwjKGHlBnL6PGpyRlHQS5flRUOFjZQKJvO7JY28TUKG8Xr
        8FK/q88GBLp1g125hRlArueyzaXITcp3KBinjERwCecpt4uhtHhW4kZ2ov5zFEZ5
        dilRK3lltDAsTpjYETXzapKz6tUKC9qbCQjpAAcRGCOJOqqo6AGlGUDYgvMuPJT3
        7ph1DS3LpWB1ISZcLX5ojvXKVVEQgvD5yLnkQGRsMLn3f2icaHKI1lbdcC3hPlT8
        9QIDAQAB
        -----END PUBLIC KEY-----
        """

        /**
         * Created by init; calling addUseOfDevice or validateLicense before init throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var secureCache: SecureCache
        /**
         * The key passed to init, encrypted again for every server call.
         */
        private var licenseKey: String = ""

        internal var invalidMessage: String = "No license found. Please obtain a license from MyMir."
            private set

        fun init(context: Context, apiKey: String, completion: (Boolean) -> Unit) {

            val appContext = context.applicationContext
            secureCache = SecureCache(appContext)

            // Only exceptions raised while validateLicense runs here, such as from key loading or
            // encryption, become completion(false).
            try {
                licenseKey = apiKey
                validateLicense(context) { isValid ->
                    completion(isValid)
                }
            } catch (e: Exception) {
                completion(false)
            }
        }

        @OptIn(ExperimentalEncodingApi::class)
        private fun validateLicense(context: Context, onComplete: (Boolean) -> Unit) {
            // A cached valid license reports true at once, but the server check below still runs
            // and calls onComplete again with its own result.
            if (secureCache.isLicenseValid(context)) {
                isValid = true
                onComplete(true)
            }

            val publicKey = CryptoService.loadPublicKey(publicKeyPem)

            val encryptedBytes = CryptoService.encryptMessage(licenseKey, publicKey)
            // The server receives the RSA ciphertext as standard Base64 text.
            val encryptedMessage = Base64.encode(encryptedBytes)

            val apiClient = LicenseApiClient(apiURL)
            apiClient.validateLicense(encryptedMessage) { response ->

                val licenseValid: Boolean = (response?.isLicenseValid == true)

                // A null response or null flag makes licenseValid false and matches neither
                // branch, so isValid and the cache keep their old values. For example, an earlier
                // true stays true.
                if(licenseValid){

                    // A missing signature is checked as an empty string against a fixed text.
                    val isValidSignature: Boolean = CryptoService.verifySignature(publicKey, "qKBizWpMOPCbjwkexwxq", response?.signature ?: "")
                    if(isValidSignature) {
                        isValid = true
                        secureCache.updateLastValidLicenseDate(context)
                    } else {
                        isValid = false
                        secureCache.resetLicense()
                    }
                } else if (response?.isLicenseValid == false) {
                    isValid = false
                    secureCache.resetLicense()
                    Logger.w("MirLicense", "Your license is no longer valid.");
                }
                onComplete(isValid)
            }
        }

        @OptIn(ExperimentalEncodingApi::class)
        internal fun addUseOfDevice(context: Context, advertisementDataName: String) {
            // Each device name is reported at most once per day, so a same-day use already in the
            // cache returns without any network call.
            if(secureCache.isDeviceUsedToday(context, advertisementDataName)) {
                return
            }

            val publicKey = CryptoService.loadPublicKey(publicKeyPem)

            val encryptedBytes = CryptoService.encryptMessage(licenseKey, publicKey)
            val encryptedMessage = Base64.encode(encryptedBytes)

            val apiClient = LicenseApiClient(apiURL)
            // The cache is updated only when the server accepts the usage, so a failed report is
            // retried on the next use that day.
            apiClient.addDeviceUsage(advertisementDataName, encryptedMessage, "4.1.0") { isOk ->
                if (isOk) {
                    secureCache.addOrUpdateDeviceUsage(context, advertisementDataName)
                }
            }
        }
    }
}
