/*
 * Covers the licence layer in three parts. An invalid licence makes gated SDK calls return
 * nothing. LicenseApiClient posts JSON to a stub server and maps a refusal and an unreachable host
 * to different answers. SecureCache stores values encrypted and decides validity from the last
 * valid date. Each test builds its own server or cache, so none depends on another's state.
 */
package com.zalsaren.mirsdk_android

import com.google.gson.JsonParser
import com.zalsaren.mirsdk_android.enums.MirEnums
import com.zalsaren.mirsdk_android.mirlicense.MirLicense
import com.zalsaren.mirsdk_android.mirlicense.models.LicenseResponse
import com.zalsaren.mirsdk_android.mirlicense.services.LicenseApiClient
import com.zalsaren.mirsdk_android.mirlicense.services.SecureCache
import com.zalsaren.mirsdk_android.stubs.AndroidKeyStore
import com.zalsaren.mirsdk_android.stubs.LicenceServer
import java.net.ServerSocket
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LicenceTest {

    /**
     * Predicted values for a complete patient come back empty while the licence is invalid.
     */
    @Test
    fun initAnswersFalseAndTheGatedCallsDoNothing() {
        Sdk.beginBehindLicence(valid = false)
        assertFalse(MirLicense.isValid)
        val patient = Patient(Date(0), 175.0, 70.0, MirEnums.Gender.MALE, MirEnums.Ethnicity.CAUCASIAN)
        assertTrue(
            SpiroParameter.calculatePredictedFor(patient, arrayOf(MirEnums.ParameterCode.FVC), MirEnums.PredictedAuthor.KNUDSON).isEmpty()
        )
    }

    /**
     * The stub server refuses, which comes back as LicenseResponse(false). It records each request
     * as the path, a space, then the JSON body, which is how the checks below split it.
     */
    @Test
    fun theApiClientPostsTheLicenceAndReadsTheRefusal() {
        LicenceServer().use { server ->
            val client = LicenseApiClient(server.url)
            val response = CompletableFuture<LicenseResponse>()
            client.validateLicense("ZW5jb2RlZA==") { response.complete(it) }
            assertEquals(LicenseResponse(false), response.get(10, TimeUnit.SECONDS))
            val validate = server.requests.single()
            assertTrue(validate.startsWith("/validate "))
            assertEquals("ZW5jb2RlZA==", JsonParser.parseString(validate.substringAfter(' ')).asJsonObject["license"].asString)

            // addDeviceUsage sends the serial number under serial_number and reports the refusal
            // as false.
            val added = CompletableFuture<Boolean>()
            client.addDeviceUsage("BK-013-A1-123456", "ZW5jb2RlZA==", "4.1.0") { added.complete(it) }
            assertFalse(added.get(10, TimeUnit.SECONDS))
            val device = JsonParser.parseString(server.requests.last().substringAfter(' ')).asJsonObject
            assertEquals("BK-013-A1-123456", device["serial_number"].asString)
        }

        // Binding port 0 takes a free port, and closing it leaves nothing listening there. The
        // request therefore fails to connect, and the answer is LicenseResponse(null) rather than
        // false.
        val unused = ServerSocket(0).use { it.localPort }
        val unreachable = CompletableFuture<LicenseResponse>()
        LicenseApiClient("http://127.0.0.1:$unused").validateLicense("x") { unreachable.complete(it) }
        assertEquals(LicenseResponse(null), unreachable.get(10, TimeUnit.SECONDS))
    }

    /**
     * Gives the UTC time millisAgo before now, in the text form the cache keeps for its last valid
     * date.
     */
    private fun utc(millisAgo: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(System.currentTimeMillis() - millisAgo))

    @Test
    fun secureCacheKeepsValuesEncryptedAndTellsDeviceUseAndLastValidDate() {
        // The key store stub is installed before the SecureCache is built.
        AndroidKeyStore.install()
        val context = Sdk.context
        val cache = SecureCache(context)
        val prefs = context.getSharedPreferences("secure_prefs", 0)

        cache.putString("key", "plain text")
        assertEquals("plain text", cache.getString("key"))
        // The raw preference under the same key differs from the plain text.
        assertNotEquals("plain text", prefs.getString("key", null))
        // This value is written straight to the preferences rather than through the cache. It does
        // not decrypt, so getString falls back to the given default.
        prefs.edit().putString("key", "bm90IGVuY3J5cHRlZA==").commit()
        assertEquals("default", cache.getString("key", "default"))

        // Usage is kept per serial number; a serial that was never added reads as not used today.
        cache.addOrUpdateDeviceUsage(context, "123456")
        assertTrue(cache.isDeviceUsedToday(context, "123456"))
        assertFalse(cache.isDeviceUsedToday(context, "654321"))

        assertFalse(cache.isLicenseValid(context))
        // Worked example: a last valid date 23 hours ago counts as valid, and one 25 hours ago
        // does not, so the limit lies between them. updateLastValidLicenseDate sets the date to
        // now, and resetLicense clears it.
        cache.putString("LastValidDateEncryptedPath", utc(23 * 3_600_000L))
        assertTrue(cache.isLicenseValid(context))
        cache.putString("LastValidDateEncryptedPath", utc(25 * 3_600_000L))
        assertFalse(cache.isLicenseValid(context))
        cache.updateLastValidLicenseDate(context)
        assertTrue(cache.isLicenseValid(context))
        cache.resetLicense()
        assertFalse(cache.isLicenseValid(context))
    }
}
