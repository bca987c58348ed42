package com.weldazo.sdk.qplus.packet;

public abstract interface PacketLookup
{
  public abstract PacketLookup lookupByCode(int paramInt);
  
  public abstract Packet getPacket();
}
