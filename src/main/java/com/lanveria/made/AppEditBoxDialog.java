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
 * 输入框：输完（按完成键）后把文字交给Lua（字典 IMEEdit.content，再调 event_ime_edit_end）
 * inputMode: 0 任意 1 邮箱 2 数字 3 电话 4 网址 5 小数 6 单行；inputFlag: 0 密码；
 * returnType: 0 默认 1 完成 2 发送 3 搜索 4 前往
 */
public class AppEditBoxDialog extends Dialog {
	private final EditText mInput;

	public AppEditBoxDialog(Context context, String title, String content, int inputMode,
			int inputFlag, int returnType, int maxLength) {
		super(context);
		setTitle(title);
		mInput = new EditText(context);
		mInput.setText(content);
		int type;
		switch (inputMode) {
		case 1:
			type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			break;
		case 2:
			type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
			break;
		case 3:
			type = InputType.TYPE_CLASS_PHONE;
			break;
		case 4:
			type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
			break;
		case 5:
			type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
			break;
		case 0:
			type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
			break;
		default:
			type = InputType.TYPE_CLASS_TEXT;
			break;
		}
		if (inputFlag == 0) {
			type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}
		mInput.setInputType(type);
		int[] actions = { EditorInfo.IME_ACTION_NONE, EditorInfo.IME_ACTION_DONE,
				EditorInfo.IME_ACTION_SEND, EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_GO };
		mInput.setImeOptions(returnType >= 0 && returnType < actions.length ? actions[returnType]
				: EditorInfo.IME_ACTION_DONE);
		if (maxLength > 0) {
			mInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		}
		mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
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
		if (!isShowing()) {
			return;
		}
		dismiss();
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
