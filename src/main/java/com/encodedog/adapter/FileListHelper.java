package com.encodedog.adapter;

// 文件列表助手（MainActivity 仅持有其字段，未调用任何成员）
public final class FileListHelper
{
}
