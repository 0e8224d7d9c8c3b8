/*
 * Builds its content in code: a vertical, centred LinearLayout with a default ProgressBar above
 * the message in white, in a dialog styled by R.style.TransparentProgressDialog; cancelable
 * decides whether the back key can dismiss it.
 */
package com.brirovex.etilermarmariskurye.extra;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import tr.brirovex.gaziantep.adaokullariservis.R;

// A spinner with a message over a transparent window
public class TransparentProgressDialog extends Dialog {

	public TransparentProgressDialog(Context context, String message, boolean cancelable) {
		super(context, R.style.TransparentProgressDialog);
		setCancelable(cancelable);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(message);
		text.setTextColor(Color.WHITE);
		layout.addView(text);
		setContentView(layout);
	}
}
