package com.zalsaren.mirsdk_android

import com.zalsaren.mirsdk_android.enums.MirEnums
import com.zalsaren.mirsdk_android.mirlicense.MirLicense
import com.zalsaren.mirsdk_android.predicted.Predicted
import com.zalsaren.mirsdk_android.utils.Logger

/**
 * SpiroParameter class represents a single parameter of SpiroParameters object.
   It contains CVS values (measured value, predicted value, LLN value, Z-score value) calculated for given parameter.
 */
class SpiroParameter(
	var patient: Patient,
	parameterCode: MirEnums.ParameterCode,
	measuredValue: Float = 0f,
	predictedAuthor: MirEnums.PredictedAuthor
	)  : Parameter (parameterCode, measuredValue) {

	var llnValue: Double = 0.0
	var predictedValue: Double = 0.0
	var zScoreValue: Double = 0.0
	/**
	 * Mirrors llnValue around predictedValue, e.g. predicted 4.0 and LLN 3.2 give 4.8. Before any
	 * calculation, or without a valid licence, all three read 0.0.
	 */
	val ulnValue get() = 2 * predictedValue - llnValue


	companion object {

		/**
		 * Calculate predicted values for selected set of parameters for given patient and predicted author.
		 * @param patient Patient object
		 * @param codes array of ParameterCodes
		 * @param author PredictedAuthor
		 * @return Map of parameter codes and related SpiroParameter objects
		 */
		fun calculatePredictedFor( patient: Patient, codes: Array<MirEnums.ParameterCode>, author: MirEnums.PredictedAuthor): Map<MirEnums.ParameterCode, SpiroParameter> {
			// With an invalid licence this returns an empty map rather than throwing, so callers
			// must handle a missing code.
			if (!MirLicense.isValid) {
				Logger.w("SpiroParameters", MirLicense.invalidMessage)
				return mapOf()
			}
			// Duplicate codes in the array end up as one map entry.
			return codes.associateWith { SpiroParameter(patient, it, author) }
		}

		/**
		 * Calculate Zscore values for selected set of parameters for given patient and predicted author.
		 * @param patient Patient object
		 * @param parameterValues array of ParameterCodes and measured values
		 * @param author PredictedAuthor
		 * @return Map of parameter codes and related SpiroParameter objects
		 */
		fun calculateZscoreFor( patient: Patient, parameterValues: Map<MirEnums.ParameterCode, Float>, author: MirEnums.PredictedAuthor): Map<MirEnums.ParameterCode, SpiroParameter> {
			if (!MirLicense.isValid) {
				Logger.w("SpiroParameters", MirLicense.invalidMessage)
				return mapOf()
			}
			// Each parameter gets its measured value before the predicted values are calculated in
			// init.
			return parameterValues.mapValues { SpiroParameter(patient, it.key, it.value, author) }
		}
	}

	constructor( patient: Patient,
						 parameterCode: MirEnums.ParameterCode,
						 predictedAuthor: MirEnums.PredictedAuthor
	): this(
		patient,
		parameterCode,
		0f,
		predictedAuthor
	)

	/**
	 * Without an author, GLI_CAUCASIAN is used and the measured value is 0.
	 */
	constructor( patient: Patient,
						 parameterCode: MirEnums.ParameterCode
	) : this(
		patient,
		parameterCode,
		0f,
		MirEnums.PredictedAuthor.GLI_CAUCASIAN
	)

	/**
	 * This must stay below the field declarations. Kotlin runs initializers in source order, so if
	 * it moved above them they would reset the calculated values to 0.0.
	 */
	init {
		calculatePredictedValues(predictedAuthor)
	}

	private fun calculatePredictedValues(predictedAuthor: MirEnums.PredictedAuthor)
	{
		// Each instance checks the licence too. On failure the LLN, predicted and Z-score values
		// keep their 0.0 defaults.
		if (!MirLicense.isValid) {
			Logger.w("SpiroParameters", MirLicense.invalidMessage)
			return
		}
		Predicted.getValue(predictedAuthor, patient, this)
	}

}
