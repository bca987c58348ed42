/*
 * Records the chat SDK's callbacks with one dynamic proxy that implements four listener
 * interfaces. Every listener call becomes a text line: the method name, then each argument, with
 * messages rendered by describe. The line is stored together with the call's QPlusMessage
 * argument, if it has one. addTo registers the proxy with a QPlusAPI, and removeFrom unregisters
 * it. take waits until a line starting with a given prefix arrives, removes it and returns its
 * message, so tests can match callbacks by prefix and skip ones they don't care about.
 */
package com.weldazo.sdk.qplus.api;

import com.gartezo.xiyike.AppTestSupport;
import com.weldazo.sdk.qplus.api.codec.PlayListener;
import com.weldazo.sdk.qplus.api.login.QPlusGeneralListener;
import com.weldazo.sdk.qplus.api.session.QPlusGroupListener;
import com.weldazo.sdk.qplus.api.session.beans.QPlusBigImageMessage;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessage;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessageType;
import com.weldazo.sdk.qplus.api.session.beans.QPlusVoiceMessage;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** One listener for every callback of the chat SDK (general, chat, playback, download progress): keeps each as a line. */
public class Callbacks {

	/**
	 * Each entry is {line, message or null}. SDK threads append to the list while take and lines
	 * read it, so every access synchronizes on the list itself.
	 */
	private final List<Object[]> calls = new ArrayList<>();
	private final boolean print;
	private final Object listener;

	public Callbacks(boolean print) {
		this.print = print;
		listener = Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { QPlusGeneralListener.class, QPlusGroupListener.class, PlayListener.class,
						QPlusProgressListener.class }, (proxy, m, args) -> {
					// equals, hashCode and toString are answered here by identity, so the SDK can
					// keep the proxy in its listener collections and remove it again.
					if (m.getDeclaringClass() == Object.class) {
						return m.getName().equals("equals") ? proxy == args[0]
								: m.getName().equals("hashCode") ? System.identityHashCode(proxy) : "callbacks";
					}
					StringBuilder line = new StringBuilder(m.getName());
					QPlusMessage message = null;
					// args is null for a method that takes no arguments.
					for (Object a : args == null ? new Object[0] : args) {
						if (a instanceof QPlusMessage) {
							message = (QPlusMessage) a;
						}
						// A List argument has each of its messages described and its other
						// elements kept as they are; for example, a friend list prints as
						// "onGetFriendList [bob10, carol10]".
						line.append(' ').append(a instanceof QPlusMessage ? describe(message)
								: a instanceof List ? ((List<?>) a).stream()
										.map(e -> e instanceof QPlusMessage ? describe((QPlusMessage) e) : e).toList() : a);
					}
					synchronized (calls) {
						calls.add(new Object[] { line.toString(), message });
					}
					if (print) {
						System.out.println("  " + line);
					}
					return null;
				});
	}

	/** type sender→target, then the text, the picture's size, the uploaded picture's URL or the voice's length and id. */
	static String describe(QPlusMessage m) {
		// Text is decoded as UTF-8, a big image gives its resource URL, and a voice gives its
		// duration in ms and its resource id; anything else gives its byte count. For example:
		// "TEXT alice→bob 你好，bob".
		String what = m.getType() == QPlusMessageType.TEXT ? new String(m.getContent(), StandardCharsets.UTF_8)
				: m instanceof QPlusBigImageMessage ? ((QPlusBigImageMessage) m).getResURL()
				: m instanceof QPlusVoiceMessage ? ((QPlusVoiceMessage) m).getDuration() + " ms " + ((QPlusVoiceMessage) m).getResID()
				: m.getContent().length + " bytes";
		return m.getType() + " " + m.getSenderID() + "→" + m.getTargetID() + " " + what;
	}

	public Callbacks addTo(QPlusAPI api) {
		api.addGeneralListener((QPlusGeneralListener) listener);
		// The same proxy serves single and group chat, both cast to QPlusGroupListener.
		api.addSingleChatListener((QPlusGroupListener) listener);
		api.addGroupChatListener((QPlusGroupListener) listener);
		api.setPlayListener((PlayListener) listener);
		return this;
	}

	public void removeFrom(QPlusAPI api) {
		api.removeGeneralListener((QPlusGeneralListener) listener);
		api.removeSingleChatListener((QPlusGroupListener) listener);
		api.removeGroupListener((QPlusGroupListener) listener);
		api.setPlayListener(null);
	}

	public QPlusProgressListener progress() {
		return (QPlusProgressListener) listener;
	}

	/**
	 * Runs the main looper until a callback whose line starts with the text has come, takes it off, and returns
	 * its message (null for a callback without one).
	 */
	public QPlusMessage take(String start) {
		// A one-slot array lets the lambda hand its match back out.
		Object[][] found = new Object[1][];
		try {
			AppTestSupport.await(() -> {
				synchronized (calls) {
					for (Object[] c : calls) {
						if (((String) c[0]).startsWith(start)) {
							// Returning right after the remove stops the iteration, so changing
							// the list inside the for-each loop does not break it.
							calls.remove(c);
							found[0] = c;
							return true;
						}
					}
					return false;
				}
			});
		} catch (AssertionError e) {
			// The timeout is rethrown with every line still held, to show which callbacks did
			// arrive.
			throw new AssertionError("no " + start + " among " + lines());
		}
		return (QPlusMessage) found[0][1];
	}

	public List<String> lines() {
		List<String> lines = new ArrayList<>();
		synchronized (calls) {
			for (Object[] c : calls) {
				lines.add((String) c[0]);
			}
		}
		return lines;
	}
}
