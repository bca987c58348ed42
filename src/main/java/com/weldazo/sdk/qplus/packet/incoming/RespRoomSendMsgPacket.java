package com.weldazo.sdk.qplus.packet.incoming;

/**
 * 房间发言应答 15307：[u8 status][u32 roomId]
 */
public final class RespRoomSendMsgPacket extends RoomStatusPacket {
}
