/*
 * Delegates to StringDemultiplexing through Gson: the MellaRo becomes JSON text that is split by
 * maxSize, and build joins the packets back and parses the joined JSON.
 */
package com.liu.customtransport.i;

import android.liu.bean.MellaRo;

import com.google.gson.Gson;
import com.liu.customtransport.packet.PacketConfig;
import com.liu.customtransport.packet.WBasePacket;

import java.util.List;

/**
 * Splits a MellaRo's JSON into packets and rebuilds the MellaRo from them.
 */
public class WeiDemultiplexing implements WDemultiplexing<MellaRo> {

	@Override
	public List<WBasePacket> demultiplexing(PacketConfig config, MellaRo wei) {
		return new StringDemultiplexing().demultiplexing(config, new Gson().toJson(wei));
	}

	@Override
	public MellaRo build(List<WBasePacket> list) {
		return new Gson().fromJson(new StringDemultiplexing().build(list), MellaRo.class);
	}

}
