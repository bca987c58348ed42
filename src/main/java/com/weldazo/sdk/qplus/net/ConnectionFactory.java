/*
 * Wraps a socket in a Connection and hands it to a PacketDispatcher, so that dispatcher's writes
 * go to this socket.
 */
package com.weldazo.sdk.qplus.net;

import java.net.Socket;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ConnectionFactory {

	private static ConnectionFactory instance = new ConnectionFactory();

	private static ExecutorService enteredExecutors = Executors.newCachedThreadPool();
	
	private Hashtable<Socket, ExecutorService> receiveExecutors = new Hashtable<Socket, ExecutorService>();
		
	/**
	 * Creates a connection for the socket and attaches it to the given
	 * {@link PacketDispatcher}.
	 */
	public static Connection createConnection(Socket socket,
			PacketDispatcher dispatcher) {
		// setConnection stores a single reference, so calling this again with another socket
		// replaces the dispatcher's connection.
		final Connection connection = new Connection(socket);
		dispatcher.setConnection(connection);
		return connection;
	}
}
