package com.weldazo.sdk.qplus.packet.incoming;

/**
 * 强制下线 15100（同一用户在别处登录），无包体
 */
public final class SynForceLogoutPacket extends IncomingPacket {
}
