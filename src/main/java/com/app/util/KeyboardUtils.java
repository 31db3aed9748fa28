/*
 * Asks the system input method manager to show the soft keyboard for the given view, with no extra
 * flags.
 */
package com.app.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils
{
	// 弹出软键盘
	public static void showKeyboard(Context context, View view)
	{
		// 获取输入法管理器
		InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(
            Context.INPUT_METHOD_SERVICE);
		// 显示软键盘
		inputMethodManager.showSoftInput(view, 0);
	}
}
