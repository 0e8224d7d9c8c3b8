/*
 * Fits one line of text to the view's width. The constructor keeps the layout's text size as the
 * preferred size and reads minTextSize, which defaults to that size. refit runs on each text
 * change and each width change.
 */
package com.brirovex.etilermarmariskurye.extra;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import tr.brirovex.gaziantep.adaokullariservis.R;

// A TextView that shrinks its text to fit its width, not below its minTextSize attribute
public class AutoScaleTextView extends TextView {

	private final float preferredTextSize;
	private final float minTextSize;

	public AutoScaleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		preferredTextSize = getTextSize();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextView);
		minTextSize = a.getDimension(R.styleable.AutoScaleTextView_minTextSize, preferredTextSize);
		a.recycle();
	}

	private void refit(CharSequence text, int width) {
		int available = width - getPaddingLeft() - getPaddingRight();
		// Before layout the width is 0, so nothing is done; onSizeChanged refits once a width is
		// known.
		if (available <= 0) return;
		Paint paint = new Paint(getPaint());
		float size = preferredTextSize;
		paint.setTextSize(size);
		// Steps down 1 px at a time on a copy of the paint, clamped at the minimum: with 40 px
		// preferred and 30 px minimum it tries 40, 39, ... and stops at 30 even if the text still
		// overflows.
		while (size > minTextSize && paint.measureText(text, 0, text.length()) > available) {
			size = Math.max(minTextSize, size - 1);
			paint.setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		refit(text, getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w != oldw) refit(getText(), w);
	}
}
