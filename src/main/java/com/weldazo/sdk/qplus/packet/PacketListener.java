/*
 * Callback interface that receives incoming packets wrapped in a PacketEvent.
 */
package com.weldazo.sdk.qplus.packet;

public abstract interface PacketListener
{
  public abstract void onEvent(PacketEvent event);
}
