/*
 * Static helpers that check whether external storage is mounted and build a view intent that hands
 * a media file to another app.
 */
package com.encodedog.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public final class FileUtils
{
	// SD卡是否可用
	public static boolean isSdCardAvailable()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	// 打开音视频文件的意图
	public static Intent getMediaIntent(String path)
	{
		String name = path.toLowerCase();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(path));
		intent.setDataAndType(uri, name.endsWith(".3gp") || name.endsWith(".mp4") ? "video/*" : "audio/*");
		return intent;
	}
}
