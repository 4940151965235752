/*
 * Stores strings in the private "secure_prefs" file, encrypting each value with an AES-256 GCM key
 * held in the Android keystore under one alias. Because of that, every instance reads and writes
 * through the same key. On top of putString and getString it keeps a UTC timestamp of the last
 * license check and a JSON list of devices with their last-use time. All of these use one
 * "yyyy-MM-dd HH:mm:ss" UTC pattern, so writers and readers must keep it in sync.
 */
package com.zalsaren.mirsdk_android.mirlicense.services

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.zalsaren.mirsdk_android.mirlicense.models.IUserDevice
import com.zalsaren.mirsdk_android.mirlicense.models.UserDevice
import com.zalsaren.mirsdk_android.utils.Logger
import java.nio.ByteBuffer
import java.security.KeyStore
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

class SecureCache(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("secure_prefs", Context.MODE_PRIVATE)
    private val jsonUtil = JsonUtil()
    /**
     * load(null) must run before init can query the keystore.
     */
    private val keyStore: KeyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
    private val keyAlias = "master_key"

    /**
     * The key is created only once; later instances find the alias, so values written by one
     * instance decrypt in another.
     */
    init {
        if (!keyStore.containsAlias(keyAlias)) {
            generateKey()
        }
    }

    private fun generateKey() {
        val keyGen = KeyGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_AES,
            "AndroidKeyStore"
        )
        val keySpec = KeyGenParameterSpec.Builder(
            keyAlias,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        ).setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build()

        keyGen.init(keySpec)
        keyGen.generateKey()
    }

    private fun getSecretKey(): SecretKey {
        val entry = keyStore.getEntry(keyAlias, null) as KeyStore.SecretKeyEntry
        return entry.secretKey
    }

    /**
     * The provider chooses a random IV during init, so it is read back and stored with each value.
     * The layout is a 4-byte big-endian length, then the IV, then the ciphertext; with a 12-byte
     * IV, the ciphertext starts at byte 16.
     */
    private fun encrypt(plainText: String): String {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, getSecretKey())
        val iv = cipher.iv
        val encrypted = cipher.doFinal(plainText.toByteArray(Charsets.UTF_8))

        // Concaténer IV + données chiffrées
        val byteBuffer = ByteBuffer.allocate(4 + iv.size + encrypted.size)
        byteBuffer.putInt(iv.size) // stocke la longueur de l'IV
        byteBuffer.put(iv)         // puis l'IV
        byteBuffer.put(encrypted)  // puis les données chiffrées

        return Base64.encodeToString(byteBuffer.array(), Base64.NO_WRAP)
    }

    private fun decrypt(encryptedData: String): String {
        val byteBuffer = ByteBuffer.wrap(Base64.decode(encryptedData, Base64.NO_WRAP))
        val ivLength = byteBuffer.int
        // Rejects bad data before ByteArray(ivLength) allocates from a length read out of the
        // stored value.
        if (ivLength < 12 || ivLength > 16) // GCM IV = 12-16 octets
            throw IllegalArgumentException("Longueur de IV invalide")

        val iv = ByteArray(ivLength)
        byteBuffer.get(iv)
        val encryptedBytes = ByteArray(byteBuffer.remaining())
        byteBuffer.get(encryptedBytes)

        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // 128 is the tag length in bits; doFinal throws if the tag fails, for example on altered
        // data or a value written under another key.
        val spec = GCMParameterSpec(128, iv)
        cipher.init(Cipher.DECRYPT_MODE, getSecretKey(), spec)
        return cipher.doFinal(encryptedBytes).toString(Charsets.UTF_8)
    }

    internal fun putString(key: String, value: String) {
        val encryptedValue = encrypt(value)
        with(prefs.edit()) {
            putString(key, encryptedValue)
            apply()
        }
    }

    /**
     * Any decrypt failure becomes defaultValue, the same result as a missing key.
     */
    fun getString(key: String, defaultValue: String? = null): String? {
        val encryptedValue = prefs.getString(key, null) ?: return defaultValue
        return try {
            decrypt(encryptedValue)
        } catch (e: Exception) {
            defaultValue
        }
    }

    @Throws(ParseException::class)
    fun isLicenseValid(context: Context): Boolean {
        val secureCache = SecureCache(context)
        val lastValidDateStr = secureCache.getString("LastValidDateEncryptedPath", null)
            ?: return false

        if (lastValidDateStr.isEmpty()) return false

        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")

        // parse throws ParseException on a malformed string, which is why the method declares it.
        val lastValidDate = format.parse(lastValidDateStr)!!
        val now = Date()

        val diff = now.time - lastValidDate.time
        val oneDayMillis = 24 * 60 * 60 * 1000L
        // Uses a sliding 24-hour window. A time stored 23 hours ago gives 82,800,000 < 86,400,000,
        // so it is valid; 25 hours ago is not. A stored time later than now gives a negative diff
        // and also counts as valid.
        return diff < oneDayMillis
    }

    fun updateLastValidLicenseDate(context: Context) {
        val secureCache = SecureCache(context)
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        val now = format.format(Date())
        secureCache.putString("LastValidDateEncryptedPath", now)
    }

    // --- Utilitaires liste d'appareils ---

    private fun getDevicesList(context: Context): List<IUserDevice>? {
        val secureCache = SecureCache(context)
        val listJson = secureCache.getString("DevicesList", null) ?: return null
        return try {
            jsonUtil.fromJson(listJson)
        } catch (e: Exception) {
            Logger.w("SecureCache", "Error while deserializing: ${e.message}")
            null
        }
    }

    /**
     * Compares UTC calendar days, not elapsed time, so a device last used at 23:59 reports false
     * at 00:01. A missing list, an unknown serial or an unparsable date also gives false.
     */
    fun isDeviceUsedToday(context: Context, serialNumber: String): Boolean {
        val devices = getDevicesList(context) ?: return false
        val device = devices.firstOrNull { it.serialNumber == serialNumber } ?: return false

        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return try {
            val lastUsedDate = format.parse(device.lastUsedDate)!!
            val now = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            val lastUsed = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { time = lastUsedDate }

            now.get(Calendar.YEAR) == lastUsed.get(Calendar.YEAR) &&
                    now.get(Calendar.DAY_OF_YEAR) == lastUsed.get(Calendar.DAY_OF_YEAR)
        } catch (e: ParseException) {
            false
        }
    }

    /**
     * Rewrites the whole list. If the stored list cannot be read, the result holds only this
     * device. find updates only the first entry with a matching serial.
     */
    fun addOrUpdateDeviceUsage(context: Context, serialNumber: String) {
        val devices = getDevicesList(context)?.toMutableList() ?: mutableListOf()
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        val now = format.format(Date())

        val device = devices.find { it.serialNumber == serialNumber }
        if (device != null) {
            // Changes the entry in place; it reaches storage only through saveDevicesList below.
            device.lastUsedDate = now
        } else {
            devices.add(UserDevice(serialNumber, now))
        }
        saveDevicesList(context, devices)
    }

    private fun saveDevicesList(context: Context, devices: List<IUserDevice>) {
        val secureCache = SecureCache(context)
        val listJson = jsonUtil.toJson(devices)
        secureCache.putString("DevicesList", listJson)
    }

    /**
     * Stores an empty string rather than removing the key, which isLicenseValid treats as invalid
     * without parsing.
     */
    internal fun resetLicense() {
        putString("LastValidDateEncryptedPath", "")
    }
}
