package com.weldazo.sdk.qplus.packet;

public abstract interface PacketListener2
{
  public abstract void onEvent(PacketEvent event);
}
