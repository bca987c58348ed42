/*
 * Serializes a command into bytes for sending. Callers run beginPacket, then the write methods,
 * then endPacket, then encode, and all of them share one buffer. The header is a flag byte, a
 * two-byte length patched by endPacket, and the two-byte command id. When isValid() holds, the
 * flag is 1 and the body is padded for encrypt, which overwrites everything after the header.
 */
package com.weldazo.sdk.qplus.protocol.writer;

import com.weldazo.sdk.qplus.api.login.LoginUtils;
import com.weldazo.sdk.qplus.packet.Packet;
import com.weldazo.sdk.qplus.storage.ByteUtils;
import org.apache.http.util.ByteArrayBuffer;

public abstract class OutgoingPacket extends Packet {

	private ByteArrayBuffer buffer;
	private byte[] data;
	private int bodyLength;
	private int padLength;
	
	@Override
	protected void encrypt(byte[] buffer) throws Exception {
		if (this.isValid()) {
				buffer = LoginUtils.encrypt3DES(buffer, this.data, 5, this.padLength);
				// The result is copied over data from offset 5, so the header stays plain; a
				// result too long for data makes arraycopy throw, and encode then returns an empty
				// array.
				System.arraycopy(buffer, 0, this.data, 5, buffer.length);
		}
	}
	
	public final void beginPacket() {
		this.buffer = new ByteArrayBuffer(1024);
		this.buffer.clear();
		if (isValid()) {
				writeByte((byte) 1);
		} else {
				writeByte((byte) 0);
		}
		writeShort(0); //length
		writeShort(this.commandId);
	}
	
	protected final void endPacket() {
		this.bodyLength = this.buffer.length() - 5;
		if (isValid()) {
				// Padding always adds 1 to 8 bytes: a 13-byte body gets 3 (to 16), and a 16-byte
				// body gets 8 (to 24).
				this.padLength = 8 - this.bodyLength%8;
				this.bodyLength += this.padLength;
				this.buffer.append(new byte[this.padLength], 0, this.padLength);
		}
		this.data = this.buffer.toByteArray();
		byte[] bb = LoginUtils.toLittleEndianBytes(this.bodyLength);
		this.data[1] = bb[0];
		this.data[2] = bb[1];
	}

	/**
	 * Only the low four bytes are written, least significant first.
	 */
	protected final int writeLong(long value) {
			this.buffer.append(new byte[]{
							(byte)value,
							(byte)(value>>8),
							(byte)(value>>16),
							(byte)(value>>24),
			}, 0, 4);
			return 4;
	}

	protected final int writeByte(byte value) {
			this.buffer.append(value);
			return 1;
	}

	protected final int writeString(String value) {
			byte[] valueBytes = ByteUtils.stringToBytes(value);
			byte len = (byte)valueBytes.length;
			writeByte(len);
			return writeBytes(valueBytes, 0, valueBytes.length) + 1;
	}

	protected final int writeShort(int value) {
			this.buffer.append(LoginUtils.toLittleEndianBytes(value), 0, 2);
			return 2;
	}

	protected final int writeBytes(byte[] value, int start, int len) {
			this.buffer.append(value, 0, len);
			return len;
	}
	
	@Override
	public Packet copyPacket() {
			return super.copyPacket();
	}
	
	public final byte[] encode(byte[] sessionKey) {
			try {
					this.encrypt(sessionKey);
			} catch (Exception e) {
					// 加密失败的包不发出明文
					return new byte[0];
			}
			return this.data;
	}
}
