package com.liu.customtransport.i;

import android.liu.bean.MellaRo;

import com.liu.customtransport.packet.PacketConfig;
import com.liu.customtransport.packet.WBasePacket;

import java.util.List;

/**
 * Both methods return null, so callers get neither packets nor a MellaRo.
 */
public class WeiDemultiplexing implements WDemultiplexing<MellaRo> {

	@Override
	public List<WBasePacket> demultiplexing(PacketConfig config, MellaRo wei) {
		return null;
	}

	@Override
	public MellaRo build(List<WBasePacket> list) {
		return null;
	}

}
