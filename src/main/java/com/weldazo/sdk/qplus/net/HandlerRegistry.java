/*
 * Maps a numeric packet id to a fresh IncomingPacket. It asks each registered PacketLookup in
 * insertion order and copies the packet from the first match. register adds lookups without
 * duplicates, as judged by equals.
 */
package com.weldazo.sdk.qplus.net;

import com.weldazo.sdk.qplus.packet.PacketLookup;
import com.weldazo.sdk.qplus.packet.incoming.IncomingPacket;
import com.weldazo.sdk.qplus.util.Logger;

import java.util.ArrayList;

public class HandlerRegistry {

	private static String tag = HandlerRegistry.class.getSimpleName();

	private static HandlerRegistry instance;

	private ArrayList<PacketLookup> handlers;

	private HandlerRegistry() {
		handlers = new ArrayList<PacketLookup>();
	}

	public static HandlerRegistry getInstance() {
		if (instance == null) {
			instance = new HandlerRegistry();
		}
		return instance;
	}

	/**
	 * Each call returns a copy of the registered packet, not the packet itself. If no lookup
	 * matches, an error is logged and null returned.
	 */
	public final IncomingPacket findById(final int id) {
		if (handlers != null) {
			for (PacketLookup lookup : handlers) {
				PacketLookup found =lookup.lookupByCode(id);
				if(found!=null){
					return (IncomingPacket)found.getPacket().copyPacket();
				}
			}
			Logger.error(tag,"找不到对应的id");
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Locks on the class; findById does not take that lock.
	 */
	public static synchronized void register(PacketLookup lookup) {
		HandlerRegistry instance = getInstance();
		if (!instance.handlers.contains(lookup)) {
			instance.handlers.add(lookup);
		}
	}
}
