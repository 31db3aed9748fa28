/*
 * Binds a list of FileItem objects to list rows showing each file's name and icon. Rows are
 * inflated only when no recycled view is offered. Their child views are cached in a ViewHolder tag
 * and refilled from the item at that position.
 */
package com.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.model.FileItem;
import com.example.encodedog.R;

import java.util.List;

// 适配器
public final class FileAdapter extends BaseAdapter
{
	// 数据项
	private List items = null;
	// 布局加载器
	private LayoutInflater inflater = null;
	// 上下文
	private Context context = null;
	// 视图容器
	private ViewHolder holder = null;
	// 监听器
	private AdapterListener listener = null;
	
	/**
	 * Items may be null, which getCount reports as an empty list; the inflater is fetched once
	 * here.
	 */
	public FileAdapter(Context context, List items)
	{
		// 初始化
		this.context = context;
		// 获取系统的布局加载器
		inflater = LayoutInflater.from(this.context);
		// 获取数据项
		this.items = items;
	}
	
	// 设置数据源
	public final void setItems(List items)
	{
		// Only swaps the reference; callers must call notifyDataSetChanged for the list to redraw.
		this.items = items;
	}
	
	@Override
	public final int getCount()
	{
		// 空指针判断
		return items != null ? items.size() : 0;
	}
	
	@Override
	public final Object getItem(int position)
	{
		// 空指针判断
		return items != null ? items.get(position) : null;
	}
	
	@Override
	public final long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		// The shared holder field is overwritten on every call, and every element must be a
		// FileItem or the cast below throws.
		if (convertView == null)
		{
			// 新建容器
			holder = new ViewHolder(this);
			// 实例化布局实例
			convertView = inflater.inflate(R.layout.adapter_main, null);
			// 查找图标
			holder.icon = convertView.findViewById(R.id.icon_iv);
			// 查找文件名
			holder.nameText = convertView.findViewById(R.id.filename_tv);
			// 查找按钮
			holder.fileButton = convertView.findViewById(R.id.file_btn);
			// 设定标签
			convertView.setTag(holder);
		}
		else
		{
			// 获取视图容器
			holder = (ViewHolder)convertView.getTag();
		}
		// 获取数据项
		FileItem item = (FileItem)items.get(position);
		// 设置名称
		holder.nameText.setText(item.getFile().getName());
		// 设置图标
		holder.icon.setImageResource(item.getIconRes());
		// 返回实例
		return convertView;
	}
	
}
