package com.calrevex.checkfood.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Lets a multi-line EditText scroll its own text inside a scrolling page: while the text can
 * scroll, the parent is kept from taking the touch.
 */
public class SolveEditTextScrollClash implements View.OnTouchListener {

	private final EditText editText;

	public SolveEditTextScrollClash(EditText editText) {
		this.editText = editText;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Only acts while the text can scroll one way or the other; otherwise the parent scrolls
		// the page as usual.
		if (view == editText && (editText.canScrollVertically(1) || editText.canScrollVertically(-1))) {
			boolean release = event.getActionMasked() == MotionEvent.ACTION_UP
					|| event.getActionMasked() == MotionEvent.ACTION_CANCEL;
			// Let go on up or cancel so the parent can intercept the next gesture.
			view.getParent().requestDisallowInterceptTouchEvent(!release);
		}
		// False leaves the touch to the EditText itself for the cursor, selection and scrolling.
		return false;
	}
}
