package com.melsanor.lib.span;

import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.style.ClickableSpan;
import android.view.View;

public abstract class BaseSpan extends ClickableSpan implements  ParcelableSpan {
	/** text */
	private String text;
	
	/**
	 * @param text   text handed to the click callback
	 */
	public BaseSpan(String text){
		this.text=text;
	}

	/**
	 * Called when the span is clicked and its text is not blank.
	 */
	protected abstract void onSpanClick(View widget, String text) ;
	
	@Override
	public void onClick(View widget) {
		// Null, empty or whitespace-only text never reaches onSpanClick; such clicks are dropped.
		if (text == null || text.trim().equals(""))
			return;
		onSpanClick(widget, text);
	}

	@Override
	public int getSpanTypeId() {
		return 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the text is written to the parcel.
		dest.writeString(text);
		
	}
}
