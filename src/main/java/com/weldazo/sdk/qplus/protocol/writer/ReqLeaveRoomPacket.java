package com.weldazo.sdk.qplus.protocol.writer;

/**
 * 退出房间
 *
 */
public final class ReqLeaveRoomPacket extends OutgoingPacket {
}
