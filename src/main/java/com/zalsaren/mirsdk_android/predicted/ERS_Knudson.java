/*
 * Fills a SpiroParameter with adult reference values for spirometry. For the parameter's code it
 * computes a predicted value from the patient's sex, height and age using linear equations, passes
 * that value through an ethnic-group correction, and for most parameters adds a lower limit of
 * normal and, when the measurement is positive, a z-score. getLocalValue routes each code to one
 * method, and most of those methods follow the same steps: write a clamped age into the AGE field,
 * switch on gender, then check an 18-to-69 window. Ages 18 to 24 are evaluated as 25, while
 * patients outside the window, and all MVV requests, are passed to a Knudson instance. Each
 * parameter method sets the parameter's display name last, whichever branch ran.
 */
package com.zalsaren.mirsdk_android.predicted;

import com.zalsaren.mirsdk_android.Patient;
import com.zalsaren.mirsdk_android.SpiroParameter;
import com.zalsaren.mirsdk_android.enums.MirEnums;

/**
 * Many parameters reuse the same equations. FEV6, FIVC and FVC share one set; FIV1 and FEV1 share
 * another; PIF and PEF share a third; EVC, IVC and VC share a fourth; FEV1/FVC, FIV1/FIVC and
 * FEV1/VC share a fifth. An edit to one copy has to be repeated in the others by hand.
 */
public class ERS_Knudson extends Predicted implements iPredicted{

    /**
     * Holds the age used in the equations. Each method that clamps writes it before reading it
     * within the same call, so no value carries from one call to the next. eLA and mVV neither
     * write nor read it.
     */
    double AGE;
    /**
     * One correction object is created with this instance and reused by its calls. Each branch
     * passes it the SpiroParameter, which holds the uncorrected prediction, and the Patient, then
     * stores the returned number as the new predicted value.
     */
    private final ATSEthnicCorrection MIR_ATS_EthnicCorrection = new ATSEthnicCorrection();

    /**
     * Entry point. It routes by the SpiroParameter's code to one method below, which fills the
     * same object in place, and nothing is returned. Exceptions thrown by the called methods pass
     * straight to the caller.
     */
    @Override
    public void getLocalValue(Patient patient, SpiroParameter spiroParameter) throws Exception {

        // Only this code chooses the method, and the patient's data play no part until that method
        // runs. A null code makes the switch below throw a NullPointerException, as Java does for
        // a switch on a null enum.
        MirEnums.ParameterCode predValue = spiroParameter.getCode();

        switch (predValue) {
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

            // PEF_Lm is served by pEF60, which multiplies the PEF equation and its SD by 60.
            case PEF_Lm:
                pEF60(patient, spiroParameter);
                break;

            // PIF_Lm is served by pIF60, the per-minute twin of pIF.
            case PIF_Lm:
                pIF60(patient, spiroParameter);
                break;

            case ELA:
                eLA(patient, spiroParameter);
                break;
            // Any code not listed above leaves the SpiroParameter untouched, and not even its name
            // is set.
            default:
                break;

        }

    }

    /**
     * FVC uses an SD of 0.61 for males and 0.43 for females. Most methods below follow the same
     * steps, so the notes in this method apply to them as well.
     */
    public void fVC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        // Ages 18 to 24 are raised to 25, so a 20-year-old gets the same prediction as a
        // 25-year-old. Any other age, including one under 18 or over 69, is copied unchanged and
        // then decides the branch below.
        if (patient.getAge() >= 18 && patient.getAge() < 25) {
            AGE = 25;
        } else {
            AGE = patient.getAge();
        }

        // Only MALE and FEMALE have cases. Any other gender value writes nothing here, though the
        // name is still set at the end, and a null gender throws from the switch.
        switch (patient.getGender()) {
            case MALE:
                // Because of the clamp, this check rejects only values under 18 or over 69. For
                // example, both 17 and 70 go to the Knudson branch.
                if ((AGE >= 18) && (AGE <= 69)) {
                    // Example: a male of height 175 and age 40 gives -4.34 + 10.08 - 1.04 = 4.70
                    // before correction.
                    spiroParameter.setPredictedValue(-4.34 + 0.0576 * patient.getHeight() - 0.026 * AGE);
                    // Order matters here. The correction reads the prediction just stored, and the
                    // LLN and z-score below read the corrected value, so moving this line after
                    // them would base both on the uncorrected equation.
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    // The LLN sits 1.645 SDs below the corrected prediction, the one-sided fifth
                    // percentile of a normal distribution. With SD 0.61 that is 1.00345 below, so
                    // a corrected 4.70 gives an LLN of 3.69655.
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.61 * 1.645);
                    // A z-score is written only for a positive measurement, so with a zero or
                    // negative measured value any earlier z-score in the object stays as it was.
                    // Example: a measured 4.20 against a predicted 4.70 gives (4.20 - 4.70) /
                    // 0.61, about -0.82.
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.61);
                    }
                } else {
                    // Out of range, the same Patient and SpiroParameter go to a new Knudson's fVC,
                    // and whatever it writes is the result. This branch writes no prediction, LLN
                    // or z-score of its own.
                    new Knudson().fVC(patient, spiroParameter);
                }
                break;
            case FEMALE:
                if ((AGE >= 18) && (AGE <= 69)) {
                    // Female example: height 165 and age 30 give -2.89 + 7.3095 - 0.78 = 3.6395,
                    // and an LLN of 3.6395 - 0.70735 = 2.93215 if the correction leaves the value
                    // unchanged.
                    spiroParameter.setPredictedValue(-2.89 + 0.0443 * patient.getHeight() - 0.026 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.43 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.43);
                    }
                } else {
                    new Knudson().fVC(patient, spiroParameter);
                }
                break;
        }

        // This runs after the switch, so the name is written whichever branch ran. That includes
        // after the Knudson call, and it replaces any name that call may have set.
        spiroParameter.setParameterName("FVC");
    }

    /**
     * FEV1 uses an SD of 0.51 for males and 0.38 for females. These coefficients for both sexes
     * also appear in the numerator of fEV1_FEV6 and, solved for age, in eLA, so a change here must
     * be carried to both places.
     */
    public void fEV1(Patient patient, SpiroParameter spiroParameter) throws Exception {
        if (patient.getAge() >= 18 && patient.getAge() < 25) {
            AGE = 25;
        } else {
            AGE = patient.getAge();
        }

        switch (patient.getGender()) {
            case MALE:
                if ((AGE >= 18) && (AGE <= 69)) {
                    // Example: a male of height 175 and age 20 is clamped to 25, giving -2.49 +
                    // 7.525 - 0.725 = 4.31. The LLN is 4.31 - 0.83895 = 3.47105 if the correction
                    // does not change the value.
                    spiroParameter.setPredictedValue(-2.49 + 0.043 * patient.getHeight() - 0.029 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.51 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.51);
                    }
                } else {
                    new Knudson().fEV1(patient, spiroParameter);
                }
                break;
            case FEMALE:
                if ((AGE >= 18) && (AGE <= 69)) {
                    // Female example: height 160 and age 50 give -2.6 + 6.32 - 1.25 = 2.47, and an
                    // LLN of 2.47 - 0.6251 = 1.8449.
                    spiroParameter.setPredictedValue(-2.6 + 0.0395 * patient.getHeight() - 0.025 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.38 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.38);
                    }
                } else {
                    new Knudson().fEV1(patient, spiroParameter);
                }
                break;
        }

        spiroParameter.setParameterName("FEV1");
    }

    /**
     * PEF uses an SD of 1.21 for males and 0.90 for females. pIF copies these equations and SDs,
     * and pEF60 and pIF60 use them multiplied by 60.
     */
    public void pEF(Patient patient, SpiroParameter spiroParameter) throws Exception {
        if (patient.getAge() >= 18 && patient.getAge() < 25) {
            AGE = 25;
        } else {
            AGE = patient.getAge();
        }

        switch (patient.getGender()) {
            case MALE:
                if ((AGE >= 18) && (AGE <= 69)) {
                    // Example: a male of height 180 and age 40 gives 0.15 + 11.052 - 1.72 = 9.482,
                    // and an LLN of 9.482 - 1.99045 = 7.49155.
                    spiroParameter.setPredictedValue(0.15 + 0.0614 * patient.getHeight() - 0.043 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.21 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 1.21);
                    }
                } else {
                    new Knudson().pEF(patient, spiroParameter);
                }
                break;
            case FEMALE:
                if ((AGE >= 18) && (AGE <= 69)) {
                    // Female example: height 165 and age 30 give -1.11 + 9.075 - 0.9 = 7.065, and
                    // an LLN of 7.065 - 1.4805 = 5.5845.
                    spiroParameter.setPredictedValue(-1.11 + 0.055 * patient.getHeight() - 0.030 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.90 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.90);
                    }
                } else {
                    new Knudson().pEF(patient, spiroParameter);
                }
                break;
        }

        spiroParameter.setParameterName("PEF");
    }

    /**
     * FEF75 uses an SD of 0.78 for males and 0.69 for females. The female equation has a positive
     * intercept and a much smaller height term than the male one.
     */
    public void fEF75(Patient patient, SpiroParameter spiroParameter) throws Exception {
        if (patient.getAge() >= 18 && patient.getAge() < 25) {
            AGE = 25;
        } else {
            AGE = patient.getAge();
        }

        switch (patient.getGender()) {
            case MALE:
                if ((AGE >= 18) && (AGE <= 69)) {
                    // Example: a male of height 175 and age 40 gives -1.34 + 4.5675 - 1.04 =
                    // 2.1875, and an LLN of 2.1875 - 1.2831 = 0.9044.
                    spiroParameter.setPredictedValue(-1.34 + 0.0261 * patient.getHeight() - 0.026 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.78 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.78);
                    }
                } else {
                    new Knudson().fEF75(patient, spiroParameter);
                }
                break;
            case FEMALE:
                if ((AGE >= 18) && (AGE <= 69)) {
                    // Female example: height 165 and age 40 give 1.11 + 1.7325 - 1.0 = 1.8425, and
                    // an LLN of 1.8425 - 1.13505 = 0.70745.
                    spiroParameter.setPredictedValue(1.11 + 0.0105 * patient.getHeight() - 0.025 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.69 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.69);
                    }
                } else {
                    new Knudson().fEF75(patient, spiroParameter);
                }
                break;
        }

        spiroParameter.setParameterName("FEF75");
    }

    /**
     * FEF25-75 uses an SD of 1.04 for males and 0.85 for females.
     */
    public void fEF2575(Patient patient, SpiroParameter spiroParameter) throws Exception {
        if (patient.getAge() >= 18 && patient.getAge() < 25) {
            AGE = 25;
        } else {
            AGE = patient.getAge();
        }

        switch (patient.getGender()) {
            case MALE:
                if ((AGE >= 18) && (AGE <= 69)) {
                    // Example: a male of height 175 and age 40 gives 2.7 + 3.395 - 1.72 = 4.375. A
                    // measured 3.335 then gives z = (3.335 - 4.375) / 1.04 = -1.0.
                    spiroParameter.setPredictedValue(2.7 + 0.0194 * patient.getHeight() - 0.043 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.04 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 1.04);
                    }
                } else {
                    new Knudson().fEF2575(patient, spiroParameter);
                }
                break;
            case FEMALE:
                if ((AGE >= 18) && (AGE <= 69)) {
                    // Female example: height 165 and age 40 give 2.92 + 2.0625 - 1.36 = 3.6225,
                    // and an LLN of 3.6225 - 1.39825 = 2.22425.
                    spiroParameter.setPredictedValue(2.92 + 0.0125 * patient.getHeight() - 0.034 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.85 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.85);
                    }
                } else {
                    new Knudson().fEF2575(patient, spiroParameter);
                }
                break;
        }

        spiroParameter.setParameterName("FEF2575");
    }

    /**
     * FEV1/FVC is predicted as a percentage that depends on age alone, and height plays no part.
     * The SD is 7.17 for males and 6.51 for females, in the same percentage units.
     */
    public void fEV1_FVC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        if (patient.getAge() >= 18 && patient.getAge() < 25) {
            AGE = 25;
        } else {
            AGE = patient.getAge();
        }

        switch (patient.getGender()) {
            case MALE:
                if ((AGE >= 18) && (AGE <= 69)) {
                    // Example: a male aged 40 gives 87.21 - 7.2 = 80.01, and an LLN of 80.01 -
                    // 11.79465 = 68.21535. A 20-year-old is clamped to 25 and gets 87.21 - 4.5 =
                    // 82.71.
                    spiroParameter.setPredictedValue(87.21 - 0.18 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 7.17 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 7.17);
                    }
                } else {
                    new Knudson().fEV1_FVC(patient, spiroParameter);
                }
                break;
            case FEMALE:
                if ((AGE >= 18) && (AGE <= 69)) {
                    // Female example: age 50 gives 89.1 - 9.5 = 79.6, and an LLN of 79.6 -
                    // 10.70895 = 68.89105.
                    spiroParameter.setPredictedValue(89.1 - 0.19 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 6.51 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 6.51);
                    }
                } else {
                    new Knudson().fEV1_FVC(patient, spiroParameter);
                }
                break;
        }

        spiroParameter.setParameterName("FEV1/FVC");
    }

    /**
     * FEV6 uses the same uncorrected prediction, LLN offset and SD as fVC; only the name it sets
     * differs.
     */
    public void fEV6(Patient patient, SpiroParameter spiroParameter) throws Exception {

        if (patient.getAge() >= 18 && patient.getAge() < 25) {
            AGE = 25;
        } else {
            AGE = patient.getAge();
        }
        switch (patient.getGender()) {

            case MALE:

                if ((AGE >= 18) && (AGE <= 69)) {
                    // Any change to the FVC coefficients in fVC must be repeated here, in fIVC, in
                    // fEV3 and in the denominator of fEV1_FEV6, because each of them copies those
                    // coefficients.
                    spiroParameter.setPredictedValue(-4.34 + 0.0576 * patient.getHeight() - 0.026 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.61 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.61);
                    }
                } else {
                    new Knudson().fEV6(patient, spiroParameter);
                }
                break;
            case FEMALE:

                if ((AGE >= 18) && (AGE <= 69)) {
                    spiroParameter.setPredictedValue(-2.89 + 0.0443 * patient.getHeight() - 0.026 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.43 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.43);
                    }
                } else {
                    new Knudson().fEV6(patient, spiroParameter);
                }
                break;
        }

        spiroParameter.setParameterName("FEV6");
    }

    /**
     * FEV3 is predicted as 95 percent of the uncorrected FVC equation. The FVC SDs are scaled by
     * the same 0.95 and written out below as precomputed literals.
     */
    public void fEV3(Patient patient, SpiroParameter spiroParameter) throws Exception {
        if (patient.getAge() >= 18 && patient.getAge() < 25) {
            AGE = 25;
        } else {
            AGE = patient.getAge();
        }
        switch (patient.getGender()) {

            case MALE:

                if ((AGE >= 18) && (AGE <= 69)) {
                    // 95% of the predicted FVC
                    spiroParameter.setPredictedValue((-4.34 + 0.0576 * patient.getHeight() - 0.026 * AGE) * 95 / 100);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    // 0.9532775 is 0.61 × 0.95 × 1.645, the male FVC LLN offset scaled to 95
                    // percent. Example: a male of height 175 and age 40 gives 4.70 × 0.95 = 4.465,
                    // and an LLN of 4.465 - 0.9532775 = 3.5117225.
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.9532775);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        // Multiplying by 100 and dividing by 57.95 is the same as dividing by
                        // 0.5795, which is 0.61 × 0.95. The long decimal is that product as
                        // computed in floating point.
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) * 100 / 57.949999999999996);
                    }
                } else {
                    new Knudson().fEV3(patient, spiroParameter);
                }
                break;
            case FEMALE:

                if ((AGE >= 18) && (AGE <= 69)) {
                    // 95% of the predicted FVC
                    spiroParameter.setPredictedValue((-2.89 + 0.0443 * patient.getHeight() - 0.026 * AGE) * 95 / 100);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    // 0.6719825 is 0.43 × 0.95 × 1.645, the female FVC LLN offset scaled to 95
                    // percent.
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.6719825);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        // Multiplying by 100 and dividing by 40.85 equals dividing by 0.4085,
                        // which is 0.43 × 0.95.
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) * 100 / 40.85);
                    }
                } else {
                    new Knudson().fEV3(patient, spiroParameter);
                }
                break;
        }

        spiroParameter.setParameterName("FEV3");
    }

    /**
     * FEV1/FEV6 is predicted as a percentage: the FEV1 equation divided by the FVC equation (the
     * one fEV6 also uses), with each passed through round with 2. Only the prediction is set, so
     * any LLN or z-score already in the object is left as it was.
     */
    public void fEV1_FEV6(Patient patient, SpiroParameter spiroParameter) throws Exception {
        if (patient.getAge() >= 18 && patient.getAge() < 25) {
            AGE = 25;
        } else {
            AGE = patient.getAge();
        }
        switch (patient.getGender()) {
            case MALE:
                if ((AGE >= 18) && (AGE <= 69)) {
                    // Example: a male of height 180 and age 40 gives an FEV1 part of -2.49 + 7.74
                    // - 1.16 = 4.09 and an FVC part of -4.34 + 10.368 - 1.04 = 4.988, so about 409
                    // / 4.99 ≈ 82 percent. A denominator that rounds to zero gives an infinite or
                    // NaN double.
                    spiroParameter.setPredictedValue((round((-2.49 + 0.043 * patient.getHeight() - 0.029 * AGE), 2) * 100) / round((-4.34 + 0.0576 * patient.getHeight() - 0.026 * AGE), 2));
                    // The correction sees the ratio, not either volume.
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                } else {
                    new Knudson().fEV1_FEV6(patient, spiroParameter);
                }
                break;
            case FEMALE:
                if ((AGE >= 18) && (AGE <= 69)) {
                    // Female example: height 165 and age 40 give an FEV1 part of 2.9175 and an FVC
                    // part of 3.3795, a ratio of about 86 percent.
                    spiroParameter.setPredictedValue((round((-2.6 + 0.0395 * patient.getHeight() - 0.025 * AGE), 2) * 100) / round((-2.89 + 0.0443 * patient.getHeight() - 0.026 * AGE), 2));
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                } else {
                    new Knudson().fEV1_FEV6(patient, spiroParameter);
                }
                break;
        }

        spiroParameter.setParameterName("FEV1/FEV6");
    }

    /**
     * FEF25 uses an SD of 1.71 for males and 1.35 for females. The female LLN offset is written as
     * the literal 2.2207500000000002, which is 1.35 × 1.645 in floating point, so a change to the
     * female SD must update both that literal and the divisor.
     */
    public void fEF25(Patient patient, SpiroParameter spiroParameter) throws Exception {
        if (patient.getAge() >= 18 && patient.getAge() < 25) {
            AGE = 25;
        } else {
            AGE = patient.getAge();
        }
        switch (patient.getGender()) {

            case MALE:

                if ((AGE >= 18) && (AGE <= 69)) {
                    // Example: a male of height 175 and age 40 gives -0.47 + 9.555 - 1.16 = 7.925,
                    // and an LLN of 7.925 - 2.81295 = 5.11205.
                    spiroParameter.setPredictedValue(-0.47 + 0.0546 * patient.getHeight() - 0.029 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.71 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 1.71);
                    }
                } else {
                    new Knudson().fEF25(patient, spiroParameter);
                }
                break;
            case FEMALE:

                if ((AGE >= 18) && (AGE <= 69)) {
                    // Female example: height 165 and age 40 give 1.6 + 5.313 - 1.0 = 5.913, and an
                    // LLN of 5.913 - 2.22075 = 3.69225.
                    spiroParameter.setPredictedValue(1.6 + 0.0322 * patient.getHeight() - 0.025 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 2.2207500000000002);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 1.35);
                    }
                } else {
                    new Knudson().fEF25(patient, spiroParameter);
                }
                break;
        }

        spiroParameter.setParameterName("FEF25");
    }

    /**
     * FEF50 uses an SD of 1.32 for males and 1.10 for females.
     */
    public void fEF50(Patient patient, SpiroParameter spiroParameter) throws Exception {
        if (patient.getAge() >= 18 && patient.getAge() < 25) {
            AGE = 25;
        } else {
            AGE = patient.getAge();
        }
        switch (patient.getGender()) {
            case MALE:
                if ((AGE >= 18) && (AGE <= 69)) {
                    // Example: a male of height 175 and age 40 gives -0.35 + 6.6325 - 1.24 =
                    // 5.0425, and an LLN of 5.0425 - 2.1714 = 2.8711.
                    spiroParameter.setPredictedValue(-0.35 + 0.0379 * patient.getHeight() - 0.031 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.32 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 1.32);
                    }
                } else {
                    new Knudson().fEF50(patient, spiroParameter);
                }
                break;
            case FEMALE:
                if ((AGE >= 18) && (AGE <= 69)) {
                    // Female example: height 165 and age 40 give 1.16 + 4.0425 - 1.0 = 4.2025, and
                    // an LLN of 4.2025 - 1.8095 = 2.393.
                    spiroParameter.setPredictedValue(1.16 + 0.0245 * patient.getHeight() - 0.025 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.10 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 1.10);
                    }
                } else {
                    new Knudson().fEF50(patient, spiroParameter);
                }
                break;
        }

        spiroParameter.setParameterName("FEF50");
    }

    /**
     * FIVC reuses the FVC coefficients and SDs unchanged.
     */
    public void fIVC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        if (patient.getAge() >= 18 && patient.getAge() < 25) {
            AGE = 25;
        } else {
            AGE = patient.getAge();
        }
        switch (patient.getGender()) {

            case MALE:

                if ((AGE >= 18) && (AGE <= 69)) {
                    // The male example matches fVC's: height 175 and age 40 give 4.70 before
                    // correction.
                    spiroParameter.setPredictedValue(-4.34 + 0.0576 * patient.getHeight() - 0.026 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.61 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.61);
                    }
                } else {
                    new Knudson().fIVC(patient, spiroParameter);
                }
                break;
            case FEMALE:

                if ((AGE >= 18) && (AGE <= 69)) {
                    spiroParameter.setPredictedValue(-2.89 + 0.0443 * patient.getHeight() - 0.026 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.43 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.43);
                    }
                } else {
                    new Knudson().fIVC(patient, spiroParameter);
                }
                break;
        }

        spiroParameter.setParameterName("FIVC");
    }

    /**
     * FIV1 reuses the FEV1 coefficients and SDs. The values 0.0430 and -2.60 are the same numbers
     * as 0.043 and -2.6 in fEV1.
     */
    public void fIV1(Patient patient, SpiroParameter spiroParameter) throws Exception {
        if (patient.getAge() >= 18 && patient.getAge() < 25) {
            AGE = 25;
        } else {
            AGE = patient.getAge();
        }
        switch (patient.getGender()) {
            case MALE:
                // The lower bound here is 25 rather than 18, but the outcome is the same. Ages 18
                // to 24 were already raised to 25, and any other age under 25 is also under 18, so
                // both routes lead to Knudson.
                if ((AGE >= 25) && (AGE <= 69)) {
                    spiroParameter.setPredictedValue(-2.49 + 0.0430 * patient.getHeight() - 0.029 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.51 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.51);
                    }
                } else {
                    new Knudson().fIV1(patient, spiroParameter);
                }
                break;
            case FEMALE:
                if ((AGE >= 18) && (AGE <= 69)) {
                    // The female branch keeps the usual lower bound of 18.
                    spiroParameter.setPredictedValue(-2.60 + 0.0395 * patient.getHeight() - 0.025 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.38 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.38);
                    }
                } else {
                    new Knudson().fIV1(patient, spiroParameter);
                }
                break;
        }

        spiroParameter.setParameterName("FIV1");
    }

    /**
     * FIV1/FIVC reuses the age-only percentage equations and SDs of FEV1/FVC.
     */
    public void fIV1_FIVC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        if (patient.getAge() >= 18 && patient.getAge() < 25) {
            AGE = 25;
        } else {
            AGE = patient.getAge();
        }
        switch (patient.getGender()) {

            case MALE:

                if ((AGE >= 18) && (AGE <= 69)) {
                    // Example: a male aged 60 gives 87.21 - 10.8 = 76.41, and an LLN of 76.41 -
                    // 11.79465 = 64.61535.
                    spiroParameter.setPredictedValue(87.21 - 0.18 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 7.17 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 7.17);
                    }
                } else {
                    new Knudson().fIV1_FIVC(patient, spiroParameter);
                }
                break;

            case FEMALE:

                if ((AGE >= 18) && (AGE <= 69)) {
                    spiroParameter.setPredictedValue(89.1 - 0.19 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 6.51 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 6.51);
                    }
                } else {
                    new Knudson().fIV1_FIVC(patient, spiroParameter);
                }
                break;
        }

        spiroParameter.setParameterName(" FIV1/FIVC");
    }

    /**
     * PIF reuses the PEF equations and SDs exactly; only the name differs.
     */
    public void pIF(Patient patient, SpiroParameter spiroParameter) throws Exception {
        if (patient.getAge() >= 18 && patient.getAge() < 25) {
            AGE = 25;
        } else {
            AGE = patient.getAge();
        }
        switch (patient.getGender()) {

            case MALE:

                if ((AGE >= 18) && (AGE <= 69)) {
                    // Male example, as in pEF: height 180 and age 40 give 9.482 and an LLN of
                    // 7.49155 if the correction leaves the value unchanged.
                    spiroParameter.setPredictedValue(0.15 + 0.0614 * patient.getHeight() - 0.043 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 1.21 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 1.21);
                    }
                } else {
                    new Knudson().pIF(patient, spiroParameter);
                }
                break;
            case FEMALE:

                if ((AGE >= 18) && (AGE <= 69)) {
                    // The female SD of 0.9 is the same value as pEF's 0.90.
                    spiroParameter.setPredictedValue(-1.11 + 0.055 * patient.getHeight() - 0.03 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.9 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.9);
                    }
                } else {
                    new Knudson().pIF(patient, spiroParameter);
                }
                break;
        }

        spiroParameter.setParameterName("PIF");
    }

    /**
     * FEV1/VC reuses the age-only FEV1/FVC equations and SDs, and height is not read.
     */
    public void fEV1_VC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        if (patient.getAge() >= 18 && patient.getAge() < 25) {
            AGE = 25;
        } else {
            AGE = patient.getAge();
        }
        switch (patient.getGender()) {
            case MALE:
                if ((AGE >= 18) && (AGE <= 69)) {
                    // Example: any male aged 18 to 25 is evaluated at 25, giving 87.21 - 4.5 =
                    // 82.71 and an LLN of 82.71 - 11.79465 = 70.91535.
                    spiroParameter.setPredictedValue(87.21 - 0.18 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 7.17 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 7.17);
                    }
                } else {
                    new Knudson().fEV1_VC(patient, spiroParameter);
                }
                break;
            case FEMALE:
                if ((AGE >= 18) && (AGE <= 69)) {
                    spiroParameter.setPredictedValue(89.1 - 0.19 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 6.51 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 6.51);
                    }
                } else {
                    new Knudson().fEV1_VC(patient, spiroParameter);
                }
                break;
        }

        spiroParameter.setParameterName("FEV1/VC");
    }

    /**
     * FEV3/FVC gets a fixed predicted value of 95 for both sexes before correction. Inside the
     * 18-to-69 window, age and height only decide the branch and never change the number.
     */
    public void fEV3_FVC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        if (patient.getAge() >= 18 && patient.getAge() < 25) {
            AGE = 25;
        } else {
            AGE = patient.getAge();
        }
        switch (patient.getGender()) {

            case MALE:
                if ((AGE >= 18) && (AGE <= 69)) {
                    // No LLN or z-score is set, so any earlier values in the object are left in
                    // place.
                    spiroParameter.setPredictedValue(95);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                } else {
                    new Knudson().fEV3_FVC(patient, spiroParameter);
                }
                break;

            case FEMALE:
                if ((AGE >= 18) && (AGE <= 69)) {
                    // Females get the same constant, which matches the 0.95 factor fEV3 applies to
                    // the FVC equation.
                    spiroParameter.setPredictedValue(95);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                } else {
                    new Knudson().fEV3_FVC(patient, spiroParameter);
                }
                break;
        }

        spiroParameter.setParameterName("FEV3/FVC");
    }

    /**
     * Uses the same equations and SDs as vC and iVC.
     */
    public void eVC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        if (patient.getAge() >= 18 && patient.getAge() < 25) {
            AGE = 25;
        } else {
            AGE = patient.getAge();
        }
        switch (patient.getGender()) {

            case MALE:

                if ((AGE >= 18) && (AGE <= 69)) {
                    // Example for the shared VC equations: a male of height 175 and age 40 gives
                    // -4.65 + 10.675 - 1.12 = 4.905, and an LLN of 4.905 - 0.9212 = 3.9838.
                    spiroParameter.setPredictedValue(-4.65 + 0.061 * patient.getHeight() - 0.028 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.56 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.56);
                    }
                } else {
                    new Knudson().eVC(patient, spiroParameter);
                }
                break;
            case FEMALE:

                if ((AGE >= 18) && (AGE <= 69)) {
                    // Female example: height 165 and age 40 give -3.28 + 7.689 - 1.04 = 3.369, and
                    // an LLN of 3.369 - 0.6909 = 2.6781.
                    spiroParameter.setPredictedValue(-3.28 + 0.0466 * patient.getHeight() - 0.026 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.42 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.42);
                    }
                } else {
                    new Knudson().eVC(patient, spiroParameter);
                }
                break;
        }

        spiroParameter.setParameterName("EVC");
    }

    /**
     * IVC uses the VC equations and SDs unchanged.
     */
    public void iVC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        if (patient.getAge() >= 18 && patient.getAge() < 25) {
            AGE = 25;
        } else {
            AGE = patient.getAge();
        }
        switch (patient.getGender()) {

            case MALE:

                if ((AGE >= 18) && (AGE <= 69)) {
                    // Any change to these VC coefficients has to be made in eVC, iVC and vC alike.
                    // It also has to be made in iC, which subtracts the ERV equation from them.
                    spiroParameter.setPredictedValue(-4.65 + 0.061 * patient.getHeight() - 0.028 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.56 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.56);
                    }
                } else {
                    new Knudson().iVC(patient, spiroParameter);
                }
                break;
            case FEMALE:

                if ((AGE >= 18) && (AGE <= 69)) {
                    spiroParameter.setPredictedValue(-3.28 + 0.0466 * patient.getHeight() - 0.026 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.42 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.42);
                    }
                } else {
                    new Knudson().iVC(patient, spiroParameter);
                }
                break;
        }
        spiroParameter.setParameterName("IVC");
    }

    /**
     * IC sets only a prediction: the VC equation minus the ERV equation for the same height and
     * age, corrected afterwards as a single value. No LLN or z-score is written.
     */
    public void iC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        if (patient.getAge() >= 18 && patient.getAge() < 25) {
            AGE = 25;
        } else {
            AGE = patient.getAge();
        }
        switch (patient.getGender()) {
            case MALE:

                if ((AGE >= 18) && (AGE <= 69)) {
                    // VC minus ERV
                    spiroParameter.setPredictedValue(-4.65 + 0.061 * patient.getHeight() - 0.028 * AGE - 0.14 - 0.01028 * patient.getHeight() + 0.013 * AGE);
                    // Example: a male of height 175 and age 40 gives a VC part of 4.905 minus an
                    // ERV part of 0.14 + 1.799 - 0.52 = 1.419, which leaves 3.486. The correction
                    // applies to this difference, not to VC and ERV separately.
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                } else {
                    new Knudson().iC(patient, spiroParameter);
                }
                break;

            case FEMALE:
                if ((AGE >= 18) && (AGE <= 69)) {
                    // VC minus ERV
                    spiroParameter.setPredictedValue(-3.28 + 0.0466 * patient.getHeight() - 0.026 * AGE - 1 - 0.00428 * patient.getHeight() + 0.015 * AGE);
                    // Female example: height 165 and age 40 give 3.369 - (1.0 + 0.7062 - 0.6) =
                    // 3.369 - 1.1062 = 2.2628.
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                } else {
                    new Knudson().iC(patient, spiroParameter);
                }
                break;
        }

        spiroParameter.setParameterName("IC");
    }

    /**
     * VC uses an SD of 0.56 for males and 0.42 for females.
     */
    public void vC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        if (patient.getAge() >= 18 && patient.getAge() < 25) {
            AGE = 25;
        } else {
            AGE = patient.getAge();
        }
        switch (patient.getGender()) {

            case MALE:

                if ((AGE >= 18) && (AGE <= 69)) {
                    // This copies the eVC and iVC equations, and the iC equation embeds these same
                    // VC terms.
                    spiroParameter.setPredictedValue(-4.65 + 0.061 * patient.getHeight() - 0.028 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.56 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.56);
                    }
                } else {
                    new Knudson().vC(patient, spiroParameter);
                }
                break;
            case FEMALE:

                if ((AGE >= 18) && (AGE <= 69)) {
                    spiroParameter.setPredictedValue(-3.28 + 0.0466 * patient.getHeight() - 0.026 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 0.42 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 0.42);
                    }
                } else {
                    new Knudson().vC(patient, spiroParameter);
                }
                break;
        }

        spiroParameter.setParameterName("VC");
    }

    /**
     * ERV sets only a prediction; no LLN or z-score is written. The same coefficients, with their
     * signs flipped, are subtracted inside iC.
     */
    public void eRV(Patient patient, SpiroParameter spiroParameter) throws Exception {
        if (patient.getAge() >= 18 && patient.getAge() < 25) {
            AGE = 25;
        } else {
            AGE = patient.getAge();
        }
        switch (patient.getGender()) {

            case MALE:
                if ((AGE >= 18) && (AGE <= 69)) {
                    // Example: a male of height 175 and age 40 gives 0.14 + 1.799 - 0.52 = 1.419.
                    spiroParameter.setPredictedValue(0.14 + 0.01028 * patient.getHeight() - 0.013 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                } else {
                    new Knudson().eRV(patient, spiroParameter);
                }
                break;
            case FEMALE:

                if ((AGE >= 18) && (AGE <= 69)) {
                    // Female example: height 165 and age 40 give 1.00 + 0.7062 - 0.6 = 1.1062.
                    spiroParameter.setPredictedValue(1.00 + 0.00428 * patient.getHeight() - 0.015 * AGE);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                } else {
                    new Knudson().eRV(patient, spiroParameter);
                }
                break;
        }

        spiroParameter.setParameterName("ERV");
    }

    /**
     * MVV has no equations here. For both sexes and at every age the work goes to a new Knudson's
     * mVV, and this class applies no age clamp and no ethnic correction.
     */
    public void mVV(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE:
            case FEMALE:
                // MALE falls through to this shared call.
                new Knudson().mVV(patient, spiroParameter);
                break;
        }
        // The name is written after the delegate returns, so it replaces any name the delegate
        // set.
        spiroParameter.setParameterName("MVV");
    }

    /**
     * PEF in per-minute units is the PEF equation times 60, and the SD is also times 60: 72.6 =
     * 1.21 × 60 and 54 = 0.90 × 60.
     */
    public void pEF60(Patient patient, SpiroParameter spiroParameter) throws Exception {
        if (patient.getAge() >= 18 && patient.getAge() < 25) {
            AGE = 25;
        } else {
            AGE = patient.getAge();
        }
        switch (patient.getGender()) {
            case MALE:
                if ((AGE >= 18) && (AGE <= 69)) {
                    // Example: a male of height 180 and age 40 gives 9.482 × 60 = 568.92, and an
                    // LLN of 568.92 - 119.427 = 449.493.
                    spiroParameter.setPredictedValue((0.15 + 0.0614 * patient.getHeight() - 0.043 * AGE) * 60);
                    // The correction receives the scaled value, so it works on the per-minute
                    // prediction.
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 72.6 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 72.6);
                    }
                } else {
                    new Knudson().pEF60(patient, spiroParameter);
                }
                break;

            case FEMALE:
                if ((AGE >= 18) && (AGE <= 69)) {
                    // Female example: height 165 and age 30 give 7.065 × 60 = 423.9, and an LLN of
                    // 423.9 - 88.83 = 335.07.
                    spiroParameter.setPredictedValue((-1.11 + 0.055 * patient.getHeight() - 0.030 * AGE) * 60);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 54 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 54);
                    }
                } else {
                    new Knudson().pEF60(patient, spiroParameter);
                }
                break;
        }

        spiroParameter.setParameterName("PEF60");
    }

    /**
     * PIF per minute matches pEF60 apart from the delegate and the name, just as pIF mirrors pEF.
     */
    public void pIF60(Patient patient, SpiroParameter spiroParameter) throws Exception {
        if (patient.getAge() >= 18 && patient.getAge() < 25) {
            AGE = 25;
        } else {
            AGE = patient.getAge();
        }
        switch (patient.getGender()) {

            case MALE:

                if ((AGE >= 18) && (AGE <= 69)) {
                    // Any change to the PEF equations in pEF must be copied here, into pEF60 and
                    // into pIF.
                    spiroParameter.setPredictedValue((0.15 + 0.0614 * patient.getHeight() - 0.043 * AGE) * 60);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 72.6 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 72.6);
                    }
                } else {
                    new Knudson().pIF60(patient, spiroParameter);
                }
                break;

            case FEMALE:
                if ((AGE >= 18) && (AGE <= 69)) {
                    // The female SD of 54 is 0.90 × 60, as in pEF60.
                    spiroParameter.setPredictedValue((-1.11 + 0.055 * patient.getHeight() - 0.030 * AGE) * 60);
                    spiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(spiroParameter, patient));
                    spiroParameter.setLlnValue(spiroParameter.getPredictedValue() - 54 * 1.645);
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((spiroParameter.getMeasuredValue() - spiroParameter.getPredictedValue()) / 54);
                    }
                } else {
                    new Knudson().pIF60(patient, spiroParameter);
                }
                break;
        }

        // The name stays PIF60 even though getLocalValue reaches this method through PIF_Lm.
        spiroParameter.setParameterName("PIF60");
    }

    /**
     * This method works backwards to an age. It treats the value returned by
     * ethnicGroupCorrectionELA for the measured value as an FEV1 and solves the fEV1 equation for
     * age at the patient's height, storing the result as the predicted value.
     */
    public void eLA(Patient patient, SpiroParameter spiroParameter) throws Exception {
        // Only the gender and the patient's own age select the branch. AGE is neither written nor
        // read, so its value from an earlier call plays no part here.
        switch (patient.getGender()) {
            case MALE:
                // Example: a male of height 175, where the correction returns 3.0, gives (-3.0 -
                // 2.49 + 7.525) / 0.029 = 2.035 / 0.029 ≈ 70.2. The result is not limited to the
                // 18-to-69 window.
                if ((patient.getAge() >= 18) && (patient.getAge() <= 69)) {
                    // Unlike the other methods, the range check reads the patient's own age, not
                    // the clamped AGE, so ages 18 to 24 are not raised to 25 here. The measured
                    // value, not a prediction, goes through ethnicGroupCorrectionELA. The constants
                    // 2.49, 0.043 and 0.029 are the male fEV1 coefficients and must change with
                    // them. No LLN or z-score is set.
                    spiroParameter.setPredictedValue((-MIR_ATS_EthnicCorrection.ethnicGroupCorrectionELA(spiroParameter.getMeasuredValue(), patient) - 2.49 + patient.getHeight() * 0.043) / 0.029);
                } else {
                    // Patients under 18 or over 69 go to a new Knudson's eLA, and nothing else is
                    // written in this branch.
                    new Knudson().eLA(patient, spiroParameter);
                }
                break;

            case FEMALE:
                if ((patient.getAge() >= 18) && (patient.getAge() <= 69)) {
                    // The female form solves the female fEV1 equation for age. Example: height 165
                    // with a returned 2.5 gives (-2.5 - 2.6 + 6.5175) / 0.025 = 56.7. Because
                    // height adds and the measured value subtracts, a lower measurement yields a
                    // higher age.
                    spiroParameter.setPredictedValue((-MIR_ATS_EthnicCorrection.ethnicGroupCorrectionELA(spiroParameter.getMeasuredValue(), patient) - 2.6 + patient.getHeight() * 0.0395) / 0.025);
                } else {
                    new Knudson().eLA(patient, spiroParameter);
                }
                break;
        }

        // The name is set whichever branch ran, as in the other methods.
        spiroParameter.setParameterName("ELA");
    }



}
