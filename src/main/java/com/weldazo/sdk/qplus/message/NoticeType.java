/*
 * Two notice kinds; the byte passed to the first is not stored by its constructor.
 */
package com.weldazo.sdk.qplus.message;

public enum NoticeType {

	ENT_ROOM_INVITE((byte) 0x00), 
	ENT_NOTICE
	;
	
	private NoticeType() {
	}

	private NoticeType(byte value) {
		this();
	}
}
