/*
 * Stateless RSA helpers for the licence. loadPublicKey's result is the key the other two take: one
 * encrypts a UTF-8 message, and the other checks a signature over one.
 */
package com.zalsaren.mirsdk_android.mirlicense.services

import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher

/**
 * RSA for the licence: the public key from its PEM text, the licence key encrypted for the
 * server, and the server's SHA256withRSA signatures checked.
 */
object CryptoService {

    /**
     * Drops the BEGIN / END lines and every white space, which the indented PEM text carries.
     */
    fun loadPublicKey(pem: String): PublicKey {
        val base64 = pem.lines()
            .filterNot { it.trim().startsWith("-----") }
            .joinToString("")
            .replace(Regex("\\s"), "")
        // Bad Base64, or bytes that are not an X.509 RSA public key, throw here; nothing is
        // caught.
        val keySpec = X509EncodedKeySpec(Base64.getDecoder().decode(base64))
        return KeyFactory.getInstance("RSA").generatePublic(keySpec)
    }

    fun encryptMessage(message: String, publicKey: PublicKey): ByteArray {
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        // PKCS#1 v1.5 padding takes 11 bytes, so a 2048-bit key encrypts at most 245 bytes of
        // UTF-8; a longer message throws.
        return cipher.doFinal(message.toByteArray(Charsets.UTF_8))
    }

    /**
     * The signature comes in Base64; one that can't be decoded is not valid.
     */
    fun verifySignature(publicKey: PublicKey, message: String, signature: String): Boolean {
        // Any failure, a wrong key type included, yields false rather than an exception.
        return try {
            val verifier = Signature.getInstance("SHA256withRSA")
            verifier.initVerify(publicKey)
            verifier.update(message.toByteArray(Charsets.UTF_8))
            verifier.verify(Base64.getDecoder().decode(signature))
        } catch (e: Exception) {
            false
        }
    }
}
