/*
 * Lists seven element kinds as plain constants with no attached values.
 */
package com.weldazo.sdk.qplus.message;

public enum ElementType {
	ELT_DEVICE, ELT_USERID, ELT_PHONE, ELT_USERNAME, ELT_MAIL, ELT_QQ, ELT_SINA
}
