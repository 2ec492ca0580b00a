/*
 * Checks the custom transport's packet classes. TestAD's file round trip must give back the same
 * bytes. Text and a MellaRo, each split into packets, must rebuild whatever order the packets
 * arrive in. A packet must survive its text and byte forms, and malformed packet strings must be
 * refused. The file also checks the type suffixes ImageTools adds from served bytes, and
 * MellaRoTools.isKeyExist against the MellaRo table.
 */
package com.liu.customtransport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.liu.bean.MellaRo;
import android.liu.utils.ImageTools;

import cn.jpush.example.MellaRoTools;

import com.liu.customtransport.i.StringDemultiplexing;
import com.liu.customtransport.i.WeiDemultiplexing;
import com.liu.customtransport.packet.PacketConfig;
import com.liu.customtransport.packet.WBasePacket;
import com.liu.customtransport.packet.WPacketTools;
import com.liu.test.TestAD;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Packets, the TestAD round trips, image types and the MellaRo key check. */
public class PacketJobsTest {

	@Test
	public void testAdRebuildsTheFileByteForByteAndStringsSurviveShuffledPackets() throws Exception {
		// TestAD.main writes copy_sql.txt, which must equal gougou.gif byte for byte.
		TestAD.main(new String[0]);
		assertArrayEquals(Files.readAllBytes(Paths.get("mellaro_word", "gougou.gif")),
				Files.readAllBytes(Paths.get("mellaro_word", "copy_sql.txt")));

		String text = "一段需要拆成很多包的长消息, with ASCII too: 0123456789";
		StringDemultiplexing strings = new StringDemultiplexing();
		// A maximum size of 13 splits this text into exactly 4 packets. They are reversed before
		// build, so rebuilding must not rely on arrival order.
		List<WBasePacket> packets = strings.demultiplexing(new PacketConfig.Builder().setMaxSize(13).build(), text);
		assertEquals(4, packets.size());
		Collections.reverse(packets);
		assertEquals(text, strings.build(packets));
	}

	@Test
	public void packetsRoundTripThroughTextAndBytes() {
		// The arguments are sequence 2, count 5, content and id, as the parsed fields confirm.
		WBasePacket packet = new WBasePacket(2, 5, "内容 content", "id-1");
		WBasePacket parsed = WPacketTools.parsePacket(packet.getData());
		assertEquals(2, parsed.sequence);
		assertEquals(5, parsed.count);
		assertEquals("id-1", parsed.id);
		assertEquals("内容 content", parsed.content);

		WBasePacket fromBytes = WPacketTools.BytesToPacket(WPacketTools.PacketToBytes(packet));
		assertEquals(packet.toString(), fromBytes.toString());

		// Fields are separated by "-_-". The strings refused here have a sequence that is not a
		// number, an empty id, and no content field; a string with no separator gives null.
		assertFalse(WPacketTools.isPacket("x-_-1-_-id-_-content"));
		assertFalse(WPacketTools.isPacket("1-_-2-_--_-content"));
		assertFalse(WPacketTools.isPacket("1-_-2-_-id"));
		assertNull(WPacketTools.StringToPacket("no separator"));
	}

	@Test
	public void mellaRoRoundTripsThroughPackets() {
		MellaRo mellaRo = new MellaRo();
		mellaRo._content = "一条足够长的消息, split over several packets";
		mellaRo._field = "http://127.0.0.1/a.png";
		mellaRo._type = MellaRo.TYPE_PIC;
		mellaRo._time = 42;
		WeiDemultiplexing wei = new WeiDemultiplexing();
		List<WBasePacket> packets = wei.demultiplexing(new PacketConfig.Builder().build(), mellaRo);
		assertTrue(packets.size() > 1);
		assertEquals(mellaRo.toString(), wei.build(packets).toString());
	}

	@Test
	public void imageUrlsWithoutAUsableEndGetTheTypeOfTheirFirstBytes() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Each path serves a few bytes whose start decides the suffix. A URL already ending in an
		// image suffix with other letter case gets that suffix in lower case. A path with no
		// context gets a 404 and is returned unchanged.
		serve(server, "/png", new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0 });
		serve(server, "/gif", "GIF89a0000".getBytes("ISO-8859-1"));
		serve(server, "/jpg", new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F' });
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			assertEquals(base + "/png.PNG", ImageTools.getUrlByMimeType(base + "/png"));
			assertEquals(base + "/gif.gif", ImageTools.getUrlByMimeType(base + "/gif"));
			assertEquals(base + "/jpg.JPG", ImageTools.getUrlByMimeType(base + "/jpg"));
			assertEquals(base + "/2295502.gif", ImageTools.getUrlByMimeType(base + "/2295502.Gif"));
			assertEquals(base + "/missing", ImageTools.getUrlByMimeType(base + "/missing"));
		} finally {
			server.stop(0);
		}
	}

	static void serve(HttpServer server, String path, byte[] body) {
		server.createContext(path, ex -> {
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		});
	}

	@Test
	public void isKeyExistAnswersFromTheMellaRoTable() {
		MellaRo mellaRo = new MellaRo();
		mellaRo._Key = "key" + System.nanoTime();
		mellaRo._content = "a stored item long enough for the table";
		// A key made from nanoTime is not in the table until addMellaRoToDB reports 1 item added.
		assertFalse(MellaRoTools.isKeyExist(mellaRo._Key));
		List<MellaRo> list = new ArrayList<>();
		list.add(mellaRo);
		assertEquals(1, MellaRoTools.addMellaRoToDB(list, "幽默笑话", new ArrayList<String>()));
		assertTrue(MellaRoTools.isKeyExist(mellaRo._Key));
	}
}
