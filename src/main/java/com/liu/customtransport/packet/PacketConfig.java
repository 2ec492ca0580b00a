/*
 * Holds the per-packet character limit; instances come only from Builder, which uses 30 unless
 * setMaxSize is called before build.
 */
package com.liu.customtransport.packet;

public class PacketConfig {

	public static final int DEFAULT_MAX_SIZE = 30;

	public int maxSize;

	private PacketConfig() {
	}

	public static class Builder {
		int maxSize = DEFAULT_MAX_SIZE;

		public Builder setMaxSize(int maxSize) {
			this.maxSize = maxSize;
			return this;
		}

		public PacketConfig build() {
			PacketConfig config = new PacketConfig();
			config.maxSize = maxSize;
			return config;
		}
	}

}
