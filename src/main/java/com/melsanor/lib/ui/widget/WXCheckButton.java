/*
 * Base for a selectable option whose state is shown by swapping the image of an ImageView with id
 * iv, with taps settled by a WXCheckButtonGroup. Subclasses supply the layout through initLayout
 * and the focus hooks the group calls. The constructor inflates that layout, wires the click,
 * reads the WXRadioButton attributes and finally redraws the image for the resulting state.
 */
package com.melsanor.lib.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melsanor.lib.ui.R;

public abstract class WXCheckButton extends RelativeLayout {
	private String hint;
	private String text;
	private String value1;
	private String value2;
	private boolean checked = false;
	private View view;
	protected ImageView iv;
	private int drawableChecked;
	private int drawableUnchecked;
	private WXCheckButtonGroup group;

	public String getHint() {
		return hint;
	}
	public void setHint(String hint) {
		this.hint = hint;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public View getView() {
		return view;
	}
	public String getValue1() {
		return value1;
	}
	public void setValue1(String value1) {
		this.value1 = value1;
	}
	public void setValue1(CharSequence value1) {
		this.value1 = value1.toString();
	}
	public String getValue2() {
		return value2;
	}
	public void setValue2(String value2) {
		this.value2 = value2;
	}
	public WXCheckButtonGroup getGroup() {
		return group;
	}
	public void setGroup(WXCheckButtonGroup group) {
		this.group = group;
	}
	public void setValue2(CharSequence value2) {
		this.value2 = value2.toString();
	}
	public WXCheckButton(Context context) {
		this(context, null);
	}

	/**
	 * Called from the base constructor before subclass fields are initialised, so it should return
	 * a layout id without relying on subclass state.
	 */
	public abstract int initLayout();
	public boolean isChecked() {
		return checked;
	}
	/**
	 * Sets only the flag and image; the group is not consulted, so other buttons keep their state.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
		if (this.checked) {
			iv.setImageResource(drawableChecked);
		}
		else {
			iv.setImageResource(drawableUnchecked);
		}
	}
	public void setDrawableChecked(int drawableChecked) {
		this.drawableChecked = drawableChecked;
	}
	public void setDrawableUnchecked(int drawableUnchecked) {
		this.drawableUnchecked = drawableUnchecked;
	}
	/**
	 * Receives the state a tap would produce; returning false ignores the tap, and the default
	 * accepts every tap.
	 */
	public boolean onChecked(boolean checked) {
		return true;
	}
	public WXCheckButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		int layout = initLayout();
		// With attachToRoot true, inflate returns this button itself, so the click listener covers
		// the whole button.
		view = LayoutInflater.from(context).inflate(layout, this, true);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setChecked();
			}
		});
		iv = (ImageView) view.findViewById(R.id.iv);

		TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.WXRadioButton);
		int N = typeArray.getIndexCount();
		for (int i = 0; i < N; ++i) {
			int attr = typeArray.getIndex(i);
			switch (attr) {
				case R.styleable.WXRadioButton_value1:
					// Only resource references are read; a literal string yields id 0 and leaves
					// the value unset.
					int id = typeArray.getResourceId(R.styleable.WXRadioButton_value1, 0);
					if (id > 0) {
						CharSequence cs = typeArray.getResources().getText(id);
						setValue1(cs);
					}
					break;
				case R.styleable.WXRadioButton_value2:
					id = typeArray.getResourceId(R.styleable.WXRadioButton_value2, 0);
					if (id > 0) {
						CharSequence cs = typeArray.getResources().getText(id);
						setValue2(cs);
					}
					break;
				case R.styleable.WXRadioButton_checked:
					boolean checked = typeArray.getBoolean(R.styleable.WXRadioButton_checked, false);
					// The drawables may not be read yet, depending on attribute order;
					// refreshChecked after the loop redraws with the final ones.
					setChecked(checked);
					break;
				case R.styleable.WXRadioButton_drawableChecked:
					id = typeArray.getResourceId(R.styleable.WXRadioButton_drawableChecked, 0);
					if (id > 0) {
						setDrawableChecked(id);
					}
					break;
				case R.styleable.WXRadioButton_drawableUnchecked:
					id = typeArray.getResourceId(R.styleable.WXRadioButton_drawableUnchecked, 0);
					setDrawableUnchecked(id);
					if (id > 0) {
						setDrawableUnchecked(id);
					}
					break;
				default:
					break;
			}
		}
		refreshChecked();
	}
	protected abstract void removeFocus();
	protected abstract void setFocused();
	/**
	 * Tap path: computes the toggled state, asks onChecked, then lets the group apply it, so the
	 * button must already be in a group. In radio mode the group checks this button even if it was
	 * already checked.
	 */
	protected void setChecked() {
		boolean isChecked = !isChecked();
		if (onChecked(isChecked)) {
			group.setChecked(this);
		}
	}

	public void refreshChecked() {
		setChecked(isChecked());
	}
}
