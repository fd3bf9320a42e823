/*
 * Handles one incoming packet, given the UDPConnect it belongs to and a UDPByteBuffer to read its
 * fields from.
 */
package com.ixnevio.udp;

import com.ixnevio.io.UDPByteBuffer;

public interface IMessageHandler {
	void read(UDPConnect connect, UDPByteBuffer data);
}
