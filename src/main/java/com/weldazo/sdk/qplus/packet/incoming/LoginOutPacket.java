package com.weldazo.sdk.qplus.packet.incoming;

/**
 * 内部：用户登出
 */
public final class LoginOutPacket extends IncomingPacket {
}
