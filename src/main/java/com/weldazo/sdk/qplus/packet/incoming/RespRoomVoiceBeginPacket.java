package com.weldazo.sdk.qplus.packet.incoming;

/**
 * 房间语音开始应答 15310：[u8 status][u32 roomId]
 */
public final class RespRoomVoiceBeginPacket extends RoomStatusPacket {
}
