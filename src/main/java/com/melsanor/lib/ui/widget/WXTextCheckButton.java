/*
 * A check button that shows a text label. The constructor looks up a TextView in the inflated
 * layout, reads an optional text resource from the styleable attributes, and passes it through
 * setText. setText updates both the view and a cached string, which getText returns, giving ""
 * instead of null.
 */
package com.melsanor.lib.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melsanor.lib.ui.R;

public final class WXTextCheckButton extends WXCheckButton
{
	private String	text;
	private TextView tv;
	
	public WXTextCheckButton(Context context) 
	{
		this(context, null);
	}
	
	public WXTextCheckButton(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		// tv stays null if the layout has no view with this id, so setText checks it before use.
		tv = (TextView)super.getView().findViewById(R.id.tv);
		TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.WXRadioButton);
		int N = typeArray.getIndexCount();
		int attr;
		for (int i = 0; i < N; i++) 
		{
            attr = typeArray.getIndex(i);
            switch (attr) 
            {
                // Only the attribute at styleable index 1 is handled; a resource id of 0 (the
                // default) means the attribute is absent, and no text is set.
                case 1:
                	int resId = typeArray.getResourceId(1, 0);
    				if (resId > 0) 
    				{
    					CharSequence text = typeArray.getResources().getText(resId);
    					setText(text);
    				}
                    break;
                default:
                	break;
            }
        }
	}
	
	@Override
	public void setText(String text)
	{
		if(this.tv != null)
		{
			this.tv.setText(text);
		}
		
		// The string is cached even when tv is null, so getText still returns it.
		this.text = text;
	}
	
	private void setText(CharSequence s)
	{
		this.setText(s.toString());
	}

	@Override
	public int initLayout() 
	{
		return R.layout.wx_radiobutton;
	}
	
	@Override
	protected void removeFocus()
	{
		
	}
	
	@Override
	protected void setFocused()
	{
		iv.setFocusable(true);
		iv.setFocusableInTouchMode(true);
		iv.requestFocus();
	}

	@Override
	public String getText() 
	{
		return text == null?"":text;
	}
}
