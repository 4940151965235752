/*
 * Computes spirometry reference values. For one patient and one parameter it writes a predicted
 * value and a lower limit of normal (LLN) into the SpiroParameter, and a z-score when a positive
 * measurement is present. getLocalValue first fills three spline fields from Calculate_Xpline,
 * then dispatches on the parameter code to a per-parameter method that reads those fields. Most
 * methods choose by gender and age: they apply an LMS-style equation for ages 3 to below 96 (below
 * 91 for FEF75 and FEF2575) and pass ages under 3 or from 96 to 99 to a new Knudson instance. A
 * few delegate entirely to Knudson or write fixed values, and eLA searches for the age whose
 * equation best fits the measurement.
 */
package com.zalsaren.mirsdk_android.predicted;

import com.zalsaren.mirsdk_android.Patient;
import com.zalsaren.mirsdk_android.SpiroParameter;

/**
 * Instances carry state between calls. The spline fields hold the values from the most recent
 * getLocalValue call, so a per-parameter method gives the intended result only after getLocalValue
 * has run for the same patient and parameter. Using one instance for two patients in interleaved
 * calls would mix their spline values.
 */
public class GLI_African_Descendent implements iPredicted{

    Knudson knudson;
    /**
     * Supplies the three spline adjustments. It is consulted only in getLocalValue, once per call,
     * before any equation runs.
     */
    Calculate_Xpline calculate = new Calculate_Xpline();
    private final ATSEthnicCorrection MIR_ATS_EthnicCorrection = new ATSEthnicCorrection();

    /**
     * MSPLINE is added to the log of the median M. LSPLINE is added to the power L applied to
     * measured/M. SSPLINE is added to the log of the spread S. All three start at 0 until
     * getLocalValue runs, and the equation methods read them instead of recomputing them.
     */
    double MSPLINE, LSPLINE, SSPLINE;

    public GLI_African_Descendent() {
    }

    @Override
    public void getLocalValue(Patient p, SpiroParameter Sp) throws Exception {
        // The splines are recomputed on every call from both the patient and the parameter, so
        // they are refreshed per parameter as well as per patient.
        MSPLINE = calculate.calculateMspline(p, Sp);
        SSPLINE = calculate.calculateSspline(p, Sp);
        LSPLINE = calculate.calculateLspline(p, Sp);
        // As with any enum switch in Java, a null code throws NullPointerException here. PEF_Lm
        // and PIF_Lm are routed to pEF60 and pIF60, which label the result PEF60 and PIF60.
        switch (Sp.getCode()) {
            case FVC:
                fVC(p,Sp);
                break;
            case PEF:
                pEF(p,Sp);
                break;

            case FEV1:
                fEV1(p,Sp);
                break;
            case FEV3:
                fEV3(p,Sp);
                break;
            case FEV6:
                fEV6(p,Sp);
                break;
            case FEV1FVC:
                fEV1_FVC(p,Sp);
                break;
            case FEV3FVC:
                fEV3_FVC(p,Sp);
                break;
            case FEV1FEV6:
                fEV1_FEV6(p,Sp);
                break;
            case FEV1VC:
                fEV1_VC(p,Sp);
                break;
            case FEF75:
                fEF75(p,Sp);
                break;
            case FEF50:
                fEF50(p,Sp);
                break;
            case FEF25:
                fEF25(p,Sp);
                break;
            case FEF2575:
                fEF2575(p,Sp);
                break;
            case FIVC:
                fIVC(p,Sp);
                break;
            case FIV1:
                fIV1(p,Sp);
                break;
            case FIV1FIVC:
                fIV1_FIVC(p,Sp);
                break;
            case IVC:
                iVC(p,Sp);
                break;
            case IC:
                iC(p,Sp);
                break;
            case EVC:
                eVC(p,Sp);
                break;
            case VC:
                vC(p,Sp);
                break;
            case ERV:
                eRV(p,Sp);
                break;
            case PIF:
                pIF(p,Sp);
                break;
            case MVV:
                mVV(p,Sp);
                break;
            case PEF_Lm:
                pEF60(p,Sp);
                break;
            case PIF_Lm:
                pIF60(p,Sp);
                break;
            case ELA:
                eLA(p,Sp);
                break;
            // A code not listed runs no method, so this class writes no values and no name to Sp
            // for it.
            default:
                break;
        }
    }

    /**
     * Fills FVC. For ages 3 to below 96 it uses M = e^(intercept + b·ln height + c·ln age +
     * MSPLINE), a constant L plus LSPLINE, and S = e^(d + e·ln age + SSPLINE). Ages below 3, and
     * from 96 to 99, go to Knudson.fVC. Any other age, or a gender matching neither case, leaves
     * the values untouched and sets only the name.
     */
    public void fVC(Patient p, SpiroParameter Sp) throws Exception {
        switch (p.getGender()) {
            case MALE:
                // The three age tests are separate ifs over disjoint ranges, so at most one of
                // them runs. Age 3.00 exactly takes the equation branch and 96.00 exactly takes
                // Knudson; an age such as 2.999 still goes to Knudson.
                if ((p.getAge() >= 0.00) && (p.getAge() < 3.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fVC(p,Sp);
                }
                if ((p.getAge() >= 3.00) && (p.getAge() < 96.00)) {
                    // Math.pow(2.7183, x) approximates e^x, so Math.log of the result gives back x
                    // only approximately. Height must be positive: a height of 0 makes Math.log
                    // return -Infinity, and the predicted value becomes 0.
                    Sp.setPredictedValue(Math.pow(2.7183, -11.2281 + Math.log(p.getHeight()) * 2.4135 + Math.log(p.getAge()) * 0.0865 - 0.1684 + MSPLINE));
                    // LLN = M·(1 − 1.645·L·S)^(1/L), computed in log space from the stored
                    // predicted value. Example: M = 4, L = 1 and S = 0.1 give 4·(1 − 0.1645) =
                    // 3.342. Once 1.645·L·S reaches 1 the log has no finite real value, and the
                    // LLN is no longer a finite positive number.
                    Sp.setLlnValue(Math.pow(2.7183, Math.log(Sp.getPredictedValue()) + Math.log(1 - (LSPLINE + 0.9481) * 1.645 * Math.pow(2.7183, -2.2963 + Math.log(p.getAge()) * 0.0718 + 0.0794 + SSPLINE)) / (LSPLINE + 0.9481)));
                    // The z-score is written only for a positive measurement; otherwise any
                    // z-score already on Sp stays. The guard also keeps Math.pow away from a zero
                    // or negative base raised to a fractional L.
                    if (Sp.getMeasuredValue() > 0) {
                        // z = ((measured / M)^L − 1) / (L·S), where M is rebuilt from the same
                        // expression rather than read back from Sp. With the numbers above, a
                        // measurement of 3.342 gives (0.8355 − 1) / 0.1 = −1.645, so a value
                        // exactly at the LLN scores −1.645.
                        Sp.setZScoreValue((Math.pow(Sp.getMeasuredValue() / (Math.pow(2.7183, -11.2281 + Math.log(p.getHeight()) * 2.4135 + Math.log(p.getAge()) * 0.0865 - 0.1684 + MSPLINE)), (LSPLINE + 0.9481)) - 1) / ((LSPLINE + 0.9481) * Math.pow(2.7183, -2.2963 + Math.log(p.getAge()) * 0.0718 + 0.0794 + SSPLINE)));
                    }
                }
                // The upper Knudson range includes 99. Ages above 99 or below 0 match no branch
                // here.
                if ((p.getAge() >= 96.00) && (p.getAge() <= 99.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fVC(p,Sp);
                }
                break;
            case FEMALE:
                if ((p.getAge() >= 0.00) && (p.getAge() < 3.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fVC(p,Sp);
                }
                if ((p.getAge() >= 3.00) && (p.getAge() < 96.00)) {
                    // The female branch has its own coefficients, with L = 0.8236 + LSPLINE. The
                    // LLN and z-score steps are the same as in the male branch.
                    Sp.setPredictedValue(Math.pow(2.7183, -10.4030 + Math.log(p.getHeight()) * 2.2633 + Math.log(p.getAge()) * 0.0234 - 0.1555 + MSPLINE));
                    Sp.setLlnValue(Math.pow(2.7183, Math.log(Sp.getPredictedValue()) + Math.log(1 - (LSPLINE + 0.8236) * 1.645 * Math.pow(2.7183, -2.3549 + Math.log(p.getAge()) * 0.1017 + 0.0810 + SSPLINE)) / (LSPLINE + 0.8236)));
                    if (Sp.getMeasuredValue() > 0) {
                        Sp.setZScoreValue((Math.pow(Sp.getMeasuredValue() / (Math.pow(2.7183, -10.4030 + Math.log(p.getHeight()) * 2.2633 + Math.log(p.getAge()) * 0.0234 - 0.1555 + MSPLINE)), (LSPLINE + 0.8236)) - 1) / ((LSPLINE + 0.8236) * Math.pow(2.7183, -2.3549 + Math.log(p.getAge()) * 0.1017 + 0.0810 + SSPLINE)));
                    }
                }
                if ((p.getAge() >= 96.00) && (p.getAge() <= 99.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fVC(p,Sp);
                }
                break;
        }
        // Set after the switch, so it is reached whenever the branch returns normally, even if no
        // value was computed. It also replaces any name a Knudson call may have set.
        Sp.setParameterName("FVC");
    }

    /**
     * Fills FEV1 with the same age split and the same LMS steps as fVC. In the male branch L
     * depends on age: L = 0.8866 + 0.0850·ln(age) + LSPLINE. At age 20 (ln ≈ 2.996) that is about
     * 1.141 + LSPLINE, and at age 80 (ln ≈ 4.382) about 1.259 + LSPLINE.
     */
    public void fEV1(Patient p, SpiroParameter Sp) throws Exception {
        switch (p.getGender()) {
            case MALE:
                if ((p.getAge() >= 0.00) && (p.getAge() < 3.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEV1(p,Sp);
                }
                if ((p.getAge() >= 3.00) && (p.getAge() < 96.00)) {
                    // The male M grows with age through +0.0574·ln(age). The two constants
                    // −10.3420 and −0.1589 together act as one intercept of −10.5009.
                    Sp.setPredictedValue(Math.pow(2.7183, (-10.3420 + Math.log(p.getHeight()) * 2.2196) + Math.log(p.getAge()) * 0.0574 - 0.1589 + MSPLINE));
                    // The age-dependent L appears twice here, as the multiplier inside the log and
                    // as the divisor outside it. It appears twice more in the z-score, so all four
                    // uses must keep the same L for an LLN value to score −1.645.
                    Sp.setLlnValue(Math.pow(2.7183, Math.log(Sp.getPredictedValue()) + Math.log(1 - ((0.8866 + Math.log(p.getAge()) * 0.0850 + LSPLINE) * 1.645 * Math.pow(2.718, -2.3268 + Math.log(p.getAge()) * 0.0798 + 0.1096 + SSPLINE))) / (0.8866 + Math.log(p.getAge()) * 0.0850 + LSPLINE)));//LLN
                    if (Sp.getMeasuredValue() > 0) {
                        Sp.setZScoreValue(((Math.pow(Sp.getMeasuredValue() / Math.pow(2.7183, (-10.3420 + Math.log(p.getHeight()) * 2.2196) + Math.log(p.getAge()) * 0.0574 - 0.1589 + MSPLINE), (0.8866 + Math.log(p.getAge()) * 0.0850 + LSPLINE))) - 1) / ((0.8866 + Math.log(p.getAge()) * 0.0850 + LSPLINE) * Math.pow(2.7183, -2.3268 + Math.log(p.getAge()) * 0.0798 + 0.1096 + SSPLINE)));
                    }
                }
                if ((p.getAge() >= 96.00) && (p.getAge() <= 99.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEV1(p,Sp);
                }
                break;
            case FEMALE:
                if ((p.getAge() >= 0.00) && (p.getAge() < 3.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEV1(p,Sp);
                }
                if ((p.getAge() >= 3.00) && (p.getAge() < 96.00)) {
                    // In the female branch age lowers M (−0.0270·ln age), and L is a constant
                    // 1.1540 + LSPLINE.
                    Sp.setPredictedValue(Math.pow(2.7183, -9.6987 + Math.log(p.getHeight()) * 2.1211 - Math.log(p.getAge()) * 0.0270 - 0.1484 + MSPLINE));
                    // The LLN is taken from the female predicted value just stored, so the two
                    // setter calls must stay in this order.
                    Sp.setLlnValue(Math.pow(2.7183, Math.log(Sp.getPredictedValue()) + Math.log(1 - (LSPLINE + 1.1540) * 1.645 * Math.pow(2.7183, -2.3765 + Math.log(p.getAge()) * 0.0972 + 0.1016 + SSPLINE)) / (LSPLINE + 1.1540)));
                    if (Sp.getMeasuredValue() > 0) {
                        Sp.setZScoreValue((Math.pow(Sp.getMeasuredValue() / Math.pow(2.7183, -9.6987 + Math.log(p.getHeight()) * 2.1211 - Math.log(p.getAge()) * 0.0270 - 0.1484 + MSPLINE), (LSPLINE + 1.1540)) - 1) / ((LSPLINE + 1.1540) * Math.pow(2.7183, -2.3765 + Math.log(p.getAge()) * 0.0972 + 0.1016 + SSPLINE)));
                    }
                }
                if ((p.getAge() >= 96.00) && (p.getAge() <= 99.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEV1(p,Sp);
                }
                break;
        }
        Sp.setParameterName("FEV1");
    }

    /**
     * PEF uses no equation in this class: every age of both genders goes to Knudson.pEF. The
     * gender switch only filters, so a gender matching neither case skips the call but still
     * receives the name.
     */
    public void pEF(Patient p, SpiroParameter Sp) throws Exception {
        Knudson knudson = new Knudson();
        switch (p.getGender()) {
            case MALE:
                knudson.pEF(p,Sp);
                break;

            case FEMALE:
                knudson.pEF(p,Sp);
                break;
        }
        Sp.setParameterName("PEF");
    }

    /**
     * Fills FEF75. The equation range ends at 91 rather than 96, so Knudson.fEF75 covers 0 to
     * below 3 and 91 to 99. In the male branch L falls with age: L = 0.6289 − 0.1342·ln(age) +
     * LSPLINE, about 0.320 + LSPLINE at age 10.
     */
    public void fEF75(Patient p, SpiroParameter Sp) throws Exception {
        switch (p.getGender()) {
            case MALE:
                if ((p.getAge() >= 0.00) && (p.getAge() < 3.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEF75(p,Sp);
                }
                if ((p.getAge() >= 3.00) && (p.getAge() < 91.00)) {
                    // M falls with age through −0.3656·ln(age), unlike the FVC equation, where age
                    // raises M.
                    Sp.setPredictedValue(Math.pow(2.7183, -9.1978 + Math.log(p.getHeight()) * 2.1023 - Math.log(p.getAge()) * 0.3656 - 0.2879 + MSPLINE));
                    Sp.setLlnValue(Math.pow(2.7183, Math.log(Sp.getPredictedValue()) + Math.log(1 - (0.6289 - Math.log(p.getAge()) * 0.1342 + LSPLINE) * 1.645 * Math.pow(2.7183, -1.5769 + Math.log(p.getAge()) * 0.1959 + 0.1205 + SSPLINE)) / (0.6289 - Math.log(p.getAge()) * 0.1342 + LSPLINE)));
                    if (Sp.getMeasuredValue() > 0) {
                        Sp.setZScoreValue((Math.pow(Sp.getMeasuredValue() / Math.pow(2.7183, -9.1978 + Math.log(p.getHeight()) * 2.1023 - Math.log(p.getAge()) * 0.3656 - 0.2879 + MSPLINE), (0.6289 - Math.log(p.getAge()) * 0.1342 + LSPLINE)) - 1) / ((0.6289 - Math.log(p.getAge()) * 0.1342 + LSPLINE) * Math.pow(2.7183, -1.5769 + Math.log(p.getAge()) * 0.1959 + 0.1205 + SSPLINE)));
                    }
                }
                // This boundary must stay in step with the < 91.00 test above. Otherwise an age
                // between them would get either no value or two writers.
                if ((p.getAge() >= 91.00) && (p.getAge() <= 99.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEF75(p,Sp);
                }
                break;

            case FEMALE:
                if ((p.getAge() >= 0.00) && (p.getAge() < 3.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEF75(p,Sp);
                }
                if ((p.getAge() >= 3.00) && (p.getAge() < 91.00)) {
                    // Female M uses −0.5252·ln(age), and its two constants −8.2711 and −0.30044
                    // combine to −8.57154.
                    Sp.setPredictedValue(Math.pow(2.7183, -8.2711 + Math.log(p.getHeight()) * 2.0092 - Math.log(p.getAge()) * 0.5252 - 0.30044 + MSPLINE));
                    // Female S has a steeply falling exponent, 4.1543 − 1.8154·ln(age) + 0.13301.
                    // Before SSPLINE it is about 2.29 at age 3 (ln 3 ≈ 1.099) and about 0.11 at
                    // age 10, so S shrinks roughly ninefold over that span.
                    Sp.setLlnValue(Math.pow(2.7183, Math.log(Sp.getPredictedValue()) + Math.log(1 - (0.7088 - Math.log(p.getAge()) * 0.1462 + LSPLINE) * 1.645 * Math.pow(2.7183, 4.1543 - Math.log(p.getAge()) * 1.8154 + 0.13301 + SSPLINE)) / (0.7088 - Math.log(p.getAge()) * 0.1462 + LSPLINE)));
                    if (Sp.getMeasuredValue() > 0) {
                        Sp.setZScoreValue((Math.pow(Sp.getMeasuredValue() / Math.pow(2.7183, -8.2711 + Math.log(p.getHeight()) * 2.0092 - Math.log(p.getAge()) * 0.5252 - 0.30044 + MSPLINE), (0.7088 - Math.log(p.getAge()) * 0.1462 + LSPLINE)) - 1) / ((0.7088 - Math.log(p.getAge()) * 0.1462 + LSPLINE) * Math.pow(2.7183, 4.1543 - Math.log(p.getAge()) * 1.8154 + 0.13301 + SSPLINE)));
                    }
                }
                if ((p.getAge() >= 91.00) && (p.getAge() <= 99.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEF75(p,Sp);
                }
                break;
        }
        Sp.setParameterName("FEF75");
    }

    /**
     * Writes 0 for the predicted value, LLN and z-score for every age from 0 to 99 inclusive,
     * whatever the measurement. Ages outside that range leave the values untouched. MALE falls
     * through to FEMALE, so both genders share one block.
     */
    public void fEF50(Patient p, SpiroParameter Sp) throws Exception {
        switch (p.getGender()) {
            case MALE:
            case FEMALE:
                if ((p.getAge() >= 0.00) && (p.getAge() <= 99.00)) {
                    Sp.setPredictedValue(0);
                    Sp.setLlnValue(0);
                    Sp.setZScoreValue(0);
                }
                break;
        }
        Sp.setParameterName("FEF50");
    }

    /**
     * Gives the same result as fEF50 through two identical gender blocks: zeros for ages 0 to 99,
     * and nothing written outside that range.
     */
    public void fEF25(Patient p, SpiroParameter Sp) throws Exception {
        switch (p.getGender()) {
            case MALE:
                if ((p.getAge() >= 0.00) && (p.getAge() <= 99.00)) {
                    Sp.setPredictedValue(0);
                    Sp.setLlnValue(0);
                    Sp.setZScoreValue(0);
                }
                break;
            case FEMALE:
                if ((p.getAge() >= 0.00) && (p.getAge() <= 99.00)) {
                    Sp.setPredictedValue(0);
                    Sp.setLlnValue(0);
                    Sp.setZScoreValue(0);
                }
                break;
        }
        Sp.setParameterName("FEF25");
    }

    /**
     * Fills FEF2575 over the same ranges as FEF75: the equation for 3 to below 91, Knudson
     * otherwise within 0 to 99. Male L is a constant 0.4986 + LSPLINE.
     */
    public void fEF2575(Patient p, SpiroParameter Sp) throws Exception {
        switch (p.getGender()) {
            case MALE:
                if ((p.getAge() >= 0.00) && (p.getAge() < 3.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEF2575(p,Sp);
                }
                if ((p.getAge() >= 3.00) && (p.getAge() < 91.00)) {
                    // The male intercept combines −6.9189 and −0.1383850. Age lowers M through
                    // −0.1425·ln(age).
                    Sp.setPredictedValue(Math.pow(2.7183, -6.9189 + Math.log(p.getHeight()) * 1.6895 - Math.log(p.getAge()) * 0.1425 - 0.1383850 + MSPLINE));
                    Sp.setLlnValue(Math.pow(2.7183, Math.log(Sp.getPredictedValue()) + Math.log(1 - (LSPLINE + 0.4986) * 1.645 * Math.pow(2.7183, -2.1034 + Math.log(p.getAge()) * 0.2463 + 0.1625 + SSPLINE)) / (LSPLINE + 0.4986)));
                    if (Sp.getMeasuredValue() > 0) {
                        Sp.setZScoreValue((Math.pow(Sp.getMeasuredValue() / Math.pow(2.7183, -6.9189 + Math.log(p.getHeight()) * 1.6895 - Math.log(p.getAge()) * 0.1425 - 0.1383850 + MSPLINE), (LSPLINE + 0.4986)) - 1) / ((LSPLINE + 0.4986) * Math.pow(2.7183, -2.1034 + Math.log(p.getAge()) * 0.2463 + 0.1625 + SSPLINE)));
                    }
                }
                if ((p.getAge() >= 91.00) && (p.getAge() <= 99.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEF2575(p,Sp);
                }
                break;
            case FEMALE:
                if ((p.getAge() >= 0.00) && (p.getAge() < 3.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEF2575(p,Sp);
                }
                if ((p.getAge() >= 3.00) && (p.getAge() < 91.00)) {
                    Sp.setPredictedValue(Math.pow(2.7183, -5.1682 + Math.log(p.getHeight()) * 1.4066 - Math.log(p.getAge()) * 0.2618 - 0.124410 + MSPLINE));
                    // Female L = 1.2172 − 0.1781·ln(age) + LSPLINE, which is about 0.807 + LSPLINE
                    // at age 10. The same expression is repeated in the z-score below.
                    Sp.setLlnValue(Math.pow(2.7183, Math.log(Sp.getPredictedValue()) + Math.log(1 - (1.2172 - Math.log(p.getAge()) * 0.1781 + LSPLINE) * 1.645 * Math.pow(2.7183, -2.2968 + Math.log(p.getAge()) * 0.2847 + 0.186940 + SSPLINE)) / (1.2172 - Math.log(p.getAge()) * 0.1781 + LSPLINE)));
                    if (Sp.getMeasuredValue() > 0) {
                        Sp.setZScoreValue((Math.pow(Sp.getMeasuredValue() / Math.pow(2.7183, -5.1682 + Math.log(p.getHeight()) * 1.4066 - Math.log(p.getAge()) * 0.2618 - 0.124410 + MSPLINE), (1.2172 - Math.log(p.getAge()) * 0.1781 + LSPLINE)) - 1) / ((1.2172 - Math.log(p.getAge()) * 0.1781 + LSPLINE) * Math.pow(2.7183, -2.2968 + Math.log(p.getAge()) * 0.2847 + 0.186940 + SSPLINE)));
                    }
                }
                if ((p.getAge() >= 91.00) && (p.getAge() <= 99.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEF2575(p,Sp);
                }
                break;
        }
        Sp.setParameterName("FEF2575");
    }

    /**
     * Fills a ratio in percent. M is computed as a fraction and multiplied by 100, so the
     * predicted value and the LLN taken from it are percentages, and the z-score expects the
     * measurement as a percentage too. L is large and falls with age: male 4.7101 −
     * 0.6774·ln(age), about 2.681 at age 20; female 7.032 − 1.197·ln(age), about 3.446 at age 20;
     * each plus LSPLINE.
     */
    public void fEV1_FVC(Patient p, SpiroParameter Sp) throws Exception {
        switch (p.getGender()) {
            case MALE:
                if ((p.getAge() >= 0.00) && (p.getAge() < 3.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEV1_FVC(p,Sp);
                }
                if ((p.getAge() >= 3.00) && (p.getAge() < 96.00)) {
                    // Before MSPLINE, M falls with both height (−0.1595·ln h) and age (−0.0366·ln
                    // age), so a taller or older patient gets a lower predicted percentage. The
                    // constants 0.74030 and 0.007900 add up to 0.7482.
                    Sp.setPredictedValue(Math.pow(2.7183, 0.74030 - Math.log(p.getHeight()) * 0.1595 - Math.log(p.getAge()) * 0.0366 + 0.007900 + MSPLINE) * 100);
                    // Since ln(100·M) = ln M + ln 100, the percent scaling passes straight into
                    // the LLN: a fractional limit of 0.70 comes out here as about 70. The literal
                    // 0 in the S exponent adds nothing.
                    Sp.setLlnValue(Math.pow(2.7183, Math.log(Sp.getPredictedValue()) + Math.log(1 - ((4.7101) - Math.log(p.getAge()) * 0.67740 + LSPLINE) * 1.645 * Math.pow(2.7183, -2.95950 + Math.log(p.getAge()) * 0.11560 + 0 - 0.03810 + SSPLINE)) / (4.7101 - Math.log(p.getAge()) * 0.67740 + LSPLINE)));
                    if (Sp.getMeasuredValue() > 0) {
                        // measured / M / 100 equals measured / (100·M). With a measurement of 80
                        // and M = 0.8 the ratio is 1, so (1^L − 1) gives a z-score of 0 whatever L
                        // and S are.
                        Sp.setZScoreValue((Math.pow((Sp.getMeasuredValue() / Math.pow(2.7183, 0.74030 - Math.log(p.getHeight()) * 0.1595 - Math.log(p.getAge()) * 0.0366 + 0.007900 + MSPLINE) / 100), (4.7101 - Math.log(p.getAge()) * 0.67740 + LSPLINE)) - 1) / ((4.7101 - Math.log(p.getAge()) * 0.67740 + LSPLINE) * Math.pow(2.7183, -2.95950 + Math.log(p.getAge()) * 0.11560 + 0 - 0.03810 + SSPLINE)));
                    }
                }
                if ((p.getAge() >= 96.00) && (p.getAge() <= 99.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEV1_FVC(p,Sp);
                }
                break;
            case FEMALE:
                if ((p.getAge() >= 0.00) && (p.getAge() < 3.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEV1_FVC(p,Sp);
                }
                if ((p.getAge() >= 3.00) && (p.getAge() < 96.00)) {
                    Sp.setPredictedValue(Math.pow(2.7183, 0.5506 - Math.log(p.getHeight()) * 0.1078 - Math.log(p.getAge()) * 0.0544 + 0.005486 + MSPLINE) * 100);
                    Sp.setLlnValue(Math.pow(2.7183, Math.log(Sp.getPredictedValue()) + Math.log(1 - ((7.032) - Math.log(p.getAge()) * 1.1970 + LSPLINE) * 1.645 * Math.pow(2.7183, -3.23950 + Math.log(p.getAge()) * .1850 + 0 - 0.03072 + SSPLINE)) / (7.032 - Math.log(p.getAge()) * 1.1970 + LSPLINE)));
                    if (Sp.getMeasuredValue() > 0) {
                        // The female form writes the divisor as (M·100), which gives the same
                        // value as the male form: 80 / (0.8·100) = 1.
                        Sp.setZScoreValue((Math.pow((Sp.getMeasuredValue() / (Math.pow(2.7183, 0.5506 - Math.log(p.getHeight()) * 0.1078 - Math.log(p.getAge()) * 0.0544 + 0.005486 + MSPLINE) * 100)), (7.032 - Math.log(p.getAge()) * 1.1970 + LSPLINE)) - 1) / ((7.032 - Math.log(p.getAge()) * 1.1970 + LSPLINE) * Math.pow(2.7183, -3.23950 + Math.log(p.getAge()) * .1850 + 0 - 0.03072 + SSPLINE)));
                    }
                }
                if ((p.getAge() >= 96.00) && (p.getAge() <= 99.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEV1_FVC(p,Sp);
                }
                break;
        }
        Sp.setParameterName("FEV1/FVC");
    }

    /**
     * Uses exactly the FVC coefficients, age ranges and Knudson fallbacks for both genders. For
     * one patient and one set of spline values, FEV6 therefore gets the same predicted value, LLN
     * and z-score that fVC would write.
     */
    public void fEV6(Patient p, SpiroParameter Sp) throws Exception {
        switch (p.getGender()) {
            case MALE:
                if ((p.getAge() >= 0.00) && (p.getAge() < 3.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEV6(p,Sp);
                }
                if ((p.getAge() >= 3.00) && (p.getAge() < 96.00)) {
                    Sp.setPredictedValue(Math.pow(2.7183, -11.2281 + Math.log(p.getHeight()) * 2.4135 + Math.log(p.getAge()) * 0.0865 - 0.1684 + MSPLINE));
                    Sp.setLlnValue(Math.pow(2.7183, Math.log(Sp.getPredictedValue()) + Math.log(1 - (LSPLINE + 0.9481) * 1.645 * Math.pow(2.7183, -2.2963 + Math.log(p.getAge()) * 0.0718 + 0.0794 + SSPLINE)) / (LSPLINE + 0.9481)));
                    if (Sp.getMeasuredValue() > 0) {
                        Sp.setZScoreValue((Math.pow(Sp.getMeasuredValue() / (Math.pow(2.7183, -11.2281 + Math.log(p.getHeight()) * 2.4135 + Math.log(p.getAge()) * 0.0865 - 0.1684 + MSPLINE)), (LSPLINE + 0.9481)) - 1) / ((LSPLINE + 0.9481) * Math.pow(2.7183, -2.2963 + Math.log(p.getAge()) * 0.0718 + 0.0794 + SSPLINE)));
                    }
                }
                if ((p.getAge() >= 96.00) && (p.getAge() <= 99.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEV6(p,Sp);
                }
                break;
            case FEMALE:
                if ((p.getAge() >= 0.00) && (p.getAge() < 3.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEV6(p,Sp);
                }
                if ((p.getAge() >= 3.00) && (p.getAge() < 96.00)) {
                    Sp.setPredictedValue(Math.pow(2.7183, -10.4030 + Math.log(p.getHeight()) * 2.2633 + Math.log(p.getAge()) * 0.0234 - 0.1555 + MSPLINE));
                    Sp.setLlnValue(Math.pow(2.7183, Math.log(Sp.getPredictedValue()) + Math.log(1 - (LSPLINE + 0.8236) * 1.645 * Math.pow(2.7183, -2.3549 + Math.log(p.getAge()) * 0.1017 + 0.0810 + SSPLINE)) / (LSPLINE + 0.8236)));
                    if (Sp.getMeasuredValue() > 0) {
                        Sp.setZScoreValue((Math.pow(Sp.getMeasuredValue() / (Math.pow(2.7183, -10.4030 + Math.log(p.getHeight()) * 2.2633 + Math.log(p.getAge()) * 0.0234 - 0.1555 + MSPLINE)), (LSPLINE + 0.8236)) - 1) / ((LSPLINE + 0.8236) * Math.pow(2.7183, -2.3549 + Math.log(p.getAge()) * 0.1017 + 0.0810 + SSPLINE)));
                    }
                }
                if ((p.getAge() >= 96.00) && (p.getAge() <= 99.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEV6(p,Sp);
                }
                break;
        }
        Sp.setParameterName("FEV6");
    }

    /**
     * Fills FEV3 from the FVC equation scaled to 95 %. The LLN is built from that scaled predicted
     * value using the FVC L and S, so it is also 95 % of the FVC LLN. The z-score divides by the
     * same scaled median.
     */
    public void fEV3(Patient p, SpiroParameter Sp) throws Exception {
        switch (p.getGender()) {
            case MALE:
                if ((p.getAge() >= 0.00) && (p.getAge() < 3.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEV3(p,Sp);
                }
                if ((p.getAge() >= 3.00) && (p.getAge() < 96.00)) {
                    // 95·M/100 with an FVC median of 4.0 gives 3.8; multiplying before dividing
                    // gives 0.95·M up to rounding.
                    Sp.setPredictedValue(95 * (Math.pow(2.7183, -11.2281 + Math.log(p.getHeight()) * 2.4135 + Math.log(p.getAge()) * 0.0865 - 0.1684 + MSPLINE)) / 100);
                    Sp.setLlnValue(Math.pow(2.7183, Math.log(Sp.getPredictedValue()) + Math.log(1 - (LSPLINE + 0.9481) * 1.645 * Math.pow(2.7183, -2.2963 + Math.log(p.getAge()) * 0.0718 + 0.0794 + SSPLINE)) / (LSPLINE + 0.9481)));
                    if (Sp.getMeasuredValue() > 0) {
                        // The divisor is the same 95 % median, so a measurement of 3.8 against M =
                        // 4.0 gives ratio 1 and a z-score of 0.
                        Sp.setZScoreValue((Math.pow(Sp.getMeasuredValue() / (Math.pow(2.7183, -11.2281 + Math.log(p.getHeight()) * 2.4135 + Math.log(p.getAge()) * 0.0865 - 0.1684 + MSPLINE) * 95 / 100), (LSPLINE + 0.9481)) - 1) / ((LSPLINE + 0.9481) * Math.pow(2.7183, -2.2963 + Math.log(p.getAge()) * 0.0718 + 0.0794 + SSPLINE)));
                    }
                }
                if ((p.getAge() >= 96.00) && (p.getAge() <= 99.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEV3(p,Sp);
                }
                break;
            // FEMALE is the last case, so control leaves the switch after it without a break
            // statement.
            case FEMALE:
                if ((p.getAge() >= 0.00) && (p.getAge() < 3.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEV3(p,Sp);
                }
                if ((p.getAge() >= 3.00) && (p.getAge() < 96.00)) {
                    Sp.setPredictedValue(95 * (Math.pow(2.7183, -10.4030 + Math.log(p.getHeight()) * 2.2633 + Math.log(p.getAge()) * 0.0234 - 0.1555 + MSPLINE)) / 100);
                    Sp.setLlnValue(Math.pow(2.7183, Math.log(Sp.getPredictedValue()) + Math.log(1 - (LSPLINE + 0.8236) * 1.645 * Math.pow(2.7183, -2.3549 + Math.log(p.getAge()) * 0.1017 + 0.0810 + SSPLINE)) / (LSPLINE + 0.8236)));
                    if (Sp.getMeasuredValue() > 0) {
                        Sp.setZScoreValue((Math.pow(Sp.getMeasuredValue() / (Math.pow(2.7183, -10.4030 + Math.log(p.getHeight()) * 2.2633 + Math.log(p.getAge()) * 0.0234 - 0.1555 + MSPLINE) * 95 / 100), (LSPLINE + 0.8236)) - 1) / ((LSPLINE + 0.8236) * Math.pow(2.7183, -2.3549 + Math.log(p.getAge()) * 0.1017 + 0.0810 + SSPLINE)));
                    }
                }
                if ((p.getAge() >= 96.00) && (p.getAge() <= 99.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEV3(p,Sp);
                }
        }
        Sp.setParameterName("FEV3");
    }

    /**
     * Applies the FEV1/FVC coefficients, percent scaling, age ranges and Knudson fallbacks
     * unchanged, so for one patient and one set of splines this ratio matches FEV1/FVC in
     * predicted value, LLN and z-score.
     */
    public void fEV1_FEV6(Patient p, SpiroParameter Sp) throws Exception {
        switch (p.getGender()) {
            case MALE:
                if ((p.getAge() >= 0.00) && (p.getAge() < 3.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEV1_FEV6(p,Sp);
                }
                if ((p.getAge() >= 3.00) && (p.getAge() < 96.00)) {
                    Sp.setPredictedValue(Math.pow(2.7183, 0.74030 - Math.log(p.getHeight()) * 0.1595 - Math.log(p.getAge()) * 0.0366 + 0.007900 + MSPLINE) * 100);
                    Sp.setLlnValue(Math.pow(2.7183, Math.log(Sp.getPredictedValue()) + Math.log(1 - ((4.7101) - Math.log(p.getAge()) * 0.67740 + LSPLINE) * 1.645 * Math.pow(2.7183, -2.95950 + Math.log(p.getAge()) * 0.11560 + 0 - 0.03810 + SSPLINE)) / (4.7101 - Math.log(p.getAge()) * 0.67740 + LSPLINE)));
                    if (Sp.getMeasuredValue() > 0) {
                        Sp.setZScoreValue((Math.pow((Sp.getMeasuredValue() / Math.pow(2.7183, 0.74030 - Math.log(p.getHeight()) * 0.1595 - Math.log(p.getAge()) * 0.0366 + 0.007900 + MSPLINE) / 100), (4.7101 - Math.log(p.getAge()) * 0.67740 + LSPLINE)) - 1) / ((4.7101 - Math.log(p.getAge()) * 0.67740 + LSPLINE) * Math.pow(2.7183, -2.95950 + Math.log(p.getAge()) * 0.11560 + 0 - 0.03810 + SSPLINE)));
                    }
                }
                if ((p.getAge() >= 96.00) && (p.getAge() <= 99.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEV1_FEV6(p,Sp);
                }
                break;
            case FEMALE:
                if ((p.getAge() >= 0.00) && (p.getAge() < 3.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEV1_FEV6(p,Sp);
                }
                if ((p.getAge() >= 3.00) && (p.getAge() < 96.00)) {
                    Sp.setPredictedValue(Math.pow(2.7183, 0.5506 - Math.log(p.getHeight()) * 0.1078 - Math.log(p.getAge()) * 0.0544 + 0.005486 + MSPLINE) * 100);
                    Sp.setLlnValue(Math.pow(2.7183, Math.log(Sp.getPredictedValue()) + Math.log(1 - ((7.032) - Math.log(p.getAge()) * 1.197 + LSPLINE) * 1.645 * Math.pow(2.7183, -3.23950 + Math.log(p.getAge()) * .1850 + 0 - 0.03072 + SSPLINE)) / (7.032 - Math.log(p.getAge()) * 1.197 + LSPLINE)));
                    if (Sp.getMeasuredValue() > 0) {
                        // The constants written as 0.55060, 1.197, −3.2395 and .18500 are
                        // numerically the same as 0.5506, 1.1970, −3.23950 and .1850 in the
                        // FEV1/FVC method.
                        Sp.setZScoreValue((Math.pow(Sp.getMeasuredValue() / (Math.pow(2.7183, 0.55060 - Math.log(p.getHeight()) * 0.1078 - Math.log(p.getAge()) * 0.0544 + 0.005486 + MSPLINE) * 100), (7.032 - Math.log(p.getAge()) * 1.197 + LSPLINE)) - 1) / ((7.032 - Math.log(p.getAge()) * 1.197 + LSPLINE) * Math.pow(2.7183, -3.2395 + Math.log(p.getAge()) * .18500 + 0 - 0.03072 + SSPLINE)));
                    }
                }
                if ((p.getAge() >= 96.00) && (p.getAge() <= 99.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEV1_FEV6(p,Sp);
                }
                break;
        }
        Sp.setParameterName("FEV1/FEV6");
    }

    /**
     * Uses no equation. For ages 3 to below 96 the predicted value and the LLN are both fixed at
     * 95 and no z-score is written, so a z-score already on Sp remains. Ages under 3, and from 96
     * to 99, go to Knudson.fEV3_FVC.
     */
    public void fEV3_FVC(Patient p, SpiroParameter Sp) throws Exception {
        switch (p.getGender()) {
            case MALE:
                if ((p.getAge() >= 0.00) && (p.getAge() < 3.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEV3_FVC(p,Sp);
                }
                if ((p.getAge() >= 3.00) && (p.getAge() < 96.00)) {
                    // Both values are set to the same 95, whatever the height, the splines or the
                    // measurement.
                    Sp.setPredictedValue(95);
                    Sp.setLlnValue(95);
                }
                if ((p.getAge() >= 96.00) && (p.getAge() <= 99.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEV3_FVC(p,Sp);
                }
                break;
            case FEMALE:
                if ((p.getAge() >= 0.00) && (p.getAge() < 3.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEV3_FVC(p,Sp);
                }
                if ((p.getAge() >= 3.00) && (p.getAge() < 96.00)) {
                    Sp.setPredictedValue(95);
                    Sp.setLlnValue(95);
                }
                if ((p.getAge() >= 96.00) && (p.getAge() <= 99.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEV3_FVC(p,Sp);
                }
                break;
        }
        Sp.setParameterName("FEV3/FVC");
    }

    /**
     * Fills FIVC with the FVC coefficients, age ranges and Knudson fallbacks unchanged for both
     * genders.
     */
    public void fIVC(Patient p, SpiroParameter Sp) throws Exception {
        switch (p.getGender()) {
            case MALE:
                if ((p.getAge() >= 0.00) && (p.getAge() < 3.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fIVC(p,Sp);
                }
                if ((p.getAge() >= 3.00) && (p.getAge() < 96.00)) {
                    Sp.setPredictedValue(Math.pow(2.7183, -11.2281 + Math.log(p.getHeight()) * 2.4135 + Math.log(p.getAge()) * 0.0865 - 0.1684 + MSPLINE));
                    Sp.setLlnValue(Math.pow(2.7183, Math.log(Sp.getPredictedValue()) + Math.log(1 - (LSPLINE + 0.9481) * 1.645 * Math.pow(2.7183, -2.2963 + Math.log(p.getAge()) * 0.0718 + 0.0794 + SSPLINE)) / (LSPLINE + 0.9481)));
                    if (Sp.getMeasuredValue() > 0) {
                        Sp.setZScoreValue((Math.pow(Sp.getMeasuredValue() / (Math.pow(2.7183, -11.2281 + Math.log(p.getHeight()) * 2.4135 + Math.log(p.getAge()) * 0.0865 - 0.1684 + MSPLINE)), (LSPLINE + 0.9481)) - 1) / ((LSPLINE + 0.9481) * Math.pow(2.7183, -2.2963 + Math.log(p.getAge()) * 0.0718 + 0.0794 + SSPLINE)));
                    }
                }
                if ((p.getAge() >= 96.00) && (p.getAge() <= 99.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fIVC(p,Sp);
                }
                break;
            case FEMALE:
                if ((p.getAge() >= 0.00) && (p.getAge() < 3.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fIVC(p,Sp);
                }
                if ((p.getAge() >= 3.00) && (p.getAge() < 96.00)) {
                    Sp.setPredictedValue(Math.pow(2.7183, -10.4030 + Math.log(p.getHeight()) * 2.2633 + Math.log(p.getAge()) * 0.0234 - 0.1555 + MSPLINE));
                    Sp.setLlnValue(Math.pow(2.7183, Math.log(Sp.getPredictedValue()) + Math.log(1 - (LSPLINE + 0.8236) * 1.645 * Math.pow(2.7183, -2.3549 + Math.log(p.getAge()) * 0.1017 + 0.0810 + SSPLINE)) / (LSPLINE + 0.8236)));
                    if (Sp.getMeasuredValue() > 0) {
                        Sp.setZScoreValue((Math.pow(Sp.getMeasuredValue() / (Math.pow(2.7183, -10.4030 + Math.log(p.getHeight()) * 2.2633 + Math.log(p.getAge()) * 0.0234 - 0.1555 + MSPLINE)), (LSPLINE + 0.8236)) - 1) / ((LSPLINE + 0.8236) * Math.pow(2.7183, -2.3549 + Math.log(p.getAge()) * 0.1017 + 0.0810 + SSPLINE)));
                    }
                }
                if ((p.getAge() >= 96.00) && (p.getAge() <= 99.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fIVC(p,Sp);
                }
                break;
        }
        Sp.setParameterName("FIVC");
    }

    /**
     * Fills FIV1 with the FEV1 coefficients for both genders, including the age-dependent male L
     * of 0.8866 + 0.0850·ln(age) + LSPLINE.
     */
    public void fIV1(Patient p, SpiroParameter Sp) throws Exception {
        switch (p.getGender()) {
            case MALE:
                if ((p.getAge() >= 0.00) && (p.getAge() < 3.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fIV1(p,Sp);
                }
                if ((p.getAge() >= 3.00) && (p.getAge() < 96.00)) {
                    Sp.setPredictedValue(Math.pow(2.7183, -10.3420 + Math.log(p.getHeight()) * 2.2196 + Math.log(p.getAge()) * 0.0574 - 0.1589 + MSPLINE));
                    // The literal 0 in the S exponent adds nothing. Apart from it, S is −2.3268 +
                    // 0.0798·ln(age) + 0.1096 + SSPLINE, as in the male FEV1 branch.
                    Sp.setLlnValue(Math.pow(2.7183, Math.log(Sp.getPredictedValue()) + Math.log(1 - ((0.8866 + Math.log(p.getAge()) * 0.0850 + LSPLINE) * 1.645 * Math.pow(2.7183, -2.3268 + Math.log(p.getAge()) * 0.0798 + 0 + 0.1096 + SSPLINE))) / (0.8866 + Math.log(p.getAge()) * 0.0850 + LSPLINE)));
                    if (Sp.getMeasuredValue() > 0) {
                        Sp.setZScoreValue(((Math.pow(Sp.getMeasuredValue() / Math.pow(2.7183, -10.3420 + Math.log(p.getHeight()) * 2.2196 + Math.log(p.getAge()) * 0.0574 - 0.1589 + MSPLINE), (0.8866 + Math.log(p.getAge()) * 0.0850 + LSPLINE))) - 1) / ((0.8866 + Math.log(p.getAge()) * 0.0850 + LSPLINE) * Math.pow(2.7183, -2.3268 + Math.log(p.getAge()) * 0.0798 + 0 + 0.1096 + SSPLINE)));
                    }
                }
                if ((p.getAge() >= 96.00) && (p.getAge() <= 99.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fIV1(p,Sp);
                }
                break;
            case FEMALE:
                if ((p.getAge() >= 0.00) && (p.getAge() < 3.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fIV1(p,Sp);
                }
                if ((p.getAge() >= 3.00) && (p.getAge() < 96.00)) {
                    Sp.setPredictedValue(Math.pow(2.7183, -9.6987 + Math.log(p.getHeight()) * 2.1211 - Math.log(p.getAge()) * 0.0270 - 0.1484 + MSPLINE));
                    Sp.setLlnValue(Math.pow(2.7183, Math.log(Sp.getPredictedValue()) + Math.log(1 - (LSPLINE + 1.1540) * 1.645 * Math.pow(2.7183, -2.3765 + Math.log(p.getAge()) * 0.0972 + 0.1016 + SSPLINE)) / (LSPLINE + 1.1540)));
                    if (Sp.getMeasuredValue() > 0) {
                        Sp.setZScoreValue((Math.pow(Sp.getMeasuredValue() / Math.pow(2.7183, -9.6987 + Math.log(p.getHeight()) * 2.1211 - Math.log(p.getAge()) * 0.0270 - 0.1484 + MSPLINE), (LSPLINE + 1.1540)) - 1) / ((LSPLINE + 1.1540) * Math.pow(2.7183, -2.3765 + Math.log(p.getAge()) * 0.0972 + 0.1016 + SSPLINE)));
                    }
                }
                if ((p.getAge() >= 96.00) && (p.getAge() <= 99.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fIV1(p,Sp);
                }
                break;
        }
        Sp.setParameterName("FIV1");
    }

    /**
     * Fills FIV1/FIVC in percent with the FEV1/FVC coefficients. As there, a measured 80 against a
     * fractional M of 0.8 scores 0.
     */
    public void fIV1_FIVC(Patient p, SpiroParameter Sp) throws Exception {
        switch (p.getGender()) {
            case MALE:
                if ((p.getAge() >= 0.00) && (p.getAge() < 3.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fIV1_FIVC(p,Sp);
                }
                if ((p.getAge() >= 3.00) && (p.getAge() < 96.00)) {
                    Sp.setPredictedValue(Math.pow(2.7183, 0.74030 - Math.log(p.getHeight()) * 0.15950 - Math.log(p.getAge()) * 0.03660 + 0.00790 + MSPLINE) * 100);
                    Sp.setLlnValue(Math.pow(2.7183, Math.log(Sp.getPredictedValue()) + Math.log(1 - ((4.7101) - Math.log(p.getAge()) * 0.67740 + LSPLINE) * 1.645 * Math.pow(2.7183, -2.95950 + Math.log(p.getAge()) * 0.11560 + 0 - 0.03810 + SSPLINE)) / (4.7101 - Math.log(p.getAge()) * 0.67740 + LSPLINE)));
                    if (Sp.getMeasuredValue() > 0) {
                        Sp.setZScoreValue((Math.pow((Sp.getMeasuredValue() / Math.pow(2.7183, 0.74030 - Math.log(p.getHeight()) * 0.15950 - Math.log(p.getAge()) * 0.03660 + 0.00790 + MSPLINE) / 100), (4.7101 - Math.log(p.getAge()) * 0.67740 + LSPLINE)) - 1) / ((4.7101 - Math.log(p.getAge()) * 0.67740 + LSPLINE) * Math.pow(2.7183, -2.95950 + Math.log(p.getAge()) * 0.11560 + 0 - 0.03810 + SSPLINE)));
                    }
                }
                if ((p.getAge() >= 96.00) && (p.getAge() <= 99.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fIV1_FIVC(p,Sp);
                }
                break;
            case FEMALE:
                if ((p.getAge() >= 0.00) && (p.getAge() < 3.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fIV1_FIVC(p,Sp);
                }
                if ((p.getAge() >= 3.00) && (p.getAge() < 96.00)) {
                    Sp.setPredictedValue(Math.pow(2.7183, 0.5506 - Math.log(p.getHeight()) * 0.1078 - Math.log(p.getAge()) * 0.0544 + 0.005486 + MSPLINE) * 100);
                    Sp.setLlnValue(Math.pow(2.7183, Math.log(Sp.getPredictedValue()) + Math.log(1 - ((7.032) - Math.log(p.getAge()) * 1.197 + LSPLINE) * 1.645 * Math.pow(2.7183, -3.2395 + Math.log(p.getAge()) * .1850 + 0 - 0.03072 + SSPLINE)) / (7.032 - Math.log(p.getAge()) * 1.197 + LSPLINE)));
                    if (Sp.getMeasuredValue() > 0) {
                        Sp.setZScoreValue((Math.pow(Sp.getMeasuredValue() / (Math.pow(2.7183, 0.5506 - Math.log(p.getHeight()) * 0.1078 - Math.log(p.getAge()) * 0.0544 + 0.005486 + MSPLINE) * 100), (7.032 - Math.log(p.getAge()) * 1.197 + LSPLINE)) - 1) / ((7.032 - Math.log(p.getAge()) * 1.197 + LSPLINE) * Math.pow(2.7183, -3.2395 + Math.log(p.getAge()) * .1850 + 0 - 0.03072 + SSPLINE)));
                    }
                }
                if ((p.getAge() >= 96.00) && (p.getAge() <= 99.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fIV1_FIVC(p,Sp);
                }
                break;
        }
        Sp.setParameterName("FIV1/FIVC");
    }

    /**
     * PIF is delegated entirely to Knudson.pIF for every age. A gender matching neither case skips
     * the call but still gets the name.
     */
    public void pIF(Patient p, SpiroParameter Sp) throws Exception {
        Knudson knudson = new Knudson();
        switch (p.getGender()) {
            case MALE:
                knudson.pIF(p,Sp);
                break;
            case FEMALE:
                knudson.pIF(p,Sp);
                break;
        }
        Sp.setParameterName("PIF");
    }

    /**
     * Fills FEV1/VC in percent with the FEV1/FVC coefficients for both genders. At age 20 the male
     * L before LSPLINE is 4.7101 − 0.6774·2.996 ≈ 2.681, the same as for FEV1/FVC.
     */
    public void fEV1_VC(Patient p, SpiroParameter Sp) throws Exception {
        switch (p.getGender()) {
            case MALE:
                if ((p.getAge() >= 0.00) && (p.getAge() < 3.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEV1_VC(p,Sp);
                }
                if ((p.getAge() >= 3.00) && (p.getAge() < 96.00)) {
                    // The male age coefficient is written here as 0.0366 and in the z-score as
                    // 0.03660; the two values are equal.
                    Sp.setPredictedValue(Math.pow(2.7183, 0.74030 - Math.log(p.getHeight()) * 0.15950 - Math.log(p.getAge()) * 0.0366 + 0.00790 + MSPLINE) * 100);
                    Sp.setLlnValue(Math.pow(2.7183, Math.log(Sp.getPredictedValue()) + Math.log(1 - ((4.7101) - Math.log(p.getAge()) * 0.67740 + LSPLINE) * 1.645 * Math.pow(2.7183, -2.95950 + Math.log(p.getAge()) * 0.11560 + 0 - 0.03810 + SSPLINE)) / (4.7101 - Math.log(p.getAge()) * 0.67740 + LSPLINE)));
                    if (Sp.getMeasuredValue() > 0) {
                        Sp.setZScoreValue((Math.pow((Sp.getMeasuredValue() / Math.pow(2.7183, 0.74030 - Math.log(p.getHeight()) * 0.15950 - Math.log(p.getAge()) * 0.03660 + 0.00790 + MSPLINE) / 100), (4.7101 - Math.log(p.getAge()) * 0.67740 + LSPLINE)) - 1) / ((4.7101 - Math.log(p.getAge()) * 0.67740 + LSPLINE) * Math.pow(2.7183, -2.95950 + Math.log(p.getAge()) * 0.11560 + 0 - 0.03810 + SSPLINE)));
                    }
                }
                if ((p.getAge() >= 96.00) && (p.getAge() <= 99.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEV1_VC(p,Sp);
                }
                break;
            case FEMALE:
                if ((p.getAge() >= 0.00) && (p.getAge() < 3.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEV1_VC(p,Sp);
                }
                if ((p.getAge() >= 3.00) && (p.getAge() < 96.00)) {
                    Sp.setPredictedValue(Math.pow(2.7183, 0.5506 - Math.log(p.getHeight()) * 0.1078 - Math.log(p.getAge()) * 0.0544 + 0.005486 + MSPLINE) * 100);
                    Sp.setLlnValue(Math.pow(2.7183, Math.log(Sp.getPredictedValue()) + Math.log(1 - ((7.032) - Math.log(p.getAge()) * 1.197 + LSPLINE) * 1.645 * Math.pow(2.7183, -3.2395 + Math.log(p.getAge()) * .1850 + 0 - 0.03072 + SSPLINE)) / (7.032 - Math.log(p.getAge()) * 1.197 + LSPLINE)));
                    if (Sp.getMeasuredValue() > 0) {
                        Sp.setZScoreValue((Math.pow(Sp.getMeasuredValue() / (Math.pow(2.7183, 0.5506 - Math.log(p.getHeight()) * 0.1078 - Math.log(p.getAge()) * 0.0544 + 0.005486 + MSPLINE) * 100), (7.032 - Math.log(p.getAge()) * 1.197 + LSPLINE)) - 1) / ((7.032 - Math.log(p.getAge()) * 1.197 + LSPLINE) * Math.pow(2.7183, -3.2395 + Math.log(p.getAge()) * .1850 + 0 - 0.03072 + SSPLINE)));
                    }
                }
                if ((p.getAge() >= 96.00) && (p.getAge() <= 99.00)) {
                    Knudson knudson = new Knudson();
                    knudson.fEV1_VC(p,Sp);
                }
                break;
        }
        Sp.setParameterName("FEV1/VC");
    }

    /**
     * Fills EVC with the FVC coefficients and the same age split: equation for 3 to below 96,
     * Knudson.eVC for 0 to below 3 and for 96 to 99.
     */
    public void eVC(Patient p, SpiroParameter Sp) throws Exception {
        switch (p.getGender()) {
            case MALE:
                if ((p.getAge() >= 0.00) && (p.getAge() < 3.00)) {
                    Knudson knudson = new Knudson();
                    knudson.eVC(p,Sp);
                }
                if ((p.getAge() >= 3.00) && (p.getAge() < 96.00)) {
                    Sp.setPredictedValue(Math.pow(2.7183, -11.2281 + Math.log(p.getHeight()) * 2.4135 + Math.log(p.getAge()) * 0.0865 - 0.1684 + MSPLINE));
                    Sp.setLlnValue(Math.pow(2.7183, Math.log(Sp.getPredictedValue()) + Math.log(1 - (LSPLINE + 0.9481) * 1.645 * Math.pow(2.7183, -2.2963 + Math.log(p.getAge()) * 0.0718 + 0.0794 + SSPLINE)) / (LSPLINE + 0.9481)));
                    if (Sp.getMeasuredValue() > 0) {
                        Sp.setZScoreValue((Math.pow(Sp.getMeasuredValue() / (Math.pow(2.7183, -11.2281 + Math.log(p.getHeight()) * 2.4135 + Math.log(p.getAge()) * 0.0865 - 0.1684 + MSPLINE)), (LSPLINE + 0.9481)) - 1) / ((LSPLINE + 0.9481) * Math.pow(2.7183, -2.2963 + Math.log(p.getAge()) * 0.0718 + 0.0794 + SSPLINE)));
                    }
                }
                if ((p.getAge() >= 96.00) && (p.getAge() <= 99.00)) {
                    Knudson knudson = new Knudson();
                    knudson.eVC(p,Sp);
                }
                break;
            case FEMALE:
                if ((p.getAge() >= 0.00) && (p.getAge() < 3.00)) {
                    Knudson knudson = new Knudson();
                    knudson.eVC(p,Sp);
                }
                if ((p.getAge() >= 3.00) && (p.getAge() < 96.00)) {
                    Sp.setPredictedValue(Math.pow(2.7183, -10.4030 + Math.log(p.getHeight()) * 2.2633 + Math.log(p.getAge()) * 0.0234 - 0.1555 + MSPLINE));
                    Sp.setLlnValue(Math.pow(2.7183, Math.log(Sp.getPredictedValue()) + Math.log(1 - (LSPLINE + 0.8236) * 1.645 * Math.pow(2.7183, -2.3549 + Math.log(p.getAge()) * 0.1017 + 0.0810 + SSPLINE)) / (LSPLINE + 0.8236)));
                    if (Sp.getMeasuredValue() > 0) {
                        Sp.setZScoreValue((Math.pow(Sp.getMeasuredValue() / (Math.pow(2.7183, -10.4030 + Math.log(p.getHeight()) * 2.2633 + Math.log(p.getAge()) * 0.0234 - 0.1555 + MSPLINE)), (LSPLINE + 0.8236)) - 1) / ((LSPLINE + 0.8236) * Math.pow(2.7183, -2.3549 + Math.log(p.getAge()) * 0.1017 + 0.0810 + SSPLINE)));
                    }
                }
                if ((p.getAge() >= 96.00) && (p.getAge() <= 99.00)) {
                    Knudson knudson = new Knudson();
                    knudson.eVC(p,Sp);
                }
                break;
        }
        Sp.setParameterName("EVC");
    }

    /**
     * Fills IVC with the FVC coefficients unchanged, so for one patient and one set of splines it
     * produces the same numbers as fVC.
     */
    public void iVC(Patient p, SpiroParameter Sp) throws Exception {
        switch (p.getGender()) {
            case MALE:
                if ((p.getAge() >= 0.00) && (p.getAge() < 3.00)) {
                    Knudson knudson = new Knudson();
                    knudson.iVC(p,Sp);
                }
                if ((p.getAge() >= 3.00) && (p.getAge() < 96.00)) {
                    Sp.setPredictedValue(Math.pow(2.7183, -11.2281 + Math.log(p.getHeight()) * 2.4135 + Math.log(p.getAge()) * 0.0865 - 0.1684 + MSPLINE));
                    Sp.setLlnValue(Math.pow(2.7183, Math.log(Sp.getPredictedValue()) + Math.log(1 - (LSPLINE + 0.9481) * 1.645 * Math.pow(2.7183, -2.2963 + Math.log(p.getAge()) * 0.0718 + 0.0794 + SSPLINE)) / (LSPLINE + 0.9481)));
                    if (Sp.getMeasuredValue() > 0) {
                        Sp.setZScoreValue((Math.pow(Sp.getMeasuredValue() / (Math.pow(2.7183, -11.2281 + Math.log(p.getHeight()) * 2.4135 + Math.log(p.getAge()) * 0.0865 - 0.1684 + MSPLINE)), (LSPLINE + 0.9481)) - 1) / ((LSPLINE + 0.9481) * Math.pow(2.7183, -2.2963 + Math.log(p.getAge()) * 0.0718 + 0.0794 + SSPLINE)));
                    }
                }
                if ((p.getAge() >= 96.00) && (p.getAge() <= 99.00)) {
                    Knudson knudson = new Knudson();
                    knudson.iVC(p,Sp);
                }
                break;
            case FEMALE:
                if ((p.getAge() >= 0.00) && (p.getAge() < 3.00)) {
                    Knudson knudson = new Knudson();
                    knudson.iVC(p,Sp);
                }
                if ((p.getAge() >= 3.00) && (p.getAge() < 96.00)) {
                    Sp.setPredictedValue(Math.pow(2.7183, -10.4030 + Math.log(p.getHeight()) * 2.2633 + Math.log(p.getAge()) * 0.0234 - 0.1555 + MSPLINE));
                    Sp.setLlnValue(Math.pow(2.7183, Math.log(Sp.getPredictedValue()) + Math.log(1 - (LSPLINE + 0.8236) * 1.645 * Math.pow(2.7183, -2.3549 + Math.log(p.getAge()) * 0.1017 + 0.0810 + SSPLINE)) / (LSPLINE + 0.8236)));
                    if (Sp.getMeasuredValue() > 0) {
                        Sp.setZScoreValue((Math.pow(Sp.getMeasuredValue() / (Math.pow(2.7183, -10.4030 + Math.log(p.getHeight()) * 2.2633 + Math.log(p.getAge()) * 0.0234 - 0.1555 + MSPLINE)), (LSPLINE + 0.8236)) - 1) / ((LSPLINE + 0.8236) * Math.pow(2.7183, -2.3549 + Math.log(p.getAge()) * 0.1017 + 0.0810 + SSPLINE)));
                    }
                }
                if ((p.getAge() >= 96.00) && (p.getAge() <= 99.00)) {
                    Knudson knudson = new Knudson();
                    knudson.iVC(p,Sp);
                }
                break;
        }
        Sp.setParameterName("IVC");
    }

    /**
     * IC has no equation in this class; both genders call Knudson.iC with no age test here.
     */
    public void iC(Patient p, SpiroParameter Sp) throws Exception {
        Knudson knudson = new Knudson();
        switch (p.getGender()) {
            case MALE:
                knudson.iC(p,Sp);
                break;
            case FEMALE:
                knudson.iC(p,Sp);
                break;
        }
        Sp.setParameterName("IC");
    }

    /**
     * Fills VC with the FVC coefficients and ranges. In the male branch L is 0.9481 + LSPLINE; in
     * the female branch it is 0.8236 + LSPLINE.
     */
    public void vC(Patient p, SpiroParameter Sp) throws Exception {
        switch (p.getGender()) {
            case MALE:
                if ((p.getAge() >= 0.00) && (p.getAge() < 3.00)) {
                    Knudson knudson = new Knudson();
                    knudson.vC(p,Sp);
                }
                if ((p.getAge() >= 3.00) && (p.getAge() < 96.00)) {
                    Sp.setPredictedValue(Math.pow(2.7183, -11.2281 + Math.log(p.getHeight()) * 2.4135 + Math.log(p.getAge()) * 0.0865 - 0.1684 + MSPLINE));
                    Sp.setLlnValue(Math.pow(2.7183, Math.log(Sp.getPredictedValue()) + Math.log(1 - (LSPLINE + 0.9481) * 1.645 * Math.pow(2.7183, -2.2963 + Math.log(p.getAge()) * 0.0718 + 0.0794 + SSPLINE)) / (LSPLINE + 0.9481)));
                    if (Sp.getMeasuredValue() > 0) {
                        Sp.setZScoreValue((Math.pow((Sp.getMeasuredValue() / (Math.pow(2.7183, -11.2281 + Math.log(p.getHeight()) * 2.4135 + Math.log(p.getAge()) * 0.0865 - 0.1684 + MSPLINE))), (LSPLINE + 0.9481)) - 1) / ((LSPLINE + 0.9481) * Math.pow(2.7183, -2.2963 + Math.log(p.getAge()) * 0.0718 + 0.0794 + SSPLINE)));
                    }
                }
                if ((p.getAge() >= 96.00) && (p.getAge() <= 99.00)) {
                    Knudson knudson = new Knudson();
                    knudson.vC(p,Sp);
                }
                break;
            case FEMALE:
                if ((p.getAge() >= 0.00) && (p.getAge() < 3.00)) {
                    Knudson knudson = new Knudson();
                    knudson.vC(p,Sp);
                }
                if ((p.getAge() >= 3.00) && (p.getAge() < 96.00)) {
                    Sp.setPredictedValue(Math.pow(2.7183, -10.4030 + Math.log(p.getHeight()) * 2.2633 + Math.log(p.getAge()) * 0.0234 - 0.1555 + MSPLINE));
                    Sp.setLlnValue(Math.pow(2.7183, Math.log(Sp.getPredictedValue()) + Math.log(1 - (LSPLINE + 0.8236) * 1.645 * Math.pow(2.7183, -2.3549 + Math.log(p.getAge()) * 0.1017 + 0.0810 + SSPLINE)) / (LSPLINE + 0.8236)));
                    if (Sp.getMeasuredValue() > 0) {
                        Sp.setZScoreValue((Math.pow(Sp.getMeasuredValue() / (Math.pow(2.7183, -10.4030 + Math.log(p.getHeight()) * 2.2633 + Math.log(p.getAge()) * 0.0234 - 0.1555 + MSPLINE)), (LSPLINE + 0.8236)) - 1) / ((LSPLINE + 0.8236) * Math.pow(2.718, -2.3549 + Math.log(p.getAge()) * 0.1017 + 0.0810 + SSPLINE)));
                    }
                }
                if ((p.getAge() >= 96.00) && (p.getAge() <= 99.00)) {
                    Knudson knudson = new Knudson();
                    knudson.vC(p,Sp);
                }
                break;
        }
        Sp.setParameterName("VC");
    }

    /**
     * ERV is delegated entirely to Knudson.eRV, sharing one instance whichever gender branch runs.
     */
    public void eRV(Patient p, SpiroParameter Sp) throws Exception {
        Knudson knudson = new Knudson();
        switch (p.getGender()) {
            case MALE:
                knudson.eRV(p,Sp);
                break;
            case FEMALE:
                knudson.eRV(p,Sp);
                break;
        }
        Sp.setParameterName("ERV");
    }

    /**
     * MVV is delegated to Knudson.mVV for both genders with no age filter in this class.
     */
    public void mVV(Patient p, SpiroParameter Sp) throws Exception {
        Knudson knudson = new Knudson();
        switch (p.getGender()) {
            case MALE:
                knudson.mVV(p,Sp);
                break;

            case FEMALE:
                knudson.mVV(p,Sp);
                break;
        }
        Sp.setParameterName("MVV");
    }

    /**
     * Handles the PEF_Lm code by delegating to Knudson.pEF60, then labels the result PEF60.
     */
    public void pEF60(Patient p, SpiroParameter Sp) throws Exception {
        Knudson knudson = new Knudson();
        switch (p.getGender()) {
            case MALE:
                knudson.pEF60(p,Sp);
                break;

            case FEMALE:
                knudson.pEF60(p,Sp);
                break;
        }
        Sp.setParameterName("PEF60");
    }

    /**
     * Handles the PIF_Lm code through Knudson.pIF60 and labels the result PIF60.
     */
    public void pIF60(Patient p, SpiroParameter Sp) throws Exception {
        Knudson knudson = new Knudson();
        switch (p.getGender()) {
            case MALE:
                knudson.pIF60(p,Sp);
                break;

            case FEMALE:
                knudson.pIF60(p,Sp);
                break;
        }
        Sp.setParameterName("PIF60");
    }

    /**
     * Writes an estimated age, not a lung measurement, as the predicted value, and writes no LLN
     * or z-score. It runs only for patients aged 25 to below 96. The patient's own age only gates
     * the search and never enters the deviation.
     */
    public void eLA(Patient p, SpiroParameter Sp) throws Exception {
        // Starts at 1e6, so the first step whose deviation is finite and below that value replaces
        // it.
        double smallestDeviation = 1000000;
        double deviation = 0;
        double candidateAge = 0;
        // Stays 0 unless some step beats smallestDeviation, and 0 is then written as the predicted
        // value.
        double estimatedAge = 0;
        double measuredTerm = 0.0;

        // Scans 25..100 in steps of 0.1 and keeps the value with the smallest deviation
        switch (p.getGender()) {
            case MALE:
                // Outside 25 to below 96, the predicted value is not written at all, and whatever
                // Sp held before stays.
                if ((p.getAge() >= 25.00) && (p.getAge() < 96.00)) {
                    candidateAge = 25;
                    // The loop runs about 751 evaluations whatever the measurement, reading height
                    // and measurement from p and Sp on each pass.
                    while (candidateAge <= 100) {
                        // The constants 10.342, 0.1589 and 2.2196 are those of the male FEV1
                        // equation. This term depends only on the measurement and the height, not
                        // on candidateAge. A measurement of zero or below makes it -Infinity or
                        // NaN, so no step beats smallestDeviation and the predicted value ends as
                        // 0.
                        measuredTerm = Math.log(Sp.getMeasuredValue()) + 10.342 + 0.1589 - (Math.log(p.getHeight()) * 2.2196);
                        // The quintic in ageFraction = candidateAge/100 takes the place of MSPLINE,
                        // evaluated at the candidate value rather than at the patient's age. It is
                        // divided by 0.0574, the male FEV1 age coefficient.
                        double ageFraction = candidateAge / 100;
                        // deviation = |ln(candidateAge) − (measuredTerm + P/0.0574)|, where P is
                        // the quintic. At candidateAge 50, ageFraction is 0.5 and P = 0.3901 −
                        // 0.52895 + 0.368575 − 0.2625875 − 0.0075938 + 0.0277281 ≈ −0.0127, so
                        // measuredTerm is lowered by about 0.222.
                        deviation = Math.abs((Math.log(candidateAge) - (measuredTerm + (0.3901 - 1.0579 * ageFraction + 1.4743 * ageFraction * ageFraction - 2.1007 * ageFraction * ageFraction * ageFraction - 0.1215 * ageFraction * ageFraction * ageFraction * ageFraction + 0.8873 * ageFraction * ageFraction * ageFraction * ageFraction * ageFraction) / (0.0574))));
                        // The strict comparison means that on a tie the first, lower candidateAge
                        // is kept.
                        if (deviation < smallestDeviation) {
                            // Recording the deviation along with the age lets later candidates be
                            // judged against the best match found so far.
                            smallestDeviation = deviation;
                            estimatedAge = candidateAge;
                        }
                        // Adding 0.1 repeatedly carries binary rounding, so estimatedAge can hold
                        // values like 25.299999… rather than exact tenths. Whether the loop tests
                        // a value at exactly 100 depends on that drift.
                        candidateAge = candidateAge + 0.1;
                    }
                    // estimatedAge is still 0 here if no step produced a finite deviation below
                    // 1e6.
                    Sp.setPredictedValue(estimatedAge);
                }
                break;
            // The female search follows the same scan, range gate and tie rule as the male one,
            // with female constants throughout.
            case FEMALE:
                // Also gated on 25 to below 96. A female patient outside that range gets no
                // predicted value from this method.
                if ((p.getAge() >= 25.00) && (p.getAge() < 96.00)) {
                    candidateAge = 25;
                    while (candidateAge <= 100) {
                        // Uses the female FEV1 constants 9.6987, 0.1484 and 2.1211. Like the male
                        // term, it becomes non-finite for a measurement of zero or below.
                        measuredTerm = Math.log(Sp.getMeasuredValue()) + 9.6987 + 0.1484 - (Math.log(p.getHeight()) * 2.1211);
                        double ageFraction = candidateAge / 100;
                        // The quintic is divided by −0.027, the female FEV1 age coefficient, and
                        // then subtracted, so its net effect is to add P/0.027. At ageFraction
                        // 0.5, P = 0.80145 + 0.0552 − 1.6211225 + 1.284035 − 0.6164363 + 0.1212575
                        // ≈ 0.0244, which adds about 0.903 to measuredTerm.
                        deviation = Math.abs((Math.log(candidateAge) - (measuredTerm - (1.6029 * ageFraction + 0.0552 - 6.48449 * ageFraction * ageFraction + 10.27228 * ageFraction * ageFraction * ageFraction - 9.86298 * ageFraction * ageFraction * ageFraction * ageFraction + 3.88024 * ageFraction * ageFraction * ageFraction * ageFraction * ageFraction) / (-0.027))));
                        // As in the male loop, the strict comparison keeps the first, lower
                        // candidate on a tie.
                        if (deviation < smallestDeviation) {
                            smallestDeviation = deviation;
                            estimatedAge = candidateAge;
                        }
                        candidateAge = candidateAge + 0.1;
                    }
                    // Holds the best-matching candidate age, or 0 when no finite deviation was
                    // found.
                    Sp.setPredictedValue(estimatedAge);
                }
                break;
        }
        // Set whenever the method returns normally, including for patients outside the search
        // range.
        Sp.setParameterName("ELA");
    }
}
