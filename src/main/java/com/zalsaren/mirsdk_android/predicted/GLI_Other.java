/*
 * Computes spirometry reference values for one patient and one parameter. It writes a predicted
 * value, an LLN and, when a positive measurement exists, a z-score onto the SpiroParameter, then
 * sets its display name. getLocalValue first fills three instance fields with spline terms from
 * Calculate_Xpline, then switches on the parameter code to one per-parameter method that reads
 * those fields. Most methods split by gender and age: a middle band starting at age 3 uses
 * log-linear equations in height and age, while younger and older ages, and several whole
 * parameters, are handed to Knudson. eLA instead searches for the age whose FEV1-style equation
 * best fits the measured value. Results come back only through changes to the parameter object.
 */
package com.zalsaren.mirsdk_android.predicted;

import com.zalsaren.mirsdk_android.Patient;
import com.zalsaren.mirsdk_android.SpiroParameter;
import com.zalsaren.mirsdk_android.enums.MirEnums;

/**
 * Callers reach the calculations through getLocalValue, which this class implements. The spline
 * fields are per-instance state: each getLocalValue call writes them and the per-parameter methods
 * read them. Two calls running at once on one instance would therefore overwrite each other's
 * spline values.
 */
public class GLI_Other extends Predicted implements iPredicted {
    private final ATSEthnicCorrection MIR_ATS_EthnicCorrection = new ATSEthnicCorrection();
    /**
     * Supplies the M, S and L spline terms for the current patient and parameter; getLocalValue
     * queries it once per call, before any equation runs.
     */
    Calculate_Xpline calculate = new Calculate_Xpline();
    /**
     * Added inside the exponent of every predicted-value equation, so it shifts the log of the
     * predicted value. Like SSPLINE and LSPLINE it starts at the Java default 0.0 and keeps
     * whatever the most recent getLocalValue call stored. Calling a per-parameter method directly,
     * without getLocalValue, uses 0.0 or the previous patient's terms.
     */
    double MSPLINE;
    /**
     * Added inside the exponent of the spread term S used by the LLN and z-score lines; a larger S
     * pulls the LLN further below the predicted value.
     */
    double SSPLINE;
    /**
     * Added to the power term L of the LLN and z-score lines. L serves as both exponent and
     * divisor there, so a total L of 0 makes those lines compute 0/0 and yield NaN.
     */
    double LSPLINE;
    Knudson knudson;

    /**
     * Entry point for one parameter: it fills the three spline fields, then hands the parameter to
     * the method matching its code. This order is required because the equation methods read the
     * fields instead of taking the terms as arguments. A null code makes the switch throw
     * NullPointerException after the spline calls have already run.
     */
    @Override
    public void getLocalValue(Patient patient, SpiroParameter parameter) throws Exception {
            // All three terms are computed before the switch, even for codes whose methods only
            // delegate to Knudson or write zeros and never read them. An exception from any of
            // these calls propagates before the parameter is changed.
            MSPLINE = calculate.calculateMspline(patient, parameter);
            SSPLINE = calculate.calculateSspline(patient, parameter);
            LSPLINE = calculate.calculateLspline(patient, parameter);
            MirEnums.ParameterCode paraCode = parameter.getCode();
            // Each case maps one code to one method; PEF_Lm and PIF_Lm go to pEF60 and pIF60. A
            // code with no case reaches default, which leaves the parameter entirely unchanged,
            // name included.
            switch (paraCode) {
                case FVC: this.fVC(patient, parameter); break;
                case FEV1: this.fEV1(patient, parameter); break;
                case PEF: this.pEF(patient, parameter); break;
                case FEF75: this.fEF75(patient, parameter); break;
                case FEF2575: this.fEF2575(patient, parameter); break;
                case FEV1FVC: this.fEV1_FVC(patient, parameter); break;
                case FEV6: this.fEV6(patient, parameter); break;
                case FEV3: this.fEV3(patient, parameter); break;
                case FEV1FEV6: this.fEV1_FEV6(patient, parameter); break;
                case FEF25: this.fEF25(patient, parameter); break;
                case FEF50: this.fEF50(patient, parameter); break;
                case FIVC: this.fIVC(patient, parameter); break;
                case FIV1: this.fIV1(patient, parameter); break;
                case FIV1FIVC: this.fIV1_FIVC(patient,parameter); break;
                case PIF: this.pIF(patient,parameter); break;
                case FEV1VC: this.fEV1_VC(patient,parameter); break;
                case FEV3FVC: this.fEV3_FVC(patient,parameter); break;
                case EVC: this.eVC(patient,parameter); break;
                case IVC: this.iVC(patient,parameter); break;
                case IC: this.iC(patient,parameter); break;
                case VC: this.vC(patient,parameter); break;
                case ERV: this.eRV(patient,parameter); break;
                case MVV: this.mVV(patient,parameter); break;
                case PEF_Lm: this.pEF60(patient,parameter); break;
                case PIF_Lm: this.pIF60(patient,parameter); break;
                case ELA: this.eLA(patient,parameter); break;
                default:
                    break;
            }
    }

    /**
     * Sets FVC reference values. Ages from 0 up to 3, and from 96 to 99, go to a new Knudson
     * instance; ages from 3 up to 96 use the equation. The three age checks are separate ifs
     * rather than else-ifs, but their ranges do not overlap, so at most one runs. Ages below 0 or
     * above 99 leave the values as they were.
     */
    public void fVC(Patient patient, SpiroParameter parameter) throws Exception {
        // A null gender makes this switch throw NullPointerException before any value or the name
        // is written.
        switch(patient.getGender()) {
            case MALE:
                if((patient.getAge() >= 0 && patient.getAge() < 3)) {
                    // Knudson writes its own values straight into the same parameter object; this
                    // method then only adds the name after the switch.
                    new Knudson().fVC(patient, parameter);
                }
                // The lower bound of 3 keeps Math.log(age) in the equations away from ln(0), which
                // is negative infinity. The bound < 96 sends age 96 to the Knudson check below
                // instead of the equation.
                if((patient.getAge() >= 3 && patient.getAge() < 96)) {
                    // Raising 2.7183 to a power approximates exp, so predicted = e^(2.4135·ln
                    // height − 11.2281 + 0.0865·ln age − 0.0825 + MSPLINE). For height 175 and age
                    // 40 with MSPLINE 0, the exponent is 12.4652 − 11.2281 + 0.3191 − 0.0825 =
                    // 1.4737, so predicted ≈ 4.37.
                    parameter.setPredictedValue(Math.pow(2.7183, (2.4135 * Math.log(patient.getHeight()) + -11.2281 + 0.0865 * Math.log(patient.getAge()) - 0.0825 + MSPLINE)));
                    // LLN = predicted × (1 − L·1.645·S)^(1/L), written through logs, with L =
                    // LSPLINE + 0.9481 and S = e^(0.0718·ln age − 2.3466 + SSPLINE). Fed into the
                    // z-score formula below, this value gives −1.645. Age 40 with both splines 0:
                    // S ≈ 0.1247, 1 − 0.9481·1.645·0.1247 ≈ 0.8055, and 0.8055^(1/0.9481) ≈ 0.796,
                    // so LLN ≈ 3.48 for the 4.37 above. If the bracket is 0 or negative, the log
                    // makes LLN 0, infinite or NaN.
                    parameter.setLlnValue(Math.pow(2.7183, (Math.log(parameter.getPredictedValue()) + Math.log((double) (1 - (LSPLINE + 0.9481) * 1.645 * Math.pow(2.7183, (0.0718 * Math.log(patient.getAge()) + -2.2963 - 0.0503 + SSPLINE)))) / (LSPLINE + 0.9481))));
                    // The z-score is written only for a positive measurement; for 0 or a negative
                    // value, the parameter keeps whatever z-score it already held.
                    if(parameter.getMeasuredValue() > 0) {
                        // z = ((measured / M)^L − 1) / (L·S), where M, L and S are recomputed
                        // inline rather than read back from the stored predicted value. Measured
                        // 3.5 against M 4.365, L 0.9481 and S 0.1247 gives a ratio of 0.8018,
                        // which raised to L is 0.8110. So z = −0.1890 / 0.1182 ≈ −1.60, just above
                        // the −1.645 that marks the LLN.
                        parameter.setZScoreValue((Math.pow((parameter.getMeasuredValue() / (Math.pow(2.7183, (2.4135 * Math.log(patient.getHeight()) + -11.2281 + 0.0865 * Math.log(patient.getAge()) - 0.0825 + MSPLINE)))), (LSPLINE + 0.9481)) - 1) / ((LSPLINE + 0.9481) * Math.pow(2.7183, (0.0718 * Math.log(patient.getAge()) + -2.2963 - 0.0503 + SSPLINE))));
                    }
                }
                // The range includes 99; ages above 99 match no band, so predicted, LLN and
                // z-score stay as they were.
                if((patient.getAge() >= 96 && patient.getAge() <= 99)) {
                    new Knudson().fVC(patient, parameter);
                }
                break;
            case FEMALE:
                if((patient.getAge() >= 0 && patient.getAge() < 3)) {
                    new Knudson().fVC(patient, parameter);
                }
                if((patient.getAge() >= 3 && patient.getAge() < 96)) {
                    parameter.setPredictedValue(Math.pow(2.7183, (2.2633 * Math.log(patient.getHeight()) + -10.4030 + 0.0234 * Math.log(patient.getAge()) - 0.0833 + MSPLINE)));
                    // The female form matches the male one, with L = LSPLINE + 0.8236 and S built
                    // from 0.1017·ln age − 2.3549 − 0.0503 + SSPLINE.
                    parameter.setLlnValue(Math.pow(2.7183, (Math.log(parameter.getPredictedValue()) + Math.log((double) (1 - (LSPLINE + 0.8236) * 1.645 * Math.pow(2.7183, (0.1017 * Math.log(patient.getAge()) + -2.3549 - 0.0503 + SSPLINE)))) / (LSPLINE + 0.8236))));
                    if(parameter.getMeasuredValue() > 0) {
                        parameter.setZScoreValue((Math.pow((parameter.getMeasuredValue() / (Math.pow(2.7183, (2.2633 * Math.log(patient.getHeight()) + -10.4030 + 0.0234 * Math.log(patient.getAge()) - 0.0833 + MSPLINE)))), (LSPLINE + 0.8236)) - 1) / ((LSPLINE + 0.8236) * Math.pow(2.7183, (0.1017 * Math.log(patient.getAge()) + -2.3549 - 0.0503 + SSPLINE))));

                    }
                }
                if((patient.getAge() >= 96 && patient.getAge() <= 99)) {
                    new Knudson().fVC(patient, parameter);
                }
                break;
            // Genders other than MALE and FEMALE compute nothing, but the name below is still set.
            default:
                break;
        }
        // Runs after the switch, so the name is set even when no gender case or age band matched.
        parameter.setParameterName("FVC");
    }

    /**
     * Sets FEV1 reference values, using the same age bands and three-step structure as fVC. In the
     * male branch L is not constant: L = 0.0850·ln age + 0.8866 + LSPLINE, which at age 40 is
     * 0.8866 + 0.3136 = 1.2002 before LSPLINE. The female branch uses the constant LSPLINE +
     * 1.1540.
     */
    public void fEV1(Patient patient, SpiroParameter parameter) throws Exception {
        switch(patient.getGender()) {
            case MALE:
                if((patient.getAge() >= 0 && patient.getAge() < 3)) {
                    new Knudson().fEV1(patient, parameter);
                }
                if((patient.getAge() >= 3 && patient.getAge() < 96)) {
                    // Height 175, age 40, MSPLINE 0: 11.4638 − 10.3420 + 0.2117 − 0.0708 = 1.2627,
                    // so predicted ≈ 3.53.
                    parameter.setPredictedValue(Math.pow(2.7183, (2.2196 * Math.log(patient.getHeight()) + -10.3420 + 0.0574 * Math.log(patient.getAge()) - 0.0708 + MSPLINE)));
                    // The age-dependent L appears as both the multiplier inside the bracket and
                    // the divisor of the log. Age 40 with splines 0: S ≈ e^(0.2944 − 2.3154) ≈
                    // 0.1325, the bracket is 1 − 1.2002·1.645·0.1325 ≈ 0.7384, and LLN ≈
                    // 0.7384^(1/1.2002) ≈ 0.777 of predicted.
                    parameter.setLlnValue(Math.pow(2.7183, (Math.log(parameter.getPredictedValue()) + Math.log((double) (1 - (0.0850 * Math.log(patient.getAge()) + 0.8866 + LSPLINE) * 1.645 * Math.pow(2.718, (0.0798 * Math.log(patient.getAge()) + -2.3268 + 0.0114 + SSPLINE)))) / (0.0850 * Math.log(patient.getAge()) + 0.8866 + LSPLINE))));
                    if(parameter.getMeasuredValue() > 0) {
                        parameter.setZScoreValue((Math.pow((parameter.getMeasuredValue() / (Math.pow(2.7183, (2.2196 * Math.log(patient.getHeight()) + -10.3420 + 0.0574 * Math.log(patient.getAge()) - 0.0708 + MSPLINE)))), (0.0850 * Math.log(patient.getAge()) + 0.8866 + LSPLINE)) - 1) / ((0.0850 * Math.log(patient.getAge()) + 0.8866 + LSPLINE) * Math.pow(2.7183, (0.0798 * Math.log(patient.getAge()) + -2.3268 + 0.0114 + SSPLINE))));
                    }
                }
                if((patient.getAge() >= 96 && patient.getAge() <= 99)) {
                    new Knudson().fEV1(patient, parameter);
                }
                break;
            case FEMALE:
                if((patient.getAge() >= 0 && patient.getAge() < 3)) {
                    new Knudson().fEV1(patient, parameter);
                }
                if((patient.getAge() >= 3 && patient.getAge() < 96)) {
                    // The female age coefficient −0.0270 is negative, so this term alone lowers
                    // the predicted value as age rises, where the male +0.0574 raises it.
                    parameter.setPredictedValue(Math.pow(2.7183, (2.1211 * Math.log(patient.getHeight()) - 9.6987 - 0.0270 * Math.log(patient.getAge()) - 0.0708 + MSPLINE)));
                    parameter.setLlnValue(Math.pow(2.7183, (Math.log(parameter.getPredictedValue()) + Math.log((double) (1 - (LSPLINE + 1.1540) * 1.645 * Math.pow(2.7183, (0.0972 * Math.log(patient.getAge()) + -2.3765 + 0.0114 + SSPLINE)))) / (LSPLINE + 1.1540))));
                    if(parameter.getMeasuredValue() > 0) {
                        parameter.setZScoreValue((Math.pow((parameter.getMeasuredValue() / (Math.pow(2.7183, (2.1211 * Math.log(patient.getHeight()) - 9.6987 - 0.0270 * Math.log(patient.getAge()) - 0.0708 + MSPLINE)))), (LSPLINE + 1.1540)) - 1) / ((LSPLINE + 1.1540) * Math.pow(2.7183, (0.0972 * Math.log(patient.getAge()) + -2.3765 + 0.0114 + SSPLINE))));
                    }
                }
                if((patient.getAge() >= 96 && patient.getAge() <= 99)) {
                    new Knudson().fEV1(patient, parameter);
                }
                break;
            default:
                break;
        }
        parameter.setParameterName("FEV1");
    }

    /**
     * PEF has no equation here. A new Knudson computes every value for either gender, with no age
     * check in this method. Any other gender value skips the calculation but still receives the
     * name.
     */
    public void pEF(Patient patient, SpiroParameter parameter) throws Exception {
        Knudson pred = new Knudson(); 
        switch(patient.getGender()) {
            case MALE:
                pred.pEF(patient, parameter);
                break;
            case FEMALE:
                pred.pEF(patient, parameter);
                break;
            default:
                break;
        }
        parameter.setParameterName("PEF");
    }

    /**
     * Sets FEF75 reference values. The equation band ends before 91, so Knudson handles ages 91 to
     * 99 instead of 96 to 99. The male L falls with age: 0.6289 − 0.1342·ln age + LSPLINE is
     * 0.6289 − 0.4950 = 0.1339 at age 40 before LSPLINE.
     */
    public void fEF75(Patient patient, SpiroParameter parameter) throws Exception {
        switch(patient.getGender()) {
            case MALE:
                if((patient.getAge() >= 0 && patient.getAge() < 3)) {
                    new Knudson().fEF75(patient, parameter);
                }
                if((patient.getAge() >= 3 && patient.getAge() < 91)) {
                    // Height 175, age 40, MSPLINE 0: 10.8579 − 9.1978 − 1.3487 − 0.0272 = 0.2843,
                    // so predicted ≈ 1.33.
                    parameter.setPredictedValue(Math.pow(2.7183, 2.1023 * Math.log(patient.getHeight()) + -9.1978 - 0.3656 * Math.log(patient.getAge()) - 0.0272 + MSPLINE));
                    // Age 40 with splines 0: S = e^(0.7227 − 1.6150) ≈ 0.410 and L = 0.1339. The
                    // bracket is 1 − 0.1339·1.645·0.410 ≈ 0.9098, and raising it to 1/0.1339 gives
                    // about 0.493, so LLN ≈ 0.66 against the 1.33 predicted.
                    parameter.setLlnValue(Math.pow(2.7183, (Math.log(parameter.getPredictedValue()) + Math.log((double) (1 - (0.6289 - 0.1342 * Math.log(patient.getAge()) + LSPLINE) * 1.645 * Math.pow(2.7183, (0.1959 * Math.log(patient.getAge()) + -1.5769 - 0.0381 + SSPLINE)))) / (0.6289 - 0.1342 * Math.log(patient.getAge()) + LSPLINE))));
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setZScoreValue((Math.pow((parameter.getMeasuredValue() / Math.pow(2.7183, 2.1023 * Math.log(patient.getHeight()) + -9.1978 - 0.3656 * Math.log(patient.getAge()) - 0.0272 + MSPLINE)), (0.6289 - 0.1342 * Math.log(patient.getAge()) + LSPLINE)) - 1) / ((0.6289 - 0.1342 * Math.log(patient.getAge()) + LSPLINE) * Math.pow(2.7183, (0.1959 * Math.log(patient.getAge()) + -1.5769 - 0.0381 + SSPLINE))));
                    }
                }
                if((patient.getAge() >= 91 && patient.getAge() <= 99)) {
                    new Knudson().fEF75(patient, parameter);
                }
                break;
            case FEMALE:
                if((patient.getAge() >= 0 && patient.getAge() < 3)) {
                    new Knudson().fEF75(patient, parameter);
                }
                if((patient.getAge() >= 3 && patient.getAge() < 91)) {
                    parameter.setPredictedValue(Math.pow(2.7183, 2.0092 * Math.log(patient.getHeight()) + -8.2711 - 0.5252 * Math.log(patient.getAge()) - 0.0272 + MSPLINE));
                    // The female S term has its own shape, e^(4.1543 − 1.8154·ln age − 0.0381 +
                    // SSPLINE), and falls steeply with age. At age 40 the exponent is 4.1543 −
                    // 6.6968 − 0.0381 = −2.5806, so S ≈ 0.076 before SSPLINE, compared with about
                    // 0.41 for men.
                    parameter.setLlnValue(Math.pow(2.7183, (Math.log(parameter.getPredictedValue()) + Math.log((double) (1 - (0.7088 - 0.1462 * Math.log(patient.getAge()) + LSPLINE) * 1.645 * Math.pow(2.7183, 4.1543 - 1.8154 * Math.log(patient.getAge()) - 0.0381 + SSPLINE))) / (0.7088 - 0.1462 * Math.log(patient.getAge()) + LSPLINE))));
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setZScoreValue((Math.pow((parameter.getMeasuredValue() / Math.pow(2.7183, 2.0092 * Math.log(patient.getHeight()) + -8.2711 - 0.5252 * Math.log(patient.getAge()) - 0.0272 + MSPLINE)), (0.7088 - 0.1462 * Math.log(patient.getAge()) + LSPLINE)) - 1) / ((0.7088 - 0.1462 * Math.log(patient.getAge()) + LSPLINE) * Math.pow(2.7183, 4.1543 - 1.8154 * Math.log(patient.getAge()) - 0.0381 + SSPLINE)));
                    }
                }
                if((patient.getAge() >= 91 && patient.getAge() <= 99)) {
                    new Knudson().fEF75(patient, parameter);
                }
                break;
            default:
                break;
        }
        parameter.setParameterName("FEF75");
    }

    /**
     * Sets FEF25-75 reference values, with the same bands as fEF75: the equation runs from 3 up to
     * 91 and Knudson covers the other ages up to 99. Men use the constant L of LSPLINE + 0.4986.
     * Women use 1.2172 − 0.1781·ln age + LSPLINE, which is 0.5602 at age 40 before LSPLINE.
     */
    public void fEF2575(Patient patient, SpiroParameter parameter) throws Exception {
        switch(patient.getGender()) {
            case MALE:
                if((patient.getAge() >= 0 && patient.getAge() < 3)) {
                    new Knudson().fEF2575(patient, parameter);
                }
                if((patient.getAge() >= 3 && patient.getAge() < 91)) {
                    // Height 175, age 40, MSPLINE 0: 8.7259 − 6.9189 − 0.5257 − 0.0531 = 1.2282,
                    // so predicted ≈ 3.42.
                    parameter.setPredictedValue(Math.pow(2.7183, (1.6895 * Math.log(patient.getHeight()) + -6.9189 - 0.1425 * Math.log(patient.getAge()) - 0.0531 + MSPLINE)));
                    // Age 40 with splines 0: S = e^(0.9086 − 2.0977) ≈ 0.3045. The bracket is 1 −
                    // 0.4986·1.645·0.3045 ≈ 0.7502, and 0.7502^(1/0.4986) ≈ 0.562, so LLN ≈ 1.92.
                    parameter.setLlnValue(Math.pow(2.7183, (Math.log(parameter.getPredictedValue()) + Math.log((double) (1 - (LSPLINE + 0.4986) * 1.645 * Math.pow(2.7183, (0.2463 * Math.log(patient.getAge()) + -2.1034 + 0.0057 + SSPLINE)))) / (LSPLINE + 0.4986))));
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setZScoreValue((Math.pow((parameter.getMeasuredValue() / (Math.pow(2.7183, (1.6895 * Math.log(patient.getHeight()) + -6.9189 - 0.1425 * Math.log(patient.getAge()) - 0.0531 + MSPLINE)))), (LSPLINE + 0.4986)) - 1) / ((LSPLINE + 0.4986) * Math.pow(2.7183, (0.2463 * Math.log(patient.getAge()) + -2.1034 + 0.0057 + SSPLINE))));
                    }
                }
                if((patient.getAge() >= 91 && patient.getAge() <= 99)) {
                    new Knudson().fEF2575(patient, parameter);
                }
                break;
            case FEMALE:
                if((patient.getAge() >= 0 && patient.getAge() < 3)) {
                    new Knudson().fEF2575(patient, parameter);
                }
                if((patient.getAge() >= 3 && patient.getAge() < 91)) {
                    parameter.setPredictedValue(Math.pow(2.7183, (1.4066 * Math.log(patient.getHeight()) + -5.1682 - 0.2618 * Math.log(patient.getAge()) - 0.0531 + MSPLINE)));
                    parameter.setLlnValue(Math.pow(2.7183, (Math.log(parameter.getPredictedValue()) + Math.log((double) (1 - (1.2172 - 0.1781 * Math.log(patient.getAge()) + LSPLINE) * 1.645 * Math.pow(2.7183, (0.2847 * Math.log(patient.getAge()) + -2.2968 + 0.0057 + SSPLINE)))) / (1.2172 - 0.1781 * Math.log(patient.getAge()) + LSPLINE))));
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setZScoreValue((Math.pow((parameter.getMeasuredValue() / (Math.pow(2.7183, (1.4066 * Math.log(patient.getHeight()) + -5.1682 - 0.2618 * Math.log(patient.getAge()) - 0.0531 + MSPLINE)))), (1.2172 - 0.1781 * Math.log(patient.getAge()) + LSPLINE)) - 1) / ((1.2172 - 0.1781 * Math.log(patient.getAge()) + LSPLINE) * Math.pow(2.7183, (0.2847 * Math.log(patient.getAge()) + -2.2968 + 0.0057 + SSPLINE))));
                    }
                }
                if((patient.getAge() >= 91 && patient.getAge() <= 99)) {
                    new Knudson().fEF2575(patient, parameter);
                }
                break;
            default:
                break;
        }
        parameter.setParameterName("FEF2575");
    }

    /**
     * Sets FEV1/FVC reference values as a percentage. The exponential gives a fraction, and the *
     * 100 on the predicted line turns it into percent. The LLN line starts from that scaled value,
     * so the LLN is in percent too.
     */
    public void fEV1_FVC(Patient patient, SpiroParameter parameter) throws Exception {
        switch(patient.getGender()) {
            case MALE:
                if((patient.getAge() >= 0 && patient.getAge() < 3)) {
                    new Knudson().fEV1_FVC(patient, parameter);
                }
                if((patient.getAge() >= 3 && patient.getAge() < 96)) {
                    // Height 175, age 40, MSPLINE 0: 0.7403 − 0.8238 − 0.1350 + 0.0106 = −0.2079,
                    // and e^−0.2079 ≈ 0.812, stored as 81.2.
                    parameter.setPredictedValue(Math.pow(2.7183, (0.7403 - 0.1595 * Math.log(patient.getHeight()) - 0.0366 * Math.log(patient.getAge()) + 0.0106 + MSPLINE)) * 100);
                    // L = 4.7101 − 0.6774·ln age + LSPLINE, which is 4.7101 − 2.4989 = 2.2112 at
                    // age 40 before LSPLINE; S comes from 0.1156·ln age − 2.9595 − 0.0860 +
                    // SSPLINE.
                    parameter.setLlnValue(Math.pow(2.7183, (Math.log(parameter.getPredictedValue()) + Math.log((double) (1 - (4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE) * 1.645 * Math.pow(2.7183, (0.1156 * Math.log(patient.getAge()) + -2.9595 - 0.0860 + SSPLINE)))) / (4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE))));
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setZScoreValue((Math.pow((parameter.getMeasuredValue() / Math.pow(2.7183, (0.7403 - 0.1595 * Math.log(patient.getHeight()) - 0.0366 * Math.log(patient.getAge()) + 0.0106 + MSPLINE)) / 100), (4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE)) - 1) / ((4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE) * Math.pow(2.7183, (0.1156 * Math.log(patient.getAge()) + -2.9595 - 0.0860 + SSPLINE))));
                    }
                }
                if((patient.getAge() >= 96 && patient.getAge() <= 99)) {
                    new Knudson().fEV1_FVC(patient, parameter);
                }
                break;
            case FEMALE:
                if((patient.getAge() >= 0 && patient.getAge() < 3)) {
                    new Knudson().fEV1_FVC(patient, parameter);
                }
                if((patient.getAge() >= 3 && patient.getAge() < 96)) {
                    parameter.setPredictedValue(Math.pow(2.7183, (0.5506 - 0.1078 * Math.log(patient.getHeight()) - 0.0544 * Math.log(patient.getAge()) + 0.0106 + MSPLINE)) * 100);
                    // The female L = 7.0320 − 1.1970·ln age + LSPLINE is 7.0320 − 4.4156 = 2.6164
                    // at age 40 before LSPLINE, so it falls faster with age than the male one.
                    parameter.setLlnValue(Math.pow(2.7183, (Math.log(parameter.getPredictedValue()) + Math.log((double) (1 - (7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE) * 1.645 * Math.pow(2.7183, (0.1850 * Math.log(patient.getAge()) + -3.2395 - 0.0860 + SSPLINE)))) / (7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE))));
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setZScoreValue((Math.pow((parameter.getMeasuredValue() / (Math.pow(2.7183, (0.5506 - 0.1078 * Math.log(patient.getHeight()) - 0.0544 * Math.log(patient.getAge()) + 0.0106 + MSPLINE)) * 100)), (7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE)) - 1) / ((7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE) * Math.pow(2.7183, (0.1850 * Math.log(patient.getAge()) + -3.2395 - 0.0860 + SSPLINE))));
                    }
                }
                if((patient.getAge() >= 96 && patient.getAge() <= 99)) {
                    new Knudson().fEV1_FVC(patient, parameter);
                }
                break;
            default:
                break;
        }
        // The display name uses a slash, unlike the FEV1FVC code that routed here.
        parameter.setParameterName("FEV1/FVC");
    }

    /**
     * Sets FEV6 reference values with the fVC coefficients, bands and formulas for both genders.
     * For the same patient the results match FVC apart from whatever spline terms Calculate_Xpline
     * returns for this parameter; only the Knudson method for the outer bands and the name differ.
     */
    public void fEV6(Patient patient, SpiroParameter parameter) throws Exception {

        switch(patient.getGender()) {
            case MALE:
                if((patient.getAge() >= 0 && patient.getAge() < 3)) {
                    new Knudson().fEV6(patient, parameter);
                }
                if((patient.getAge() >= 3 && patient.getAge() < 96)) {
                    parameter.setPredictedValue(Math.pow(2.7183, (2.4135 * Math.log(patient.getHeight()) + -11.2281 + 0.0865 * Math.log(patient.getAge()) - 0.0825 + MSPLINE)));
                    parameter.setLlnValue(Math.pow(2.7183, (Math.log(parameter.getPredictedValue()) + Math.log((double) (1 - (LSPLINE + 0.9481) * 1.645 * Math.pow(2.7183, (0.0718 * Math.log(patient.getAge()) + -2.2963 - 0.0503 + SSPLINE)))) / (LSPLINE + 0.9481))));
                    if(parameter.getMeasuredValue() > 0) {
                        parameter.setZScoreValue((Math.pow((parameter.getMeasuredValue() / (Math.pow(2.7183, (2.4135 * Math.log(patient.getHeight()) + -11.2281 + 0.0865 * Math.log(patient.getAge()) - 0.0825 + MSPLINE)))), (LSPLINE + 0.9481)) - 1) / ((LSPLINE + 0.9481) * Math.pow(2.7183, (0.0718 * Math.log(patient.getAge()) + -2.2963 - 0.0503 + SSPLINE))));
                    }
                }
                if((patient.getAge() >= 96 && patient.getAge() <= 99)) {
                    new Knudson().fEV6(patient, parameter);
                }
                break;
            case FEMALE:
                if((patient.getAge() >= 0 && patient.getAge() < 3)) {
                    new Knudson().fEV6(patient, parameter);
                }
                if((patient.getAge() >= 3 && patient.getAge() < 96)) {
                    parameter.setPredictedValue(Math.pow(2.7183, (2.2633 * Math.log(patient.getHeight()) + -10.4030 + 0.0234 * Math.log(patient.getAge()) - 0.0833 + MSPLINE)));
                    parameter.setLlnValue(Math.pow(2.7183, (Math.log(parameter.getPredictedValue()) + Math.log((double) (1 - (LSPLINE + 0.8236) * 1.645 * Math.pow(2.7183, (0.1017 * Math.log(patient.getAge()) + -2.3549 - 0.0503 + SSPLINE)))) / (LSPLINE + 0.8236))));
                    if(parameter.getMeasuredValue() > 0) {
                        parameter.setZScoreValue((Math.pow((parameter.getMeasuredValue() / (Math.pow(2.7183, (2.2633 * Math.log(patient.getHeight()) + -10.4030 + 0.0234 * Math.log(patient.getAge()) - 0.0833 + MSPLINE)))), (LSPLINE + 0.8236)) - 1) / ((LSPLINE + 0.8236) * Math.pow(2.7183, (0.1017 * Math.log(patient.getAge()) + -2.3549 - 0.0503 + SSPLINE))));
                    }
                }
                if((patient.getAge() >= 96 && patient.getAge() <= 99)) {
                    new Knudson().fEV6(patient, parameter);
                }
                break;
            default:
                break;
        }
        parameter.setParameterName("FEV6");
    }

    /**
     * Sets FEV3 reference values. The predicted value is 95 percent of the fVC equation's value,
     * and the LLN and z-score use the FVC L and S around that lowered value.
     */
    public void fEV3(Patient patient, SpiroParameter parameter) throws Exception {

        switch(patient.getGender()) {
            case MALE:
                if((patient.getAge() >= 0 && patient.getAge() < 3)) {
                    new Knudson().fEV3(patient, parameter);
                }
                if((patient.getAge() >= 3 && patient.getAge() < 96)) {
                    // Math.pow returns a double, so * 95/100 is evaluated as (value * 95) / 100 in
                    // floating point and never becomes the integer division 95/100 = 0. From the
                    // 4.365 fVC example this gives 4.147.
                    parameter.setPredictedValue(Math.pow(2.7183, (2.4135 * Math.log(patient.getHeight()) + -11.2281 + 0.0865 * Math.log(patient.getAge()) - 0.0825 + MSPLINE)) * 95/100);
                    // The LLN derives from the already-scaled predicted value, so with splines 0
                    // at age 40 it is about 0.796 × 4.147 ≈ 3.30.
                    parameter.setLlnValue(Math.pow(2.7183, (Math.log(parameter.getPredictedValue()) + Math.log((double) (1 - (LSPLINE + 0.9481) * 1.645 * Math.pow(2.7183, (0.0718 * Math.log(patient.getAge()) + -2.2963 - 0.0503 + SSPLINE)))) / (LSPLINE + 0.9481))));
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setZScoreValue((Math.pow((parameter.getMeasuredValue() / (Math.pow(2.7183, (2.4135 * Math.log(patient.getHeight()) + -11.2281 + 0.0865 * Math.log(patient.getAge()) - 0.0825 + MSPLINE)) * 95/100)), (LSPLINE + 0.9481)) - 1) / ((LSPLINE + 0.9481) * Math.pow(2.7183, (0.0718 * Math.log(patient.getAge()) + -2.2963 - 0.0503 + SSPLINE))));
                    }
                }
                if((patient.getAge() >= 96 && patient.getAge() <= 99)) {
                    new Knudson().fEV3(patient, parameter);
                }
                break;
            case FEMALE:
                if((patient.getAge() >= 0 && patient.getAge() < 3)) {
                    new Knudson().fEV3(patient, parameter);
                }
                if((patient.getAge() >= 3 && patient.getAge() < 96)) {
                    parameter.setPredictedValue(Math.pow(2.7183, (2.2633 * Math.log(patient.getHeight()) + -10.4030 + 0.0234 * Math.log(patient.getAge()) - 0.0833 + MSPLINE)) * 95/100);
                    parameter.setLlnValue(Math.pow(2.7183, (Math.log(parameter.getPredictedValue()) + Math.log((double) (1 - (LSPLINE + 0.8236) * 1.645 * Math.pow(2.7183, (0.1017 * Math.log(patient.getAge()) + -2.3549 - 0.0503 + SSPLINE)))) / (LSPLINE + 0.8236))));
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setZScoreValue((Math.pow((parameter.getMeasuredValue() / (Math.pow(2.7183, (2.2633 * Math.log(patient.getHeight()) + -10.4030 + 0.0234 * Math.log(patient.getAge()) - 0.0833 + MSPLINE)) * 95/100)), (LSPLINE + 0.8236)) - 1) / ((LSPLINE + 0.8236) * Math.pow(2.7183, (0.1017 * Math.log(patient.getAge()) + -2.3549 - 0.0503 + SSPLINE))));
                    }
                }
                if((patient.getAge() >= 96 && patient.getAge() <= 99)) {
                    new Knudson().fEV3(patient, parameter);
                }
                break;
            default:
                break;
        }
        parameter.setParameterName("FEV3");
    }

    /**
     * Uses the fEV1_FVC ratio equations for both genders, so predicted, LLN and z-score come out
     * in percent and match that method's numbers. Only the Knudson method for the outer bands and
     * the stored name differ.
     */
    public void fEV1_FEV6(Patient patient, SpiroParameter parameter) throws Exception {

        switch(patient.getGender()) {
            case MALE:
                if((patient.getAge() >= 0 && patient.getAge() < 3)) {
                    new Knudson().fEV1_FEV6(patient, parameter);
                }
                if((patient.getAge() >= 3 && patient.getAge() < 96)) {
                    parameter.setPredictedValue(Math.pow(2.7183, (0.7403 - 0.1595 * Math.log(patient.getHeight()) - 0.0366 * Math.log(patient.getAge()) + 0.0106 + MSPLINE)) * 100);
                    parameter.setLlnValue(Math.pow(2.7183, (Math.log(parameter.getPredictedValue()) + Math.log((double) (1 - (4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE) * 1.645 * Math.pow(2.7183, (0.1156 * Math.log(patient.getAge()) + -2.9595 - 0.0860 + SSPLINE)))) / (4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE))));
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setZScoreValue((Math.pow((parameter.getMeasuredValue() / Math.pow(2.7183, (0.7403 - 0.1595 * Math.log(patient.getHeight()) - 0.0366 * Math.log(patient.getAge()) + 0.0106 + MSPLINE)) / 100), (4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE)) - 1) / ((4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE) * Math.pow(2.7183, (0.1156 * Math.log(patient.getAge()) + -2.9595 - 0.0860 + SSPLINE))));
                    }
                }
                if((patient.getAge() >= 96 && patient.getAge() <= 99)) {
                    new Knudson().fEV1_FEV6(patient, parameter);
                }
                break;
            case FEMALE:
                if((patient.getAge() >= 0 && patient.getAge() < 3)) {
                    new Knudson().fEV1_FEV6(patient, parameter);
                }
                if((patient.getAge() >= 3 && patient.getAge() < 96)) {
                    parameter.setPredictedValue(Math.pow(2.7183, (0.5506 - 0.1078 * Math.log(patient.getHeight()) - 0.0544 * Math.log(patient.getAge()) + 0.0106 + MSPLINE)) * 100);
                    parameter.setLlnValue(Math.pow(2.7183, (Math.log(parameter.getPredictedValue()) + Math.log((double) (1 - (7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE) * 1.645 * Math.pow(2.7183, (0.1850 * Math.log(patient.getAge()) + -3.2395 - 0.0860 + SSPLINE)))) / (7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE))));
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setZScoreValue((Math.pow((parameter.getMeasuredValue() / (Math.pow(2.7183, (0.5506 - 0.1078 * Math.log(patient.getHeight()) - 0.0544 * Math.log(patient.getAge()) + 0.0106 + MSPLINE)) * 100)), (7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE)) - 1) / ((7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE) * Math.pow(2.7183, (0.1850 * Math.log(patient.getAge()) + -3.2395 - 0.0860 + SSPLINE))));
                    }
                }
                if((patient.getAge() >= 96 && patient.getAge() <= 99)) {
                    new Knudson().fEV1_FEV6(patient, parameter);
                }
                break;
            default:
                break;
        }
        parameter.setParameterName("FEV1/FEV6");
    }

    /**
     * No reference equation: for ages 0 to 99 of either gender, predicted, LLN and z-score are all
     * set to 0, overwriting earlier values. Outside that range they keep what they held.
     */
    public void fEF25(Patient patient, SpiroParameter parameter) throws Exception {

        switch(patient.getGender()) {
            case MALE:
                if((patient.getAge() >= 0 && patient.getAge() <= 99)) {
                    parameter.setPredictedValue(0);
                    parameter.setLlnValue(0);
                    parameter.setZScoreValue(0);
                }
                break;
            case FEMALE:
                if((patient.getAge() >= 0 && patient.getAge() <= 99)) {
                    parameter.setPredictedValue(0);
                    parameter.setLlnValue(0);
                    parameter.setZScoreValue(0);
                }
                break;
            default:
                break;
        }
        parameter.setParameterName("FEF25");
    }

    public void fEF50(Patient patient, SpiroParameter parameter) throws Exception {

        switch(patient.getGender()) {
            // MALE has no statements or break, so it falls through into the FEMALE block and both
            // genders share one zeroing branch.
            case MALE:
            case FEMALE:
                if((patient.getAge() >= 0 && patient.getAge() <=99)) {
                    parameter.setPredictedValue(0);
                    parameter.setLlnValue(0);
                    parameter.setZScoreValue(0);
                }
                break;
            default:
                break;
        }
        parameter.setParameterName("FEF50");
    }

    /**
     * Sets FIVC reference values with the fVC coefficients and bands for both genders; the outer
     * bands call Knudson's fIVC instead.
     */
    public void fIVC(Patient patient, SpiroParameter parameter) throws Exception {
        switch(patient.getGender()) {
            case MALE:
                if((patient.getAge() >= 0 && patient.getAge() < 3)) {
                    new Knudson().fIVC(patient, parameter);
                }
                if((patient.getAge() >= 3 && patient.getAge() < 96)) {
                    parameter.setPredictedValue(Math.pow(2.7183, (2.4135 * Math.log(patient.getHeight()) + -11.2281 + 0.0865 * Math.log(patient.getAge()) - 0.0825 + MSPLINE)));
                    parameter.setLlnValue(Math.pow(2.7183, (Math.log(parameter.getPredictedValue()) + Math.log((double) (1 - (LSPLINE + 0.9481) * 1.645 * Math.pow(2.7183, (0.0718 * Math.log(patient.getAge()) + -2.2963 - 0.0503 + SSPLINE)))) / (LSPLINE + 0.9481))));
                    if(parameter.getMeasuredValue() > 0) {
                        parameter.setZScoreValue((Math.pow((parameter.getMeasuredValue() / (Math.pow(2.7183, (2.4135 * Math.log(patient.getHeight()) + -11.2281 + 0.0865 * Math.log(patient.getAge()) - 0.0825 + MSPLINE)))), (LSPLINE + 0.9481)) - 1) / ((LSPLINE + 0.9481) * Math.pow(2.7183, (0.0718 * Math.log(patient.getAge()) + -2.2963 - 0.0503 + SSPLINE))));
                    }
                }
                if((patient.getAge() >= 96 && patient.getAge() <= 99)) {
                    new Knudson().fIVC(patient, parameter);
                }
                break;
            case FEMALE:
                if((patient.getAge() >= 0 && patient.getAge() < 3)) {
                    new Knudson().fIVC(patient, parameter);
                }
                if((patient.getAge() >= 3 && patient.getAge() < 96)) {
                    parameter.setPredictedValue(Math.pow(2.7183, (2.2633 * Math.log(patient.getHeight()) + -10.4030 + 0.0234 * Math.log(patient.getAge()) - 0.0833 + MSPLINE)));
                    parameter.setLlnValue(Math.pow(2.7183, (Math.log(parameter.getPredictedValue()) + Math.log((double) (1 - (LSPLINE + 0.8236) * 1.645 * Math.pow(2.7183, (0.1017 * Math.log(patient.getAge()) + -2.3549 - 0.0503 + SSPLINE)))) / (LSPLINE + 0.8236))));
                    if(parameter.getMeasuredValue() > 0) {
                        parameter.setZScoreValue((Math.pow((parameter.getMeasuredValue() / (Math.pow(2.7183, (2.2633 * Math.log(patient.getHeight()) + -10.4030 + 0.0234 * Math.log(patient.getAge()) - 0.0833 + MSPLINE)))), (LSPLINE + 0.8236)) - 1) / ((LSPLINE + 0.8236) * Math.pow(2.7183, (0.1017 * Math.log(patient.getAge()) + -2.3549 - 0.0503 + SSPLINE))));
                    }
                }
                if((patient.getAge() >= 96 && patient.getAge() <= 99)) {
                    new Knudson().fIVC(patient, parameter);
                }
                break;
            default:
                break;
        }
        parameter.setParameterName("FIVC");
    }

    /**
     * Sets FIV1 reference values with the fEV1 regression coefficients and bands. The male L is
     * written as 0.8866 + 0.0850·ln age + LSPLINE, the same sum in a different order.
     */
    public void fIV1(Patient patient, SpiroParameter parameter) throws Exception {

        switch(patient.getGender()) {
            case MALE:
                if((patient.getAge() >= 0 && patient.getAge() < 3)) {
                    new Knudson().fIV1(patient, parameter);
                }
                if((patient.getAge() >= 3 && patient.getAge() < 96)) {
                    parameter.setPredictedValue(Math.pow(2.7183, (2.2196 * Math.log(patient.getHeight()) + -10.3420 + 0.0574 * Math.log(patient.getAge()) - 0.0708 + MSPLINE)));
                    parameter.setLlnValue(Math.pow(2.7183, (Math.log(parameter.getPredictedValue()) + Math.log((double) (1 - (0.8866 + 0.0850 * Math.log(patient.getAge()) + LSPLINE) * 1.645 * Math.pow(2.7183, (0.0798 * Math.log(patient.getAge()) + -2.3268 + 0.0114 + SSPLINE)))) / (0.8866 + 0.0850 * Math.log(patient.getAge()) + LSPLINE))));
                    if(parameter.getMeasuredValue() > 0) {
                        parameter.setZScoreValue((Math.pow((parameter.getMeasuredValue() / (Math.pow(2.7183, (2.2196 * Math.log(patient.getHeight()) + -10.3420 + 0.0574 * Math.log(patient.getAge()) - 0.0708 + MSPLINE)))), (0.8866 + 0.0850 * Math.log(patient.getAge()) + LSPLINE)) - 1) / ((0.8866 + 0.0850 * Math.log(patient.getAge()) + LSPLINE) * Math.pow(2.7183, (0.0798 * Math.log(patient.getAge()) + -2.3268 + 0.0114 + SSPLINE))));
                    }
                }
                if((patient.getAge() >= 96 && patient.getAge() <= 99)) {
                    new Knudson().fIV1(patient, parameter);
                }
                break;
            case FEMALE:
                if((patient.getAge() >= 0 && patient.getAge() < 3)) {
                    new Knudson().fIV1(patient, parameter);
                }
                if((patient.getAge() >= 3 && patient.getAge() < 96)) {
                    parameter.setPredictedValue(Math.pow(2.7183, (2.1211 * Math.log(patient.getHeight()) - 9.6987 - 0.0270 * Math.log(patient.getAge()) - 0.0708 + MSPLINE)));
                    parameter.setLlnValue(Math.pow(2.7183, (Math.log(parameter.getPredictedValue()) + Math.log((double) (1 - (LSPLINE + 1.1540) * 1.645 * Math.pow(2.7183, (0.0972 * Math.log(patient.getAge()) + -2.3765 + 0.0114 + SSPLINE)))) / (LSPLINE + 1.1540))));
                    if(parameter.getMeasuredValue() > 0) {
                        parameter.setZScoreValue((Math.pow((parameter.getMeasuredValue() / (Math.pow(2.7183, (2.1211 * Math.log(patient.getHeight()) - 9.6987 - 0.0270 * Math.log(patient.getAge()) - 0.0708 + MSPLINE)))), (LSPLINE + 1.1540)) - 1) / ((LSPLINE + 1.1540) * Math.pow(2.7183, (0.0972 * Math.log(patient.getAge()) + -2.3765 + 0.0114 + SSPLINE))));
                    }
                }
                if((patient.getAge() >= 96 && patient.getAge() <= 99)) {
                    new Knudson().fIV1(patient, parameter);
                }
                break;
            default:
                break;
        }
        parameter.setParameterName("FIV1");
    }

    /**
     * Sets FIV1/FIVC reference values with the fEV1_FVC ratio equations, so the predicted value
     * and LLN are percentages; Knudson covers the outer bands.
     */
    public void fIV1_FIVC(Patient patient, SpiroParameter parameter) throws Exception {

        switch(patient.getGender()) {
            case MALE:
                if((patient.getAge() >= 0 && patient.getAge() < 3)) {
                    new Knudson().fIV1_FIVC(patient, parameter);
                }
                if((patient.getAge() >= 3 && patient.getAge() < 96)) {
                    parameter.setPredictedValue(Math.pow(2.7183, (0.7403 - 0.1595 * Math.log(patient.getHeight()) - 0.0366 * Math.log(patient.getAge()) + 0.0106 + MSPLINE)) * 100);
                    parameter.setLlnValue(Math.pow(2.7183, (Math.log(parameter.getPredictedValue()) + Math.log((double) (1 - (4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE) * 1.645 * Math.pow(2.7183, (0.1156 * Math.log(patient.getAge()) + -2.9595 - 0.0860 + SSPLINE)))) / (4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE))));
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setZScoreValue((Math.pow((parameter.getMeasuredValue() / Math.pow(2.7183, (0.7403 - 0.1595 * Math.log(patient.getHeight()) - 0.0366 * Math.log(patient.getAge()) + 0.0106 + MSPLINE)) / 100), (4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE)) - 1) / ((4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE) * Math.pow(2.7183, (0.1156 * Math.log(patient.getAge()) + -2.9595 - 0.0860 + SSPLINE))));
                    }
                }
                if((patient.getAge() >= 96 && patient.getAge() <= 99)) {
                    new Knudson().fIV1_FIVC(patient, parameter);
                }
                break;
            case FEMALE:
                if((patient.getAge() >= 0 && patient.getAge() < 3)) {
                    new Knudson().fIV1_FIVC(patient, parameter);
                }
                if((patient.getAge() >= 3 && patient.getAge() < 96)) {
                    parameter.setPredictedValue(Math.pow(2.7183, (0.5506 - 0.1078 * Math.log(patient.getHeight()) - 0.0544 * Math.log(patient.getAge()) + 0.0106 + MSPLINE)) * 100);
                    parameter.setLlnValue(Math.pow(2.7183, (Math.log(parameter.getPredictedValue()) + Math.log((double) (1 - (7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE) * 1.645 * Math.pow(2.7183, (0.1850 * Math.log(patient.getAge()) + -3.2395 - 0.0860 + SSPLINE)))) / (7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE))));
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setZScoreValue((Math.pow((parameter.getMeasuredValue() / (Math.pow(2.7183, (0.5506 - 0.1078 * Math.log(patient.getHeight()) - 0.0544 * Math.log(patient.getAge()) + 0.0106 + MSPLINE)) * 100)), (7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE)) - 1) / ((7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE) * Math.pow(2.7183, (0.1850 * Math.log(patient.getAge()) + -3.2395 - 0.0860 + SSPLINE))));
                    }
                }
                if((patient.getAge() >= 96 && patient.getAge() <= 99)) {
                    new Knudson().fIV1_FIVC(patient, parameter);
                }
                break;
            default:
                break;
        }
        parameter.setParameterName("FIV1/FIVC");
    }

    /**
     * PIF has no equation here; Knudson's pIF computes the values for either gender, with no age
     * check in this method.
     */
    public void pIF(Patient patient, SpiroParameter parameter) throws Exception {
        Knudson pred = new Knudson(); 

        switch(patient.getGender()) {
            case MALE:
                pred.pIF(patient, parameter);
                break;
            case FEMALE:
                pred.pIF(patient, parameter);
                break;
            default:
                break;
        }
        parameter.setParameterName("PIF");
    }

    /**
     * Sets FEV1/VC reference values with the fEV1_FVC ratio equations, so the predicted value and
     * LLN are in percent.
     */
    public void fEV1_VC(Patient patient, SpiroParameter parameter) throws Exception {

        switch(patient.getGender()) {
            case MALE:
                if((patient.getAge() >= 0 && patient.getAge() < 3)) {
                    new Knudson().fEV1_VC(patient, parameter);
                }
                if((patient.getAge() >= 3 && patient.getAge() < 96)) {
                    parameter.setPredictedValue(Math.pow(2.7183, (0.7403 - 0.1595 * Math.log(patient.getHeight()) - 0.0366 * Math.log(patient.getAge()) + 0.0106 + MSPLINE)) * 100);
                    parameter.setLlnValue(Math.pow(2.7183, (Math.log(parameter.getPredictedValue()) + Math.log((double) (1 - (4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE) * 1.645 * Math.pow(2.7183, (0.1156 * Math.log(patient.getAge()) + -2.9595 - 0.0860 + SSPLINE)))) / (4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE))));
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setZScoreValue((Math.pow((parameter.getMeasuredValue() / Math.pow(2.7183, (0.7403 - 0.1595 * Math.log(patient.getHeight()) - 0.0366 * Math.log(patient.getAge()) + 0.0106 + MSPLINE)) / 100), (4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE)) - 1) / ((4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE) * Math.pow(2.7183, (0.1156 * Math.log(patient.getAge()) + -2.9595 - 0.0860 + SSPLINE))));
                    }
                }
                if((patient.getAge() >= 96 && patient.getAge() <= 99)) {
                    new Knudson().fEV1_VC(patient, parameter);
                }
                break;
            case FEMALE:
                if((patient.getAge() >= 0 && patient.getAge() < 3)) {
                    new Knudson().fEV1_VC(patient, parameter);
                }
                if((patient.getAge() >= 3 && patient.getAge() < 96)) {
                    parameter.setPredictedValue(Math.pow(2.7183, (0.5506 - 0.1078 * Math.log(patient.getHeight()) - 0.0544 * Math.log(patient.getAge()) + 0.0106 + MSPLINE)) * 100);
                    parameter.setLlnValue(Math.pow(2.7183, (Math.log(parameter.getPredictedValue()) + Math.log((double) (1 - (7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE) * 1.645 * Math.pow(2.7183, (0.1850 * Math.log(patient.getAge()) + -3.2395 - 0.0860 + SSPLINE)))) / (7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE))));
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setZScoreValue((Math.pow((parameter.getMeasuredValue() / (Math.pow(2.7183, (0.5506 - 0.1078 * Math.log(patient.getHeight()) - 0.0544 * Math.log(patient.getAge()) + 0.0106 + MSPLINE)) * 100)), (7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE)) - 1) / ((7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE) * Math.pow(2.7183, (0.1850 * Math.log(patient.getAge()) + -3.2395 - 0.0860 + SSPLINE))));
                    }
                }
                if((patient.getAge() >= 96 && patient.getAge() <= 99)) {
                    new Knudson().fEV1_VC(patient, parameter);
                }
                break;
            default:
                break;
        }
        parameter.setParameterName("FEV1/VC");
    }

    /**
     * In the band from 3 up to 96, predicted and LLN both become the fixed 95, so the two are
     * equal there. No z-score is computed, so any z-score the parameter already held stays.
     * Knudson handles the outer bands.
     */
    public void fEV3_FVC(Patient patient, SpiroParameter parameter) throws Exception {
        switch(patient.getGender()) {
            case MALE:
                if((patient.getAge() >= 0 && patient.getAge() < 3)) {
                    new Knudson().fEV3_FVC(patient, parameter);
                }
                if((patient.getAge() >= 3 && patient.getAge() < 96)) {
                    parameter.setPredictedValue(95);
                    parameter.setLlnValue(95);
                }
                if((patient.getAge() >= 96 && patient.getAge() <= 99)) {
                    new Knudson().fEV3_FVC(patient, parameter);
                }
                break;
            case FEMALE:
                if((patient.getAge() >= 0 && patient.getAge() < 3)) {
                    new Knudson().fEV3_FVC(patient, parameter);
                }
                if((patient.getAge() >= 3 && patient.getAge() < 96)) {
                    parameter.setPredictedValue(95);
                    parameter.setLlnValue(95);
                }
                if((patient.getAge() >= 96 && patient.getAge() <= 99)) {
                    new Knudson().fEV3_FVC(patient, parameter);
                }
                break;
            default:
                break;
        }
        parameter.setParameterName("FEV3/FVC");
    }

    /**
     * Sets EVC reference values with the fVC coefficients and bands for both genders, with
     * Knudson's eVC for the outer bands.
     */
    public void eVC(Patient patient, SpiroParameter parameter) throws Exception {

        switch(patient.getGender()) {
            case MALE:
                if((patient.getAge() >= 0 && patient.getAge() < 3)) {
                    new Knudson().eVC(patient, parameter);
                }
                if((patient.getAge() >= 3 && patient.getAge() < 96)) {
                    parameter.setPredictedValue(Math.pow(2.7183, (2.4135 * Math.log(patient.getHeight()) + -11.2281 + 0.0865 * Math.log(patient.getAge()) - 0.0825 + MSPLINE)));
                    parameter.setLlnValue(Math.pow(2.7183, (Math.log(parameter.getPredictedValue()) + Math.log((double) (1 - (LSPLINE + 0.9481) * 1.645 * Math.pow(2.7183, (0.0718 * Math.log(patient.getAge()) + -2.2963 - 0.0503 + SSPLINE)))) / (LSPLINE + 0.9481))));
                    if(parameter.getMeasuredValue() > 0) {
                        parameter.setZScoreValue((Math.pow((parameter.getMeasuredValue() / (Math.pow(2.7183, (2.4135 * Math.log(patient.getHeight()) + -11.2281 + 0.0865 * Math.log(patient.getAge()) - 0.0825 + MSPLINE)))), (LSPLINE + 0.9481)) - 1) / ((LSPLINE + 0.9481) * Math.pow(2.7183, (0.0718 * Math.log(patient.getAge()) + -2.2963 - 0.0503 + SSPLINE))));
                    }
                }
                if((patient.getAge() >= 96 && patient.getAge() <= 99)) {
                    new Knudson().eVC(patient, parameter);
                }
                break;
            case FEMALE:
                if((patient.getAge() >= 0 && patient.getAge() < 3)) {
                    new Knudson().eVC(patient, parameter);
                }
                if((patient.getAge() >= 3 && patient.getAge() < 96)) {
                    parameter.setPredictedValue(Math.pow(2.7183, (2.2633 * Math.log(patient.getHeight()) + -10.4030 + 0.0234 * Math.log(patient.getAge()) - 0.0833 + MSPLINE)));
                    parameter.setLlnValue(Math.pow(2.7183, (Math.log(parameter.getPredictedValue()) + Math.log((double) (1 - (LSPLINE + 0.8236) * 1.645 * Math.pow(2.7183, (0.1017 * Math.log(patient.getAge()) + -2.3549 - 0.0503 + SSPLINE)))) / (LSPLINE + 0.8236))));
                    if(parameter.getMeasuredValue() > 0) {
                        parameter.setZScoreValue((Math.pow((parameter.getMeasuredValue() / (Math.pow(2.7183, (2.2633 * Math.log(patient.getHeight()) + -10.4030 + 0.0234 * Math.log(patient.getAge()) - 0.0833 + MSPLINE)))), (LSPLINE + 0.8236)) - 1) / ((LSPLINE + 0.8236) * Math.pow(2.7183, (0.1017 * Math.log(patient.getAge()) + -2.3549 - 0.0503 + SSPLINE))));
                    }
                }
                if((patient.getAge() >= 96 && patient.getAge() <= 99)) {
                    new Knudson().eVC(patient, parameter);
                }
                break;
            default:
                break;
        }
        parameter.setParameterName("EVC");
    }

    /**
     * Sets IVC reference values with the fVC coefficients and bands for both genders, with
     * Knudson's iVC for the outer bands.
     */
    public void iVC(Patient patient, SpiroParameter parameter) throws Exception {

        switch(patient.getGender()) {
            case MALE:
                if((patient.getAge() >= 0 && patient.getAge() < 3)) {
                    new Knudson().iVC(patient, parameter);
                }
                if((patient.getAge() >= 3 && patient.getAge() < 96)) {
                    parameter.setPredictedValue(Math.pow(2.7183, (2.4135 * Math.log(patient.getHeight()) + -11.2281 + 0.0865 * Math.log(patient.getAge()) - 0.0825 + MSPLINE)));
                    parameter.setLlnValue(Math.pow(2.7183, (Math.log(parameter.getPredictedValue()) + Math.log((double) (1 - (LSPLINE + 0.9481) * 1.645 * Math.pow(2.7183, (0.0718 * Math.log(patient.getAge()) + -2.2963 - 0.0503 + SSPLINE)))) / (LSPLINE + 0.9481))));
                    if(parameter.getMeasuredValue() > 0) {
                        parameter.setZScoreValue((Math.pow((parameter.getMeasuredValue() / (Math.pow(2.7183, (2.4135 * Math.log(patient.getHeight()) + -11.2281 + 0.0865 * Math.log(patient.getAge()) - 0.0825 + MSPLINE)))), (LSPLINE + 0.9481)) - 1) / ((LSPLINE + 0.9481) * Math.pow(2.7183, (0.0718 * Math.log(patient.getAge()) + -2.2963 - 0.0503 + SSPLINE))));
                    }
                }
                if((patient.getAge() >= 96 && patient.getAge() <= 99)) {
                    new Knudson().iVC(patient, parameter);
                }
                break;
            case FEMALE:
                if((patient.getAge() >= 0 && patient.getAge() < 3)) {
                    new Knudson().iVC(patient, parameter);
                }
                if((patient.getAge() >= 3 && patient.getAge() < 96)) {
                    parameter.setPredictedValue(Math.pow(2.7183, (2.2633 * Math.log(patient.getHeight()) + -10.4030 + 0.0234 * Math.log(patient.getAge()) - 0.0833 + MSPLINE)));
                    parameter.setLlnValue(Math.pow(2.7183, (Math.log(parameter.getPredictedValue()) + Math.log((double) (1 - (LSPLINE + 0.8236) * 1.645 * Math.pow(2.7183, (0.1017 * Math.log(patient.getAge()) + -2.3549 - 0.0503 + SSPLINE)))) / (LSPLINE + 0.8236))));
                    if(parameter.getMeasuredValue() > 0) {
                        parameter.setZScoreValue((Math.pow((parameter.getMeasuredValue() / (Math.pow(2.7183, (2.2633 * Math.log(patient.getHeight()) + -10.4030 + 0.0234 * Math.log(patient.getAge()) - 0.0833 + MSPLINE)))), (LSPLINE + 0.8236)) - 1) / ((LSPLINE + 0.8236) * Math.pow(2.7183, (0.1017 * Math.log(patient.getAge()) + -2.3549 - 0.0503 + SSPLINE))));
                    }
                }
                if((patient.getAge() >= 96 && patient.getAge() <= 99)) {
                    new Knudson().iVC(patient, parameter);
                }
                break;
            default:
                break;
        }
        parameter.setParameterName("IVC");
    }

    /**
     * IC has no equation here; Knudson's iC computes the values for either gender.
     */
    public void iC(Patient patient, SpiroParameter parameter) throws Exception {
        Knudson pred = new Knudson(); 

        switch(patient.getGender()) {
            case MALE:
                pred.iC(patient, parameter);
                break;
            case FEMALE:
                pred.iC(patient, parameter);
                break;
            default:
                break;
        }
        parameter.setParameterName("IC");
    }

    /**
     * Sets VC reference values with the fVC coefficients and bands for both genders, with
     * Knudson's vC for ages 0 up to 3 and 96 to 99.
     */
    public void vC(Patient patient, SpiroParameter parameter) throws Exception {

        switch(patient.getGender()) {
            case MALE:
                if((patient.getAge() >= 0 && patient.getAge() < 3)) {
                    new Knudson().vC(patient, parameter);
                }
                if((patient.getAge() >= 3 && patient.getAge() < 96)) {
                    parameter.setPredictedValue(Math.pow(2.7183, (2.4135 * Math.log(patient.getHeight()) + -11.2281 + 0.0865 * Math.log(patient.getAge()) - 0.0825 + MSPLINE)));
                    parameter.setLlnValue(Math.pow(2.7183, (Math.log(parameter.getPredictedValue()) + Math.log((double) (1 - (LSPLINE + 0.9481) * 1.645 * Math.pow(2.7183, (0.0718 * Math.log(patient.getAge()) + -2.2963 - 0.0503 + SSPLINE)))) / (LSPLINE + 0.9481))));
                    if(parameter.getMeasuredValue() > 0) {
                        parameter.setZScoreValue((Math.pow((parameter.getMeasuredValue() / (Math.pow(2.7183, (2.4135 * Math.log(patient.getHeight()) + -11.2281 + 0.0865 * Math.log(patient.getAge()) - 0.0825 + MSPLINE)))), (LSPLINE + 0.9481)) - 1) / ((LSPLINE + 0.9481) * Math.pow(2.7183, (0.0718 * Math.log(patient.getAge()) + -2.2963 - 0.0503 + SSPLINE))));
                    }
                }
                if((patient.getAge() >= 96 && patient.getAge() <= 99)) {
                    new Knudson().vC(patient, parameter); 
                }
                break;
            case FEMALE:
                if((patient.getAge() >= 0 && patient.getAge() < 3)) {
                    new Knudson().vC(patient, parameter); 
                }
                if((patient.getAge() >= 3 && patient.getAge() < 96)) {
                    parameter.setPredictedValue(Math.pow(2.7183, (2.2633 * Math.log(patient.getHeight()) + -10.4030 + 0.0234 * Math.log(patient.getAge()) - 0.0833 + MSPLINE)));
                    parameter.setLlnValue(Math.pow(2.7183, (Math.log(parameter.getPredictedValue()) + Math.log((double) (1 - (LSPLINE + 0.8236) * 1.645 * Math.pow(2.7183, (0.1017 * Math.log(patient.getAge()) + -2.3549 - 0.0503 + SSPLINE)))) / (LSPLINE + 0.8236))));
                    if(parameter.getMeasuredValue() > 0) {
                        parameter.setZScoreValue((Math.pow((parameter.getMeasuredValue() / (Math.pow(2.7183, (2.2633 * Math.log(patient.getHeight()) + -10.4030 + 0.0234 * Math.log(patient.getAge()) - 0.0833 + MSPLINE)))), (LSPLINE + 0.8236)) - 1) / ((LSPLINE + 0.8236) * Math.pow(2.718, (0.1017 * Math.log(patient.getAge()) + -2.3549 - 0.0503 + SSPLINE))));
                    }
                }
                if((patient.getAge() >= 96 && patient.getAge() <= 99)) {
                    new Knudson().vC(patient, parameter);
                }
                break;
            default:
                break;
        }
        parameter.setParameterName("VC");
    }

    /**
     * ERV has no equation here; Knudson's eRV computes the values for either gender.
     */
    public void eRV(Patient patient, SpiroParameter parameter) throws Exception {
        Knudson pred = new Knudson(); 

        switch(patient.getGender()) {
            case MALE:
                pred.eRV(patient, parameter);
                break;
            case FEMALE:
                pred.eRV(patient, parameter);
                break;
            default:
                break;
        }
        parameter.setParameterName("ERV");
    }

    /**
     * MVV has no equation here; Knudson's mVV computes the values for either gender.
     */
    public void mVV(Patient patient, SpiroParameter parameter) throws Exception {
        Knudson pred = new Knudson(); 
      
        switch(patient.getGender()) {
            case MALE:
                pred.mVV(patient, parameter);
                break;
            case FEMALE:
                pred.mVV(patient, parameter);
                break;
            default:
                break;
        }
        parameter.setParameterName("MVV");
    }

    /**
     * Reached through the PEF_Lm code. Knudson's pEF60 does the work, and the name is stored as
     * PEF60.
     */
    public void pEF60(Patient patient, SpiroParameter parameter) throws Exception {
        Knudson pred = new Knudson(); 

        switch(patient.getGender()) {
            case MALE:
                pred.pEF60(patient, parameter);
                break;
            case FEMALE:
                pred.pEF60(patient, parameter);
                break;
            default:
                break;
        }
        parameter.setParameterName("PEF60");
    }

    /**
     * Reached through the PIF_Lm code. Knudson's pIF60 does the work, and the name is stored as
     * PIF60.
     */
    public void pIF60(Patient patient, SpiroParameter parameter) throws Exception {
        Knudson pred = new Knudson(); 

        switch(patient.getGender()) {
            case MALE:
                pred.pIF60(patient, parameter);
                break;
            case FEMALE:
                pred.pIF60(patient, parameter);
                break;
            default:
                break;
        }
        parameter.setParameterName("PIF60");
    }

    /**
     * Estimates an age from the measured value, height and gender by searching candidate ages
     * rather than evaluating an equation forward. Only the predicted value receives the result;
     * LLN and z-score are left as they were. Patients whose age is outside 25 to 95 get no search
     * and keep their old predicted value.
     */
    public void eLA(Patient patient, SpiroParameter parameter) throws Exception {
        // scans candidate values from 25 to 100 in 0.1 steps and keeps the one with the smallest deviation
        double candidateAge = 25;
        double deviation;
        // Any deviation below one million replaces this starting value on the first comparison.
        double smallestDeviation = 1000000;
        // Stays 0 if no candidate beats the starting deviation, and that 0 is then stored as the
        // predicted value.
        double estimatedAge = 0;
        // candidateAge and smallestDeviation sit outside the switch. Only one gender branch runs
        // per call, so each search starts from 25 and one million.
        switch(patient.getGender()) {
            case MALE:
                if((patient.getAge() >= 25 && patient.getAge() <= 95)) {
                    // candidateAge grows by adding 0.1 to a double, so the candidates drift
                    // slightly from exact tenths. The stored predicted value can carry that drift,
                    // for example 25.299999 rather than 25.3. Roughly 751 candidates are tried.
                    for(; candidateAge <= 100; candidateAge = candidateAge+0.1) {
                        // 10.342, 0.0708 and 2.2196 and the divisor 0.0574 are the same numbers as
                        // the male equation in fEV1. The fifth-degree polynomial in
                        // candidateAge/100 takes the place of MSPLINE, which this method never
                        // reads. If the fEV1 coefficients change without these, the two methods
                        // stop agreeing.
                        deviation = Math.abs(Math.log(candidateAge) - ((Math.log(parameter.getMeasuredValue())) + 10.342 + 0.0708 - 2.2196 * (Math.log(patient.getHeight())) + ((0.3901 - 1.0579 * (candidateAge/100) + 1.4743 * (candidateAge/100) * (candidateAge/100) - 2.1007 * (candidateAge/100) * (candidateAge/100) * (candidateAge/100) - 0.1215 * (candidateAge/100) * (candidateAge/100) * (candidateAge/100) * (candidateAge/100) + 0.8873 * (candidateAge/100) * (candidateAge/100) * (candidateAge/100) * (candidateAge/100) * (candidateAge/100))/0.0574)));
                        // Strict less-than keeps the first, lowest candidate when two deviations
                        // tie. A measured value of 0 makes the log negative infinity and deviation
                        // infinite, and a negative one gives NaN. Either way no comparison
                        // succeeds and estimatedAge stays 0.
                        if(deviation < smallestDeviation) {
                            smallestDeviation = deviation;
                            estimatedAge = candidateAge;
                        }
                    }
                    // The stored estimate can reach 100, past the 95 upper limit of the age gate,
                    // because the candidate range runs to 100.
                    parameter.setPredictedValue(estimatedAge);
                }
                break;
            case FEMALE:
                if((patient.getAge() >= 25 && patient.getAge() <= 95)) {
                    // The female search walks the same candidates from 25 to 100 and keeps the
                    // smallest deviation in the same way.
                    for(; candidateAge <= 100; candidateAge = candidateAge+0.1) {
                        // 9.6987, 0.0708 and 2.1211 match the female fEV1 equation, and the
                        // divisor −0.027 matches its age coefficient −0.0270. The fifth-degree
                        // polynomial in candidateAge/100 takes the place of MSPLINE. If the female
                        // fEV1 coefficients change without these, the two methods stop agreeing.
                        deviation = Math.abs(Math.log(candidateAge) - ((Math.log(parameter.getMeasuredValue())) + 9.6987 + 0.0708 - 2.1211 * (Math.log(patient.getHeight())) + ((1.6029*(candidateAge/100) + 0.0552 - 6.48449*(candidateAge/100)*(candidateAge/100) + 10.27228*(candidateAge/100)*(candidateAge/100)*(candidateAge/100) + ( -9.86298 * (candidateAge / 100) * (candidateAge / 100) * (candidateAge / 100) * (candidateAge / 100) )+ ( 3.88024 * (candidateAge / 100) * (candidateAge / 100) * (candidateAge / 100) * (candidateAge / 100) * (candidateAge / 100))) / -0.027)));
                        if(deviation < smallestDeviation) {
                            smallestDeviation=deviation;
                            estimatedAge = candidateAge;
                        }
                    }
                    parameter.setPredictedValue(estimatedAge);
                }
                break;
            default:
                break;
        }
        // Set after the switch, so ELA is written for every gender and age, including when no
        // search ran.
        parameter.setParameterName("ELA");
    }
}
