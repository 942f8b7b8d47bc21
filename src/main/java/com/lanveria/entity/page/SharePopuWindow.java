/*
 * Shows a bottom-anchored share popup with the screenshot bitmap held in ConstantValue.shareBmp
 * and four buttons that pass codes 1 to 4 to AppActivity's handler startShare. When
 * ConstantValue.isWeixinInstalled is false, two of the button layouts are hidden. The static
 * isShown flag is set by show and cleared by close, dismiss and MyPopupWindow.dismiss. The dismiss
 * listener uses that flag to run close when the platform dismisses the popup itself. Each close
 * resets ScreenShot.showTipFlag, removes popupId from PopupwindowManager and sends
 * "CloseShareWindow" to the Lua side.
 */
package com.lanveria.entity.page;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lanveria.application.ConstantValue;
import com.lanveria.entity.common.utils.ScreenShot;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.errenmajiang.QIHU360.R;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppHelper;

/**
 * 
 * 弹出分享界面
 * 
 */
public class SharePopuWindow extends PopupWindowBase {
	private Activity context;
	private PopupWindow popupWindow;
	private Button qqShareBtn;
	private Button qzoneShareBtn;
	private Button weixinShareBtn;
	private ImageButton closeBtn;
	private Button friendShareBtn;
	private ImageView imageView;
	private int popupId;
	/**
	 * Static, so one flag is shared by every instance of this window.
	 */
	public static boolean isShown = false;

	public SharePopuWindow(Activity mContext, int popId, String filePath) {
		context = mContext;
		popupId = popId;
		initView();
	}

	@Override
	protected void initView() {
		View helpView = LayoutInflater.from(context.getApplicationContext()).inflate(
				R.layout.share_window, null);
		// Measures with unspecified specs so the view has a natural size before any popup holds
		// it.
		helpView.measure(0,0);
		qqShareBtn = (Button) helpView.findViewById(R.id.qq_share);
		qzoneShareBtn = (Button) helpView.findViewById(R.id.qzone_share);
		weixinShareBtn = (Button) helpView.findViewById(R.id.wechat_share);
		friendShareBtn = (Button) helpView.findViewById(R.id.friend_circle_share);
		imageView = (ImageView) helpView.findViewById(R.id.share_image);
		closeBtn = (ImageButton) helpView.findViewById(R.id.close);
		
		if (!ConstantValue.isWeixinInstalled) {
			helpView.findViewById(R.id.wechat_layout).setVisibility(View.GONE);
			helpView.findViewById(R.id.friend_layout).setVisibility(View.GONE);
		}else{
			helpView.findViewById(R.id.wechat_layout).setVisibility(View.VISIBLE);
			helpView.findViewById(R.id.friend_layout).setVisibility(View.VISIBLE);
		}
		System.out.println("截屏后设置位图"+ConstantValue.shareBmp);
		// The bitmap is read from the shared static field each time the window is built.
		imageView.setImageBitmap(ConstantValue.shareBmp);
		
		// MyPopupWindow is used so that every dismissal, including back and outside touches,
		// clears isShown.
		popupWindow = new MyPopupWindow(helpView, AppHelper.mWidth,
				AppHelper.mHeight, true);

		popupWindow.setContentView(helpView);

		qqShareBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each share button passes its own code to startShare: 1 here, then 2, 3 and 4 for
				// the next three.
				AppActivity.getHandler().startShare(1);
			}
		});
		qzoneShareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppActivity.getHandler().startShare(2);
			}
		});
		weixinShareBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppActivity.getHandler().startShare(3);
			}
		});
		friendShareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppActivity.getHandler().startShare(4);
			}
		});
		
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Focusable with a background and outside touch enabled lets back and an outside touch
		// dismiss the popup.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shade));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Back or a touch outside dismissed it by itself (close and dismiss clear
				// isShown first): close it as the close button does.
				if (isShown) {
					close();
				}
			}
		});
	}
	
	/**
	 * Nested static class with no outer reference; super.dismiss runs the OnDismissListener before
	 * isShown is cleared, so on a self-dismiss the listener still sees true.
	 */
	static class MyPopupWindow extends PopupWindow {
		public MyPopupWindow(View helpview, int width, int height,
				boolean focusable) {
			super(helpview, width, height, focusable);
		}

		@Override
		public void dismiss() {
			super.dismiss();
			isShown = false;
		}
	}

	@Override
	public void show() {
		Log.i("share", "show share window");
		popupWindow.showAtLocation(context.getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
		// Set only after the popup is on screen.
		isShown = true;
	}

	@Override
	public void close() {
		ScreenShot.showTipFlag = 0;
		// Cleared before popupWindow.dismiss so the dismiss listener does not call close again.
		isShown = false;
		if (popupWindow != null) {
			popupWindow.dismiss();
			PopupwindowManager.getPopupwindowManager().getPopups()
					.remove(Integer.valueOf(popupId));
		}
		// Posted on every close so the Lua side learns the share window is gone.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent("CloseShareWindow",null);
			}
		});
	}
	
	public void dismiss() {
		ScreenShot.showTipFlag = 0;
		isShown = false;
		close();
	}
}
