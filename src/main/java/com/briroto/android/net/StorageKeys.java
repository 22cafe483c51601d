package com.briroto.android.net;

import com.briroto.android.api.Constants;
import com.briroto.android.hal.Helpers;

/**
 * Constants and storage key strings.
 */
public class StorageKeys extends Constants
{
    /**
     * Small numeric constants. Several share a value, so code must compare them within their own
     * group only.
     */
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;

    public static final int ENCODING_DEFAULT = 0;

    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;

    public static final int KIND_0 = 0;
    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int KIND_3 = 3;

    public static final int FLAG_0 = 0;
    public static final int FLAG_1 = 1;
    public static final int FLAG_2 = 2;

    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;

    public static final int MASK_4 = 0x04;
    public static final int MASK_8 = 0x08;

    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;

    public static final int BIT_1 = 1;
    public static final int BIT_2 = 2;
    public static final int BIT_4 = 4;
    public static final int BIT_8 = 8;

    public static final int LIMIT_11 = 11;

    public static final int WIDTH_4 = 4;

    public static final int CHANNEL_1 = 1;
    public static final int CHANNEL_2 = 2;
    public static final int CHANNEL_4 = 4;
    public static final int CHANNEL_3 = 3;

    public static final int ROLE_1 = 1;
    public static final int ROLE_2 = 2;
    public static final int ROLE_3 = 3;
    public static final int ROLE_4 = 4;

    /**
     * LONG_KEY_1 and LONG_KEY_2 hold the same value, so they cannot be told apart as keys, and the
     * values after them are one lower than their names suggest.
     */
    public static final long LONG_KEY_0 = 0x1000000000000L;
    public static final long LONG_KEY_1 = 0x1000000000001L;
    public static final long LONG_KEY_2 = 0x1000000000001L;
    public static final long LONG_KEY_3 = 0x1000000000002L;
    public static final long LONG_KEY_4 = 0x1000000000003L;
    public static final long LONG_KEY_5 = 0x1000000000004L;
    public static final long LONG_KEY_6 = 0x1000000000005L;
    public static final long LONG_KEY_7 = 0x1000000000006L;
    public static final long LONG_KEY_8 = 0x1000000000007L;

    public static final int OPTION_0 = 0;
    public static final int OPTION_1 = 1;
    public static final int OPTION_2 = 2;
    public static final int OPTION_3 = 3;
    public static final int OPTION_4 = 4;

    /**
     * MASK_8_ALT equals MASK_8 and INDEX_1_ALT equals INDEX_1, while NONE_ALT is -1 and not 0 like
     * NONE.
     */
    public static final int NONE = 0;
    public static final int MASK_8_ALT = 0x08;
    public static final int NONE_ALT = -1;

    public static final int INDEX_0 = 0;

    public static final int INDEX_1 = 1;
    public static final int INDEX_1_ALT = 1;
    public static final int INDEX_2 = 2;
    public static final int INDEX_3 = 3;
    public static final int INDEX_4 = 4;
    public static final int INDEX_5 = 5;
    public static final int INDEX_6 = 6;

    /**
     * Short string keys for stored and linked data. Changing one stops existing stored data from
     * being found under it.
     */
    public static String getNewKey() { return Helpers.staticString("new"); }
    public static String getFavKey() { return Helpers.staticString("fav"); }
    public static String getHistoryKey() { return Helpers.staticString("hst"); }

    public static String getMapKey() { return Helpers.staticString("map"); }

    public static String getUrlKey() { return Helpers.staticString("url"); }

    public static String getRequestKey() { return Helpers.staticString("req"); }

    public static String getReKey() { return Helpers.staticString("re"); }

    public static String getIntKey() { return Helpers.staticString("int"); }

    public static String getNfcKey() { return Helpers.staticString("nfc"); }

    public static String getCalKey() { return Helpers.staticString("cal"); }
    public static String getCteKey() { return Helpers.staticString("cte"); }
    public static String getCtsKey() { return Helpers.staticString("cts"); }
    public static String getCtaKey() { return Helpers.staticString("cta"); }
    public static String getApiKey() { return Helpers.staticString("api"); }

    public static String getShortcutKey() { return Helpers.staticString("shortcut"); }

    /**
     * The _vr keys are separate entries beside fav, new and hst, not aliases of them.
     */
    public static String getFavVrKey() { return Helpers.staticString("fav_vr"); }
    public static String getNewVrKey() { return Helpers.staticString("new_vr"); }
    public static String getHstVrKey() { return Helpers.staticString("hst_vr"); }

    public static String getWruSmsKey() { return Helpers.staticString("wru_sms"); }
}
