/*
 * Wraps the socket that packets are written to, together with a closed flag that other classes
 * set. isClosed reports only that flag, not the socket's own state.
 */
package com.weldazo.sdk.qplus.net;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public final class Connection {

	private Socket socket;
	
	private boolean closed = false;
	
	Connection() {
		this.socket = null;
	}
	
	Connection(Socket socket) {
		this.socket = socket;
	}

	/**
	 * Shuts down input and output before closing the socket; it needs a non-null socket.
	 */
	public final void close() throws IOException {
		socket.shutdownInput();
		socket.shutdownOutput();
		socket.close();
	}
	
	public final OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	@Override
	public final String toString() {
		return socket.toString();
	}

	public final boolean isClosed() {
		return closed;
	}

	public final void setClosed(boolean closed) {
		this.closed = closed;
	}

	public final Socket getSocket() {
		return socket;
	}
}
