package com.gartezo.xiyike.view;

/**
 * 控件类型
 * 
 */
public enum PasswordType {

	/* 纯数字 */
	NUMBER,
	/* 密码 */
	TEXT,
	/* 普通文字 */
	TEXTVISIBLE,
	/* 网址 */
	TEXTWEB;
}
