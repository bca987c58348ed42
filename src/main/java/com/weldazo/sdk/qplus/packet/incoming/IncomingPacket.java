/*
 * Base class for received server packets. setFlag and setBody must be called before toByteArray or
 * decrypt, which return the plain body. parse then points a shared cursor at the plain bytes and
 * runs the subclass's read(). Every read helper advances that one cursor, so a subclass must read
 * its fields in wire order. Reading past the array's end throws ArrayIndexOutOfBoundsException.
 */
package com.weldazo.sdk.qplus.packet.incoming;

import com.weldazo.sdk.qplus.api.login.LoginUtils;
import com.weldazo.sdk.qplus.packet.Packet;
import com.weldazo.sdk.qplus.protocol.writer.OutgoingPacket;
import com.weldazo.sdk.qplus.storage.ByteUtils;

/**
 * 服务器下发的包：包头之后的包体（flag 为 1 时用会话密钥 3DES 加密），子类在 read() 中按命令读出字段。
 * 数值为小端（u16 两字节，"long" 四字节），字符串为 [u8 长度][UTF-8]
 */
public abstract class IncomingPacket extends Packet {

	private byte flag;
	private byte[] body;
	private OutgoingPacket request;
	private byte[] data;
	private int pos;

	public final void setFlag(byte flag) {
		this.flag = flag;
	}

	public final void setBody(byte[] body) {
		this.body = body;
	}

	/** 包体，key 不为空且包体加密时先解密 */
	public final byte[] toByteArray(byte[] key) throws Exception {
		if (body == null) {
			return new byte[0];
		}
		return key != null && flag == 1 ? LoginUtils.decrypt3DES(key, body) : body;
	}

	public final byte[] decrypt(byte[] sessionKey) throws Exception {
		return toByteArray(sessionKey);
	}

	/**
	 * len is not stored; parsing ends wherever read() stops.
	 */
	public final void parse(byte[] data, int off, int len) throws Exception {
		this.data = data;
		this.pos = off;
		read();
	}

	protected void read() throws Exception {
	}

	protected final int readByte() {
		return data[pos++] & 0xFF;
	}

	protected final int readShort() {
		// Low byte first: bytes 0x34 then 0x12 read as 0x1234.
		return readByte() | readByte() << 8;
	}

	protected final long readLong() {
		// The cast to long comes before the shift, so the high half cannot reach the int sign bit;
		// bytes 01 00 00 80 give 0x80000001 as a positive long.
		return readShort() | (long) readShort() << 16;
	}

	protected final byte[] readBytes(int len) {
		byte[] bytes = new byte[len];
		System.arraycopy(data, pos, bytes, 0, len);
		pos += len;
		return bytes;
	}

	/** [u8 长度][字节] */
	protected final byte[] readId() {
		return readBytes(readByte());
	}

	protected final String readString() {
		return ByteUtils.bytesToString(readId());
	}

	public final int getCode() {
		return getCommandId();
	}

	public final int getSubCode() {
		return getSubCommand();
	}

	/** 应答所对应的请求 */
	public final void setRequest(OutgoingPacket request) {
		this.request = request;
	}
}
