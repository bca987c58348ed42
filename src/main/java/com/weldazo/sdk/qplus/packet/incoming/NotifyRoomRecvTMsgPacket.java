package com.weldazo.sdk.qplus.packet.incoming;

/**
 * 房间消息 15308：[u32 roomId][u8 长度+字节 senderId][u8 msgType][u32 date][u16 长度+内容 content]
 */
public final class NotifyRoomRecvTMsgPacket extends RoomTextPacket {
}
