package com.briroto.android.net;

/**
 * ShareFlags class.
 */
public class ShareFlags
{
    /**
     * The seven modes are consecutive values from 0x10002 to 0x10008, all above the 16-bit flag
     * range below.
     */
    public static final int MODE_1 = 0x10002;
    public static final int MODE_2 = 0x10003;
    public static final int MODE_3 = 0x10004;
    public static final int MODE_4 = 0x10005;
    public static final int MODE_5 = 0x10006;
    public static final int MODE_6 = 0x10007;
    public static final int MODE_7 = 0x10008;
    
    public static final int FLAG_1 = 0x0001;
    /**
     * FLAG_1 and FLAG_2 share bit 0x0001, so a mask test cannot tell them apart.
     */
    public static final int FLAG_2 = 0x0001;
    public static final int FLAG_3 = 0x0002;
    public static final int FLAG_4 = 0x0004;
    public static final int FLAG_5 = 0x0008;
    public static final int FLAG_6 = 0x0010;
    public static final int FLAG_7 = 0x0020;
    public static final int FLAG_8 = 0x0040;
    public static final int FLAG_9 = 0x0080;
    public static final int FLAG_10 = 0x0100;
    public static final int FLAG_11 = 0x0200;
    public static final int FLAG_12 = 0x0400;
    public static final int FLAG_13 = 0x0800;
    public static final int FLAG_14 = 0x1000;
    public static final int FLAG_15 = 0x2000;
    public static final int FLAG_16 = 0x4000;
    public static final int FLAG_17 = 0x8000;
    
    /**
     * OPTION_1, OPTION_2, OPTION_6, OPTION_12 and OPTION_13 all equal 0x1 and are
     * indistinguishable once stored.
     */
    public static final int OPTION_1 = 0x1;
    public static final int OPTION_2 = 0x1;
    public static final int OPTION_3 = 0x2;
    public static final int OPTION_4 = 0x4;
    /**
     * 0x7 is OPTION_2 | OPTION_3 | OPTION_4 (1 | 2 | 4), so it tests true for any of them.
     */
    public static final int OPTION_5 = 0x7;
    public static final int OPTION_6 = 0x1;
    public static final int OPTION_7 = 0x2;
    public static final int OPTION_8 = 0x4;
    public static final int OPTION_9 = 0x8;
    public static final int OPTION_10 = 0x10;
    public static final int OPTION_11 = 0x20;
    public static final int OPTION_12 = 0x1;
    public static final int OPTION_13 = 0x1;
    public static final int OPTION_14 = 0x2;
}
