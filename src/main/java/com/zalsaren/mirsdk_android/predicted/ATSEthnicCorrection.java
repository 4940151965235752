/*
 * Multiplies a parameter's predicted value by a factor picked from two keys: the patient's
 * ethnicity after ethnicCorrectionWithPredictedCode maps it, and the parameter's own code.
 * ethnicGroupCorrection calls the mapping first, switches on the mapped code and then on the
 * parameter code, and every matched pair returns at once, so no outer block runs into the next.
 * The factors used are 0.85, 0.87, 0.88, 0.89 and 0.9, and ethnicGroupCorrectionELA divides a raw
 * value by the same numbers, keyed on the unmapped ethnicity instead. Nothing is written back to
 * the parameter or the patient.
 */
package com.zalsaren.mirsdk_android.predicted;

import com.zalsaren.mirsdk_android.Patient;
import com.zalsaren.mirsdk_android.SpiroParameter;

/**
 * Scales predicted zalsaren values by a per-ethnicity factor, and reverses that scaling for a
 * raw value in ethnicGroupCorrectionELA. It holds no state, so one instance can serve any number of
 * calls.
 */
public class ATSEthnicCorrection {

    /**
     * Returns the corrected predicted value and leaves input unchanged. Every path multiplies by
     * 1.0 or less, so a non-negative predicted value never grows. Example: predicted 4.00 with
     * mapped code 12 and parameter code 1 gives 4.00 * 0.85 = 3.40. patient must not be null.
     */
    public double ethnicGroupCorrection(SpiroParameter input, Patient patient) {
        // Read once before the switches; each branch returns this value scaled or as read, so the
        // parameter object is not updated here and the caller has to store the result itself.
        double output = input.getPredictedValue();
        // The parameter's code is reduced to its int value to drive the inner switches; a null
        // code makes this call throw NullPointerException before any factor is chosen.
        int currentParam = input.getCode().getValue();
        // applies the factor of the ethnic correction code to the affected parameters
        switch (ethnicCorrectionWithPredictedCode(patient)) {
            // Mapped code 12 comes from ethnicity 16, and also from a raw ethnicity of 12, because
            // the mapping's default returns the value itself. Parameter codes 1, 2, 11, 12, 16,
            // 18, 23 to 28 and 33 take 0.85, while 3 to 10, 13 to 15, 19 to 22 and 35 to 37 are
            // multiplied by 1.0.
            case 12: {
                switch (currentParam) {
                    case 1: {
                        return output * 0.85;
                    }
                    case 2: {
                        return output * 0.85;
                    }
                    case 3: {
                        // Multiplying by 1.0 yields the same double, so these codes give exactly
                        // the result the default branch would give.
                        return output * 1.0;
                    }
                    case 4: {
                        return output * 1.0;
                    }
                    case 5: {
                        return output * 1.0;
                    }
                    case 6: {
                        return output * 1.0;
                    }
                    case 7: {
                        return output * 1.0;
                    }
                    case 8: {
                        return output * 1.0;
                    }
                    case 9: {
                        return output * 1.0;
                    }
                    case 10: {
                        return output * 1.0;
                    }
                    case 11: {
                        return output * 0.85;
                    }
                    // This inner 12 is a parameter code and has nothing to do with mapped code 12
                    // in the outer switch; the two switches read different values.
                    case 12: {
                        return output * 0.85;
                    }
                    case 13: {
                        return output * 1.0;
                    }
                    case 14: {
                        return output * 1.0;
                    }
                    case 15: {
                        return output * 1.0;
                    }
                    case 16: {
                        return output * 0.85;
                    }
                    // Code 17 has no case in this or any other inner switch, so it reaches default
                    // and keeps its predicted value, while 16 and 18 on either side are scaled.
                    case 18: {
                        return output * 0.85;
                    }
                    case 19: {
                        return output * 1.0;
                    }
                    case 20: {
                        return output * 1.0;
                    }
                    case 21: {
                        return output * 1.0;
                    }
                    case 22: {
                        return output * 1.0;
                    }
                    case 23: {
                        return output * 0.85;
                    }
                    case 24: {
                        return output * 0.85;
                    }
                    case 25: {
                        return output * 0.85;
                    }
                    case 26: {
                        return output * 0.85;
                    }
                    case 27: {
                        return output * 0.85;
                    }
                    case 28: {
                        return output * 0.85;
                    }
                    case 33: {
                        return output * 0.85;
                    }
                    // Code 34 is skipped and reaches default; 35 to 37 are listed but keep their
                    // value all the same.
                    case 35:{
                        return output * 1.0;
                    }
                    case 36:{
                        return output * 1.0;
                    }
                    case 37:{
                        return output * 1.0;
                    }
                    // Any parameter code not listed, for example 29 to 32, 34 or anything above
                    // 37, returns the predicted value unscaled.
                    default:{
                        return output;
                    }
                }
            }
            // Mapped code 15 comes from ethnicity 17 or a raw 15; the same parameter codes as the
            // 12 block are scaled, here by 0.88, so predicted 3.00 for parameter 2 gives 2.64.
            case 15: {
                switch (currentParam) {
                    case 1: {
                        return output * 0.88;
                    }
                    case 2: {
                        return output * 0.88;
                    }
                    case 3: {
                        return output * 1.0;
                    }
                    case 4: {
                        return output * 1.0;
                    }
                    case 5: {
                        return output * 1.0;
                    }
                    case 6: {
                        return output * 1.0;
                    }
                    case 7: {
                        return output * 1.0;
                    }
                    case 8: {
                        return output * 1.0;
                    }
                    case 9: {
                        return output * 1.0;
                    }
                    case 10: {
                        return output * 1.0;
                    }
                    case 11: {
                        return output * 0.88;
                    }
                    case 12: {
                        return output * 0.88;
                    }
                    case 13: {
                        return output * 1.0;
                    }
                    case 14: {
                        return output * 1.0;
                    }
                    case 15: {
                        return output * 1.0;
                    }
                    case 16: {
                        return output * 0.88;
                    }
                    case 18: {
                        return output * 0.88;
                    }
                    case 19: {
                        return output * 1.0;
                    }
                    case 20: {
                        return output * 1.0;
                    }
                    case 21: {
                        return output * 1.0;
                    }
                    case 22: {
                        return output * 1.0;
                    }
                    case 23: {
                        return output * 0.88;
                    }
                    case 24: {
                        return output * 0.88;
                    }
                    case 25: {
                        return output * 0.88;
                    }
                    case 26: {
                        return output * 0.88;
                    }
                    case 27: {
                        return output * 0.88;
                    }
                    case 28: {
                        return output * 0.88;
                    }
                    // Code 33 is the only one from 29 to 34 that is scaled; the others reach
                    // default.
                    case 33: {
                        return output * 0.88;
                    }
                    case 35:{
                        return output * 1.0;
                    }
                    case 36:{
                        return output * 1.0;
                    }
                    case 37:{
                        return output * 1.0;
                    }
                    default:{
                        return output;
                    }
                }
            }
            // Mapped code 4 covers raw ethnicity 4 and ethnicity 24, which the mapping sends here;
            // the factor is 0.89, so predicted 2.50 for parameter 11 becomes 2.225.
            case 4: {
                switch (currentParam) {
                    case 1: {
                        return output * 0.89;
                    }
                    case 2: {
                        return output * 0.89;
                    }
                    case 3: {
                        return output * 1.0;
                    }
                    case 4: {
                        return output * 1.0;
                    }
                    case 5: {
                        return output * 1.0;
                    }
                    case 6: {
                        return output * 1.0;
                    }
                    case 7: {
                        return output * 1.0;
                    }
                    case 8: {
                        return output * 1.0;
                    }
                    case 9: {
                        return output * 1.0;
                    }
                    case 10: {
                        return output * 1.0;
                    }
                    case 11: {
                        return output * 0.89;
                    }
                    case 12: {
                        return output * 0.89;
                    }
                    case 13: {
                        return output * 1.0;
                    }
                    case 14: {
                        return output * 1.0;
                    }
                    case 15: {
                        return output * 1.0;
                    }
                    case 16: {
                        return output * 0.89;
                    }
                    case 18: {
                        return output * 0.89;
                    }
                    case 19: {
                        return output * 1.0;
                    }
                    case 20: {
                        return output * 1.0;
                    }
                    case 21: {
                        return output * 1.0;
                    }
                    case 22: {
                        return output * 1.0;
                    }
                    case 23: {
                        return output * 0.89;
                    }
                    case 24: {
                        return output * 0.89;
                    }
                    case 25: {
                        return output * 0.89;
                    }
                    case 26: {
                        return output * 0.89;
                    }
                    case 27: {
                        return output * 0.89;
                    }
                    case 28: {
                        return output * 0.89;
                    }
                    case 33: {
                        return output * 0.89;
                    }
                    case 35:{
                        return output * 1.0;
                    }
                    case 36:{
                        return output * 1.0;
                    }
                    case 37:{
                        return output * 1.0;
                    }

                    // Every inner default returns, which is what keeps this block from running on
                    // into the 5 and 6 cases below.
                    default:{
                        return output;
                    }

                }

            }
            // Ethnicities 5 and 6 share one block by falling through; the factor is 0.9, so
            // predicted 5.00 for parameter 23 becomes 4.50.
            case 5:
                // fall-through
            case 6: {
                switch (currentParam) {
                    case 1: {
                        return output * 0.9;
                    }
                    case 2: {
                        return output * 0.9;
                    }
                    case 3: {
                        return output * 1.0;
                    }
                    case 4: {
                        return output * 1.0;
                    }
                    case 5: {
                        return output * 1.0;
                    }
                    case 6: {
                        return output * 1.0;
                    }
                    case 7: {
                        return output * 1.0;
                    }
                    case 8: {
                        return output * 1.0;
                    }
                    case 9: {
                        return output * 1.0;
                    }
                    case 10: {
                        return output * 1.0;
                    }
                    case 11: {
                        return output * 0.9;
                    }
                    case 12: {
                        return output * 0.9;
                    }
                    case 13: {
                        return output * 1.0;
                    }
                    case 14: {
                        return output * 1.0;
                    }
                    case 15: {
                        return output * 1.0;
                    }
                    case 16: {
                        return output * 0.9;
                    }
                    case 18: {
                        return output * 0.9;
                    }
                    case 19: {
                        return output * 1.0;
                    }
                    case 20: {
                        return output * 1.0;
                    }
                    case 21: {
                        return output * 1.0;
                    }
                    case 22: {
                        return output * 1.0;
                    }
                    case 23: {
                        return output * 0.9;
                    }
                    case 24: {
                        return output * 0.9;
                    }
                    case 25: {
                        return output * 0.9;
                    }
                    case 26: {
                        return output * 0.9;
                    }
                    case 27: {
                        return output * 0.9;
                    }
                    case 28: {
                        return output * 0.9;
                    }
                    case 33: {
                        return output * 0.9;
                    }
                    case 35:{
                        return output * 1.0;
                    }
                    case 36:{
                        return output * 1.0;
                    }
                    case 37:{
                        return output * 1.0;
                    }
                    default:{
                        return output;
                    }
                }

            }
            // Mapped code 7 takes 0.87: predicted 4.00 for parameter 1 gives 3.48.
            case 7: {
                switch (currentParam) {
                    case 1: {
                        return output * 0.87;
                    }
                    case 2: {
                        return output * 0.87;
                    }
                    case 3: {
                        return output * 1.0;
                    }
                    case 4: {
                        return output * 1.0;
                    }
                    case 5: {
                        return output * 1.0;
                    }
                    case 6: {
                        return output * 1.0;
                    }
                    case 7: {
                        return output * 1.0;
                    }
                    case 8: {
                        return output * 1.0;
                    }
                    case 9: {
                        return output * 1.0;
                    }
                    case 10: {
                        return output * 1.0;
                    }
                    case 11: {
                        return output * 0.87;
                    }
                    case 12: {
                        return output * 0.87;
                    }
                    case 13: {
                        return output * 1.0;
                    }
                    case 14: {
                        return output * 1.0;
                    }
                    case 15: {
                        return output * 1.0;
                    }
                    case 16: {
                        return output * 0.87;
                    }
                    case 18: {
                        return output * 0.87;
                    }
                    case 19: {
                        return output * 1.0;
                    }
                    case 20: {
                        return output * 1.0;
                    }
                    case 21: {
                        return output * 1.0;
                    }
                    case 22: {
                        return output * 1.0;
                    }
                    case 23: {
                        return output * 0.87;
                    }
                    case 24: {
                        return output * 0.87;
                    }
                    case 25: {
                        return output * 0.87;
                    }
                    case 26: {
                        return output * 0.87;
                    }
                    case 27: {
                        return output * 0.87;
                    }
                    case 28: {
                        return output * 0.87;
                    }
                    case 33: {
                        return output * 0.87;
                    }
                    case 35:{
                        return output * 1.0;
                    }
                    case 36:{
                        return output * 1.0;
                    }
                    case 37:{
                        return output * 1.0;
                    }
                    default:{
                        return output;
                    }

                }
            }
            // Mapped code 9 serves raw ethnicity 9 and ethnicity 19; its table repeats the 0.9
            // factors of the 5 and 6 block.
            case 9: {
                switch (currentParam) {
                    case 1: {
                        return output * 0.9;
                    }
                    case 2: {
                        return output * 0.9;
                    }
                    case 3: {
                        return output * 1.0;
                    }
                    case 4: {
                        return output * 1.0;
                    }
                    case 5: {
                        return output * 1.0;
                    }
                    case 6: {
                        return output * 1.0;
                    }
                    case 7: {
                        return output * 1.0;
                    }
                    case 8: {
                        return output * 1.0;
                    }
                    case 9: {
                        return output * 1.0;
                    }
                    case 10: {
                        return output * 1.0;
                    }
                    case 11: {
                        return output * 0.9;
                    }
                    case 12: {
                        return output * 0.9;
                    }
                    case 13: {
                        return output * 1.0;
                    }
                    case 14: {
                        return output * 1.0;
                    }
                    case 15: {
                        return output * 1.0;
                    }
                    case 16: {
                        return output * 0.9;
                    }
                    case 18: {
                        return output * 0.9;
                    }
                    case 19: {
                        return output * 1.0;
                    }
                    case 20: {
                        return output * 1.0;
                    }
                    case 21: {
                        return output * 1.0;
                    }
                    case 22: {
                        return output * 1.0;
                    }
                    case 23: {
                        return output * 0.9;
                    }
                    case 24: {
                        return output * 0.9;
                    }
                    case 25: {
                        return output * 0.9;
                    }
                    case 26: {
                        return output * 0.9;
                    }
                    case 27: {
                        return output * 0.9;
                    }
                    case 28: {
                        return output * 0.9;
                    }
                    case 33: {
                        return output * 0.9;
                    }
                    case 35:{
                        return output * 1.0;
                    }
                    case 36:{
                        return output * 1.0;
                    }
                    case 37:{
                        return output * 1.0;
                    }

                    default:{
                        return output;
                    }
                }
            }
            // Mapped code 8 holds its own copy of the same 0.9 table, so changing a factor for 5,
            // 6, 8 or 9 means editing each copy that should change.
            case 8: {
                switch (currentParam) {
                    case 1: {
                        return output * 0.9;
                    }
                    case 2: {
                        return output * 0.9;
                    }
                    case 3: {
                        return output * 1.0;
                    }
                    case 4: {
                        return output * 1.0;
                    }
                    case 5: {
                        return output * 1.0;
                    }
                    case 6: {
                        return output * 1.0;
                    }
                    case 7: {
                        return output * 1.0;
                    }
                    case 8: {
                        return output * 1.0;
                    }
                    case 9: {
                        return output * 1.0;
                    }
                    case 10: {
                        return output * 1.0;
                    }
                    case 11: {
                        return output * 0.9;
                    }
                    case 12: {
                        return output * 0.9;
                    }
                    case 13: {
                        return output * 1.0;
                    }
                    case 14: {
                        return output * 1.0;
                    }
                    case 15: {
                        return output * 1.0;
                    }
                    case 16: {
                        return output * 0.9;
                    }
                    case 18: {
                        return output * 0.9;
                    }
                    case 19: {
                        return output * 1.0;
                    }
                    case 20: {
                        return output * 1.0;
                    }
                    case 21: {
                        return output * 1.0;
                    }
                    case 22: {
                        return output * 1.0;
                    }
                    case 23: {
                        return output * 0.9;
                    }
                    case 24: {
                        return output * 0.9;
                    }
                    case 25: {
                        return output * 0.9;
                    }
                    case 26: {
                        return output * 0.9;
                    }
                    case 27: {
                        return output * 0.9;
                    }
                    case 28: {
                        return output * 0.9;
                    }
                    case 33: {
                        return output * 0.9;
                    }
                    case 35:{
                        return output * 1.0;
                    }
                    case 36:{
                        return output * 1.0;
                    }
                    case 37:{
                        return output * 1.0;
                    }
                    default:{
                        // As in the other blocks, an unlisted parameter code returns the value
                        // unscaled.
                        return output;
                    }
                }
            }
        }

        // Reached only when the mapped code has no block, for example 1 from ethnicities 18, 20,
        // 21 and 22, or raw codes such as 2, 3 or 10; those patients get their predicted value
        // unscaled.
        return output;
    }

    /**
     * Divides input by the factor for the patient's raw ethnicity: 3.06 with ethnicity 16 gives
     * 3.06 / 0.85 = 3.6. It switches on the unmapped value, so only 4 to 9, 16 and 17 are divided;
     * ethnicities that ethnicCorrectionWithPredictedCode sends to 4 or 9, such as 24 and 19, are
     * returned as given, as is every other value. The divisors are fixed non-zero constants, so
     * zero input gives zero. patient must not be null.
     */
    public double ethnicGroupCorrectionELA(double input, Patient patient) {
        // Starts as input so an ethnicity with no case leaves the switch and is returned
        // unchanged.
        double output = input;
        switch (patient.getEthnicity().getValue()) {
            // Ethnicities 5, 6, 9 and 8 share the 0.9 divisor, matching the 0.9 tables they select
            // in ethnicGroupCorrection.
            case 5:
                // Fall-throughs
            case 6:
            case 9:
            case 8: {
                // For example 1.80 becomes 2.0.
                output = input / 0.9;
                break;
            }
            case 4: {
                // Ethnicity 4 pairs with the 0.89 table; 2.225 becomes 2.5.
                output = input / 0.89;
                break;
            }
            case 7: {
                // Ethnicity 7 pairs with the 0.87 table; 3.48 becomes 4.0.
                output = input / 0.87;
                break;
            }
            // Ethnicity 17 is divided by 0.88, the factor of mapped code 15 that it reaches in
            // ethnicGroupCorrection; 2.64 becomes 3.0.
            case 17:{
                output = input / 0.88;
                break;
            }
            // Ethnicity 16 pairs with mapped code 12 and its 0.85 factor.
            case 16:{
                output = input / 0.85;
                break;
            }
        }
        // Any other ethnicity, such as 12, 15, 18 to 22 or 24, arrives here with output still
        // equal to input.
        return output;
    }

    /**
     * Turns the patient's ethnicity into the code that selects a block in ethnicGroupCorrection;
     * being package-private, it can only be called from this package. Several ethnicities can
     * share one code, and since the default returns the ethnicity itself, a raw 12 or 15 selects
     * the same block as 16 or 17. Example: ethnicity 24 returns 4, so it takes the 0.89 factors.
     * patient must not be null.
     */
    int ethnicCorrectionWithPredictedCode(Patient patient) {
        // maps an ethnicity to the code whose correction factors apply

        switch (patient.getEthnicity().getValue()) {

            // go with (1) corrected values
            case 18:
            case 20:
            case 21:
            case 22:
                // Code 1 has no block in ethnicGroupCorrection, so these four ethnicities get
                // their predicted values unscaled.
                return 1;

            //go with (4) corrected values
            case 24:
                // Ethnicity 24 reuses the 0.89 table of ethnicity 4.
                return 4;

            //go with (9) corrected values
            case 19:
                // Ethnicity 19 reuses the 0.9 table of ethnicity 9.
                return 9;

            // Ethnicities 16 and 17 take the 0.85 and 0.88 factors that ethnicGroupCorrectionELA
            // divides them by.
            case 16:
                return 12;
            case 17:
                // Code 15 has no case in ethnicGroupCorrectionELA, which keys on the raw 17
                // instead.
                return 15;

            //any other ethnicity is its own code
            default:
                // The value is returned as is, so ethnicities with no block of their own, such as
                // 1 to 3, reach the unscaled return at the end of ethnicGroupCorrection.
                return patient.getEthnicity().getValue();

        }

    }
}
