/*
 * Writes reference values for one spirometric index of a Patient onto the SpiroParameter it is
 * given, choosing the equation from the parameter's code, the patient's gender and the patient's
 * age. getLocalValue maps each code to one method here. A typical method stores a raw predicted
 * value, replaces it with what the shared ATSEthnicCorrection returns for that parameter and
 * patient, then writes a lower limit of normal and, when the measured value is positive, a
 * z-score. Except in eLA, patients aged 70 to 99 are passed to a new Knudson object's method of
 * the same name with the same two arguments; in eRV and mVV, every age outside the locally
 * computed bands is passed there too. Each equation method ends by stamping a display name on the
 * parameter and returns nothing, so the caller reads every result back from the parameter it
 * passed in, which must already carry its code and, for z-scores and lung age, its measured value.
 */
package com.zalsaren.mirsdk_android.predicted;

import com.zalsaren.mirsdk_android.Patient;
import com.zalsaren.mirsdk_android.SpiroParameter;
import com.zalsaren.mirsdk_android.enums.MirEnums;

/**
 * Predicted values: Zapletal equations below 19 years, linear adult equations from 19 to 69 years,
 * Knudson equations from 70 to 99 years.
 */

public class Barcellona_Zapletal extends Predicted implements iPredicted{

    /**
     * One correction object per instance, reused by every method. Each call hands it the parameter
     * and the patient, and the number it returns is stored as the predicted value.
     */
    private final ATSEthnicCorrection MIR_ATS_EthnicCorrection = new ATSEthnicCorrection ();

    /**
     * Entry point: reads the parameter's code and runs the matching equation method, which writes
     * its results onto the same parameter object while only reading the patient. Nothing here
     * catches exceptions, so anything thrown by the correction or Knudson calls inside the
     * equation methods reaches the caller unchanged.
     */
    @Override
    public void getLocalValue(Patient MIR_Patient, SpiroParameter MIR_SpiroParameter) throws Exception {

        MirEnums.ParameterCode MIR_ParamCode = MIR_SpiroParameter.getCode();

        // As Java does for a null enum in a switch, a null code throws NullPointerException here.
        // There is no default branch, so a code that is not listed leaves the parameter exactly as
        // it came in, without even a parameter name.
        switch (MIR_ParamCode) {
            case FVC:
                fVC(MIR_Patient, MIR_SpiroParameter);
                break;
            case FEV1:
                fEV1(MIR_Patient, MIR_SpiroParameter);
                break;
            case PEF:
                pEF(MIR_Patient, MIR_SpiroParameter);
                break;
            case FEF75:
                fEF75(MIR_Patient, MIR_SpiroParameter);
                break;
            case FEF2575:
                fEF2575(MIR_Patient, MIR_SpiroParameter);
                break;
            case FEV1FVC:
                fEV1_FVC(MIR_Patient, MIR_SpiroParameter);
                break;
            case FEV6:
                fEV6(MIR_Patient, MIR_SpiroParameter);
                break;
            case FEV3:
                fEV3(MIR_Patient, MIR_SpiroParameter);
                break;
            case FEV1FEV6:
                fEV1_FEV6(MIR_Patient, MIR_SpiroParameter);
                break;
            case FEF25:
                fEF25(MIR_Patient, MIR_SpiroParameter);
                break;
            case FEF50:
                fEF50(MIR_Patient, MIR_SpiroParameter);
                break;
            case FIVC:
                fIVC(MIR_Patient, MIR_SpiroParameter);
                break;
            case FIV1:
                fIV1(MIR_Patient, MIR_SpiroParameter);
                break;
            case FIV1FIVC:
                fIV1_FIVC(MIR_Patient, MIR_SpiroParameter);
                break;
            case PIF:
                pIF(MIR_Patient, MIR_SpiroParameter);
                break;
            case FEV1VC:
                fEV1_VC(MIR_Patient, MIR_SpiroParameter);
                break;
            case FEV3FVC:
                fEV3_FVC(MIR_Patient, MIR_SpiroParameter);
                break;
            case EVC:
                eVC(MIR_Patient, MIR_SpiroParameter);
                break;
            case IVC:
                iVC(MIR_Patient, MIR_SpiroParameter);
                break;
            case IC:
                iC(MIR_Patient, MIR_SpiroParameter);
                break;
            case VC:
                vC(MIR_Patient, MIR_SpiroParameter);
                break;
            case ERV:
                eRV(MIR_Patient, MIR_SpiroParameter);
                break;
            case MVV:
                mVV(MIR_Patient, MIR_SpiroParameter);
                break;
            // PEF_Lm and PIF_Lm route to the methods that multiply the flow equations by 60; the
            // plain PEF and PIF cases use the unscaled equations.
            case PEF_Lm:
                pEF60(MIR_Patient, MIR_SpiroParameter);
                break;
            case PIF_Lm:
                pIF60(MIR_Patient, MIR_SpiroParameter);
                break;
            // ELA is the one code whose method derives the predicted value from the parameter's
            // measured value, so that measured value must already be set before this call.
            case ELA:
                eLA(MIR_Patient, MIR_SpiroParameter);
                break;
        }
    }

    /**
     * Three independent if blocks per gender cover ages 0–18, 19–69 and 70–99. The ranges do not
     * overlap, so at most one block runs. Ages below 0 or above 99 match none of them, and the
     * predicted value, LLN and z-score stay whatever the parameter already held.
     */
    public void fVC (Patient MIR_Patient, SpiroParameter MIR_SpiroParameter) throws Exception {
        // A gender other than MALE or FEMALE matches no case, so only the name after the switch is
        // set. A null gender throws NullPointerException at this switch.
        switch (MIR_Patient.getGender()){

            case MALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    // Since (1/ln 10)·ln h equals log10 h, this is h^2.936 · 10^−2.9236, divided
                    // by 1000. For height 150: 2.936 × 2.17609 − 2.9236 = 3.4654, and 10^3.4654 /
                    // 1000 ≈ 2.920. A height of 0 makes Math.log return negative infinity and the
                    // raw value 0; a negative height gives NaN.
                    MIR_SpiroParameter.setPredictedValue
                            ((Math.pow(10,(1/Math.log(10))*2.936*Math.log(MIR_Patient.getHeight())-2.9236))/1000);
                    // The raw estimate has to be stored first, because the parameter itself is
                    // what the correction receives; the returned number then overwrites the
                    // predicted value. The z-score below reads this corrected value through
                    // getPredictedValue.
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection
                            (MIR_SpiroParameter ,MIR_Patient));
                    // Rebuilt from the raw formula with 0.0624 subtracted in the exponent. It
                    // therefore equals the uncorrected estimate times 10^−0.0624 ≈ 0.8662, and the
                    // ethnic correction above does not reach it. For height 150: 2.920 × 0.8662 ≈
                    // 2.529.
                    MIR_SpiroParameter.setLlnValue(((Math.pow(10,(1/Math.log(10)) * 2.936 *
                            Math.log(MIR_Patient.getHeight()) - 2.9236 - 0.0624))/1000));
                    // A z-score is written only for a positive measured value. With 0 or a
                    // negative reading, the parameter keeps whatever z-score it had before.
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        // The denominator is predicted × (1 − 10^−0.0624), so a measurement at
                        // predicted × 10^−0.0624 gives exactly −1.645. For height 150, with 2.920
                        // left unchanged by the correction and a measured 2.6: −0.320 × 1.645 /
                        // (2.920 × 0.1338) ≈ −1.35.
                        MIR_SpiroParameter.setZScoreValue(((MIR_SpiroParameter.getMeasuredValue()
                                - MIR_SpiroParameter.getPredictedValue()) *
                                1.645/ (MIR_SpiroParameter.getPredictedValue()
                                * (1 - Math.pow(10, -0.0624)))));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // Linear in height and age. For height 175 and age 40: 11.865 − 6.055 − 0.588
                    // = 5.222.
                    MIR_SpiroParameter.setPredictedValue((MIR_Patient.getHeight()*0.0678-6.055-(MIR_Patient.getAge()*0.0147)));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    // Subtracts a fixed 0.87185, which is 1.645 × 0.53, the z-score divisor below.
                    // In this band the LLN follows the corrected predicted value: 5.222 − 0.87185
                    // ≈ 4.350.
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-0.87185);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        // A plain difference over 0.53. With 5.222 predicted and 4.7 measured:
                        // −0.522 / 0.53 ≈ −0.98. A measurement equal to the LLN gives −1.645.
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/0.53);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    // Nothing is computed here for this band. A new Knudson is created when the
                    // branch runs, and its fVC receives the same patient and parameter. Whatever
                    // it writes lands on this parameter, and the name set after the switch follows
                    // it.
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.fVC(MIR_Patient,MIR_SpiroParameter);
                }
                break;
            case FEMALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    // Female coefficients 2.8181 and −2.704 in the same power form. For height
                    // 140: 2.8181 × 2.14613 − 2.704 = 3.3440, and 10^3.3440 / 1000 ≈ 2.208.
                    MIR_SpiroParameter.setPredictedValue((Math.pow(10,(1/Math.log(10))*2.8181*Math.log(MIR_Patient.getHeight())-2.704))/1000);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    // The raw estimate times 10^−0.0894 ≈ 0.8141, giving about 1.798 at height
                    // 140. As in the male branch, the ethnic correction is not applied to it.
                    MIR_SpiroParameter.setLlnValue(((Math.pow(10,(1/Math.log(10))*2.8181*Math.log(MIR_Patient.getHeight())-2.704-0.0894))/1000));
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        // Same construction as the male z-score, with 0.0894 in place of 0.0624 so
                        // that the denominator matches the LLN factor above.
                        MIR_SpiroParameter.setZScoreValue(((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())*1.645/(MIR_SpiroParameter.getPredictedValue()*(1-Math.pow(10, -0.0894)))));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // For height 165 and age 40: 7.491 − 2.825 − 0.844 = 3.822. The LLN line gives
                    // 3.822 − 0.662935 ≈ 3.159, where 0.662935 = 1.645 × 0.403, the z-score
                    // divisor.
                    MIR_SpiroParameter.setPredictedValue(((MIR_Patient.getHeight()*0.0454-2.825)-(MIR_Patient.getAge()*0.0211)));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-0.662935);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/0.403);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.fVC(MIR_Patient,MIR_SpiroParameter);
                }
                break;
        }
        // Runs after the switch whatever happened inside it. The name is set even when no gender
        // or age band matched, and it replaces any name a Knudson call may have written.
        MIR_SpiroParameter.setParameterName("FVC");
    }

    /**
     * FEV1 follows the fVC layout with its own coefficients: power form under 19, linear from 19
     * to 69, and Knudson from 70 to 99.
     */
    public void fEV1 (Patient MIR_Patient, SpiroParameter MIR_SpiroParameter) throws Exception {
        switch (MIR_Patient.getGender()){
            case MALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    // h^2.8729 · 10^−2.8652 / 1000. For height 150: 2.8729 × 2.17609 − 2.8652 =
                    // 3.3865, and 10^3.3865 / 1000 ≈ 2.435.
                    MIR_SpiroParameter.setPredictedValue((Math.pow(10,(1 / Math.log(10)) * 2.8729 * Math.log(MIR_Patient.getHeight()) - 2.8652)) / 1000);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter, MIR_Patient));
                    // The uncorrected estimate times 10^−0.076 ≈ 0.8395, about 2.044 at height
                    // 150. The same 0.076 appears in the z-score denominator, which keeps the two
                    // consistent.
                    MIR_SpiroParameter.setLlnValue(((Math.pow(10, (1 / Math.log(10)) * 2.8729 * Math.log(MIR_Patient.getHeight()) - 2.8652 - 0.076))/1000));
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) * 1.645) / (MIR_SpiroParameter.getPredictedValue() * (1 - Math.pow(10, -0.076)))));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // For height 175 and age 40: 8.7325 − 3.837 − 0.844 = 4.0515. The male adult
                    // branch of eLA solves this same equation for age.
                    MIR_SpiroParameter.setPredictedValue((MIR_Patient.getHeight()*0.0499-3.837)-(MIR_Patient.getAge()*0.0211));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    // 0.7238 = 1.645 × 0.44, the z-score divisor below. If the correction leaves
                    // 4.0515 unchanged, the LLN is about 3.328.
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-0.7238);

                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        // A measured 3.6 against 4.0515 gives (3.6 − 4.0515) / 0.44 ≈ −1.03.
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/0.44);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.fEV1(MIR_Patient, MIR_SpiroParameter);
                }
                break;
            case FEMALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    // Female power form: for height 140, 2.7413 × 2.14613 − 2.6056 = 3.2776, so
                    // 10^3.2776 / 1000 ≈ 1.895. The LLN line multiplies the raw value by
                    // 10^−0.0966 ≈ 0.8006, giving about 1.517.
                    MIR_SpiroParameter.setPredictedValue((Math.pow(10,(1/Math.log(10))*2.7413*Math.log(MIR_Patient.getHeight())-2.6056))/1000);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(((Math.pow(10,(1/Math.log(10))*2.7413*Math.log(MIR_Patient.getHeight())-2.6056-0.0966))/1000));
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue(((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue()) * 1.645)/(MIR_SpiroParameter.getPredictedValue()*(1-Math.pow(10, -0.0966))));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // For height 165 and age 40: 5.2305 − 1.232 − 1.0 = 2.9985. The LLN offset
                    // 0.505015 equals 1.645 × 0.307, the z divisor, giving about 2.494. The female
                    // adult branch of eLA inverts this equation.
                    MIR_SpiroParameter.setPredictedValue(((MIR_Patient.getHeight()*0.0317-1.232)-(MIR_Patient.getAge()*0.025)));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-0.505015);
                    if(MIR_SpiroParameter.getMeasuredValue()>0) {
                        // A measured 2.7 against 2.9985 gives (2.7 − 2.9985) / 0.307 ≈ −0.97.
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) / 0.307);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.fEV1(MIR_Patient,MIR_SpiroParameter);
                }
                break;
        }
        MIR_SpiroParameter.setParameterName("FEV1");
    }

    /**
     * PEF differs from the volume methods in two ways: the power-form result is not divided by
     * 1000, and the female under-19 branch reuses the male coefficients.
     */
    public void pEF (Patient MIR_Patient, SpiroParameter MIR_SpiroParameter) throws Exception {
        switch (MIR_Patient.getGender()){
            case MALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    // h^2.3422 · 10^−4.3722 with no division. For height 150: 2.3422 × 2.17609 −
                    // 4.3722 = 0.7246, so 10^0.7246 ≈ 5.30.
                    MIR_SpiroParameter.setPredictedValue(Math.pow(10, (1 / Math.log(10)) * 2.3422 * Math.log(MIR_Patient.getHeight()) - 4.3722));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    // The raw value times 10^−0.1434 ≈ 0.7187, about 3.81 at height 150.
                    MIR_SpiroParameter.setLlnValue(Math.pow(10, (1 / Math.log(10)) * 2.3422 * Math.log(MIR_Patient.getHeight()) - 4.3722 - 0.1434));
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        // The denominator uses 10^−0.1434 to match the LLN. A measured 4.5 against
                        // an unchanged 5.304 gives (−0.804 × 1.645) / (5.304 × 0.2813) ≈ −0.89.
                        MIR_SpiroParameter.setZScoreValue(((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) * 1.645) / (MIR_SpiroParameter.getPredictedValue() * (1 - Math.pow(10, -0.1434))));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // For height 175 and age 40: 16.5375 − 5.773 − 0.836 = 9.9285. The LLN offset
                    // 2.41815 is 1.645 × 1.47, the z divisor, giving about 7.51.
                    MIR_SpiroParameter.setPredictedValue((MIR_Patient.getHeight()*0.0945-5.773)-(MIR_Patient.getAge()*0.0209));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-2.41815);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        // A measured 8.5 against 9.9285 gives about −0.97.
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/1.47);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.pEF(MIR_Patient,MIR_SpiroParameter);
                }
                break;
            case FEMALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    // Uses the same coefficients as the male branch, so under 19 the PEF
                    // prediction depends on height alone, not on gender.
                    MIR_SpiroParameter.setPredictedValue((Math.pow(10, (1 / Math.log(10)) * 2.3422 * Math.log(MIR_Patient.getHeight()) - 4.3722)));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue((Math.pow(10, (1 / Math.log(10)) * 2.3422 * Math.log(MIR_Patient.getHeight()) - 4.3722 - 0.1434)));
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue(((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) * 1.645) / (MIR_SpiroParameter.getPredictedValue() * (1 - Math.pow(10, -0.1434))));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // Positive intercept 0.35. For height 165 and age 40: 7.392 + 0.35 − 1.216 =
                    // 6.526. The offset 1.7108 equals 1.645 × 1.04, so the LLN is about 4.815.
                    MIR_SpiroParameter.setPredictedValue((MIR_Patient.getHeight()*0.0448+0.35)-(MIR_Patient.getAge()*0.0304));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-1.7108);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        // A measured 5.5 against 6.526 gives (5.5 − 6.526) / 1.04 ≈ −0.99.
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/1.04);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.pEF(MIR_Patient,MIR_SpiroParameter);
                }
                break;
        }
        MIR_SpiroParameter.setParameterName("PEF");
    }

    /**
     * FEF75 uses one power-form equation for both genders under 19 and separate linear equations
     * for adult men and women.
     */
    public void fEF75 (Patient MIR_Patient, SpiroParameter MIR_SpiroParameter) throws Exception {
        switch (MIR_Patient.getGender()){
            case MALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    // For height 150: 2.2116 × 2.17609 − 4.5808 = 0.2318, so 10^0.2318 ≈ 1.705,
                    // not divided by 1000. The LLN factor 10^−0.1748 ≈ 0.6687 gives about 1.140.
                    MIR_SpiroParameter.setPredictedValue(Math.pow(10, (1 / Math.log(10)) * 2.2116 * Math.log(MIR_Patient.getHeight()) - 4.5808));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(Math.pow(10, (1 / Math.log(10)) * 2.2116 * Math.log(MIR_Patient.getHeight()) - 4.5808 - 0.1748));
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue(((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) * 1.645) / (MIR_SpiroParameter.getPredictedValue() * (1 - Math.pow(10, -0.1748))));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // For height 175 and age 40: 4.5675 − 1.34 − 1.04 = 2.1875.
                    MIR_SpiroParameter.setPredictedValue((MIR_Patient.getHeight()*0.0261-1.34)-(MIR_Patient.getAge()*0.026));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    // The offset literal is the floating-point product of 1.645 and 0.78, the z
                    // divisor below, and carries its binary rounding digits. With 2.1875
                    // predicted, the LLN is about 0.904.
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-1.2831000000000001);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        // A measured 1.8 against 2.1875 gives (1.8 − 2.1875) / 0.78 ≈ −0.50.
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/0.78);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.fEF75(MIR_Patient,MIR_SpiroParameter);
                }
                break;
            case FEMALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    // Identical to the male under-19 equation, LLN factor and z-score.
                    MIR_SpiroParameter.setPredictedValue(Math.pow(10, (1 / Math.log(10)) * 2.2116 * Math.log(MIR_Patient.getHeight()) - 4.5808));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(Math.pow(10, (1 / Math.log(10)) * 2.2116 * Math.log(MIR_Patient.getHeight()) - 4.5808 - 0.1748));
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue(((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) * 1.645) / (MIR_SpiroParameter.getPredictedValue() * (1 - Math.pow(10, -0.1748))));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // For height 165 and age 40: 1.7325 + 1.11 − 1.0 = 1.8425. The offset 1.13505
                    // = 1.645 × 0.69 gives an LLN of about 0.707.
                    MIR_SpiroParameter.setPredictedValue((MIR_Patient.getHeight()*0.0105+1.11-(MIR_Patient.getAge()*0.025)));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-1.13505);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/0.69);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.fEF75(MIR_Patient,MIR_SpiroParameter);
                }
                break;
        }
        MIR_SpiroParameter.setParameterName("FEF75");
    }

    /**
     * FEF25–75 keeps the FEF75 layout: one power form shared by both genders under 19, with
     * coefficients 2.3588 and 4.6651, and gender-specific adult lines.
     */
    public void fEF2575 (Patient MIR_Patient, SpiroParameter MIR_SpiroParameter) throws Exception {
        switch (MIR_Patient.getGender()){
            case MALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    // For height 150: 2.3588 × 2.17609 − 4.6651 = 0.4679, so about 2.937. The LLN
                    // factor 10^−0.1492 ≈ 0.7093 gives about 2.083.
                    MIR_SpiroParameter.setPredictedValue(Math.pow(10, (1 / Math.log(10)) * 2.3588 * Math.log(MIR_Patient.getHeight()) - 4.6651));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(Math.pow(10, (1 / Math.log(10)) * 2.3588 * Math.log(MIR_Patient.getHeight()) - 4.6651 - 0.1492));
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue(((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) * 1.645) / (MIR_SpiroParameter.getPredictedValue() * (1 - Math.pow(10, -0.1492))));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // For height 175 and age 40: 6.86 − 1.157 − 1.72 = 3.983.
                    MIR_SpiroParameter.setPredictedValue(MIR_Patient.getHeight()*0.0392-1.157-(MIR_Patient.getAge()*0.043));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    // With a z divisor of 1, the LLN offset is 1.645 itself, so 3.983 gives about
                    // 2.338.
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-1.645);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        // Dividing by 1 leaves the z-score equal to the raw difference; a measured
                        // 3.5 gives −0.483.
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/1);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.fEF2575(MIR_Patient,MIR_SpiroParameter);
                }
                break;
            case FEMALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    MIR_SpiroParameter.setPredictedValue(Math.pow(10, (1 / Math.log(10)) * 2.3588 * Math.log(MIR_Patient.getHeight()) - 4.6651));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(Math.pow(10, (1 / Math.log(10)) * 2.3588 * Math.log(MIR_Patient.getHeight()) - 4.6651 - 0.1492));
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue(((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) * 1.645) / (MIR_SpiroParameter.getPredictedValue() * (1 - Math.pow(10, -0.1492))));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // For height 165 and age 40: 3.795 + 1.1055 − 1.824 = 3.0765. The offset
                    // 1.1186 = 1.645 × 0.68 gives an LLN of about 1.958.
                    MIR_SpiroParameter.setPredictedValue(MIR_Patient.getHeight()*0.023+1.1055-(MIR_Patient.getAge()*0.0456));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-1.1186);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/0.68);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.fEF2575(MIR_Patient,MIR_SpiroParameter);
                }
                break;
        }
        MIR_SpiroParameter.setParameterName("FEF2575");
    }

    /**
     * The predicted ratio has its own equations; it is not the quotient of the FEV1 and FVC
     * predictions. Under 19 it depends only on height and is the same for both genders.
     */
    public void fEV1_FVC (Patient MIR_Patient, SpiroParameter MIR_SpiroParameter) throws Exception {
        switch (MIR_Patient.getGender()){
            case MALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    // For height 150: 90.6043 − 6.156 = 84.448.
                    MIR_SpiroParameter.setPredictedValue(90.6043-MIR_Patient.getHeight()*0.04104);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter, MIR_Patient));
                    // Rebuilt from the raw formula minus 9.08, so at height 150 the LLN is about
                    // 75.37, whatever correction was applied to the predicted value.
                    MIR_SpiroParameter.setLlnValue(90.6043-MIR_Patient.getHeight()*0.04104-9.08);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        // Multiplying by 1.645 / 9.08 puts a measurement 9.08 below the prediction
                        // at −1.645. With 84.448 predicted and 80 measured: −4.448 × 1.645 / 9.08
                        // ≈ −0.81.
                        MIR_SpiroParameter.setZScoreValue(((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())*1.645/9.08));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // The adult male ratio depends on age only. For age 40: 85.58 − 7.608 =
                    // 77.972. The offset 8.8172 = 1.645 × 5.36 gives an LLN of about 69.15.
                    MIR_SpiroParameter.setPredictedValue(85.58-(MIR_Patient.getAge()*0.1902));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-8.817200000000001);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        // A measured 70 against 77.972 gives (70 − 77.972) / 5.36 ≈ −1.49.
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/5.36);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.fEV1_FVC(MIR_Patient,MIR_SpiroParameter);
                }
                break;
            case FEMALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    MIR_SpiroParameter.setPredictedValue(90.6043-MIR_Patient.getHeight()*0.04104);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(90.6043-MIR_Patient.getHeight()*0.04104-9.08);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue(((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) * 1.645 / 9.08));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // The adult female ratio uses age and weight. Weight appears only here and in
                    // the matching FIV1/FIVC and FEV1/VC branches. For age 40 and weight 60: 94.88
                    // − 8.96 − 6.756 = 79.164. The offset 8.73495 is 1.645 × 5.31.
                    MIR_SpiroParameter.setPredictedValue(94.88-(MIR_Patient.getAge()*0.224)-(MIR_Patient.getWeight()*0.1126));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-8.73495);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        // A measured 75 against 79.164 gives (75 − 79.164) / 5.31 ≈ −0.78.
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/5.31);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.fEV1_FVC(MIR_Patient,MIR_SpiroParameter);
                }
                break;
        }
        // The stored name contains a slash, unlike the enum code FEV1FVC that selected this
        // method.
        MIR_SpiroParameter.setParameterName("FEV1/FVC");
    }

    /**
     * FEV6 uses exactly the FVC equations, LLN factors, offsets and z divisors in every band
     * computed here. Its predicted value therefore matches fVC for the same patient; only the
     * Knudson method called and the name differ.
     */
    public void fEV6 (Patient MIR_Patient, SpiroParameter MIR_SpiroParameter) throws Exception {
        switch (MIR_Patient.getGender()){
            case MALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    MIR_SpiroParameter.setPredictedValue((Math.pow(10, (1 / Math.log(10)) * 2.936 * Math.log(MIR_Patient.getHeight()) - 2.9236)) / 1000);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(((Math.pow(10, (1 / Math.log(10)) * 2.936 * Math.log(MIR_Patient.getHeight()) - 2.9236 - 0.0624)) / 1000));
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        // Identical to the fVC z-score, so FEV6 and FVC z-scores coincide for
                        // equal measured values in this band.
                        MIR_SpiroParameter.setZScoreValue((((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) * 1.645) / (MIR_SpiroParameter.getPredictedValue() * (1 - Math.pow(10, -0.0624)))));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    MIR_SpiroParameter.setPredictedValue((MIR_Patient.getHeight()*0.0678-6.055)-(MIR_Patient.getAge()*0.0147));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-0.87185);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/0.53);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.fEV6(MIR_Patient,MIR_SpiroParameter);
                }
                break;
            case FEMALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    MIR_SpiroParameter.setPredictedValue((Math.pow(10, (1 / Math.log(10)) * 2.8181 * Math.log(MIR_Patient.getHeight()) - 2.704)) / 1000);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(((Math.pow(10, (1 / Math.log(10)) * 2.8181 * Math.log(MIR_Patient.getHeight()) - 2.704 - 0.0894)) / 1000));
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) * 1.645) / (MIR_SpiroParameter.getPredictedValue() * (1 - Math.pow(10, -0.0894)))));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    MIR_SpiroParameter.setPredictedValue(MIR_Patient.getHeight()*0.0454-2.825-(MIR_Patient.getAge()*0.0211));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-0.662935);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/0.403);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.fEV6(MIR_Patient,MIR_SpiroParameter);
                }
                break;
        }
        MIR_SpiroParameter.setParameterName("FEV6");
    }

    /**
     * FEV3 uses linear equations in every band computed here, including under 19, where age enters
     * with a positive coefficient.
     */
    public void fEV3 (Patient MIR_Patient, SpiroParameter MIR_SpiroParameter) throws Exception {
        switch (MIR_Patient.getGender()){
            case MALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    // For age 12 and height 150: 0.792 + 7.7955 − 5.531 = 3.0565. The LLN offset
                    // below, 0.968905 = 1.645 × 0.589 with floating-point digits, gives about
                    // 2.088.
                    MIR_SpiroParameter.setPredictedValue((MIR_Patient.getAge()*0.066+MIR_Patient.getHeight()*0.05197-5.531));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter, MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-0.9689049999999999);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        // Unlike most under-19 z-scores in this class, this is a plain difference
                        // over 0.589. A measured 2.8 against 3.0565 gives about −0.44.
                        MIR_SpiroParameter.setZScoreValue(((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) / 0.589));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // For height 175 and age 40: 9.3625 − 1.084 − 3.512 = 4.7665. The offset
                    // 0.965615 = 1.645 × 0.587 gives an LLN of about 3.801.
                    MIR_SpiroParameter.setPredictedValue(((MIR_Patient.getHeight()*0.0535-(MIR_Patient.getAge()*0.0271))-3.512));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-0.965615);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        // A measured 4.2 against 4.7665 gives (4.2 − 4.7665) / 0.587 ≈ −0.97.
                        MIR_SpiroParameter.setZScoreValue(((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue()) / 0.587));
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.fEV3(MIR_Patient, MIR_SpiroParameter);
                }
                break;
            case FEMALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    // For age 12 and height 150: 1.032 + 4.95 − 3.417 = 2.565. The offset 0.83895
                    // = 1.645 × 0.51 gives an LLN of about 1.726.
                    MIR_SpiroParameter.setPredictedValue((MIR_Patient.getAge()*0.086+MIR_Patient.getHeight()*0.033-3.417));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-0.83895);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue())) / 0.51));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // For height 165 and age 40: 7.293 − 1.028 − 2.745 = 3.52. The offset 0.5922 =
                    // 1.645 × 0.36 gives an LLN of about 2.928.
                    MIR_SpiroParameter.setPredictedValue(((MIR_Patient.getHeight()*0.0442-(MIR_Patient.getAge()*0.0257))-2.745));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-0.5922);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())) / 0.36));
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.fEV3(MIR_Patient, MIR_SpiroParameter);
                }
                break;
        }
        MIR_SpiroParameter.setParameterName("FEV3");
    }

    /**
     * Divides the FEV1 prediction by the FEV6 prediction and multiplies by 100, passing each
     * operand through the inherited round with 2 first. No LLN or z-score is written in the bands
     * computed here, so those keep their previous values.
     */
    public void fEV1_FEV6 (Patient MIR_Patient, SpiroParameter MIR_SpiroParameter) throws Exception {
        switch (MIR_Patient.getGender()){
            case MALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    // The numerator is the male under-19 FEV1 power form and the denominator the
                    // male under-19 FEV6 one, both divided by 1000. Before rounding, at height
                    // 150: 2.435 / 2.920 × 100 ≈ 83.4.
                    MIR_SpiroParameter.setPredictedValue((round(Math.pow(10, (1/Math.log(10))*2.8729*Math.log(MIR_Patient.getHeight())-2.8652)/1000,2) / round(Math.pow(10,(-2.9236 + (1/Math.log(10)) * 2.936 * Math.log(MIR_Patient.getHeight())))/1000,2)) * 100);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // Adult male FEV1 over adult male FEV6, both linear. Before rounding, for
                    // height 175 and age 40: 4.0515 / 5.222 × 100 ≈ 77.6.
                    MIR_SpiroParameter.setPredictedValue((round(MIR_Patient.getHeight()*0.0499-3.837 - (MIR_Patient.getAge()*0.0211),2) / round((MIR_Patient.getHeight()* 0.0678 - 6.055 - (MIR_Patient.getAge()*0.0147)), 2))* 100);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    // Knudson supplies the ratio for ages 70 to 99, together with whatever else it
                    // writes on the parameter.
                    MIR_Knudson.fEV1_FEV6(MIR_Patient, MIR_SpiroParameter);
                }
                break;
            case FEMALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    // Female under-19 FEV1 over female FEV6 power forms. Before rounding, at
                    // height 140: 1.895 / 2.208 × 100 ≈ 85.8.
                    MIR_SpiroParameter.setPredictedValue((round(Math.pow(10, (1/Math.log(10))*2.7413*Math.log(MIR_Patient.getHeight())-2.6056)/1000, 2) / round(Math.pow(10,(-2.704+(1/Math.log(10))*2.8181*Math.log(MIR_Patient.getHeight())))/1000, 2)) * 100);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // Before rounding, for height 165 and age 40: 2.9985 / 3.822 × 100 ≈ 78.5.
                    MIR_SpiroParameter.setPredictedValue((round(MIR_Patient.getHeight()* 0.0317-1.232 - (MIR_Patient.getAge()*0.025),2) / round((MIR_Patient.getHeight()*0.0454 - 2.825 - (MIR_Patient.getAge()*0.0211)),2))*100);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.fEV1_FEV6(MIR_Patient, MIR_SpiroParameter);
                }
                break;
        }
        MIR_SpiroParameter.setParameterName("FEV1/FEV6");
    }

    /**
     * FEF25 keeps the shared under-19 power form, with coefficients 2.1541 and 4.0164 for both
     * genders, and gender-specific adult lines.
     */
    public void fEF25 (Patient MIR_Patient, SpiroParameter MIR_SpiroParameter) throws Exception {
        switch (MIR_Patient.getGender()){
            case MALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    // For height 150: 2.1541 × 2.17609 − 4.0164 = 0.6711, so about 4.69. The LLN
                    // factor 10^−0.1408 ≈ 0.7232 gives about 3.39.
                    MIR_SpiroParameter.setPredictedValue(Math.pow(10, (1 / Math.log(10)) * 2.1541 * Math.log(MIR_Patient.getHeight()) - 4.0164));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(Math.pow(10, (1 / Math.log(10)) * 2.1541 * Math.log(MIR_Patient.getHeight()) - 4.0164 - 0.1408));
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue(((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) * 1.645) / (MIR_SpiroParameter.getPredictedValue() * (1 - Math.pow(10, -0.1408))));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // For height 175 and age 40: 9.555 − 0.47 − 1.16 = 7.925. The offset 2.81295 =
                    // 1.645 × 1.71 gives an LLN of about 5.112.
                    MIR_SpiroParameter.setPredictedValue((MIR_Patient.getHeight()*0.0546-0.47)-(MIR_Patient.getAge()*0.029));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-2.81295);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/1.71);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.fEF25(MIR_Patient,MIR_SpiroParameter);
                }
                break;
            case FEMALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    MIR_SpiroParameter.setPredictedValue(Math.pow(10, (1 / Math.log(10)) * 2.1541 * Math.log(MIR_Patient.getHeight()) - 4.0164));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(Math.pow(10, (1 / Math.log(10)) * 2.1541 * Math.log(MIR_Patient.getHeight()) - 4.0164 - 0.1408));
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue(((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) * 1.645) / (MIR_SpiroParameter.getPredictedValue() * (1 - Math.pow(10, -0.1408))));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // For height 165 and age 40: 5.313 + 1.6 − 1.0 = 5.913. The offset literal is
                    // 1.645 × 1.35 with floating-point digits, giving an LLN of about 3.692.
                    MIR_SpiroParameter.setPredictedValue(MIR_Patient.getHeight()*0.0322+1.6-(MIR_Patient.getAge()*0.025));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-2.2207500000000002);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/1.35);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.fEF25(MIR_Patient,MIR_SpiroParameter);
                }
                break;
        }
        MIR_SpiroParameter.setParameterName("FEF25");
    }

    /**
     * FEF50 repeats the FEF25 layout with its own under-19 exponents, 2.1771 and 4.2168, shared by
     * both genders.
     */
    public void fEF50 (Patient MIR_Patient, SpiroParameter MIR_SpiroParameter) throws Exception {
        switch (MIR_Patient.getGender()){
            case MALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    // For height 150: 2.1771 × 2.17609 − 4.2168 = 0.5208, about 3.317. The LLN
                    // factor 10^−0.1378 ≈ 0.7282 gives about 2.416.
                    MIR_SpiroParameter.setPredictedValue(Math.pow(10, (1 / Math.log(10)) * 2.1771 * Math.log(MIR_Patient.getHeight()) - 4.2168));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(Math.pow(10, (1 / Math.log(10)) * 2.1771 * Math.log(MIR_Patient.getHeight()) - 4.2168 - 0.1378));
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue(((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) * 1.645) / (MIR_SpiroParameter.getPredictedValue() * (1 - Math.pow(10, -0.1378))));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // For height 175 and age 40: 9.0475 − 2.4 − 1.588 = 5.0595. The LLN line
                    // subtracts 2.1385, leaving about 2.921.
                    MIR_SpiroParameter.setPredictedValue((MIR_Patient.getHeight()*0.0517-2.4)-(MIR_Patient.getAge()*0.0397));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-2.1385);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        // Divides by 1.34; a measured 4.5 against 5.0595 gives about −0.42.
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/1.34);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.fEF50(MIR_Patient,MIR_SpiroParameter);
                }
                break;
            case FEMALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    MIR_SpiroParameter.setPredictedValue(Math.pow(10, (1 / Math.log(10)) * 2.1771 * Math.log(MIR_Patient.getHeight()) - 4.2168));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(Math.pow(10, (1 / Math.log(10)) * 2.1771 * Math.log(MIR_Patient.getHeight()) - 4.2168 - 0.1378));
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue(((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) * 1.645) / (MIR_SpiroParameter.getPredictedValue() * (1 - Math.pow(10, -0.1378))));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // For height 165 and age 40: 3.993 + 1.615 − 1.672 = 3.936. The offset
                    // 1.521625 = 1.645 × 0.925 gives an LLN of about 2.414.
                    MIR_SpiroParameter.setPredictedValue(MIR_Patient.getHeight()*0.0242+1.615-(MIR_Patient.getAge()*0.0418));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-1.521625);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/0.925);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.fEF50(MIR_Patient,MIR_SpiroParameter);
                }
                break;
        }
        MIR_SpiroParameter.setParameterName("FEF50");
    }

    /**
     * FIVC reuses the FVC coefficients, LLN factors and divisors in every band handled locally, so
     * below 70 a patient gets the same predicted FIVC as FVC.
     */
    public void fIVC (Patient MIR_Patient, SpiroParameter MIR_SpiroParameter) throws Exception {
        switch (MIR_Patient.getGender()){
            case MALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    MIR_SpiroParameter.setPredictedValue((Math.pow(10, (1/Math.log(10))*2.936*Math.log(MIR_Patient.getHeight())-2.9236))/1000);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(((Math.pow(10, (1/Math.log(10))*2.936*Math.log(MIR_Patient.getHeight())-2.9236-0.0624))/1000));
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) * 1.645) / (MIR_SpiroParameter.getPredictedValue() * (1-Math.pow(10, -0.0624)))));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    MIR_SpiroParameter.setPredictedValue((MIR_Patient.getHeight()*0.0678-6.055)-(MIR_Patient.getAge()*0.0147));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-0.87185);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/0.53);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.fIVC(MIR_Patient,MIR_SpiroParameter);
                }
                break;
            case FEMALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    MIR_SpiroParameter.setPredictedValue((Math.pow(10, (1/Math.log(10))*2.8181*Math.log(MIR_Patient.getHeight())-2.704))/1000);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(((Math.pow(10, (1/Math.log(10))*2.8181*Math.log(MIR_Patient.getHeight())-2.704-0.0894))/1000));
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) * 1.645) / (MIR_SpiroParameter.getPredictedValue() * (1 - Math.pow(10, -0.0894)))));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    MIR_SpiroParameter.setPredictedValue(MIR_Patient.getHeight()*0.0454-2.825-(MIR_Patient.getAge()*0.0211));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-0.662935);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/0.403);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.fIVC(MIR_Patient,MIR_SpiroParameter);
                }
                break;
        }
        MIR_SpiroParameter.setParameterName("FIVC");
    }

    /**
     * FIV1 reuses the FEV1 equations, LLN factors and z divisors for all ages below 70.
     */
    public void fIV1 (Patient MIR_Patient, SpiroParameter MIR_SpiroParameter) throws Exception {
        switch (MIR_Patient.getGender()){
            case MALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    MIR_SpiroParameter.setPredictedValue(Math.pow(10, (1/Math.log(10))*2.8729*Math.log(MIR_Patient.getHeight())-2.8652)/1000);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(((Math.pow(10, (1/Math.log(10))*2.8729*Math.log(MIR_Patient.getHeight())-2.8652-0.076))/1000));
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) * 1.645) / (MIR_SpiroParameter.getPredictedValue() * (1-Math.pow(10, -0.076)))));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    MIR_SpiroParameter.setPredictedValue((MIR_Patient.getHeight()*0.0499-3.837)-(MIR_Patient.getAge()*0.0211));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-0.7238);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/0.44);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.fIV1(MIR_Patient,MIR_SpiroParameter);
                }
                break;
            case FEMALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    MIR_SpiroParameter.setPredictedValue(Math.pow(10, (1/Math.log(10))*2.7413*Math.log(MIR_Patient.getHeight())-2.6056)/1000);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(((Math.pow(10, (1/Math.log(10))*2.7413*Math.log(MIR_Patient.getHeight())-2.6056-0.0966))/1000));
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) * 1.645) / (MIR_SpiroParameter.getPredictedValue() * (1 - Math.pow(10, -0.0966)))));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    MIR_SpiroParameter.setPredictedValue(MIR_Patient.getHeight()*0.0317-1.232-(MIR_Patient.getAge()*0.025));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-0.505015);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/0.307);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.fIV1(MIR_Patient,MIR_SpiroParameter);
                }
                break;
        }
        MIR_SpiroParameter.setParameterName("FIV1");
    }

    /**
     * FIV1/FIVC uses the same predicted-value equations as fEV1_FVC: height only under 19, age
     * only for adult men, and age plus weight for adult women.
     */
    public void fIV1_FIVC (Patient MIR_Patient, SpiroParameter MIR_SpiroParameter) throws Exception {
        switch (MIR_Patient.getGender()){
            case MALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    MIR_SpiroParameter.setPredictedValue(90.6043-MIR_Patient.getHeight()*0.04104);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    // Taken from the corrected predicted value minus 9.08, whereas fEV1_FVC
                    // rebuilds its under-19 LLN from the raw formula. The two give equal LLNs only
                    // when the correction returns its input unchanged.
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-9.08);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue(((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())*1.645/9.08));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    MIR_SpiroParameter.setPredictedValue(85.58-(MIR_Patient.getAge()*0.1902));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-8.817200000000001);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/5.36);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.fIV1_FIVC(MIR_Patient,MIR_SpiroParameter);
                }
                break;
            case FEMALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    MIR_SpiroParameter.setPredictedValue(90.6043-MIR_Patient.getHeight()*0.04104);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-9.08);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue(((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) * 1.645 / 9.08));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // For age 40 and weight 60: 94.88 − 8.96 − 6.756 = 79.164, and the LLN is
                    // about 70.43.
                    MIR_SpiroParameter.setPredictedValue(94.88-(MIR_Patient.getAge()*0.224)-(MIR_Patient.getWeight()*0.1126));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-8.73495);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue(((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/5.31));
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.fIV1_FIVC(MIR_Patient,MIR_SpiroParameter);
                }
                break;
        }
        MIR_SpiroParameter.setParameterName("FIV1/FIVC");
    }

    /**
     * PIF uses exactly the PEF equations, offsets and divisors, including the gender-shared
     * under-19 power form.
     */
    public void pIF (Patient MIR_Patient, SpiroParameter MIR_SpiroParameter) throws Exception {
        switch (MIR_Patient.getGender()){
            case MALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    MIR_SpiroParameter.setPredictedValue(Math.pow(10, (1 / Math.log(10)) * 2.3422 * Math.log(MIR_Patient.getHeight()) - 4.3722));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(Math.pow(10, (1 / Math.log(10)) * 2.3422 * Math.log(MIR_Patient.getHeight()) - 4.3722 - 0.1434));
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue(((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) * 1.645) / (MIR_SpiroParameter.getPredictedValue() * (1 - Math.pow(10, -0.1434))));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    MIR_SpiroParameter.setPredictedValue((MIR_Patient.getHeight()*0.0945-5.773)-(MIR_Patient.getAge()*0.0209));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-2.41815);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/1.47);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.pIF(MIR_Patient,MIR_SpiroParameter);
                }
                break;
            case FEMALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    MIR_SpiroParameter.setPredictedValue(Math.pow(10, (1 / Math.log(10)) * 2.3422 * Math.log(MIR_Patient.getHeight()) - 4.3722));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(Math.pow(10, (1 / Math.log(10)) * 2.3422 * Math.log(MIR_Patient.getHeight()) - 4.3722 - 0.1434));
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue(((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) * 1.645) / (MIR_SpiroParameter.getPredictedValue() * (1 - Math.pow(10, -0.1434))));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    MIR_SpiroParameter.setPredictedValue(MIR_Patient.getHeight()*0.0448+0.35-(MIR_Patient.getAge()*0.0304));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-1.7108);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/1.04);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.pIF(MIR_Patient,MIR_SpiroParameter);
                }
                break;
        }
        MIR_SpiroParameter.setParameterName("PIF");
    }

    /**
     * Under 19 the prediction is the FEV1 power form over the VC power form, each passed through
     * round with 2, and no LLN or z-score is written. Adults use the FEV1/FVC adult equations,
     * together with their LLN and z-score.
     */
    public void fEV1_VC (Patient MIR_Patient, SpiroParameter MIR_SpiroParameter) throws Exception {
        switch (MIR_Patient.getGender()){
            case MALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    // Here ×100 sits inside the numerator's round, applied to FEV1 / 1000, while
                    // the female branch multiplies the whole quotient by 100 after dividing.
                    // Before rounding, at height 150: 243.5 / 2.968 ≈ 82.0, where 2.968 comes from
                    // 2.7799 × 2.17609 − 2.5768 = 3.4725.
                    MIR_SpiroParameter.setPredictedValue((round(Math.pow(10, (1/Math.log(10))*2.8729*Math.log(MIR_Patient.getHeight())-2.8652)*100/1000,2) / round(Math.pow(10, (1/Math.log(10))*2.7799*Math.log(MIR_Patient.getHeight())-2.5768)/1000,2)));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // The same age-only equation as the adult male FEV1/FVC ratio, so both
                    // parameters predict 77.972 at age 40.
                    MIR_SpiroParameter.setPredictedValue(85.58-(MIR_Patient.getAge()*0.1902));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-8.817200000000001);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/5.36);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.fEV1_VC(MIR_Patient,MIR_SpiroParameter);
                }
                break;
            case FEMALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    // The denominator is the female under-19 VC power form. Before rounding, at
                    // height 140: 1.895 / 2.293 × 100 ≈ 82.6.
                    MIR_SpiroParameter.setPredictedValue(round(Math.pow(10, (1/Math.log(10))*2.7413*Math.log(MIR_Patient.getHeight())-2.6056)/1000, 2) / round(Math.pow(10,(1/Math.log(10))*2.6361* Math.log(MIR_Patient.getHeight())-2.297)/1000, 2)*100);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    MIR_SpiroParameter.setPredictedValue(94.88-(MIR_Patient.getAge()*0.224)-(MIR_Patient.getWeight()*0.1126));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-8.73495);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue(((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/5.31));
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.fEV1_VC(MIR_Patient,MIR_SpiroParameter);
                }
                break;
        }
        MIR_SpiroParameter.setParameterName("FEV1/VC");
    }

    /**
     * Divides the FEV3 prediction by the FVC prediction and multiplies by 100. There is no
     * rounding step, and no LLN or z-score is written in the bands computed here.
     */
    public void fEV3_FVC (Patient MIR_Patient, SpiroParameter MIR_SpiroParameter) throws Exception {
        switch (MIR_Patient.getGender()){
            case MALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    // Linear male under-19 FEV3 over the male FVC power form divided by 1000. For
                    // age 8 and height 130: (0.528 + 6.7561 − 5.531) / 1.919 × 100 ≈ 91.4.
                    MIR_SpiroParameter.setPredictedValue(((MIR_Patient.getAge()*0.066+MIR_Patient.getHeight()*0.05197-5.531)/(Math.pow(10, (1/Math.log(10))*2.936*Math.log(MIR_Patient.getHeight())-2.9236)/1000))*100);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // For height 175 and age 40: 4.7665 / 5.222 × 100 ≈ 91.3.
                    MIR_SpiroParameter.setPredictedValue(((MIR_Patient.getHeight()*0.0535-(MIR_Patient.getAge()*0.0271))-3.512)/(MIR_Patient.getHeight()*0.0678-6.055-(MIR_Patient.getAge()*0.0147))*100);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.fEV3_FVC(MIR_Patient,MIR_SpiroParameter);
                }
                break;
            case FEMALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    // The female version: linear under-19 FEV3 over the female FVC power form,
                    // times 100.
                    MIR_SpiroParameter.setPredictedValue(((MIR_Patient.getAge()*0.086+MIR_Patient.getHeight()*0.033-3.417)/(Math.pow(10, (1/Math.log(10))*2.8181*Math.log(MIR_Patient.getHeight())-2.704)/1000))*100);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // For height 165 and age 40: 3.52 / 3.822 × 100 ≈ 92.1.
                    MIR_SpiroParameter.setPredictedValue(((MIR_Patient.getHeight()*0.0442-(MIR_Patient.getAge()*0.0257))-2.745)/(MIR_Patient.getHeight()*0.0454-2.825-(MIR_Patient.getAge()*0.0211))*100);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.fEV3_FVC(MIR_Patient,MIR_SpiroParameter);
                }
                break;
        }
        MIR_SpiroParameter.setParameterName("FEV3/FVC");
    }

    /**
     * EVC uses the VC power forms under 19, with coefficients 2.7799 and 2.5768 for males and
     * 2.6361 and 2.297 for females, and the FVC linear equations for adults.
     */
    public void eVC (Patient MIR_Patient, SpiroParameter MIR_SpiroParameter) throws Exception {
        switch (MIR_Patient.getGender()){
            case MALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    // For height 150: 2.7799 × 2.17609 − 2.5768 = 3.4725, about 2.968 after
                    // dividing by 1000. The LLN factor 10^−0.0588 ≈ 0.8734 gives about 2.593.
                    MIR_SpiroParameter.setPredictedValue(Math.pow(10, (1 / Math.log(10)) * 2.7799 * Math.log(MIR_Patient.getHeight()) - 2.5768) / 1000);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(Math.pow(10, (1 / Math.log(10)) * 2.7799 * Math.log(MIR_Patient.getHeight()) - 2.5768 - 0.0588) / 1000);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue(((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) * 1.645) / (MIR_SpiroParameter.getPredictedValue() * (1 - Math.pow(10, -0.0588))));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // Adult male EVC equals the adult male FVC equation: 5.222 for height 175 and
                    // age 40.
                    MIR_SpiroParameter.setPredictedValue(MIR_Patient.getHeight()*0.0678-6.055-(MIR_Patient.getAge()*0.0147));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-0.87185);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/0.53);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.eVC(MIR_Patient,MIR_SpiroParameter);
                }
                break;
            case FEMALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    // For height 140: 2.6361 × 2.14613 − 2.297 = 3.3604, about 2.293. The LLN
                    // factor 10^−0.083 ≈ 0.8260 gives about 1.894.
                    MIR_SpiroParameter.setPredictedValue((Math.pow(10, (1/Math.log(10))*2.6361*Math.log(MIR_Patient.getHeight())-2.297))/1000);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(((Math.pow(10, (1/Math.log(10))*2.6361*Math.log(MIR_Patient.getHeight())-2.297-0.083))/1000));
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) * 1.645) / (MIR_SpiroParameter.getPredictedValue() * (1 - Math.pow(10, -0.083)))));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    MIR_SpiroParameter.setPredictedValue(MIR_Patient.getHeight()*0.0454-2.825-(MIR_Patient.getAge()*0.0211));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-0.662935);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/0.403);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.eVC(MIR_Patient,MIR_SpiroParameter);
                }
                break;
        }
        MIR_SpiroParameter.setParameterName("EVC");
    }

    /**
     * IVC is computed exactly as EVC and VC in every band handled here.
     */
    public void iVC (Patient MIR_Patient, SpiroParameter MIR_SpiroParameter) throws Exception {
        switch (MIR_Patient.getGender()){
            case MALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    MIR_SpiroParameter.setPredictedValue(Math.pow(10, (1 / Math.log(10)) * 2.7799 * Math.log(MIR_Patient.getHeight()) - 2.5768) / 1000);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(Math.pow(10, (1 / Math.log(10)) * 2.7799 * Math.log(MIR_Patient.getHeight()) - 2.5768 - 0.0588)/1000);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue(((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) * 1.645) / (MIR_SpiroParameter.getPredictedValue() * (1 - Math.pow(10, -0.0588))));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    MIR_SpiroParameter.setPredictedValue(MIR_Patient.getHeight()*0.0678-6.055-(MIR_Patient.getAge()*0.0147));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-0.87185);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/0.53);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.iVC(MIR_Patient,MIR_SpiroParameter);
                }
                break;
            case FEMALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    MIR_SpiroParameter.setPredictedValue((Math.pow(10, (1/Math.log(10))*2.6361*Math.log(MIR_Patient.getHeight())-2.297))/1000);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(((Math.pow(10, (1/Math.log(10))*2.6361*Math.log(MIR_Patient.getHeight())-2.297-0.083))/1000));
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) * 1.645) / (MIR_SpiroParameter.getPredictedValue() * (1 - Math.pow(10, -0.083)))));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    MIR_SpiroParameter.setPredictedValue(MIR_Patient.getHeight()*0.0454-2.825-(MIR_Patient.getAge()*0.0211));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-0.662935);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/0.403);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.iVC(MIR_Patient,MIR_SpiroParameter);
                }
                break;
        }
        MIR_SpiroParameter.setParameterName("IVC");
    }

    /**
     * IC is computed as a vital-capacity prediction minus a reserve term in height and age. No LLN
     * or z-score is written in the bands handled here.
     */
    public void iC (Patient MIR_Patient, SpiroParameter MIR_SpiroParameter) throws Exception {
        switch (MIR_Patient.getGender()){
            case MALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    // The male under-19 VC power form minus a linear term. For height 150 and age
                    // 12: 2.968 − (3.84 − 2.45 − 0.1404) ≈ 1.718.
                    MIR_SpiroParameter.setPredictedValue(Math.pow(10, (1/Math.log(10))*2.7799*Math.log(MIR_Patient.getHeight())-2.5768)/1000-(MIR_Patient.getHeight()*0.0256- 2.450-(MIR_Patient.getAge()*0.0117)));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // The adult male VC equation with the adult male eRV equation subtracted and
                    // written out: the −0.14, −0.01028·h and +0.013·age terms are that ERV
                    // negated. For height 175 and age 40: 5.222 − 1.419 = 3.803.
                    MIR_SpiroParameter.setPredictedValue(MIR_Patient.getHeight()*0.0678- 6.055-(MIR_Patient.getAge()*0.0147)-0.14-MIR_Patient.getHeight()*0.01028+MIR_Patient.getAge()*0.013);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.iC(MIR_Patient,MIR_SpiroParameter);
                }
                break;
            case FEMALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    // For height 140 and age 10: 2.293 − (2.2848 − 0.761 − 0.17) ≈ 0.939.
                    MIR_SpiroParameter.setPredictedValue((Math.pow(10, (1/Math.log(10))*2.6361*Math.log(MIR_Patient.getHeight())-2.297))/1000-(MIR_Patient.getHeight()*0.01632-0.761-(MIR_Patient.getAge()*0.017)));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // Adult female VC minus the adult female ERV of eRV, expanded. For height 165
                    // and age 40: 3.822 − 1.1062 ≈ 2.716.
                    MIR_SpiroParameter.setPredictedValue(MIR_Patient.getHeight()*0.0454-2.825-(MIR_Patient.getAge()*0.0211)-1.000-MIR_Patient.getHeight()*0.00428+MIR_Patient.getAge()*0.015);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.iC(MIR_Patient,MIR_SpiroParameter);
                }
                break;
        }
        MIR_SpiroParameter.setParameterName("IC");
    }

    /**
     * VC is the reference vital capacity that eVC and iVC repeat, and that iC starts from before
     * subtracting the reserve term.
     */
    public void vC (Patient MIR_Patient, SpiroParameter MIR_SpiroParameter) throws Exception {
        switch (MIR_Patient.getGender()){
            case MALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    // Under 19, VC has its own power form rather than the FVC one: 2.968 at height
                    // 150, against 2.920 for FVC.
                    MIR_SpiroParameter.setPredictedValue((Math.pow(10, (1/Math.log(10))*2.7799*Math.log(MIR_Patient.getHeight())-2.5768))/1000);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(((Math.pow(10, (1/Math.log(10))*2.7799*Math.log(MIR_Patient.getHeight())-2.5768-0.0588))/1000));
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) * 1.645) / (MIR_SpiroParameter.getPredictedValue() * (1 - Math.pow(10, -0.0588)))));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // Adults share the FVC linear equation, with its 0.87185 offset and 0.53
                    // divisor.
                    MIR_SpiroParameter.setPredictedValue(MIR_Patient.getHeight()*0.0678-6.055-(MIR_Patient.getAge()*0.0147));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-0.87185);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/0.53);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.vC(MIR_Patient,MIR_SpiroParameter);
                }
                break;
            case FEMALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    // For height 140 this gives about 2.293, against 2.208 for the female FVC.
                    MIR_SpiroParameter.setPredictedValue((Math.pow(10, (1/Math.log(10))*2.6361*Math.log(MIR_Patient.getHeight())-2.297))/1000);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(((Math.pow(10, (1/Math.log(10))*2.6361*Math.log(MIR_Patient.getHeight())-2.297-0.083))/1000));
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) * 1.645) / (MIR_SpiroParameter.getPredictedValue() * (1 - Math.pow(10, -0.083)))));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    MIR_SpiroParameter.setPredictedValue(MIR_Patient.getHeight()*0.0454-2.825-(MIR_Patient.getAge()*0.0211));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-0.662935);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/0.403);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.vC(MIR_Patient,MIR_SpiroParameter);
                }
                break;
        }
        MIR_SpiroParameter.setParameterName("VC");
    }

    /**
     * ERV is computed here only for ages 19 to 69, and that adult branch writes no LLN or z-score.
     */
    public void eRV (Patient MIR_Patient, SpiroParameter MIR_SpiroParameter) throws Exception {
        switch (MIR_Patient.getGender()){
            case MALE:
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70) {
                    // For height 175 and age 40: 1.799 + 0.140 − 0.52 = 1.419, the same term iC
                    // subtracts from VC.
                    MIR_SpiroParameter.setPredictedValue(MIR_Patient.getHeight() * 0.01028 + 0.140 - (MIR_Patient.getAge() * 0.013));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter, MIR_Patient));
                }
                else{
                    // Unlike most methods in this class, the else branch also sends under-19
                    // patients, and any age below 0 or above 99, to Knudson, so those ERV values
                    // come entirely from that class.
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.eRV(MIR_Patient,MIR_SpiroParameter);
                }
                break;
            case FEMALE:
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // For height 165 and age 40: 0.7062 + 1.000 − 0.6 = 1.1062.
                    MIR_SpiroParameter.setPredictedValue(MIR_Patient.getHeight()*0.00428+1.000-(MIR_Patient.getAge()*0.015));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                }
                else{
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.eRV(MIR_Patient,MIR_SpiroParameter);
                }
                break;
        }
        MIR_SpiroParameter.setParameterName("ERV");
    }

    /**
     * An if / else-if / else chain, so exactly one branch runs for each gender: under 19, 19 to
     * 69, or Knudson for everything else, which includes negative ages and ages above 99.
     */
    public void mVV (Patient MIR_Patient, SpiroParameter MIR_SpiroParameter) throws Exception {
        switch (MIR_Patient.getGender()){
            case MALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    // Height only, and shared by both genders: height 150 gives 225 − 134 = 91. No
                    // LLN or z-score is written.
                    MIR_SpiroParameter.setPredictedValue(1.50*MIR_Patient.getHeight()-134);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));

                }
                //Adults
                else if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // For height 175 and age 40: 208.705 − 37.948 − 32.648 ≈ 138.1.
                    MIR_SpiroParameter.setPredictedValue(1.1926*MIR_Patient.getHeight()-37.948-(0.81621*MIR_Patient.getAge()));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                }
                else{
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.mVV(MIR_Patient,MIR_SpiroParameter);
                }
                break;
            case FEMALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    MIR_SpiroParameter.setPredictedValue(1.50*MIR_Patient.getHeight()-134);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));

                }
                //Adults
                else if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // For height 165 and age 40: 138.910 − 4.869 − 27.401 ≈ 106.6.
                    MIR_SpiroParameter.setPredictedValue(0.84188*MIR_Patient.getHeight()-4.869-(0.68503*MIR_Patient.getAge()));
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                }
                else{
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.mVV(MIR_Patient,MIR_SpiroParameter);
                }
                break;
        }
        MIR_SpiroParameter.setParameterName("MVV");
    }

    /**
     * PEF60, reached through the PEF_Lm code, is the PEF prediction multiplied by 60. The adult
     * offsets and z divisors are scaled by 60 as well.
     */
    public void pEF60 (Patient MIR_Patient, SpiroParameter MIR_SpiroParameter) throws Exception {
        switch (MIR_Patient.getGender()){
            case MALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    // At height 150: 5.304 × 60 ≈ 318.2, and the LLN line gives 3.812 × 60 ≈
                    // 228.7. The z-score ratio below is unchanged by the 60, because the factor
                    // appears in both the difference and the denominator.
                    MIR_SpiroParameter.setPredictedValue((Math.pow(10, (1 / Math.log(10)) * 2.3422 * Math.log(MIR_Patient.getHeight()) - 4.3722))*60);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue((Math.pow(10, (1 / Math.log(10)) * 2.3422 * Math.log(MIR_Patient.getHeight()) - 4.3722 - 0.1434))*60);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue(((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) * 1.645) / (MIR_SpiroParameter.getPredictedValue() * (1 - Math.pow(10, -0.1434))));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // For height 175 and age 40: 9.9285 × 60 ≈ 595.7.
                    MIR_SpiroParameter.setPredictedValue(((MIR_Patient.getHeight()*0.0945-5.773)-(MIR_Patient.getAge()*0.0209))*60);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    // 145.089 = 2.41815 × 60, the PEF offset scaled. Likewise 88.2 below is 1.47 ×
                    // 60, so a given shortfall in proportion gives the same z-score as pEF.
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-145.089);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        // A measured 550 against 595.7 gives (550 − 595.7) / 88.2 ≈ −0.52.
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/88.2);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.pEF60(MIR_Patient,MIR_SpiroParameter);
                }
                break;
            case FEMALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    MIR_SpiroParameter.setPredictedValue((Math.pow(10, (1 / Math.log(10)) * 2.3422 * Math.log(MIR_Patient.getHeight()) - 4.3722))*60);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue((Math.pow(10, (1 / Math.log(10)) * 2.3422 * Math.log(MIR_Patient.getHeight()) - 4.3722 - 0.1434))*60);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue(((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) * 1.645) / (MIR_SpiroParameter.getPredictedValue() * (1 - Math.pow(10, -0.1434))));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // For height 165 and age 40: 6.526 × 60 ≈ 391.6. The offset literal is 1.7108
                    // × 60 with floating-point digits, and the divisor below is 1.04 × 60.
                    MIR_SpiroParameter.setPredictedValue(((MIR_Patient.getHeight()*0.0448+0.35)-(MIR_Patient.getAge()*0.0304))*60);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-102.64800000000001);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        // A measured 350 against 391.6 gives (350 − 391.6) / 62.4 ≈ −0.67.
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/62.400000000000006);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.pEF60(MIR_Patient,MIR_SpiroParameter);
                }
                break;
        }
        MIR_SpiroParameter.setParameterName("PEF60");
    }

    /**
     * PIF60 is computed exactly like PEF60, the PEF equations times 60; only the Knudson method
     * and the name differ.
     */
    public void pIF60 (Patient MIR_Patient, SpiroParameter MIR_SpiroParameter) throws Exception {
        switch (MIR_Patient.getGender()){
            case MALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    MIR_SpiroParameter.setPredictedValue((Math.pow(10, (1 / Math.log(10)) * 2.3422 * Math.log(MIR_Patient.getHeight()) - 4.3722))*60);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue((Math.pow(10, (1 / Math.log(10)) * 2.3422 * Math.log(MIR_Patient.getHeight()) - 4.3722 - 0.1434))*60);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue(((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) * 1.645) / (MIR_SpiroParameter.getPredictedValue() * (1 - Math.pow(10, -0.1434))));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    MIR_SpiroParameter.setPredictedValue(((MIR_Patient.getHeight()*0.0945-5.773)-(MIR_Patient.getAge()*0.0209))*60);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-145.089);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/88.2);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.pIF60(MIR_Patient,MIR_SpiroParameter);
                }
                break;
            case FEMALE:
                //Zapletal
                if(MIR_Patient.getAge()>=0 && MIR_Patient.getAge()<19){
                    MIR_SpiroParameter.setPredictedValue((Math.pow(10, (1 / Math.log(10)) * 2.3422 * Math.log(MIR_Patient.getHeight()) - 4.3722))*60);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue((Math.pow(10, (1 / Math.log(10)) * 2.3422 * Math.log(MIR_Patient.getHeight()) - 4.3722 - 0.1434))*60);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue(((MIR_SpiroParameter.getMeasuredValue() - MIR_SpiroParameter.getPredictedValue()) * 1.645) / (MIR_SpiroParameter.getPredictedValue() * (1 - Math.pow(10, -0.1434))));
                    }
                }
                //Adults
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    MIR_SpiroParameter.setPredictedValue(((MIR_Patient.getHeight()*0.0448+0.35)-(MIR_Patient.getAge()*0.0304))*60);
                    MIR_SpiroParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethnicGroupCorrection(MIR_SpiroParameter ,MIR_Patient));
                    MIR_SpiroParameter.setLlnValue(MIR_SpiroParameter.getPredictedValue()-102.64800000000001);
                    if(MIR_SpiroParameter.getMeasuredValue()>0){
                        MIR_SpiroParameter.setZScoreValue((MIR_SpiroParameter.getMeasuredValue()-MIR_SpiroParameter.getPredictedValue())/62.400000000000006);
                    }
                }
                //Knudson
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    Knudson MIR_Knudson = new Knudson();
                    MIR_Knudson.pIF60(MIR_Patient,MIR_SpiroParameter);
                }
                break;
        }
        MIR_SpiroParameter.setParameterName("PIF60");
    }

    /**
     * Lung age: inverts an FEV1 equation to find the age at which the patient's ethnically
     * corrected measured value would be the prediction. Only ages 19 to 99 are handled; otherwise
     * only the name is set and the predicted value keeps its earlier content. No LLN or z-score is
     * written.
     */
    public void eLA (Patient MIR_Patient, SpiroParameter MIR_SpiroParameter) throws Exception {
        switch (MIR_Patient.getGender()) {
            case MALE:
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // Lung age. This solves the adult male FEV1 equation, FEV1 = 0.0499·h − 3.837
                    // − 0.0211·age, for age. The measured value of this parameter, passed through
                    // ethnicGroupCorrectionELA, stands in for FEV1. For height 175 and an
                    // uncorrected 3.5: (8.7325 − 3.837 − 3.5) / 0.0211 ≈ 66.1. The result is not
                    // limited to any range, so it can fall below 0 or above 99.
                    MIR_SpiroParameter.setPredictedValue(-(MIR_ATS_EthnicCorrection.ethnicGroupCorrectionELA(MIR_SpiroParameter.getMeasuredValue(), MIR_Patient)+3.837 - MIR_Patient.getHeight()*0.0499)/0.0211);
                }
                // From 70 to 99 the equation inverted is FEV1 = 0.0665·h − 6.5147 − 0.0292·age, so
                // for a corrected value x, age = (0.0665·h − 6.5147 − x) / 0.0292.
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    // For height 175 and a corrected value of 2.5: (11.6375 − 6.5147 − 2.5) /
                    // 0.0292 ≈ 89.8.
                    MIR_SpiroParameter.setPredictedValue(-(MIR_ATS_EthnicCorrection.ethnicGroupCorrectionELA(MIR_SpiroParameter.getMeasuredValue(), MIR_Patient) + 6.5147 - MIR_Patient.getHeight()*0.0665)/0.0292);
                }
                break;
            case FEMALE:
                // Inverts the adult female FEV1 equation of fEV1: age = (0.0317·h − 1.232 − x) /
                // 0.025.
                if(MIR_Patient.getAge()>=19 && MIR_Patient.getAge()<70){
                    // For height 165 and a corrected value of 2.8: (5.2305 − 1.232 − 2.8) / 0.025
                    // ≈ 47.9. The result is not limited to any range.
                    MIR_SpiroParameter.setPredictedValue(-(MIR_ATS_EthnicCorrection.ethnicGroupCorrectionELA(MIR_SpiroParameter.getMeasuredValue(), MIR_Patient)+1.232-MIR_Patient.getHeight()*0.0317)/0.025);
                }
                if(MIR_Patient.getAge()>=70 && MIR_Patient.getAge()<=99){
                    // Rearranged, age = (0.0143·h + 2.654 − x) / 0.0397. For height 160 and a
                    // corrected value of 1.8: (2.288 + 2.654 − 1.8) / 0.0397 ≈ 79.1.
                    MIR_SpiroParameter.setPredictedValue(-(MIR_ATS_EthnicCorrection.ethnicGroupCorrectionELA(MIR_SpiroParameter.getMeasuredValue(), MIR_Patient) - 2.654 - MIR_Patient.getHeight()*0.0143)/0.0397);
                }
                break;
        }
        // Set even when no band matched, in which case the predicted value is left as it was.
        MIR_SpiroParameter.setParameterName("ELA");
    }
}
