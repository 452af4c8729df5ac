/*
 * Builds the share dialog. Its QQ, Weixin, other-app and cancel views all report to the one click
 * listener, so the caller tells them apart by view id. The dialog is returned unshown, and the
 * caller decides when to show and dismiss it.
 */
package org.zendanex.xuanziti.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.zendanex.xuanziti.R;

public class DialogUtil {

	public static Dialog initForwardDialog(Context context,
			View.OnClickListener listener) {
		View forward_dialog_view = View.inflate(context,
				R.layout.forward_dialog_layout, null);
		forward_dialog_view.findViewById(R.id.qq_layout).setOnClickListener(
				listener);
		forward_dialog_view.findViewById(R.id.weixin_layout)
				.setOnClickListener(listener);

		forward_dialog_view.findViewById(R.id.other_layout).setOnClickListener(
				listener);

		forward_dialog_view.findViewById(R.id.cancel_button)
				.setOnClickListener(listener);

		Dialog forward_dialog = new Dialog(context, R.style.DialogTheme);
		forward_dialog.setContentView(forward_dialog_view);
		Window window = forward_dialog.getWindow();
		window.setGravity(Gravity.TOP);

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		// Gravity TOP makes y an offset down from the top edge, so the dialog sits 100 dp below
		// it, converted to pixels for the device density.
		lp.y = PixelUtil.dip2px(context, 100);
		window.setAttributes(lp);

		window.setWindowAnimations(R.style.DialogAnimation); // 添加动画

		return forward_dialog;
	}
}
