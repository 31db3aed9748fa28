package com.app.adapter;

// 适配器监听器（FileAdapter 仅持有其字段，未调用任何成员）
interface AdapterListener
{
}
