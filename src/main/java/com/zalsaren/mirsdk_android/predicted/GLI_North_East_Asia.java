/*
 * Fills a SpiroParameter with a predicted value, a lower limit of normal and, when a measurement
 * is present, a z-score, using equations in the LMS form: M is a power of 2.7183, S is a spread,
 * and L is a power applied to measured/M. Each getLocalValue call first stores three per-patient
 * values from Calculate_Xpline in shared fields. A switch on the parameter code then picks one
 * per-parameter method, and those methods read the shared fields. Inside each method, gender and
 * age choose between the in-class equations and a new Knudson instance, which writes into the same
 * SpiroParameter. Every per-parameter method ends by setting the display name, and eLA instead
 * searches candidate ages for the one that best fits the measurement.
 */
package com.zalsaren.mirsdk_android.predicted;

import com.zalsaren.mirsdk_android.Patient;
import com.zalsaren.mirsdk_android.SpiroParameter;
import com.zalsaren.mirsdk_android.enums.MirEnums;

/**
 * Computes GLI_North_East_Asia predicted value, lower limit of normal (LLN) and z-score for one
 * zalsaren parameter. Ages below 3 are handed to Knudson, and so are ages from the upper bound
 * up to 99; that bound is 96 for most parameters and 91 for FEF75 and FEF2575. A few parameters
 * always go to Knudson. Any age outside 0..99 and any gender other than MALE or FEMALE set only
 * the parameter name.
 */
public class GLI_North_East_Asia extends Predicted implements iPredicted {
    /**
     * Per-call values from Calculate_Xpline: MSPLINE is added inside the exponent of M, SSPLINE
     * inside the exponent of S, and LSPLINE to L. They are 0 until getLocalValue runs and are
     * overwritten on every call. A per-parameter method called directly, without getLocalValue,
     * therefore works with whatever the last call left here.
     */
    double MSPLINE,SSPLINE,LSPLINE;
    Knudson knudson;
    private final ATSEthnicCorrection MIR_ATS_EthnicCorrection = new ATSEthnicCorrection();
    /**
     * One helper instance; at the start of every getLocalValue its three methods are called with
     * the same patient and parameter.
     */
    Calculate_Xpline calculate = new Calculate_Xpline();

    /**
     * All three spline values are computed before dispatching, even for codes that Knudson handles
     * alone or that have no case. An exception from Calculate_Xpline therefore stops the call
     * before this class writes anything. A code with no case leaves the SpiroParameter untouched,
     * name included, and a null code makes the enum switch throw NullPointerException.
     */
    @Override
    public void getLocalValue(Patient patient, SpiroParameter spiroParameter) throws Exception {
        // All three must be stored before the switch, because the per-parameter methods only read
        // the fields and never recompute them.
        MSPLINE = calculate.calculateMspline(patient,spiroParameter);
        SSPLINE = calculate.calculateSspline(patient,spiroParameter);
        LSPLINE = calculate.calculateLspline(patient,spiroParameter);

        MirEnums.ParameterCode paramCode = spiroParameter.getCode();
        switch (paramCode) {
            case FVC:
                this.fVC(patient,spiroParameter);
                break;
            case FEV1:
                this.fEV1(patient,spiroParameter);
                break;
            case PEF:
                this.pEF(patient,spiroParameter);
                break;
            case FEF75:
                this.fEF75(patient,spiroParameter);
                break;
            case FEF2575:
                this.fEF2575(patient,spiroParameter);
                break;
            case FEV1FVC:
                this.fEV1_FVC(patient,spiroParameter);
                break;
            case FEV6:
                this.fEV6(patient,spiroParameter);
                break;
            case FEV3:
                this.fEV3(patient,spiroParameter);
                break;

            case FEV1FEV6:
                this.fEV1_FEV6(patient,spiroParameter);
                break;

            case FEF25:
                this.fEF25(patient,spiroParameter);
                break;
            case FEF50:
                this.fEF50(patient,spiroParameter);
                break;

            case FIVC:
                this.fIVC(patient,spiroParameter);
                break;
            case FIV1:
                this.fIV1(patient,spiroParameter);
                break;

            case FIV1FIVC:
                this.fIV1_FIVC(patient,spiroParameter);
                break;

            case PIF:
                this.pIF(patient,spiroParameter);
                break;
            case FEV1VC:
                this.fEV1_VC(patient,spiroParameter);
                break;
            case FEV3FVC:
                this.fEV3_FVC(patient,spiroParameter);
                break;
            case EVC:
                this.eVC(patient,spiroParameter);
                break;

            case IVC:
                this.iVC(patient,spiroParameter);
                break;
            case IC:
                this.iC(patient,spiroParameter);
                break;

            case VC:
                this.vC(patient,spiroParameter);
                break;
            case ERV:
                this.eRV(patient,spiroParameter);
                break;
            case MVV:
                this.mVV(patient,spiroParameter);
                break;
            // PEF_Lm and PIF_Lm are routed to pEF60 and pIF60, which store the names PEF60 and
            // PIF60 rather than the code's own name.
            case PEF_Lm:
                this.pEF60(patient,spiroParameter);
                break;
            case PIF_Lm:
                this.pIF60(patient,spiroParameter);
                break;
            // ELA reads none of the spline fields, because eLA carries its own age polynomial.
            case ELA:
                this.eLA(patient,spiroParameter);
                break;
        }

    }

    /**
     * Ages 0 to under 3 and 96 to 99 go to Knudson, and ages 3 to under 96 use the in-class
     * equation. The three age tests are separate ifs, not else-ifs, but their ranges do not
     * overlap, so at most one of them runs. Math.log of age needs a positive age, which the lower
     * bound of 3 guarantees on the equation path.
     */
    public void fVC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3)
                    new Knudson().fVC(patient,spiroParameter);
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    // M = 2.7183^(-11.2281 + 2.4135 ln height + 0.0865 ln age - 0.0405 + MSPLINE).
                    // Example with height 170, age 40 and MSPLINE 0: the exponent is -11.2281 +
                    // 12.3953 + 0.3191 - 0.0405 = 1.4458, which gives a predicted value of about
                    // 4.245.
                    spiroParameter.setPredictedValue(Math.pow(2.7183,-11.2281+(Math.log(patient.getHeight())*2.4135)+(Math.log(patient.getAge())*0.0865)-0.0405 + MSPLINE));
                    // This reads the predicted value back from spiroParameter, so it must follow
                    // setPredictedValue. It equals predicted*(1 - 1.645*L*S)^(1/L), with L =
                    // LSPLINE + 0.9481 and S = 2.7183^(-2.2963 + 0.0718 ln age - 0.46 + SSPLINE).
                    // That is the measurement whose z-score is -1.645. Continuing the example with
                    // both splines at 0: L = 0.9481, S is about 0.0828, and 1 - 1.645*L*S is about
                    // 0.8709, so LLN is about 4.245 * 0.8643, or 3.67. If 1.645*L*S reaches 1, the
                    // log argument is not positive and LLN becomes NaN or infinite.
                    spiroParameter.setLlnValue(Math.pow(2.7183,Math.log(spiroParameter.getPredictedValue())+(Math.log(1-(((LSPLINE + .9481)*1.645)*
                            Math.pow(2.7183,-2.2963+(Math.log(patient.getAge())*0.0718)-.46 + SSPLINE))))/(LSPLINE+.9481)));
                    // Without a positive measurement no z-score is written, so any z-score already
                    // on the SpiroParameter stays as it was.
                    if (spiroParameter.getMeasuredValue() > 0) {
                        // z = ((measured / M)^L - 1) / (L*S), with M recomputed inline instead of
                        // read from the stored predicted value. A measurement equal to the
                        // predicted value gives 0. In the example, a measurement of 3.67 gives
                        // about -1.645, matching the LLN.
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183,-11.2281+(Math.log(patient.getHeight())*2.4135)+(Math.log(patient.getAge())*0.0865)-0.0405 + MSPLINE)),(.9481 + LSPLINE)) -1)/(((.9481 + LSPLINE)*Math.pow(2.7183,-2.2963+(Math.log(patient.getAge())*0.0718)-.46 + SSPLINE))));
                    }
                }
                // The upper test is inclusive, so age 99 is still passed to Knudson.
                if (patient.getAge()>= 96 && patient.getAge() <=99)
                    new Knudson().fVC(patient,spiroParameter);
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3)
                    new Knudson().fVC(patient,spiroParameter);
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    // The female equation has its own intercept, height and age coefficients. Its
                    // L is the constant LSPLINE + 0.8236. Example with height 160, age 40 and
                    // MSPLINE 0: the exponent is -10.403 + 11.4867 + 0.0863 - 0.0262 = 1.1438,
                    // which gives a predicted value of about 3.14.
                    spiroParameter.setPredictedValue(Math.pow(2.7183,-10.403+(Math.log(patient.getHeight())*2.2633)+(Math.log(patient.getAge())*0.0234)-0.0262 + MSPLINE));
                    // Same LLN construction as the male branch, with L = LSPLINE + 0.8236 and S =
                    // 2.7183^(-2.3549 + 0.1017 ln age - 0.1809 + SSPLINE).
                    spiroParameter.setLlnValue(Math.pow(2.7183,Math.log(spiroParameter.getPredictedValue())+(Math.log(1-(((LSPLINE + .8236)*1.645)*
                            Math.pow(2.7183,-2.3549+(Math.log(patient.getAge())*0.1017)-.1809 + SSPLINE))))/(LSPLINE+.8236)));
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183,-10.403+(Math.log(patient.getHeight())*2.2633)+(Math.log(patient.getAge())*0.0234)-0.0262 + MSPLINE)),(.8236 + LSPLINE)) -1)/(((.8236 + LSPLINE)*Math.pow(2.7183,-2.3549+(Math.log(patient.getAge())*0.1017)-.1809 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99)
                    new Knudson().fVC(patient,spiroParameter);
                break;
        }
        spiroParameter.setParameterName("FVC");
    }
    /**
     * Same routing by age as fVC. Here the male L depends on age: L = 0.8866 + 0.0850 ln age +
     * LSPLINE, so at age 40 with LSPLINE 0 it is 0.8866 + 0.3136, about 1.200. The female L is the
     * constant 1.154 + LSPLINE.
     */
    public void fEV1(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3)
                    new Knudson().fEV1(patient,spiroParameter);
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    // Example with height 170, age 40 and MSPLINE 0: the exponent is -10.342 +
                    // 11.3994 + 0.2117 - 0.0351 = 1.2340, which gives a predicted value of about
                    // 3.435.
                    spiroParameter.setPredictedValue(Math.pow(2.7183,-10.342+(Math.log(patient.getHeight())*2.2196)+(Math.log(patient.getAge())*0.0574)-0.0351 + MSPLINE));
                    // The age-dependent L appears both in the 1.645*L*S term and as the divisor of
                    // the log, so both places must change together if L changes.
                    spiroParameter.setLlnValue(Math.pow(2.7183,Math.log(spiroParameter.getPredictedValue())+(Math.log(1-(((0.8866 + (Math.log(patient.getAge())*0.0850) + LSPLINE)*1.645)*
                            Math.pow(2.718,-2.3268+(Math.log(patient.getAge())*0.0798)-.3973 + SSPLINE))))/(0.8866 + (Math.log(patient.getAge())*0.0850) + LSPLINE)));
                    if (spiroParameter.getMeasuredValue() > 0) {
                        // The z-score uses the same age-dependent L as the LLN, so a measurement
                        // equal to the computed LLN gives z of about -1.645.
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183,-10.342+(Math.log(patient.getHeight())*2.2196)+(Math.log(patient.getAge())*0.0574)-0.0351 + MSPLINE)),(0.8866 + (Math.log(patient.getAge())*0.0850) + LSPLINE)) -1)/(((0.8866 + (Math.log(patient.getAge())*0.0850) + LSPLINE)*Math.pow(2.7183,-2.3268+(Math.log(patient.getAge())*0.0798)-.3973 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99)
                    new Knudson().fEV1(patient,spiroParameter);
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3)
                    new Knudson().fEV1(patient,spiroParameter);
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    // Unlike the male equation, the log-age term is subtracted here, 0.0270 ln
                    // age, so for fixed height and spline the predicted value falls slowly with
                    // age.
                    spiroParameter.setPredictedValue(Math.pow(2.7183,-9.6987+(Math.log(patient.getHeight())*2.1211)-(Math.log(patient.getAge())*0.0270)-0.0149+ MSPLINE));
                    spiroParameter.setLlnValue(Math.pow(2.7183,Math.log(spiroParameter.getPredictedValue())+(Math.log(1-(((LSPLINE + 1.154)*1.645)*
                            Math.pow(2.7183,-2.3765+(Math.log(patient.getAge())*0.0972)-.0109 + SSPLINE))))/(LSPLINE+1.154)));
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183,- 9.6987 + (Math.log(patient.getHeight())*2.1211)-(Math.log(patient.getAge())*0.0270)-0.0149+ MSPLINE)),(1.154 + LSPLINE)) -1)/(((1.154 + LSPLINE)*Math.pow(2.7183,-2.3765+(Math.log(patient.getAge())*0.0972)-.0109 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99)
                    new Knudson().fEV1(patient,spiroParameter);
                break;
        }
        spiroParameter.setParameterName("FEV1");
    }
    /**
     * The result comes from Knudson for both genders, with no age check in this method, so any age
     * rules are Knudson's. A gender other than MALE or FEMALE skips Knudson and only the name is
     * set.
     */
    public void pEF(Patient patient, SpiroParameter spiroParameter) throws Exception {
        Knudson knudson = new Knudson();
        switch (patient.getGender()) {
            case MALE:
            case FEMALE:
                knudson.pEF(patient,spiroParameter);
                break;
        }
        spiroParameter.setParameterName("PEF");
    }
    /**
     * The in-class equation stops at 91 instead of 96, so ages 91 to 99 go to Knudson. Male L
     * falls with age: 0.6289 - 0.1342 ln age + LSPLINE, about 0.134 at age 40 with LSPLINE 0.
     */
    public void fEF75(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3)
                    new Knudson().fEF75(patient,spiroParameter);
                if (patient.getAge() >= 3 && patient.getAge() < 91) {
                    // The log-age term is subtracted, 0.3656 ln age, so this predicted value drops
                    // with age much faster than in the FVC or FEV1 equations.
                    spiroParameter.setPredictedValue(Math.pow(2.7183,-9.1978+(Math.log(patient.getHeight())*2.1023)-(Math.log(patient.getAge())*0.3656)+0.1142+ MSPLINE));
                    // With L near 0.13 the exponent 1/L is large, about 7.5, so the LLN is
                    // sensitive to small changes in S or LSPLINE.
                    spiroParameter.setLlnValue(Math.pow(2.7183,Math.log(spiroParameter.getPredictedValue())+(Math.log(1-(((0.6289-(Math.log(patient.getAge())*0.1342) + LSPLINE)*1.645)*
                            Math.pow(2.7183,-1.5769+(Math.log(patient.getAge())*0.1959)-.2037 + SSPLINE))))/(0.6289-(Math.log(patient.getAge())*0.1342) + LSPLINE)));
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183,-9.1978+(Math.log(patient.getHeight())*2.1023)-(Math.log(patient.getAge())*0.3656)+0.1142+ MSPLINE)),(0.6289-(Math.log(patient.getAge())*0.1342) + LSPLINE)) -1)/(((0.6289-(Math.log(patient.getAge())*0.1342) + LSPLINE)*Math.pow(2.7183,-1.5769+(Math.log(patient.getAge())*0.1959)-.2037 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 91 && patient.getAge() <= 99)
                    new Knudson().fEF75(patient,spiroParameter);
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3)
                    new Knudson().fEF75(patient,spiroParameter);
                if (patient.getAge() >= 3 && patient.getAge() < 91) {
                    // Female FEF75 predicted value: the log-age term is subtracted with the larger
                    // coefficient 0.5252.
                    spiroParameter.setPredictedValue(Math.pow(2.7183,-8.2711+(Math.log(patient.getHeight())*2.0092)-(Math.log(patient.getAge())*0.5252)+0.0496+ MSPLINE));
                    // Female L is 0.7088 - 0.1462 ln age + LSPLINE. S here falls with age:
                    // 2.7183^(4.1543 - 1.8154 ln age - 0.15147 + SSPLINE), about 0.068 at age 40
                    // with SSPLINE 0, whereas every other S in this class rises with log age.
                    spiroParameter.setLlnValue(Math.pow(2.7183,Math.log(spiroParameter.getPredictedValue())+(Math.log(1-(((0.7088-(Math.log(patient.getAge())*0.1462) + LSPLINE)*1.645)*
                            Math.pow(2.7183,4.1543-(Math.log(patient.getAge())*1.8154)-.15147 + SSPLINE))))/(0.7088-(Math.log(patient.getAge())*0.1462) + LSPLINE)));
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183,-8.2711+(Math.log(patient.getHeight())*2.0092)-(Math.log(patient.getAge())*0.5252)+0.0496+ MSPLINE)),(0.7088-(Math.log(patient.getAge())*0.1462) + LSPLINE)) -1)/(((0.7088-(Math.log(patient.getAge())*0.1462) + LSPLINE)*Math.pow(2.7183,4.1543-(Math.log(patient.getAge())*1.8154)-.15147 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 91 && patient.getAge() <= 99)
                    new Knudson().fEF75(patient,spiroParameter);
                break;
        }
        spiroParameter.setParameterName("FEF75");
    }
    /**
     * Like fEF75, the in-class equation stops at 91. Male L is the constant LSPLINE + 0.4986,
     * while female L falls with age as 1.2172 - 0.1781 ln age + LSPLINE.
     */
    public void fEF2575(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3)
                    new Knudson().fEF2575(patient,spiroParameter);
                if (patient.getAge() >= 3 && patient.getAge() < 91) {
                    // Example with height 170, age 40 and MSPLINE 0: the exponent is -6.9189 +
                    // 8.6769 - 0.5257 - 0.0327 = 1.1996, which gives a predicted value of about
                    // 3.32.
                    spiroParameter.setPredictedValue(Math.pow(2.7183,-6.9189+(Math.log(patient.getHeight())*1.6895)-(Math.log(patient.getAge())*0.1425)-(0.03274)+ MSPLINE));
                    spiroParameter.setLlnValue(Math.pow(2.7183,Math.log(spiroParameter.getPredictedValue())+(Math.log(1-(((LSPLINE + .4986)*1.645)*
                            Math.pow(2.7183,-2.1034+(Math.log(patient.getAge())*0.2463)-.1413 + SSPLINE))))/(LSPLINE+.4986)));
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183,-6.9189+(Math.log(patient.getHeight())*1.6895)-(Math.log(patient.getAge())*0.1425)-(0.03274)+ MSPLINE)),(.4986 + LSPLINE)) -1)/(((.4986 + LSPLINE)*Math.pow(2.7183,-2.1034+(Math.log(patient.getAge())*0.2463)-.1413 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 91 && patient.getAge() <= 99)
                    new Knudson().fEF2575(patient,spiroParameter);
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3)
                    new Knudson().fEF2575(patient,spiroParameter);
                if (patient.getAge() >= 3 && patient.getAge() < 91) {
                    // Female FEF2575 predicted value uses a smaller height coefficient, 1.4066,
                    // and subtracts 0.2618 ln age.
                    spiroParameter.setPredictedValue(Math.pow(2.7183,-5.1682+(Math.log(patient.getHeight())*1.4066)-(Math.log(patient.getAge())*0.2618)-(0.07988)+ MSPLINE));
                    spiroParameter.setLlnValue(Math.pow(2.7183,Math.log(spiroParameter.getPredictedValue())+(Math.log(1-(((1.2172-(Math.log(patient.getAge())*0.1781) + LSPLINE)*1.645)*
                            Math.pow(2.7183,-2.2968+(Math.log(patient.getAge())*0.2847)-.01141 + SSPLINE))))/(1.2172-(Math.log(patient.getAge())*0.1781) + LSPLINE)));
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183,-5.1682+(Math.log(patient.getHeight())*1.4066)-(Math.log(patient.getAge())*0.2618)-(0.07988)+ MSPLINE)),(1.2172-(Math.log(patient.getAge())*0.1781) + LSPLINE)) -1)/(((1.2172-(Math.log(patient.getAge())*0.1781) + LSPLINE)*Math.pow(2.7183,-2.2968+(Math.log(patient.getAge())*0.2847)-.01141 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 91 && patient.getAge() <= 99)
                    new Knudson().fEF2575(patient,spiroParameter);
                break;
        }
        spiroParameter.setParameterName("FEF2575");
    }
    /**
     * Ratio parameters multiply M by 100, so the stored predicted value is a percentage. The LLN
     * is derived from that stored value, and because the scaling is linear it comes out on the
     * same percentage scale. Male L is 4.7101 - 0.6774 ln age + LSPLINE, about 2.211 at age 40.
     * Female L is 7.0320 - 1.197 ln age + LSPLINE, about 2.616 at age 40.
     */
    public void fEV1_FVC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3)
                    new Knudson().fEV1_FVC(patient,spiroParameter);
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    // Both log terms are subtracted, so the predicted ratio falls with height and
                    // with age. Example with height 170, age 40 and MSPLINE 0: the exponent is
                    // 0.7403 - 0.8192 - 0.1350 + 0.0055 = -0.2084, which gives 0.8119 and a stored
                    // value of about 81.2.
                    spiroParameter.setPredictedValue(Math.pow(2.7183,0.7403-(Math.log(patient.getHeight())*0.1595)-(Math.log(patient.getAge())*0.0366)+0.0055+ MSPLINE)*100);
                    // S = 2.7183^(-2.9595 + 0.1156 ln age - 0.2227 + SSPLINE). The factor (1 -
                    // 1.645*L*S)^(1/L) scales the percentage directly, so the LLN is also a
                    // percentage.
                    spiroParameter.setLlnValue(Math.pow(2.7183,Math.log(spiroParameter.getPredictedValue())+(Math.log(1-(((4.7101-(Math.log(patient.getAge())*0.6774) + LSPLINE)*1.645)*
                            Math.pow(2.7183,-2.9595+(Math.log(patient.getAge())*0.1156)-.2227  + SSPLINE))))/(4.7101-(Math.log(patient.getAge())*0.6774) + LSPLINE)));
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183,0.7403-(Math.log(patient.getHeight())*0.1595)-(Math.log(patient.getAge())*0.0366)+0.0055+ MSPLINE)/100),(4.7101-(Math.log(patient.getAge())*0.6774) + LSPLINE)) -1)/(((4.7101-(Math.log(patient.getAge())*0.6774) + LSPLINE)*Math.pow(2.7183,-2.9595+(Math.log(patient.getAge())*0.1156)-.2227  + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99)
                    new Knudson().fEV1_FVC(patient,spiroParameter);
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3)
                    new Knudson().fEV1_FVC(patient,spiroParameter);
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    // Example with height 160, age 40 and MSPLINE 0: the exponent is 0.5506 -
                    // 0.5471 - 0.2007 + 0.0088 = -0.1884, which gives 0.8283 and a stored value of
                    // about 82.8.
                    spiroParameter.setPredictedValue(Math.pow(2.7183,0.5506-(Math.log(patient.getHeight())*0.1078)-(Math.log(patient.getAge())*0.0544)+0.00882+ MSPLINE)*100);
                    spiroParameter.setLlnValue(Math.pow(2.7183,Math.log(spiroParameter.getPredictedValue())+(Math.log(1-(((7.0320-(Math.log(patient.getAge())*1.197) + LSPLINE)*1.645)*
                            Math.pow(2.7183,-3.2395+(Math.log(patient.getAge())*0.1850)-.16403 + SSPLINE))))/(7.0320-(Math.log(patient.getAge())*1.197) + LSPLINE)));
                    if (spiroParameter.getMeasuredValue() > 0) {
                        // The measurement is divided by the percentage-scaled M, so a measured
                        // ratio given as a percentage, for example 82.8 against the 82.8 above,
                        // yields z = 0.
                        spiroParameter.setZScoreValue((Math.pow(( spiroParameter.getMeasuredValue()/(Math.pow(2.7183,0.5506-(Math.log(patient.getHeight())*0.1078)-(Math.log(patient.getAge())*0.0544)+0.00882+ MSPLINE)*100)),(7.0320-(Math.log(patient.getAge())*1.197) + LSPLINE)) -1)/(((7.0320-(Math.log(patient.getAge())*1.197) + LSPLINE)*Math.pow(2.7183,-3.2395+(Math.log(patient.getAge())*0.1850)-.16403 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99)
                    new Knudson().fEV1_FVC(patient,spiroParameter);
                break;
        }
        spiroParameter.setParameterName("FEV1/FVC");
    }
    /**
     * Uses the fVC coefficients, L and S unchanged for both genders. With equal spline values,
     * FEV6 and FVC therefore get identical predicted values, LLNs and z-scores.
     */
    public void fEV6(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3)
                    new Knudson().fEV6(patient,spiroParameter);
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183,-11.2281+(Math.log(patient.getHeight())*2.4135)+(Math.log(patient.getAge())*0.0865)-0.0405 + MSPLINE));
                    spiroParameter.setLlnValue(Math.pow(2.7183,Math.log(spiroParameter.getPredictedValue())+(Math.log(1-(((LSPLINE+.9481)*1.645)*
                            Math.pow(2.7183,-2.2963+(Math.log(patient.getAge())*.0718)-.46 + SSPLINE))))/(LSPLINE+.9481)));
                    if (spiroParameter.getMeasuredValue() > 0 ){
                        spiroParameter.setZScoreValue((Math.pow(( spiroParameter.getMeasuredValue()/Math.pow(2.7183,-11.2281+(Math.log(patient.getHeight())*2.4135)+(Math.log(patient.getAge())*0.0865)-0.0405 + MSPLINE)),(LSPLINE+.9481)) -1)/(((LSPLINE+.9481)*Math.pow(2.7183,-2.2963+(Math.log(patient.getAge())*.0718)-.46 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99)
                    new Knudson().fEV6(patient,spiroParameter);
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3)
                    new Knudson().fEV6(patient,spiroParameter);
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183,-10.403+(Math.log(patient.getHeight())*2.2633)+(Math.log(patient.getAge())*0.0234)-0.0262 + MSPLINE));
                    spiroParameter.setLlnValue(Math.pow(2.7183,Math.log(spiroParameter.getPredictedValue())+(Math.log(1-(((LSPLINE+.8236)*1.645)*
                            Math.pow(2.7183,-2.3549+(Math.log(patient.getAge())*.1017)-.1809 + SSPLINE))))/(LSPLINE+.8236)));
                    if (spiroParameter.getMeasuredValue() > 0){
                        spiroParameter.setZScoreValue((Math.pow(( spiroParameter.getMeasuredValue()/Math.pow(2.7183,-10.403+(Math.log(patient.getHeight())*2.2633)+(Math.log(patient.getAge())*0.0234)-0.0262 + MSPLINE)),(LSPLINE+.8236)) -1)/(((LSPLINE+.8236)*Math.pow(2.7183,-2.3549+(Math.log(patient.getAge())*.1017)-.1809 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99)
                    new Knudson().fEV6(patient,spiroParameter);
                break;
        }
        spiroParameter.setParameterName("FEV6");
    }
    /**
     * The FVC equation scaled by 95/100. The LLN inherits the scale through the stored predicted
     * value, and the z-score divides by the same scaled M. In the earlier example, an FVC of 4.245
     * gives an FEV3 of about 4.033.
     */
    public void fEV3(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3)
                    new Knudson().fEV3(patient,spiroParameter);
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183,-11.2281+(Math.log(patient.getHeight())*2.4135)+(Math.log(patient.getAge())*0.0865)-0.0405 + MSPLINE)*95/100);
                    spiroParameter.setLlnValue((Math.pow(2.7183,Math.log(spiroParameter.getPredictedValue())+(Math.log(1-(((LSPLINE+.9481)*1.645)*
                            Math.pow(2.7183,-2.2963+(Math.log(patient.getAge())*.0718)-.46 + SSPLINE))))/(LSPLINE+.9481))));
                    if (spiroParameter.getMeasuredValue() > 0){
                        // The parentheses around M*95/100 make the measurement divide by the
                        // scaled value, so a measurement equal to the stored predicted value gives
                        // z = 0.
                        spiroParameter.setZScoreValue((Math.pow(( spiroParameter.getMeasuredValue()/(Math.pow(2.7183,-11.2281+(Math.log(patient.getHeight())*2.4135)+(Math.log(patient.getAge())*0.0865)-0.0405 + MSPLINE)*95/100)),(.9481+LSPLINE)) -1)/(((.9481+LSPLINE)*Math.pow(2.7183,-2.2963+(Math.log(patient.getAge())*.0718)-.46 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99)
                    new Knudson().fEV3(patient,spiroParameter);
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3)
                    new Knudson().fEV3(patient,spiroParameter);
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183,-10.403+(Math.log(patient.getHeight())*2.2633)+(Math.log(patient.getAge())*0.0234)-0.0262 + MSPLINE)*95/100);
                    spiroParameter.setLlnValue(Math.pow(2.7183,Math.log(spiroParameter.getPredictedValue())+(Math.log(1-(((LSPLINE+.8236)*1.645)*
                            Math.pow(2.7183,-2.3549+(Math.log(patient.getAge())*.1017)-.1809 + SSPLINE))))/(LSPLINE+.8236)));
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((Math.pow(( spiroParameter.getMeasuredValue()/(Math.pow(2.7183,-10.403+(Math.log(patient.getHeight())*2.2633)+(Math.log(patient.getAge())*0.0234)-0.0262 + MSPLINE)*95/100)),(.8236+LSPLINE)) -1)/(((.8236+LSPLINE)*Math.pow(2.7183,-2.3549+(Math.log(patient.getAge())*.1017)-.1809 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99)
                    new Knudson().fEV3(patient,spiroParameter);
                break;
        }
        spiroParameter.setParameterName("FEV3");
    }
    /**
     * Every coefficient, including the age-dependent L and the scaling by 100, matches fEV1_FVC,
     * so only the stored name differs.
     */
    public void fEV1_FEV6(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3)
                    new Knudson().fEV1_FEV6(patient,spiroParameter);
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183,0.7403-(Math.log(patient.getHeight())*0.1595)-(Math.log(patient.getAge())*0.0366)+0.0055+ MSPLINE)*100);
                    spiroParameter.setLlnValue(Math.pow(2.7183,Math.log(spiroParameter.getPredictedValue())+(Math.log(1-(((4.7101-(Math.log(patient.getAge())*0.6774) + LSPLINE)*1.645)*
                            Math.pow(2.7183,-2.9595+(Math.log(patient.getAge())*0.1156)-.2227  + SSPLINE))))/(4.7101-(Math.log(patient.getAge())*0.6774) + LSPLINE)));
                    if (spiroParameter.getMeasuredValue() > 0 ){
                        spiroParameter.setZScoreValue((Math.pow(( spiroParameter.getMeasuredValue()/Math.pow(2.7183,0.7403-(Math.log(patient.getHeight())*0.1595)-(Math.log(patient.getAge())*0.0366)+0.0055+ MSPLINE)/100),(4.7101-(Math.log(patient.getAge())*0.6774) + LSPLINE)) -1)/(((4.7101-(Math.log(patient.getAge())*0.6774) + LSPLINE)*Math.pow(2.7183,-2.9595+(Math.log(patient.getAge())*0.1156)-.2227  + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99)
                    new Knudson().fEV1_FEV6(patient,spiroParameter);
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3)
                    new Knudson().fEV1_FEV6(patient,spiroParameter);
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183,0.5506-(Math.log(patient.getHeight())*0.1078)-(Math.log(patient.getAge())*0.0544)+0.00882+ MSPLINE)*100);
                    spiroParameter.setLlnValue(Math.pow(2.7183,Math.log(spiroParameter.getPredictedValue())+(Math.log(1-(((7.0320-(Math.log(patient.getAge())*1.197) + LSPLINE)*1.645)*
                            Math.pow(2.7183,-3.2395+(Math.log(patient.getAge())*0.1850)-.16403 + SSPLINE))))/(7.0320-(Math.log(patient.getAge())*1.197) + LSPLINE)));
                    if  (spiroParameter.getMeasuredValue() > 0){
                        spiroParameter.setZScoreValue((Math.pow(( spiroParameter.getMeasuredValue()/(Math.pow(2.7183,0.5506-(Math.log(patient.getHeight())*0.1078)-(Math.log(patient.getAge())*0.0544)+0.00882+ MSPLINE)*100)),(7.0320-(Math.log(patient.getAge())*1.197) + LSPLINE)) -1)/(((7.0320-(Math.log(patient.getAge())*1.197) + LSPLINE)*Math.pow(2.7183,-3.2395+(Math.log(patient.getAge())*0.1850)-.16403 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99)
                    new Knudson().fEV1_FEV6(patient,spiroParameter);
                break;
        }
        spiroParameter.setParameterName("FEV1/FEV6");
    }
    /**
     * Has no equation. For ages 0 to 99 the predicted value, LLN and z-score are all written as 0,
     * and outside that range they are left as they were. Knudson is never called here.
     */
    public void fEF25(Patient patient, SpiroParameter spiroParameter) throws Exception {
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
    /**
     * Same as fEF25, except that MALE and FEMALE share one case by fall-through.
     */
    public void fEF50(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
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
     * Reuses the fVC coefficients, L and S for both genders and the same age split, so it matches
     * FVC for equal spline values.
     */
    public void fIVC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3)
                    new Knudson().fIVC(patient,spiroParameter);
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183,-11.2281+(Math.log(patient.getHeight())*2.4135)+(Math.log(patient.getAge())*0.0865)-0.0405 + MSPLINE));
                    spiroParameter.setLlnValue(Math.pow(2.7183,Math.log(spiroParameter.getPredictedValue())+(Math.log(1-(((LSPLINE+.9481)*1.645)*
                            Math.pow(2.7183,-2.2963+(Math.log(patient.getAge())*.0718)-.46 + SSPLINE))))/(LSPLINE+.9481)));
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183,-11.2281+(Math.log(patient.getHeight())*2.4135)+(Math.log(patient.getAge())*0.0865)-0.0405 + MSPLINE)),(.9481+LSPLINE)) -1)/(((.9481+LSPLINE)*Math.pow(2.7183,-2.2963+(Math.log(patient.getAge())*.0718)-.46 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99)
                    new Knudson().fIVC(patient,spiroParameter);
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3)
                    new Knudson().fIVC(patient,spiroParameter);
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183,-10.403+(Math.log(patient.getHeight())*2.2633)+(Math.log(patient.getAge())*0.0234)-0.0262 + MSPLINE));
                    spiroParameter.setLlnValue(Math.pow(2.7183,Math.log(spiroParameter.getPredictedValue())+(Math.log(1-(((LSPLINE+.8236)*1.645)*
                            Math.pow(2.7183,-2.3549+(Math.log(patient.getAge())*.1017)-.1809 + SSPLINE))))/(LSPLINE+.8236)));
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183,-10.403+(Math.log(patient.getHeight())*2.2633)+(Math.log(patient.getAge())*0.0234)-0.0262 + MSPLINE)),(.8236+LSPLINE)) -1)/(((.8236+LSPLINE)*Math.pow(2.7183,-2.3549+(Math.log(patient.getAge())*.1017)-.1809 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99)
                    new Knudson().fIVC(patient,spiroParameter);
                break;
        }
        spiroParameter.setParameterName("FIVC");
    }
    /**
     * Reuses the fEV1 coefficients for both genders, including the age-dependent male L of 0.8866
     * + 0.085 ln age + LSPLINE and the constant female L of 1.154 + LSPLINE.
     */
    public void fIV1(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3)
                    new Knudson().fIV1(patient,spiroParameter);
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183,-10.342+(Math.log(patient.getHeight())*2.2196)+(Math.log(patient.getAge())*0.0574)-0.0351 + MSPLINE));
                    spiroParameter.setLlnValue(Math.pow(2.7183,Math.log(spiroParameter.getPredictedValue())+(Math.log(1-(((0.8866+(Math.log(patient.getAge())*0.085) + LSPLINE)*1.645)*
                            Math.pow(2.7183,-2.3268+(Math.log(patient.getAge())*0.0798)-.3973  + SSPLINE))))/(0.8866+(Math.log(patient.getAge())*0.085) + LSPLINE)));
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183,-10.342+(Math.log(patient.getHeight())*2.2196)+(Math.log(patient.getAge())*0.0574)-0.0351 + MSPLINE)),(0.8866+(Math.log(patient.getAge())*0.085) + LSPLINE)) -1)/(((0.8866+(Math.log(patient.getAge())*0.085) + LSPLINE)*Math.pow(2.7183,-2.3268+(Math.log(patient.getAge())*0.0798)-.3973  + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99)
                    new Knudson().fIV1(patient,spiroParameter);
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3)
                    new Knudson().fIV1(patient,spiroParameter);
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183,-9.6987+(Math.log(patient.getHeight())*2.1211)-(Math.log(patient.getAge())*0.0270)-0.0149 + MSPLINE));
                    spiroParameter.setLlnValue(Math.pow(2.7183,Math.log(spiroParameter.getPredictedValue())+(Math.log(1-(((LSPLINE+1.154)*1.645)*
                            Math.pow(2.7183,-2.3765+(Math.log(patient.getAge())*0.0972)-.0109  + SSPLINE))))/(LSPLINE+1.154)));
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183,-9.6987+(Math.log(patient.getHeight())*2.1211)-(Math.log(patient.getAge())*0.0270)-0.0149 + MSPLINE)),(1.154+LSPLINE)) -1)/(((1.154+LSPLINE)*Math.pow(2.7183,-2.3765+(Math.log(patient.getAge())*0.0972)-.0109  + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99)
                    new Knudson().fIV1(patient,spiroParameter);
                break;
        }
        spiroParameter.setParameterName("FIV1");
    }
    /**
     * Same percentage-scaled ratio equations as fEV1_FVC for both genders, with the age split at 3
     * and 96.
     */
    public void fIV1_FIVC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3)
                    new Knudson().fIV1_FIVC(patient,spiroParameter);
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183,0.7403-(Math.log(patient.getHeight())*0.1595)-(Math.log(patient.getAge())*0.0366)+0.0055+ MSPLINE)*100);
                    spiroParameter.setLlnValue(Math.pow(2.7183,Math.log(spiroParameter.getPredictedValue())+(Math.log(1-(((4.7101-(Math.log(patient.getAge())*0.6774) + LSPLINE)*1.645)*
                            Math.pow(2.7183,-2.9595+(Math.log(patient.getAge())*0.1156)-.2227 + SSPLINE))))/(4.7101-(Math.log(patient.getAge())*0.6774) + LSPLINE)));
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183,0.7403-(Math.log(patient.getHeight())*0.1595)-(Math.log(patient.getAge())*0.0366)+0.0055+ MSPLINE)/100),(4.7101-(Math.log(patient.getAge())*0.6774) + LSPLINE)) -1)/(((4.7101-(Math.log(patient.getAge())*0.6774) + LSPLINE)*Math.pow(2.7183,-2.9595+(Math.log(patient.getAge())*0.1156)-.2227 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99)
                    new Knudson().fIV1_FIVC(patient,spiroParameter);
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3)
                    new Knudson().fIV1_FIVC(patient,spiroParameter);
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183,0.5506-(Math.log(patient.getHeight())*0.1078)-(Math.log(patient.getAge())*0.0544)+0.00882+ MSPLINE)*100);
                    spiroParameter.setLlnValue(Math.pow(2.7183,Math.log(spiroParameter.getPredictedValue())+(Math.log(1-(((7.0320-(Math.log(patient.getAge())*1.197) + LSPLINE)*1.645)*
                            Math.pow(2.7183,-3.2395+(Math.log(patient.getAge())*0.1850)-.16403 + SSPLINE))))/(7.0320-(Math.log(patient.getAge())*1.197) + LSPLINE)));
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/(Math.pow(2.7183,0.5506-(Math.log(patient.getHeight())*0.1078)-(Math.log(patient.getAge())*0.0544)+0.00882+ MSPLINE)*100)),(7.0320-(Math.log(patient.getAge())*1.197) + LSPLINE)) -1)/(((7.0320-(Math.log(patient.getAge())*1.197) + LSPLINE)*Math.pow(2.7183,-3.2395+(Math.log(patient.getAge())*0.1850)-.16403 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99)
                    new Knudson().fIV1_FIVC(patient,spiroParameter);
                break;
        }
        spiroParameter.setParameterName("FIV1/FIVC");
    }
    /**
     * A local Knudson computes every value for MALE and FEMALE at any age. Other genders get only
     * the name.
     */
    public void pIF(Patient patient, SpiroParameter spiroParameter) throws Exception {
        Knudson knudson = new Knudson();
        switch (patient.getGender()) {
            case MALE:
                knudson.pIF(patient,spiroParameter);
                break;
            case FEMALE:
                knudson.pIF(patient,spiroParameter);
                break;
        }
        spiroParameter.setParameterName("PIF");
    }
    /**
     * Same percentage-scaled ratio equations as fEV1_FVC, with the age-dependent L for both
     * genders.
     */
    public void fEV1_VC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3)
                    new Knudson().fEV1_VC(patient,spiroParameter);
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183,0.7403-(Math.log(patient.getHeight())*0.1595)-(Math.log(patient.getAge())*0.0366)+0.0055+ MSPLINE)*100);
                    spiroParameter.setLlnValue(Math.pow(2.7183,Math.log(spiroParameter.getPredictedValue())+(Math.log(1-(((4.7101-(Math.log(patient.getAge())*0.6774) + LSPLINE)*1.645)*
                            Math.pow(2.7183,-2.9595+(Math.log(patient.getAge())*0.1156)-.2227 + SSPLINE))))/(4.7101-(Math.log(patient.getAge())*0.6774) + LSPLINE)));
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183,0.7403-(Math.log(patient.getHeight())*0.1595)-(Math.log(patient.getAge())*0.0366)+0.0055+ MSPLINE)/100),(4.7101-(Math.log(patient.getAge())*0.6774) + LSPLINE)) -1)/(((4.7101-(Math.log(patient.getAge())*0.6774) + LSPLINE)*Math.pow(2.7183,-2.9595+(Math.log(patient.getAge())*0.1156)-.2227 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99)
                    new Knudson().fEV1_VC(patient,spiroParameter);
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3)
                    new Knudson().fEV1_VC(patient,spiroParameter);
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183,0.5506-(Math.log(patient.getHeight())*0.1078)-(Math.log(patient.getAge())*0.0544)+0.00882+ MSPLINE)*100);
                    spiroParameter.setLlnValue(Math.pow(2.7183,Math.log(spiroParameter.getPredictedValue())+(Math.log(1-(((7.0320-(Math.log(patient.getAge())*1.197) + LSPLINE)*1.645)*
                            Math.pow(2.7183,-3.2395+(Math.log(patient.getAge())*0.1850)-.16403 + SSPLINE))))/(7.0320-(Math.log(patient.getAge())*1.197) + LSPLINE)));
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/(Math.pow(2.7183,0.5506-(Math.log(patient.getHeight())*0.1078)-(Math.log(patient.getAge())*0.0544)+0.00882+ MSPLINE)*100)),(7.0320-(Math.log(patient.getAge())*1.197) + LSPLINE)) -1)/(((7.0320-(Math.log(patient.getAge())*1.197) + LSPLINE)*Math.pow(2.7183,-3.2395+(Math.log(patient.getAge())*0.1850)-.16403 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99)
                    new Knudson().fEV1_VC(patient,spiroParameter);
                break;
        }
        spiroParameter.setParameterName("FEV1/VC");
    }

    /**
     * For ages 3 to under 96, the predicted value and the LLN are both the fixed value 95, on the
     * percentage scale of the other ratios. No z-score is written, so any earlier z-score stays,
     * and Knudson covers the outer age ranges.
     */
    public void fEV3_FVC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3)
                    new Knudson().fEV3_FVC(patient,spiroParameter);
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(95);
                    spiroParameter.setLlnValue(95);
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99)
                    new Knudson().fEV3_FVC(patient,spiroParameter);
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3)
                    new Knudson().fEV3_FVC(patient,spiroParameter);
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(95);
                    spiroParameter.setLlnValue(95);
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99)
                    new Knudson().fEV3_FVC(patient,spiroParameter);
                break;
        }
        spiroParameter.setParameterName("FEV3/FVC");
    }

    /**
     * Reuses the fVC coefficients, L and S for both genders and the same Knudson age split.
     */
    public void eVC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3)
                    new Knudson().eVC(patient,spiroParameter);
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183,-11.2281+(Math.log(patient.getHeight())*2.4135)+(Math.log( patient.getAge())*0.0865)-0.0405 + MSPLINE));
                    spiroParameter.setLlnValue(Math.pow(2.7183,Math.log(spiroParameter.getPredictedValue())+(Math.log(1-(((LSPLINE+.9481)*1.645)*
                            Math.pow(2.7183,-2.2963+(Math.log(patient.getAge())*.0718)-.46 + SSPLINE))))/(LSPLINE+.9481)));
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183,-11.2281+(Math.log(patient.getHeight())*2.4135)+(Math.log( patient.getAge())*0.0865)-0.0405 + MSPLINE)),(LSPLINE+.9481)) -1)/(((LSPLINE+.9481)*Math.pow(2.7183,-2.2963+(Math.log(patient.getAge())*.0718)-.46 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99)
                    new Knudson().eVC(patient,spiroParameter);
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3)
                    new Knudson().eVC(patient,spiroParameter);
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183,-10.403+(Math.log(patient.getHeight())*2.2633)+(Math.log(patient.getAge())*0.0234)-0.0262 + MSPLINE));
                    spiroParameter.setLlnValue(Math.pow(2.7183,Math.log(spiroParameter.getPredictedValue())+(Math.log(1-(((LSPLINE+.8236)*1.645)*
                            Math.pow(2.7183,-2.3549+(Math.log(patient.getAge())*.1017)-.1809 + SSPLINE))))/(LSPLINE+.8236)));
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183,-10.403+(Math.log(patient.getHeight())*2.2633)+(Math.log(patient.getAge())*0.0234)-0.0262 + MSPLINE)),(LSPLINE+.8236)) -1)/(((LSPLINE+.8236)*Math.pow(2.7183,-2.3549+(Math.log(patient.getAge())*.1017)-.1809 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99)
                    new Knudson().eVC(patient,spiroParameter);
                break;
        }
        spiroParameter.setParameterName("EVC");
    }

    /**
     * Same equations and age split as fVC, for both genders.
     */
    public void iVC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3)
                    new Knudson().iVC(patient,spiroParameter);
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183,-11.2281+(Math.log(patient.getHeight())*2.4135)+(Math.log( patient.getAge())*.0865)-0.0405 + MSPLINE));
                    spiroParameter.setLlnValue(Math.pow(2.7183,Math.log(spiroParameter.getPredictedValue())+(Math.log(1-(((LSPLINE+.9481)*1.645)*
                            Math.pow(2.7183,-2.2963+(Math.log(patient.getAge())*.0718)-.46 + SSPLINE))))/(LSPLINE+.9481)));
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183,-11.2281+(Math.log(patient.getHeight())*2.4135)+(Math.log( patient.getAge())*.0865)-0.0405 + MSPLINE)),(LSPLINE+.9481)) -1)/(((LSPLINE+.9481)*Math.pow(2.7183,-2.2963+(Math.log(patient.getAge())*.0718)-.46 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99)
                    new Knudson().iVC(patient,spiroParameter);
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3)
                    new Knudson().iVC(patient,spiroParameter);
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183,-10.403+(Math.log(patient.getHeight())*2.2633)+(Math.log(patient.getAge())*.0234)-0.0262 + MSPLINE));
                    spiroParameter.setLlnValue(Math.pow(2.7183,Math.log(spiroParameter.getPredictedValue())+(Math.log(1-(((LSPLINE+.8236)*1.645)*
                            Math.pow(2.7183,-2.3549+(Math.log(patient.getAge())*.1017)-.1809 + SSPLINE))))/(LSPLINE+.8236)));
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183,-10.403+(Math.log(patient.getHeight())*2.2633)+(Math.log(patient.getAge())*.0234)-0.0262 + MSPLINE)),(LSPLINE+.8236)) -1)/(((LSPLINE+.8236)*Math.pow(2.7183,-2.3549+(Math.log(patient.getAge())*.1017)-.1809 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99)
                    new Knudson().iVC(patient,spiroParameter);
                break;
        }
        spiroParameter.setParameterName("IVC");
    }

    /**
     * Delegates fully to Knudson for MALE and FEMALE, with no age check in this method.
     */
    public void iC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        Knudson knudson = new Knudson();
        switch (patient.getGender()) {
            case MALE:
                knudson.iC(patient,spiroParameter);
                break;
            case FEMALE:
                knudson.iC(patient,spiroParameter);
                break;
        }
        spiroParameter.setParameterName("IC");
    }

    /**
     * Same equations and age split as fVC, so a VC result matches FVC for equal spline values.
     */
    public void vC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3)
                    new Knudson().vC(patient,spiroParameter);
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183,-11.2281+(Math.log(patient.getHeight())*2.4135)+(Math.log(patient.getAge())*.0865)-0.0405 + MSPLINE));
                    spiroParameter.setLlnValue(Math.pow(2.7183,Math.log(spiroParameter.getPredictedValue())+(Math.log(1-(((LSPLINE+.9481)*1.645)*
                            Math.pow(2.7183,-2.2963+(Math.log(patient.getAge())*.0718)-.46 + SSPLINE))))/(LSPLINE+.9481)));
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183,-11.2281+(Math.log(patient.getHeight())*2.4135)+(Math.log(patient.getAge())*.0865)-0.0405 + MSPLINE)),(LSPLINE+.9481)) -1)/(((LSPLINE+.9481)*Math.pow(2.7183,-2.2963+(Math.log(patient.getAge())*.0718)-.46 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99)
                    new Knudson().vC(patient,spiroParameter);
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 3)
                    new Knudson().vC(patient,spiroParameter);
                if (patient.getAge() >= 3 && patient.getAge() < 96) {
                    spiroParameter.setPredictedValue(Math.pow(2.7183,-10.403+(Math.log(patient.getHeight())*2.2633)+(Math.log(patient.getAge())*.0234)-0.0262 + MSPLINE));
                    spiroParameter.setLlnValue(Math.pow(2.7183,Math.log(spiroParameter.getPredictedValue())+(Math.log(1-(((LSPLINE+.8236)*1.645)*
                            Math.pow(2.7183,-2.3549+(Math.log(patient.getAge())*.1017)-.1809 + SSPLINE))))/(LSPLINE+.8236)));
                    if (spiroParameter.getMeasuredValue() > 0) {
                        spiroParameter.setZScoreValue((Math.pow((spiroParameter.getMeasuredValue()/Math.pow(2.7183,-10.403+(Math.log(patient.getHeight())*2.2633)+(Math.log(patient.getAge())*.0234)-0.0262 + MSPLINE)),(LSPLINE+.8236)) -1)/(((LSPLINE+.8236)*Math.pow(2.718,-2.3549+(Math.log(patient.getAge())*.1017)-.1809 + SSPLINE))));
                    }
                }
                if (patient.getAge() >= 96 && patient.getAge() <= 99)
                    new Knudson().vC(patient,spiroParameter);
                break;
        }
        spiroParameter.setParameterName("VC");
    }

    /**
     * Delegates fully to Knudson for MALE and FEMALE. Any other gender only gets the name.
     */
    public void eRV(Patient patient, SpiroParameter spiroParameter) throws Exception {
        Knudson knudson = new Knudson();
        switch (patient.getGender()) {
            case MALE:
                knudson.eRV(patient,spiroParameter);
                break;
            case FEMALE:
                knudson.eRV(patient,spiroParameter);
                break;
        }
        spiroParameter.setParameterName("ERV");
    }

    /**
     * Delegates fully to Knudson for MALE and FEMALE, with no age check in this method.
     */
    public void mVV(Patient patient, SpiroParameter spiroParameter) throws Exception {
        Knudson knudson = new Knudson();
        switch (patient.getGender()) {
            case MALE:
                knudson.mVV(patient,spiroParameter);
                break;
            case FEMALE:
                knudson.mVV(patient,spiroParameter);
                break;
        }
        spiroParameter.setParameterName("MVV");
    }

    /**
     * Reached from the PEF_Lm code. Knudson.pEF60 computes the values, and the stored name is
     * PEF60.
     */
    public void pEF60(Patient patient, SpiroParameter spiroParameter) throws Exception {
        Knudson knudson = new Knudson();
        switch (patient.getGender()) {
            case MALE:
                knudson.pEF60(patient,spiroParameter);
                break;
            case FEMALE:
                knudson.pEF60(patient,spiroParameter);
                break;
        }
        spiroParameter.setParameterName("PEF60");
    }

    /**
     * Reached from the PIF_Lm code. Knudson.pIF60 computes the values, and the stored name is
     * PIF60.
     */
    public void pIF60(Patient patient, SpiroParameter spiroParameter) throws Exception {
        Knudson knudson = new Knudson();
        switch (patient.getGender()) {
            case MALE:
                knudson.pIF60(patient,spiroParameter);
                break;
            case FEMALE:
                knudson.pIF60(patient,spiroParameter);
                break;
        }
        spiroParameter.setParameterName("PIF60");
    }
    // Searches the age (25..100 in 0.1 steps) whose predicted FEV1 best matches the measured value
    public void eLA(Patient patient, SpiroParameter spiroParameter) throws Exception {
        // estimatedAge stays 0 and is stored as the result when no candidate passes the comparison.
        double logAgeTarget = 0, estimatedAge = 0;
        // A large start value, so the first candidate with a finite deviation of ordinary size is
        // taken. A NaN deviation never compares less, so it can never replace the current best.
        double smallestDeviation = 1000000;
        switch (patient.getGender()) {
            case MALE:
                // The estimate is only made for ages 25 to under 96. Outside that range nothing
                // but the name is written, and this method never sets an LLN or a z-score.
                if (patient.getAge() >= 25 && patient.getAge() < 96) {
                    for (double candidateAge = 25; candidateAge <= 100; candidateAge += 0.1) {
                        // Does not depend on candidateAge. It moves the intercept, constant and
                        // height term of the male fEV1 equation (-10.342, -0.0351, 2.2196) to the
                        // measured side. A measured value of 0 gives -Infinity and a negative one
                        // gives NaN; either way no candidate passes, so 0 is stored.
                        double measuredTerm = Math.log(spiroParameter.getMeasuredValue()) + 10.342 + 0.0351 - (Math.log(patient.getHeight()) * 2.2196);
                        // Age is scaled by 100 before the polynomial, so candidate 40 feeds in
                        // 0.4.
                        double ageFraction = candidateAge / 100;
                        // A fifth-degree polynomial in age/100. At candidate 40 it is 0.3901 -
                        // 0.4232 + 0.2359 - 0.1344 - 0.0031 + 0.0091, which gives about 0.0744.
                        double polynomial = 0.3901 - 1.0579 * ageFraction + 1.4743 * ageFraction * ageFraction - 2.1007 * ageFraction * ageFraction * ageFraction - 0.1215 * ageFraction * ageFraction * ageFraction * ageFraction + 0.8873 * ageFraction * ageFraction * ageFraction * ageFraction * ageFraction;
                        // Dividing by 0.0574, the male fEV1 log-age coefficient, puts the
                        // polynomial in log-age units. At candidate 40 that is 0.0744/0.0574,
                        // about 1.296. Because the polynomial changes with candidateAge, the
                        // target moves at every step, and the loop keeps the candidate whose
                        // ln(candidateAge) lies closest to its own target.
                        logAgeTarget = measuredTerm - (polynomial / 0.0574);
                        // The strict < keeps the earliest candidate on ties, so the lowest
                        // matching candidateAge wins.
                        if (Math.abs(Math.log(candidateAge) - logAgeTarget) < smallestDeviation) {
                            // The new best deviation becomes the bound that later candidates must
                            // beat.
                            smallestDeviation = Math.abs(Math.log(candidateAge) - logAgeTarget);
                            estimatedAge = candidateAge;
                        }
                    }
                    // The estimate is stored in the predicted slot. The measured value, LLN and
                    // z-score are left as they were.
                    spiroParameter.setPredictedValue(estimatedAge);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 25 && patient.getAge() < 96) {
                    for (double candidateAge = 25; candidateAge <= 100; candidateAge += 0.1) {
                        // The female loop moves the female fEV1 intercept, constant and height
                        // term (9.6987, 0.0149, 2.1211) to the measured side. As in the male loop,
                        // this term is the same for every candidate.
                        double measuredTerm = Math.log(spiroParameter.getMeasuredValue()) + 9.6987 + 0.0149 - (Math.log(patient.getHeight()) * 2.1211);
                        double ageFraction = candidateAge / 100;
                        // A different fifth-degree polynomial in age/100 with a constant of
                        // 0.0552. At candidate 40 it is about 0.6412 + 0.0552 - 1.0375 + 0.6574 -
                        // 0.2525 + 0.0397, or 0.1035.
                        double polynomial = 1.60290 * ageFraction + 0.0552 - 6.48449 * ageFraction * ageFraction + 10.27228 * ageFraction * ageFraction * ageFraction - 9.86298 * ageFraction * ageFraction * ageFraction * ageFraction + 3.88024 * ageFraction * ageFraction * ageFraction * ageFraction * ageFraction;
                        // Dividing by -0.027, the female fEV1 log-age coefficient with its sign
                        // (that equation subtracts 0.0270 ln age), turns the subtraction into an
                        // addition. At candidate 40 this adds 0.1035/0.027, about 3.83, to
                        // measuredTerm.
                        logAgeTarget = measuredTerm - (polynomial / -0.027);
                        if (Math.abs(Math.log(candidateAge) - logAgeTarget) < smallestDeviation) {
                            smallestDeviation = Math.abs(Math.log(candidateAge) - logAgeTarget);
                            estimatedAge = candidateAge;
                        }
                    }
                    // If the female age is in range, only the best candidate, or 0 when none was
                    // accepted, is written as the predicted value.
                    spiroParameter.setPredictedValue(estimatedAge);
                }
                break;
        }
        // The name is set whatever the gender or age, as in every other per-parameter method.
        spiroParameter.setParameterName("ELA");
    }
}
