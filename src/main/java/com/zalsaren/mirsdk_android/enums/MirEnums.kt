/*
 * Gathers the SDK's shared constants as types nested in one holder class. These include enums for
 * update state, acknowledgements, byte order, test kinds and end modes, patient data, reference
 * sets and measured parameters. Two command tables implement DeviceCommands, so a caller holding
 * that interface reads the same property name and gets the matching device's command string.
 * Gender, Ethnicity and ParameterCode turn a stored number back into a constant by scanning
 * values(). The first two fall back to a default on a miss, while ParameterCode throws.
 */
package com.zalsaren.mirsdk_android.enums

/**
 * The outer class declares no members of its own and only serves as a namespace, so every nested
 * type is reached as MirEnums.Name.
 */
class MirEnums {
    enum class UpdateStatus {
        UpdateOFF,
        UpdateInProgress,
        UpdateError,
        UpdateComplete
    }

    /**
     * Chunk, page and page header each get a positive and a negative constant, and two more
     * constants cover the remaining outcomes.
     */
    enum class AckType {
        ChunkACK,
        ChunkNAK,
        PageACK,
        PageNAK,
        PageHeaderACK,
        PageHeaderNAK,
        DiscardedMessage,
        Canc
    }

    enum class Endianness {
        BigEndian,
        LittleEndian
    }

    /**
     * Every property uses a custom getter that returns a string literal, so reads keep no state
     * and give the same text on every call.
     */
    class CommandsSmartOne : DeviceCommands{
        override val COD_START_FVC: String
            get() = "0009FFFF0100000000000000000000000009"

        override val COD_START_FVC_PLUS: String
            get() = "0018FFFF0100000000000000000000000000"

        override val Cod_START_PEFFEV1_0B: String
            get() = "000BFFFF010000000000000000000000000B"

        override val Cod_START_PEFFEV1_09: String
            get() = "0009FFFF0100000000000000000000000009"

        override val COD_START_VC: String
            get() = "0002FFFF0100000000000000000000000009"

        override val COD_START_OXI: String
            get() = "006DFFFF0100000000000000000000000000"

        override val COD_START_MVV: String
            get() = ""

        override val COD_START_CALIBRATION: String
            get() = ""

        override val COD_SET_CALIBRATION: String
            get() = ""

        override val COD_GET_CALIBRATION: String
            get() = ""

        override val COD_FVC_LAST_RT: String
            get() = ""

        override val COD_OXI_RESULTS: String
            get() = ""

        override val COD_VC_LAST_RT: String
            get() = ""

        override val COD_MVV_LAST_RT: String
            get() = ""

        /**
         * This class and CommandsSpbII return the same literal for Cod_CURVE_10MS_INSP and
         * COD_STOP_TEST, but different ones for COD_CURVE_10MS.
         */
        override val COD_CURVE_10MS: String
            get() = "00D800000000000000000000000000000000"

        override val Cod_CURVE_10MS_INSP: String
            get() = "00DA00000000000000000000000000000000"

        override val COD_STOP_TEST: String
            get() = "001BFFFF010000000000000000000000001A"
    }

    /**
     * Here COD_START_FVC and COD_START_FVC_PLUS return the same literal, so code reading either
     * property gets identical command text for this table.
     */
    class CommandsSpbII : DeviceCommands{
        override val COD_START_FVC: String
            get() = "0008FFFF0101000000000000000000000009"

        override val COD_START_FVC_PLUS: String
            get() = "0008FFFF0101000000000000000000000009"

        override val COD_START_VC: String
            get() = "0002FFFF010100000000000000000000000B"

        override val COD_START_OXI: String
            get() = "0020FFFF010100000000000000000000000B"

        override val COD_START_MVV: String
            get() = "0004FFFF0101000000000000000000000004"

        override val COD_START_CALIBRATION: String
            get() = "0086FFFF010100000000000000000000000B"

        override val COD_SET_CALIBRATION: String
            get() = "0085FFFF0400000000000000000000000000"

        override val COD_GET_CALIBRATION: String
            get() = "0081FFFF0000000000000000000000000000"

        override val COD_FVC_LAST_RT: String
            get() = "00A2FFFF010000000000000000000000001A"

        override val COD_OXI_RESULTS: String
            get() = "00D0FFFF010000000000000000000000001A"

        override val COD_VC_LAST_RT: String
            get() = "00F2FFFF010000000000000000000000001A"

        override val COD_MVV_LAST_RT: String
            get() = "00F3FFFF010000000000000000000000001A"

        override val COD_CURVE_10MS: String
            get() = "00D8FFFF0000000000000000000000000000"

        override val Cod_CURVE_10MS_INSP: String
            get() = "00DA00000000000000000000000000000000"

        override val Cod_START_PEFFEV1_0B: String
            get() = ""

        override val Cod_START_PEFFEV1_09: String
            get() = ""

        override val COD_STOP_TEST: String
            get() = "001BFFFF010000000000000000000000001A"

    }

    /**
     * An implementing class must override all seventeen properties. The names mix COD_ and Cod_
     * prefixes and must be written exactly as declared.
     */
    interface DeviceCommands {
        val COD_START_FVC: String
        val COD_START_FVC_PLUS: String
        val COD_START_VC: String
        val COD_START_OXI: String
        val COD_START_MVV: String
        val COD_START_CALIBRATION: String
        val COD_SET_CALIBRATION: String
        val COD_GET_CALIBRATION: String
        val COD_FVC_LAST_RT: String
        val COD_OXI_RESULTS: String
        val COD_VC_LAST_RT: String
        val COD_MVV_LAST_RT: String
        val COD_CURVE_10MS: String
        val Cod_CURVE_10MS_INSP: String
        val Cod_START_PEFFEV1_0B: String
        val Cod_START_PEFFEV1_09: String
        val COD_STOP_TEST: String
    }

    /**
     * The Int literals 0 and 1 are accepted as Byte arguments because they are constants within
     * the Byte range.
     */
    enum class TurbineType(val value: Byte) {
        REUSABLE(0),
        DISPOSABLE(1)
    }

    enum class Gender(var value: Int) {
        MALE(0),
        FEMALE(1);

        companion object {
            @JvmStatic
            fun fromInt(value: Int): Gender {
                return Gender.values().find { it.value == value } ?: MALE
            }
        }
    }

    /**
     * Codes start at 18, so fromInt(0) finds nothing and returns NOT_DEFINED. The numbers 18 to 22
     * are the same as those of the GLI_ entries in PredictedAuthor, and 23 appears in both enums.
     */
    enum class Ethnicity(var value: Int) {
        CAUCASIAN(18),
        AFRICAN_AMERICAN(19),
        NORTH_EAST_ASIAN(20),
        SOUTH_EAST_ASIAN(21),
        OTHER(22),
        NOT_DEFINED(23);

        companion object {
            @JvmStatic
            fun fromInt(value: Int): Ethnicity {
                return Ethnicity.values().find { it.value == value } ?: NOT_DEFINED
            }
        }
    }

    /**
     * Has no lookup helper, and its numbering jumps from 5 to 18.
     */
    enum class PredictedAuthor(var value: Int) {
        KNUDSON(1),
        ERS(2),
        CRAPO(3),
        ZAPLETAL(4),
        BARCELLONA(5),
        GLI_CAUCASIAN(18),
        GLI_AFRICAN_DESCENDENT(19),
        GLI_NORTH_EAST_ASIA(20),
        GLI_SOUTH_EAST_ASIA(21),
        GLI_OTHER(22),
        UNKNOWN(23),
        GLI_JAPANESE(24)
    }

    enum class AtsStandard(val value: Int) {
        UNKNOWN(0),
        ATS_2015(1),
        ATS_2019(2)
    }

    /**
     * The numbers are not contiguous. For example 94, 106 and 115 have no constant, so only the
     * value field, not the ordinal, maps a constant to its code.
     */
    enum class ParameterCode(val value: Int) {
        FREE(0),
        FVC(1),
        FEV1(2),
        PEF(3),
        FEF75(4),
        FEF2575(5),
        FET(6),
        PEFF(7),
        FVVC(8),
        FVV1(9),
        FEV1FVC(10),
        FEV6(11),
        FEV3(12),
        FEV1FEV6(13),
        FEF25(14),
        FEF50(15),
        VEXT(16),
        FIVC(17),
        FIV1(18),
        FIV1FIVC(19),
        PIF(20),
        FEV1VC(21),
        FEV3FVC(22),
        EVC(23),
        IVC(24),
        IC(25),
        VC(26),
        ERV(27),
        TV(28),
        VE(29),
        RR(30),
        TI(31),
        TE(32),
        TVTI(33),
        TITTOT(34),
        MVV(35),
        PEF_Lm(36),
        PIF_Lm(37),
        ELA(38),
        MVVCALC(39),
        OXI_GENERIC_SPO2MAX(40),
        OXI_GENERIC_SPO2MIN(41),
        OXI_GENERIC_SPO2AVG(42),
        OXI_GENERIC_HRMAX(43),
        OXI_GENERIC_HRMIN(44),
        OXI_GENERIC_HRAVG(45),
        OXI_GENERIC_T90(46),
        OXI_GENERIC_T89(47),
        OXI_GENERIC_T40(48),
        OXI_GENERIC_T120(49),
        OXI_GENERIC_BASE(50),
        OXI_GENERIC_DELTAINDEX(51),
        OXI_SLEEP_NUMDESAT(52),
        OXI_SLEEP_AVGDESATLEN(53),
        OXI_SLEEP_MAXDESATLEN(54),
        OXI_SLEEP_ODI(55),
        OXI_SLEEP_MINSATUR(56),
        OXI_SLEEP_AVGDROPS(57),
        OXI_SLEEP_MAXDROP(58),
        OXI_GENERIC_T88(59),
        OXI_GENERIC_T87(60),
        OXI_GENERIC_TACHYCARDIAEVENTS(61),
        OXI_GENERIC_BRADYCARDIAEVENTS(62),
        OXI_GENERIC_TACHYPERCENTOFTIME(63),
        OXI_GENERIC_BRADY_PERCENTOFTIME(64),
        OXI_GENERIC_LOWSPO2EVENTS(65),
        OXI_GENERIC_LOWSPO2PERCENTOFTIME(66),
        OXI_GENERIC_BASEBPM(67),
        OXI_GENERIC_T5(68),
        PEFTIME(69),
        FEV05(70),
        FEV05PERCENT(71),
        FEV075(72),
        FEV075PERCENT(73),
        FEV2(74),
        FEV2PERCENT(75),
        FEF7585(76),
        FIF25(77),
        FIF50(78),
        FIF75(79),
        R50(80),
        IRV(81),
        FEV1PEF(82),
        FEV1FEV05(83),
        OXI_SLEEP_NOD89EVENTS(84),
        OXI_SLEEP_NOD89DURATION(85),
        OXI_SLEEP_NOD89PERCENTOFTIME(86),
        OXI_SLEEP_NOD85EVENTS(87),
        OXI_SLEEP_NOD85DURATION(88),
        OXI_SLEEP_NOD85PERCENTOFTIME(89),
        OXI_SLEEP_NOD4EVENTS(90),
        OXI_SLEEP_NOD4DURATION(91),
        OXI_SLEEP_NOD4PERCENTOFTIME(92),
        FEV6FVC(93),
        IT(95),
        FVVC2(96),
        FVV12(97),
        PEFF2(98),
        FVV6(99),
        FVV62(100),
        VCC2(101),
        TPEF(102),
        FEV7585(103),
        EI(104),
        RFEV(105),
        MV(107),
        VTTI(108),
        TETI(109),
        OXI_6MWT_AUC(110),

        PATIENT_HEIGHT(111),
        PATIENT_WEIGHT(112),
        PATIENT_POSITION(113),
        BAROMETRIC_PRESSURE(114),
        SET_OR_SIT(116);

        companion object {
            @JvmStatic
            fun getValue(index: Int): ParameterCode {
                return ParameterCode.values().find { it.value == index }
                    ?: throw IllegalArgumentException("Index not valid!")
            }
        }
    }

    /**
     * Has no numeric field, so its only built-in number is the ordinal. That ordinal shifts if
     * entries are inserted or reordered.
     */
    enum class OximetryWarnings {
        NoWarning,
        DefectiveSensor,
        BatteryLow,
        NoFinger,
        PulseSearching,
        PulseSearchingTooLong,
        LossOfPulse,
        LowSignalQuality,
        LowPerfusion,
        ArtifactDetected;


    }

    /**
     * Has the same kinds as Feature plus CALIBRATION, but the two enums spell the plus variant
     * differently (FVCPLUS and FVC_PLUS). Mapping between them therefore has to go through names
     * written out by hand.
     */
    enum class TestType {
        FVC,
        FVCPLUS,
        VC,
        OXI,
        PEFEV1,
        MVV,
        CALIBRATION
    }

    /**
     * The numbers run 0 to 3 in the same order as the ordinals. They stay fixed, however, even if
     * entries are later reordered.
     */
    enum class TestEndMode(val value: Int) {
        DeviceTimeout(0),
        SavedByUser(1),
        AbortedByUser(2),
        Overflow(3)
    }

    enum class Feature() {
        FVC, FVC_PLUS, VC, MVV, OXI, PEFFEV1
    }

    /**
     * Being a data class, Point gets equals, hashCode, toString and copy built from x and y.
     */
    data class Point(val x: Double, val y: Double)

}
