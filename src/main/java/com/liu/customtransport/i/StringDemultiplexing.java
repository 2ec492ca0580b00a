/*
 * Splits a string into packets of at most maxSize chars that share one random id, and rebuilds it
 * by sorting packets by sequence and joining their contents.
 */
package com.liu.customtransport.i;

import com.liu.customtransport.packet.PacketConfig;
import com.liu.customtransport.packet.WBasePacket;
import com.liu.customtransport.packet.WPacketTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class StringDemultiplexing implements WDemultiplexing<String> {

	@Override
	public List<WBasePacket> demultiplexing(PacketConfig config, String wei) {
		ArrayList<WBasePacket> list = new ArrayList<WBasePacket>();
		WBasePacket tmppack = null;
		int len = wei.length();
		String id = UUID.randomUUID().toString();
		if (len < config.maxSize) {
			tmppack = new WBasePacket(1, 1, wei, id);
			list.add(tmppack);
			return list;
		}

		// Rounds up: 70 chars with maxSize 30 gives count 3 and the pieces [0,30), [30,60) and
		// [60,70); maxSize must be positive or this divides by zero.
		int count = len / config.maxSize;
		int beginindex = 0;
		int endindex = config.maxSize;
		if (len % config.maxSize != 0) {
			count += 1;
		}

		for (int i = 0; i < count; i++) {
			tmppack = new WBasePacket(i + 1, count, wei.substring(beginindex,
					endindex), id);
			beginindex += config.maxSize;
			endindex += config.maxSize;
			if (endindex > len) {
				endindex = len;
			}
			list.add(tmppack);
		}

		return list;
	}

	@Override
	public String build(List<WBasePacket> list) {
		StringBuilder sb = new StringBuilder();
		WPacketTools comparator = new WPacketTools();
		// Sorts the caller's list in place; id and count are not checked.
		Collections.sort(list, comparator);
		for (WBasePacket pack : list) {
			sb.append(pack.content);
		}
		return sb.toString();
	}

}
