/*
 * Subclasses ListView with no extra behaviour; both constructors just forward to ListView.
 */
package com.lanveria.boyaaad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 应用列表（SudokuView 的 mLvApp 字段的类型）
 */
public class LoadMoreListView extends ListView {

	public LoadMoreListView(Context context) {
		super(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
