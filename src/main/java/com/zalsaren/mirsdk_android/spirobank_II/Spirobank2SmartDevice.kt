package com.zalsaren.mirsdk_android.spirobank_II

/**
 * Visible only in this file. Each value equals the number in its name.
 */
private const val OXI_ARRAY_INDEX_FOUR = 4

private const val OXI_ARRAY_INDEX_FIVE = 5

/**
 * The FVC, VC and OXI sets repeat the same values but name separate arrays.
 */
private const val FVC_ARRAY_INDEX_ZERO = 0

private const val FVC_ARRAY_INDEX_ONE = 1

private const val FVC_ARRAY_INDEX_TWO = 2

private const val FVC_ARRAY_INDEX_THREE = 3

private const val FVC_ARRAY_INDEX_FOUR = 4

private const val FVC_ARRAY_INDEX_FIVE = 5

private const val VC_ARRAY_INDEX_ZERO = 0

private const val VC_ARRAY_INDEX_ONE = 1

private const val VC_ARRAY_INDEX_TWO = 2

private const val VC_ARRAY_INDEX_THREE = 3

private const val VC_ARRAY_INDEX_FOUR = 4

private const val VC_ARRAY_INDEX_FIVE = 5

private const val OXI_ARRAY_INDEX_ZERO = 0

private const val OXI_ARRAY_INDEX_ONE = 1

private const val OXI_ARRAY_INDEX_TWO = 2

private const val OXI_ARRAY_INDEX_THREE = 3
