/*
 * Reads, tests and changes single bits of an Int through a one-bit mask, with isBitZero simply
 * negating isBitSet.
 */
package com.zalsaren.mirsdk_android.utils

object BitUtility {

    @JvmStatic
    fun isBitSet(value: Int, position: Int): Boolean {
        if (position < 0 || position > 31) {
            throw IllegalArgumentException()
        }
        val numberToInspect = 1 shl position
        // Infix and binds tighter than !=, so the mask is applied first: value 5 at position 2
        // gives 5 and 4 = 4, which is true.
        return value and numberToInspect != 0
    }

    @JvmStatic
    fun isBitZero(value: Int, position: Int): Boolean {
        return !isBitSet(value, position)
    }

    /**
     * Sets the bit at `position` to 1 or 0 within `value`
     * and returns the result
     */
    @JvmStatic
    fun setBit(value: Int, position: Int, shouldSetToOne: Boolean): Int =
        if (shouldSetToOne) value or (1 shl position)
        else value and (1 shl position).inv()
}
