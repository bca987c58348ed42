package com.weldazo.sdk.qplus.protocol.writer;

/**
 * 讨论组用户列表
 *
 */
public final class ReqUserListPacket extends OutgoingPacket {
}
