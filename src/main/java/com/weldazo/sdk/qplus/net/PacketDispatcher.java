/*
 * Moves packets between the app and one socket Connection. Outgoing packets wait in sendQueue. A
 * request that expects a reply (isReady) is written alone and holds the queue until a reply with a
 * matching sub-command arrives, or until a 30-second timer closes the socket. Incoming packets are
 * decrypted, parsed and handed to every registered PacketListener on one single-thread executor,
 * while sending runs on another. The session key and the listener list are static.
 */
package com.weldazo.sdk.qplus.net;

import com.weldazo.sdk.qplus.packet.PacketEvent;
import com.weldazo.sdk.qplus.packet.PacketListener;
import com.weldazo.sdk.qplus.packet.incoming.ErrorPacket;
import com.weldazo.sdk.qplus.packet.incoming.IncomingPacket;
import com.weldazo.sdk.qplus.protocol.writer.OutgoingPacket;
import com.weldazo.sdk.qplus.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

public final class PacketDispatcher implements PacketListener {

	/**
	 * The head of this queue is the request in flight; it stays there until its reply arrives.
	 */
	private LinkedBlockingQueue<OutgoingPacket> sendQueue;

	private static byte[] sessionKey;

	/**
	 * Static, so every dispatcher's drain task notifies the listeners added through any instance,
	 * including each constructor's own addListener(this).
	 */
	private static ArrayList<PacketListener> listeners = new ArrayList<PacketListener>();

	private LinkedBlockingQueue<IncomingPacket> receiveQueue;

	private Connection connection;

	private TaskExecutor sendExecutor;

	private TaskExecutor receiveExecutor;

	private boolean flushEnabled = false;

	private TimeoutTask timeoutTask;
	
	private Timer timer;

	/**
	 * Created eagerly; its constructor registers it as a listener.
	 */
	private static PacketDispatcher instance = new PacketDispatcher();

	public static synchronized PacketDispatcher getInstance() {
		return PacketDispatcher.instance;
	}

	public static synchronized void addListener(
			final PacketListener listener) {
		if (!PacketDispatcher.listeners.contains(listener)) {
			PacketDispatcher.listeners.add(listener);
		}
	}

	public PacketDispatcher() {
		sendQueue = new LinkedBlockingQueue<OutgoingPacket>();
		receiveQueue = new LinkedBlockingQueue<IncomingPacket>();
		sendExecutor = new TaskExecutor();
		receiveExecutor = new TaskExecutor();
		timer = new Timer();
		addListener(this);
	}

	public final void setConnection(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Writes directly, outside the queue and without a timeout. It returns false when there is no
	 * connection or the write throws.
	 */
	public final boolean send(final byte[] data, final int off, final int len) {
		try {
			if (connection != null) {
				connection.getOutputStream().write(data, 0, len);
				connection.getOutputStream().flush();
				return true;
			} else {
				return false;
			}
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The packet is written only when flushEnabled is true here or when a later matching reply
	 * triggers a flush. An interrupt while queuing is swallowed.
	 */
	public final void sendPacket(final OutgoingPacket packet) {
		try {
			sendQueue.put(packet);
		} catch (InterruptedException iex) {
		}
		if (flushEnabled) {
			sendExecutor.submit(new FlushTask());
		}
	}

	/**
	 * Synchronized so that flushes from the send thread and clearQueues never interleave.
	 */
	public final synchronized void flushSendQueue() {
		OutgoingPacket head = sendQueue.peek();
		// A ready head that is not yet sent is written alone and left in the queue. A ready head
		// that was already sent leads only to the final flush.
		if ((head != null) && head.isReady() && !head.isSent()) {
			final byte[] data = head.encode(sessionKey);
			if (connection != null) {
				// Marked sent before writing, so a second flush will not resend it while it awaits
				// its reply.
				head.markSent(true);
				// 先计超时：应答先到也能取消它，写出失败时超时照样断开连接
				timeoutTask = new TimeoutTask();
				timer.schedule(timeoutTask, 30*1000);
				try {
					connection.getOutputStream().write(data, 0, data.length);
					connection.getOutputStream().flush();
					Logger.debug("", "send data : "+head.getCommandId());
				} catch (IOException ioex) {
				}
			}
		} else if ((head != null) && !head.isReady()) {
			// A non-ready head drains the whole queue in order, ready packets included. For
			// example, a queue of [notice, request] writes both, and the request then waits for no
			// reply.
			while ((head = sendQueue.peek()) != null) {
				sendQueue.poll();
				final byte[] data = head.encode(sessionKey);
				if (connection != null) {
					try {
						connection.getOutputStream()
								.write(data, 0, data.length);
						connection.getOutputStream().flush();
						Logger.debug("", "send data : "+head.getCommandId());
					} catch (IOException ioex) {
					}
				}
			}
		}
		if (connection != null) {
			try {
				connection.getOutputStream().flush();
			} catch (IOException ioex) {
			}
		}
	}

	public final void receivePacket(
			final IncomingPacket packet) {
		OutgoingPacket head=sendQueue.peek();
		if (head != null && head.isReady()) {
			// A reply matches when its sub-command equals the head's command id. The head is then
			// attached to the reply as its request and removed, and the next flush is queued. A
			// non-matching packet leaves the head waiting.
			if (packet.getSubCommand() == head.getCommandId()) {
				cancelTimeout();
				packet.setRequest(sendQueue.poll());
				sendExecutor.submit(new FlushTask());
			} 
		}
		try {
			receiveQueue.put(packet);
		} catch (InterruptedException iex) {
			// On interrupt, only an ErrorPacket is retried, by calling this method again.
			if (packet instanceof ErrorPacket) {
				receivePacket(packet);
			}
		}
		// Each incoming packet submits a drain task; a task that finds the queue already emptied
		// simply returns.
		receiveExecutor.submit(new QueueDrainTask());
	}

	/**
	 * 超时检测开始
	 */
	final class TimeoutTask extends TimerTask {
		
		private PacketDispatcher owner;
		
		TimeoutTask() {
			super();
			this.owner = PacketDispatcher.this;
		}

		@Override
		public final void run() {
			// Marks the connection closed, then shuts down and closes its socket, with each step
			// ignoring its own IOException. The head request stays in sendQueue.
			if (owner.connection != null) {
				owner.connection.setClosed(true);
				try {
					owner.connection.getSocket().shutdownInput();
				} catch (IOException ex) {
				}
				try {
					owner.connection.getSocket().shutdownOutput();
				} catch (IOException oex) {
				}
				try {
					owner.connection.getSocket().close();
				} catch (IOException e) {
				}
			}
		}

	}

	public final synchronized void clearQueues() {
		sendQueue.clear();
		receiveQueue.clear();
		this.cancelTimeout();
	}
	
	/**
	 * Cancels only the latest timeout task; purge removes cancelled tasks from the timer's queue.
	 */
	private void cancelTimeout() {
		if (timeoutTask != null) {
			timeoutTask.cancel();
		}
		if (timer != null) {
			timer.purge();
		}
	}

	final class QueueDrainTask implements Callable {

		private PacketDispatcher owner;

		QueueDrainTask() {
			this.owner = PacketDispatcher.this;
		}

		@Override
		public final Object call() throws Exception {
			IncomingPacket packet;
			// A packet that fails decryption or parsing is logged and skipped without reaching
			// listeners. Listener exceptions are swallowed, so one failing listener does not stop
			// the rest.
			while ((packet = owner.receiveQueue
					.poll()) != null) {
				// decrypt the message content
				try {
					final byte[] data = packet.decrypt(sessionKey);
					packet.parse(data, 0, data.length);
				} catch (Exception ex) {
					Logger.error("", "queue handl error");
					continue;
				}
				final PacketEvent packetEvent = new PacketEvent(packet);
				for (int i = 0; i < listeners.size(); i++) {
						try {
							listeners.get(i).onEvent(packetEvent);
						} catch (Exception ex) {
						}
				}
			}
			return null;
		}
	}

	final class FlushTask implements Callable {

		private PacketDispatcher owner;

		FlushTask() {
			super();
			this.owner = PacketDispatcher.this;
		}

		@Override
		public final Object call() throws Exception {
			owner.flushSendQueue();
			return null;
		}
	}

	/**
	 * Error code 1 empties both queues, dropping any pending request; every ErrorPacket cancels
	 * the running timeout.
	 */
	@Override
	public final void onEvent(final PacketEvent packetEvent) {
		IncomingPacket packet = packetEvent
				.getPacket();
		if(packet != null && packet instanceof ErrorPacket) {
			ErrorPacket errPacket = (ErrorPacket)packet;
			int errCode = errPacket.getErrorCode();
			if(errCode == 1) {
				clearQueues();
				Logger.debug("",
						"清空队列：" + packet.getClass().getSimpleName());
			}
			cancelTimeout();
		}
	}
	
	public static byte[] getSessionKey() {
		return PacketDispatcher.sessionKey;
	}

	/**
	 * Static, so from the next packet on it changes encoding and decryption in every dispatcher.
	 */
	public static void setSessionKey(byte[] sessionKey) {
		PacketDispatcher.sessionKey = sessionKey;
	}

	public final void setFlushEnabled(boolean enabled) {
		this.flushEnabled = enabled;
	}
}
