/*
 * Wraps a File and, when setFile is called, derives whether it is a directory and which drawable
 * represents it; the getters return those cached values.
 */
package com.app.model;

import com.example.encodedog.R;

import java.io.File;

// 项
public final class FileItem
{
	// 文件对象
	private File file;
	// 拓展名
	private String extension = "";
	// 图标资源
	private int iconRes;
	// 是否为目录
	private boolean directory;
	
	// 设置文件
	public final void setFile(File fl)
	{
		file = fl;
		// The directory flag is sampled once here and is not refreshed later.
		directory = file.isDirectory();
		// 判断文件
		if (!directory)
		{
			// 设置图标
			iconRes = R.drawable.file;
			// 获取文件路径
			String fileName = fl.getPath();
			// 分割符位置
			int pos = fileName.lastIndexOf(".");
			// 设置后缀
			if (pos != -1)
				extension = fileName.substring(pos + 1, fileName.length());
		}
		else
			// 设置图片
			iconRes = R.drawable.folder;
	}
	
	// 是否为目录
	public final boolean isDirectory()
	{
		return directory;
	}
	
	// 获取文件路径
	public final String getPath()
	{
		return file.getPath();
	}
	
	// 获取后缀名
	public final String getExtension()
	{
		// A name without a dot gives lastIndexOf -1, so substring starts at 0: "README" yields
		// "README", while "notes.txt" yields "txt".
		return directory ? null : file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length());
	}
	
	public final File getFile()
	{
		return file;
	}
	
	// 获得图标
	public final int getIconRes()
	{
		return iconRes;
	}
}
