/*
 * Reads a room's user id list.
 */
package com.weldazo.sdk.qplus.packet.incoming;

import java.util.ArrayList;

/**
 * 房间用户列表应答 15305：[u32 roomId][u8 个数+str… userIds]
 */
public final class RespUserListPacket extends IncomingPacket {

	private long roomId;
	private ArrayList<String> userIds;

	@Override
	protected void read() {
		roomId = readLong();
		userIds = new ArrayList<String>();
		// The count is one byte, so a reply lists at most 255 ids; a count of 0 leaves an empty
		// list, not null.
		for (int i = readByte(); i > 0; i--) {
			userIds.add(readString());
		}
	}

	public long getRoomId() {
		return roomId;
	}

	public ArrayList<String> getUserIds() {
		return userIds;
	}
}
