/*
 * Fills in reference values for a spirometry parameter by sending each parameter code to a method
 * of the same name, which passes the patient and parameter on to one of three equation sets chosen
 * by age. getLocalValue reads the parameter's code and calls the matching method. That method
 * switches on gender, tests the age bands, builds a new delegate for the band that matches and
 * calls the delegate's same-named method, which writes into the SpiroParameter it was given. After
 * routing, each method sets a display name on the parameter. ELA differs: it computes its
 * predicted value here from height, the LLN value already on the parameter and an ethnic
 * correction, and it has no band below 18.
 */
package com.zalsaren.mirsdk_android.predicted;

import com.zalsaren.mirsdk_android.Patient;
import com.zalsaren.mirsdk_android.SpiroParameter;
import com.zalsaren.mirsdk_android.enums.MirEnums;

/**
 * Picks a reference equation set for each zalsaren parameter by the patient's age. Ages 0 to
 * below 18 go to Barcellona_Zapletal, 18 to below 70 go to ERS_Knudson, and 70 to 99 inclusive go
 * to Knudson. A patient outside 0 to 99, or with a gender other than MALE or FEMALE, gets no
 * delegate call. The parameter then keeps whatever values it already held and only has its name
 * set.
 */
public class ERS_Zapletal extends Predicted implements iPredicted {

    Knudson knudson;
    Barcellona_Zapletal barcellona_zapletal;
    ERS_Knudson ERS_Knudson;

    /**
     * Only eLA uses this helper. It is created once per instance and reused on every ELA call, and
     * it is given the parameter's current LLN value and the patient.
     */
    private final ATSEthnicCorrection MIR_ATS_EthnicCorrection = new ATSEthnicCorrection();


    /****************
     ***************** Predicted values function
     ***************/



    @Override
    public void getLocalValue(Patient patient, SpiroParameter parameter) throws Exception {

        // The code is read once and drives the whole dispatch. A null code would make the enum
        // switch below throw NullPointerException before any method runs.
        MirEnums.ParameterCode code = parameter.getCode();

        // Each case maps one code to a method named after it, and that method both fills values
        // through a delegate and sets the display name. A new code therefore needs a case here and
        // a method that does both steps.
        switch (code) {
            case FVC:
                this.fVC(patient, parameter);
                break;
            case FEV1:
                this.fEV1(patient, parameter);
                break;
            case PEF:
                this.pEF(patient, parameter);
                break;
            case FEF75:
                this.fEF75(patient, parameter);
                break;
            case FEF2575:
                this.fEF2575(patient, parameter);
                break;
            case FEV1FVC:
                this.fEV1_FVC(patient, parameter);
                break;
            case FEV6:
                this.fEV6(patient, parameter);
                break;
            case FEV3:
                this.fEV3(patient, parameter);
                break;
            case FEV1FEV6:
                this.fEV1_FEV6(patient, parameter);
                break;
            case FEF25:
                this.fEF25(patient, parameter);
                break;
            case FEF50:
                this.fEF50(patient, parameter);
                break;
            case FIVC:
                this.fIVC(patient, parameter);
                break;
            case FIV1:
                this.fIV1(patient, parameter);
                break;
            case FIV1FIVC:
                this.fIV1_FIVC(patient, parameter);
                break;
            case PIF:
                this.pIF(patient, parameter);
                break;
            case FEV1VC:
                this.fEV1_VC(patient, parameter);
                break;
            case FEV3FVC:
                this.fEV3_FVC(patient, parameter);
                break;
            case EVC:
                this.eVC(patient, parameter);
                break;
            case IVC:
                this.iVC(patient, parameter);
                break;
            case IC:
                this.iC(patient, parameter);
                break;
            case VC:
                this.vC(patient, parameter);
                break;
            case ERV:
                this.eRV(patient, parameter);
                break;
            case MVV:
                this.mVV(patient, parameter);
                break;
            // The PEF_Lm code is served by pEF60, and that method names the parameter "PEF60"
            // rather than repeating the enum constant.
            case PEF_Lm:
                this.pEF60(patient, parameter);
                break;
            // PIF_Lm goes to pIF60, which names the parameter "PIF60", just as PEF_Lm is handled
            // above.
            case PIF_Lm:
                this.pIF60(patient, parameter);
                break;
            // ELA is the only case computed in this class instead of being handed to a delegate.
            case ELA:
                this.eLA(patient, parameter);
                break;
            // A code with no case here leaves the parameter exactly as it was, with neither its
            // values nor its name touched.
            default:
                break;
        }
    }

    /**
     * Funckia FVC
     *
     * @throws Exception
     */
    public void fVC(Patient patient, SpiroParameter parameter) throws Exception {


        // Gender is the outer test, but the MALE and FEMALE arms are identical, so gender only
        // decides whether any delegate runs, and a change to a band must be made in both arms. A
        // null gender would throw NullPointerException from this switch.
        switch (patient.getGender()) {
            case MALE:
                // The three bands are half-open and do not overlap, so at most one delegate runs.
                // Age 17 passes only this test, 18 fails it because it is not below 18 and passes
                // the next, 69 stays in the middle band and 70 moves to the last.
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    // A new delegate is built on every call, and its results are written into the
                    // same parameter object that was passed in here.
                    new Barcellona_Zapletal().fVC(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    // ERS_Knudson here is the class, not the field of the same name, because new
                    // always takes a type name.
                    new ERS_Knudson().fVC(patient, parameter);
                }

                // The upper bound is inclusive, so age 99 is still served, while 100 or a negative
                // age fails every test and no delegate runs.
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fVC(patient, parameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fVC(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fVC(patient, parameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fVC(patient, parameter);
                }
                break;

            // Any gender other than MALE or FEMALE lands here, and no reference values are
            // computed for it.
            default:
                break;
        }

        // The name is written after routing, so it is the last name stored whichever band ran,
        // even when none did. If the delegate throws, this line is skipped and the name stays as
        // it was.
        parameter.setParameterName("FVC");
    }

    /**
     * Funckia FEV1
     *
     * @throws Exception
     */
    public void fEV1(Patient patient, SpiroParameter parameter) throws Exception {


        // Routes FEV1 exactly as fVC routes FVC. The same three bands are tested in the same
        // order, and the same bounds hold for both genders.
        switch (patient.getGender()) {
            case MALE:
                // At age 0 this test passes, because the lower bound is inclusive, and the
                // paediatric delegate handles the call.
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEV1(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEV1(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEV1(patient, parameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEV1(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEV1(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEV1(patient, parameter);
                }
                break;

            default:
                break;
        }

        // The name is set after the delegate returns, so a name set by the delegate is replaced by
        // this one.
        parameter.setParameterName("FEV1");
    }

    /**
     * Funckia PEF
     *
     * @throws Exception
     */
    public void pEF(Patient patient, SpiroParameter parameter) throws Exception {


        // PEF uses the same band edges as the volume parameters, so a patient changes equation set
        // for every parameter at the same birthday.
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().pEF(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().pEF(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().pEF(patient, parameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().pEF(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().pEF(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().pEF(patient, parameter);
                }
                break;

            default:
                break;
        }

        // "PEF" is stored for the flow-in-litres-per-second variant, and pEF60 below stores
        // "PEF60" for the per-minute one.
        parameter.setParameterName("PEF");
    }

    /**
     * Funckia FEF75
     *
     * @throws Exception
     */
    public void fEF75(Patient patient, SpiroParameter parameter) throws Exception {


        // FEF75 follows the common routing. Only the delegate method name and the name string
        // differ from the other parameters.
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEF75(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEF75(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEF75(patient, parameter);
                }
                // The break keeps the FEMALE branch from running as well, although it would repeat
                // the same calls.
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEF75(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEF75(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEF75(patient, parameter);
                }
                break;

            default:
                break;
        }

        // The name is written even for an out-of-range age, so callers cannot tell from the name
        // alone whether any values were computed.
        parameter.setParameterName("FEF75");
    }

    /**
     * Funckia FEF25-75
     *
     * @throws Exception
     */
    public void fEF2575(Patient patient, SpiroParameter parameter) throws Exception {


        // Routes the mid-flow parameter to the same delegates, and no adjustment is made here to
        // what they compute.
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEF2575(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEF2575(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEF2575(patient, parameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEF2575(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEF2575(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEF2575(patient, parameter);
                }
                break;

            default:
                break;
        }

        // The stored name has no separator ("FEF2575"), unlike the ratio names further on, which
        // keep their slash.
        parameter.setParameterName("FEF2575");
    }

    /**
     * Funckia FEV1/FVC
     *
     * @throws Exception
     */
    public void fEV1_FVC(Patient patient, SpiroParameter parameter) throws Exception {

        // Ratio parameters are routed like the volume and flow parameters. Any calculation from
        // FEV1 and FVC is left to the chosen delegate.
        switch (patient.getGender()) {
            case MALE:
                // A patient aged 10 passes only this first test, so only the paediatric delegate
                // writes the ratio.
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEV1_FVC(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEV1_FVC(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEV1_FVC(patient, parameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEV1_FVC(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEV1_FVC(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEV1_FVC(patient, parameter);
                }
                break;

            default:
                break;
        }

        // The enum constant FEV1FVC is shown as "FEV1/FVC". The slash is only in the display name.
        parameter.setParameterName("FEV1/FVC");

    }

    /**
     * Funckia FEV6
     *
     * @throws Exception
     */
    public void fEV6(Patient patient, SpiroParameter parameter) throws Exception {


        // FEV6 uses the same three-band split, so the bands from 0 to 99 are covered with no gap
        // and no overlap.
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEV6(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEV6(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEV6(patient, parameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEV6(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEV6(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEV6(patient, parameter);
                }
                break;

            default:
                break;
        }

        // The name is set last, outside the switch, so it is stored for every gender value that
        // reaches this point.
        parameter.setParameterName("FEV6");

    }

    /**
     * Funckia FEV3
     *
     * @throws Exception
     */
    public void fEV3(Patient patient, SpiroParameter parameter) throws Exception {
        // FEV3 is routed without any extra check. The delegate decides whether it has an equation
        // for the band.
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEV3(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEV3(patient, parameter);
                }

                // A patient aged 99 passes this test. One aged 100 gets no values, but the name
                // below is still set.
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEV3(patient, parameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEV3(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEV3(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEV3(patient, parameter);
                }
                break;

            default:
                break;
        }

        // The display name matches the enum constant exactly, which is true here but not for the
        // ratio codes.
        parameter.setParameterName("FEV3");

    }

    /**
     * Funckia FEV1/FEV6
     *
     * @throws Exception
     */
    public void fEV1_FEV6(Patient patient, SpiroParameter parameter) throws Exception {

        // Routing for FEV1/FEV6 is the same as for FEV1/FVC, but it calls the delegates' fEV1_FEV6
        // methods.
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEV1_FEV6(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEV1_FEV6(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEV1_FEV6(patient, parameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEV1_FEV6(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEV1_FEV6(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEV1_FEV6(patient, parameter);
                }
                break;

            default:
                break;
        }

        // The stored display name keeps the slash, while the switch case in getLocalValue uses
        // FEV1FEV6.
        parameter.setParameterName("FEV1/FEV6");
    }

    /**
     * Funckia FEF25
     *
     * @throws Exception
     */
    public void fEF25(Patient patient, SpiroParameter parameter) throws Exception {

        // FEF25 dispatch follows the shared pattern. A delegate exception leaves the name
        // unchanged because the method stops before the name is set.
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEF25(patient, parameter);
                }
                // Age 45 fails the paediatric test, passes this one and fails the elderly one, so
                // only ERS_Knudson runs.
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEF25(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEF25(patient, parameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEF25(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEF25(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEF25(patient, parameter);
                }
                break;

            default:
                break;
        }

        // Display name written after any delegate work, matching the enum constant.
        parameter.setParameterName("FEF25");
    }

    /**
     * Funckia FEF50
     *
     * @throws Exception
     */
    public void fEF50(Patient patient, SpiroParameter parameter) throws Exception {

        // FEF50 uses the same routing, and the gender arms must stay in step when band edges
        // change.
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEF50(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEF50(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEF50(patient, parameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEF50(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEF50(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEF50(patient, parameter);
                }
                break;

            default:
                break;
        }

        // As in every routing method, the name is set even when neither gender arm ran.
        parameter.setParameterName("FEF50");
    }

    /**
     * Funckia FIVC
     *
     * @throws Exception
     */
    public void fIVC(Patient patient, SpiroParameter parameter) throws Exception {


        // Inspiratory capacity values go through the same age-band routing as expiratory ones.
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fIVC(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fIVC(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fIVC(patient, parameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fIVC(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fIVC(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fIVC(patient, parameter);
                }
                break;

            default:
                break;
        }

        // "FIVC" is stored here. The FIV1/FIVC ratio below gets its own name string.
        parameter.setParameterName("FIVC");

    }

    /**
     * Funckia FIV1
     *
     * @throws Exception
     */
    public void fIV1(Patient patient, SpiroParameter parameter) throws Exception {


        // FIV1 dispatch follows the shared pattern with the delegates' fIV1 methods.
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fIV1(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fIV1(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fIV1(patient, parameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fIV1(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fIV1(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fIV1(patient, parameter);
                }
                break;

            default:
                break;
        }

        // Display name set last, replacing any name the delegate may have stored.
        parameter.setParameterName("FIV1");
    }

    /**
     * Funckia FIV1/FIVC
     *
     * @throws Exception
     */
    public void fIV1_FIVC(Patient patient, SpiroParameter parameter) throws Exception {


        // Inspiratory ratio routed like the expiratory ratios. Any arithmetic is done by the
        // delegate, not here.
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fIV1_FIVC(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fIV1_FIVC(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fIV1_FIVC(patient, parameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fIV1_FIVC(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fIV1_FIVC(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fIV1_FIVC(patient, parameter);
                }
                break;

            default:
                break;
        }

        // The name keeps the slash form, while the enum constant is FIV1FIVC.
        parameter.setParameterName("FIV1/FIVC");

    }

    /**
     * Funckia PIF
     *
     * @throws Exception
     */
    public void pIF(Patient patient, SpiroParameter parameter) throws Exception {


        // Peak inspiratory flow in litres per second. The per-minute form is pIF60 further down.
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().pIF(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().pIF(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().pIF(patient, parameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().pIF(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().pIF(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().pIF(patient, parameter);
                }
                break;

            default:
                break;
        }

        // "PIF" names this variant. The per-minute one is named "PIF60" by pIF60.
        parameter.setParameterName("PIF");
    }

    /**
     * Funckia FEV1/VC
     *
     * @throws Exception
     */
    public void fEV1_VC(Patient patient, SpiroParameter parameter) throws Exception {


        // FEV1 over VC goes to the delegates' fEV1_VC methods, with the same band tests for both
        // genders.
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEV1_VC(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEV1_VC(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEV1_VC(patient, parameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEV1_VC(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEV1_VC(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEV1_VC(patient, parameter);
                }
                break;

            default:
                break;
        }

        // Stored as "FEV1/VC", with the slash the enum constant does not have.
        parameter.setParameterName("FEV1/VC");
    }




    /**
     * Funckia FEV3/FVC
     *
     * @throws Exception
     */
    public void fEV3_FVC(Patient patient, SpiroParameter parameter) throws Exception {


        // FEV3/FVC routing is the same shared pattern, so a change to band edges belongs in every
        // method, not only here.
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEV3_FVC(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEV3_FVC(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEV3_FVC(patient, parameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEV3_FVC(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEV3_FVC(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEV3_FVC(patient, parameter);
                }
                break;

            default:
                break;
        }

        // Display name stored after routing, with a slash.
        parameter.setParameterName("FEV3/FVC");

    }

    /**
     * Funckia EVC
     *
     * @throws Exception
     */
    public void eVC(Patient patient, SpiroParameter parameter) throws Exception {

        // EVC is routed through the same three delegates. This class applies no adjustment of its
        // own.
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().eVC(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().eVC(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().eVC(patient, parameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().eVC(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().eVC(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().eVC(patient, parameter);
                }
                break;

            default:
                break;
        }

        // Name set after the switch whatever the age, so it is also set for patients outside 0 to
        // 99.
        parameter.setParameterName("EVC");
    }

    /**
     * Funckia IVC
     *
     * @throws Exception
     */
    public void iVC(Patient patient, SpiroParameter parameter) throws Exception {


        // IVC dispatch follows the shared pattern with each delegate's iVC method.
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().iVC(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().iVC(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().iVC(patient, parameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().iVC(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().iVC(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().iVC(patient, parameter);
                }
                break;

            default:
                break;
        }

        // Display name matches the enum constant IVC.
        parameter.setParameterName("IVC");
    }

    /**
     * Funckia IC
     *
     * @throws Exception
     */
    public void iC(Patient patient, SpiroParameter parameter) throws Exception {


        // IC routing is the same. A patient aged exactly 70 goes to Knudson, not ERS_Knudson,
        // because the middle band stops below 70.
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().iC(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().iC(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().iC(patient, parameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().iC(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().iC(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().iC(patient, parameter);
                }
                break;

            default:
                break;
        }

        // Name written after routing, as in every other routing method.
        parameter.setParameterName("IC");

    }

    /**
     * Funckia VC
     *
     * @throws Exception
     */
    public void vC(Patient patient, SpiroParameter parameter) throws Exception {


        // VC uses the same age bands. The gender arms call identical delegate methods.
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().vC(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().vC(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().vC(patient, parameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().vC(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().vC(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().vC(patient, parameter);
                }
                break;

            default:
                break;
        }

        // "VC" stored as the display name once routing is done.
        parameter.setParameterName("VC");
    }

    /**
     * Funckia ERV
     *
     * @throws Exception
     */
    public void eRV(Patient patient, SpiroParameter parameter) throws Exception {
        // ERV routing follows the shared pattern. The delegate method is chosen by age alone
        // within either gender.
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().eRV(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().eRV(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().eRV(patient, parameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().eRV(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().eRV(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().eRV(patient, parameter);
                }
                break;

            default:
                break;
        }

        // Display name set last, so it is kept whichever band ran.
        parameter.setParameterName("ERV");
    }

    /**
     * Funckia MVV
     *
     * @throws Exception
     */
    public void mVV(Patient patient, SpiroParameter parameter) throws Exception {

        // MVV is routed to the delegates like the spirometric parameters, with the same inclusive
        // 0 and 99 limits.
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().mVV(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().mVV(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().mVV(patient, parameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().mVV(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().mVV(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().mVV(patient, parameter);
                }
                break;

            default:
                break;
        }

        // Name "MVV" stored after routing.
        parameter.setParameterName("MVV");
    }

    /**
     * Funckia PEF_l/m
     *
     * @throws Exception
     */
    public void pEF60(Patient patient, SpiroParameter parameter) throws Exception {

        // Reached through the PEF_Lm code in getLocalValue. It calls the delegates' pEF60 methods,
        // and the per-minute values come from them.
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().pEF60(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().pEF60(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().pEF60(patient, parameter);
                }
                // The break stops this arm so the FEMALE tests are not evaluated for a male
                // patient.
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().pEF60(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().pEF60(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().pEF60(patient, parameter);
                }
                break;

            default:
                break;
        }

        // The stored name is "PEF60", which differs from both the enum constant PEF_Lm and the
        // "PEF" name used by pEF.
        parameter.setParameterName("PEF60");
    }

    /**
     * Funckia PIF_l/m
     *
     * @throws Exception
     */
    public void pIF60(Patient patient, SpiroParameter parameter) throws Exception {


        // Reached through the PIF_Lm code. It follows the same three-band routing with the
        // delegates' pIF60 methods.
        switch (patient.getGender()) {
            case MALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().pIF60(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().pIF60(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().pIF60(patient, parameter);
                }
                break;
            case FEMALE:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().pIF60(patient, parameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().pIF60(patient, parameter);
                }

                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().pIF60(patient, parameter);
                }
                break;

            default:
                break;
        }

        // The name "PIF60" is kept distinct from "PIF" so the two inspiratory peak variants can be
        // told apart.
        parameter.setParameterName("PIF60");
    }

    /**
     * Function for ELA
     */
    public void eLA(Patient patient, SpiroParameter parameter) throws Exception {

        // No delegate is used here. The predicted value is computed in this method from height and
        // from the LLN value already on the parameter, so whatever the caller stored there before
        // this call feeds the correction.
        switch (patient.getGender()) {
            case MALE:
                // Only two bands exist for ELA, 18 to below 70 and 70 to 99. Under 18 no branch
                // matches, so the predicted value keeps its old content and only the name is set.
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    // Java evaluates the product before the division, left to right, and then
                    // subtracts the result. With height 170, 170 * 0.043 = 7.31 and 7.31 / 0.029 ≈
                    // 252.07, so the value is 2.49 - 252.07 ≈ -249.58 minus the correction term.
                    parameter.setPredictedValue(-MIR_ATS_EthnicCorrection.ethnicGroupCorrectionELA(parameter.getLlnValue(), patient)
                            + 2.49 - patient.getHeight() * 0.043 / 0.029);
                }
                // The upper band tests age again instead of using else, so only one of the two
                // assignments can run for a given age.
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    // The same evaluation order applies. With height 160, 160 * 0.0665 = 10.64 and
                    // 10.64 / 0.0292 ≈ 364.38, so the value is 6.5147 - 364.38 ≈ -357.87 minus the
                    // correction term.
                    parameter.setPredictedValue(-MIR_ATS_EthnicCorrection.ethnicGroupCorrectionELA(parameter.getLlnValue(), patient)
                            + 6.5147 - patient.getHeight() * 0.0665 / 0.0292);
                }
                break;
            case FEMALE:
                // The female bands use the same age edges as the male ones, but their coefficients
                // differ.
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    // With height 165, 165 * 0.0395 = 6.5175 and 6.5175 / 0.025 = 260.7, so the
                    // value is 2.6 - 260.7 = -258.1 minus the correction term.
                    parameter.setPredictedValue(-MIR_ATS_EthnicCorrection.ethnicGroupCorrectionELA(parameter.getLlnValue(), patient)
                            + 2.6 - patient.getHeight() * 0.0395 / 0.025);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    // Here the constant is subtracted rather than added. With height 155, 155 *
                    // 0.0143 = 2.2165 and 2.2165 / 0.0397 ≈ 55.83, so the value is -2.654 - 55.83
                    // ≈ -58.49 minus the correction term.
                    parameter.setPredictedValue(-MIR_ATS_EthnicCorrection.ethnicGroupCorrectionELA(parameter.getLlnValue(), patient)
                            - 2.654 - patient.getHeight() * 0.0143 / 0.0397);
                }
                break;

            default:
                break;
        }
        // The name is set even when no band matched. A patient under 18 or over 99 leaves with an
        // ELA name but an unchanged predicted value.
        parameter.setParameterName("ELA");
    }
}
