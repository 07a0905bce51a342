/*
 * Sets up an EditText for single-line numeric entry capped at CODE_LENGTH characters and watches
 * every change. A change that removes more than it adds is reported as a deletion. Any other
 * change that leaves exactly CODE_LENGTH characters is reported as completion. Changes made before
 * a listener is set are not reported.
 */
package com.dalrivel.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Entry field for the SMS verification code: up to CODE_LENGTH digits. The listener hears when
 * the last digit is typed and when a digit is deleted.
 */
public class IdentifyingCodeView extends EditText {

	public interface InputCompleteListener {
		void inputComplete();

		void deleteContent();
	}

	private static final int CODE_LENGTH = 6;

	private InputCompleteListener listener;

	public IdentifyingCodeView(Context context) {
		super(context);
		init();
	}

	public IdentifyingCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setInputType(InputType.TYPE_CLASS_NUMBER);
		// The length filter drops input past the sixth character, so the text never exceeds
		// CODE_LENGTH.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(CODE_LENGTH) });
		setSingleLine(true);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (listener == null) {
					return;
				}
				// before counts the replaced characters and count the new ones, so a backspace (1,
				// 0) is a deletion. Replacing one digit of a full code (1, 1) counts as input and
				// fires inputComplete again.
				if (before > count) {
					listener.deleteContent();
				} else if (s.length() == CODE_LENGTH) {
					listener.inputComplete();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void setInputCompleteListener(InputCompleteListener l) {
		listener = l;
	}

	public String getTextContent() {
		return getText().toString();
	}

	public void clearAllText() {
		// Clearing a field that holds text is itself a change with before > 0, so the listener's
		// deleteContent runs.
		setText("");
	}
}
