/*
 * Pairs splitting a value into packets with rebuilding that value from packets.
 */
package com.liu.customtransport.i;

import com.liu.customtransport.packet.PacketConfig;
import com.liu.customtransport.packet.WBasePacket;

import java.util.List;

public interface WDemultiplexing<T> {
	public List<WBasePacket> demultiplexing(PacketConfig config,T wei);
	public T build(List<WBasePacket> list);
}
