/*
 * Plain holder pairing a menu icon bitmap with its description text.
 */
package com.melsanor.lib.entity;

import android.graphics.Bitmap;

public class IconMenu {
	public IconMenu(Bitmap iconPic,String menuDesc){
		this.iconPic = iconPic;
		this.menuDesc = menuDesc;
	}
	public Bitmap iconPic;
	public String menuDesc;
}
