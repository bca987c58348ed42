/*
 * Part of the stand-in for the QPlus chat server: the SDK's frames, as both ends write and read them.
 * A frame is [u8 flag][u16 body length][u16 command][body]; with flag 1 the body is 3DES
 * (DESede/ECB/PKCS5) under the session key: the login reply's key (its first 24 bytes) XORed with the SDK's mask.
 * Numbers are little-endian ("long" is 4 bytes), strings are [u8 length][UTF-8].
 */
package chat;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Wire {

	/** The mask of LoginManager.encodeCredential. */
	static final byte[] MASK = "qplus.session.key.mask.1".getBytes(StandardCharsets.UTF_8);

	static byte[] sessionKey(byte[] key) {
		byte[] k = new byte[Math.min(key.length, 24)];
		for (int i = 0; i < k.length; i++) {
			k[i] = (byte) (key[i] ^ MASK[i]);
		}
		return k;
	}

	static byte[] crypt(int mode, byte[] key, byte[] data) throws IOException {
		try {
			Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			c.init(mode, new SecretKeySpec(key, "DESede"));
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IOException("3DES: " + e, e);
		}
	}

	/** Reads one frame; an encrypted body is decrypted with the key. */
	static Frame read(InputStream in, byte[] key) throws IOException {
		DataInputStream din = new DataInputStream(in);
		byte[] head = new byte[5];
		din.readFully(head);
		byte[] body = new byte[(head[1] & 0xFF) | (head[2] & 0xFF) << 8];
		din.readFully(body);
		if (head[0] == 1) {
			body = crypt(Cipher.DECRYPT_MODE, key, body);
		}
		return new Frame((head[3] & 0xFF) | (head[4] & 0xFF) << 8, body);
	}

	/** Writes one frame, encrypted when a key is given. */
	static void write(OutputStream out, int command, byte[] body, byte[] key) throws IOException {
		if (key != null) {
			body = crypt(Cipher.ENCRYPT_MODE, key, body);
		}
		Body frame = new Body().u8(key != null ? 1 : 0).u16(body.length).u16(command).bytes(body);
		out.write(frame.toByteArray());
		out.flush();
	}

	/** A frame read: its command, and its body with a read position. */
	static final class Frame {
		final int command;
		private final byte[] body;
		private int pos;

		Frame(int command, byte[] body) {
			this.command = command;
			this.body = body;
		}

		int u8() {
			return body[pos++] & 0xFF;
		}

		int u16() {
			return u8() | u8() << 8;
		}

		long u32() {
			return u16() | (long) u16() << 16;
		}

		byte[] bytes(int n) {
			if (pos + n > body.length) {
				throw new ArrayIndexOutOfBoundsException("short frame " + command);
			}
			pos += n;
			return Arrays.copyOfRange(body, pos - n, pos);
		}

		String str() {
			return new String(bytes(u8()), StandardCharsets.UTF_8);
		}

		/** [u16 length][bytes] */
		byte[] blob() {
			return bytes(u16());
		}

		byte[] rest() {
			return bytes(body.length - pos);
		}
	}

	/** A body being written. */
	static final class Body {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();

		Body u8(int v) {
			out.write(v);
			return this;
		}

		Body u16(int v) {
			return u8(v & 0xFF).u8(v >> 8 & 0xFF);
		}

		Body u32(long v) {
			return u16((int) (v & 0xFFFF)).u16((int) (v >> 16 & 0xFFFF));
		}

		Body bytes(byte[] b) {
			out.write(b, 0, b.length);
			return this;
		}

		Body str(String s) {
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			return u8(b.length).bytes(b);
		}

		Body blob(byte[] b) {
			return u16(b.length).bytes(b);
		}

		byte[] toByteArray() {
			return out.toByteArray();
		}
	}
}
