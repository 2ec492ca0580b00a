/*
 * Converts packets to and from their text and UTF-8 byte forms, and orders packets by sequence as
 * the Comparator that StringDemultiplexing.build sorts with. Parsing returns null for text that
 * fails isPacket.
 */
package com.liu.customtransport.packet;

import java.io.UnsupportedEncodingException;
import java.util.Comparator;

public class WPacketTools implements Comparator<WBasePacket> {

	
	/**
	 * 解析Packet
	 */
	public static WBasePacket parsePacket(String data) {
		if(isPacket(data)){
			String str[] = data.split(WBasePacket.SPLITSTR);
			// The text puts count first and sequence second, the reverse of the constructor's
			// argument order.
			return new WBasePacket(Integer.valueOf(str[1]), Integer.valueOf(str[0]), str[3], str[2]);
		}
		return null;
	}
	
	/**
	 * 判断是否为Packet
	 */
	public static boolean isPacket(String data) {
		if (data != null && data.contains(WBasePacket.SPLITSTR)) {
			String str[] = data.split(WBasePacket.SPLITSTR);
			// Requires at least four parts, a numeric count and sequence, and a non-empty id;
			// parsePacket ignores any parts past the fourth.
			if (str.length >= 4) {
				try {
					Integer.valueOf(str[0]);
					Integer.valueOf(str[1]);
				} catch (Exception e) {
					return false;
				}
				if (str[2] == null || "".equals(str[2])) {
					return false;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * 转String
	 */
	public static String PacketToString(WBasePacket pack) {
		return pack.getData();
	}

	/**
	 * Encodes the result of PacketToString as UTF-8.
	 */
	public static byte[] PacketToBytes(WBasePacket pack) {
		String str = PacketToString(pack);
		byte[] datas = null;
		try {
			// ISO-8859-1 chars above 127 take two UTF-8 bytes here, and BytesToPacket decodes them
			// back to the same chars.
			datas = str.getBytes("utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datas;
	}

	public static WBasePacket StringToPacket(String data) {
		return parsePacket(data);
	}

	/**
	 * Decodes as UTF-8 and passes the text to StringToPacket.
	 */
	public static WBasePacket BytesToPacket(byte[] data) {
		try {
			String str = new String(data,"utf-8");
			return StringToPacket(str);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public int compare(WBasePacket pack1, WBasePacket pack2) {
		return pack1.sequence > pack2.sequence ? 1 : (pack1.sequence < pack2.sequence ? -1 : 0);
	}
}
