/*
 * Draws a row of cells for a PIN-style password while a 1-pixel, transparent, cursorless EditText
 * holds the real text. Typing or setPassword changes that EditText; its TextWatcher copies one
 * character into each cell and reports to the listener. Masking is done per cell with a
 * TransformationMethod, and setPasswordType picks the keyboard type and whether masking is on. The
 * cell count is fixed when the view is built, so mPasswordLength must be read from attributes
 * before initViews runs.
 */
package com.gartezo.xiyike.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartezo.xiyike.R;

import java.util.Arrays;

/**
 * 格子密码输入框: 一排格子显示密码,由隐藏的EditText接收输入
 */
public class GridPasswordView extends LinearLayout implements PasswordView {

	private static final char MASK_CHAR = '●';

	/**
	 * Default length; an XML attribute may override it, but only before the cells are built.
	 */
	private int mPasswordLength = 6;
	private int mLineColor = 0xFFDDDDDD;
	private EditText mInputView;
	private TextView[] mCells;
	/**
	 * Tracks the current masking state so togglePasswordVisibility can flip it.
	 */
	private boolean mVisible;
	private OnPasswordChangedListener mListener;

	// 密码显示为圆点
	private final TransformationMethod mMaskTransformation = new TransformationMethod() {
		@Override
		public CharSequence getTransformation(CharSequence source, View view) {
			char[] mask = new char[source.length()];
			Arrays.fill(mask, MASK_CHAR);
			return new String(mask);
		}

		@Override
		public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction,
				Rect previouslyFocusedRect) {
		}
	};

	public GridPasswordView(Context context) {
		this(context, null);
	}

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int textColor = Color.BLACK;
		// 18sp converted to pixels, because the cells set their size in pixel units below.
		float textSize = 18 * getResources().getDisplayMetrics().scaledDensity;
		PasswordType type = PasswordType.NUMBER;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridPasswordView);
			mPasswordLength = a.getInt(R.styleable.GridPasswordView_gpvPasswordLength, mPasswordLength);
			textColor = a.getColor(R.styleable.GridPasswordView_gpvTextColor, textColor);
			textSize = a.getDimension(R.styleable.GridPasswordView_gpvTextSize, textSize);
			mLineColor = a.getColor(R.styleable.GridPasswordView_gpvLineColor, mLineColor);
			// The attribute's integer is used as an index into PasswordType.values(), so its order
			// must match the enum's declaration; a value outside that range throws.
			type = PasswordType.values()[a.getInt(R.styleable.GridPasswordView_gpvPasswordType, 0)];
			a.recycle();
		}
		// Field initializers, mTextWatcher included, have already run here, so the watcher is
		// non-null when initViews registers it.
		initViews(textColor, textSize);
		setPasswordType(type);
	}

	private void initViews(int textColor, float textSize) {
		setOrientation(HORIZONTAL);
		// At least one pixel; density 2.75 casts to 2 and 0.75 is raised to 1.
		int lineWidth = Math.max(1, (int) getResources().getDisplayMetrics().density);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setStroke(lineWidth, mLineColor);
		setBackgroundDrawable(background);
		// Padding equal to the stroke width keeps the children from covering the border.
		setPadding(lineWidth, lineWidth, lineWidth, lineWidth);

		// 隐藏的输入框,保存完整密码
		mInputView = new EditText(getContext());
		mInputView.setBackgroundDrawable(null);
		mInputView.setTextColor(Color.TRANSPARENT);
		mInputView.setCursorVisible(false);
		mInputView.setPadding(0, 0, 0, 0);
		// Caps the stored text at the cell count, so there is never a character without a cell.
		mInputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mPasswordLength) });
		mInputView.addTextChangedListener(mTextWatcher);
		addView(mInputView, new LayoutParams(1, LayoutParams.MATCH_PARENT));

		mCells = new TextView[mPasswordLength];
		for (int i = 0; i < mPasswordLength; i++) {
			// A divider goes before every cell but the first, so six cells get five dividers.
			if (i > 0) {
				View divider = new View(getContext());
				divider.setBackgroundColor(mLineColor);
				addView(divider, new LayoutParams(lineWidth, LayoutParams.MATCH_PARENT));
			}
			TextView cell = new TextView(getContext());
			cell.setGravity(Gravity.CENTER);
			cell.setTextColor(textColor);
			cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			cell.setSingleLine();
			// Zero width with weight 1 shares the remaining width equally among the cells.
			addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			mCells[i] = cell;
		}

		// 点击格子弹出键盘
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputView.requestFocus();
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mInputView, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	private final TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String psw = s.toString();
			for (int i = 0; i < mCells.length; i++) {
				// Cells past the text length are emptied, which also clears them after a deletion.
				mCells[i].setText(i < psw.length() ? String.valueOf(psw.charAt(i)) : "");
			}
			if (mListener != null) {
				mListener.onChanged(psw);
				// Fired after onChanged, and only when the length reaches the maximum exactly.
				if (psw.length() == mPasswordLength) {
					mListener.onMaxLength(psw);
				}
			}
		}
	};

	@Override
	public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
		mListener = listener;
	}

	@Override
	public String getPassWord() {
		return mInputView.getText().toString();
	}

	@Override
	public void setPassword(String password) {
		// Goes through the EditText, so the length filter and the watcher both apply.
		mInputView.setText(password);
	}

	@Override
	public void clearPassword() {
		mInputView.setText("");
	}

	@Override
	public void setPasswordVisibility(boolean visibility) {
		mVisible = visibility;
		for (TextView cell : mCells) {
			cell.setTransformationMethod(visibility ? null : mMaskTransformation);
		}
	}

	@Override
	public void togglePasswordVisibility() {
		setPasswordVisibility(!mVisible);
	}

	@Override
	public void setPasswordType(PasswordType passwordType) {
		int inputType;
		switch (passwordType) {
		case TEXT:
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			break;
		case TEXTVISIBLE:
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			break;
		case TEXTWEB:
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
			break;
		default:
			inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
			break;
		}
		mInputView.setInputType(inputType);
		// Only the visible-text type turns masking off; every other type masks the cells.
		setPasswordVisibility(passwordType == PasswordType.TEXTVISIBLE);
	}

	public interface OnPasswordChangedListener {
		/**
		 * 密码改变时回调
		 */
		void onChanged(String psw);

		/**
		 * 输入满位数时回调
		 */
		void onMaxLength(String psw);
	}
}
