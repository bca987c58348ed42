/*
 * Message kinds with int codes 0 to 6. The constructor discards the code, so fromValue maps ints
 * back to constants through its own switch.
 */
package com.weldazo.sdk.qplus.message;

public enum MessageType {
	EMT_TEXT(0), EMT_RESURL(1), EMT_PIC(2), EMT_PICEX(3), EMT_VOICEFILE(4), EMT_NOTIFY(
			5), EMT_VOICEFILE_EX(6);
	private MessageType(int value) {

	}

	/**
	 * Any code outside 0 to 6, for example fromValue(7), returns null.
	 */
	public static MessageType fromValue(int value) {
		switch (value) {
		case 0:
			return MessageType.EMT_TEXT;
		case 1:
			return MessageType.EMT_RESURL;
		case 2:
			return MessageType.EMT_PIC;
		case 3:
			return MessageType.EMT_PICEX;
		case 4:
			return MessageType.EMT_VOICEFILE;
		case 5:
			return MessageType.EMT_NOTIFY;
		case 6:
			return MessageType.EMT_VOICEFILE_EX;
		default:
			return null;
		}
	}

}
