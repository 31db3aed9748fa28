/*
 * Holds storage paths built once, when the class loads, from the external storage root; the
 * directory constants end with a slash so names can be appended.
 */
package com.app.util;

import android.os.Environment;

public final class PathConfig
{
	// 应用目录
	public static final String APP_DIR = Environment.getExternalStorageDirectory().getPath() + "/encodedog/";
	// 外部存储根目录
	public static final String EXTERNAL_ROOT = Environment.getExternalStorageDirectory().getPath();
	// EncodeDog 目录
	public static final String ENCODE_DOG_DIR = Environment.getExternalStorageDirectory() + "/EncodeDog/";
	// 秘钥组
	public static final byte[] KEY_BYTES = {0, 0, 0, 0, 0, 0};
}
