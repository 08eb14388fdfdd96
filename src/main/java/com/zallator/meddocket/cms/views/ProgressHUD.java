/*
 * Builds its whole content in code, a vertical LinearLayout with a ProgressBar above a TextView,
 * inside a Dialog with no title. The static show method is the only path here that fills and
 * displays one.
 */
package com.zallator.meddocket.cms.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal progress spinner with an optional message below it.
 */
public class ProgressHUD extends Dialog {

	public ProgressHUD(Context context) {
		super(context);
	}

	/**
	 * Creates, shows and returns the dialog; the message line is hidden when message is null or
	 * empty.
	 */
	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context);
		// Must come before setContentView, because Android rejects window features requested once
		// content has been set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 16 dp converted to pixels for this screen: at a density of 2.0 this is 32 px, and the
		// message gets half of it, 16 px, as its top gap.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				context.getResources().getDisplayMetrics());
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);

		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(indeterminate);
		layout.addView(progressBar);

		TextView messageView = new TextView(context);
		messageView.setGravity(Gravity.CENTER);
		messageView.setPadding(0, padding / 2, 0, 0);
		if (message == null || message.length() == 0) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setText(message);
		}
		layout.addView(messageView);

		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		// Even a cancelable HUD ignores taps outside it; only the back key cancels it, and then
		// cancelListener runs.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
