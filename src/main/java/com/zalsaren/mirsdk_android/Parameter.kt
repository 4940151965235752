/*
 * An open, mutable holder for one parameter keyed by code, with zero values and empty texts.
 */
package com.zalsaren.mirsdk_android

import com.zalsaren.mirsdk_android.enums.MirEnums

open class Parameter(
	// The parameter enum code
	val code: MirEnums.ParameterCode,
	var measuredValue: Float = 0f
) {
	var trialTypeCode = 0
	var parameterName = ""
	var measureUnit = ""

}
