/*
 * Caches the child views of one inflated row so a recycled row is refilled without repeating
 * findViewById; FileAdapter stores it as the row's tag.
 */
package com.app.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

// 视图容器
final class ViewHolder
{
	// 文件按钮
	public Button fileButton = null;
	// 文件名
	public TextView nameText = null;
	// 图标
	public ImageView icon = null;
	// 所属适配器
	final FileAdapter adapter;
	
	// 构造方法
	ViewHolder(FileAdapter adapt)
	{
		adapter = adapt;
		// 初始化
		nameText = null;
		icon = null;
		fileButton = null;
	}
}
