/*
 * Fills each SpiroParameter it is given with a predicted value, an LLN value and, when a positive
 * measurement is present, a z-score, and gives the parameter a display name. getLocalValue is the
 * entry point. It first stores the results of calculateMspline, calculateSspline and
 * calculateLspline in the MSPLINE, SSPLINE and LSPLINE fields, then switches on the parameter code
 * to one per-parameter method that reads those fields. Most of those methods evaluate closed-form
 * equations in ln(height) and ln(age) for a middle age band, and they pass younger and older
 * patients, and some parameters outright, to a new Knudson instance. The spline fields are
 * instance state that only getLocalValue refreshes, so calling a parameter method on its own uses
 * whatever the last getLocalValue call left there. eLA works the other way round: it searches for
 * the candidate age whose equation best matches the measured value.
 */
package com.zalsaren.mirsdk_android.predicted;

import com.zalsaren.mirsdk_android.Patient;
import com.zalsaren.mirsdk_android.SpiroParameter;

/**
 * Each parameter method works by side effect on the SpiroParameter it receives, setting at least
 * its name, and returns nothing. In every equation branch the predicted value is written first,
 * because the LLN step reads it back through getPredictedValue.
 */
public class GLI_Caucasian extends Predicted implements iPredicted {

    /**
     * Supplies the three spline terms. getLocalValue calls it three times per invocation, once per
     * field, each time with the same patient and parameter.
     */
    Calculate_Xpline calculate = new Calculate_Xpline();
    Knudson knudson;
    /**
     * Set by getLocalValue and added inside the exponent of the predicted-value equations, so it
     * scales a predicted value by a factor of 2.7183^MSPLINE. The z-score steps add it again when
     * they rebuild the predicted value inline.
     */
    double MSPLINE;
    /**
     * Set by getLocalValue and added to the exponent of the spread factor, 2.7183 raised to
     * (a·ln(age) + b + SSPLINE), which the LLN and z-score steps multiply by. Raising it by 1
     * multiplies that factor by about 2.72.
     */
    double SSPLINE;
    /**
     * Set by getLocalValue and added to the power term that each equation uses both as an exponent
     * and as a divisor in its LLN and z-score steps. If that sum comes to exactly 0 for a patient,
     * those divisions give infinite or NaN results instead of throwing, since they are double
     * arithmetic.
     */
    double LSPLINE;

    private final ATSEthnicCorrection MIR_ATS_EthnicCorrection = new ATSEthnicCorrection();

    /**
     * Refreshes the three spline fields for this patient and parameter, then routes to the method
     * for spiroParameter.getCode(). The fields must be written before the switch because the
     * per-parameter methods read them instead of taking them as arguments. Any Exception from the
     * spline calls or from the chosen method propagates to the caller.
     */
    @Override
    public void getLocalValue(Patient patient, SpiroParameter spiroParameter) throws Exception{

        // All three terms are recomputed on every call, even for codes such as PEF or MVV whose
        // methods only delegate to Knudson and never read them. If one of these calls throws,
        // nothing has been written to spiroParameter yet, though the fields set before the failing
        // call already hold new values.
        MSPLINE = calculate.calculateMspline(patient, spiroParameter);
        SSPLINE = calculate.calculateSspline(patient, spiroParameter);
        LSPLINE = calculate.calculateLspline(patient, spiroParameter);

        // Each non-default case calls one method and then breaks, so one parameter code produces
        // one set of writes.
        switch(spiroParameter.getCode()) {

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
            // PEF_Lm goes to pEF60, which labels the result "PEF60" instead of using the enum's
            // own name.
            case PEF_Lm:
                pEF60(patient, spiroParameter);
                break;
            // Same pattern for PIF_Lm, which pIF60 labels "PIF60".
            case PIF_Lm:
                pIF60(patient, spiroParameter);
                break;
            // ELA goes to eLA, the one method whose predicted value depends on the measured value.
            case ELA:
                eLA(patient, spiroParameter);
                break;
            // A code with no case leaves spiroParameter untouched, name included, and raises no
            // error.
            default :
                break;
        }

    }

    /**
     * Chooses an equation by gender and age band. Under 3 and 96 to 99 go to a new Knudson
     * instance, and 3 up to but not including 96 use the equations below. The three age tests are
     * separate ifs with non-overlapping ranges, so at most one of them runs. An age below 0 or
     * above 99 matches none of them and only the name is set, leaving any earlier predicted, LLN
     * and z-score values in place.
     */
    public void fVC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE:
                // This band is 0 ≤ age < 3, so an age of exactly 3 falls to the equation band
                // below.
                if (patient.getAge() >= 0 && patient.getAge() < 3) {
                    new Knudson().fVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    // Predicted = 2.7183^(2.4135·ln(height) − 11.2281 + 0.0865·ln(age) + MSPLINE),
                    // with 2.7183 standing in for e. For height 175, age 40 and MSPLINE 0: 12.4652
                    // − 11.2281 + 0.3191 = 1.5562, which gives about 4.74. Height and age go
                    // straight into Math.log, so both must be positive; the band already
                    // guarantees age ≥ 3.
                    spiroParameter.setPredictedValue(Math.pow(2.7183, Math.log(patient.getHeight()) * 2.4135 + -11.2281 + Math.log(patient.getAge()) * 0.0865 + MSPLINE));
                    // LLN = predicted·(1 − 1.645·L·S)^(1/L), written as exp(ln(predicted) + ln(1 −
                    // 1.645·L·S)/L), with L = LSPLINE + 0.9481 and S the spread factor. It reads
                    // the predicted value back, so it must follow the line above. Continuing the
                    // example with LSPLINE and SSPLINE at 0: S ≈ 0.1312, 1 − 1.645·0.9481·0.1312 ≈
                    // 0.7955, and LLN ≈ 4.74·0.7955^(1/0.9481) ≈ 3.72. If 1 − 1.645·L·S is 0 or
                    // negative, Math.log gives −Infinity or NaN, and so does the LLN.
                    spiroParameter.setLlnValue(Math.pow(2.7183, Math.log(spiroParameter.getPredictedValue()) + Math.log((1 - (((LSPLINE + 0.9481) * 1.645) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.0718 + -2.2963 + SSPLINE))))/(LSPLINE + 0.9481)));
                    // A measured value of 0 or below skips the z-score, so the parameter keeps
                    // whatever z-score it already held.
                    if (spiroParameter.getMeasuredValue() > 0){
                        // z = ((measured / predicted)^L − 1) / (L·S), with the predicted value
                        // rebuilt inline instead of read back. With the same example and a
                        // measured value of 4.0: (4.0/4.74)^0.9481 ≈ 0.8512, minus 1 is −0.1488,
                        // and dividing by 0.9481·0.1312 ≈ 0.1243 gives about −1.20. A measurement
                        // equal to the predicted value gives 0.
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183, Math.log(patient.getHeight()) * 2.4135 + -11.2281 + Math.log(patient.getAge()) * 0.0865 + MSPLINE)), (LSPLINE + 0.9481)) - 1) / ((LSPLINE + 0.9481) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.0718 + -2.2963 + SSPLINE)));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99) {
                    new Knudson().fVC(patient, spiroParameter);
                }
                break;
            // Same three-band structure as MALE, with its own coefficients: a much smaller age
            // term in the predicted value (0.0234 against 0.0865), an L constant of 0.8236, and a
            // spread that grows faster with age (0.1017 against 0.0718).
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3) {
                    new Knudson().fVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183, Math.log(patient.getHeight()) * 2.2633 + -10.403 + Math.log(patient.getAge()) * 0.0234 + MSPLINE));
                    spiroParameter.setLlnValue(Math.pow(2.7183, Math.log(spiroParameter.getPredictedValue()) + Math.log((1 - (((LSPLINE + 0.8236) * 1.645) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.1017 + -2.3549 + SSPLINE))))/(LSPLINE + 0.8236)));
                    if (spiroParameter.getMeasuredValue() > 0){
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183, Math.log(patient.getHeight()) * 2.2633 + -10.403 + Math.log(patient.getAge()) * 0.0234 + MSPLINE)), (LSPLINE + 0.8236)) - 1) / ((LSPLINE + 0.8236) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.1017 + -2.3549 + SSPLINE)));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99) {
                    new Knudson().fVC(patient, spiroParameter);
                }
                break;
        }
        // Placed after the switch, so the name is set once the switch completes, including when no
        // band matched and nothing else was written.
        spiroParameter.setParameterName("FVC");
    }

    /**
     * Same band layout as fVC, with FEV1 coefficients. The male branch differs from fVC in that
     * its power term grows with age: it is 0.8866 + 0.085·ln(age) + LSPLINE instead of a constant
     * plus LSPLINE.
     */
    public void fEV1(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3) {
                    new Knudson().fEV1(patient, spiroParameter);
                }
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    // For height 175, age 40 and MSPLINE 0 the exponent is 11.4638 − 10.342 +
                    // 0.2117 = 1.3335, so the predicted value is about 3.79.
                    spiroParameter.setPredictedValue(Math.pow(2.7183, Math.log(patient.getHeight()) * 2.2196 + -10.342 + Math.log(patient.getAge()) * 0.0574 + MSPLINE));
                    spiroParameter.setLlnValue(Math.pow(2.7183, Math.log(spiroParameter.getPredictedValue()) + Math.log((1 - (((0.8866 + LSPLINE + 0.085 * Math.log(patient.getAge())) * 1.645) * Math.pow(2.718, Math.log(patient.getAge()) * 0.0798 + (-2.3268) + SSPLINE))))/(Math.log(patient.getAge()) * 0.085 + 0.8866 + LSPLINE)));
                    if (spiroParameter.getMeasuredValue() > 0){
                        // The power term appears twice, as the exponent and inside the divisor,
                        // and it must match the one in the LLN line above. At age 40 with LSPLINE
                        // 0 it is 0.8866 + 0.085·3.6889 ≈ 1.200.
                        spiroParameter.setZScoreValue(((Math.pow((spiroParameter.getMeasuredValue() / Math.pow(2.7183, Math.log(patient.getHeight()) * 2.2196 + (-10.342) + Math.log(patient.getAge()) * 0.0574 + MSPLINE)), Math.log(patient.getAge()) * 0.085 + 0.8866 + LSPLINE)) - 1) / ((Math.log(patient.getAge()) * 0.085 + 0.8866 + LSPLINE) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.0798 + -2.3268 + SSPLINE)));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99) {
                    new Knudson().fEV1(patient, spiroParameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3) {
                    new Knudson().fEV1(patient, spiroParameter);
                }
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    // The negative age coefficient (−0.027) makes the female predicted value fall
                    // slowly as age rises. From age 20 to 80 the factor is 4^−0.027 ≈ 0.963, all
                    // else equal.
                    spiroParameter.setPredictedValue(Math.pow(2.7183, Math.log(patient.getHeight()) * 2.1211 + -9.6987 + Math.log(patient.getAge()) * (-0.027) + MSPLINE));
                    spiroParameter.setLlnValue(Math.pow(2.7183, Math.log(spiroParameter.getPredictedValue()) + Math.log((1 - (((LSPLINE + 1.154) * 1.645) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.0972 + -2.3765 + SSPLINE))))/(LSPLINE + 1.154)));
                    if (spiroParameter.getMeasuredValue() > 0){
                        // The age term is written here as − ln(age)·0.027. That is algebraically
                        // the + ln(age)·(−0.027) used for the predicted value, so the rebuilt
                        // predicted value matches the stored one.
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183, Math.log(patient.getHeight()) * 2.1211 + -9.6987 - Math.log(patient.getAge()) * 0.027 + MSPLINE)), (LSPLINE + 1.154)) - 1) / ((LSPLINE + 1.154) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.0972 + -2.3765 + SSPLINE)));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99) {
                    new Knudson().fEV1(patient, spiroParameter);
                }
                break;
        }
        spiroParameter.setParameterName("FEV1");
    }

    /**
     * Hands PEF to a new Knudson instance for both genders at any age, with no age split, and does
     * not read the spline fields. A gender matching neither case skips the call, so only the name
     * is set.
     */
    public void pEF(Patient patient, SpiroParameter spiroParameter) throws Exception{
        Knudson knudson = new Knudson();
        switch (patient.getGender()) {
            case MALE:
                knudson.pEF(patient, spiroParameter);
                break;
            case FEMALE:
                knudson.pEF(patient, spiroParameter);
                break;
        }
        spiroParameter.setParameterName("PEF");
    }

    /**
     * Same shape as fVC, but the middle band stops at 91: ages 3 up to 91 use the equations below,
     * and 91 to 99 go to Knudson.
     */
    public void fEF75(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3) {
                    new Knudson().fEF75(patient, spiroParameter);
                }
                if (patient.getAge() >= 3 && patient.getAge() < 91) {
                    // The age coefficient −0.3656 makes the predicted value fall markedly with
                    // age. At age 60 it is 3^−0.3656 ≈ 0.67 of the age-20 value for the same
                    // height and MSPLINE.
                    spiroParameter.setPredictedValue(Math.pow(2.7183, Math.log(patient.getHeight()) * 2.1023 + -9.1978 + Math.log(patient.getAge()) * (-0.3656) + MSPLINE));
                    // The male power term, 0.6289 − 0.1342·ln(age) + LSPLINE, shrinks with age. At
                    // age 90 with LSPLINE 0 it is 0.6289 − 0.6039 ≈ 0.025, so near the top of the
                    // band small changes in LSPLINE move the exponent 1/L, and with it the LLN,
                    // sharply. A sum of exactly 0 makes the division non-finite.
                    spiroParameter.setLlnValue(Math.pow(2.7183, Math.log(spiroParameter.getPredictedValue()) + Math.log((1 - (((0.6289 + LSPLINE - 0.1342 * Math.log(patient.getAge())) * 1.645) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.1959 + -1.5769 + SSPLINE))))/(0.6289 - 0.1342 * Math.log(patient.getAge()) + LSPLINE)));
                    if (spiroParameter.getMeasuredValue() > 0){
                        // The same power term is written in a different order here; both spellings
                        // must stay equal to the one used for the LLN.
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183, Math.log(patient.getHeight()) * 2.1023 + -9.1978 - Math.log(patient.getAge()) * 0.3656 + MSPLINE)), (0.6289 + LSPLINE - 0.1342 * Math.log(patient.getAge()))) - 1) / ((0.6289 - 0.1342 * Math.log(patient.getAge()) + LSPLINE) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.1959 + -1.5769 + SSPLINE)));
                    }
                }
                if (patient.getAge() >= 91 && patient.getAge() <= 99) {
                    new Knudson().fEF75(patient, spiroParameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3) {
                    new Knudson().fEF75(patient, spiroParameter);
                }
                if (patient.getAge() >= 3 && patient.getAge() < 91) {
                    // The female age coefficient, −0.5252, is the most negative of the
                    // predicted-value equations here, so this value declines with age fastest.
                    spiroParameter.setPredictedValue(Math.pow(2.7183, Math.log(patient.getHeight()) * 2.0092 - 8.2711 + Math.log(patient.getAge()) * (-0.5252) + MSPLINE));
                    // Unlike the other equations in this class, the spread factor here falls with
                    // age: 2.7183^(4.1543 − 1.8154·ln(age) + SSPLINE). With SSPLINE 0 it is about
                    // 0.97 at age 10 and about 0.05 at age 50, which, all else equal, pulls the
                    // LLN toward the predicted value as age rises.
                    spiroParameter.setLlnValue(Math.pow(2.7183, Math.log(spiroParameter.getPredictedValue()) + Math.log((1 - (((0.7088 - 0.1462 * Math.log(patient.getAge()) + LSPLINE) * 1.645) * Math.pow(2.7183, 4.1543 - 1.8154 * Math.log(patient.getAge()) + SSPLINE))))/(0.7088 - 0.1462 * Math.log(patient.getAge()) + LSPLINE)));
                    if (spiroParameter.getMeasuredValue() > 0){
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183, Math.log(patient.getHeight()) * 2.0092 - 8.2711 - Math.log(patient.getAge()) * 0.5252 + MSPLINE)), (0.7088 - 0.1462 * Math.log(patient.getAge()) + LSPLINE)) - 1) / ((0.7088 - 0.1462 * Math.log(patient.getAge()) + LSPLINE) * Math.pow(2.7183, 4.1543 - 1.8154 * Math.log(patient.getAge()) + SSPLINE)));
                    }
                }
                if (patient.getAge() >= 91 && patient.getAge() <= 99) {
                    new Knudson().fEF75(patient, spiroParameter);
                }
                break;
        }
        spiroParameter.setParameterName("FEF75");
    }

    /**
     * Same band layout as fEF75: equations from 3 up to 91, and Knudson below 3 and from 91 to 99.
     */
    public void fEF2575(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3) {
                    new Knudson().fEF2575(patient, spiroParameter);
                }
                if (patient.getAge() >= 3 && patient.getAge() < 91) {
                    // The male predicted value declines with age through the coefficient −0.1425,
                    // less steeply than the −0.3656 of FEF75.
                    spiroParameter.setPredictedValue(Math.pow(2.7183, Math.log(patient.getHeight()) * 1.6895 -6.9189 + Math.log(patient.getAge()) * (-0.1425) + MSPLINE));
                    // The spread's age coefficient, 0.2463, is larger than FVC's 0.0718, so the
                    // spread widens faster with age. From age 20 to 80 it grows by 4^0.2463 ≈
                    // 1.41, against 4^0.0718 ≈ 1.10.
                    spiroParameter.setLlnValue(Math.pow(2.7183, Math.log(spiroParameter.getPredictedValue()) + Math.log((1 - (((LSPLINE + 0.4986) * 1.645) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.2463 + -2.1034 + SSPLINE))))/(LSPLINE + 0.4986)));
                    if (spiroParameter.getMeasuredValue() > 0){
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183, Math.log(patient.getHeight()) * 1.6895 -6.9189 - Math.log(patient.getAge()) * 0.1425 + MSPLINE)), (LSPLINE + 0.4986)) - 1) / ((LSPLINE + 0.4986) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.2463 + -2.1034 + SSPLINE)));
                    }
                }
                if (patient.getAge() >= 91 && patient.getAge() <= 99) {
                    new Knudson().fEF2575(patient, spiroParameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3) {
                    new Knudson().fEF2575(patient, spiroParameter);
                }
                if (patient.getAge() >= 3 && patient.getAge() < 91) {
                    // Female age coefficient −0.2618, against −0.1425 for males.
                    spiroParameter.setPredictedValue(Math.pow(2.7183, Math.log(patient.getHeight()) * 1.4066 + -5.1682 + Math.log(patient.getAge()) * (-0.2618) + MSPLINE));
                    // The female power term, 1.2172 − 0.1781·ln(age) + LSPLINE, depends on age,
                    // while the male one is the constant 0.4986 + LSPLINE.
                    spiroParameter.setLlnValue(Math.pow(2.7183, Math.log(spiroParameter.getPredictedValue()) + Math.log((1 - (((1.2172 - 0.1781 * Math.log(patient.getAge()) + LSPLINE) * 1.645) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.2847 + -2.2968 + SSPLINE))))/(1.2172 - 0.1781 * Math.log(patient.getAge()) + LSPLINE)));
                    if (spiroParameter.getMeasuredValue() > 0){
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183, Math.log(patient.getHeight()) * 1.4066 + -5.1682 - Math.log(patient.getAge()) * 0.2618 + MSPLINE)), (1.2172 - 0.1781 * Math.log(patient.getAge()) + LSPLINE)) - 1) / ((1.2172 - 0.1781 * Math.log(patient.getAge()) + LSPLINE) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.2847 + -2.2968 + SSPLINE)));
                    }
                }
                if (patient.getAge() >= 91 && patient.getAge() <= 99) {
                    new Knudson().fEF2575(patient, spiroParameter);
                }
                break;
        }
        spiroParameter.setParameterName("FEF2575");
    }

    /**
     * Ratio parameter: the predicted value is an exponential multiplied by 100, and the LLN
     * inherits that scale because it is built from the stored predicted value. Bands follow fVC:
     * equations from 3 up to 96, and Knudson below 3 and from 96 to 99.
     */
    public void fEV1_FVC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3) {
                    new Knudson().fEV1_FVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                     // For height 175, age 40 and MSPLINE 0 the exponent is 0.7403 − 0.8238 −
                     // 0.1350 = −0.2185, which gives 0.8037 and a predicted value of about 80.4.
                     // The height and age coefficients are both negative, so the ratio falls as
                     // either one grows.
                     spiroParameter.setPredictedValue(Math.pow(2.7183,  (0.7403 + Math.log(patient.getHeight()) * (-0.1595) + Math.log(patient.getAge()) * (-0.0366) + MSPLINE)) * 100);
                     // Taking the log of the ×100 predicted value carries the 100 through, so the
                     // LLN is predicted·(1 − 1.645·L·S)^(1/L) on the same scale. L is 4.7101 −
                     // 0.6774·ln(age) + LSPLINE, about 2.21 at age 40 with LSPLINE 0.
                     spiroParameter.setLlnValue(Math.pow(2.7183, Math.log((spiroParameter.getPredictedValue()))+Math.log((1 - (((4.7101 + LSPLINE - 0.6774 * Math.log(patient.getAge())) * 1.645) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.1156 + -2.9595 + SSPLINE))))/(4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE)));
                    if (spiroParameter.getMeasuredValue() > 0){
                        spiroParameter.setZScoreValue(((Math.pow((spiroParameter.getMeasuredValue() / (Math.pow(2.7183,  0.7403 + Math.log(patient.getHeight()) * (-0.1595) + Math.log(patient.getAge()) * (-0.0366) + MSPLINE)) / 100), (4.7101 + LSPLINE - 0.6774 * Math.log(patient.getAge()))) - 1) / ((4.7101 + LSPLINE - 0.6774 * Math.log(patient.getAge())) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.1156 + -2.9595 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99) {
                    new Knudson().fEV1_FVC(patient, spiroParameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3) {
                    new Knudson().fEV1_FVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    // Female ratio coefficients; the exponential is again multiplied by 100.
                    spiroParameter.setPredictedValue(Math.pow(2.7183, (0.5506 + Math.log(patient.getHeight()) * (-0.1078) + Math.log(patient.getAge()) * (-0.0544)+ MSPLINE)) * 100);
                     // The female power term is 7.0320 − 1.1970·ln(age) + LSPLINE, about 2.62 at
                     // age 40 with LSPLINE 0. It falls faster with age than the male term, whose
                     // slope is 0.6774.
                     spiroParameter.setLlnValue(Math.pow(2.7183, Math.log((spiroParameter.getPredictedValue()))+Math.log((1 - (((7.0320 + LSPLINE - 1.1970 * Math.log(patient.getAge())) * 1.645) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.1850 + - 3.2395 + SSPLINE)))) / (7.0320 + LSPLINE - 1.1970 * Math.log(patient.getAge()))));
                    if (spiroParameter.getMeasuredValue() > 0){
                        spiroParameter.setZScoreValue(((Math.pow((spiroParameter.getMeasuredValue() / (Math.pow(2.7183,  0.5506 + Math.log(patient.getHeight()) * (-0.1078) + Math.log(patient.getAge()) * (-0.0544) + MSPLINE)) * 100), (7.0320 + LSPLINE - 1.1970 * Math.log(patient.getAge()))) - 1) / ((7.0320 + LSPLINE - 1.1970 * Math.log(patient.getAge())) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.1850 + -3.2395 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99) {
                    new Knudson().fEV1_FVC(patient, spiroParameter);

                }
                break;
        }
        // The name is "FEV1/FVC", with a slash, unlike the FEV1FVC code that selected this method.
        spiroParameter.setParameterName("FEV1/FVC");
    }

    /**
     * Uses the fVC coefficients for both genders in the predicted, LLN and z-score steps. For the
     * same patient and spline values it therefore writes the same numbers as fVC; only the name
     * differs.
     */
    public void fEV6(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3) {
                    new Knudson().fEV6(patient, spiroParameter);
                }
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183, Math.log(patient.getHeight()) * 2.4135 - 11.2281 + Math.log(patient.getAge()) * 0.0865+ MSPLINE));
                    spiroParameter.setLlnValue(Math.pow(2.7183, Math.log(spiroParameter.getPredictedValue())+Math.log((1 - (((LSPLINE + 0.9481) * 1.645) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.0718 + - 2.2963 + SSPLINE)))) / (LSPLINE + 0.9481) ));
                    if (spiroParameter.getMeasuredValue() > 0){
                        spiroParameter.setZScoreValue(((Math.pow((spiroParameter.getMeasuredValue() / Math.pow(2.7183, Math.log(patient.getHeight()) * 2.4135 - 11.2281 + Math.log(patient.getAge()) * 0.0865 + MSPLINE)), (LSPLINE + 0.9481)) - 1) / ((LSPLINE + 0.9481) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.0718 + -2.2963 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99) {
                    new Knudson().fEV6(patient, spiroParameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3) {
                    new Knudson().fEV6(patient, spiroParameter);
                }
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183, Math.log(patient.getHeight()) * 2.2633 - 10.403 + Math.log(patient.getAge()) * 0.0234+ MSPLINE));
                    spiroParameter.setLlnValue(Math.pow(2.7183, Math.log(spiroParameter.getPredictedValue())+Math.log((1 - (((LSPLINE + 0.8236) * 1.645) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.1017 + - 2.3549 + SSPLINE)))) / (LSPLINE + 0.8236) ));
                    if (spiroParameter.getMeasuredValue() > 0){
                        spiroParameter.setZScoreValue(((Math.pow((spiroParameter.getMeasuredValue() / Math.pow(2.7183, Math.log(patient.getHeight()) * 2.2633 - 10.403 + Math.log(patient.getAge()) * 0.0234 + MSPLINE)), (LSPLINE + 0.8236)) - 1) / ((LSPLINE + 0.8236) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.1017 + -2.3549 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99) {
                    new Knudson().fEV6(patient, spiroParameter);
                }
                break;
        }
        spiroParameter.setParameterName("FEV6");
    }

    /**
     * The FVC equations scaled by 0.95, over fVC's age bands. The out-of-band branches call
     * Knudson's fEV3.
     */
    public void fEV3(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3) {
                    new Knudson().fEV3(patient, spiroParameter);
                }
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    // FEV3 is taken as 95% of the FVC equation
                    spiroParameter.setPredictedValue(Math.pow(2.7183, Math.log(patient.getHeight()) * 2.4135 - 11.2281 + Math.log(patient.getAge()) * 0.0865+ MSPLINE) * 95 / 100);
                    // The LLN is built from the stored, already scaled predicted value, so it
                    // equals fVC's LLN times 0.95: about 3.72·0.95 ≈ 3.54 in the fVC example.
                    spiroParameter.setLlnValue(Math.pow(2.7183, Math.log(spiroParameter.getPredictedValue())+Math.log((1 - (((LSPLINE + 0.9481) * 1.645) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.0718 + - 2.2963 + SSPLINE)))) / (LSPLINE + 0.9481)));
                    if (spiroParameter.getMeasuredValue() > 0){
                        // The z-score also divides by the scaled predicted value, so the same
                        // measurement scores higher than under fVC. A measured 4.0 against
                        // 4.74·0.95 ≈ 4.50 gives about −0.86 instead of −1.20.
                        spiroParameter.setZScoreValue(((Math.pow((spiroParameter.getMeasuredValue() / (Math.pow(2.7183, Math.log(patient.getHeight()) * 2.4135 - 11.2281 + Math.log(patient.getAge()) * 0.0865 + MSPLINE) * 95 / 100)), (LSPLINE + 0.9481)) - 1) / ((LSPLINE + 0.9481) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.0718 + -2.2963 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99) {
                    new Knudson().fEV3(patient, spiroParameter);}
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3) {
                    new Knudson().fEV3(patient, spiroParameter);}
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    // Female branch: the female FVC equation times 95/100, with the female L
                    // constant 0.8236 in the LLN and z-score.
                    spiroParameter.setPredictedValue(Math.pow(2.7183, Math.log(patient.getHeight()) * 2.2633 - 10.403 + Math.log(patient.getAge()) * 0.0234 + MSPLINE) * 95 / 100);
                    spiroParameter.setLlnValue(Math.pow(2.7183, Math.log(spiroParameter.getPredictedValue())+Math.log((1 - (((LSPLINE + 0.8236) * 1.645) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.1017 + - 2.3549 + SSPLINE)))) / (LSPLINE + 0.8236)));
                    if (spiroParameter.getMeasuredValue() > 0){
                        spiroParameter.setZScoreValue(((Math.pow((spiroParameter.getMeasuredValue() / (Math.pow(2.7183, Math.log(patient.getHeight()) * 2.2633 - 10.403 + Math.log(patient.getAge()) * 0.0234 + MSPLINE) * 95 / 100)), (LSPLINE + 0.8236)) - 1) / ((LSPLINE + 0.8236) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.1017 + -2.3549 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99) {
                    new Knudson().fEV3(patient, spiroParameter);
                }
                break;
        }
        spiroParameter.setParameterName("FEV3");
    }

    /**
     * The predicted value and LLN use the same coefficients as fEV1_FVC, including the ×100
     * scaling, with the 3-to-96 band and Knudson outside it.
     */
    public void fEV1_FEV6(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3) {
                    new Knudson().fEV1_FEV6(patient, spiroParameter);
                }
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    // For the fEV1_FVC example (height 175, age 40, MSPLINE 0) this also gives
                    // about 80.4.
                    spiroParameter.setPredictedValue(Math.pow(2.7183, 0.7403 + Math.log(patient.getHeight()) * (-0.1595) + Math.log(patient.getAge()) * (-0.0366)+MSPLINE) * 100);
                    spiroParameter.setLlnValue(Math.pow(2.7183, Math.log(spiroParameter.getPredictedValue())+Math.log((1 - (((4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE) * 1.645) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.1156 + - 2.9595 + SSPLINE)))) / (4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE)));
                    if (spiroParameter.getMeasuredValue() > 0){
                        spiroParameter.setZScoreValue(((Math.pow((spiroParameter.getMeasuredValue() / (Math.pow(2.7183, 0.7403 + Math.log(patient.getHeight()) * (-0.1595) + Math.log(patient.getAge()) * (-0.0366)+MSPLINE)) / 100), (4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE)) - 1) / ((4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.1156 + -2.9595 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99) {
                    new Knudson().fEV1_FEV6(patient, spiroParameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3) {
                    new Knudson().fEV1_FEV6(patient, spiroParameter);
                }
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183, 0.5506 + Math.log(patient.getHeight()) * (-0.1078) + Math.log(patient.getAge()) * (-0.0544)+MSPLINE) * 100);
                    spiroParameter.setLlnValue(Math.pow(2.7183, Math.log(spiroParameter.getPredictedValue())+Math.log((1 - (((7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE) * 1.645) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.1850 + - 3.2395 + SSPLINE)))) / (7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE)));
                    if (spiroParameter.getMeasuredValue() > 0){
                        spiroParameter.setZScoreValue(((Math.pow((spiroParameter.getMeasuredValue() / (Math.pow(2.7183, 0.5506 + Math.log(patient.getHeight()) * (-0.1078) + Math.log(patient.getAge()) * (-0.0544)+MSPLINE) * 100)), (7.0320 + LSPLINE - 1.1970 * Math.log(patient.getAge()))) - 1) / ((7.0320 + LSPLINE - 1.1970 * Math.log(patient.getAge())) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.1850 + -3.2395 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99) {
                    new Knudson().fEV1_FEV6(patient, spiroParameter);
                }
                break;
        }
        spiroParameter.setParameterName("FEV1/FEV6");
    }

    /**
     * Writes 0 to predicted, LLN and z-score for either gender at any age from 0 to 99, without
     * reading the measurement or the spline fields. Outside that range those values keep what they
     * held.
     */
    public void fEF25(Patient patient, SpiroParameter spiroParameter) throws Exception{
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue(0);
                    spiroParameter.setLlnValue(0);
                    spiroParameter.setZScoreValue(0);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue(0);
                    spiroParameter.setLlnValue(0);
                    spiroParameter.setZScoreValue(0);
                }
                break;
        }
        spiroParameter.setParameterName("FEF25");
    }

    public void fEF50(Patient patient, SpiroParameter spiroParameter) throws Exception{
        switch (patient.getGender()) {
            // MALE has no statements and falls through to the FEMALE branch, so both genders share
            // one body; the effect matches fEF25.
            case MALE:
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() <= 99) {
                    spiroParameter.setPredictedValue(0);
                    spiroParameter.setLlnValue(0);
                    spiroParameter.setZScoreValue(0);
                }
                break;
        }
        spiroParameter.setParameterName("FEF50");
    }

    /**
     * Same coefficients and bands as fVC for both genders, so for the same inputs the numbers
     * match fVC's.
     */
    public void fIVC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3) {
                    new Knudson().fIVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183, Math.log(patient.getHeight()) * 2.4135 - 11.2281 + Math.log(patient.getAge()) * 0.0865+ MSPLINE));
                    spiroParameter.setLlnValue(Math.pow(2.7183, Math.log(spiroParameter.getPredictedValue())+Math.log((1 - (((LSPLINE + 0.9481) * 1.645) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.0718 + - 2.2963 + SSPLINE)))) / (LSPLINE + 0.9481) ));
                    if (spiroParameter.getMeasuredValue() > 0){
                        spiroParameter.setZScoreValue(((Math.pow((spiroParameter.getMeasuredValue() / Math.pow(2.7183, Math.log(patient.getHeight()) * 2.4135 - 11.2281 + Math.log(patient.getAge()) * 0.0865 + MSPLINE)), (LSPLINE + 0.9481)) - 1) / ((LSPLINE + 0.9481) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.0718 + -2.2963 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99) {
                    new Knudson().fIVC(patient, spiroParameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3) {
                    new Knudson().fIVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183, Math.log(patient.getHeight()) * 2.2633 - 10.403 + Math.log(patient.getAge()) * 0.0234+ MSPLINE));
                    spiroParameter.setLlnValue(Math.pow(2.7183, Math.log(spiroParameter.getPredictedValue())+Math.log((1 - (((LSPLINE + 0.8236) * 1.645) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.1017 + - 2.3549 + SSPLINE)))) / (LSPLINE + 0.8236) ));
                    if (spiroParameter.getMeasuredValue() > 0){
                        spiroParameter.setZScoreValue(((Math.pow((spiroParameter.getMeasuredValue() / Math.pow(2.7183, Math.log(patient.getHeight()) * 2.2633 - 10.403 + Math.log(patient.getAge()) * 0.0234 + MSPLINE)), (LSPLINE + 0.8236)) - 1) / ((LSPLINE + 0.8236) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.1017 + -2.3549 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99) {
                    new Knudson().fIVC(patient, spiroParameter);
                }
                break;
        }
        spiroParameter.setParameterName("FIVC");
    }

    /**
     * Uses the fEV1 coefficients for both genders, including the male age-dependent power term
     * 0.8866 + 0.085·ln(age) + LSPLINE, with the 3-to-96 band and Knudson outside it.
     */
    public void fIV1(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3) {
                    new Knudson().fIV1(patient, spiroParameter);
                }
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183, Math.log(patient.getHeight()) * 2.2196 - 10.342 + Math.log(patient.getAge()) * 0.0574 + MSPLINE));
                    spiroParameter.setLlnValue(Math.pow(2.7183, Math.log(spiroParameter.getPredictedValue())+Math.log((1 - (((0.8866 + LSPLINE + 0.085 * Math.log(patient.getAge())) * 1.645) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.0798 - 2.3268 + SSPLINE)))) / (Math.log(patient.getAge()) * 0.085 + 0.8866 + LSPLINE)));
                    if (spiroParameter.getMeasuredValue() > 0){
                        spiroParameter.setZScoreValue(((Math.pow((spiroParameter.getMeasuredValue() / Math.pow(2.7183, Math.log(patient.getHeight()) * 2.2196 - 10.342 + Math.log(patient.getAge()) * 0.0574 + MSPLINE)), (Math.log(patient.getAge()) * 0.085 + 0.8866 + LSPLINE)) - 1) / ((Math.log(patient.getAge()) * 0.085 + 0.8866 + LSPLINE) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.0798 + -2.3268 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99) {
                    new Knudson().fIV1(patient, spiroParameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3) {
                    new Knudson().fIV1(patient, spiroParameter);
                }
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    // Same female equation as fEV1. For height 175, age 40 and MSPLINE 0 the
                    // exponent is 10.9550 − 9.6987 − 0.0996 = 1.1567, about 3.18.
                    spiroParameter.setPredictedValue(Math.pow(2.7183, Math.log(patient.getHeight()) * 2.1211 - 9.6987 + Math.log(patient.getAge()) * (-0.027)+MSPLINE));
                    spiroParameter.setLlnValue(Math.pow(2.7183, Math.log(spiroParameter.getPredictedValue())+Math.log((1 - (((LSPLINE + 1.154) * 1.645) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.0972 + -2.3765 + SSPLINE)))) / (LSPLINE + 1.154) ));
                    if (spiroParameter.getMeasuredValue() > 0){
                        spiroParameter.setZScoreValue(((Math.pow((spiroParameter.getMeasuredValue() / Math.pow(2.7183, Math.log(patient.getHeight()) * 2.1211 - 9.6987 - Math.log(patient.getAge()) * 0.027 + MSPLINE)), (LSPLINE + 1.154)) - 1) / ((LSPLINE + 1.154) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.0972 + -2.3765 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99) {
                    new Knudson().fIV1(patient, spiroParameter);
                }
                break;
        }
        spiroParameter.setParameterName("FIV1");
    }

    /**
     * Ratio equations shared with fEV1_FVC, with the factor of 100 placed in front of the
     * exponential; the product is the same.
     */
    public void fIV1_FIVC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3) {
                    new Knudson().fIV1_FIVC(patient, spiroParameter);
                }
                // The male band is 3 up to but not including 96, so age 96 goes to the Knudson
                // branch below.
                if (patient.getAge() >=3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(100 * Math.pow(2.7183, 0.7403 + Math.log(patient.getHeight()) * (-0.1595) + Math.log(patient.getAge()) * (-0.0366)+MSPLINE));
                    spiroParameter.setLlnValue(Math.pow(2.7183, Math.log((spiroParameter.getPredictedValue()))+Math.log((1 - (((4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE) * 1.645) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.1156 + - 2.9595 + SSPLINE)))) / (4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE) ));
                    if (spiroParameter.getMeasuredValue() > 0){
                        spiroParameter.setZScoreValue(((Math.pow((spiroParameter.getMeasuredValue() / Math.pow(2.7183, 0.7403 + Math.log(patient.getHeight()) * (-0.1595) + Math.log(patient.getAge()) * (-0.0366)+MSPLINE) / 100), (4.7101 + LSPLINE - 0.6774 * Math.log(patient.getAge()))) - 1) / ((4.7101 + LSPLINE - 0.6774 * Math.log(patient.getAge())) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.1156 + -2.9595 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99) {
                    new Knudson().fIV1_FIVC(patient, spiroParameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3) {
                    new Knudson().fIV1_FIVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 3 && patient.getAge() <= 96) {
                    spiroParameter.setPredictedValue(100 * Math.pow(2.7183, 0.5506 + Math.log(patient.getHeight()) * (-0.1078) + Math.log(patient.getAge()) * (-0.0544)+MSPLINE));
                    spiroParameter.setLlnValue(Math.pow(2.7183, Math.log(spiroParameter.getPredictedValue())+Math.log((1 - (((7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE) * 1.645) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.1850 + - 3.2395 + SSPLINE)))) / (7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE) ));
                    if (spiroParameter.getMeasuredValue() > 0){
                        spiroParameter.setZScoreValue(((Math.pow((spiroParameter.getMeasuredValue() / (Math.pow(2.7183, 0.5506 + Math.log(patient.getHeight()) * (-0.1078) + Math.log(patient.getAge()) * (-0.0544)+MSPLINE)*100)), (7.0320 + LSPLINE - 1.1970 * Math.log(patient.getAge()))) - 1) / ((7.0320 + LSPLINE - 1.1970 * Math.log(patient.getAge())) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.1850 + -3.2395 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99) {
                    new Knudson().fIV1_FIVC(patient, spiroParameter);
                }
                break;
        }
        spiroParameter.setParameterName("FIV1/FIVC");
    }

    /**
     * Like pEF, delegates PIF to a new Knudson instance for both genders with no age split.
     */
    public void pIF(Patient patient, SpiroParameter spiroParameter) throws Exception {
        Knudson knudson = new Knudson();
        switch (patient.getGender()) {
            case MALE:
                knudson.pIF(patient, spiroParameter);
                break;
            case FEMALE:
                knudson.pIF(patient, spiroParameter);
                break;
        }
        spiroParameter.setParameterName("PIF");
    }

    /**
     * Same ratio coefficients and bands as fEV1_FVC. One Knudson instance, created up front,
     * serves both out-of-band branches.
     */
    public void fEV1_VC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        Knudson knudson = new Knudson();
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3) {
                    knudson.fEV1_VC(patient, spiroParameter);
                }
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183,  (0.7403 + Math.log(patient.getHeight()) * (-0.1595) + Math.log(patient.getAge()) * (-0.0366) + MSPLINE)) * 100);
                    spiroParameter.setLlnValue(Math.pow(2.7183, Math.log((spiroParameter.getPredictedValue()))+Math.log((1 - (((4.7101 + LSPLINE - 0.6774 * Math.log(patient.getAge())) * 1.645) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.1156 + -2.9595 + SSPLINE))))/(4.7101 - 0.6774 * Math.log(patient.getAge()) + LSPLINE)));
                    if (spiroParameter.getMeasuredValue() > 0){
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue() / Math.pow(2.7183,  0.7403 + Math.log(patient.getHeight()) * (-0.1595) + Math.log(patient.getAge()) * (-0.0366) + MSPLINE) / 100), (4.7101 + LSPLINE - 0.6774 * Math.log(patient.getAge()))) - 1) / ((4.7101 + LSPLINE - 0.6774 * Math.log(patient.getAge())) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.1156 + -2.9595 + SSPLINE)));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99) {
                    knudson.fEV1_VC(patient, spiroParameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3) {
                    knudson.fEV1_VC(patient, spiroParameter);
                }
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183, (0.5506 + Math.log(patient.getHeight()) * (-0.1078) + Math.log(patient.getAge()) * (-0.0544)+MSPLINE)) * 100);
                    spiroParameter.setLlnValue(Math.pow(2.7183, Math.log((spiroParameter.getPredictedValue()))+Math.log((1 - (((7.0320 + LSPLINE - 1.1970 * Math.log(patient.getAge())) * 1.645) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.1850 + -3.2395 + SSPLINE))))/(7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE)));
                    if (spiroParameter.getMeasuredValue() > 0){
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/(Math.pow(2.7183, (0.5506 + Math.log(patient.getHeight()) * (-0.1078) + Math.log(patient.getAge()) * (-0.0544)+MSPLINE)) * 100)), (7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE)) - 1) / ((7.0320 - 1.1970 * Math.log(patient.getAge()) + LSPLINE) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.1850 + -3.2395 + SSPLINE)));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99) {
                    knudson.fEV1_VC(patient, spiroParameter);
                }
                break;
        }
        spiroParameter.setParameterName("FEV1/VC");
    }

    /**
     * Assigns a fixed 95 to both predicted and LLN for ages 3 up to 96, for either gender, without
     * reading height, age or the spline fields. Knudson covers under 3 and 96 to 99.
     */
    public void fEV3_FVC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3) {
                    new Knudson().fEV3_FVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    // The LLN equals the predicted value here, and no z-score is written, so any
                    // earlier z-score stays.
                    spiroParameter.setPredictedValue(95);
                    spiroParameter.setLlnValue(95);
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99) {
                    new Knudson().fEV3_FVC(patient, spiroParameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3) {
                    new Knudson().fEV3_FVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(95);
                    spiroParameter.setLlnValue(95);
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99) {
                    new Knudson().fEV3_FVC(patient, spiroParameter);
                }
                break;
        }
        spiroParameter.setParameterName("FEV3/FVC");
    }

    /**
     * Same fVC coefficients and bands for both genders. One Knudson instance is shared by the
     * under-3 and 96-to-99 branches.
     */
    public void eVC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        Knudson knudson = new Knudson();
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3) {
                    knudson.eVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183, Math.log(patient.getHeight()) * 2.4135 + -11.2281 + Math.log(patient.getAge()) * 0.0865 + MSPLINE));
                    spiroParameter.setLlnValue(Math.pow(2.7183, Math.log(spiroParameter.getPredictedValue())+Math.log((1 - (((LSPLINE + 0.9481) * 1.645) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.0718 + -2.2963 + SSPLINE)))) / (LSPLINE + 0.9481) ));
                    if (spiroParameter.getMeasuredValue() > 0){
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183, Math.log(patient.getHeight()) * 2.4135 + -11.2281 + Math.log(patient.getAge()) * 0.0865 + MSPLINE)), (LSPLINE + 0.9481)) - 1) / ((LSPLINE + 0.9481) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.0718 + -2.2963 + SSPLINE)));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99) {
                    knudson.eVC(patient, spiroParameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3) {
                    knudson.eVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183, Math.log(patient.getHeight()) * 2.2633 + -10.403 + Math.log(patient.getAge()) * 0.0234+MSPLINE));
                    spiroParameter.setLlnValue(Math.pow(2.7183, Math.log(spiroParameter.getPredictedValue())+Math.log((1 - (((LSPLINE + 0.8236) * 1.645) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.1017 + -2.3549 + SSPLINE)))) / (LSPLINE + 0.8236) ));
                    if (spiroParameter.getMeasuredValue() > 0){
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue() / Math.pow(2.7183, Math.log(patient.getHeight()) * 2.2633 + -10.403 + Math.log(patient.getAge()) * 0.0234+MSPLINE)), (LSPLINE + 0.8236)) - 1) / ((LSPLINE + 0.8236) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.1017 + -2.3549 + SSPLINE)));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99) {
                    knudson.eVC(patient, spiroParameter);
                }
                break;
        }
        spiroParameter.setParameterName("EVC");
    }

    /**
     * The fVC coefficients and bands again, creating a new Knudson instance in each out-of-band
     * branch.
     */
    public void iVC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3) {
                    new Knudson().iVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183, Math.log(patient.getHeight()) * 2.4135 + -11.2281 + Math.log(patient.getAge()) * 0.0865+MSPLINE));
                    spiroParameter.setLlnValue(Math.pow(2.7183, Math.log(spiroParameter.getPredictedValue())+Math.log((1 - (((LSPLINE + 0.9481) * 1.645) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.0718 + -2.2963 + SSPLINE)))) / (LSPLINE + 0.9481) ));
                    if (spiroParameter.getMeasuredValue() > 0){
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183, Math.log(patient.getHeight()) * 2.4135 + -11.2281 + Math.log(patient.getAge()) * 0.0865+MSPLINE)), (LSPLINE + 0.9481)) - 1) / ((LSPLINE + 0.9481) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.0718 + -2.2963 + SSPLINE)));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99) {
                    new Knudson().iVC(patient, spiroParameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3) {
                    new Knudson().iVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183, Math.log(patient.getHeight()) * 2.2633 + -10.403 + Math.log(patient.getAge()) * 0.0234 + MSPLINE));
                    spiroParameter.setLlnValue(Math.pow(2.7183, Math.log(spiroParameter.getPredictedValue())+Math.log((1 - (((LSPLINE + 0.8236) * 1.645) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.1017 + -2.3549 + SSPLINE)))) / (LSPLINE + 0.8236) ));
                    if (spiroParameter.getMeasuredValue() > 0){
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183, Math.log(patient.getHeight()) * 2.2633 + -10.403 + Math.log(patient.getAge()) * 0.0234 + MSPLINE)), (LSPLINE + 0.8236)) - 1) / ((LSPLINE + 0.8236) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.1017 + -2.3549 + SSPLINE)));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99) {
                    new Knudson().iVC(patient, spiroParameter);
                }
                break;
        }
        spiroParameter.setParameterName("IVC");
    }

    /**
     * Delegates IC to a new Knudson instance for both genders at any age; the spline fields are
     * not read.
     */
    public void iC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        Knudson knudson = new Knudson();
        switch (patient.getGender()) {
            case MALE:
                knudson.iC(patient, spiroParameter);
                break;
            case FEMALE:
                knudson.iC(patient, spiroParameter);
                break;
        }
        spiroParameter.setParameterName("IC");
    }

    /**
     * Uses the fVC coefficients and bands for both genders.
     */
    public void vC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3) {
                    new Knudson().vC(patient, spiroParameter);
                }
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183, Math.log(patient.getHeight()) * 2.4135 + -11.2281 + Math.log(patient.getAge()) * 0.0865+MSPLINE));
                    spiroParameter.setLlnValue(Math.pow(2.7183, Math.log(spiroParameter.getPredictedValue())+Math.log((1 - (((LSPLINE + 0.9481) * 1.645) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.0718 + -2.2963 + SSPLINE)))) / (LSPLINE + 0.9481) ));
                    if (spiroParameter.getMeasuredValue() > 0){
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183, Math.log(patient.getHeight()) * 2.4135 + -11.2281 + Math.log(patient.getAge()) * 0.0865+MSPLINE)), (LSPLINE + 0.9481)) - 1) / ((LSPLINE + 0.9481) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.0718 + -2.2963 + SSPLINE)));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99) {
                    new Knudson().vC(patient, spiroParameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3) {
                    new Knudson().vC(patient, spiroParameter);
                }
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183, Math.log(patient.getHeight()) * 2.2633 + -10.403 + Math.log(patient.getAge()) * 0.0234+MSPLINE));
                    spiroParameter.setLlnValue(Math.pow(2.7183, Math.log(spiroParameter.getPredictedValue())+Math.log((1 - (((LSPLINE + 0.8236) * 1.645) * Math.pow(2.7183, Math.log(patient.getAge()) * 0.1017 + -2.3549 + SSPLINE)))) / (LSPLINE + 0.8236) ));
                    if (spiroParameter.getMeasuredValue() > 0){
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183, Math.log(patient.getHeight()) * 2.2633 + -10.403 + Math.log(patient.getAge()) * 0.0234+MSPLINE)), (LSPLINE + 0.8236)) - 1) / ((LSPLINE + 0.8236) * Math.pow(2.718, Math.log(patient.getAge()) * 0.1017 + -2.3549 + SSPLINE)));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99) {
                    new Knudson().vC(patient, spiroParameter);
                }
                break;
        }
        spiroParameter.setParameterName("VC");
    }

    /**
     * Delegates ERV to Knudson for both genders, with no age split.
     */
    public void eRV(Patient patient, SpiroParameter spiroParameter) throws Exception {
        Knudson knudson = new Knudson();
        switch (patient.getGender()) {
            case MALE:
                knudson.eRV(patient, spiroParameter);
                break;
            case FEMALE:
                knudson.eRV(patient, spiroParameter);
                break;
        }
        spiroParameter.setParameterName("ERV");
    }

    /**
     * MVV, like ERV, comes entirely from a new Knudson instance.
     */
    public void mVV(Patient patient, SpiroParameter spiroParameter) throws Exception {
        Knudson knudson = new Knudson();
        switch (patient.getGender()) {
            case MALE:
                knudson.mVV(patient, spiroParameter);
                break;
            case FEMALE:
                knudson.mVV(patient, spiroParameter);
                break;
        }
        spiroParameter.setParameterName("MVV");
    }

    /**
     * Delegates to Knudson's pEF60 for both genders and writes the name "PEF60".
     */
    public void pEF60(Patient patient, SpiroParameter spiroParameter) throws Exception {//PEF Liter per minute
        Knudson knudson = new Knudson();
        switch (patient.getGender()) {
            case MALE:
                knudson.pEF60(patient, spiroParameter);
                break;
            case FEMALE:
                knudson.pEF60(patient, spiroParameter);
                break;
        }
        spiroParameter.setParameterName("PEF60");
    }

    /**
     * Delegates to Knudson's pIF60 for both genders and writes the name "PIF60".
     */
    public void pIF60(Patient patient, SpiroParameter spiroParameter) throws Exception {//PIF Liter per minute
        Knudson knudson = new Knudson();
        switch (patient.getGender()) {
            case MALE:
                knudson.pIF60(patient, spiroParameter);
                break;
            case FEMALE:
                knudson.pIF60(patient, spiroParameter);
                break;
        }
        spiroParameter.setParameterName("PIF60");
    }

    /**
     * Estimates an age from the measured value by brute force. For each candidate x from 25 upward
     * in steps of 0.1, it compares ln(x) with a target built from the measurement, the height and
     * a fifth-degree polynomial in x/100, and it stores the x with the smallest gap as the
     * predicted value. Only the predicted value is written; LLN and z-score are left as they were,
     * and the spline fields are not used.
     */
    public void eLA(Patient patient, SpiroParameter spiroParameter) throws Exception{

        // Any finite difference beats this start value. If no difference is finite, estimatedAge
        // stays 0.0 and 0 becomes the predicted value.
        double smallestDeviation = 1000000.0;
        double estimatedAge = 0.0;

        switch (patient.getGender()) {
            case MALE:

                // Only patients aged 25 up to but not including 96 get an estimate. Outside that
                // band, or for a gender matching neither case, only the name is written.
                if (patient.getAge() >= 25 && patient.getAge() < 96) {

                    //select and search for appropriate x value
                    for (double candidateAge = 25; candidateAge <= 100; candidateAge += 0.1) {
                        // This term does not depend on x. It is ln(measured) + 10.342 -
                        // 2.2196·ln(height), the male FEV1 equation with the height and intercept
                        // terms moved across. A measured value of 0 gives -Infinity and a negative
                        // one gives NaN. Neither makes difference < smallestDeviation true, so
                        // the predicted value ends up 0.
                        double measuredTerm = Math.log(spiroParameter.getMeasuredValue()) + 10.342 + -Math.log(patient.getHeight()) * 2.2196;
                        // The division by 0.0574 applies only to the polynomial, so the target is
                        // measuredTerm − poly(x/100)/0.0574. At x = 50 the polynomial is 0.3901 −
                        // 0.5290 + 0.3686 − 0.2626 − 0.0076 + 0.0277 ≈ −0.0127, so the target is
                        // measuredTerm + 0.2217. The polynomial changes with x, so the target
                        // moves with each candidate instead of staying fixed.
                        double logAgeTarget = measuredTerm - (0.3901 - 1.0579 * (candidateAge / 100) + 1.4743 * (candidateAge / 100) *(candidateAge / 100) - 2.1007 * (candidateAge / 100) * (candidateAge / 100)*(candidateAge / 100) -
                                0.1215 * Math.pow((candidateAge / 100),4) +
                                0.8873 * Math.pow((candidateAge / 100),5)) / 0.0574;
                        // The candidate whose ln(x) is closest to logAgeTarget wins. The comparison
                        // is strict, so on a tie the lower x is kept.
                        double deviation = Math.abs(Math.log(candidateAge) - logAgeTarget);

                        // keep the candidate with the smallest absolute difference
                        if (deviation < smallestDeviation) {
                            // The deviation and the candidate are updated together, so
                            // estimatedAge always belongs to the smallest deviation seen so far.
                            smallestDeviation = deviation;
                            estimatedAge = candidateAge;
                        }
                    }

                    // Writes the chosen x, between 25 and roughly 100, as the predicted value; LLN
                    // and z-score are not touched.
                    spiroParameter.setPredictedValue(estimatedAge);
                }
                break;


            case FEMALE:

                // Same band as the male branch: 25 up to but not including 96.
                if (patient.getAge() >= 25 && patient.getAge() < 96) {

                    // Candidates come from adding 0.1 repeatedly, so they carry floating-point
                    // rounding and are not exact tenths. About 751 candidates are tried, which
                    // gives the estimate a resolution of about 0.1.
                    for (double candidateAge = 25; candidateAge <= 100; candidateAge += 0.1) {
                        // Built the same way as the male term, with the female intercept 9.6987
                        // and height coefficient 2.1211 from fEV1. It does not depend on x, yet it
                        // is recomputed on each pass.
                        double measuredTerm = Math.log(spiroParameter.getMeasuredValue()) + 9.6987 + -Math.log(patient.getHeight()) * 2.1211;
                        // Here the polynomial is divided by −0.027, the same value as the female
                        // age coefficient in fEV1, which flips its sign. At x = 50 the polynomial
                        // is 0.8015 + 0.0552 − 1.6211 + 1.2840 − 0.6164 + 0.1213 ≈ 0.0244, so the
                        // target is measuredTerm + 0.9031.
                        double logAgeTarget = measuredTerm - (1.6029 * (candidateAge / 100) + 0.0552 - 6.48449 * Math.pow((candidateAge / 100),2) +
                                10.27228 * Math.pow((candidateAge / 100),3) -
                                9.86298 * Math.pow((candidateAge / 100), 4) +
                                3.88024 * Math.pow((candidateAge / 100),5)) / -0.027;
                        double deviation = Math.abs(Math.log(candidateAge) - logAgeTarget);

                        if (deviation < smallestDeviation) {
                            smallestDeviation = deviation;
                            estimatedAge = candidateAge;
                        }
                    }

                    // A measurement of 0 or below leaves estimatedAge at 0.0, so 0 is stored here.
                    spiroParameter.setPredictedValue(estimatedAge);
                }
                break;
        }
        // Set after the switch, so the name is written even when the patient is outside 25 to 96
        // and no estimate is made.
        spiroParameter.setParameterName("ELA");
    }
}
