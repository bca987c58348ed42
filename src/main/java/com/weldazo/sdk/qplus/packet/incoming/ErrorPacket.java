/*
 * Carries an error code given at construction; the no-argument form leaves it at 0.
 */
package com.weldazo.sdk.qplus.packet.incoming;

/**
 * 内部错误包：1 连接已断开，3 未知的包
 */
public final class ErrorPacket extends IncomingPacket {

	private int errorCode;

	public ErrorPacket() {
	}

	public ErrorPacket(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
