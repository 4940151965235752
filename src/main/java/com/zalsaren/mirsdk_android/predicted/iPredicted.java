/*
 * Declares the one call each predicted-value implementation provides, taking a patient and a
 * parameter and returning nothing.
 */
package com.zalsaren.mirsdk_android.predicted;

import com.zalsaren.mirsdk_android.Patient;
import com.zalsaren.mirsdk_android.SpiroParameter;

public interface iPredicted {

    void getLocalValue(final Patient patient, SpiroParameter spiroParameter) throws Exception;
}
