/*
 * Adds a text field to the check button so the option carries typed text. Focusing the field
 * selects the button through its group, and the trimmed field content is kept as the button's
 * text, which WXCheckButtonGroup value queries read through getText.
 */
package com.melsanor.lib.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.melsanor.lib.ui.R;

public class WXEditTextCheckButton extends WXCheckButton {

	private EditText et;
	private String hint;
	/**
	 * Shadows the base class field; getText and setText here use this one.
	 */
	private String text;

	public WXEditTextCheckButton(Context context) {
		this(context, null);
	}

	public WXEditTextCheckButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout returned by initLayout must contain an EditText with id editText next to the
		// iv image.
		et = (EditText) super.getView().findViewById(R.id.editText);
		et.addTextChangedListener(new TextWatcher() {

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }

		    @Override
		    public void afterTextChanged(Editable s) {
		    	// Keeps text in step with the field, trimmed, e.g. "  abc " is stored as "abc".
		    	WXEditTextCheckButton.this.text = et.getText().toString().trim();
		    }
		});
		et.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Entering the field selects this option, so the button must already belong to
					// a group.
					setChecked();
				}
			}
		});
		setEditTextHint();

		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.WXRadioButton);
		int N = typeArray.getIndexCount();
		for (int i = 0; i < N; ++i) {
			int attr = typeArray.getIndex(i);
			switch (attr) {
			case R.styleable.WXRadioButton_text:
				int id = typeArray.getResourceId(R.styleable.WXRadioButton_text,
						0);
				if (id > 0) {
					CharSequence cs = typeArray.getResources().getText(id);
					setText(cs);
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * et is assigned only after the base constructor returns, so these setters skip the field
	 * while it is unset.
	 */
	public void setHint(String hint) {
		if (et != null) {
			et.setHint(hint);
		}
		this.hint = hint;
	}

	/**
	 * Setting the field fires afterTextChanged, which stores the trimmed text; the next assignment
	 * then replaces it with the untrimmed argument.
	 */
	public void setText(String text) {
		if (et != null) {
			et.setText(text);
		}
		this.text = text;
	}

	private void setText(CharSequence text) {
		setText(text.toString());
	}

	/**
	 * Never null, so group value queries get an empty string for an empty field.
	 */
	public String getText() {
		return text != null ? text : "";
	}

	private void setEditTextHint() {
		hint = super.getHint();
		if (hint != null)
			et.setHint(hint);
	}

	@Override
	public int initLayout() {
		return R.layout.wx_radiobutton_edittext;
	}


	@Override
	protected void removeFocus() {
	}

	@Override
	protected void setFocused() {
	}

}
