package com.zalsaren.mirsdk_android

import kotlinx.coroutines.delay

/**
 * Suspends the calling coroutine for 100 ms without blocking its thread.
 */
internal suspend fun readNextCharacteristic() {
    // Short pause before reading the next characteristic.
    delay(100)
}
