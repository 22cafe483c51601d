/*
 * Holds int codes in lettered groups. GROUP_A values are a plain 1 to 16 sequence. The other
 * groups hold single-bit flags whose value is 1 shifted left by the number in the name, plus a few
 * masks that OR several bits of one group together. Flags of one group combine with | and are
 * tested with &. Values from different groups overlap, since GROUP_A_1, GROUP_C_BIT_0 and
 * GROUP_D_BIT_0 are all 1, so a value only has meaning next to its own group.
 */
package com.briroto.android.api;

/**
 * Constant values.
 * 
 */
public class Constants
{
    /**
     * These are sequential codes, not flags: GROUP_A_3 is 3, which equals GROUP_A_1 | GROUP_A_2,
     * so compare them with == rather than testing bits.
     */
    public static final int GROUP_A_1 = 1;
    public static final int GROUP_A_2 = 2;
    public static final int GROUP_A_3 = 3;
    public static final int GROUP_A_4 = 4;

    public static final int GROUP_A_5 = 5;
    public static final int GROUP_A_6 = 6;

    public static final int GROUP_A_7 = 7;

    public static final int GROUP_A_8 = 8;
    public static final int GROUP_A_9 = 9;
    public static final int GROUP_A_10 = 10;
    public static final int GROUP_A_11 = 11;

    public static final int GROUP_A_12 = 12;
    public static final int GROUP_A_13 = 13;
    public static final int GROUP_A_14 = 14;
    public static final int GROUP_A_15 = 15;
    public static final int GROUP_A_16 = 16;
    /**
     * Bits are numbered by shift count, so GROUP_B_BIT_1 is 1 << 1 = 2, and no constant in this
     * group has the value 1.
     */
    public static final int GROUP_B_BIT_1 = 2;
    public static final int GROUP_B_BIT_2 = 4;

    public static final int GROUP_B_BIT_3 = 8;
    public static final int GROUP_B_BIT_5 = 32;
    public static final int GROUP_B_BIT_6 = 64;
    public static final int GROUP_B_BIT_7 = 128;
    public static final int GROUP_B_BIT_8 = 256;
    public static final int GROUP_B_BIT_9 = 512;
    public static final int GROUP_B_BIT_10 = 1024;
    public static final int GROUP_B_BIT_11 = 2048;
    public static final int GROUP_B_BIT_12 = 4096;
    public static final int GROUP_B_BIT_13 = 8192;
    public static final int GROUP_B_BIT_14 = 16384;
    public static final int GROUP_B_BIT_15 = 32768;
    public static final int GROUP_B_BIT_16 = 65536;
    public static final int GROUP_B_BIT_17 = 131072;
    public static final int GROUP_B_BIT_18 = 262144;
    public static final int GROUP_B_BIT_19 = 524288;
    public static final int GROUP_B_BIT_20 = 1048576;
    public static final int GROUP_B_BIT_21 = 2097152;
    public static final int GROUP_B_BIT_22 = 4194304;
    public static final int GROUP_B_BIT_23 = 8388608;
    public static final int GROUP_B_BIT_24 = 16777216;

    /**
     * Same value as GROUP_B_BIT_24, so a test against either name matches the same bit.
     */
    public static final int GROUP_B_BIT_24_ALIAS = 16777216;
    /**
     * Equals GROUP_B_BIT_10 | BIT_13 | BIT_14 | BIT_15 | BIT_16, since 1024 + 8192 + 16384 + 32768
     * + 65536 = 123904, which is hex 1E400.
     */
    public static final int GROUP_B_MASK_1E400 = 123904;
    /**
     * Covers GROUP_B_BIT_17 through BIT_21, since 131072 + 262144 + 524288 + 1048576 + 2097152 =
     * 4063232 (hex 3E0000). (flags & mask) != 0 holds if any one of those five bits is set.
     */
    public static final int GROUP_B_MASK_3E0000 = 4063232;

    /**
     * Group C has only bits 0 and 1, so any combination of its flags lies between 0 and 3.
     */
    public static final int GROUP_C_BIT_0 = 1;
    public static final int GROUP_C_BIT_1 = 2;
    public static final int GROUP_D_BIT_0 = 1;
    public static final int GROUP_D_BIT_1 = 2;
    public static final int GROUP_D_BIT_2 = 4;
    public static final int GROUP_D_BIT_3 = 8;
    public static final int GROUP_D_BIT_4 = 16;
    public static final int GROUP_D_BIT_5 = 32;
    public static final int GROUP_D_BIT_6 = 64;

    /**
     * Covers the low five bits of group D, BIT_0 through BIT_4 (1 + 2 + 4 + 8 + 16 = 31).
     * GROUP_D_BIT_5 and BIT_6 fall outside it.
     */
    public static final int GROUP_D_MASK_1F = 31;
    public static final int GROUP_E_BIT_0 = 1;
    public static final int GROUP_E_BIT_1 = 2;
    public static final int GROUP_E_BIT_2 = 4;
    public static final int GROUP_E_BIT_3 = 8;
    public static final int GROUP_E_BIT_4 = 16;
    public static final int GROUP_E_BIT_5 = 32;
    public static final int GROUP_E_BIT_6 = 64;
    public static final int GROUP_E_BIT_7 = 128;
    public static final int GROUP_E_BIT_8 = 256;
    public static final int GROUP_E_BIT_9 = 512;
    public static final int GROUP_E_BIT_10 = 1024;
    public static final int GROUP_E_BIT_11 = 2048;
    public static final int GROUP_E_BIT_12 = 4096;
    public static final int GROUP_E_BIT_13 = 8192;
    public static final int GROUP_E_BIT_14 = 16384;
    public static final int GROUP_E_BIT_15 = 32768;
    public static final int GROUP_E_BIT_16 = 65536;
    public static final int GROUP_E_BIT_17 = 131072;
    public static final int GROUP_E_BIT_18 = 262144;
    public static final int GROUP_E_BIT_19 = 524288;
    public static final int GROUP_E_BIT_20 = 1048576;
    public static final int GROUP_E_BIT_21 = 2097152;
    public static final int GROUP_E_BIT_22 = 4194304;
    public static final int GROUP_E_BIT_23 = 8388608;
    public static final int GROUP_E_BIT_24 = 16777216;
    public static final int GROUP_E_BIT_25 = 33554432;
    public static final int GROUP_E_BIT_26 = 67108864;

    /**
     * Covers GROUP_E_BIT_12 through BIT_16, since 4096 + 8192 + 16384 + 32768 + 65536 = 126976
     * (hex 1F000).
     */
    public static final int GROUP_E_MASK_1F000 = 126976;
    /**
     * Hex 531F7FA sets GROUP_E bits 1, 3, 4 to 10, 12 to 16, 20, 21, 24 and 26. It contains every
     * bit of GROUP_E_MASK_1F000 but leaves out bits 0, 2, 11, 17 to 19, 22, 23 and 25.
     */
    public static final int GROUP_E_MASK_531F7FA = 87160826;

    public static final int GROUP_F_BIT_0 = 1;

    public static final int GROUP_F_BIT_1 = 2;
    public static final int GROUP_F_BIT_4 = 16;
    public static final int GROUP_F_BIT_5 = 32;
    public static final int GROUP_G_BIT_0 = 1;
    public static final int GROUP_H_BIT_0 = 1;
    public static final int GROUP_H_BIT_4 = 16;
    public static final int GROUP_H_BIT_5 = 32;
    public static final int GROUP_H_BIT_8 = 256;
    public static final int GROUP_H_BIT_9 = 512;
    public static final int GROUP_I_BIT_0 = 1;
    public static final int GROUP_J_BIT_0 = 1;
    public static final int GROUP_J_BIT_1 = 2;
    public static final int GROUP_J_BIT_2 = 4;
    public static final int GROUP_J_BIT_3 = 8;
    public static final int GROUP_J_BIT_5 = 32;
    public static final int GROUP_K_BIT_0 = 1;

    public static final int GROUP_K_BIT_1 = 2;
    public static final int GROUP_K_BIT_2 = 4;
    public static final int GROUP_K_BIT_3 = 8;
    public static final int GROUP_K_BIT_4 = 16;
    public static final int GROUP_K_BIT_5 = 32;
    public static final int GROUP_K_BIT_6 = 64;
    public static final int GROUP_K_BIT_8 = 256;
    public static final int GROUP_K_BIT_9 = 512;
    public static final int GROUP_K_BIT_10 = 1024;
    public static final int GROUP_K_BIT_18 = 262144;
    public static final int GROUP_K_BIT_19 = 524288;
    public static final int GROUP_K_BIT_20 = 1048576;
    public static final int GROUP_L_BIT_0 = 1;
    public static final int GROUP_L_BIT_1 = 2;
    public static final int GROUP_L_BIT_2 = 4;
    public static final int GROUP_L_BIT_3 = 8;
    /**
     * Covers BIT_0 through BIT_3 of group L, since 1 + 2 + 4 + 8 = 15.
     */
    public static final int GROUP_L_MASK_F = 15;
    public static final int GROUP_M_BIT_0 = 1;
    public static final int GROUP_M_BIT_1 = 2;
    public static final int GROUP_M_BIT_2 = 4;
    /**
     * Covers bits 16 to 30 (hex 7FFF0000). Bit 31 is left out, so the constant stays a positive
     * int.
     */
    public static final int GROUP_M_MASK_7FFF0000 = 2147418112;
    /**
     * Equals Integer.MAX_VALUE, bits 0 to 30. ANDing with it clears the sign bit, so the result is
     * never negative.
     */
    public static final int GROUP_M_MASK_7FFFFFFF = 2147483647;

    public static final int GROUP_N_BIT_0 = 1;
    public static final int GROUP_N_BIT_1 = 2;
    public static final int GROUP_N_BIT_2 = 4;
    public static final int GROUP_N_BIT_3 = 8;
    public static final int GROUP_N_BIT_4 = 16;
    public static final int GROUP_N_BIT_5 = 32;
    public static final int GROUP_N_BIT_6 = 64;
    public static final int GROUP_N_BIT_7 = 128;

    public static final int GROUP_O_BIT_0 = 1;
    public static final int GROUP_O_BIT_1 = 2;
    public static final int GROUP_O_BIT_2 = 4;

    public static final int GROUP_O_BIT_3 = 8;
    public static final int GROUP_P_BIT_0 = 1;
    public static final int GROUP_P_BIT_1 = 2;
    public static final int GROUP_P_BIT_2 = 4;

    public static final int GROUP_Q_BIT_0 = 1;
    public static final int GROUP_Q_BIT_1 = 2;
}
