/*
 * Shrinks or caps the text size of an ImeCloseEditText after each edit. When the text, laid out at
 * the view's measured width less 30 px, is wider than that limit, the size is scaled down by the
 * ratio. The size never exceeds initialTextSize.
 */
package com.ss.android.essay.media.stickers;

import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextWatcher;

import com.ss.android.common.util.ViewUtils;

class AutoSizeTextWatcher implements TextWatcher {
	final ImeCloseEditText editText;

	AutoSizeTextWatcher(ImeCloseEditText editText) {
		this.editText = editText;
	}

	public void afterTextChanged(Editable editable) {
		// An unmeasured view gives no width to fit against, so the size is left unchanged.
		if (editText.measuredWidth <= 0.0F) {
			return;
		}
		float desiredWidth = 0.0F;
		if (editText.textSizeAutoScale) {
			// 此模式下不按宽度缩小字号
			editText.getPaint().measureText(editable.toString());
		} else {
			final StaticLayout layout = new StaticLayout(
					editable.toString(),
					editText.getPaint(),
					(int) (editText.measuredWidth - 30.0F),
					Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
			desiredWidth = layout.getWidth();
		}
		// The current size is handled in sp from here on, the same unit as initialTextSize and
		// setTextSize.
		float newSize = ViewUtils.pxToSp(editText.getContext(), editText.getTextSize());
		if (desiredWidth > (editText.measuredWidth - 30.0F)) {
			newSize = newSize * (editText.measuredWidth - 30.0F)
					/ desiredWidth;
		}
		if (newSize > editText.initialTextSize) {
			newSize = editText.initialTextSize;
		}
		editText.setTextSize(newSize);
	}

	public void beforeTextChanged(CharSequence charsequence, int i, int j,
			int k) {
	}

	public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
	}
}
