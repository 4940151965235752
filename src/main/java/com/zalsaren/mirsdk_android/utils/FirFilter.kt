/*
 * Each instance keeps its own ring of the last samples, so it must be fed one signal in order.
 * getOutputSample stores a sample and returns the filtered value at once. FIR_COEF_1 is computed
 * once, when the companion is loaded.
 */
package com.zalsaren.mirsdk_android.utils

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Direct-form FIR filter: each output is the sum of the last samples weighted by the
 * coefficients, the newest sample first.
 */
class FirFilter(private val coefficients: DoubleArray) {
    /**
     * Starts as zeros, so the first outputs are those of a signal that was 0 before.
     */
    private val samples = DoubleArray(coefficients.size)
    private var newest = 0

    fun getOutputSample(sample: Int): Double {
        // Moves back one slot per call, wrapping from 0 to size - 1, so index newest + i holds the
        // sample from i calls ago. With an empty coefficient array this % divides by zero and
        // throws.
        newest = (newest + samples.size - 1) % samples.size
        samples[newest] = sample.toDouble()
        var output = 0.0
        for (i in coefficients.indices) {
            output += coefficients[i] * samples[(newest + i) % samples.size]
        }
        return output
    }

    companion object {
        /**
         * Low-pass for the plethysmographic curve: 15 taps, cut-off at a tenth of the sample rate.
         */
        val FIR_COEF_1: DoubleArray = windowedSincLowPass(15, 0.1)

        /**
         * Hamming-windowed sinc, normalised to a gain of 1 at DC, so a steady signal passes as it
         * is. The cut-off is a fraction of the sample rate, below 0.5.
         */
        private fun windowedSincLowPass(taps: Int, cutOff: Double): DoubleArray {
            // For 15 taps middle is 7.0, so x runs from -7 to 7 and the taps come out symmetric.
            val middle = (taps - 1) / 2.0
            val coefficients = DoubleArray(taps) { n ->
                val x = n - middle
                // At x = 0 the limit 2 * cutOff replaces the 0 / 0 the formula would give.
                val sinc = if (x == 0.0) 2 * cutOff else sin(2 * PI * cutOff * x) / (PI * x)
                sinc * (0.54 - 0.46 * cos(2 * PI * n / (taps - 1)))
            }
            val sum = coefficients.sum()
            return DoubleArray(taps) { coefficients[it] / sum }
        }
    }
}
