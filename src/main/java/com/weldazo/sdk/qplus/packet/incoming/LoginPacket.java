/*
 * Parses the plaintext login reply in the fixed order of the class comment. key keeps its raw
 * bytes, while host and serverHost are decoded as strings.
 */
package com.weldazo.sdk.qplus.packet.incoming;

/**
 * 登录应答 15001（明文）：[u8 resultCode][str host][u16 port][u8 长度+字节 key][str serverHost]
 */
public final class LoginPacket extends IncomingPacket {

	private int resultCode;
	private String host;
	private int port;
	private byte[] key;
	private String serverHost;

	@Override
	protected void read() {
		resultCode = readByte();
		host = readString();
		port = readShort();
		key = readId();
		serverHost = readString();
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public byte[] getKey() {
		return key;
	}

	public String getServerHost() {
		return serverHost;
	}
}
