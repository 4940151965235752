package com.zalsaren.mirsdk_android.enums

/** Enums which describe acceptability of recorded tests */
class AcceptabilityEnums {
	/** Grade of quality of the performed test */
	enum class QualityGrade (val value: Int) {
		/**
		 * value is the integer code: -1 means no grade, and A to U are 1 to 7.
		 */
		NOT_APPLICABLE(-1),
		A(1),
		B(2),
		C(3),
		D(4),
		E(5),
		F(6),
		U(7)
	}

	/** General messages related to the test quality (typically displayed on-screen to the user) */
	enum class QualityMessage (val value: Int) {
		/**
		 * -1 marks no message. Real messages use codes 0 to 10.
		 */
		NOT_AVAILABLE(-1),
		DONT_HESITATE(0),
		BLOW_OUT_FASTER(1),
		BLOW_OUT_LONGER(2),
		ABRUPT_END(3),
		GOOD_BLOW(4),
		DONT_START_TOO_EARLY(5),
		AVOID_COUGHING(6),
		HESITATION_AT_MAX_VOLUME(7),
		SLOW_FILLING(8),
		LOW_FINAL_INSPIRATION(9),
		INCOMPLETE_INSPIRATION_PRIOR_TO_FVC(10)
	}

	/** Status of acceptability of the recorded test */
	enum class AcceptabilityStatus {
		/**
		 * This has no explicit code, so ordinal follows declaration order and reordering changes
		 * it.
		 */
		NOT_APPLICABLE,
		ACCEPTABLE,
		NOT_ACCEPTABLE_BUT_USABLE,
		NOT_ACCEPTABLE_AND_NOT_USABLE,
		NOT_ACCEPTABLE
	}

	/** Hints regarding test execution which should be displayed on-screen to the user to improve his/her technique */
	enum class AcceptabilityInstruction {
		/**
		 * This has no explicit code either, so keep the declaration order stable.
		 */
		NONE,
		RELAX_BUT_KEEP_PUSHING,
		DRINK_WATER_BEFORE_NEXT_BLOW,
		KEEP_GOING_UNTIL_COMPLETELY_EMPTY,
		BLAST_OUT_IMMEDIATELY_WHEN_COMPLETELY_FULL,
		BLAST_OUT_WHEN_COMPLETELY_FULL,
		BREATHE_IN_FASTER_BEFORE_BLASTING_OUT,
		BREATHE_IN_AFTER_EMPTYING_YOUR_LUNGS,
		FILL_LUNGS_COMPLETELY_BEFORE_BLASTING_OUT
	}
}
