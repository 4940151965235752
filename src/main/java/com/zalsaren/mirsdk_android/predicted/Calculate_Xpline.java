/*
 * Three separate methods give the M, S and L spline terms for a patient and a spirometric
 * parameter. None of them reads its arguments or keeps state, so they can be called in any order
 * and any number of times.
 */
package com.zalsaren.mirsdk_android.predicted;

import com.zalsaren.mirsdk_android.Patient;
import com.zalsaren.mirsdk_android.SpiroParameter;

/**
 * STAND-IN for the GLI 2012 age splines (M, S and L), which come from the GLI lookup tables by age,
 * sex and parameter. Those tables are not part of this code base and can't be had here, so every
 * spline is 0: the GLI equations then give their values without the age correction of the
 * splines.
 */
public class Calculate_Xpline {

    public double calculateMspline(Patient patient, SpiroParameter spiroParameter) {
        return 0;
    }

    public double calculateSspline(Patient patient, SpiroParameter spiroParameter) {
        return 0;
    }

    public double calculateLspline(Patient patient, SpiroParameter spiroParameter) {
        return 0;
    }
}
