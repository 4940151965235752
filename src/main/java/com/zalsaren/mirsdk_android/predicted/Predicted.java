/*
 * Routes a predicted-value request to an implementation picked by an author code, and offers a
 * helper that rounds a double to a set number of decimal places. getValue returns nothing, so
 * whatever the chosen implementation produces is not passed back through it.
 */
package com.zalsaren.mirsdk_android.predicted;

import com.zalsaren.mirsdk_android.Patient;
import com.zalsaren.mirsdk_android.SpiroParameter;
import com.zalsaren.mirsdk_android.enums.MirEnums;

public class Predicted {

    /**
     * Hands patient and spiroParameter to the implementation chosen for code and returns nothing.
     * GLI_JAPANESE reuses GLI_North_East_Asia. Unlisted authors do nothing, and a null code throws
     * NullPointerException.
     */
    public static void getValue(MirEnums.PredictedAuthor code, Patient patient, SpiroParameter spiroParameter) throws Exception {


        // A new implementation object is built on each call, so no state carries between calls
        // through this method, and any exception from getLocalValue passes straight to the caller.
        switch (code) {

            case KNUDSON: {
                new Knudson().getLocalValue(patient, spiroParameter);
                break;
            }
            case ERS: {
                new ERS_Knudson().getLocalValue(patient, spiroParameter);
                break;
            }
            case CRAPO: {
                new Crapo_Knudson().getLocalValue(patient, spiroParameter);
                break;
            }
            case ZAPLETAL: {
                new ERS_Zapletal().getLocalValue(patient, spiroParameter);
                break;
            }
            case BARCELLONA: {
                new Barcellona_Zapletal().getLocalValue(patient, spiroParameter);
                break;
            }
            case GLI_CAUCASIAN: {
                new GLI_Caucasian().getLocalValue(patient, spiroParameter);
                break;
            }
            case GLI_AFRICAN_DESCENDENT: {
                new GLI_African_Descendent().getLocalValue(patient, spiroParameter);
                break;
            }
            case GLI_NORTH_EAST_ASIA: {
                new GLI_North_East_Asia().getLocalValue(patient, spiroParameter);
                break;
            }
            case GLI_SOUTH_EAST_ASIA: {
                new GLI_South_East_Asia().getLocalValue(patient, spiroParameter);
                break;
            }
            case GLI_OTHER: {
                new GLI_Other().getLocalValue(patient, spiroParameter);
                break;
            }
            case GLI_JAPANESE: {
                new GLI_North_East_Asia().getLocalValue(patient, spiroParameter);
                break;
            }

        }

    }

    /**
     * Rounds to places decimals by scaling with 10^places: round(1.25, 1) scales to 12.5,
     * Math.round gives 13, and 13 / 10 returns 1.3. Math.round rounds halves toward positive
     * infinity, so -1.25 gives -1.2.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        // 10^places fits a long exactly only up to 18 places; beyond that the cast clamps to
        // Long.MAX_VALUE.
        long factor = (long) Math.pow(10, places);
        value = value * factor;

        // Casting to double before dividing keeps this a floating-point division, so 13 over 10
        // gives 1.3 rather than 1.
        return (double) Math.round(value) / factor;
    }
}
