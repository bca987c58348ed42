package com.weldazo.sdk.qplus.packet.incoming;

/**
 * 内部：登录成功
 */
public final class LoginSuccessPacket extends IncomingPacket {
}
