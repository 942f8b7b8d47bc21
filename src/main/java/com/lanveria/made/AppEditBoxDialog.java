/*
 * Dialog wrapping one plain-text EditText, optionally capped at maxLength characters. Any editor
 * action closes it, and close hands the text to Lua on the Lua thread through the IMEEdit
 * dictionary and event_ime_edit_end.
 */
package com.lanveria.made;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 单行输入框：输完（按完成键）后把文字交给Lua（字典 IMEEdit.content，再调 event_ime_edit_end）
 */
public class AppEditBoxDialog extends Dialog {
	private final EditText mInput;

	public AppEditBoxDialog(Context context, String title, String content, int inputMode,
			int inputFlag, int returnType, int maxLength) {
		super(context);
		setTitle(title);
		mInput = new EditText(context);
		mInput.setText(content);
		mInput.setInputType(InputType.TYPE_CLASS_TEXT);
		mInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// A maxLength of 0 or less leaves the length unlimited.
		if (maxLength > 0) {
			mInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		}
		mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action closes the dialog, not only IME_ACTION_DONE.
				close();
				return true;
			}
		});
		setContentView(mInput);
	}

	/**
	 * 关闭输入框并把文字交给Lua
	 */
	public void close() {
		// This guard keeps a repeated close, or a close of a dialog never shown, from sending a
		// second event to Lua.
		if (!isShowing()) {
			return;
		}
		dismiss();
		// The text is read here on the UI thread and captured, because the EditText should not be
		// touched from the Lua thread.
		final String text = mInput.getText().toString();
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_string("IMEEdit", "content", text);
				AppActivity.call_lua("event_ime_edit_end");
			}
		});
	}
}
