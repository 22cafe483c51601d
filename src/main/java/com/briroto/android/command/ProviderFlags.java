package com.briroto.android.command;

/**
 * Values in each group are independent; states are plain values, so STATE_CLOSED (3) equals
 * STATE_PENDING | STATE_ACTIVE and must be compared with ==, not tested as a bit.
 */
public class ProviderFlags {

    public static final int STATE_PENDING   =           0x0001;
    public static final int STATE_ACTIVE    =           0x0002;
    public static final int STATE_CLOSED    =           0x0003;

    /**
     * Roles and options are single bits and may be combined with |.
     */
    public static final int ROLE_1          =           0x0001;
    public static final int ROLE_2          =           0x0002;
    public static final int ROLE_4          =           0x0004;

    public static final int OPTION_1        =           0x0001;
    public static final int OPTION_2        =           0x0002;
    public static final int OPTION_4        =           0x0004;
    public static final int OPTION_8        =           0x0008;
    public static final int OPTION_16       =           0x0010;
    public static final int OPTION_32       =           0x0020;

    public static final int OPTION_64       =           0x0040;
    public static final int OPTION_128      =           0x0080;
    public static final int OPTION_256      =           0x0100;
    public static final int OPTION_512      =           0x0200;
    public static final int OPTION_1024     =           0x0400;

    public static final int OPTION_2048     =           0x0800;
    public static final int OPTION_4096     =           0x1000;
    public static final int OPTION_8192     =           0x2000;
    public static final int OPTION_16384    =           0x4000;
    public static final int OPTION_32768    =           0x8000;

    public static final int OPTION_65536    =         0x010000;
    public static final int OPTION_131072   =         0x020000;
    public static final int OPTION_262144   =         0x040000;
    public static final int OPTION_524288   =         0x080000;
    public static final int OPTION_1048576  =         0x100000;

    public static final int OPTION_2097152  =         0x200000;

    /**
     * FLAG_8, FLAG_64 and FLAG_128 are not defined here, so these bits are not contiguous.
     */
    public static final int FLAG_1          =           0x0001;
    public static final int FLAG_2          =           0x0002;
    public static final int FLAG_4          =           0x0004;
    public static final int FLAG_16         =           0x0010;
    public static final int FLAG_32         =           0x0020;
    public static final int FLAG_256        =           0x0100;
}
