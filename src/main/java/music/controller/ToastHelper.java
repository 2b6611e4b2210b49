/*
 * Shows short text in an overlay TextView added straight to the WindowManager, centred 48 dp above
 * the bottom of the screen. Each showText restarts a 3-second timer on the main looper, and when
 * it fires the view is removed. Calls made within that time reuse the same view and only change
 * its text.
 */
package music.controller;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import media.plus.music.musicplayer.R;

import common.ConfigUtils;
import util.DensityUtil;

public final class ToastHelper {

	private TextView toastView;
	private final WindowManager windowManager;
	private final Handler hideHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (null != toastView) {
				windowManager.removeView(toastView);
				toastView = null;
			}

		}
	};
	private final Context context;

	public ToastHelper(Context context) {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		this.context = context;
	}

	/**
	 * text is a string resource id, as TextView.setText(int) expects. The hide message is
	 * rescheduled on every call, so three calls one second apart keep the text visible until 3
	 * seconds after the last.
	 */
	public void showText(int text) {
		hideHandler.removeMessages(0);
		hideHandler.sendEmptyMessageDelayed(0, 3000);
		if (toastView == null) {
			toastView = new TextView(context);
			toastView.setBackgroundResource(R.drawable.shape_toast);
			toastView.setTextColor(0xff000000);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.type = ConfigUtils.isOreoOrLater() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
			params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
			params.format = PixelFormat.RGBA_8888;
			// The window takes no focus and lets touches outside it reach other windows.
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.y = DensityUtil.dp2px(context, 48);
			windowManager.addView(toastView, params);
		}
		toastView.setText(text);
	}
}
