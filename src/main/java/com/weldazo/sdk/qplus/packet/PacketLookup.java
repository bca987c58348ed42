/*
 * Resolves a numeric code to an entry that supplies a Packet.
 */
package com.weldazo.sdk.qplus.packet;

public abstract interface PacketLookup
{
  public abstract PacketLookup lookupByCode(int code);
  
  public abstract Packet getPacket();
}
