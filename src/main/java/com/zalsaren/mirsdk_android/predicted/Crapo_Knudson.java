/*
 * Computes reference values for spirometry parameters: for one patient and one parameter it writes
 * a predicted value into that parameter object, and for many parameters a lower limit of normal
 * (LLN) and a z-score as well. getLocalValue dispatches on the parameter code to one method per
 * quantity, and each of those switches on gender and then on an age window (men 25 to 69, women 20
 * to 69, both inclusive). Inside the window a height-and-age equation (some also use weight) gives
 * a raw prediction, the shared ATS ethnic correction replaces it, and LLN and z-score are derived
 * from the corrected value. Outside the window, and for some parameters at every age, a fresh
 * Knudson instance does the whole job. Each per-parameter method ends by setting the display name,
 * whatever path it took.
 */
package com.zalsaren.mirsdk_android.predicted;

import com.zalsaren.mirsdk_android.Patient;
import com.zalsaren.mirsdk_android.SpiroParameter;
import com.zalsaren.mirsdk_android.enums.MirEnums;

/**
 * Results are never returned: every method writes into the SpiroParameter it is given, so callers
 * read predicted, LLN and z-score back from that object after the call. The parameter's measured
 * value, where used, must already be stored on it before the call. The round helper used by
 * fEV1_FEV6 is inherited, not declared here.
 */
public class Crapo_Knudson extends Predicted implements iPredicted {

    Knudson knudson;//used general predicted equations of knudson
    /**
     * Built once in the constructor and shared by every method. Its ethnicGroupCorrection reads
     * the parameter, which already holds the raw prediction, plus the patient, and returns the
     * value that replaces that prediction. Its ethnicGroupCorrectionELA takes a measured value
     * instead of a parameter and is used only by eLA.
     */
    private final ATSEthnicCorrection MIR_ATS_EthnicCorrection;//used ethnic correction equations of ATS

    /**
     * The correction object is the only thing set up here, so a new instance is ready for
     * getLocalValue straight away.
     */
    public Crapo_Knudson() {
        MIR_ATS_EthnicCorrection = new ATSEthnicCorrection();
    }

    /**
     * this function is determining parameter or adjusted value equation(local value)
     *
     * @param measuredPatient that the patient that selected from list
     * @param parameter       that the selected parameter
     */
    @Override
    public void getLocalValue(Patient measuredPatient, SpiroParameter parameter) throws Exception {
        // The code is read once and drives the whole calculation; each case calls the method for
        // the same quantity, except PEF_Lm and PIF_Lm, which go to pEF60 and pIF60.
        MirEnums.ParameterCode iSelectedParameterCode = parameter.getCode();

        // A code with no case below falls out of the switch, leaving the parameter untouched, name
        // included. A null code makes this enum switch throw NullPointerException before any
        // method runs.
        switch (iSelectedParameterCode) {
            case FVC:
                fVC(measuredPatient, parameter);
                break;
            case FEV1:
                fEV1(measuredPatient, parameter);
                break;
            case PEF:
                pEF(measuredPatient, parameter);
                break;
            case FEF75:
                fEF75(measuredPatient, parameter);
                break;
            case FEF2575:
                fEF2575(measuredPatient, parameter);
                break;
            case FEV1FVC:
                fEV1_FVC(measuredPatient, parameter);
                break;
            case FEV6:
                fEV6(measuredPatient, parameter);
                break;
            case FEV3:
                fEV3(measuredPatient, parameter);
                break;
            case FEV1FEV6:
                fEV1_FEV6(measuredPatient, parameter);
                break;
            case FEF25:
                fEF25(measuredPatient, parameter);
                break;
            case FEF50:
                fEF50(measuredPatient, parameter);
                break;
            case FIVC:
                fIVC(measuredPatient, parameter);
                break;
            case FIV1:
                fIV1(measuredPatient, parameter);
                break;
            case FIV1FIVC:
                fIV1_FIVC(measuredPatient, parameter);
                break;
            case PIF:
                pIF(measuredPatient, parameter);
                break;
            case FEV1VC:
                fEV1_VC(measuredPatient, parameter);
                break;
            case FEV3FVC:
                fEV3_FVC(measuredPatient, parameter);
                break;
            case EVC:
                eVC(measuredPatient, parameter);
                break;
            case IVC:
                iVC(measuredPatient, parameter);
                break;
            case IC:
                iC(measuredPatient, parameter);
                break;
            case VC:
                vC(measuredPatient, parameter);
                break;
            case ERV:
                eRV(measuredPatient, parameter);
                break;
            case MVV:
                mVV(measuredPatient, parameter);
                break;
            case PEF_Lm:
                pEF60(measuredPatient, parameter);
                break;
            case PIF_Lm:
                pIF60(measuredPatient, parameter);
                break;
            case ELA:
                eLA(measuredPatient, parameter);
                break;
        }


    }

    /**
     * this function determine FVC equation according to age range and gender of patient
     *
     * @param measuredPatient that the patient that selected from list
     * @param parameter       that the selected parameter
     */
    public void fVC(Patient measuredPatient, SpiroParameter parameter) throws Exception {
        // MALE and FEMALE are the only cases. A gender matching neither skips every calculation,
        // so only the name at the end is set; a null gender throws NullPointerException from the
        // switch itself.
        switch (measuredPatient.getGender()) {
            case MALE:
                // Both bounds are inclusive: a man of 25 or 69 uses the equation below, one of 24
                // or 70 goes to Knudson. Height and age come straight from Patient, so the
                // coefficients work in whatever units Patient stores.
                if (measuredPatient.getAge() >= 25 && measuredPatient.getAge() <= 69) {
                    // Worked example: height 175, age 40 gives -4.65 + 10.5 - 0.856 = 4.994.
                    parameter.setPredictedValue(-4.65 + (0.0600 * measuredPatient.getHeight()) - (0.0214 * measuredPatient.getAge()));
                    // The correction reads the raw prediction set just above, so it must come
                    // after that line; LLN and z-score below read the corrected value back, so
                    // they must come after this one. Reordering would base LLN on the uncorrected
                    // number.
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));
                    // 1.645 * 0.640 = 1.0528 and the bias is zero, so LLN is the corrected
                    // prediction minus 1.0528; a corrected 4.994 gives 3.9412.
                    parameter.setLlnValue(parameter.getPredictedValue() - ((1.645 * (0.640)) - 0)); //LLN=PREDICTED-(1.645*SEE)-BIAS
                    // With a measured value of zero or below no z-score is written, so the field
                    // keeps whatever it held before. Example: measured 4.2 against a corrected
                    // 4.994 gives (4.2 - 4.994) / 0.640 = -1.2406.
                    if (parameter.getMeasuredValue() > 0) {
                        //Z_SCORE HESAPLAMASI:{(MEASURED-(PREDICTED-BIAS))/(SEE)}
                        parameter.setZScoreValue((parameter.getMeasuredValue() - (parameter.getPredictedValue())) / (0.640));
                    }
                } else {
                    // Outside the male window a new Knudson instance sets the values for this
                    // parameter; none of the equation, correction or LLN lines above run on this
                    // path.
                    Knudson knudson = new Knudson();
                    knudson.fVC(measuredPatient, parameter);
                }
                break;
            case FEMALE:
                // Women enter the equation from 20, five years earlier than men; a woman of 19 or
                // 70 goes to Knudson.
                if (measuredPatient.getAge() >= 20 && measuredPatient.getAge() <= 69) {
                    // Worked example: height 160, age 40 gives -3.59 + 7.856 - 0.864 = 3.402.
                    parameter.setPredictedValue(-3.59 + (0.0491 * measuredPatient.getHeight()) - (0.0216 * measuredPatient.getAge()));
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));
                    // 1.645 * 0.390 = 0.64155, so a corrected 3.402 gives LLN 2.76045.
                    parameter.setLlnValue(parameter.getPredictedValue() - ((1.645 * (0.390)) - 0));//LLN=PREDICTED-(1.645*SEE)-BIAS
                    // Example: measured 3.0 against a corrected 3.402 gives (3.0 - 3.402) / 0.390
                    // = -1.0308; a measured value of zero or below leaves the z-score as it was.
                    if (parameter.getMeasuredValue() > 0) {
                        //Z_SCORE HESAPLAMASI:{(MEASURED-(PREDICTED-BIAS))/(SEE)}
                        parameter.setZScoreValue((parameter.getMeasuredValue() - (parameter.getPredictedValue())) / (0.390));
                    }
                } else {
                    // The female fallback covers both sides of the window, under 20 and over 69,
                    // with the same Knudson call.
                    Knudson knudson = new Knudson();
                    knudson.fVC(measuredPatient, parameter);
                }
                break;
        }
        // Set after the switch, so it runs on every path, including the Knudson fallback and an
        // unmatched gender, and replaces any name Knudson may have written.
        parameter.setParameterName("FVC");
    }

    /**
     * this function determine FEV1 equation according to age range and gender of patient
     *
     * @param measuredPatient that the patient that selected from list
     * @param parameter       that the selected parameter
     */
    public void fEV1(Patient measuredPatient, SpiroParameter parameter) throws Exception {

        // Same gender switch and age windows as fVC; only the coefficients and SEE differ.
        switch (measuredPatient.getGender()) {
            case MALE:
                if (measuredPatient.getAge() >= 25 && measuredPatient.getAge() <= 69) {
                    // Worked example: height 175, age 40 gives -2.19 + 7.245 - 0.976 = 4.079.
                    parameter.setPredictedValue(-2.19 + (0.0414 * measuredPatient.getHeight()) - (0.0244 * measuredPatient.getAge()));
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));
                    // 1.645 * 0.490 = 0.80605, so a corrected 4.079 gives LLN 3.27295.
                    parameter.setLlnValue(parameter.getPredictedValue() - ((1.645 * (0.490)) - 0));//LLN=PREDICTED-(1.645*SEE)-BIAS
                    // Example: measured 3.5 against a corrected 4.079 gives (3.5 - 4.079) / 0.490
                    // = -1.1816.
                    if (parameter.getMeasuredValue() > 0) {
                        //Z_SCORE HESAPLAMASI:{(MEASURED-(PREDICTED-BIAS))/(SEE)}
                        parameter.setZScoreValue((parameter.getMeasuredValue() - (parameter.getPredictedValue())) / (0.490));
                    }
                } else {
                    Knudson knudson = new Knudson();
                    knudson.fEV1(measuredPatient, parameter);
                }
                break;
            case FEMALE:
                if (measuredPatient.getAge() >= 20 && measuredPatient.getAge() <= 69) {
                    // Worked example: height 160, age 40 gives -1.578 + 5.472 - 1.02 = 2.874.
                    parameter.setPredictedValue(-1.578 + (0.0342 * measuredPatient.getHeight()) - (0.0255 * measuredPatient.getAge()));
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));
                    // 1.645 * 0.330 = 0.54285, so a corrected 2.874 gives LLN 2.33115; a measured
                    // 2.5 then scores (2.5 - 2.874) / 0.330 = -1.1333.
                    parameter.setLlnValue(parameter.getPredictedValue() - ((1.645 * (0.330)) - 0));//LLN=PREDICTED-(1.645*SEE)-BIAS
                    if (parameter.getMeasuredValue() > 0) {
                        //Z_SCORE HESAPLAMASI:{(MEASURED-(PREDICTED-BIAS))/(SEE)}
                        parameter.setZScoreValue((parameter.getMeasuredValue() - (parameter.getPredictedValue())) / (0.330));
                    }
                } else {
                    Knudson knudson = new Knudson();
                    knudson.fEV1(measuredPatient, parameter);
                }
                break;
        }
        parameter.setParameterName("FEV1");
    }

    /**
     * this function determine PEF equation according to gender of patient
     *
     * @param measuredPatient that the patient that selected from list
     * @param parameter       that the selected parameter
     */
    public void pEF(Patient measuredPatient, SpiroParameter parameter) throws Exception {

        // There is no age window here: for either gender PEF comes entirely from Knudson, and an
        // unmatched gender leaves the values untouched while the name is still set.
        Knudson knudson = new Knudson();
        switch (measuredPatient.getGender()) {

            case MALE:
            case FEMALE:
                knudson.pEF(measuredPatient, parameter);
                break;
        }
        parameter.setParameterName("PEF");
    }

    /**
     * this function determine FEF75 equation according to age range and gender of patient
     *
     * @param measuredPatient that the patient that selected from list
     * @param parameter       that the selected parameter
     */
    public void fEF75(Patient measuredPatient, SpiroParameter parameter) throws Exception {

        switch (measuredPatient.getGender()) {
            case MALE:
                if (measuredPatient.getAge() >= 25 && measuredPatient.getAge() <= 69) {
                    // The male equation has no plain height term; instead it adds a weight-height
                    // power term, scaled by 0.613, to an age line. Example: weight 70, height 175,
                    // age 40 gives a power term of about 1.848, so 1.61 - 0.96 + 1.848 * 0.613 is
                    // about 1.783. A weight of zero makes the power term zero.
                    parameter.setPredictedValue(1.61 - (0.0240 * measuredPatient.getAge()) + (71.84 * Math.pow((measuredPatient.getWeight()), .425) * Math.pow(measuredPatient.getHeight(), .725) / 10000) * (0.613));
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));
                    // 1.645 * 0.710 = 1.16795, so a corrected 1.783 gives LLN about 0.615.
                    parameter.setLlnValue(parameter.getPredictedValue() - ((1.645 * (0.710)) - 0));//LLN=PREDICTED-(1.645*SEE)-BIAS
                    if (parameter.getMeasuredValue() > 0) {
                        //Z_SCORE HESAPLAMASI:{(MEASURED-(PREDICTED-BIAS))/(SEE)}
                        parameter.setZScoreValue((parameter.getMeasuredValue() - (parameter.getPredictedValue())) / (0.710));
                    }
                } else {
                    Knudson knudson = new Knudson();
                    knudson.fEF75(measuredPatient, parameter);
                }
                break;
            case FEMALE:
                if (measuredPatient.getAge() >= 20 && measuredPatient.getAge() <= 69) {
                    // The female equation uses age alone; height and weight play no part. Example:
                    // age 40 gives 2.59 - 0.92 = 1.67.
                    parameter.setPredictedValue(2.59 - (0.0230 * measuredPatient.getAge()));
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));
                    // 1.645 * 0.580 = 0.9541, so a corrected 1.67 gives LLN 0.7159.
                    parameter.setLlnValue(parameter.getPredictedValue() - ((1.645 * (0.580)) - 0));//LLN=PREDICTED-(1.645*SEE)-BIAS
                    if (parameter.getMeasuredValue() > 0) {
                        //Z_SCORE HESAPLAMASI:{(MEASURED-(PREDICTED-BIAS))/(SEE)}
                        parameter.setZScoreValue((parameter.getMeasuredValue() - (parameter.getPredictedValue())) / (0.580));
                    }
                } else {
                    Knudson knudson = new Knudson();
                    knudson.fEF75(measuredPatient, parameter);
                }
                break;
        }
        parameter.setParameterName("FEF75");
    }

    /**
     * this function determine FEF2575 equation according to age range and gender of patient
     *
     * @param measuredPatient that the patient that selected from list
     * @param parameter       that the selected parameter
     */
    public void fEF2575(Patient measuredPatient, SpiroParameter parameter) throws Exception {

        switch (measuredPatient.getGender()) {
            case MALE:
                if (measuredPatient.getAge() >= 25 && measuredPatient.getAge() <= 69) {
                    // Worked example: height 175, age 40 gives 2.133 + 3.57 - 1.52 = 4.183.
                    parameter.setPredictedValue(2.133 + (0.0204 * measuredPatient.getHeight()) - (0.0380 * measuredPatient.getAge()));
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));
                    // 1.645 * 0.960 = 1.5792, so a corrected 4.183 gives LLN 2.6038.
                    parameter.setLlnValue(parameter.getPredictedValue() - ((1.645 * (0.960)) - 0));//LLN=PREDICTED-(1.645*SEE)-BIAS
                    if (parameter.getMeasuredValue() > 0) {
                        //Z_SCORE HESAPLAMASI:{(MEASURED-(PREDICTED-BIAS))/(SEE)}
                        parameter.setZScoreValue((parameter.getMeasuredValue() - (parameter.getPredictedValue())) / (0.960));
                    }
                } else {
                    Knudson knudson = new Knudson();
                    knudson.fEF2575(measuredPatient, parameter);
                }
                break;
            case FEMALE:
                if (measuredPatient.getAge() >= 20 && measuredPatient.getAge() <= 69) {
                    // Worked example: height 160, age 40 gives 2.683 + 2.464 - 1.84 = 3.307.
                    parameter.setPredictedValue(2.683 + (0.0154 * measuredPatient.getHeight()) - (0.0460 * measuredPatient.getAge()));
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));
                    // 1.645 * 0.790 = 1.29955, so a corrected 3.307 gives LLN 2.00745.
                    parameter.setLlnValue(parameter.getPredictedValue() - ((1.645 * (0.790)) - 0));//LLN=PREDICTED-(1.645*SEE)-BIAS
                    if (parameter.getMeasuredValue() > 0) {
                        //Z_SCORE HESAPLAMASI:{(MEASURED-(PREDICTED-BIAS))/(SEE)}
                        parameter.setZScoreValue((parameter.getMeasuredValue() - (parameter.getPredictedValue())) / (0.790));
                    }
                } else {
                    Knudson knudson = new Knudson();
                    knudson.fEF2575(measuredPatient, parameter);
                }
                break;
        }
        parameter.setParameterName("FEF2575");
    }

    /**
     * this function determine FEV1_FVC equation according to age range and gender of patient
     *
     * @param measuredPatient that the patient that selected from list
     * @param parameter       that the selected parameter
     */
    public void fEV1_FVC(Patient measuredPatient, SpiroParameter parameter) throws Exception {

        switch (measuredPatient.getGender()) {
            case MALE:
                if (measuredPatient.getAge() >= 25 && measuredPatient.getAge() <= 69) {
                    // The ratio is predicted on a percentage scale and falls with both height and
                    // age. Example: height 175, age 40 gives 110.49 - 22.75 - 6.08 = 81.66.
                    parameter.setPredictedValue(110.49 - (0.1300 * measuredPatient.getHeight()) - (0.1520 * measuredPatient.getAge()));
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));
                    // 1.645 * 4.780 = 7.8631, so a corrected 81.66 gives LLN 73.7969; the z-score
                    // divides by the same 4.780.
                    parameter.setLlnValue(parameter.getPredictedValue() - ((1.645 * (4.780)) - 0));//LLN=PREDICTED-(1.645*SEE)-BIAS
                    if (parameter.getMeasuredValue() > 0) {
                        //Z_SCORE HESAPLAMASI:{(MEASURED-(PREDICTED-BIAS))/(SEE)}
                        parameter.setZScoreValue((parameter.getMeasuredValue() - (parameter.getPredictedValue())) / (4.780));
                    }
                } else {
                    Knudson knudson = new Knudson();
                    knudson.fEV1_FVC(measuredPatient, parameter);
                }
                break;
            case FEMALE:
                if (measuredPatient.getAge() >= 20 && measuredPatient.getAge() <= 69) {
                    // Worked example: height 160, age 40 gives 126.58 - 32.32 - 10.08 = 84.18.
                    parameter.setPredictedValue(126.58 - (0.2020 * measuredPatient.getHeight()) - (0.2520 * measuredPatient.getAge()));
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));
                    // 1.645 * 5.300 = 8.7185, so a corrected 84.18 gives LLN 75.4615.
                    parameter.setLlnValue(parameter.getPredictedValue() - ((1.645 * (5.300)) - 0));//LLN=PREDICTED-(1.645*SEE)-BIAS
                    if (parameter.getMeasuredValue() > 0) {
                        //Z_SCORE HESAPLAMASI:{(MEASURED-(PREDICTED-BIAS))/(SEE)}
                        parameter.setZScoreValue((parameter.getMeasuredValue() - (parameter.getPredictedValue())) / (5.300));
                    }
                } else {
                    Knudson knudson = new Knudson();
                    knudson.fEV1_FVC(measuredPatient, parameter);
                }
                break;
        }
        // The stored name has a slash, so it differs from the enum code FEV1FVC used for dispatch.
        parameter.setParameterName("FEV1/FVC");
    }


    /**
     * this function determine FEV6 equation according to age range and gender of patient
     *
     * @param measuredPatient that the patient that selected from list
     * @param parameter       that the selected parameter
     */
    public void fEV6(Patient measuredPatient, SpiroParameter parameter) throws Exception {

        switch (measuredPatient.getGender()) {
            case MALE:
                // FEV6 uses exactly the FVC coefficients and SEE for both genders, so inside the
                // window it gets the same predicted and LLN as fVC for the same patient. The two
                // methods are separate copies, so changing one equation leaves the other as it is.
                if (measuredPatient.getAge() >= 25 && measuredPatient.getAge() <= 69) {
                    parameter.setPredictedValue(-4.65 + (0.0600 * measuredPatient.getHeight()) - (0.0214 * measuredPatient.getAge()));
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));
                    parameter.setLlnValue(parameter.getPredictedValue() - ((1.645 * (0.640)) - 0));//LLN=PREDICTED-(1.645*SEE)-BIAS
                    if (parameter.getMeasuredValue() > 0) {
                        //Z_SCORE HESAPLAMASI:{(MEASURED-(PREDICTED-BIAS))/(SEE)}
                        parameter.setZScoreValue((parameter.getMeasuredValue() - (parameter.getPredictedValue())) / (0.640));
                    }
                } else {
                    Knudson knudson = new Knudson();
                    // The fallback calls Knudson's FEV6 method, not its FVC one, so outside the
                    // window FEV6 and FVC can differ.
                    knudson.fEV6(measuredPatient, parameter);
                }
                break;
            case FEMALE:
                if (measuredPatient.getAge() >= 20 && measuredPatient.getAge() <= 69) {
                    parameter.setPredictedValue(-3.59 + (0.0491 * measuredPatient.getHeight()) - (0.0216 * measuredPatient.getAge()));
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));
                    parameter.setLlnValue(parameter.getPredictedValue() - ((1.645 * (0.390)) - 0));//LLN=PREDICTED-(1.645*SEE)-BIAS
                    if (parameter.getMeasuredValue() > 0) {
                        //Z_SCORE HESAPLAMASI:{(MEASURED-(PREDICTED-BIAS))/(SEE)}
                        parameter.setZScoreValue((parameter.getMeasuredValue() - (parameter.getPredictedValue())) / (0.390));
                    }
                } else {
                    Knudson knudson = new Knudson();
                    knudson.fEV6(measuredPatient, parameter);
                }
                break;
        }
        parameter.setParameterName("FEV6");
    }

    /**
     * this function determine FEV3 equation according to gender of patient
     *
     * @param measuredPatient that the patient that selected from list
     * @param parameter       that the selected parameter
     */
    public void fEV3(Patient measuredPatient, SpiroParameter parameter) throws Exception {
        // Both gender branches make the same call with no age window, so FEV3 comes from Knudson
        // at every age for either gender.
        Knudson knudson = new Knudson();
        switch (measuredPatient.getGender()) {
            case MALE:
                knudson.fEV3(measuredPatient, parameter);
                break;
            case FEMALE:
                knudson.fEV3(measuredPatient, parameter);
                break;
        }
        parameter.setParameterName("FEV3");
    }


    /**
     * this function determine FEV1_FEV6 equation according to age range and gender of patient
     *
     * @param measuredPatient that the patient that selected from list
     * @param parameter       that the selected parameter
     */
    public void fEV1_FEV6(Patient measuredPatient, SpiroParameter parameter) throws Exception {

        switch (measuredPatient.getGender()) {
            case MALE:
                if (measuredPatient.getAge() >= 25 && measuredPatient.getAge() <= 69) {
                    // The ratio is built from this class's male FEV1 and FVC equations; each is
                    // passed through round(…, 2) before dividing, and the quotient is scaled by
                    // 100. Unrounded, height 175 and age 40 give 4.079 and 4.994, a ratio near
                    // 81.7.
                    parameter.setPredictedValue(
                            round(-2.19 + (0.0414 * measuredPatient.getHeight()) - (0.0244 * measuredPatient.getAge()), 2) * 100 /
                                    round(-4.65 + (0.0600 * measuredPatient.getHeight()) - (0.0214 * measuredPatient.getAge()), 2)
                    );
                    // On this path only the predicted value is set; no LLN or z-score line
                    // follows, so those fields keep whatever values they held before.
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));
                } else {
                    Knudson knudson = new Knudson();
                    knudson.fEV1_FEV6(measuredPatient, parameter);
                }
                break;
            case FEMALE:
                if (measuredPatient.getAge() >= 20 && measuredPatient.getAge() <= 69) {
                    // Same construction from the female FEV1 and FVC equations: height 160, age 40
                    // gives unrounded 2.874 and 3.402, a ratio near 84.5.
                    parameter.setPredictedValue(
                            round(-1.578 + (0.0342 * measuredPatient.getHeight()) - (0.0255 * measuredPatient.getAge()), 2) * 100 /
                                    round(-3.59 + (0.0491 * measuredPatient.getHeight()) - (0.0216 * measuredPatient.getAge()), 2)
                    );
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));
                } else {
                    Knudson knudson = new Knudson();
                    knudson.fEV1_FEV6(measuredPatient, parameter);
                }
                break;
        }
        parameter.setParameterName("FEV1/FEV6");
    }


    /**
     * this function determine FEF25 equation according to gender of patient
     *
     * @param measuredPatient that the patient that selected from list
     * @param parameter       that the selected parameter
     */
    public void fEF25(Patient measuredPatient, SpiroParameter parameter) throws Exception {
        // FEF25 has no equation of its own here; for either gender Knudson supplies everything at
        // every age.
        Knudson knudson = new Knudson();
        switch (measuredPatient.getGender()) {
            case MALE:
            case FEMALE:
                knudson.fEF25(measuredPatient, parameter);
                break;
        }
        parameter.setParameterName("FEF25");
    }

    /**
     * this function determine FEF50 equation according to age range and gender of patient
     *
     * @param measuredPatient that the patient that selected from list
     * @param parameter       that the selected parameter
     */
    public void fEF50(Patient measuredPatient, SpiroParameter parameter) throws Exception {

        switch (measuredPatient.getGender()) {
            case MALE:
                if (measuredPatient.getAge() >= 25 && measuredPatient.getAge() <= 69) {
                    // Height enters twice: as a negative linear term and as a positive part of the
                    // weight-height power term scaled by 2.350. Example: weight 70, height 175,
                    // age 40 gives 9.45 - 7.35 - 1.52 + 1.848 * 2.350, about 4.924.
                    parameter.setPredictedValue(9.450 - (0.0420 * measuredPatient.getHeight()) - (0.0380 * measuredPatient.getAge()) + (71.84 * Math.pow((measuredPatient.getWeight()), .425) * Math.pow(measuredPatient.getHeight(), .725) / 10000) * (2.350));
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));
                    // 1.645 * 1.340 = 2.2043, so a corrected 4.924 gives LLN about 2.719.
                    parameter.setLlnValue(parameter.getPredictedValue() - ((1.645 * (1.340)) - 0));//LLN=PREDICTED-(1.645*SEE)-BIAS
                    if (parameter.getMeasuredValue() > 0) {
                        //Z_SCORE HESAPLAMASI:{(MEASURED-(PREDICTED-BIAS))/(SEE)}
                        parameter.setZScoreValue((parameter.getMeasuredValue() - (parameter.getPredictedValue())) / (1.340));
                    }
                } else {
                    Knudson knudson = new Knudson();
                    knudson.fEF50(measuredPatient, parameter);
                }
                break;
            case FEMALE:
                if (measuredPatient.getAge() >= 20 && measuredPatient.getAge() <= 69) {
                    // The female equation again uses age alone. Example: age 40 gives 5.37 - 1.16
                    // = 4.21.
                    parameter.setPredictedValue(5.370 - (0.0290 * measuredPatient.getAge()));
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));
                    // 1.645 * 1.100 = 1.8095, so a corrected 4.21 gives LLN 2.4005.
                    parameter.setLlnValue(parameter.getPredictedValue() - ((1.645 * (1.100)) - 0));//LLN=PREDICTED-(1.645*SEE)-BIAS
                    if (parameter.getMeasuredValue() > 0) {
                        //Z_SCORE HESAPLAMASI:{(MEASURED-(PREDICTED-BIAS))/(SEE)}
                        parameter.setZScoreValue((parameter.getMeasuredValue() - (parameter.getPredictedValue())) / (1.100));
                    }
                } else {
                    Knudson knudson = new Knudson();
                    knudson.fEF50(measuredPatient, parameter);
                }
                break;
        }
        parameter.setParameterName("FEF50");
    }

    /**
     * this function determine FIVC equation according to age range and gender of patient
     *
     * @param measuredPatient that the patient that selected from list
     * @param parameter       that the selected parameter
     */
    public void fIVC(Patient measuredPatient, SpiroParameter parameter) throws Exception {

        switch (measuredPatient.getGender()) {
            case MALE:
                // The inspiratory FVC reuses the expiratory FVC coefficients and SEE unchanged for
                // both genders; only the fallback method and the stored name differ.
                if (measuredPatient.getAge() >= 25 && measuredPatient.getAge() <= 69) {
                    parameter.setPredictedValue(-4.65 + (0.0600 * measuredPatient.getHeight()) - (0.0214 * measuredPatient.getAge()));
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));
                    parameter.setLlnValue(parameter.getPredictedValue() - ((1.645 * (0.640)) - 0));//LLN=PREDICTED-(1.645*SEE)-BIAS
                    if (parameter.getMeasuredValue() > 0) {
                        //Z_SCORE HESAPLAMASI:{(MEASURED-(PREDICTED-BIAS))/(SEE)}
                        parameter.setZScoreValue((parameter.getMeasuredValue() - (parameter.getPredictedValue())) / (0.640));
                    }
                } else {
                    Knudson knudson = new Knudson();
                    knudson.fIVC(measuredPatient, parameter);
                }
                break;
            case FEMALE:
                if (measuredPatient.getAge() >= 20 && measuredPatient.getAge() <= 69) {
                    parameter.setPredictedValue(-3.59 + (0.0491 * measuredPatient.getHeight()) - (0.0216 * measuredPatient.getAge()));
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));
                    parameter.setLlnValue(parameter.getPredictedValue() - ((1.645 * (0.390)) - 0));//LLN=PREDICTED-(1.645*SEE)-BIAS
                    if (parameter.getMeasuredValue() > 0) {
                        //Z_SCORE HESAPLAMASI:{(MEASURED-(PREDICTED-BIAS))/(SEE)}
                        parameter.setZScoreValue((parameter.getMeasuredValue() - (parameter.getPredictedValue())) / (0.390));
                    }
                } else {
                    Knudson knudson = new Knudson();
                    knudson.fIVC(measuredPatient, parameter);
                }
                break;
        }
        parameter.setParameterName("FIVC");
    }

    /**
     * this function determine FIV1 equation according to age range and gender of patient
     *
     * @param measuredPatient that the patient that selected from list
     * @param parameter       that the selected parameter
     */
    public void fIV1(Patient measuredPatient, SpiroParameter parameter) throws Exception {

        switch (measuredPatient.getGender()) {
            case MALE:
                // FIV1 reuses the FEV1 coefficients and SEE for both genders, so a man of 175 and
                // 40 is predicted 4.079 before correction, as in fEV1.
                if (measuredPatient.getAge() >= 25 && measuredPatient.getAge() <= 69) {
                    parameter.setPredictedValue(-2.19 + (0.0414 * measuredPatient.getHeight()) - (0.0244 * measuredPatient.getAge()));
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));
                    parameter.setLlnValue(parameter.getPredictedValue() - ((1.645 * (0.490)) - 0));//LLN=PREDICTED-(1.645*SEE)-BIAS
                    if (parameter.getMeasuredValue() > 0) {
                        //Z_SCORE HESAPLAMASI:{(MEASURED-(PREDICTED-BIAS))/(SEE)}
                        parameter.setZScoreValue((parameter.getMeasuredValue() - (parameter.getPredictedValue())) / (0.490));
                    }
                } else {
                    Knudson knudson = new Knudson();
                    knudson.fIV1(measuredPatient, parameter);
                }
                break;
            case FEMALE:
                if (measuredPatient.getAge() >= 20 && measuredPatient.getAge() <= 69) {
                    parameter.setPredictedValue(-1.578 + (0.0342 * measuredPatient.getHeight()) - (0.0255 * measuredPatient.getAge()));
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));
                    parameter.setLlnValue(parameter.getPredictedValue() - ((1.645 * (0.330)) - 0));//LLN=PREDICTED-(1.645*SEE)-BIAS
                    if (parameter.getMeasuredValue() > 0) {
                        //Z_SCORE HESAPLAMASI:{(MEASURED-(PREDICTED-BIAS))/(SEE)}
                        parameter.setZScoreValue((parameter.getMeasuredValue() - (parameter.getPredictedValue())) / (0.330));
                    }
                } else {
                    Knudson knudson = new Knudson();
                    knudson.fIV1(measuredPatient, parameter);
                }
                break;
        }
        parameter.setParameterName("FIV1");
    }

    /**
     * this function determine FIV1_FIVC equation according to age range and gender of patient
     *
     * @param measuredPatient that the patient that selected from list
     * @param parameter       that the selected parameter
     */
    public void fIV1_FIVC(Patient measuredPatient, SpiroParameter parameter) throws Exception {

        switch (measuredPatient.getGender()) {
            case MALE:
                if (measuredPatient.getAge() >= 25 && measuredPatient.getAge() <= 69) {
                    // FIV1/FIVC reuses the FEV1/FVC ratio coefficients and SEE for both genders; a
                    // man of 175 and 40 gets 81.66 before correction.
                    parameter.setPredictedValue(110.49 - (0.1300 * measuredPatient.getHeight()) - (0.1520 * measuredPatient.getAge()));
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));
                    parameter.setLlnValue(parameter.getPredictedValue() - ((1.645 * (4.780)) - 0));//LLN=PREDICTED-(1.645*SEE)-BIAS
                    if (parameter.getMeasuredValue() > 0) {
                        //Z_SCORE HESAPLAMASI:{(MEASURED-(PREDICTED-BIAS))/(SEE)}
                        parameter.setZScoreValue((parameter.getMeasuredValue() - (parameter.getPredictedValue())) / (4.780));
                    }
                } else {
                    Knudson knudson = new Knudson();
                    knudson.fIV1_FIVC(measuredPatient, parameter);
                }
                break;
            case FEMALE:
                if (measuredPatient.getAge() >= 20 && measuredPatient.getAge() <= 69) {
                    parameter.setPredictedValue(126.58 - (0.2020 * measuredPatient.getHeight()) - (0.2520 * measuredPatient.getAge()));
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));
                    // No bias is subtracted, as in the other LLN lines where the bias is zero; a
                    // corrected 84.18 gives 84.18 - 8.7185 = 75.4615.
                    parameter.setLlnValue(parameter.getPredictedValue() - ((1.645 * (5.300)))); //LLN=PREDICTED-(1.645*SEE)-BIAS
                    if (parameter.getMeasuredValue() > 0) {
                        //Z_SCORE HESAPLAMASI:{(MEASURED-(PREDICTED-BIAS))/(SEE)}
                        parameter.setZScoreValue((parameter.getMeasuredValue() - (parameter.getPredictedValue())) / (5.300));
                    }
                } else {
                    Knudson knudson = new Knudson();
                    knudson.fIV1_FIVC(measuredPatient, parameter);
                }
                break;
        }
        parameter.setParameterName("FIV1/FIVC");
    }

    /**
     * this function determine PIF equation according to gender of patient
     *
     * @param measuredPatient that the patient that selected from list
     * @param parameter       that the selected parameter
     */
    public void pIF(Patient measuredPatient, SpiroParameter parameter) throws Exception {

        // PIF is delegated to Knudson for either gender at every age; only the name is set here.
        Knudson knudson = new Knudson();
        switch (measuredPatient.getGender()) {

            case MALE:
            case FEMALE:
                knudson.pIF(measuredPatient, parameter);
                break;
        }
        parameter.setParameterName("PIF");
    }

    /**
     * this function determine fEV1_VC equation according to age range and gender of patient
     *
     * @param measuredPatient that the patient that selected from list
     * @param parameter       that the selected parameter
     */
    public void fEV1_VC(Patient measuredPatient, SpiroParameter parameter) throws Exception {

        switch (measuredPatient.getGender()) {
            case MALE:
                if (measuredPatient.getAge() >= 25 && measuredPatient.getAge() <= 69) {
                    // FEV1/VC also uses the FEV1/FVC ratio coefficients; the only difference from
                    // fEV1_FVC is the Knudson method it falls back to and the stored name.
                    parameter.setPredictedValue(110.49 - (0.1300 * measuredPatient.getHeight()) - (0.1520 * measuredPatient.getAge()));
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));
                    parameter.setLlnValue(parameter.getPredictedValue() - ((1.645 * (4.780)) - 0));//LLN=PREDICTED-(1.645*SEE)-BIAS
                    // The divisor 4.78 below equals the 4.780 SEE used for LLN. Example: measured
                    // 75 against a corrected 81.66 gives (75 - 81.66) / 4.78 = -1.3933.
                    if (parameter.getMeasuredValue() > 0) {
                        //Z_SCORE HESAPLAMASI:{(MEASURED-(PREDICTED-BIAS))/(SEE)}
                        parameter.setZScoreValue((parameter.getMeasuredValue() - (parameter.getPredictedValue())) / (4.78));
                    }
                } else {
                    Knudson knudson = new Knudson();
                    knudson.fEV1_VC(measuredPatient, parameter);
                }
                break;
            case FEMALE:
                if (measuredPatient.getAge() >= 20 && measuredPatient.getAge() <= 69) {
                    parameter.setPredictedValue(126.58 - (0.2020 * measuredPatient.getHeight()) - (0.2520 * measuredPatient.getAge()));
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));
                    parameter.setLlnValue(parameter.getPredictedValue() - ((1.645 * (5.300)) - 0));//LLN=PREDICTED-(1.645*SEE)-BIAS
                    if (parameter.getMeasuredValue() > 0) {
                        //Z_SCORE HESAPLAMASI:{(MEASURED-(PREDICTED-BIAS))/(SEE)}
                        parameter.setZScoreValue((parameter.getMeasuredValue() - (parameter.getPredictedValue())) / (5.300));
                    }
                } else {
                    Knudson knudson = new Knudson();
                    knudson.fEV1_VC(measuredPatient, parameter);
                }
                break;
        }
        parameter.setParameterName("FEV1/VC");
    }

    /**
     * this function determine fEV3_FVC equation according to gender of patient
     *
     * @param measuredPatient that the patient that selected from list
     * @param parameter       that the selected parameter
     */
    public void fEV3_FVC(Patient measuredPatient, SpiroParameter parameter) throws Exception {
        // FEV3/FVC comes from Knudson for either gender at every age.
        Knudson knudson = new Knudson();
        switch (measuredPatient.getGender()) {

            case MALE:
            case FEMALE:
                knudson.fEV3_FVC(measuredPatient, parameter);
                break;
        }
        parameter.setParameterName("FEV3/FVC");
    }

    /**
     * this function determine eVC equation according to age range and gender of patient
     *
     * @param measuredPatient that the patient that selected from list
     * @param parameter       that the selected parameter
     */
    public void eVC(Patient measuredPatient, SpiroParameter parameter) throws Exception {

        switch (measuredPatient.getGender()) {
            case MALE:
                if (measuredPatient.getAge() >= 25 && measuredPatient.getAge() <= 69) {
                    // EVC uses the FVC equation and SEE for men, so height 175 and age 40 again
                    // give 4.994 before correction and LLN 1.0528 below the corrected value.
                    parameter.setPredictedValue(-4.65 + (0.0600 * measuredPatient.getHeight()) - (0.0214 * measuredPatient.getAge()));
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));

                    parameter.setLlnValue(parameter.getPredictedValue() - ((1.645 * (0.640)) - 0));//LLN=PREDICTED-(1.645*SEE)-BIAS
                    if (parameter.getMeasuredValue() > 0) {
                        //Z_SCORE HESAPLAMASI:{(MEASURED-(PREDICTED-BIAS))/(SEE)}
                        parameter.setZScoreValue((parameter.getMeasuredValue() - (parameter.getPredictedValue())) / (0.640));
                    }
                } else {
                    Knudson knudson = new Knudson();
                    knudson.eVC(measuredPatient, parameter);
                }
                break;
            case FEMALE:
                if (measuredPatient.getAge() >= 20 && measuredPatient.getAge() <= 69) {
                    // For women EVC reuses the female FVC equation; height 160 and age 40 give
                    // 3.402 before correction.
                    parameter.setPredictedValue(-3.59 + (0.0491 * measuredPatient.getHeight()) - (0.0216 * measuredPatient.getAge()));
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));
                    parameter.setLlnValue(parameter.getPredictedValue() - ((1.645 * (0.390)) - 0));//LLN=PREDICTED-(1.645*SEE)-BIAS
                    if (parameter.getMeasuredValue() > 0) {
                        //Z_SCORE HESAPLAMASI:{(MEASURED-(PREDICTED-BIAS))/(SEE)}
                        parameter.setZScoreValue((parameter.getMeasuredValue() - (parameter.getPredictedValue())) / (0.390));
                    }
                } else {
                    Knudson knudson = new Knudson();
                    knudson.eVC(measuredPatient, parameter);
                }
                break;
        }
        parameter.setParameterName("EVC");
    }

    /**
     * this function determine iVC equation according to age range and gender of patient
     *
     * @param measuredPatient that the patient that selected from list
     * @param parameter       that the selected parameter
     */
    public void iVC(Patient measuredPatient, SpiroParameter parameter) throws Exception {

        switch (measuredPatient.getGender()) {
            case MALE:
                if (measuredPatient.getAge() >= 25 && measuredPatient.getAge() <= 69) {
                    // IVC is another copy of the FVC equation and SEE, with Knudson's IVC method
                    // as the fallback.
                    parameter.setPredictedValue(-4.65 + (0.0600 * measuredPatient.getHeight()) - (0.0214 * measuredPatient.getAge()));
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));
                    parameter.setLlnValue(parameter.getPredictedValue() - ((1.645 * (0.640)) - 0));//LLN=PREDICTED-(1.645*SEE)-BIAS
                    if (parameter.getMeasuredValue() > 0) {
                        //Z_SCORE HESAPLAMASI:{(MEASURED-(PREDICTED-BIAS))/(SEE)}
                        parameter.setZScoreValue((parameter.getMeasuredValue() - (parameter.getPredictedValue())) / (0.640));
                    }
                } else {
                    Knudson knudson = new Knudson();
                    knudson.iVC(measuredPatient, parameter);
                }
                break;
            case FEMALE:
                if (measuredPatient.getAge() >= 20 && measuredPatient.getAge() <= 69) {
                    parameter.setPredictedValue(-3.59 + (0.0491 * measuredPatient.getHeight()) - (0.0216 * measuredPatient.getAge()));
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));
                    parameter.setLlnValue(parameter.getPredictedValue() - ((1.645 * (0.390)) - 0));//LLN=PREDICTED-(1.645*SEE)-BIAS
                    if (parameter.getMeasuredValue() > 0) {
                        //Z_SCORE HESAPLAMASI:{(MEASURED-(PREDICTED-BIAS))/(SEE)}
                        parameter.setZScoreValue((parameter.getMeasuredValue() - (parameter.getPredictedValue())) / (0.390));
                    }
                } else {
                    Knudson knudson = new Knudson();
                    knudson.iVC(measuredPatient, parameter);
                }
                break;
        }
        parameter.setParameterName("IVC");
    }

    /**
     * this function determine ic equation according to age range and gender of patient
     *
     * @param measuredPatient that the patient that selected from list
     * @param parameter       that the selected parameter
     */
    public void iC(Patient measuredPatient, SpiroParameter parameter) throws Exception {

        switch (measuredPatient.getGender()) {
            case MALE:
                if (measuredPatient.getAge() >= 25 && measuredPatient.getAge() <= 69) {
                    // The male IC adds a second height-age expression, 2.45 - 0.0256h + 0.0117a,
                    // to the FVC equation. Example: height 175, age 40 gives 4.994 + (2.45 - 4.48
                    // + 0.468) = 4.994 - 1.562 = 3.432. Only the predicted value is produced; no
                    // LLN or z-score is set.
                    parameter.setPredictedValue(-4.65 + (0.0600 * measuredPatient.getHeight()) - (0.0214 * measuredPatient.getAge()) + 2.45 - (0.0256 * measuredPatient.getHeight()) + (.0117 * measuredPatient.getAge()));
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));
                } else {
                    Knudson knudson = new Knudson();
                    knudson.iC(measuredPatient, parameter);
                }
                break;
            case FEMALE:
                if (measuredPatient.getAge() >= 20 && measuredPatient.getAge() <= 69) {
                    // Female IC: height 160, age 40 gives 3.402 + (0.761 - 2.6112 + 0.68) = 3.402
                    // - 1.1702 = 2.2318.
                    parameter.setPredictedValue(-3.59 + (0.0491 * measuredPatient.getHeight()) - (0.0216 * measuredPatient.getAge()) + 0.761 - (0.01632 * measuredPatient.getHeight()) + (.0170 * measuredPatient.getAge()));
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));
                } else {
                    Knudson knudson = new Knudson();
                    knudson.iC(measuredPatient, parameter);
                }
                break;
        }
        parameter.setParameterName("IC");
    }

    /**
     * this function determine vC equation according to age range and gender of patient
     *
     * @param measuredPatient that the patient that selected from list
     * @param parameter       that the selected parameter
     */
    public void vC(Patient measuredPatient, SpiroParameter parameter) throws Exception {

        switch (measuredPatient.getGender()) {
            case MALE:
                if (measuredPatient.getAge() >= 25 && measuredPatient.getAge() <= 69) {
                    // VC uses the FVC equation and SEE for both genders, like EVC and IVC.
                    parameter.setPredictedValue(-4.65 + (0.0600 * measuredPatient.getHeight()) - (0.0214 * measuredPatient.getAge()));
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));

                    parameter.setLlnValue(parameter.getPredictedValue() - ((1.645 * (0.640)) - 0));//LLN=PREDICTED-(1.645*SEE)-BIAS
                    if (parameter.getMeasuredValue() > 0) {
                        //Z_SCORE HESAPLAMASI:{(MEASURED-(PREDICTED-BIAS))/(SEE)}
                        parameter.setZScoreValue((parameter.getMeasuredValue() - (parameter.getPredictedValue())) / (0.640));
                    }
                } else {
                    Knudson knudson = new Knudson();
                    knudson.vC(measuredPatient, parameter);
                }
                break;
            case FEMALE:
                if (measuredPatient.getAge() >= 20 && measuredPatient.getAge() <= 69) {
                    parameter.setPredictedValue(-3.59 + (0.0491 * measuredPatient.getHeight()) - (0.0216 * measuredPatient.getAge()));
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));

                    parameter.setLlnValue(parameter.getPredictedValue() - ((1.645 * (0.390)) - 0));//LLN=PREDICTED-(1.645*SEE)-BIAS
                    if (parameter.getMeasuredValue() > 0) {
                        //Z_SCORE HESAPLAMASI:{(MEASURED-(PREDICTED-BIAS))/(SEE)}
                        parameter.setZScoreValue((parameter.getMeasuredValue() - (parameter.getPredictedValue())) / (0.390));
                    }
                } else {
                    Knudson knudson = new Knudson();
                    knudson.vC(measuredPatient, parameter);
                }
                break;
        }
        parameter.setParameterName("VC");
    }

    /**
     * this function determine erV equation according to gender of patient
     *
     * @param measuredPatient that the patient that selected from list
     * @param parameter       that the selected parameter
     */
    public void eRV(Patient measuredPatient, SpiroParameter parameter) throws Exception {

        // ERV has no local equation; Knudson supplies it for either gender at every age.
        Knudson knudson = new Knudson();
        switch (measuredPatient.getGender()) {
            case MALE:
            case FEMALE:
                knudson.eRV(measuredPatient, parameter);
                break;
        }
        parameter.setParameterName("ERV");
    }

    /**
     * this function determine mVV equation according to age range and gender of patient
     *
     * @param measuredPatient that the patient that selected from list
     * @param parameter       that the selected parameter
     */
    public void mVV(Patient measuredPatient, SpiroParameter parameter) throws Exception {

        switch (measuredPatient.getGender()) {
            case MALE:
                if (measuredPatient.getAge() >= 25 && measuredPatient.getAge() <= 69) {
                    // MVV coefficients are far larger than the volume equations above. Example:
                    // height 175, age 40 gives -21.40 + 234.5 - 50.4 = 162.7. As with IC, only the
                    // corrected predicted value is written.
                    parameter.setPredictedValue(-21.40 + (1.34 * measuredPatient.getHeight()) - (1.26 * measuredPatient.getAge()));
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));
                } else {
                    Knudson knudson = new Knudson();
                    knudson.mVV(measuredPatient, parameter);
                }
                break;
            case FEMALE:
                if (measuredPatient.getAge() >= 20 && measuredPatient.getAge() <= 69) {
                    // Worked example: height 160, age 40 gives -5.50 + 129.12 - 22.8 = 100.82.
                    parameter.setPredictedValue(-5.50 + (0.807 * measuredPatient.getHeight()) - (0.570 * measuredPatient.getAge()));
                    parameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(parameter, measuredPatient));
                } else {
                    Knudson knudson = new Knudson();
                    knudson.mVV(measuredPatient, parameter);
                }
                break;
        }
        parameter.setParameterName("MVV");
    }

    /**
     * this function determine pEF60 equation according to gender of patient
     *
     * @param measuredPatient that the patient that selected from list
     * @param parameter       that the selected parameter
     */
    public void pEF60(Patient measuredPatient, SpiroParameter parameter) throws Exception {

        // Reached from the PEF_Lm code; Knudson supplies everything, and the name stored below is
        // PEF60 rather than the enum name.
        Knudson knudson = new Knudson();
        switch (measuredPatient.getGender()) {

            case MALE:
            case FEMALE:
                knudson.pEF60(measuredPatient, parameter);
                break;
        }
        parameter.setParameterName("PEF60");
    }

    /**
     * this function determine pIF60 equation according to gender of patient
     *
     * @param measuredPatient that the patient that selected from list
     * @param parameter       that the selected parameter
     */
    public void pIF60(Patient measuredPatient, SpiroParameter parameter) throws Exception {

        // Reached from the PIF_Lm code and handled entirely by Knudson; the stored name is PIF60.
        Knudson knudson = new Knudson();
        switch (measuredPatient.getGender()) {

            case MALE:
            case FEMALE:
                knudson.pIF60(measuredPatient, parameter);
                break;
        }
        parameter.setParameterName("PIF60");
    }

    /**
     * this function determine ela equation according to age range and gender of patient
     *
     * @param measuredPatient that the patient that selected from list
     * @param parameter       that the selected parameter
     */
    public void eLA(Patient measuredPatient, SpiroParameter parameter) throws Exception {

        // ELA reads the measured value rather than predicting from age, so the measured value must
        // already be on the parameter; the patient's age only selects the branch. No LLN or
        // z-score is set on either gender's path.
        switch (measuredPatient.getGender()) {
            case MALE:
                if (measuredPatient.getAge() >= 25 && measuredPatient.getAge() <= 69) {
                    // The predicted value here is an age, not a volume. The male FEV1 equation
                    // (-2.19 + 0.0414*height - 0.0244*age) is solved for age, and the ethnically
                    // corrected measured FEV1 from ethnicGroupCorrectionELA takes the place of the
                    // prediction. Example: a corrected measured value of 3.5 at height 175 gives
                    // -(2.19 + 3.5 - 7.245) / 0.0244 = 63.7.
                    parameter.setPredictedValue(-(2.19 + MIR_ATS_EthnicCorrection.ethnicGroupCorrectionELA(parameter.getMeasuredValue(), measuredPatient) - (0.0414) * (measuredPatient.getHeight())) / (0.0244));
                } else {
                    Knudson knudson = new Knudson();
                    knudson.eLA(measuredPatient, parameter);
                }
                break;
            case FEMALE:
                if (measuredPatient.getAge() >= 20 && measuredPatient.getAge() <= 69) {
                    // The female FEV1 equation is solved for age the same way. Example: a
                    // corrected measured value of 2.5 at height 160 gives -(1.578 + 2.5 - 5.472) /
                    // 0.0255 = 54.67.
                    parameter.setPredictedValue(-(1.578 + MIR_ATS_EthnicCorrection.ethnicGroupCorrectionELA(parameter.getMeasuredValue(), measuredPatient) - (0.0342) * (measuredPatient.getHeight())) / (0.0255));
                } else {
                    Knudson knudson = new Knudson();
                    knudson.eLA(measuredPatient, parameter);
                }
                break;
        }
        // Set after the switch, so it is applied whether the value came from the inverted
        // equation, from Knudson or from neither.
        parameter.setParameterName("ELA");

    }

}
