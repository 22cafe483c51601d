package com.briroto.android.core;

//!! Library global constants
public class GConstants
{
    /** Bit 1 **/
    public static final int BIT_1 = (1<<0);    // Decimal:    1
    /** Bit 2 **/
    public static final int BIT_2 = (1<<1);    // Decimal:    2
    /** Bit 4 **/
    public static final int BIT_4 = (1<<2);    // Decimal:    4
    /** Bit 8 **/
    public static final int BIT_8 = (1<<3);    // Decimal:    8
    /** Bit 16 **/
    public static final int BIT_16 = (1<<4);   // Decimal:   16
    /** Bit 32 **/
    public static final int BIT_32 = (1<<5);   // Decimal:   32
    /** Bit 64 **/
    public static final int BIT_64 = (1<<6);   // Decimal:   64

    /** State 1 **/
    public static final int STATE_1 = 1;
    /** State 2 **/
    public static final int STATE_2 = 2;
    /** State 3 **/
    public static final int STATE_3 = 3;
    /** State 4 **/
    public static final int STATE_4 = 4;

    /** Information Log Level **/
    public static final int INFO = 1;
    /** Log Level 2 **/
    public static final int LEVEL_2 = 2;
    /** Log Level 3 **/
    public static final int LEVEL_3 = 3;
    /** Log Level 4 **/
    public static final int LEVEL_4 = 4;
    /** Error Log Level **/
    public static final int ERROR = 5;
    /** Log Level 6 **/
    public static final int LEVEL_6 = 6;
    /** No Log Level **/
    public static final int NONE = 7;

    /**
     * Marks a value that was never assigned, so it stays apart from ZERO.
     */
    public static final int NOT_SET = -1;

    /** Zero value. **/
    public static final int ZERO = 0;

    /** Mode 1 **/
    public static final int MODE_1 = 1;
    /** Mode 2 **/
    public static final int MODE_2 = 2;
    /** Mode 3 **/
    public static final int MODE_3 = 3;
    /** Mode 4 **/
    public static final int MODE_4 = 4;

    /** Source 1 **/
    public static final int SOURCE_1 = 1;
    /** Source 2 **/
    public static final int SOURCE_2 = 2;
    /** Source 4 **/
    public static final int SOURCE_4 = 4;
    /** Source 3 **/
    public static final int SOURCE_3 = 3;

    /** Priority 0 **/
    public static final int PRIORITY_0 = 0;
    /** Priority 1 **/
    public static final int PRIORITY_1 = 1;


    /** Code 100 **/
    public static final int CODE_100 = 100;
    /** Code 102 **/
    public static final int CODE_102 = 102;
    /** Code 105 **/
    public static final int CODE_105 = 105;

    /**
     * The groups below reuse the same small integers, so a value has meaning only together with
     * its group.
     */
    public static final int FLAG_A = 1;
    public static final int FLAG_B = 2;
    public static final int KIND_0 = 0;
    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int KIND_3 = 3;
    public static final int KIND_4 = 4;
    public static final int SWITCH_0 = 0;
    public static final int SWITCH_1 = 1;
    public static final int STAGE_0 = 0;
    public static final int STAGE_1 = 1;
    public static final int STAGE_2 = 2;
    public static final int STAGE_3 = 3;
    public static final int STAGE_4 = 4;
    public static final int STAGE_5 = 5;
    public static final int PHASE_0 = 0;
    public static final int PHASE_1 = 1;
    public static final int PHASE_2 = 2;
}
