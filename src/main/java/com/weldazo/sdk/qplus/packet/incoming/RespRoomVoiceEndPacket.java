package com.weldazo.sdk.qplus.packet.incoming;

/**
 * 房间语音结束应答 15315：[u8 status][u32 roomId]
 */
public final class RespRoomVoiceEndPacket extends RoomStatusPacket {
}
