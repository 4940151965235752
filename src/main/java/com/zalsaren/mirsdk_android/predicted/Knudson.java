/*
 * Turns a patient's height, age and gender into reference figures for one parameter per call.
 * getLocalValue reads the parameter's code and hands the patient and the parameter to the method
 * for that code. Inside a method, a gender case and up to four non-overlapping age tests pick one
 * equation. Its raw result is stored as the predicted value, passed with the patient to the shared
 * ATSEthnicCorrection object, and the returned figure replaces it, so the LLN and z-score worked
 * out next follow the corrected value. FEV1/FEV6, FEV3/FVC and IC are built from the equations
 * other methods use; they, ERV, MVV and ELA set no LLN or z-score, and every method writes the
 * parameter name last, whichever band matched.
 */
package com.zalsaren.mirsdk_android.predicted;

import com.zalsaren.mirsdk_android.Patient;
import com.zalsaren.mirsdk_android.SpiroParameter;

/**
 * Predicted values for one zalsaren parameter at a time, from equations in height and age chosen
 * by gender and age band. Most parameters also get a lower limit of normal and, when a measurement
 * is present, a z-score. Males are split at 12, 25 and 70, females at 11, 20 and 70, and every
 * range stops at 99. Results are written into the SpiroParameter passed in; nothing is returned.
 */
public class Knudson extends Predicted implements iPredicted {

    /**
     * One correction object is created with each Knudson and used by every method below.
     * ethnicGroupCorrection is called on it after each raw equation, and ethnicGroupCorrectionELA
     * is called in eLA, so how predicted values are adjusted for the patient lives in
     * ATSEthnicCorrection, not in these equations.
     */
    private final ATSEthnicCorrection MIR_ATS_EthnicCorrection = new ATSEthnicCorrection();

    /**
     * Only dispatches: the chosen method reads the patient and writes the predicted value, LLN,
     * z-score and name into the same SpiroParameter, and nothing is returned. A code that matches
     * none of the cases falls out of the switch with no exception, so its parameter keeps whatever
     * values and name it already had.
     */
    @Override
    public void getLocalValue(Patient patient, SpiroParameter spiroParameter) throws Exception {

        // The mapping from code to method is one to one, but several methods hold identical
        // coefficient sets. FEV6, FIVC, EVC, IVC and VC repeat the FVC numbers, FIV1 repeats FEV1,
        // FIV1/FIVC and FEV1/VC repeat FEV1/FVC, and PIF repeats PEF. Each set is a separate copy,
        // so editing the numbers in one method does not change the others.
        switch (spiroParameter.getCode()) {
            case FVC:
                fVC(patient, spiroParameter);
                break;
            case FEV1:
                fEV1(patient, spiroParameter);
                break;
            case PEF:
                pEF(patient, spiroParameter);
                break;
            case FEF75:
                fEF75(patient, spiroParameter);
                break;
            case FEF2575:
                fEF2575(patient, spiroParameter);
                break;
            case FEV1FVC:
                fEV1_FVC(patient, spiroParameter);
                break;
            case FEV6:
                fEV6(patient, spiroParameter);
                break;
            case FEV3:
                fEV3(patient, spiroParameter);
                break;
            case FEV1FEV6:
                fEV1_FEV6(patient, spiroParameter);
                break;
            case FEF25:
                fEF25(patient, spiroParameter);
                break;
            case FEF50:
                fEF50(patient, spiroParameter);
                break;
            case FIVC:
                fIVC(patient, spiroParameter);
                break;
            case FIV1:
                fIV1(patient, spiroParameter);
                break;
            case FIV1FIVC:
                fIV1_FIVC(patient, spiroParameter);
                break;
            case PIF:
                pIF(patient, spiroParameter);
                break;
            case FEV1VC:
                fEV1_VC(patient, spiroParameter);
                break;
            case FEV3FVC:
                fEV3_FVC(patient, spiroParameter);
                break;
            case EVC:
                eVC(patient, spiroParameter);
                break;
            case IVC:
                iVC(patient, spiroParameter);
                break;
            case IC:
                iC(patient, spiroParameter);
                break;
            case VC:
                vC(patient, spiroParameter);
                break;
            case ERV:
                eRV(patient, spiroParameter);
                break;
            case MVV:
                mVV(patient, spiroParameter);
                break;
            // PEF_Lm goes to pEF60, which multiplies the PEF equations by 60 and labels the result
            // "PEF60". The code used here and the name written to the parameter differ.
            case PEF_Lm:
                pEF60(patient, spiroParameter);
                break;
            // PIF_Lm goes to pIF60, which multiplies the PEF-style equations by 60 and writes the
            // name "PIF60", not the code name.
            case PIF_Lm:
                pIF60(patient, spiroParameter);
                break;
            // Unlike the other cases, eLA computes from the parameter's measured value rather than
            // from the patient alone, so that value has to be on the parameter before this
            // dispatch.
            case ELA:
                eLA(patient, spiroParameter);
                break;
        }
    }


    //FVC
    public void fVC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        // Only MALE and FEMALE have cases. A gender matching neither skips to the name line with
        // no values written. The four age tests are separate ifs, but their ranges do not overlap,
        // so at most one branch writes. An age below 0 or above 99 matches none and leaves the
        // predicted value, LLN and z-score as they were.
        switch (patient.getGender()) {
            case MALE: {
                // The lower bound is inclusive and the upper exclusive, so a boy of exactly 12
                // takes the next band's equation, not this one.
                if (patient.getAge() >= 0 && patient.getAge() < 12) {
                    // Child equation in height alone. For height 130: -3.3756 + 0.0409 × 130 =
                    // -3.3756 + 5.317 = 1.9414, which is stored as the raw predicted value before
                    // correction.
                    spiroParameter.setPredictedValue(-3.3756 + 0.0409 * patient.getHeight());
                    // The raw value has to be on the parameter before this call because the
                    // correction receives the parameter itself. Its return then overwrites the
                    // predicted value. Swapping this line with the LLN line would base the LLN on
                    // the uncorrected figure.
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    // The offset 0.580685 is 1.645 × 0.353, the divisor used for the z-score
                    // below, so a measurement exactly at the LLN scores -1.645. With an unchanged
                    // predicted value of 1.9414, the LLN is 1.360715. The LLN is set whether or
                    // not a measurement exists.
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.580685);
                    // The z-score is written only when a measurement above zero is present. With
                    // zero or a negative value, the z-score already on the parameter stays.
                    // Example: measured 1.7 against predicted 1.9414 gives (1.7 - 1.9414) / 0.353
                    // ≈ -0.684.
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.353);
                }

                if (patient.getAge() >= 12 && patient.getAge() < 25) {
                    // Adolescent equation where the predicted value rises with age. For height 170
                    // and age 18: -6.8865 + 10.03 = 3.1435, plus 18 × 0.0739 = 1.3302, gives
                    // 4.4737. A measured 4.0 then scores (4.0 - 4.4737) / 0.4708 ≈ -1.006.
                    spiroParameter.setPredictedValue((-6.8865 + 0.0590 * patient.getHeight()) + patient.getAge() * 0.0739);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    // 0.774466 equals 1.645 × 0.4708, keeping this band's LLN and z-score on the
                    // same spread.
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.774466);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.4708);
                }

                if (patient.getAge() >= 25 && patient.getAge() < 70) {
                    // Adult equation where age now lowers the value. For height 175 and age 40:
                    // -8.7818 + 14.77 = 5.9882, minus 40 × 0.0298 = 1.192, gives 4.7962. Its LLN
                    // is 4.7962 - 1.050168 = 3.746032, and 1.050168 is 1.645 × 0.6384.
                    spiroParameter.setPredictedValue((-8.7818 + 0.0844 * patient.getHeight()) - patient.getAge() * 0.0298);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.050168);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.6384);
                }
                // The only band whose upper bound is inclusive, so age 99 is covered and 100 is
                // not. For males it repeats the 25–70 equation, offset and divisor exactly, so the
                // split at 70 gives no change in male FVC.
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((-8.7818 + 0.0844 * patient.getHeight()) - patient.getAge() * 0.0298);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.050168);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.6384);
                }

                break;
            }
            case FEMALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 11) {
                    // Female bands split at 11 and 20 rather than 12 and 25. Girl's equation in
                    // height alone: at height 130, -3.7486 + 5.59 = 1.8414. The LLN offset
                    // 0.613256 is 1.645 × 0.3728.
                    spiroParameter.setPredictedValue((-3.7486 + 0.0430 * patient.getHeight()));
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.613256);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.3728);
                }

                if (patient.getAge() >= 11 && patient.getAge() < 20) {
                    // For height 160 and age 15: -4.4470 + 6.656 = 2.209, plus 15 × 0.0699 =
                    // 1.0485, gives 3.2575. The offset 0.8180585 is 1.645 × 0.4973.
                    spiroParameter.setPredictedValue((-4.4470 + 0.0416 * patient.getHeight()) + patient.getAge() * 0.0699);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.8180585);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.4973);
                }

                if (patient.getAge() >= 20 && patient.getAge() < 70) {
                    // For height 160 and age 40: -3.1947 + 7.104 = 3.9093, minus 40 × 0.0169 =
                    // 0.676, gives 3.2333. The LLN uses 0.7946995, which is 1.645 × 0.4831.
                    spiroParameter.setPredictedValue((-3.1947 + 0.0444 * patient.getHeight()) - patient.getAge() * 0.0169);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.7946995);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.4831);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    // Unlike the male case, women from 70 get their own coefficients. For height
                    // 160 and age 75: -0.1889 + 5.008 = 4.8191, minus 2.22, gives 2.5991. The LLN
                    // offset 0.9450525 is 1.645 × 0.5745.
                    spiroParameter.setPredictedValue((-0.1889 + 0.0313 * patient.getHeight()) - patient.getAge() * 0.0296);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.9450525000000001);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.5745);
                }

                break;
            }
        }

        // Runs after the switch, so the name is written even when no band matched and no value was
        // set.
        spiroParameter.setParameterName("FVC");
    }

    //FEV1
    public void fEV1(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 12) {
                    // Boy's FEV1 from height alone. At height 130: -2.8142 + 4.524 = 1.7098. The
                    // LLN offset 0.449743 is 1.645 × 0.2734, the z-score divisor of this band.
                    spiroParameter.setPredictedValue(-2.8142 + 0.0348 * patient.getHeight());
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.44974299999999995);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.2734);
                }

                if (patient.getAge() >= 12 && patient.getAge() < 25) {
                    // For height 170 and age 18: -6.1181 + 8.823 = 2.7049, plus 18 × 0.0636 =
                    // 1.1448, gives 3.8497. These coefficients are inverted by eLA for the same
                    // band, so changing them here does not change eLA.
                    spiroParameter.setPredictedValue((-6.1181 + 0.0519 * patient.getHeight()) + patient.getAge() * 0.0636);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.733341);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.4458);
                }

                if (patient.getAge() >= 25 && patient.getAge() < 70) {
                    // For height 175 and age 40: -6.5147 + 11.6375 = 5.1228, minus 40 × 0.0292 =
                    // 1.168, gives 3.9548. The LLN is 3.9548 - 0.8621445 ≈ 3.0927, since 0.8621445
                    // is 1.645 × 0.5241.
                    spiroParameter.setPredictedValue((-6.5147 + 0.0665 * patient.getHeight()) - patient.getAge() * 0.0292);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.8621445);
                    // Measured 3.2 against predicted 3.9548 scores (3.2 - 3.9548) / 0.5241 ≈
                    // -1.44. That lies above -1.645, matching that 3.2 is above the LLN of about
                    // 3.09.
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.5241);
                }
                // Same equation, offset and divisor as the 25–70 band; eLA also reuses these
                // coefficients for men from 70.
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((-6.5147 + 0.0665 * patient.getHeight()) - patient.getAge() * 0.0292);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.8621445);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.5241);
                }

                break;
            }
            case FEMALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 11) {
                    // Girl's FEV1 at height 130: -2.7578 + 4.368 = 1.6102. The offset 0.4436565 is
                    // 1.645 × 0.2697.
                    spiroParameter.setPredictedValue((-2.7578 + 0.0336 * patient.getHeight()));
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.4436565);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.2697);
                }

                if (patient.getAge() >= 11 && patient.getAge() < 20) {
                    // For height 160 and age 15: -3.7622 + 5.616 = 1.8538, plus 15 × 0.0694 =
                    // 1.041, gives 2.8948. The offset 0.6946835 is 1.645 × 0.4223.
                    spiroParameter.setPredictedValue((-3.7622 + 0.0351 * patient.getHeight()) + patient.getAge() * 0.0694);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.6946835);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.4223);
                }

                if (patient.getAge() >= 20 && patient.getAge() < 70) {
                    // For height 160 and age 40: -1.8210 + 5.312 = 3.491, minus 0.76, gives 2.731.
                    // eLA solves this same line for age in women from 20 to 70.
                    spiroParameter.setPredictedValue((-1.8210 + 0.0332 * patient.getHeight()) - patient.getAge() * 0.0190);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.6420435);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.3903);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    // Positive intercept with a small height weight and a steep age term. For
                    // height 160 and age 75: 2.654 + 2.288 = 4.942, minus 75 × 0.0397 = 2.9775,
                    // gives 1.9645. The offset 0.618191 is 1.645 × 0.3758.
                    spiroParameter.setPredictedValue((2.6540 + 0.0143 * patient.getHeight()) - patient.getAge() * 0.0397);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.618191);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.3758);
                }

                break;
            }
        }

        spiroParameter.setParameterName("FEV1");
    }


    //PEF
    public void pEF(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 12) {
                    // Boys under 12 and from 12 to 25 share this equation, age term included. For
                    // height 140 and age 10: -8.06 + 10.92 = 2.86, plus 1.66, gives 4.52. The
                    // offset 2.719185 is 1.645 × 1.653.
                    spiroParameter.setPredictedValue((-8.0600 + 0.0780 * patient.getHeight()) + patient.getAge() * 0.1660);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 2.719185);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 1.653);
                }

                // Identical to the under-12 branch, so crossing age 12 changes nothing for male
                // PEF. pEF60 and pIF use these same numbers, and pEF60 also multiplies them by 60.
                if (patient.getAge() >= 12 && patient.getAge() < 25) {
                    spiroParameter.setPredictedValue((-8.0600 + 0.0780 * patient.getHeight()) + patient.getAge() * 0.1660);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 2.719185);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 1.653);
                }

                if (patient.getAge() >= 25 && patient.getAge() < 70) {
                    // For height 175 and age 40: -5.993 + 16.45 = 10.457, minus 40 × 0.035 = 1.4,
                    // gives 9.057. Its LLN is 9.057 - 3.41831 = 5.63869, with 3.41831 = 1.645 ×
                    // 2.078.
                    spiroParameter.setPredictedValue((-5.9930 + 0.0940 * patient.getHeight()) - patient.getAge() * 0.0350);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 3.418310);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 2.078);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((-5.9930 + 0.0940 * patient.getHeight()) - patient.getAge() * 0.0350);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 3.418310);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 2.078);
                }

                break;
            }
            case FEMALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 11) {
                    // Girls under 11 and from 11 to 20 share one equation. For height 150 and age
                    // 14: -3.916 + 7.35 = 3.434, plus 14 × 0.157 = 2.198, gives 5.632. The offset
                    // 2.202655 is 1.645 × 1.339.
                    spiroParameter.setPredictedValue((-3.9160 + 0.0490 * patient.getHeight()) + patient.getAge() * 0.1570);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 2.202655);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 1.339);
                }

                if (patient.getAge() >= 11 && patient.getAge() < 20) {
                    spiroParameter.setPredictedValue((-3.9160 + 0.0490 * patient.getHeight()) + patient.getAge() * 0.1570);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 2.202655);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 1.339);
                }

                if (patient.getAge() >= 20 && patient.getAge() < 70) {
                    // Women from 20 to 99 share one equation. For height 160 and age 40: -0.735 +
                    // 7.84 = 7.105, minus 1.0, gives 6.105. The LLN offset 2.640225 is 1.645 ×
                    // 1.605.
                    spiroParameter.setPredictedValue((-0.7350 + 0.0490 * patient.getHeight()) - patient.getAge() * 0.0250);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 2.640225);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 1.605);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((-0.7350 + 0.0490 * patient.getHeight()) - patient.getAge() * 0.0250);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 2.640225);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 1.605);
                }

                break;
            }
        }

        spiroParameter.setParameterName("PEF");
    }

    //FEF75
    public void fEF75(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 12) {
                    // Boy's FEF75 from height alone. At height 130: -1.0149 + 2.223 = 1.2081. The
                    // offset 0.8285865 is 1.645 × 0.5037.
                    spiroParameter.setPredictedValue(-1.0149 + 0.0171 * patient.getHeight());
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.8285865000000001);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.5037);
                }

                if (patient.getAge() >= 12 && patient.getAge() < 25) {
                    // Unlike most adolescent bands here, age slightly lowers the value. For height
                    // 170 and age 18: -4.2421 + 6.749 = 2.5069, minus 18 × 0.0057 = 0.1026, gives
                    // 2.4043. The offset 1.2421395 is 1.645 × 0.7551.
                    spiroParameter.setPredictedValue((-4.2421 + 0.0397 * patient.getHeight()) - patient.getAge() * 0.0057);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.2421395);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.7551);
                }

                if (patient.getAge() >= 25 && patient.getAge() < 70) {
                    // For height 175 and age 40: -2.4827 + 5.425 = 2.9423, minus 0.92, gives
                    // 2.0223. The 70–99 branch repeats this equation, offset 1.1378465 (1.645 ×
                    // 0.6917) and divisor.
                    spiroParameter.setPredictedValue((-2.4827 + 0.0310 * patient.getHeight()) - patient.getAge() * 0.0230);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.1378465);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.6917);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((-2.4827 + 0.0310 * patient.getHeight()) - patient.getAge() * 0.0230);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.1378465);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.6917);
                }

                break;
            }
            case FEMALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 11) {
                    // At height 130: -0.1657 + 1.417 = 1.2513. The offset 0.8223355 is 1.645 ×
                    // 0.4999.
                    spiroParameter.setPredictedValue((-0.1657 + 0.0109 * patient.getHeight()));
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.8223355);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.4999);
                }

                if (patient.getAge() >= 11 && patient.getAge() < 20) {
                    // The only FEF75 equation with a squared age term, so within the band the
                    // value rises with age and then bends down. For height 160 and age 15: -4.4009
                    // + 3.888 = -0.5129, plus 15 × 0.2923 = 4.3845, gives 3.8716; minus 0.0075 ×
                    // 225 = 1.6875, gives 2.1841.
                    spiroParameter.setPredictedValue((-4.4009 + 0.0243 * patient.getHeight()) + patient.getAge() * 0.2923 - 0.0075 * Math.pow(patient.getAge(), 2));
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.184729);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.7202);
                }

                if (patient.getAge() >= 20 && patient.getAge() < 70) {
                    // For height 160 and age 40: -0.1822 + 2.784 = 2.6018, minus 40 × 0.0254 =
                    // 1.016, gives 1.5858. The offset 1.087674 is 1.645 × 0.6612.
                    spiroParameter.setPredictedValue((-0.1822 + 0.0174 * patient.getHeight()) - patient.getAge() * 0.0254);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.087674);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.6612);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    // For women from 70, FEF75 depends on age alone; height does not enter. At age
                    // 75: 1.889 - 1.29 = 0.599, and with no correction change the LLN is 0.599 -
                    // 0.3962805 ≈ 0.2027.
                    spiroParameter.setPredictedValue(1.8890 - patient.getAge() * 0.0172);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.39628050000000004);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.2490);
                }

                break;
            }
        }

        spiroParameter.setParameterName("FEF75");
    }

    //FEF2575
    public void fEF2575(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 12) {
                    // Boy's FEF25–75 at height 130: -2.3197 + 4.394 = 2.0743. The offset 1.0302635
                    // is 1.645 × 0.6263.
                    spiroParameter.setPredictedValue(-2.3197 + 0.0338 * patient.getHeight());
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.0302635);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.6263);
                }

                if (patient.getAge() >= 12 && patient.getAge() < 25) {
                    // For height 170 and age 18: -6.199 + 9.163 = 2.964, plus 18 × 0.0749 =
                    // 1.3482, gives 4.3122. The offset 1.6221345 is 1.645 × 0.9861.
                    spiroParameter.setPredictedValue((-6.1990 + 0.0539 * patient.getHeight()) + patient.getAge() * 0.0749);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.6221345);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.9861);
                }

                if (patient.getAge() >= 25 && patient.getAge() < 70) {
                    // For height 175 and age 40: -4.5175 + 10.1325 = 5.615, minus 40 × 0.0363 =
                    // 1.452, gives 4.163. Men from 70 use this same line, with LLN offset
                    // 1.7807125 = 1.645 × 1.0825.
                    spiroParameter.setPredictedValue((-4.5175 + 0.0579 * patient.getHeight()) - patient.getAge() * 0.0363);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.7807125000000001);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 1.0825);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((-4.5175 + 0.0579 * patient.getHeight()) - patient.getAge() * 0.0363);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.7807125000000001);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 1.0825);
                }

                break;
            }
            case FEMALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 11) {
                    // Girl's FEF25–75 at height 130: -0.8119 + 2.86 = 2.0481. The offset 1.080436
                    // is 1.645 × 0.6568.
                    spiroParameter.setPredictedValue(-0.8119 + 0.0220 * patient.getHeight());
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.0804360000000002);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.6568);
                }

                if (patient.getAge() >= 11 && patient.getAge() < 20) {
                    // For height 160 and age 15: -2.8007 + 4.464 = 1.6633, plus 15 × 0.1275 =
                    // 1.9125, gives 3.5758. The offset 1.4234185 is 1.645 × 0.8653.
                    spiroParameter.setPredictedValue((-2.8007 + 0.0279 * patient.getHeight()) + patient.getAge() * 0.1275);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.4234185);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.8653);
                }

                if (patient.getAge() >= 20 && patient.getAge() < 70) {
                    // For height 160 and age 40: -0.4057 + 4.8 = 4.3943, minus 40 × 0.0309 =
                    // 1.236, gives 3.1583. The offset 1.4046655 is 1.645 × 0.8539.
                    spiroParameter.setPredictedValue((-0.4057 + 0.0300 * patient.getHeight()) - patient.getAge() * 0.0309);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.4046655);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.8539);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    // Age alone again for women from 70. At age 75: 6.371 - 4.6125 = 1.7585. The
                    // offset 1.186045 is 1.645 × 0.721.
                    spiroParameter.setPredictedValue(6.3710 - patient.getAge() * 0.0615);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.186045);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.7210);
                }

                break;
            }
        }

        spiroParameter.setParameterName("FEF2575");
    }

    //FEV1/FVC
    public void fEV1_FVC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        // The intercepts sit near 100 and the results come out in the 70s to 90s, on the same
        // scale as the ratios that fEV1_FEV6 and fEV3_FVC build by multiplying by 100. Height
        // lowers the value in every band of this method.
        switch (patient.getGender()) {
            case MALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 12) {
                    // Shared by boys under 12 and from 12 to 25. For height 140 and age 10: 102.96
                    // - 12.068 = 90.892, minus 1.08, gives 89.812. The offset 10.641176 is 1.645 ×
                    // 6.4688.
                    spiroParameter.setPredictedValue((102.96 - 0.0862 * patient.getHeight()) - patient.getAge() * 0.1080);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 10.641176);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 6.4688);
                }

                if (patient.getAge() >= 12 && patient.getAge() < 25) {
                    spiroParameter.setPredictedValue((102.96 - 0.0862 * patient.getHeight()) - patient.getAge() * 0.1080);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 10.641176);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 6.4688);
                }

                if (patient.getAge() >= 25 && patient.getAge() < 70) {
                    // For height 175 and age 40: 108.806 - 21.0175 = 87.7885, minus 40 × 0.1253 =
                    // 5.012, gives 82.7765. Its LLN is 82.7765 - 10.1711995 ≈ 72.61, with the
                    // offset equal to 1.645 × 6.1831.
                    spiroParameter.setPredictedValue((108.806 - 0.1201 * patient.getHeight()) - patient.getAge() * 0.1253);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 10.1711995);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 6.1831);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((108.806 - 0.1201 * patient.getHeight()) - patient.getAge() * 0.1253);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 10.1711995);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 6.1831);
                }

                break;
            }
            case FEMALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 11) {
                    // Girls under 20 share one equation in which age raises the value. For height
                    // 150 and age 14: 126.444 - 48.42 = 78.024, plus 14 × 0.98022 = 13.72308,
                    // gives 91.74708. The offset 11.368924 is 1.645 × 6.9112.
                    spiroParameter.setPredictedValue((126.4440 - 0.3228 * patient.getHeight()) + patient.getAge() * 0.98022);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 11.368924);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 6.9112);
                }

                if (patient.getAge() >= 11 && patient.getAge() < 20) {
                    spiroParameter.setPredictedValue((126.4440 - 0.3228 * patient.getHeight()) + patient.getAge() * 0.98022);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 11.368924);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 6.9112);
                }

                if (patient.getAge() >= 20 && patient.getAge() < 70) {
                    // For height 160 and age 40: 130.953 - 38.3792 = 92.5738, minus 7.964, gives
                    // 84.6098. The offset 11.594618 is 1.645 × 7.0484.
                    spiroParameter.setPredictedValue((130.9530 - 0.23987 * patient.getHeight()) - patient.getAge() * 0.1991);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 11.594618);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 7.0484);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    // Women from 70 get their own coefficients but keep the 20–70 LLN offset and
                    // divisor. For height 160 and age 75: 114.715 - 27.056 = 87.659, minus 75 ×
                    // 0.13049 = 9.78675, gives about 77.872.
                    spiroParameter.setPredictedValue((114.715 - 0.1691 * patient.getHeight()) - patient.getAge() * 0.13049);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 11.594618);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 7.0484);
                }

                break;
            }
        }

        spiroParameter.setParameterName("FEV1/FVC");
    }

    //FEV6
    public void fEV6(Patient patient, SpiroParameter spiroParameter) throws Exception {
        // Equations, offsets and divisors match fVC band for band; only the stored name differs. A
        // change to the FVC numbers has to be copied here to keep the two in step.
        switch (patient.getGender()) {
            case MALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 12) {
                    spiroParameter.setPredictedValue(-3.3756 + 0.0409 * patient.getHeight());
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.580685);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.353);
                }

                if (patient.getAge() >= 12 && patient.getAge() < 25) {
                    spiroParameter.setPredictedValue((-6.8865 + 0.0590 * patient.getHeight()) + patient.getAge() * 0.0739);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.774466);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.4708);
                }

                if (patient.getAge() >= 25 && patient.getAge() < 70) {
                    spiroParameter.setPredictedValue((-8.7818 + 0.0844 * patient.getHeight()) - patient.getAge() * 0.0298);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.050168);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.6384);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((-8.7818 + 0.0844 * patient.getHeight()) - patient.getAge() * 0.0298);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.050168);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.6384);
                }

                break;
            }
            case FEMALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 11) {
                    spiroParameter.setPredictedValue((-3.7486 + 0.0430 * patient.getHeight()));
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.613256);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.3728);
                }

                if (patient.getAge() >= 11 && patient.getAge() < 20) {
                    spiroParameter.setPredictedValue((-4.4470 + 0.0416 * patient.getHeight()) + patient.getAge() * 0.0699);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.8180585);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.4973);
                }

                if (patient.getAge() >= 20 && patient.getAge() < 70) {
                    spiroParameter.setPredictedValue((-3.1947 + 0.0444 * patient.getHeight()) - patient.getAge() * 0.0169);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.7946995);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.4831);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    // Women from 70 use the same coefficients as fVC's 70–99 branch: at height 160
                    // and age 75 the value is 2.5991, as in fVC.
                    spiroParameter.setPredictedValue((-0.1889 + 0.0313 * patient.getHeight()) - patient.getAge() * 0.0296);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.9450525000000001);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.5745);
                }

                break;
            }
        }

        spiroParameter.setParameterName("FEV6");
    }

    //FEV3
    public void fEV3(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 12) {
                    // Shared by boys under 12 and from 12 to 25, with terms in age-first order.
                    // For height 140 and age 10: 0.66 + 7.2758 - 5.531 = 2.4048. The offset
                    // 0.968905 is 1.645 × 0.589.
                    spiroParameter.setPredictedValue(patient.getAge() * 0.0660 + 0.05197 * patient.getHeight() - 5.5310);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.9689049999999999);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.5890);
                }

                if (patient.getAge() >= 12 && patient.getAge() < 25) {
                    spiroParameter.setPredictedValue(patient.getAge() * 0.0660 + 0.05197 * patient.getHeight() - 5.5310);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.9689049999999999);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.5890);
                }

                if (patient.getAge() >= 25 && patient.getAge() < 70) {
                    // Age enters with a negative coefficient written as "age × -0.0310". For
                    // height 175 and age 40: -1.24 + 11.02325 - 5.245 = 4.53825, with LLN 4.53825
                    // - 0.945875 = 3.592375. The offset is 1.645 × 0.575.
                    spiroParameter.setPredictedValue(patient.getAge() * -0.0310 + 0.06299 * patient.getHeight() - 5.245);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.9458749999999999);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.5750);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue(patient.getAge() * -0.0310 + 0.06299 * patient.getHeight() - 5.245);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.9458749999999999);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.5750);
                }

                break;
            }
            case FEMALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 11) {
                    // 95 percent of the girl's FVC equation; the product stays in double
                    // arithmetic, so 95 / 100 does not truncate. At height 130: 1.8414 × 0.95 =
                    // 1.74933.
                    spiroParameter.setPredictedValue(((0.0430 * patient.getHeight() - 3.7486)) * 95 / 100);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.838950);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.5100);
                }

                if (patient.getAge() >= 11 && patient.getAge() < 20) {
                    // For height 160 and age 15: 5.28 + 1.29 - 3.417 = 3.153. This band reuses the
                    // under-11 LLN offset 0.83895 (1.645 × 0.51) and divisor.
                    spiroParameter.setPredictedValue(((0.0330 * patient.getHeight()) + (0.0860 * patient.getAge())) - 3.4170);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.838950);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.5100);
                }

                if (patient.getAge() >= 20 && patient.getAge() < 70) {
                    // For height 160 and age 40: -0.92 + 5.6 - 1.633 = 3.047. The offset 0.81592
                    // is 1.645 × 0.496, and the 70–99 branch keeps both.
                    spiroParameter.setPredictedValue(patient.getAge() * -0.0230 + 0.0350 * patient.getHeight() - 1.6330);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.815920);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.4960);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    // The same three terms as the 20–70 branch in another order, so results match:
                    // at height 160 and age 75 the value is 5.6 - 1.633 - 1.725 = 2.242.
                    spiroParameter.setPredictedValue(0.0350 * patient.getHeight() - 1.6330 - patient.getAge() * 0.0230);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.815920);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.4960);
                }

                break;
            }
        }

        spiroParameter.setParameterName("FEV3");
    }

    //FEV1/FEV6
    public void fEV1_FEV6(Patient patient, SpiroParameter spiroParameter) throws Exception {
        // Builds the ratio from the FEV1 and FVC equations of the matching band instead of
        // separate ratio coefficients, then corrects it. No LLN or z-score is written, so those
        // fields keep their previous values.
        switch (patient.getGender()) {
            case MALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 12) {
                    // Each equation result goes through the inherited round with argument 2 before
                    // dividing, and the numerator is multiplied by 100 after rounding. For a boy
                    // of height 130: 1.7098 and 1.9414 before round, a ratio × 100 of about 88.07.
                    spiroParameter.setPredictedValue((round(-2.8142 + 0.0348 * patient.getHeight(), 2) * 100) / round(-3.3756 + 0.0409 * patient.getHeight(), 2));
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }

                if (patient.getAge() >= 12 && patient.getAge() < 25) {
                    // Adolescent FEV1 over adolescent FVC, with the same coefficients as fEV1 and
                    // fVC for ages 12 to 25. Height 170 and age 18 give 3.8497 and 4.4737, a ratio
                    // × 100 of about 86.05 before round.
                    spiroParameter.setPredictedValue((round((-6.1181 + 0.0519 * patient.getHeight()) + patient.getAge() * 0.0636, 2) * 100) / round((-6.8865 + 0.0590 * patient.getHeight()) + patient.getAge() * 0.0739, 2));
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }

                if (patient.getAge() >= 25 && patient.getAge() < 70) {
                    // For height 175 and age 40, the FEV1 equation gives 3.9548 and the FVC
                    // equation 4.7962 before round; 395.48 / 4.7962 ≈ 82.46. The 70–99 branch uses
                    // the same pair.
                    spiroParameter.setPredictedValue((round((-6.5147 + 0.0665 * patient.getHeight()) - patient.getAge() * 0.0292, 2) * 100) / round((-8.7818 + 0.0844 * patient.getHeight()) - patient.getAge() * 0.0298, 2));
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((round((-6.5147 + 0.0665 * patient.getHeight()) - patient.getAge() * 0.0292, 2) * 100) / round((-8.7818 + 0.0844 * patient.getHeight()) - patient.getAge() * 0.0298, 2));
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }

                break;
            }
            case FEMALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 11) {
                    // For a girl of height 130, the FEV1 and FVC equations give 1.6102 and 1.8414,
                    // a ratio × 100 of about 87.44 before round.
                    spiroParameter.setPredictedValue((round((-2.7578 + 0.0336 * patient.getHeight()), 2) * 100) / round((-3.7486 + 0.0430 * patient.getHeight()), 2));
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }

                if (patient.getAge() >= 11 && patient.getAge() < 20) {
                    spiroParameter.setPredictedValue((round((-3.7622 + 0.0351 * patient.getHeight()) + patient.getAge() * 0.0694, 2) * 100) / round((-4.4470 + 0.0416 * patient.getHeight()) + patient.getAge() * 0.0699, 2));
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }

                if (patient.getAge() >= 20 && patient.getAge() < 70) {
                    // For height 160 and age 40, the female FEV1 and FVC equations give 2.731 and
                    // 3.2333, about 84.46 before round.
                    spiroParameter.setPredictedValue((round((-1.8210 + 0.0332 * patient.getHeight()) - patient.getAge() * 0.0190, 2) * 100) / round((-3.1947 + 0.0444 * patient.getHeight()) - patient.getAge() * 0.0169, 2));
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    // Pairs the 70–99 female FEV1 and FVC equations. At height 160 and age 75 they
                    // give 1.9645 and 2.5991, about 75.58 before round.
                    spiroParameter.setPredictedValue((round((2.6540 + 0.0143 * patient.getHeight()) - patient.getAge() * 0.0397, 2) * 100) / round((-0.1889 + 0.0313 * patient.getHeight()) - patient.getAge() * 0.0296, 2));
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }

                break;
            }
        }

        spiroParameter.setParameterName("FEV1/FEV6");
    }

    //FEF25
    public void fEF25(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 12) {
                    // Boy's FEF25 at height 130: -6.822 + 10.1543 = 3.3323.
                    spiroParameter.setPredictedValue((-6.8220 + 0.07811 * patient.getHeight()));
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }

                if (patient.getAge() >= 12 && patient.getAge() < 25) {
                    // For height 170 and age 18: -7.054 + 11.9 = 4.846, plus 18 × 0.147 = 2.646,
                    // gives 7.492. Its LLN is 7.492 - 2.51685 = 4.97515, with 2.51685 = 1.645 ×
                    // 1.53.
                    spiroParameter.setPredictedValue((-7.0540 + 0.0700 * patient.getHeight()) + patient.getAge() * 0.1470);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 2.5168500000000003);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 1.530);
                }

                if (patient.getAge() >= 25 && patient.getAge() < 70) {
                    // For height 175 and age 40: -5.618 + 15.4 = 9.782, minus 1.4, gives 8.382.
                    // The offset 3.30974 is 1.645 × 2.012, and men from 70 repeat this branch.
                    spiroParameter.setPredictedValue((-5.6180 + 0.0880 * patient.getHeight()) - patient.getAge() * 0.0350);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 3.309740);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 2.012);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((-5.6180 + 0.0880 * patient.getHeight()) - patient.getAge() * 0.0350);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 3.309740);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 2.012);
                }

                break;
            }
            case FEMALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 11) {
                    // Girls under 20 share one equation. For height 150 and age 14: -3.365 + 6.6 =
                    // 3.235, plus 2.016, gives 5.251. The offset 2.12205 is 1.645 × 1.29.
                    spiroParameter.setPredictedValue((-3.3650 + 0.0440 * patient.getHeight()) + patient.getAge() * 0.1440);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 2.122050);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 1.290);
                }

                if (patient.getAge() >= 11 && patient.getAge() < 20) {
                    spiroParameter.setPredictedValue((-3.3650 + 0.0440 * patient.getHeight()) + patient.getAge() * 0.1440);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 2.122050);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 1.290);
                }

                if (patient.getAge() >= 20 && patient.getAge() < 70) {
                    // Women from 20 to 99 share this equation and reuse the male 12–25 spread,
                    // 1.53 with offset 2.51685. For height 160 and age 40: -0.132 + 6.88 = 6.748,
                    // minus 1.0, gives 5.748.
                    spiroParameter.setPredictedValue((-0.1320 + 0.0430 * patient.getHeight()) - patient.getAge() * 0.0250);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 2.5168500000000003);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 1.530);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((-0.1320 + 0.0430 * patient.getHeight()) - patient.getAge() * 0.0250);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 2.5168500000000003);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 1.530);
                }

                break;
            }
        }

        spiroParameter.setParameterName("FEF25");
    }

    //FEF50
    public void fEF50(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 12) {
                    // Boy's FEF50 at height 130: -2.5454 + 4.914 = 2.3686. The offset 1.075501 is
                    // 1.645 × 0.6538.
                    spiroParameter.setPredictedValue(-2.5454 + 0.0378 * patient.getHeight());
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.0755010);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.6538);
                }

                if (patient.getAge() >= 12 && patient.getAge() < 25) {
                    // For height 170 and age 18: -6.3851 + 9.231 = 2.8459, plus 18 × 0.115 = 2.07,
                    // gives 4.9159. The offset 1.841742 is 1.645 × 1.1196.
                    spiroParameter.setPredictedValue((-6.3851 + 0.0543 * patient.getHeight()) + patient.getAge() * 0.115);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.8417420);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 1.1196);
                }

                if (patient.getAge() >= 25 && patient.getAge() < 70) {
                    // For height 175 and age 40: -5.5409 + 11.97 = 6.4291, minus 1.464, gives
                    // 4.9651. The offset 2.1245175 is 1.645 × 1.2915; the 70–99 branch repeats all
                    // of it.
                    spiroParameter.setPredictedValue((-5.5409 + 0.0684 * patient.getHeight()) - patient.getAge() * 0.0366);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 2.1245175);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 1.2915);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((-5.5409 + 0.0684 * patient.getHeight()) - patient.getAge() * 0.0366);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 2.1245175);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 1.2915);
                }

                break;
            }
            case FEMALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 11) {
                    // The girl's FEF50 depends on age only, with no height term. At age 8: 0.7362
                    // + 1.4768 = 2.213. The offset 1.1003405 is 1.645 × 0.6689.
                    spiroParameter.setPredictedValue(0.7362 + 0.1846 * patient.getAge());
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.1003405000000002);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.6689);
                }

                if (patient.getAge() >= 11 && patient.getAge() < 20) {
                    // For height 160 and age 15: -2.304 + 4.608 = 2.304, plus 15 × 0.1111 =
                    // 1.6665, gives 3.9705. The offset 1.5767325 is 1.645 × 0.9585.
                    spiroParameter.setPredictedValue((-2.3040 + 0.0288 * patient.getHeight()) + patient.getAge() * 0.1111);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.5767325);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.9585);
                }

                if (patient.getAge() >= 20 && patient.getAge() < 70) {
                    // For height 160 and age 40: -0.4371 + 5.136 = 4.6989, minus 0.96, gives
                    // 3.7389. The offset 1.608481 is 1.645 × 0.9778.
                    spiroParameter.setPredictedValue((-0.4371 + 0.0321 * patient.getHeight()) - patient.getAge() * 0.0240);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.608481);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.9778);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    // Large intercept, small height weight and steep age slope. For height 160 and
                    // age 75: 6.24 + 1.888 = 8.128, minus 5.6625, gives 2.4655. The offset
                    // 1.2451005 is 1.645 × 0.7569.
                    spiroParameter.setPredictedValue((6.2400 + 0.0118 * patient.getHeight()) - patient.getAge() * 0.0755);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.2451005);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.7569);
                }

                break;
            }
        }

        spiroParameter.setParameterName("FEF50");
    }

    //FIVC
    public void fIVC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        // Repeats fVC's equations, offsets and divisors in every band and differs only in the name
        // written at the end.
        switch (patient.getGender()) {
            case MALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 12) {
                    spiroParameter.setPredictedValue(-3.3756 + 0.0409 * patient.getHeight());
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.580685);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.353);
                }

                if (patient.getAge() >= 12 && patient.getAge() < 25) {
                    spiroParameter.setPredictedValue((-6.8865 + 0.0590 * patient.getHeight()) + patient.getAge() * 0.0739);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.774466);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.4708);
                }

                if (patient.getAge() >= 25 && patient.getAge() < 70) {
                    spiroParameter.setPredictedValue((-8.7818 + 0.0844 * patient.getHeight()) - patient.getAge() * 0.0298);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.050168);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.6384);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((-8.7818 + 0.0844 * patient.getHeight()) - patient.getAge() * 0.0298);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.050168);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.6384);
                }

                break;
            }
            case FEMALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 11) {
                    spiroParameter.setPredictedValue((-3.7486 + 0.0430 * patient.getHeight()));
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.613256);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.3728);
                }

                if (patient.getAge() >= 11 && patient.getAge() < 20) {
                    spiroParameter.setPredictedValue((-4.4470 + 0.0416 * patient.getHeight()) + patient.getAge() * 0.0699);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.8180585);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.4973);
                }

                if (patient.getAge() >= 20 && patient.getAge() < 70) {
                    spiroParameter.setPredictedValue((-3.1947 + 0.0444 * patient.getHeight()) - patient.getAge() * 0.0169);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.7946995);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.4831);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((-0.1889 + 0.0313 * patient.getHeight()) - patient.getAge() * 0.0296);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.9450525000000001);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.5745);
                }

                break;
            }
        }

        spiroParameter.setParameterName("FIVC");
    }

    //FIV1
    public void fIV1(Patient patient, SpiroParameter spiroParameter) throws Exception {
        // Repeats fEV1's equations, offsets and divisors band for band; only the stored name
        // differs.
        switch (patient.getGender()) {
            case MALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 12) {
                    spiroParameter.setPredictedValue(-2.8142 + 0.0348 * patient.getHeight());
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.44974299999999995);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.2734);
                }

                if (patient.getAge() >= 12 && patient.getAge() < 25) {
                    spiroParameter.setPredictedValue((-6.1181 + 0.0519 * patient.getHeight()) + patient.getAge() * 0.0636);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.733341);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.4458);
                }

                if (patient.getAge() >= 25 && patient.getAge() < 70) {
                    spiroParameter.setPredictedValue((-6.5147 + 0.0665 * patient.getHeight()) - patient.getAge() * 0.0292);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.8621445);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.5241);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((-6.5147 + 0.0665 * patient.getHeight()) - patient.getAge() * 0.0292);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.8621445);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.5241);
                }

                break;
            }
            case FEMALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 11) {
                    spiroParameter.setPredictedValue((-2.7578 + 0.0336 * patient.getHeight()));
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.4436565);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.2697);
                }

                if (patient.getAge() >= 11 && patient.getAge() < 20) {
                    spiroParameter.setPredictedValue((-3.7622 + 0.0351 * patient.getHeight()) + patient.getAge() * 0.0694);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.6946835);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.4223);
                }

                if (patient.getAge() >= 20 && patient.getAge() < 70) {
                    spiroParameter.setPredictedValue((-1.8210 + 0.0332 * patient.getHeight()) - patient.getAge() * 0.0190);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.6420435);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.3903);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((2.6540 + 0.0143 * patient.getHeight()) - patient.getAge() * 0.0397);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.618191);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.3758);
                }

                break;
            }
        }

        spiroParameter.setParameterName("FIV1");
    }

    //FIV1/FIVC
    public void fIV1_FIVC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        // Copies fEV1_FVC band for band; the 0.108 and 11.594618 written with other trailing zeros
        // are the same numbers.
        switch (patient.getGender()) {
            case MALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 12) {
                    spiroParameter.setPredictedValue((102.96 - 0.0862 * patient.getHeight()) - patient.getAge() * 0.108);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 10.641176);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 6.4688);
                }

                if (patient.getAge() >= 12 && patient.getAge() < 25) {
                    spiroParameter.setPredictedValue((102.96 - 0.0862 * patient.getHeight()) - patient.getAge() * 0.108);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 10.641176);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 6.4688);
                }

                if (patient.getAge() >= 25 && patient.getAge() < 70) {
                    spiroParameter.setPredictedValue((108.806 - 0.1201 * patient.getHeight()) - patient.getAge() * 0.1253);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 10.1711995);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 6.1831);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((108.806 - 0.1201 * patient.getHeight()) - patient.getAge() * 0.1253);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 10.1711995);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 6.1831);
                }

                break;
            }
            case FEMALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 11) {
                    spiroParameter.setPredictedValue((126.4440 - 0.3228 * patient.getHeight()) + patient.getAge() * 0.98022);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 11.368924);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 6.9112);
                }

                if (patient.getAge() >= 11 && patient.getAge() < 20) {
                    spiroParameter.setPredictedValue((126.4440 - 0.3228 * patient.getHeight()) + patient.getAge() * 0.98022);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 11.368924);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 6.9112);
                }

                if (patient.getAge() >= 20 && patient.getAge() < 70) {
                    spiroParameter.setPredictedValue((130.9530 - 0.23987 * patient.getHeight()) - patient.getAge() * 0.1991);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 11.5946180);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 7.0484);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((114.715 - 0.1691 * patient.getHeight()) - patient.getAge() * 0.13049);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 11.59461800);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 7.0484);
                }

                break;
            }
        }

        spiroParameter.setParameterName("FIV1/FIVC");
    }

    //PIF
    public void pIF(Patient patient, SpiroParameter spiroParameter) throws Exception {
        // Copies pEF band for band, including the shared under-12 and 12–25 equation for boys;
        // only the name differs.
        switch (patient.getGender()) {
            case MALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 12) {
                    spiroParameter.setPredictedValue((-8.0600 + 0.0780 * patient.getHeight()) + patient.getAge() * 0.1660);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 2.719185);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 1.653);
                }

                if (patient.getAge() >= 12 && patient.getAge() < 25) {
                    spiroParameter.setPredictedValue((-8.0600 + 0.0780 * patient.getHeight()) + patient.getAge() * 0.1660);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 2.719185);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 1.653);
                }

                if (patient.getAge() >= 25 && patient.getAge() < 70) {
                    spiroParameter.setPredictedValue((-5.9930 + 0.0940 * patient.getHeight()) - patient.getAge() * 0.0350);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 3.418310);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 2.078);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((-5.9930 + 0.0940 * patient.getHeight()) - patient.getAge() * 0.0350);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 3.418310);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 2.078);
                }

                break;
            }
            case FEMALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 11) {
                    spiroParameter.setPredictedValue((-3.9160 + 0.0490 * patient.getHeight()) + patient.getAge() * 0.1570);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 2.202655);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 1.339);
                }

                if (patient.getAge() >= 11 && patient.getAge() < 20) {
                    spiroParameter.setPredictedValue((-3.9160 + 0.0490 * patient.getHeight()) + patient.getAge() * 0.1570);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 2.202655);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 1.339);
                }

                if (patient.getAge() >= 20 && patient.getAge() < 70) {
                    spiroParameter.setPredictedValue((-0.7350 + 0.0490 * patient.getHeight()) - patient.getAge() * 0.0250);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 2.640225);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 1.605);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((-0.735 + 0.0490 * patient.getHeight()) - patient.getAge() * 0.0250);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 2.640225);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 1.605);
                }

                break;
            }
        }

        spiroParameter.setParameterName("PIF");
    }

    //FEV1/VC
    public void fEV1_VC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        // Another copy of the fEV1_FVC coefficients, LLN offsets and divisors, stored under the
        // name FEV1/VC.
        switch (patient.getGender()) {
            case MALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 12) {
                    spiroParameter.setPredictedValue((102.96 - 0.0862 * patient.getHeight()) - patient.getAge() * 0.108);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 10.641176);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 6.4688);
                }

                if (patient.getAge() >= 12 && patient.getAge() < 25) {
                    spiroParameter.setPredictedValue((102.96 - 0.0862 * patient.getHeight()) - patient.getAge() * 0.108);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 10.641176);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 6.4688);
                }

                if (patient.getAge() >= 25 && patient.getAge() < 70) {
                    spiroParameter.setPredictedValue((108.806 - 0.1201 * patient.getHeight()) - patient.getAge() * 0.1253);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 10.1711995);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 6.1831);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((108.806 - 0.1201 * patient.getHeight()) - patient.getAge() * 0.1253);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 10.1711995);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 6.1831);
                }

                break;
            }
            case FEMALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 11) {
                    spiroParameter.setPredictedValue((126.4440 - 0.3228 * patient.getHeight()) + patient.getAge() * 0.98022);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 11.368924);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 6.9112);
                }

                if (patient.getAge() >= 11 && patient.getAge() < 20) {
                    spiroParameter.setPredictedValue((126.4440 - 0.3228 * patient.getHeight()) + patient.getAge() * 0.98022);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 11.368924);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 6.9112);
                }

                if (patient.getAge() >= 20 && patient.getAge() < 70) {
                    spiroParameter.setPredictedValue((130.9530 - 0.23987 * patient.getHeight()) - patient.getAge() * 0.1991);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 11.5946180);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 7.0484);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((114.715 - 0.1691 * patient.getHeight()) - patient.getAge() * 0.13049);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 11.59461800);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 7.0484);
                }

                break;
            }
        }

        spiroParameter.setParameterName("FEV1/VC");
    }

    //FEV3/FVC
    public void fEV3_FVC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        // Divides an FEV3-style equation by an FVC-style one and multiplies by 100. Unlike
        // fEV1_FEV6, nothing is rounded before dividing, and no LLN or z-score is written.
        switch (patient.getGender()) {
            case MALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 12) {
                    // The numerator is the boy's FEV3 equation and the denominator the boy's FVC
                    // equation. For height 130 and age 10: 0.66 + 6.7561 - 5.531 = 1.8851, over
                    // 1.9414, gives about 97.10.
                    spiroParameter.setPredictedValue((patient.getAge() * 0.0660 + 0.05197 * patient.getHeight() - 5.5310) / (-3.3756 + 0.0409 * patient.getHeight()) * 100);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }

                if (patient.getAge() >= 12 && patient.getAge() < 25) {
                    // For height 170 and age 18, the numerator is 4.4919 and the denominator
                    // 4.4737, so the result is about 100.41. Values above 100 are possible here.
                    spiroParameter.setPredictedValue((patient.getAge() * 0.0660 + 0.05197 * patient.getHeight() - 5.5310) / ((-6.8865 + 0.0590 * patient.getHeight()) + patient.getAge() * 0.0739) * 100);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }

                if (patient.getAge() >= 25 && patient.getAge() < 70) {
                    // The denominator here is its own height-and-age line. For height 175 and age
                    // 40: the numerator is 4.53825 and the denominator -4.65 + 10.5 - 0.856 =
                    // 4.994, giving about 90.87.
                    spiroParameter.setPredictedValue((patient.getAge() * -0.0310 + 0.06299 * patient.getHeight() - 5.2450) / (-4.65 + 0.0600 * patient.getHeight() - patient.getAge() * 0.0214) * 100);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    // For men from 70 the denominator is the adult FVC equation. At height 175 and
                    // age 75: 3.45325 / 3.7532 ≈ 0.9201, so about 92.01.
                    spiroParameter.setPredictedValue((patient.getAge() * -0.0310 + 0.06299 * patient.getHeight() - 5.2450) / ((-8.7818 + 0.0844 * patient.getHeight()) - patient.getAge() * 0.0298) * 100);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }

                break;
            }
            case FEMALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 11) {
                    // The numerator carries an age term. For a girl of height 130 and age 8: 0.688
                    // + 4.29 - 3.417 = 1.561, over 1.8414, gives about 84.77.
                    spiroParameter.setPredictedValue((patient.getAge() * 0.0860 + 0.0330 * patient.getHeight() - 3.4170) / ((0.0430 * patient.getHeight() - 3.7486) ) * 100);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }

                if (patient.getAge() >= 11 && patient.getAge() < 20) {
                    // Numerator and denominator both grow with age. For height 160 and age 15:
                    // 3.153 over 3.2575 gives about 96.79.
                    spiroParameter.setPredictedValue((patient.getAge() * 0.0860 + 0.0330 * patient.getHeight() - 3.4170) / ((-4.4470 + 0.0416 * patient.getHeight()) + patient.getAge() * 0.0699) * 100);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }

                if (patient.getAge() >= 20 && patient.getAge() < 70) {
                    // The denominator is its own line, -3.59 + 0.0491 × height - 0.0216 × age. At
                    // height 160 and age 40: 3.047 / 3.402 ≈ 0.8957, so about 89.57.
                    spiroParameter.setPredictedValue((patient.getAge() * -0.0230 + 0.0350 * patient.getHeight() - 1.6330) / ((-3.5900 + 0.0491 * patient.getHeight()) - patient.getAge() * 0.0216) * 100);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    // The denominator is the 70–99 female FVC equation. At height 160 and age 75:
                    // 2.242 / 2.5991 ≈ 86.26.
                    spiroParameter.setPredictedValue((0.0350 * patient.getHeight() - 1.6330 - patient.getAge() * 0.0230) / ((-0.1889 + 0.0313 * patient.getHeight()) - patient.getAge() * 0.0296) * 100);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }

                break;
            }
        }

        spiroParameter.setParameterName("FEV3/FVC");
    }

    //EVC
    public void eVC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        // Repeats fVC band for band under the name EVC.
        switch (patient.getGender()) {
            case MALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 12) {
                    spiroParameter.setPredictedValue(-3.3756 + 0.0409 * patient.getHeight());
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.580685);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.353);
                }

                if (patient.getAge() >= 12 && patient.getAge() < 25) {
                    spiroParameter.setPredictedValue((-6.8865 + 0.0590 * patient.getHeight()) + patient.getAge() * 0.0739);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.774466);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.4708);
                }

                if (patient.getAge() >= 25 && patient.getAge() < 70) {
                    spiroParameter.setPredictedValue((-8.7818 + 0.0844 * patient.getHeight()) - patient.getAge() * 0.0298);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.050168);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.6384);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((-8.7818 + 0.0844 * patient.getHeight()) - patient.getAge() * 0.0298);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.050168);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.6384);
                }

                break;
            }
            case FEMALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 11) {
                    spiroParameter.setPredictedValue((-3.7486 + 0.0430 * patient.getHeight()));
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.613256);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.3728);
                }

                if (patient.getAge() >= 11 && patient.getAge() < 20) {
                    spiroParameter.setPredictedValue((-4.4470 + 0.0416 * patient.getHeight()) + patient.getAge() * 0.0699);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.8180585);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.4973);
                }

                if (patient.getAge() >= 20 && patient.getAge() < 70) {
                    spiroParameter.setPredictedValue((-3.1947 + 0.0444 * patient.getHeight()) - patient.getAge() * 0.0169);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.7946995);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.4831);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((-0.1889 + 0.0313 * patient.getHeight()) - patient.getAge() * 0.0296);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.9450525000000001);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.5745);
                }

                break;
            }
        }

        spiroParameter.setParameterName("EVC");
    }

    //IVC
    public void iVC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        // Repeats fVC band for band under the name IVC.
        switch (patient.getGender()) {
            case MALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 12) {
                    spiroParameter.setPredictedValue(-3.3756 + 0.0409 * patient.getHeight());
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.580685);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.353);
                }

                if (patient.getAge() >= 12 && patient.getAge() < 25) {
                    spiroParameter.setPredictedValue((-6.8865 + 0.0590 * patient.getHeight()) + patient.getAge() * 0.0739);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.774466);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.4708);
                }

                if (patient.getAge() >= 25 && patient.getAge() < 70) {
                    spiroParameter.setPredictedValue((-8.7818 + 0.0844 * patient.getHeight()) - patient.getAge() * 0.0298);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.050168);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.6384);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((-8.7818 + 0.0844 * patient.getHeight()) - patient.getAge() * 0.0298);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.050168);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.6384);
                }

                break;
            }
            case FEMALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 11) {
                    spiroParameter.setPredictedValue((-3.7486 + 0.0430 * patient.getHeight()));
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.613256);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.3728);
                }

                if (patient.getAge() >= 11 && patient.getAge() < 20) {
                    spiroParameter.setPredictedValue((-4.4470 + 0.0416 * patient.getHeight()) + patient.getAge() * 0.0699);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.8180585);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.4973);
                }

                if (patient.getAge() >= 20 && patient.getAge() < 70) {
                    spiroParameter.setPredictedValue((-3.1947 + 0.0444 * patient.getHeight()) - patient.getAge() * 0.0169);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.7946995);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.4831);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((-0.1889 + 0.0313 * patient.getHeight()) - patient.getAge() * 0.0296);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.9450525000000001);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.5745);
                }

                break;
            }
        }

        spiroParameter.setParameterName("IVC");
    }

    //IC
    public void iC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        // Predicted value only, with no LLN or z-score. For boys under 12 and for all girls, the
        // result is an FVC equation minus the matching ERV expression from eRV. Men from 12 use
        // their own straight lines.
        switch (patient.getGender()) {
            case MALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 12) {
                    // The subtracted bracket is the same power expression eRV uses for boys under
                    // 12. At height 130 it is about 1.1751 - 0.5763 ≈ 0.60, so IC ≈ 1.9414 - 0.60
                    // ≈ 1.34.
                    spiroParameter.setPredictedValue((-3.3756 + 0.0409 * patient.getHeight()) - (((Math.pow(patient.getHeight(), 3.298 )) / 7974482) - (Math.pow(patient.getHeight(), 3.099 ) / 6172840)));
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }

                if (patient.getAge() >= 12 && patient.getAge() < 25) {
                    // For height 170 and age 18: -4.4365 + 5.678 = 1.2415, plus 18 × 0.0856 =
                    // 1.5408, gives 2.7823.
                    spiroParameter.setPredictedValue((-4.4365 + 0.0334 * patient.getHeight()) + patient.getAge() * 0.0856);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }

                if (patient.getAge() >= 25 && patient.getAge() < 70) {
                    // For height 175 and age 40: -6.3318 + 10.29 = 3.9582, minus 0.724, gives
                    // 3.2342. The 70–99 branch is identical.
                    spiroParameter.setPredictedValue((-6.3318 + 0.0588 * patient.getHeight()) - patient.getAge() * 0.0181);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((-6.3318 + 0.0588 * patient.getHeight()) - patient.getAge() * 0.0181);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }

                break;
            }
            case FEMALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 11) {
                    // The girl's FVC equation plus 1.373 minus 0.01494 × height, which is FVC
                    // minus eRV's under-11 female line. At height 130: 1.8414 + 1.373 - 1.9422 =
                    // 1.2722.
                    spiroParameter.setPredictedValue((-3.7486 + 0.0430 * patient.getHeight()) + 1.373000 - (patient.getHeight() * 0.014940));
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }

                if (patient.getAge() >= 11 && patient.getAge() < 20) {
                    // The 11–20 female FVC equation minus eRV's female line, -0.761 + 0.01632 ×
                    // height - 0.017 × age. At height 160 and age 15: 3.2575 + 0.761 - 2.6112 +
                    // 0.255 = 1.6623.
                    spiroParameter.setPredictedValue(((-4.4470 + 0.0416 * patient.getHeight()) + patient.getAge() * 0.0699 ) + 0.761 - (patient.getHeight() * 0.016320) + (patient.getAge() * 0.017));
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }

                if (patient.getAge() >= 20 && patient.getAge() < 70) {
                    // Same subtraction with the 20–70 FVC equation. At height 160 and age 40:
                    // 3.2333 + 0.761 - 2.6112 + 0.68 = 2.0631.
                    spiroParameter.setPredictedValue((-3.1947 + 0.0444 * patient.getHeight()) - patient.getAge() * 0.0169 + 0.761 - (patient.getHeight() * 0.016320) + (patient.getAge() * 0.017));
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    // Same subtraction with the 70–99 FVC equation. At height 160 and age 75:
                    // 2.5991 + 0.761 - 2.6112 + 1.275 = 2.0239.
                    spiroParameter.setPredictedValue((-0.1889 + 0.0313 * patient.getHeight()) - patient.getAge() * 0.0296 + 0.761 - (patient.getHeight() * 0.016320) + (patient.getAge() * 0.017));
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }

                break;
            }
        }

        spiroParameter.setParameterName("IC");
    }

    //VC
    public void vC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        // Repeats fVC band for band under the name VC.
        switch (patient.getGender()) {
            case MALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 12) {
                    spiroParameter.setPredictedValue(-3.3756 + 0.0409 * patient.getHeight());
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.580685);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.353);
                }

                if (patient.getAge() >= 12 && patient.getAge() < 25) {
                    spiroParameter.setPredictedValue((-6.8865 + 0.0590 * patient.getHeight()) + patient.getAge() * 0.0739);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.774466);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.4708);
                }

                if (patient.getAge() >= 25 && patient.getAge() < 70) {
                    spiroParameter.setPredictedValue((-8.7818 + 0.0844 * patient.getHeight()) - patient.getAge() * 0.0298);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.050168);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.6384);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((-8.7818 + 0.0844 * patient.getHeight()) - patient.getAge() * 0.0298);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.050168);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.6384);
                }

                break;
            }
            case FEMALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 11) {
                    spiroParameter.setPredictedValue((-3.7486 + 0.0430 * patient.getHeight()));
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.613256);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.3728);
                }

                if (patient.getAge() >= 11 && patient.getAge() < 20) {
                    spiroParameter.setPredictedValue((-4.4470 + 0.0416 * patient.getHeight()) + patient.getAge() * 0.0699);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.8180585);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.4973);
                }

                if (patient.getAge() >= 20 && patient.getAge() < 70) {
                    spiroParameter.setPredictedValue((-3.1947 + 0.0444 * patient.getHeight()) - patient.getAge() * 0.0169);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.7946995);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.4831);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((-0.1889 + 0.0313 * patient.getHeight()) - patient.getAge() * 0.0296);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.9450525000000001);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.5745);
                }

                break;
            }
        }

        spiroParameter.setParameterName("VC");
    }

    //ERV
    public void eRV(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 12) {
                    // For boys under 12, ERV comes from two powers of height and not from age. At
                    // height 130 the terms are about 1.1751 and 0.5763, so the value is about
                    // 0.60. iC subtracts this same expression.
                    spiroParameter.setPredictedValue((Math.pow(patient.getHeight(), 3.298) / 7974482 - (Math.pow(patient.getHeight(), 3.099) / 6172840 )));
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }

                if (patient.getAge() >= 12 && patient.getAge() < 25) {
                    // One straight line covers men from 12 to 99; the three branches are
                    // identical. For height 175 and age 40: -2.45 + 4.48 = 2.03, minus 0.468,
                    // gives 1.562.
                    spiroParameter.setPredictedValue((-2.4500 + 0.0256 * patient.getHeight()) - patient.getAge() * 0.0117);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }

                if (patient.getAge() >= 25 && patient.getAge() < 70) {
                    spiroParameter.setPredictedValue((-2.4500 + 0.0256 * patient.getHeight()) - patient.getAge() * 0.0117);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((-2.4500 + 0.0256 * patient.getHeight()) - patient.getAge() * 0.0117);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }

                break;
            }
            case FEMALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 11) {
                    // Girl's ERV from height alone. At height 130: -1.373 + 1.9422 = 0.5692. iC
                    // uses the negation of this line.
                    spiroParameter.setPredictedValue(((-1.3730 + 0.0149400 * patient.getHeight())));
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }

                if (patient.getAge() >= 11 && patient.getAge() < 20) {
                    // Women from 11 to 99 share this line. For height 160 and age 40: -0.761 +
                    // 2.6112 = 1.8502, minus 0.68, gives 1.1702.
                    spiroParameter.setPredictedValue(((-0.7610 + 0.0163200 * patient.getHeight()) - patient.getAge() * 0.0170));
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }

                if (patient.getAge() >= 20 && patient.getAge() < 70) {
                    spiroParameter.setPredictedValue(((-0.7610 + 0.0163200 * patient.getHeight()) - patient.getAge() * 0.0170));
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue(((-0.7610 + 0.0163200 * patient.getHeight()) - patient.getAge() * 0.0170));
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }

                break;
            }
        }

        spiroParameter.setParameterName("ERV");
    }

    //MVV
    public void mVV(Patient patient, SpiroParameter spiroParameter) throws Exception {
        // Predicted value only, with no LLN or z-score. Results are tens to low hundreds, far
        // larger than the volume equations, and the same child line serves both genders.
        switch (patient.getGender()) {
            case MALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 12) {
                    // Height alone, shared by boys under 25 and girls under 20. At height 140: 1.5
                    // × 140 - 134 = 76. Below height 89.33 the value turns negative before
                    // correction.
                    spiroParameter.setPredictedValue((1.5000 * patient.getHeight()) - 134.0);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }

                if (patient.getAge() >= 12 && patient.getAge() < 25) {
                    spiroParameter.setPredictedValue((1.5000 * patient.getHeight()) - 134.0);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }

                if (patient.getAge() >= 25 && patient.getAge() < 70) {
                    // For height 175 and age 40: 1.1926 × 175 = 208.705, minus 37.948 = 170.757,
                    // minus 40 × 0.81621 = 32.6484, gives about 138.11.
                    spiroParameter.setPredictedValue((1.192600 * patient.getHeight()) - 37.948 - patient.getAge() * 0.816210);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((1.192600 * patient.getHeight()) - 37.948 - patient.getAge() * 0.816210);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }

                break;
            }
            case FEMALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 11) {
                    spiroParameter.setPredictedValue((1.5000 * patient.getHeight()) - 134.0);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }

                if (patient.getAge() >= 11 && patient.getAge() < 20) {
                    spiroParameter.setPredictedValue((1.5000 * patient.getHeight()) - 134.0);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }

                if (patient.getAge() >= 20 && patient.getAge() < 70) {
                    // For height 160 and age 40: 0.84188 × 160 = 134.7008, minus 4.869 = 129.8318,
                    // minus 40 × 0.68503 = 27.4012, gives about 102.43.
                    spiroParameter.setPredictedValue((0.8418800 * patient.getHeight()) - 4.869 - patient.getAge() * 0.685030);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((0.8418800 * patient.getHeight()) - 4.869 - patient.getAge() * 0.685030);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                }

                break;
            }
        }

        spiroParameter.setParameterName("MVV");
    }

    //PEF60
    public void pEF60(Patient patient, SpiroParameter spiroParameter) throws Exception {
        // Every number here is the pEF one scaled by 60. Equations, LLN offsets and z-score
        // divisors alike: 99.18 = 1.653 × 60 and 163.1511 = 2.719185 × 60. The 1.645 ratio between
        // offset and divisor holds in each band.
        switch (patient.getGender()) {
            case MALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 12) {
                    // The multiplication by 60 comes before the correction, so the correction
                    // receives the scaled value. For height 140 and age 10: 4.52 × 60 = 271.2.
                    spiroParameter.setPredictedValue(((-8.0600 + 0.0780 * patient.getHeight()) + patient.getAge() * 0.1660) * 60);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    // Offset 2.719185 × 60. With the value unchanged by correction, 271.2 gives an
                    // LLN of about 108.05.
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 163.15109999999999);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 99.18);
                }

                if (patient.getAge() >= 12 && patient.getAge() < 25) {
                    spiroParameter.setPredictedValue((( -8.0600 + 0.0780 * patient.getHeight()) + patient.getAge() * 0.1660) * 60);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 163.15109999999999);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 99.18);
                }

                if (patient.getAge() >= 25 && patient.getAge() < 70) {
                    // For height 175 and age 40: 9.057 × 60 = 543.42, with LLN 543.42 - 205.0986 =
                    // 338.3214. The divisor 124.68 is 2.078 × 60.
                    spiroParameter.setPredictedValue(((-5.9930 + 0.0940 * patient.getHeight()) - patient.getAge() * 0.0350)* 60);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 205.0986);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 124.67999999999999);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((( -5.9930 + 0.0940 * patient.getHeight()) - patient.getAge() * 0.0350)* 60);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 205.0986);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 124.67999999999999);
                }
                break;
            }
            case FEMALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 11) {
                    // For height 150 and age 14: 5.632 × 60 = 337.92. The offset 132.1593 and
                    // divisor 80.34 are pEF's 2.202655 and 1.339 scaled by 60.
                    spiroParameter.setPredictedValue(((-3.9160 + 0.0490 * patient.getHeight()) + patient.getAge() * 0.1570) * 60);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 132.1593);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 80.34);
                }

                if (patient.getAge() >= 11 && patient.getAge() < 20) {
                    spiroParameter.setPredictedValue(((-3.9160 + 0.0490 * patient.getHeight()) + patient.getAge() * 0.1570) * 60);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 132.1593);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 80.34);
                }

                if (patient.getAge() >= 20 && patient.getAge() < 70) {
                    // For height 160 and age 40: 6.105 × 60 = 366.3, with LLN 366.3 - 158.4135 =
                    // 207.8865. Here 158.4135 = 2.640225 × 60 and 96.3 = 1.605 × 60.
                    spiroParameter.setPredictedValue(((-0.7350 + 0.0490 * patient.getHeight()) - patient.getAge() * 0.0250) * 60);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 158.4135);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 96.3);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue(((-0.7350 + 0.0490 * patient.getHeight()) - patient.getAge() * 0.0250)* 60);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 158.4135);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 96.3);
                }
                break;
            }
        }

        // The name written is "PEF60", while the dispatch code was PEF_Lm.
        spiroParameter.setParameterName("PEF60");
    }

    //PIF60
    public void pIF60(Patient patient, SpiroParameter spiroParameter) throws Exception {
        // Identical to pEF60 band for band, including the 60× scaling; only the name "PIF60"
        // differs.
        switch (patient.getGender()) {
            case MALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 12) {
                    spiroParameter.setPredictedValue(((-8.0600 + 0.0780 * patient.getHeight()) + patient.getAge() * 0.1660) * 60);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 163.15109999999999);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 99.18);
                }

                if (patient.getAge() >= 12 && patient.getAge() < 25) {
                    spiroParameter.setPredictedValue(((-8.0600 + 0.0780 * patient.getHeight()) + patient.getAge() * 0.1660) * 60);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 163.15109999999999);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 99.18);
                }

                if (patient.getAge() >= 25 && patient.getAge() < 70) {
                    // For height 175 and age 40 this gives 543.42, the same as pEF60, so PIF60 and
                    // PEF60 predictions match for the same patient.
                    spiroParameter.setPredictedValue(((-5.9930 + 0.0940 * patient.getHeight()) - patient.getAge() * 0.0350) * 60);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 205.0986);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 124.67999999999999);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue(((-5.9930 + 0.0940 * patient.getHeight()) - patient.getAge() * 0.0350) * 60);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 205.0986);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 124.67999999999999);
                }
                break;
            }
            case FEMALE: {
                if (patient.getAge() >= 0 && patient.getAge() < 11) {
                    spiroParameter.setPredictedValue(((-3.9160 + 0.0490 * patient.getHeight()) + patient.getAge() * 0.1570) * 60);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 132.1593);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 80.34);
                }

                if (patient.getAge() >= 11 && patient.getAge() < 20) {
                    spiroParameter.setPredictedValue(((-3.9160 + 0.0490 * patient.getHeight()) + patient.getAge() * 0.1570) * 60);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 132.1593);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 80.34);
                }

                if (patient.getAge() >= 20 && patient.getAge() < 70) {
                    spiroParameter.setPredictedValue(((-0.7350 + 0.0490 * patient.getHeight()) - patient.getAge() * 0.0250) * 60);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 158.4135);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 96.3);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue(((-0.7350 + 0.0490 * patient.getHeight()) - patient.getAge() * 0.0250) * 60);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 158.4135);
                    if (spiroParameter.getMeasuredValue() > 0)
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 96.3);
                }
                break;
            }
        }

        spiroParameter.setParameterName("PIF60");
    }

    //ELA
    public void eLA(Patient patient, SpiroParameter spiroParameter) throws Exception {
        // ELA has ranges only from 12 for males and from 11 for females; younger patients get no
        // value. The input is the measured value, passed straight to ethnicGroupCorrectionELA, and
        // ethnicGroupCorrection is not applied. No LLN or z-score is set.
        switch (patient.getGender()) {
            case MALE: {
                // Solves the 12–25 male FEV1 line of fEV1 for age: (value + 6.1181 - 0.0519 ×
                // height) / 0.0636. If the corrected value is 3.5 at height 170: (3.5 + 6.1181 -
                // 8.823) / 0.0636 ≈ 12.50.
                if (patient.getAge() >= 12 && patient.getAge() < 25) {
                    spiroParameter.setPredictedValue((MIR_ATS_EthnicCorrection.ethnicGroupCorrectionELA(spiroParameter.getMeasuredValue(), patient) + 6.1181 - patient.getHeight() * 0.051900) / 0.063600);
                }

                if (patient.getAge() >= 25 && patient.getAge() < 70) {
                    // Solves the adult male FEV1 line for age. A lower measured value gives a
                    // higher result. If the corrected value is 3.5 at height 175: (-3.5 - 6.5147 +
                    // 11.6375) / 0.0292 ≈ 55.58.
                    spiroParameter.setPredictedValue((-MIR_ATS_EthnicCorrection.ethnicGroupCorrectionELA(spiroParameter.getMeasuredValue(), patient) - 6.5147 + patient.getHeight() * 0.066500) / 0.029200);
                }


                // Same inversion as 25–70, since fEV1 keeps one male equation from 25 to 99. The
                // band is chosen by the patient's real age, not by the result.
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue((-MIR_ATS_EthnicCorrection.ethnicGroupCorrectionELA(spiroParameter.getMeasuredValue(), patient) - 6.5147 + patient.getHeight() * 0.066500) / 0.029200);
                }

                break;
            }
            case FEMALE: {
                if (patient.getAge() >= 11 && patient.getAge() < 20) {
                    // Inverts the 11–20 female FEV1 line. If the corrected value is 2.9 at height
                    // 160: (2.9 + 3.7622 - 5.616) / 0.0694 ≈ 15.07.
                    spiroParameter.setPredictedValue((MIR_ATS_EthnicCorrection.ethnicGroupCorrectionELA(spiroParameter.getMeasuredValue(), patient) + 3.7622 - patient.getHeight() * 0.035100) / 0.069400);
                }

                if (patient.getAge() >= 20 && patient.getAge() < 70) {
                    // Inverts the 20–70 female FEV1 line. If the corrected value is 2.8 at height
                    // 160: (-2.8 - 1.821 + 5.312) / 0.019 ≈ 36.37.
                    spiroParameter.setPredictedValue((-MIR_ATS_EthnicCorrection.ethnicGroupCorrectionELA(spiroParameter.getMeasuredValue(), patient) - 1.821 + patient.getHeight() * 0.033200) / 0.019000);
                }


                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    // Inverts fEV1's own 70–99 female line, whose intercept is positive. If the
                    // corrected value is 1.8 at height 160: (2.654 + 2.288 - 1.8) / 0.0397 ≈
                    // 79.14.
                    spiroParameter.setPredictedValue((-MIR_ATS_EthnicCorrection.ethnicGroupCorrectionELA(spiroParameter.getMeasuredValue(), patient) + 2.654 + patient.getHeight() * 0.014300) / 0.039700);
                }
                break;
            }
        }

        // Written after the switch, so the name is set even for a boy under 12 or a girl under 11,
        // whose predicted value this method leaves as it was.
        spiroParameter.setParameterName("ELA");
    }
}
