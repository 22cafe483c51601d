/*
 * Integer constants for avatar handling: operation codes 0 to 4, image sources 0 to 6, progress
 * states 0 to 7, and single-bit flags. AvatarProgress stores SOURCE_* and STATE_* values, and
 * SelfImageListener uses STATE_* values to decide when an upload has finished.
 */
package com.briroto.android.kit.send.events;

import com.briroto.android.api.Briroto;

public class AvatarConstants extends Briroto {
	public static final int OPERATION_0 = 0;

	public static final int OPERATION_1 = 1;

	public static final int OPERATION_2 = 2;

	public static final int OPERATION_3 = 3;

	public static final int OPERATION_4 = 4;

	/**
	 * AvatarProgress.toString names these SOURCE_* values; any other value prints as its number.
	 */
	public static final int SOURCE_UNDEFINED = 0;

	public static final int SOURCE_MANUAL = 1;

	public static final int SOURCE_CAMERA = 2;

	public static final int SOURCE_GALLERY = 3;

	public static final int SOURCE_CANNED = 4;

	public static final int SOURCE_FACEBOOK = 5;

	public static final int SOURCE_TWITTER = 6;

	/**
	 * AvatarProgress.isBusy returns false for IDLE, LOGGING_IN, SUCCESS and FAILED, and true for
	 * the four states numbered 2 to 5.
	 */
	public static final int STATE_IDLE = 0;

	public static final int STATE_LOGGING_IN = 1;

	public static final int STATE_DOWNLOADING_URL = 2;

	public static final int STATE_DOWNLOADING_IMAGE = 3;

	public static final int STATE_UPLOADING_AVATAR = 4;

	public static final int STATE_DOWNLOADING_AVATAR = 5;

	public static final int STATE_SUCCESS = 6;

	public static final int STATE_FAILED = 7;

	/**
	 * Each FLAG_* is one bit named by its decimal value, so flags combine with OR and are tested
	 * with AND; for example, FLAG_1 | FLAG_4 is 5.
	 */
	public static final int FLAG_1 = 0x1;

	public static final int FLAG_2 = 0x2;

	public static final int FLAG_4 = 0x4;

	public static final int FLAG_16 = 0x10;

	public static final int FLAG_32 = 0x20;

	public static final int FLAG_64 = 0x40;

	public static final int FLAG_256 = 0x100;

	public static final int FLAG_512 = 0x200;

	public static final int FLAG_1024 = 0x400;

	public static final int FLAG_4096 = 0x1000;

	public static final int FLAG_8192 = 0x2000;

	public static final int FLAG_16384 = 0x4000;

	public static final int FLAG_65536 = 0x10000;

	public static final int FLAG_131072 = 0x20000;

	public static final int FLAG_262144 = 0x40000;

}
