/*
 * Holds shared settings; so far only the network connect timeout.
 */
package com.melsanor.lib.global;

public class Constants {
	/*连接超时，秒*/
	public static final int NET_CONNECT_TIMEOUT = 20;
}
