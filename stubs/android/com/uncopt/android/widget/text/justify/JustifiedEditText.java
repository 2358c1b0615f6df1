// Stand-in for the justified text library (not served by any registry): an EditText; the
// justification of its lines is left to the platform's own justification mode.
package com.uncopt.android.widget.text.justify;

import android.content.Context;
import android.graphics.text.LineBreaker;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

public class JustifiedEditText extends EditText {

	public JustifiedEditText(Context context) {
		this(context, null);
	}

	public JustifiedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
		}
	}
}
