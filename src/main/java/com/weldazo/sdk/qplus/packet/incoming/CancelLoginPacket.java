package com.weldazo.sdk.qplus.packet.incoming;

/**
 * 内部：取消登录
 */
public final class CancelLoginPacket extends IncomingPacket {
}
