package com.weldazo.sdk.qplus.packet.incoming;

/**
 * 登出应答 15005，无包体
 */
public final class RespLogoutPacket extends IncomingPacket {
}
