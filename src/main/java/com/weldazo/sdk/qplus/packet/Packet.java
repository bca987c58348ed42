/*
 * Base class for protocol packets: it holds a command id, a sub-command and valid, ready and sent
 * flags, and it makes copies through Object.clone. PacketType keeps one configured prototype for
 * each code and hands out copies through copyPacket, so flags set on a copy leave the prototype
 * unchanged.
 */
package com.weldazo.sdk.qplus.packet;

public abstract class Packet implements Cloneable {
	private static byte[] marker = new byte[4];
	
	protected int commandId;
    private int subCommand;
    private boolean valid = true;
    protected boolean ready = false;
    private boolean sent = false;
    
    static{
		marker[0] = 0x32;
		marker[1] = 0x30;
		marker[2] = 0x30;
		marker[3] = 0x38;
	}
    
	public Object clone() throws CloneNotSupportedException
	{
		return copyPacket();
	}
	protected void encrypt(byte[] key) throws Exception {}

	public final void setCommandId(int cmd) {
		this.commandId = cmd;
	}
	public final boolean isReady() {
		return ready;
	}

	public final int getCommandId() {
		return commandId;
	}

	public final void setSubCommand(int cmd) {
		this.subCommand = cmd;
	}

	public final int getSubCommand() {
		return subCommand;
	}
	/**
	 * Object.clone makes a shallow field-by-field copy; if it throws, the exception is swallowed
	 * and null is returned.
	 */
	public Packet copyPacket()
	{
		Packet p = null;
		try
		{
			p = (Packet)super.clone();
		}
		catch (Exception e)
		{}
		return p;
	}
	public final boolean isSent()
	{
		return sent;
	}

	public final void markSent(boolean flag)
	{
		sent = flag;
	}

	public final void attach(PacketLookup lookup)
	{
	}
	public boolean isValid()
	{
		return valid;
	}

	/**
	 * Only 0 clears the flag; any other value, such as 1 or -1, sets it.
	 */
	public final void setValid(int isValid)
	{
		switch (isValid)
		{
			case 0:
				this.valid = false;
				break;
			default:
				this.valid = true;
				break;
		}
	}
}
