/*
 * Computes reference values for spirometry parameters, filling each SpiroParameter with a
 * predicted value, a lower limit of normal (LLN) and, when a measurement is present, a z-score.
 * getLocalValue first stores three spline offsets from Calculate_Xpline in fields, then dispatches
 * on the parameter code to a per-parameter method. Those methods read the stored offsets instead
 * of taking them as arguments, so their results are meaningful only after getLocalValue has set
 * them for the same patient and parameter. Inside most methods the equations cover one age band
 * per gender, with the youngest and oldest ages, and several parameters outright, handed to
 * Knudson. Every parameter method ends by writing the parameter's display name onto the
 * SpiroParameter.
 */
package com.zalsaren.mirsdk_android.predicted;

import com.zalsaren.mirsdk_android.Patient;
import com.zalsaren.mirsdk_android.SpiroParameter;

/**
 * Keeps the three spline offsets in instance fields between getLocalValue and the parameter
 * methods. An instance therefore carries state across a call, and one instance serving two
 * getLocalValue calls at once would let the second overwrite offsets the first is still reading.
 */
public class GLI_South_East_Asia implements iPredicted{

    private final ATSEthnicCorrection MIR_ATS_EthnicCorrection = new ATSEthnicCorrection();
    /**
     * Supplies the three spline offsets. getLocalValue calls it for every parameter code,
     * including codes whose method never reads the offsets.
     */
    Calculate_Xpline calculate = new Calculate_Xpline();
    Knudson knudson;
    /**
     * Offset added inside the exponent of the median (predicted) equation. As a double field it
     * starts at 0.0, so a parameter method called before any getLocalValue adds no offset at all.
     */
    double MSPLINE;
    /**
     * Offset added inside the exponent of the spread term S = 2.7183^(... + SSPLINE). S scales
     * both the distance from the median to the LLN and the z-score denominator.
     */
    double SSPLINE;
    /**
     * Offset added to the shape term L. L appears both as an exponent and as a divisor, so if L
     * plus this offset is exactly 0, the LLN and z-score both evaluate to 0/0, which is NaN.
     */
    double LSPLINE;

    @Override
    public void getLocalValue(Patient patient, SpiroParameter spiro) throws Exception {
        // If any of the three calls throws, the fields already assigned keep their new values, the
        // rest keep the previous call's values, and the switch is skipped entirely.
        MSPLINE = calculate.calculateMspline(patient, spiro);
        SSPLINE = calculate.calculateSspline(patient, spiro);
        LSPLINE = calculate.calculateLspline(patient, spiro);
        // Several codes share equations. FEV6, FIVC, EVC, IVC and VC reuse the FVC coefficients,
        // and FIV1 reuses FEV1. FEV1/FEV6, FIV1/FIVC and FEV1/VC reuse FEV1/FVC. PEF, PIF, IC,
        // ERV, MVV and the two _Lm codes go wholly to Knudson.
        switch (spiro.getCode()){
            case FVC:
                fVC(patient, spiro);
                break;
            case FEV1:
                fEV1(patient, spiro);
                break;
            case PEF:
                pEF(patient, spiro);
                break;
            case FEF75:
                fEF75(patient, spiro);
                break;
            case FEF2575:
                fEF2575(patient, spiro);
                break;
            case FEV1FVC:
                fEV1_FVC(patient, spiro);
                break;
            case FEV6:
                fEV6(patient, spiro);
                break;
            case FEV3:
                fEV3(patient, spiro);
                break;
            case FEV1FEV6:
                fEV1_FEV6(patient, spiro);
                break;
            case FEF25:
                fEF25(patient, spiro);
                break;
            case FEF50:
                fEF50(patient, spiro);
                break;
            case FIVC:
                fIVC(patient, spiro);
                break;
            case FIV1:
                fIV1(patient, spiro);
                break;
            case FIV1FIVC:
                fIV1_FIVC(patient, spiro);
                break;
            case PIF:
                pIF(patient, spiro);
                break;
            case FEV1VC:
                fEV1_VC(patient, spiro);
                break;
            case FEV3FVC:
                fEV3_FVC(patient, spiro);
                break;
            case EVC:
                eVC(patient, spiro);
                break;
            case IVC:
                iVC(patient, spiro);
                break;
            case IC:
                iC(patient, spiro);
                break;
            case VC:
                vC(patient, spiro);
                break;
            case ERV:
                eRV(patient, spiro);
                break;
            case MVV:
                mVV(patient, spiro);
                break;
            // PEF_Lm is served by pEF60, which labels the result PEF60 rather than PEF_Lm.
            case PEF_Lm:
                pEF60(patient, spiro);
                break;
            case PIF_Lm:
                pIF60(patient, spiro);
                break;
            // ELA yields an estimated age, not a lung volume, and stores it in the predicted-value
            // slot.
            case ELA:
                eLA(patient, spiro);
                break;
        }
    }
    /**
     * Applies the equations for ages from 3 up to but not including 96. Knudson fills the result
     * below 3 and from 96 through 99. For ages below 0 or above 99 only the name is written, so
     * earlier values on spiro remain.
     */
    public void fVC(Patient patient, SpiroParameter spiro) throws Exception {
        switch (patient.getGender()){
            case MALE:
                // The three age tests are separate ifs, not else-ifs. They behave because the
                // bands [0,3), [3,96) and [96,99] do not overlap, so at most one branch writes to
                // spiro.
                if(patient.getAge() >= 0 && patient.getAge() < 3){
                    new Knudson().fVC(patient, spiro);
                }
                if(patient.getAge() >= 3 && patient.getAge() < 96){
                    // The predicted value is the median M = 2.7183^(intercept + 2.4135·ln(height)
                    // + 0.0865·ln(age) + constant + MSPLINE). The literal 2.7183 serves as the
                    // base of the exponential, so the result is not exactly what Math.exp would
                    // give.
                    spiro.setPredictedValue(Math.pow(2.7183, -11.2281 + 2.4135 * Math.log(patient.getHeight()) + 0.0865 * Math.log(patient.getAge()) - 0.1177 + MSPLINE)); //FVC_Ma
                    // Written through logarithms, the LLN equals M·(1 − 1.645·L·S)^(1/L). With M =
                    // 4.0, L = 1 and S = 0.1: 1 − 0.1645 = 0.8355, so LLN = 4.0 × 0.8355 = 3.342.
                    // If 1.645·L·S reaches 1 or more, the log is of zero or a negative number, and
                    // the LLN comes out as 0, Infinity or NaN.
                    spiro.setLlnValue(Math.pow(2.7183, Math.log(spiro.getPredictedValue()) + ( Math.log(1 - (0.9481 + LSPLINE) * 1.645 * Math.pow(2.7183, -2.2963 + 0.0718 * Math.log(patient.getAge()) + 0.0325 + SSPLINE))/(0.9481 + LSPLINE)))); //FVC_Ma
                    // The z-score is written only for a positive measurement. For zero or negative
                    // input the z-score already on spiro is kept rather than cleared.
                    if(spiro.getMeasuredValue() > 0) {
                        // The z-score is ((measured/M)^L − 1)/(L·S), with M recomputed inline
                        // rather than read back from spiro. With M = 4.0, L = 1, S = 0.1 and a
                        // measured 3.6, it gives (0.9 − 1)/0.1 = −1.0. The inline M must stay
                        // identical to the one on the predicted line, or the two outputs disagree.
                        spiro.setZScoreValue(((Math.pow(spiro.getMeasuredValue()/(Math.pow(2.7183, -11.2281 + 2.4135 * Math.log(patient.getHeight()) + 0.0865 * Math.log(patient.getAge()) -0.1177 + MSPLINE)), 0.9481 + LSPLINE) - 1)/((0.9481 + LSPLINE) * Math.pow(2.7183, -2.2963 + 0.0718 * Math.log(patient.getAge()) + 0.0325 + SSPLINE))));//FVC_Ma
                    }
                }
                if(patient.getAge() >= 96 && patient.getAge() <= 99){
                    // Knudson, not these equations, sets every output for ages 96 through 99. A
                    // separate Knudson instance is created for each call.
                    new Knudson().fVC(patient, spiro);
                }
                break;
            case FEMALE:
                if(patient.getAge() >= 0 && patient.getAge() < 3){
                    new Knudson().fVC(patient, spiro);
                }
                if(patient.getAge() >= 3 && patient.getAge() < 96){
                    // The female equation changes every coefficient. Its L (0.8236) is constant,
                    // while S still grows with ln(age) through the 0.1017 slope.
                    spiro.setPredictedValue(Math.pow(2.7183, -10.4030 + 2.2633 * Math.log(patient.getHeight()) + 0.0234 * Math.log(patient.getAge()) - 0.1516 + MSPLINE)); //FVC_Fe
                    spiro.setLlnValue(Math.pow(2.7183, Math.log(spiro.getPredictedValue()) + ( Math.log(1 - (0.8236 + LSPLINE) * 1.645 * Math.pow(2.7183, -2.3549 + 0.1017 * Math.log(patient.getAge()) + 0.0459 + SSPLINE))/(0.8236 + LSPLINE)))); //FVC_Fe
                    if(spiro.getMeasuredValue() > 0) {
                        spiro.setZScoreValue(((Math.pow(spiro.getMeasuredValue()/(Math.pow(2.7183, -10.4030 + 2.2633 * Math.log(patient.getHeight()) + 0.0234 * Math.log(patient.getAge()) -0.1516 + MSPLINE)), 0.8236 + LSPLINE) - 1)/((0.8236 + LSPLINE) * Math.pow(2.7183, -2.3549 + 0.1017 * Math.log(patient.getAge()) + 0.0459 + SSPLINE))));//FVC_Fe
                    }
                }
                if(patient.getAge() >= 96 && patient.getAge() <= 99){
                    new Knudson().fVC(patient, spiro);
                }
                break;
        }
        // Written after the gender switch, so the name is set even when no age band matched or the
        // gender fits neither case. It replaces whatever name spiro held before.
        spiro.setParameterName("FVC");
    }
    /**
     * Same band layout as FVC (equations for 3 to 95, Knudson at both ends), but with FEV1
     * coefficients.
     */
    public void fEV1(Patient patient, SpiroParameter spiro) throws Exception {
        switch (patient.getGender()){
            case MALE:
                if(patient.getAge() >= 0 && patient.getAge() < 3){
                    new Knudson().fEV1(patient, spiro);
                }
                if(patient.getAge() >= 3 && patient.getAge() < 96){
                    spiro.setPredictedValue(Math.pow(2.7183, -10.3420 + 2.2196 * Math.log(patient.getHeight()) + 0.0574 * Math.log(patient.getAge()) - 0.0881 + MSPLINE)); //FEV1_Ma
                    // Unlike FVC, the male FEV1 L term grows with age as 0.8866 + 0.0850·ln(age),
                    // about 1.20 at age 40 (ln 40 ≈ 3.689) before LSPLINE. The expression appears
                    // twice here and twice on the z-score line, and all four copies must match.
                    spiro.setLlnValue(Math.pow(2.7183, Math.log(spiro.getPredictedValue()) + ( Math.log(1 - (0.8866 + 0.0850 * Math.log(patient.getAge()) + LSPLINE) * 1.645 * Math.pow(2.7183, -2.3268 + 0.0798 * Math.log(patient.getAge()) + 0.0327 + SSPLINE))/(0.8866 + 0.0850 * Math.log(patient.getAge()) + LSPLINE)))); //FEV1_Ma
                    if(spiro.getMeasuredValue() > 0) {
                        // Uses the same age-dependent L as the LLN line, in both the exponent and
                        // the denominator. Changing one copy alone would make the z-score
                        // inconsistent with the LLN.
                        spiro.setZScoreValue(((Math.pow(spiro.getMeasuredValue() / (Math.pow(2.7183, -10.3420 + 2.2196 * Math.log(patient.getHeight()) + 0.0574 * Math.log(patient.getAge()) - 0.0881 + MSPLINE)), 0.8866 + 0.0850 * Math.log(patient.getAge()) + LSPLINE) - 1)/((0.8866 + 0.0850 * Math.log(patient.getAge()) + LSPLINE) * Math.pow(2.7183, -2.3268 + 0.0798 * Math.log(patient.getAge()) + 0.0327 + SSPLINE))));//FEV1_Ma
                    }
                }
                if(patient.getAge() >= 96 && patient.getAge() <= 99){
                    new Knudson().fEV1(patient, spiro);
                }
                break;
            case FEMALE:
                if(patient.getAge() >= 0 && patient.getAge() < 3){
                    new Knudson().fEV1(patient, spiro);
                }
                if(patient.getAge() >= 3 && patient.getAge() < 96){
                    // Female FEV1 has a negative ln(age) slope (−0.0270), so before MSPLINE the
                    // median falls slightly with age. Its L (1.1540) does not vary with age.
                    spiro.setPredictedValue(Math.pow(2.7183, -9.6987 + 2.1211 * Math.log(patient.getHeight()) - 0.0270 * Math.log(patient.getAge()) -0.1208 + MSPLINE)); //FEV1_Fe
                    // Same LLN construction as the male line, with the constant female L. Both the
                    // multiplier and the divisor must use 1.1540 + LSPLINE.
                    spiro.setLlnValue(Math.pow(2.7183, Math.log(spiro.getPredictedValue()) + ( Math.log(1 - (1.1540 + LSPLINE) * 1.645 * Math.pow(2.7183, -2.3765 + 0.0972 * Math.log(patient.getAge()) + 0.0733 + SSPLINE))/(1.1540 + LSPLINE)))); //FEV1_Fe
                    if(spiro.getMeasuredValue() > 0) {
                        spiro.setZScoreValue(((Math.pow(spiro.getMeasuredValue() / (Math.pow(2.7183, -9.6987 + 2.1211 * Math.log(patient.getHeight()) - 0.0270 * Math.log(patient.getAge()) -0.1208 + MSPLINE)), 1.1540 + LSPLINE) - 1)/((1.1540 + LSPLINE) * Math.pow(2.7183, -2.3765 + 0.0972 * Math.log(patient.getAge()) + 0.0733 + SSPLINE))));//FEV1_Fe
                    }
                }
                if(patient.getAge() >= 96 && patient.getAge() <= 99){
                    new Knudson().fEV1(patient, spiro);
                }
                break;
        }
        spiro.setParameterName("FEV1");
    }
    /**
     * PEF has no equation here: for either gender Knudson computes the whole result at any age,
     * and the spline offsets from getLocalValue are not read.
     */
    public void pEF(Patient patient, SpiroParameter spiro) throws Exception {
        Knudson knud = new Knudson();
        switch (patient.getGender()){
            case MALE:
            case FEMALE:
                // MALE falls through to FEMALE, so both genders make the same call. A gender value
                // matching neither case leaves spiro unchanged apart from the name.
                knud.pEF(patient, spiro);
                break;
        }
        spiro.setParameterName("PEF");
    }
    /**
     * The equation band stops at 91 rather than 96, so Knudson covers ages 91 through 99 for this
     * parameter.
     */
    public void fEF75(Patient patient, SpiroParameter spiro) throws Exception {
        switch (patient.getGender()){
            case MALE:
                if(patient.getAge() >= 0 && patient.getAge() < 3){
                    new Knudson().fEF75(patient, spiro);
                }
                if(patient.getAge() >= 3 && patient.getAge() < 91){
                    spiro.setPredictedValue(Math.pow(2.7183, -9.1978 + 2.1023 * Math.log(patient.getHeight()) - 0.3656 * Math.log(patient.getAge()) + 0.1364 + MSPLINE)); //FEF75_Ma
                    // Here L = 0.6289 − 0.1342·ln(age) decreases with age: about 0.134 at age 40
                    // and about 0.025 at age 90 (ln 90 ≈ 4.500), before LSPLINE. Near the top of
                    // the band, dividing by this small L makes the LLN very sensitive to LSPLINE.
                    spiro.setLlnValue(Math.pow(2.7183, Math.log(spiro.getPredictedValue()) + ( Math.log(1 - (0.6289 - 0.1342 * Math.log(patient.getAge()) + LSPLINE) * 1.645 * Math.pow(2.7183, -1.5769 + 0.1959 * Math.log(patient.getAge()) + 0.1205 + SSPLINE))/(0.6289 - 0.1342 * Math.log(patient.getAge()) + LSPLINE)))); //FEF75_Ma
                    if(spiro.getMeasuredValue() > 0) {
                        // The z-score repeats the decreasing L from the LLN line. As L shrinks
                        // toward the top of the band, both numerator and denominator shrink, so
                        // small changes in LSPLINE move the z-score noticeably.
                        spiro.setZScoreValue(((Math.pow(spiro.getMeasuredValue()/(Math.pow(2.7183, -9.1978 + 2.1023 * Math.log(patient.getHeight()) - 0.3656 * Math.log(patient.getAge()) + 0.1364 + MSPLINE)), 0.6289-0.1342 * Math.log(patient.getAge()) + LSPLINE) - 1)/((0.6289-0.1342 * Math.log(patient.getAge()) + LSPLINE) * Math.pow(2.7183, -1.5769 + 0.1959 * Math.log(patient.getAge()) + 0.1205 + SSPLINE))));//FEF75_Ma
                    }
                }
                if(patient.getAge() >= 91 && patient.getAge() <= 99){
                    new Knudson().fEF75(patient, spiro);
                }
                break;
            case FEMALE:
                if(patient.getAge() >= 0 && patient.getAge() < 3){
                    new Knudson().fEF75(patient, spiro);
                }
                if(patient.getAge() >= 3 && patient.getAge() < 91){
                    // The constant 0.0704400 here and 0.07044 on the z-score line are the same
                    // number, so the predicted value and the z-score use the same median.
                    spiro.setPredictedValue(Math.pow(2.7183, -8.2711 + 2.0092 * Math.log(patient.getHeight()) - 0.5252 * Math.log(patient.getAge()) + 0.0704400 + MSPLINE)); //FEF75_Fe
                    // For females, S uses intercept 4.1543 with a ln(age) slope of −1.8154, so S
                    // falls steeply as age rises. In the male FEF75 equation, S rises slowly
                    // instead.
                    spiro.setLlnValue(Math.pow(2.7183, Math.log(spiro.getPredictedValue()) + ( Math.log(1 - (0.7088 - 0.1462 * Math.log(patient.getAge()) + LSPLINE) * 1.645 * Math.pow(2.7183, 4.1543 - 1.8154 * Math.log(patient.getAge()) - 0.03669 + SSPLINE))/(0.7088 - 0.1462 * Math.log(patient.getAge()) + LSPLINE)))); //FEF75_Fe
                    if(spiro.getMeasuredValue() > 0) {
                        spiro.setZScoreValue(((Math.pow(spiro.getMeasuredValue()/(Math.pow(2.7183, -8.2711 + 2.0092 * Math.log(patient.getHeight()) - 0.5252 * Math.log(patient.getAge()) + 0.07044 + MSPLINE)), 0.7088-0.1462 * Math.log(patient.getAge()) + LSPLINE) - 1)/((0.7088-0.1462 * Math.log(patient.getAge()) + LSPLINE) * Math.pow(2.7183, 4.1543 - 1.8154 * Math.log(patient.getAge()) - 0.03669 + SSPLINE))));//FEF75_Fe
                    }
                }
                if(patient.getAge() >= 91 && patient.getAge() <= 99){
                    new Knudson().fEF75(patient, spiro);
                }
                break;
        }
        spiro.setParameterName("FEF75");
    }
    /**
     * Like FEF75, this uses equations for ages 3 to 90 and Knudson for 91 through 99, a narrower
     * band than the volume parameters.
     */
    public void fEF2575(Patient patient, SpiroParameter spiro) throws Exception {
        switch (patient.getGender()){
            case MALE:
                if(patient.getAge() >= 0 && patient.getAge() < 3){
                    new Knudson().fEF2575(patient, spiro);
                }
                if(patient.getAge() >= 3 && patient.getAge() < 91){
                    spiro.setPredictedValue(Math.pow(2.7183, -6.9189 + 1.6895 * Math.log(patient.getHeight()) - 0.1425 * Math.log(patient.getAge()) - 0.0093880 + MSPLINE)); //FEF2575_Ma
                    // The male FEF25-75 L (0.4986) is constant. Its S grows with ln(age) through
                    // the 0.2463 slope, so the LLN drops further below the median at older ages.
                    spiro.setLlnValue(Math.pow(2.7183, Math.log(spiro.getPredictedValue()) + ( Math.log(1 - (0.4986 + LSPLINE) * 1.645 * Math.pow(2.7183, -2.1034 + 0.2463 * Math.log(patient.getAge()) - 0.1039 + SSPLINE))/(0.4986 + LSPLINE)))); //FEF2575_Ma
                    if(spiro.getMeasuredValue() > 0) {
                        spiro.setZScoreValue(((Math.pow(spiro.getMeasuredValue()/(Math.pow(2.7183, -6.9189 + 1.6895 * Math.log(patient.getHeight()) - 0.1425 * Math.log(patient.getAge()) - 0.0093880 + MSPLINE)), 0.4986 + LSPLINE) - 1)/((0.4986 + LSPLINE) * Math.pow(2.7183, -2.1034 + 0.2463 * Math.log(patient.getAge()) - 0.1039 + SSPLINE))));//FEF2575_Ma
                    }
                }
                if(patient.getAge() >= 91 && patient.getAge() <= 99){
                    new Knudson().fEF2575(patient, spiro);
                }
                break;
            case FEMALE:
                if(patient.getAge() >= 0 && patient.getAge() < 3){
                    new Knudson().fEF2575(patient, spiro);
                }
                if(patient.getAge() >= 3 && patient.getAge() < 91){
                    spiro.setPredictedValue(Math.pow(2.7183, -5.1682 +  1.4066 * Math.log(patient.getHeight()) - 0.2618 * Math.log(patient.getAge()) - 0.0397600 + MSPLINE)); //FEF2575_Fe
                    // The female FEF25-75 L is 1.2172 − 0.1781·ln(age), about 0.56 at age 40
                    // before LSPLINE. The same expression reappears as the divisor.
                    spiro.setLlnValue(Math.pow(2.7183, Math.log(spiro.getPredictedValue()) + ( Math.log(1 - (1.2172 - 0.1781 * Math.log(patient.getAge()) + LSPLINE) * 1.645 * Math.pow(2.7183, -2.2968 + 0.2847 * Math.log(patient.getAge()) - 0.04731 + SSPLINE))/(1.2172 - 0.1781 * Math.log(patient.getAge()) + LSPLINE)))); //FEF2575_Fe
                    if(spiro.getMeasuredValue() > 0) {
                        // The constant −0.03976 matches −0.0397600 on the predicted line, so the
                        // z-score's median equals the stored predicted value.
                        spiro.setZScoreValue(((Math.pow(spiro.getMeasuredValue()/(Math.pow(2.7183, -5.1682 + 1.4066 * Math.log(patient.getHeight()) - 0.2618 * Math.log(patient.getAge()) - 0.03976 + MSPLINE)), 1.2172 - 0.1781 * Math.log(patient.getAge()) + LSPLINE) - 1)/((1.2172 - 0.1781 * Math.log(patient.getAge()) + LSPLINE) * Math.pow(2.7183, -2.2968 + 0.2847 * Math.log(patient.getAge()) - 0.04731 + SSPLINE))));//FEF2575_Fe
                    }
                }
                if(patient.getAge() >= 91 && patient.getAge() <= 99){
                    new Knudson().fEF2575(patient, spiro);
                }
                break;
        }
        spiro.setParameterName("FEF2575");
    }
    /**
     * Computes the FEV1/FVC ratio. Predicted and LLN are expressed in percent, and the measured
     * value is expected on the same scale.
     */
    public void fEV1_FVC(Patient patient, SpiroParameter spiro) throws Exception {
        switch (patient.getGender()){
            case MALE:
                if(patient.getAge() >= 0 && patient.getAge() < 3){
                    new Knudson().fEV1_FVC(patient, spiro);
                }
                if(patient.getAge() >= 3 && patient.getAge() < 96){
                    // M is multiplied by 100, so a predicted value of 80 means a ratio of 0.80.
                    // The LLN line then takes the log of this percentage. Because the factor of
                    // 100 passes straight through, the LLN is also a percentage.
                    spiro.setPredictedValue(Math.pow(2.7183, (0.7403 - 0.1595 * Math.log(patient.getHeight()) - 0.0366 * Math.log(patient.getAge()) + 0.0283 + MSPLINE)) * 100); //FEV1FVC_Ma
                    // Here L = 4.7101 − 0.6774·ln(age), about 2.21 at age 40. A large L makes the
                    // lower tail short, so the LLN sits closer to the median than with the volume
                    // equations' L values near 1.
                    spiro.setLlnValue(Math.pow(2.7183, Math.log(spiro.getPredictedValue()) + ( Math.log(1 - (4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE) * 1.645 * Math.pow(2.7183, -2.9595 + 0.1156 * Math.log(patient.getAge()) - 0.14140 + SSPLINE))/(4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE)))); //FEV1FVC_Ma
                    if(spiro.getMeasuredValue() > 0) {
                        // Java evaluates measured / M / 100 left to right, which is
                        // measured/(100·M). A measured 72 against M = 0.80 gives 72/0.80/100 =
                        // 0.9, the ratio measured/predicted that is raised to the power L.
                        spiro.setZScoreValue(((Math.pow(spiro.getMeasuredValue() / (Math.pow(2.7183, 0.7403 - 0.1595 * Math.log(patient.getHeight()) - 0.0366 * Math.log(patient.getAge()) + 0.0283 + MSPLINE)) / 100, 4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE) - 1)/((4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE) * Math.pow(2.7183, -2.9595 + 0.1156 * Math.log(patient.getAge()) - 0.14140 + SSPLINE))));//FEV1FVC_Ma
                    }
                }
                if(patient.getAge() >= 96 && patient.getAge() <= 99){
                    new Knudson().fEV1_FVC(patient, spiro);
                }
                break;
            case FEMALE:
                if(patient.getAge() >= 0 && patient.getAge() < 3){
                    new Knudson().fEV1_FVC(patient, spiro);
                }
                if(patient.getAge() >= 3 && patient.getAge() < 96){
                    // The female ratio uses its own coefficients and the same ×100 percent scaling
                    // as the male line.
                    spiro.setPredictedValue(Math.pow(2.7183, 0.5506 - 0.1078 * Math.log(patient.getHeight()) - 0.0544 * Math.log(patient.getAge()) + 0.028543 + MSPLINE) * 100); //FEV1FVC_Fe
                    spiro.setLlnValue(Math.pow(2.7183, Math.log(spiro.getPredictedValue()) + ( Math.log(1 - (7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE) * 1.645 * Math.pow(2.7183, -3.2395 + 0.1850 * Math.log(patient.getAge()) - 0.15209 + SSPLINE))/(7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE)))); //FEV1FVC_Fe
                    if(spiro.getMeasuredValue() > 0) {
                        // Written as measured/(M·100) instead of the male form measured/M/100.
                        // Both are the same quantity, so measured stays in percent for both
                        // genders.
                        spiro.setZScoreValue(((Math.pow(spiro.getMeasuredValue() / (Math.pow(2.7183, 0.5506 - 0.1078 * Math.log(patient.getHeight()) - 0.0544 * Math.log(patient.getAge()) + 0.028543 + MSPLINE) * 100), 7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE) - 1)/((7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE) * Math.pow(2.7183, -3.2395 + 0.1850 * Math.log(patient.getAge()) - 0.15209 + SSPLINE))));//FEV1FVC_Fe
                    }
                }
                if(patient.getAge() >= 96 && patient.getAge() <= 99){
                    new Knudson().fEV1_FVC(patient, spiro);
                }
                break;
        }
        spiro.setParameterName("FEV1/FVC");
    }
    /**
     * FEV6 is predicted with exactly the FVC equations, coefficients included, for both genders.
     * The age bands are the same: 3 to 95 computed, Knudson at both ends.
     */
    public void fEV6(Patient patient, SpiroParameter spiro) throws Exception {
        switch (patient.getGender()){
            case MALE:
                if(patient.getAge() >= 0 && patient.getAge() < 3){
                    new Knudson().fEV6(patient, spiro);
                }
                if(patient.getAge() >= 3 && patient.getAge() < 96){
                    spiro.setPredictedValue(Math.pow(2.7183, -11.2281 + 2.4135 * Math.log(patient.getHeight()) + 0.0865 * Math.log(patient.getAge()) - 0.1177 + MSPLINE)); //FEF6_Ma
                    spiro.setLlnValue(Math.pow(2.7183, Math.log(spiro.getPredictedValue()) + ( Math.log(1 - (0.9481 + LSPLINE) * 1.645 * Math.pow(2.7183, -2.2963 + 0.0718 * Math.log(patient.getAge()) + 0.0325 + SSPLINE))/(0.9481 + LSPLINE)))); //FEF6_Ma
                    if(spiro.getMeasuredValue() > 0) {
                        spiro.setZScoreValue(((Math.pow(spiro.getMeasuredValue()/(Math.pow(2.7183, -11.2281 + 2.4135 * Math.log(patient.getHeight()) + 0.0865 * Math.log(patient.getAge()) -0.1177 + MSPLINE)), 0.9481 + LSPLINE) - 1)/((0.9481 + LSPLINE) * Math.pow(2.7183, -2.2963 + 0.0718 * Math.log(patient.getAge()) + 0.0325 + SSPLINE))));//FEF6_Ma
                    }
                }
                if(patient.getAge() >= 96 && patient.getAge() <= 99){
                    new Knudson().fEV6(patient, spiro);
                }
                break;
            case FEMALE:
                if(patient.getAge() >= 0 && patient.getAge() < 3){
                    new Knudson().fEV6(patient, spiro);
                }
                if(patient.getAge() >= 3 && patient.getAge() < 96){
                    spiro.setPredictedValue(Math.pow(2.7183, -10.4030 + 2.2633 * Math.log(patient.getHeight()) + 0.0234 * Math.log(patient.getAge()) - 0.1516 + MSPLINE)); //FEF6_Fe
                    spiro.setLlnValue(Math.pow(2.7183, Math.log(spiro.getPredictedValue()) + ( Math.log(1 - (0.8236 + LSPLINE) * 1.645 * Math.pow(2.7183, -2.3549 + 0.1017 * Math.log(patient.getAge()) + 0.0459 + SSPLINE))/(0.8236 + LSPLINE)))); //FEF6_Fe
                    if(spiro.getMeasuredValue() > 0) {
                        spiro.setZScoreValue(((Math.pow(spiro.getMeasuredValue()/(Math.pow(2.7183, -10.4030 + 2.2633 * Math.log(patient.getHeight()) + 0.0234 * Math.log(patient.getAge()) -0.1516 + MSPLINE)), 0.8236 + LSPLINE) - 1)/((0.8236 + LSPLINE) * Math.pow(2.7183, -2.3549 + 0.1017 * Math.log(patient.getAge()) + 0.0459 + SSPLINE))));//FEF6_Fe
                    }
                }
                if(patient.getAge() >= 96 && patient.getAge() <= 99){
                    new Knudson().fEV6(patient, spiro);
                }
                break;
        }
        spiro.setParameterName("FEV6");
    }
    /**
     * FEV3 is derived as 95% of the FVC median, keeping FVC's L and S. Knudson covers the same
     * outer age bands.
     */
    public void fEV3(Patient patient, SpiroParameter spiro) throws Exception {
        switch (patient.getGender()){
            case MALE:
                if(patient.getAge() >= 0 && patient.getAge() < 3){
                    new Knudson().fEV3(patient, spiro);
                }
                if(patient.getAge() >= 3 && patient.getAge() < 96){
                    // Java evaluates pow(...)*95/100 left to right as (value × 95)/100 in double
                    // arithmetic. Grouping it as 95/100 would be integer division, giving 0. With
                    // an FVC median of 4.0, the predicted FEV3 is 3.8.
                    spiro.setPredictedValue(Math.pow(2.7183, -11.2281 + 2.4135 * Math.log(patient.getHeight()) + 0.0865 * Math.log(patient.getAge()) - 0.1177 + MSPLINE)* 95/100);
                    // Because ln(predicted) already includes the 0.95 factor, the LLN comes out as
                    // 0.95 times the FVC LLN. With the earlier example (FVC LLN 3.342), that is
                    // about 3.175.
                    spiro.setLlnValue(Math.pow(2.7183, Math.log(spiro.getPredictedValue()) + ( Math.log(1 - (0.9481 + LSPLINE) * 1.645 * Math.pow(2.7183, -2.2963 + 0.0718 * Math.log(patient.getAge()) + 0.0325 + SSPLINE))/(0.9481 + LSPLINE))));
                    if(spiro.getMeasuredValue() > 0) {
                        // The z-score divides by the scaled median, so a measured value equal to
                        // 95% of the FVC median scores exactly 0.
                        spiro.setZScoreValue(((Math.pow(spiro.getMeasuredValue() / (Math.pow(2.7183, -11.2281 + 2.4135 * Math.log(patient.getHeight()) + 0.0865 * Math.log(patient.getAge()) - 0.1177 + MSPLINE)* 95/100), 0.9481 + LSPLINE) - 1)/((0.9481 + LSPLINE) * Math.pow(2.7183, -2.2963 + 0.0718 * Math.log(patient.getAge()) + 0.0325 + SSPLINE))));
                    }
                }
                if(patient.getAge() >= 96 && patient.getAge() <= 99){
                    new Knudson().fEV3(patient, spiro);
                }
                break;
            case FEMALE:
                if(patient.getAge() >= 0 && patient.getAge() < 3){
                    new Knudson().fEV3(patient, spiro);
                }
                if(patient.getAge() >= 3 && patient.getAge() < 96){
                    // The female line applies the same 95/100 scaling to the female FVC median.
                    spiro.setPredictedValue(Math.pow(2.7183, -10.4030 + 2.2633 * Math.log(patient.getHeight()) + 0.0234 * Math.log(patient.getAge()) - 0.1516 + MSPLINE)* 95/100);
                    spiro.setLlnValue(Math.pow(2.7183, Math.log(spiro.getPredictedValue()) + ( Math.log(1 - (0.8236 + LSPLINE) * 1.645 * Math.pow(2.7183, -2.3549 + 0.1017 * Math.log(patient.getAge()) + 0.0459 + SSPLINE))/(0.8236 + LSPLINE))));
                    if(spiro.getMeasuredValue() > 0) {
                        spiro.setZScoreValue(((Math.pow(spiro.getMeasuredValue() / (Math.pow(2.7183, -10.4030 + 2.2633 * Math.log(patient.getHeight()) + 0.0234 * Math.log(patient.getAge()) - 0.1516 + MSPLINE)* 95/100), 0.8236 + LSPLINE) - 1)/((0.8236 + LSPLINE) * Math.pow(2.7183, -2.3549 + 0.1017 * Math.log(patient.getAge()) + 0.0459 + SSPLINE))));
                    }
                }
                if(patient.getAge() >= 96 && patient.getAge() <= 99){
                    new Knudson().fEV3(patient, spiro);
                }
                break;
        }
        spiro.setParameterName("FEV3");
    }
    /**
     * FEV1/FEV6 is computed with the FEV1/FVC coefficients and the same percent scaling for both
     * genders.
     */
    public void fEV1_FEV6(Patient patient, SpiroParameter spiro) throws Exception {
        switch (patient.getGender()){
            case MALE:
                if(patient.getAge() >= 0 && patient.getAge() < 3){
                    new Knudson().fEV1_FEV6(patient, spiro);
                }
                if(patient.getAge() >= 3 && patient.getAge() < 96){
                    spiro.setPredictedValue(Math.pow(2.7183, (0.7403 - 0.1595 * Math.log(patient.getHeight()) - 0.0366 * Math.log(patient.getAge()) + 0.0283 + MSPLINE)) * 100); //FEV1FVC_Ma
                    spiro.setLlnValue(Math.pow(2.7183, Math.log(spiro.getPredictedValue()) + ( Math.log(1 - (4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE) * 1.645 * Math.pow(2.7183, -2.9595 + 0.1156 * Math.log(patient.getAge()) - 0.14140 + SSPLINE))/(4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE)))); //FEV1FVC_Ma
                    if(spiro.getMeasuredValue() > 0) {
                        // The inner parentheses close the exponent before the division by 100. The
                        // result is again measured/(100·M), matching the male FEV1/FVC z-score.
                        spiro.setZScoreValue(((Math.pow(spiro.getMeasuredValue()/(Math.pow(2.7183, (0.7403 - 0.1595 * Math.log(patient.getHeight()) - 0.0366 * Math.log(patient.getAge()) + 0.0283 + MSPLINE)))/100, 4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE) - 1)/((4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE) * Math.pow(2.7183, -2.9595 + 0.1156 * Math.log(patient.getAge()) - 0.14140 + SSPLINE))));//FEV1FVC_Ma
                    }
                }
                if(patient.getAge() >= 96 && patient.getAge() <= 99){
                    new Knudson().fEV1_FEV6(patient, spiro);
                }
                break;
            case FEMALE:
                if(patient.getAge() >= 0 && patient.getAge() < 3){
                    new Knudson().fEV1_FEV6(patient, spiro);
                }
                if(patient.getAge() >= 3 && patient.getAge() < 96){
                    spiro.setPredictedValue(Math.pow(2.7183, (0.5506 - 0.1078 * Math.log(patient.getHeight()) - 0.0544 * Math.log(patient.getAge()) + 0.028543 + MSPLINE)) * 100);
                    spiro.setLlnValue(Math.pow(2.7183, Math.log(spiro.getPredictedValue()) + ( Math.log(1 - (7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE) * 1.645 * Math.pow(2.7183, -3.2395 + 0.1850 * Math.log(patient.getAge()) - 0.15209 + SSPLINE))/(7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE)))); //FEV1FEV6_Fe
                    if(spiro.getMeasuredValue() > 0) {
                        // Divides by (M·100), equivalent to the male form, so the measured ratio
                        // must be given in percent.
                        spiro.setZScoreValue(((Math.pow(spiro.getMeasuredValue()/(Math.pow(2.7183, (0.5506 - 0.1078 * Math.log(patient.getHeight()) - 0.0544 * Math.log(patient.getAge()) + 0.028543 + MSPLINE)) * 100), 7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE) - 1)/((7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE) * Math.pow(2.7183, -3.2395 + 0.1850 * Math.log(patient.getAge()) - 0.15209 + SSPLINE))));//FEV1FEV6_Fe
                    }
                }
                if(patient.getAge() >= 96 && patient.getAge() <= 99){
                    new Knudson().fEV1_FEV6(patient, spiro);
                }
                break;
        }
        spiro.setParameterName("FEV1/FEV6");
    }
    /**
     * No FEF25 equation exists here. For ages 0 to 99, predicted, LLN and z-score are all set to 0
     * regardless of gender or measurement. Outside that range spiro keeps its previous values.
     * Knudson is never called.
     */
    public void fEF25(Patient patient, SpiroParameter spiro) throws Exception {
        switch (patient.getGender()){
            case MALE:
                if(patient.getAge() >= 0 && patient.getAge() <= 99){
                    spiro.setPredictedValue(0);
                    spiro.setLlnValue(0);
                    spiro.setZScoreValue(0);
                }
                break;
            case FEMALE:
                if(patient.getAge() >= 0 && patient.getAge() <= 99){
                    spiro.setPredictedValue(0);
                    spiro.setLlnValue(0);
                    spiro.setZScoreValue(0);
                }
                break;
        }
        spiro.setParameterName("FEF25");
    }
    /**
     * Same behaviour as FEF25: zeros for ages 0 to 99, nothing outside. The two gender cases share
     * one body through fall-through.
     */
    public void fEF50(Patient patient, SpiroParameter spiro) throws Exception {
        switch (patient.getGender()){
            case MALE:
            case FEMALE:
                if(patient.getAge() >= 0 && patient.getAge() <= 99){
                    spiro.setPredictedValue(0);
                    spiro.setLlnValue(0);
                    spiro.setZScoreValue(0);
                }
                break;
        }
        spiro.setParameterName("FEF50");
    }
    /**
     * Inspiratory vital capacity uses the FVC equations unchanged, including the 96 cutoff for
     * Knudson.
     */
    public void fIVC(Patient patient, SpiroParameter spiro) throws Exception {
        switch (patient.getGender()){
            case MALE:
                if(patient.getAge() >= 0 && patient.getAge() < 3){
                    new Knudson().fIVC(patient, spiro);
                }
                if(patient.getAge() >= 3 && patient.getAge() < 96){
                    spiro.setPredictedValue(Math.pow(2.7183, -11.2281 + 2.4135 * Math.log(patient.getHeight()) + 0.0865 * Math.log(patient.getAge()) - 0.1177 + MSPLINE)); //FVC_Ma
                    spiro.setLlnValue(Math.pow(2.7183, Math.log(spiro.getPredictedValue()) + ( Math.log(1 - (0.9481 + LSPLINE) * 1.645 * Math.pow(2.7183, -2.2963 + 0.0718 * Math.log(patient.getAge()) + 0.0325 + SSPLINE))/(0.9481 + LSPLINE)))); //FVC_Ma
                    if(spiro.getMeasuredValue() > 0) {
                        spiro.setZScoreValue(((Math.pow(spiro.getMeasuredValue()/(Math.pow(2.7183, -11.2281 + 2.4135 * Math.log(patient.getHeight()) + 0.0865 * Math.log(patient.getAge()) -0.1177 + MSPLINE)), 0.9481 + LSPLINE) - 1)/((0.9481 + LSPLINE) * Math.pow(2.7183, -2.2963 + 0.0718 * Math.log(patient.getAge()) + 0.0325 + SSPLINE))));//FVC_Ma
                    }
                }
                if(patient.getAge() >= 96 && patient.getAge() <= 99){
                    new Knudson().fIVC(patient, spiro);
                }
                break;
            case FEMALE:
                if(patient.getAge() >= 0 && patient.getAge() < 3){
                    new Knudson().fIVC(patient, spiro);
                }
                if(patient.getAge() >= 3 && patient.getAge() < 96){
                    spiro.setPredictedValue(Math.pow(2.7183, -10.4030 + 2.2633 * Math.log(patient.getHeight()) + 0.0234 * Math.log(patient.getAge()) - 0.1516 + MSPLINE)); //FIVC_Fe
                    spiro.setLlnValue(Math.pow(2.7183, Math.log(spiro.getPredictedValue()) + ( Math.log(1 - (0.8236 + LSPLINE) * 1.645 * Math.pow(2.7183, -2.3549 + 0.1017 * Math.log(patient.getAge()) + 0.0459 + SSPLINE))/(0.8236 + LSPLINE)))); //FIVC_Fe
                    if(spiro.getMeasuredValue() > 0) {
                        spiro.setZScoreValue(((Math.pow(spiro.getMeasuredValue()/(Math.pow(2.7183, -10.4030 + 2.2633 * Math.log(patient.getHeight()) + 0.0234 * Math.log(patient.getAge()) -0.1516 + MSPLINE)), 0.8236 + LSPLINE) - 1)/((0.8236 + LSPLINE) * Math.pow(2.7183, -2.3549 + 0.1017 * Math.log(patient.getAge()) + 0.0459 + SSPLINE))));//FIVC_Fe
                    }
                }
                if(patient.getAge() >= 96 && patient.getAge() <= 99){
                    new Knudson().fIVC(patient, spiro);
                }
                break;
        }
        spiro.setParameterName("FIVC");
    }
    /**
     * FIV1 reuses the FEV1 coefficients. The intercept written as −10.342 is the same value as
     * FEV1's −10.3420, so for the same inputs FIV1 and FEV1 produce identical numbers.
     */
    public void fIV1(Patient patient, SpiroParameter spiro) throws Exception {
        switch (patient.getGender()){
            case MALE:
                if(patient.getAge() >= 0 && patient.getAge() < 3){
                    new Knudson().fIV1(patient, spiro);
                }
                if(patient.getAge() >= 3 && patient.getAge() < 96){
                    spiro.setPredictedValue(Math.pow(2.7183, -10.342 + 2.2196 * Math.log(patient.getHeight()) + 0.0574 * Math.log(patient.getAge()) - 0.0881 + MSPLINE)); //FEV1_Ma
                    // The male L again varies with age (0.8866 + 0.0850·ln(age)), mirroring the
                    // FEV1 LLN line.
                    spiro.setLlnValue(Math.pow(2.7183, Math.log(spiro.getPredictedValue()) + ( Math.log(1 - (0.8866 + 0.0850 * Math.log(patient.getAge()) + LSPLINE) * 1.645 * Math.pow(2.7183, -2.3268 + 0.0798 * Math.log(patient.getAge()) + 0.0327 + SSPLINE))/(0.8866 + 0.0850 * Math.log(patient.getAge()) + LSPLINE)))); //FEV1_Ma
                    if(spiro.getMeasuredValue() > 0) {
                        spiro.setZScoreValue(((Math.pow(spiro.getMeasuredValue() / (Math.pow(2.7183, -10.342 + 2.2196 * Math.log(patient.getHeight()) + 0.0574 * Math.log(patient.getAge()) - 0.0881 + MSPLINE)), 0.8866 + 0.0850 * Math.log(patient.getAge()) + LSPLINE) - 1)/((0.8866 + 0.0850 * Math.log(patient.getAge()) + LSPLINE) * Math.pow(2.7183, -2.3268 + 0.0798 * Math.log(patient.getAge()) + 0.0327 + SSPLINE))));//FEV1_Ma
                    }
                }
                if(patient.getAge() >= 96 && patient.getAge() <= 99){
                    new Knudson().fIV1(patient, spiro);
                }
                break;
            case FEMALE:
                if(patient.getAge() >= 0 && patient.getAge() < 3){
                    new Knudson().fIV1(patient, spiro);
                }
                if(patient.getAge() >= 3 && patient.getAge() < 96){
                    spiro.setPredictedValue(Math.pow(2.7183, -9.6987 + 2.1211 * Math.log(patient.getHeight()) - 0.0270 * Math.log(patient.getAge()) -0.1208 + MSPLINE)); //FEV1_Fe
                    spiro.setLlnValue(Math.pow(2.7183, Math.log(spiro.getPredictedValue()) + ( Math.log(1 - (1.1540 + LSPLINE) * 1.645 * Math.pow(2.7183, -2.3765 + 0.0972 * Math.log(patient.getAge()) + 0.0733 + SSPLINE))/(1.1540 + LSPLINE)))); //FEV1_Fe
                    if(spiro.getMeasuredValue() > 0) {
                        spiro.setZScoreValue(((Math.pow(spiro.getMeasuredValue() / (Math.pow(2.7183, -9.6987 + 2.1211 * Math.log(patient.getHeight()) - 0.0270 * Math.log(patient.getAge()) -0.1208 + MSPLINE)), 1.1540 + LSPLINE) - 1)/((1.1540 + LSPLINE) * Math.pow(2.7183, -2.3765 + 0.0972 * Math.log(patient.getAge()) + 0.0733 + SSPLINE))));//FEV1_Fe
                    }
                }
                if(patient.getAge() >= 96 && patient.getAge() <= 99){
                    new Knudson().fIV1(patient, spiro);
                }
                break;
        }
        spiro.setParameterName("FIV1");
    }
    /**
     * FIV1/FIVC uses the FEV1/FVC ratio equations and the same percent scale for predicted, LLN
     * and measured values.
     */
    public void fIV1_FIVC(Patient patient, SpiroParameter spiro) throws Exception {
        switch (patient.getGender()){
            case MALE:
                if(patient.getAge() >= 0 && patient.getAge() < 3){
                    new Knudson().fIV1_FIVC(patient, spiro);
                }
                if(patient.getAge() >= 3 && patient.getAge() < 96){
                    spiro.setPredictedValue(Math.pow(2.7183, (0.7403 - 0.1595 * Math.log(patient.getHeight()) - 0.0366 * Math.log(patient.getAge()) + 0.0283 + MSPLINE)) * 100);
                    spiro.setLlnValue(Math.pow(2.7183, Math.log(spiro.getPredictedValue()) + ( Math.log(1 - (4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE) * 1.645 * Math.pow(2.7183, -2.9595 + 0.1156 * Math.log(patient.getAge()) - 0.14140 + SSPLINE))/(4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE)))); //FIV1FIVC_Ma
                    if(spiro.getMeasuredValue() > 0) {
                        // measured / M / 100 equals measured/(100·M), so a measured ratio in
                        // percent is compared with the percent-scaled median.
                        spiro.setZScoreValue(((Math.pow(spiro.getMeasuredValue()/(Math.pow(2.7183, (0.7403 - 0.1595 * Math.log(patient.getHeight()) - 0.0366 * Math.log(patient.getAge()) + 0.0283 + MSPLINE)))/100, 4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE) - 1)/((4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE) * Math.pow(2.7183, -2.9595 + 0.1156 * Math.log(patient.getAge()) - 0.14140 + SSPLINE))));//FIV1FIVC_Ma
                    }
                }
                if(patient.getAge() >= 96 && patient.getAge() <= 99){
                    new Knudson().fIV1_FIVC(patient, spiro);
                }
                break;
            case FEMALE:
                if(patient.getAge() >= 0 && patient.getAge() < 3){
                    new Knudson().fIV1_FIVC(patient, spiro);
                }
                if(patient.getAge() >= 3 && patient.getAge() < 96){
                    spiro.setPredictedValue(Math.pow(2.7183, 0.5506 - 0.1078 * Math.log(patient.getHeight()) - 0.0544 * Math.log(patient.getAge()) + 0.028543 + MSPLINE) * 100);
                    spiro.setLlnValue(Math.pow(2.7183, Math.log(spiro.getPredictedValue()) + ( Math.log(1 - (7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE) * 1.645 * Math.pow(2.7183, -3.2395 + 0.1850 * Math.log(patient.getAge()) - 0.15209 + SSPLINE))/(7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE)))); //FIV1FIVC_Fe
                    if(spiro.getMeasuredValue() > 0) {
                        spiro.setZScoreValue(((Math.pow(spiro.getMeasuredValue()/(Math.pow(2.7183, (0.5506 - 0.1078 * Math.log(patient.getHeight()) - 0.0544 * Math.log(patient.getAge()) + 0.028543 + MSPLINE)) * 100), 7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE) - 1)/((7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE) * Math.pow(2.7183, -3.2395 + 0.1850 * Math.log(patient.getAge()) - 0.15209 + SSPLINE))));//FIV1FIVC_Fe
                    }
                }
                if(patient.getAge() >= 96 && patient.getAge() <= 99){
                    new Knudson().fIV1_FIVC(patient, spiro);
                }
                break;
        }
        spiro.setParameterName("FIV1/FIVC");
    }
    /**
     * Both gender cases make the same Knudson call at any age, and the spline offsets are not
     * read.
     */
    public void pIF(Patient patient, SpiroParameter spiro) throws Exception {
        Knudson knud = new Knudson();
        switch (patient.getGender()){
            case MALE:
                knud.pIF(patient, spiro);
                break;
            case FEMALE:
                knud.pIF(patient, spiro);
                break;
        }
        spiro.setParameterName("PIF");
    }
    /**
     * FEV1/VC shares the FEV1/FVC coefficients for both genders, in percent, with the usual
     * Knudson bands below 3 and from 96.
     */
    public void fEV1_VC(Patient patient, SpiroParameter spiro) throws Exception {
        switch (patient.getGender()){
            case MALE:
                if(patient.getAge() >= 0 && patient.getAge() < 3){
                    new Knudson().fEV1_VC(patient, spiro);
                }
                if(patient.getAge() >= 3 && patient.getAge() < 96){
                    spiro.setPredictedValue(Math.pow(2.7183, (0.7403 - 0.1595 * Math.log(patient.getHeight()) - 0.0366 * Math.log(patient.getAge()) + 0.0283 + MSPLINE)) * 100);
                    spiro.setLlnValue(Math.pow(2.7183, Math.log(spiro.getPredictedValue()) + ( Math.log(1 - (4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE) * 1.645 * Math.pow(2.7183, -2.9595 + 0.1156 * Math.log(patient.getAge()) - 0.14140 + SSPLINE))/(4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE)))); //FEV1FVC_Ma
                    if(spiro.getMeasuredValue() > 0) {
                        spiro.setZScoreValue(((Math.pow(spiro.getMeasuredValue()/(Math.pow(2.7183, (0.7403 - 0.1595 * Math.log(patient.getHeight()) - 0.0366 * Math.log(patient.getAge()) + 0.0283 + MSPLINE)))/100, 4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE) - 1)/((4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE) * Math.pow(2.7183, -2.9595 + 0.1156 * Math.log(patient.getAge()) - 0.14140 + SSPLINE))));//FEV1FVC_Ma
                    }
                }
                if(patient.getAge() >= 96 && patient.getAge() <= 99){
                    new Knudson().fEV1_VC(patient, spiro);
                }
                break;
            case FEMALE:
                if(patient.getAge() >= 0 && patient.getAge() < 3){
                    new Knudson().fEV1_VC(patient, spiro);
                }
                if(patient.getAge() >= 3 && patient.getAge() < 96){
                    // Uses the female FEV1/FVC coefficients. The ×100 factor keeps the predicted
                    // value in percent, consistent with the LLN derived from it.
                    spiro.setPredictedValue(Math.pow(2.7183, 0.5506 - 0.1078 * Math.log(patient.getHeight()) - 0.0544 * Math.log(patient.getAge()) + 0.028543 + MSPLINE) * 100);
                    spiro.setLlnValue(Math.pow(2.7183, Math.log(spiro.getPredictedValue()) + ( Math.log(1 - (7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE) * 1.645 * Math.pow(2.7183, -3.2395 + 0.1850 * Math.log(patient.getAge()) - 0.15209 + SSPLINE))/(7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE)))); //FEV1FEV6_Fe
                    if(spiro.getMeasuredValue() > 0) {
                        spiro.setZScoreValue(((Math.pow(spiro.getMeasuredValue()/(Math.pow(2.7183, (0.5506 - 0.1078 * Math.log(patient.getHeight()) - 0.0544 * Math.log(patient.getAge()) + 0.028543 + MSPLINE)) * 100), 7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE) - 1)/((7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE) * Math.pow(2.7183, -3.2395 + 0.1850 * Math.log(patient.getAge()) - 0.15209 + SSPLINE))));//FEV1FEV6_Fe
                    }
                }
                if(patient.getAge() >= 96 && patient.getAge() <= 99){
                    new Knudson().fEV1_VC(patient, spiro);
                }
                break;
        }
        spiro.setParameterName("FEV1/VC");
    }
    /**
     * For ages 3 to 95, predicted and LLN are both the constant 95, matching the ×100 percent
     * scale of the other ratio methods. No z-score is written in that band, so any earlier z-score
     * on spiro stays.
     */
    public void fEV3_FVC(Patient patient, SpiroParameter spiro) throws Exception {
        switch (patient.getGender()){
            case MALE:
                if(patient.getAge() >= 0 && patient.getAge() < 3){
                    new Knudson().fEV3_FVC(patient, spiro);
                }
                if(patient.getAge() >= 3 && patient.getAge() < 96){
                    // Setting LLN equal to predicted leaves no band between the two for this
                    // ratio. A measured value is judged against 95 alone.
                    spiro.setPredictedValue(95);
                    spiro.setLlnValue(95);
                }
                if(patient.getAge() >= 96 && patient.getAge() <= 99){
                    // As with the equation-based parameters, Knudson covers ages below 3 and 96
                    // through 99.
                    new Knudson().fEV3_FVC(patient, spiro);
                }
                break;
            case FEMALE:
                if(patient.getAge() >= 0 && patient.getAge() < 3){
                    new Knudson().fEV3_FVC(patient, spiro);
                }
                if(patient.getAge() >= 3 && patient.getAge() < 96){
                    spiro.setPredictedValue(95);
                    spiro.setLlnValue(95);
                }
                if(patient.getAge() >= 96 && patient.getAge() <= 99){
                    new Knudson().fEV3_FVC(patient, spiro);
                }
                break;
        }
        spiro.setParameterName("FEV3/FVC");
    }
    /**
     * EVC uses the FVC equations and age bands unchanged for both genders.
     */
    public void eVC(Patient patient, SpiroParameter spiro) throws Exception {
        switch (patient.getGender()){
            case MALE:
                if(patient.getAge() >= 0 && patient.getAge() < 3){
                    new Knudson().eVC(patient, spiro);
                }
                if(patient.getAge() >= 3 && patient.getAge() < 96){
                    spiro.setPredictedValue(Math.pow(2.7183, -11.2281 + 2.4135 * Math.log(patient.getHeight()) + 0.0865 * Math.log(patient.getAge()) - 0.1177 + MSPLINE)); //EVC_Ma
                    spiro.setLlnValue(Math.pow(2.7183, Math.log(spiro.getPredictedValue()) + ( Math.log(1 - (0.9481 + LSPLINE) * 1.645 * Math.pow(2.7183, -2.2963 + 0.0718 * Math.log(patient.getAge()) + 0.0325 + SSPLINE))/(0.9481 + LSPLINE)))); //EVC_Ma
                    if(spiro.getMeasuredValue() > 0) {
                        spiro.setZScoreValue(((Math.pow(spiro.getMeasuredValue()/(Math.pow(2.7183, -11.2281 + 2.4135 * Math.log(patient.getHeight()) + 0.0865 * Math.log(patient.getAge()) -0.1177 + MSPLINE)), 0.9481 + LSPLINE) - 1)/((0.9481 + LSPLINE) * Math.pow(2.7183, -2.2963 + 0.0718 * Math.log(patient.getAge()) + 0.0325 + SSPLINE))));//EVC_Ma
                    }
                }
                if(patient.getAge() >= 96 && patient.getAge() <= 99){
                    new Knudson().eVC(patient, spiro);
                }
                break;
            case FEMALE:
                if(patient.getAge() >= 0 && patient.getAge() < 3){
                    new Knudson().eVC(patient, spiro);
                }
                if(patient.getAge() >= 3 && patient.getAge() < 96){
                    spiro.setPredictedValue(Math.pow(2.7183, -10.4030 + 2.2633 * Math.log(patient.getHeight()) + 0.0234 * Math.log(patient.getAge()) - 0.1516 + MSPLINE)); //EVC_Fe
                    spiro.setLlnValue(Math.pow(2.7183, Math.log(spiro.getPredictedValue()) + ( Math.log(1 - (0.8236 + LSPLINE) * 1.645 * Math.pow(2.7183, -2.3549 + 0.1017 * Math.log(patient.getAge()) + 0.0459 + SSPLINE))/(0.8236 + LSPLINE)))); //EVC_Fe
                    if(spiro.getMeasuredValue() > 0) {
                        spiro.setZScoreValue(((Math.pow(spiro.getMeasuredValue()/(Math.pow(2.7183, -10.4030 + 2.2633 * Math.log(patient.getHeight()) + 0.0234 * Math.log(patient.getAge()) -0.1516 + MSPLINE)), 0.8236 + LSPLINE) - 1)/((0.8236 + LSPLINE) * Math.pow(2.7183, -2.3549 + 0.1017 * Math.log(patient.getAge()) + 0.0459 + SSPLINE))));//EVC_Fe
                    }
                }
                if(patient.getAge() >= 96 && patient.getAge() <= 99){
                    new Knudson().eVC(patient, spiro);
                }
                break;
        }
        spiro.setParameterName("EVC");
    }
    /**
     * IVC uses the FVC equations and age bands unchanged for both genders.
     */
    public void iVC(Patient patient, SpiroParameter spiro) throws Exception {
        switch (patient.getGender()){
            case MALE:
                if(patient.getAge() >= 0 && patient.getAge() < 3){
                    new Knudson().iVC(patient, spiro);
                }
                if(patient.getAge() >= 3 && patient.getAge() < 96){
                    spiro.setPredictedValue(Math.pow(2.7183, -11.2281 + 2.4135 * Math.log(patient.getHeight()) + 0.0865 * Math.log(patient.getAge()) - 0.1177 + MSPLINE)); //IVC_Ma
                    spiro.setLlnValue(Math.pow(2.7183, Math.log(spiro.getPredictedValue()) + ( Math.log(1 - (0.9481 + LSPLINE) * 1.645 * Math.pow(2.7183, -2.2963 + 0.0718 * Math.log(patient.getAge()) + 0.0325 + SSPLINE))/(0.9481 + LSPLINE)))); //IVC_Ma
                    if(spiro.getMeasuredValue() > 0) {
                        spiro.setZScoreValue(((Math.pow(spiro.getMeasuredValue()/(Math.pow(2.7183, -11.2281 + 2.4135 * Math.log(patient.getHeight()) + 0.0865 * Math.log(patient.getAge()) -0.1177 + MSPLINE)), 0.9481 + LSPLINE) - 1)/((0.9481 + LSPLINE) * Math.pow(2.7183, -2.2963 + 0.0718 * Math.log(patient.getAge()) + 0.0325 + SSPLINE))));//IVC_Ma
                    }
                }
                if(patient.getAge() >= 96 && patient.getAge() <= 99){
                    new Knudson().iVC(patient, spiro);
                }
                break;
            case FEMALE:
                if(patient.getAge() >= 0 && patient.getAge() < 3){
                    new Knudson().iVC(patient, spiro);
                }
                if(patient.getAge() >= 3 && patient.getAge() < 96){
                    spiro.setPredictedValue(Math.pow(2.7183, -10.4030 + 2.2633 * Math.log(patient.getHeight()) + 0.0234 * Math.log(patient.getAge()) - 0.1516 + MSPLINE)); //IVC_Fe
                    spiro.setLlnValue(Math.pow(2.7183, Math.log(spiro.getPredictedValue()) + ( Math.log(1 - (0.8236 + LSPLINE) * 1.645 * Math.pow(2.7183, -2.3549 + 0.1017 * Math.log(patient.getAge()) + 0.0459 + SSPLINE))/(0.8236 + LSPLINE)))); //IVC_Fe
                    if(spiro.getMeasuredValue() > 0) {
                        spiro.setZScoreValue(((Math.pow(spiro.getMeasuredValue()/(Math.pow(2.7183, -10.4030 + 2.2633 * Math.log(patient.getHeight()) + 0.0234 * Math.log(patient.getAge()) -0.1516 + MSPLINE)), 0.8236 + LSPLINE) - 1)/((0.8236 + LSPLINE) * Math.pow(2.7183, -2.3549 + 0.1017 * Math.log(patient.getAge()) + 0.0459 + SSPLINE))));//IVC_Fe
                    }
                }
                if(patient.getAge() >= 96 && patient.getAge() <= 99){
                    new Knudson().iVC(patient, spiro);
                }
                break;
        }
        spiro.setParameterName("IVC");
    }
    /**
     * IC comes entirely from Knudson for both genders at any age. Only the name is set here.
     */
    public void iC(Patient patient, SpiroParameter spiro) throws Exception {
        Knudson knud = new Knudson();
        switch (patient.getGender()){
            case MALE:
                knud.iC(patient, spiro);
                break;
            case FEMALE:
                knud.iC(patient, spiro);
                break;
        }
        spiro.setParameterName("IC");
    }
    /**
     * VC uses the FVC equations and age bands unchanged for both genders.
     */
    public void vC(Patient patient, SpiroParameter spiro) throws Exception {
        switch (patient.getGender()){
            case MALE:
                if(patient.getAge() >= 0 && patient.getAge() < 3){
                    new Knudson().vC(patient, spiro);
                }
                if(patient.getAge() >= 3 && patient.getAge() < 96){
                    spiro.setPredictedValue(Math.pow(2.7183, -11.2281 + 2.4135 * Math.log(patient.getHeight()) + 0.0865 * Math.log(patient.getAge()) - 0.1177 + MSPLINE)); //VC_Ma
                    spiro.setLlnValue(Math.pow(2.7183, Math.log(spiro.getPredictedValue()) + ( Math.log(1 - (0.9481 + LSPLINE) * 1.645 * Math.pow(2.7183, -2.2963 + 0.0718 * Math.log(patient.getAge()) + 0.0325 + SSPLINE))/(0.9481 + LSPLINE)))); //VC_Ma
                    if(spiro.getMeasuredValue() > 0) {
                        spiro.setZScoreValue(((Math.pow(spiro.getMeasuredValue()/(Math.pow(2.7183, -11.2281 + 2.4135 * Math.log(patient.getHeight()) + 0.0865 * Math.log(patient.getAge()) -0.1177 + MSPLINE)), 0.9481 + LSPLINE) - 1)/((0.9481 + LSPLINE) * Math.pow(2.7183, -2.2963 + 0.0718 * Math.log(patient.getAge()) + 0.0325 + SSPLINE))));//VC_Ma
                    }
                }
                if(patient.getAge() >= 96 && patient.getAge() <= 99){
                    new Knudson().vC(patient, spiro);
                }
                break;
            case FEMALE:
                if(patient.getAge() >= 0 && patient.getAge() < 3){
                    new Knudson().vC(patient, spiro);
                }
                if(patient.getAge() >= 3 && patient.getAge() < 96){
                    spiro.setPredictedValue(Math.pow(2.7183, -10.4030 + 2.2633 * Math.log(patient.getHeight()) + 0.0234 * Math.log(patient.getAge()) - 0.1516 + MSPLINE)); //VC_Fe
                    spiro.setLlnValue(Math.pow(2.7183, Math.log(spiro.getPredictedValue()) + ( Math.log(1 - (0.8236 + LSPLINE) * 1.645 * Math.pow(2.7183, -2.3549 + 0.1017 * Math.log(patient.getAge()) + 0.0459 + SSPLINE))/(0.8236 + LSPLINE)))); //VC_Fe
                    if(spiro.getMeasuredValue() > 0) {
                        spiro.setZScoreValue(((Math.pow(spiro.getMeasuredValue()/(Math.pow(2.7183, -10.4030 + 2.2633 * Math.log(patient.getHeight()) + 0.0234 * Math.log(patient.getAge()) -0.1516 + MSPLINE)), 0.8236 + LSPLINE) - 1)/((0.8236 + LSPLINE) * Math.pow(2.7183, -2.3549 + 0.1017 * Math.log(patient.getAge()) + 0.0459 + SSPLINE))));//VC_Fe
                    }
                }
                if(patient.getAge() >= 96 && patient.getAge() <= 99){
                    new Knudson().vC(patient, spiro);
                }
                break;
        }
        spiro.setParameterName("VC");
    }
    /**
     * ERV comes entirely from Knudson for both genders at any age.
     */
    public void eRV(Patient patient, SpiroParameter spiro) throws Exception {
        Knudson knud = new Knudson();
        switch (patient.getGender()){
            case MALE:
                knud.eRV(patient, spiro);
                break;
            case FEMALE:
                knud.eRV(patient, spiro);
                break;
        }
        spiro.setParameterName("ERV");
    }
    /**
     * MVV comes entirely from Knudson for both genders at any age.
     */
    public void mVV(Patient patient, SpiroParameter spiro) throws Exception {
        Knudson knud = new Knudson();
        switch (patient.getGender()){
            case MALE:
                knud.mVV(patient, spiro);
                break;
            case FEMALE:
                knud.mVV(patient, spiro);
                break;
        }
        spiro.setParameterName("MVV");
    }
    /**
     * Delegates to Knudson's pEF60 for both genders and labels the result PEF60.
     */
    public void pEF60(Patient patient, SpiroParameter spiro) throws Exception {
        Knudson knud = new Knudson();
        switch (patient.getGender()){
            case MALE:
                knud.pEF60(patient, spiro);
                break;
            case FEMALE:
                knud.pEF60(patient, spiro);
                break;
        }
        spiro.setParameterName("PEF60");
    }
    /**
     * Delegates to Knudson's pIF60 for both genders and labels the result PIF60.
     */
    public void pIF60(Patient patient, SpiroParameter spiro) throws Exception {
        Knudson knud = new Knudson();
        switch (patient.getGender()){
            case MALE:
                knud.pIF60(patient, spiro);
                break;
            case FEMALE:
                knud.pIF60(patient, spiro);
                break;
        }
        spiro.setParameterName("PIF60");
    }
    // Scans ages 25..100 in 0.1 steps for the age whose predicted value best matches the measured FEV1
    public void eLA(Patient patient, SpiroParameter spiro) throws Exception {
        // Holds candidateAge/100, recomputed on every step. Its last value has no use after the
        // loop.
        double ageFraction = 0;
        double estimatedAge = 0;
        // smallestDeviation starts far above any real difference, so the first finite candidate
        // replaces it. Because the test below is strict, ties keep the earliest candidateAge.
        double smallestDeviation = 1000000;
        // These hold values for the current candidate only. They are declared outside the loop and
        // overwritten on each step.
        double measuredTerm;
        double logAgeTarget;
        double deviation;
        switch (patient.getGender()){
            case MALE:
                // The patient's own age only decides whether a search runs; it is never used
                // inside the loop. Patients younger than 25 or older than 95 get no predicted
                // value written.
                if(patient.getAge() >= 25 && patient.getAge() <= 95){
                    // Adding 0.1 repeatedly accumulates binary rounding error, so candidateAge
                    // drifts off exact tenths. The chosen estimatedAge is not rounded, and whether
                    // a step lands on exactly 100 depends on that drift.
                    for(double candidateAge = 25; candidateAge <= 100; candidateAge = candidateAge + 0.1){
                        // This term depends only on the measurement and height, not on
                        // candidateAge. A measured value of 0 makes its log −Infinity, so every
                        // difference becomes +Infinity. A negative measured value makes it NaN.
                        // Either way no candidate beats smallestDeviation, and estimatedAge stays
                        // 0.
                        measuredTerm = (Math.log(spiro.getMeasuredValue()) + 10.342 - 2.2196 * Math.log(patient.getHeight()));
                        // With candidateAge 40, ageFraction is 0.40.
                        ageFraction = candidateAge/100;
                        // The polynomial in candidateAge/100 is divided by 0.0574, the ln(age)
                        // coefficient of the male FEV1 equation. The candidate kept is the one
                        // whose ln(candidateAge) lies closest to logAgeTarget.
                        logAgeTarget = measuredTerm - ((0.3901-1.0579 * ageFraction + 1.4743 * ageFraction * ageFraction - 2.1007 * ageFraction * ageFraction * ageFraction - 0.1215 * ageFraction * ageFraction * ageFraction * ageFraction + 0.8873 * ageFraction * ageFraction * ageFraction * ageFraction * ageFraction)/0.0574);
                        // ln(40) ≈ 3.689. The candidate's deviation is |3.689 − logAgeTarget|, so
                        // a target above or below the candidate counts the same.
                        deviation = Math.abs(Math.log(candidateAge) - logAgeTarget);
                        if(deviation < smallestDeviation){
                            smallestDeviation = deviation;
                            estimatedAge = candidateAge;
                        }
                    }
                    // estimatedAge stays at its initial 0 when no candidate had a finite difference
                    // below smallestDeviation.
                    spiro.setPredictedValue(estimatedAge);
                }
                break;
            case FEMALE:
                // The female search uses the same candidate range and selection rule as the male
                // one, but with the female FEV1 coefficients and a different polynomial.
                if(patient.getAge() >= 25 && patient.getAge() <= 95){
                    for(double candidateAge = 25; candidateAge <= 100; candidateAge = candidateAge + 0.1){
                        // The constants 9.6987 and 2.1211 are the female FEV1 intercept and height
                        // coefficient. As in the male branch, a measured value of 0 or below makes
                        // every deviation non-finite.
                        measuredTerm = (Math.log(spiro.getMeasuredValue()) + 9.6987 - 2.1211 * Math.log(patient.getHeight()));
                        ageFraction = candidateAge/100;
                        // Dividing by the negative −0.0270 flips the polynomial's sign. A larger
                        // polynomial value raises logAgeTarget here, whereas in the male branch it
                        // lowers it.
                        logAgeTarget = measuredTerm - ((1.60290 * ageFraction + 0.05520 -6.484490 * ageFraction * ageFraction + 10.272280 * ageFraction * ageFraction * ageFraction - 9.862980 * ageFraction * ageFraction * ageFraction * ageFraction + 3.88024 * ageFraction * ageFraction * ageFraction * ageFraction * ageFraction)/-0.0270);
                        // As in the male branch, the gap is measured between ln(candidateAge) and
                        // the target.
                        deviation = Math.abs(Math.log(candidateAge) - logAgeTarget);
                        if(deviation < smallestDeviation){
                            smallestDeviation = deviation;
                            estimatedAge = candidateAge;
                        }
                    }
                    // Only the predicted value is written. LLN and z-score for ELA keep whatever
                    // spiro already held.
                    spiro.setPredictedValue(estimatedAge);
                }
                break;
        }
        // The name is written for every gender and age, including patients outside 25 to 95 who
        // got no estimate.
        spiro.setParameterName("ELA");
    }
}
