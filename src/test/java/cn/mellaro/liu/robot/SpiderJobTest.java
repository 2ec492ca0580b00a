/*
 * Runs the spider service against plug-in jars compiled at test time into plugin/, a local HTTP
 * page, and lines appended to SpiderList.txt and BlackList.txt. It checks the log, the MellaRo and
 * words tables, and that the spider can start again after a plug-in throws. It also checks how
 * many handlers the loader builds, which items SpiderHandlerTools.addMellaro keeps, and what
 * getKey returns.
 */
package cn.mellaro.liu.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.liu.bean.MellaRo;

import cn.jpush.example.Configs;
import cn.mellaro.db.SimpleDefaultDBHelper;

import com.sun.net.httpserver.HttpServer;

import dorvenix.plugins.handler.SpiderHandlerTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.Test;

/** The spider job with the stand-in plug-in of stubs/, and the rules it rests on. */
public class SpiderJobTest {

	/**
	 * This needs the project.root system property to be set to the project folder.
	 */
	static final File STUB = new File(System.getProperty("project.root"), "stubs/spider-plugin/dorvenix/plugins");

	/** Compiles the sources against the program's classes into plugin/NAME, as a plug-in jar. */
	static void pluginJar(String name, File... sources) throws Exception {
		// The sources are compiled with the JDK's compiler against target/classes so they can see
		// the program's interfaces. The compiler's exit code must be 0.
		Path classes = Files.createTempDirectory("plugin");
		List<String> args = new ArrayList<>();
		args.add("-cp");
		args.add(System.getProperty("project.root") + "/target/classes");
		args.add("-d");
		args.add(classes.toString());
		for (File source : sources) {
			args.add(source.getPath());
		}
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
		new File("plugin").mkdirs();
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File("plugin", name)))) {
			for (Path p : (Iterable<Path>) Files.walk(classes).filter(Files::isRegularFile)::iterator) {
				// Entry names are paths relative to the classes folder, written with '/' as jar
				// entries need.
				jar.putNextEntry(new JarEntry(classes.relativize(p).toString().replace(File.separatorChar, '/')));
				jar.write(Files.readAllBytes(p));
				jar.closeEntry();
			}
		}
	}

	static void stubJar() throws Exception {
		pluginJar("linespider.jar", new File(STUB, "SpiderConfig.java"), new File(STUB, "LineSpiderHandler.java"));
	}

	static int rows(String table) {
		return SimpleDefaultDBHelper.getInstance().getTableCount("select count(0) from " + table, new String[0]);
	}

	static String log() throws Exception {
		return new String(Files.readAllBytes(Configs.initLogFile().toPath()), StandardCharsets.UTF_8);
	}

	/** The send loop starts the spider when it is not running; stops that one. */
	static void stopRunningSpider() throws Exception {
		// RobotSpiderService.thread is the static field holding the spider's current thread. The
		// join waits up to 10 s for the thread to end after exit.
		Thread earlier = RobotSpiderService.thread;
		if (earlier != null) {
			RobotSpiderService.getInstance().exit();
			earlier.join(10000);
		}
	}

	/** Starts the spider loop, waits for its pass to end, stops it in its sleep and gives the pass's log. */
	static String onePass() throws Exception {
		stopRunningSpider();
		// Only the log text written after this point belongs to this pass.
		int before = log().length();
		RobotSpiderService.getInstance().start();
		Thread thread = RobotSpiderService.thread;
		// Polls up to 300 times, 100 ms apart, about 30 s in all, for the end-of-pass line in the
		// new log text.
		for (int i = 0; i < 300 && !log().substring(before).contains("end prase now"); i++) {
			Thread.sleep(100);
		}
		// exit stops the loop while it sleeps between passes, so only one pass runs.
		RobotSpiderService.getInstance().exit();
		thread.join(10000);
		return log().substring(before);
	}

	@Test
	public void spiderStoresAndQueuesNewItemsAndDropsBlacklistedOnes() throws Exception {
		stubJar();
		HttpServer source = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The page has three text lines and a blank line, and the second text line holds the
		// blacklisted word. Two items are therefore expected to be stored and queued.
		byte[] page = ("The first line of the source is long enough to keep\n\n"
				+ "The second line is long but holds a forbidden word\n"
				+ "The third line is long enough to keep as well\n").getBytes(StandardCharsets.UTF_8);
		source.createContext("/jokes", ex -> {
			ex.sendResponseHeaders(200, page.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(page);
			}
		});
		source.start();
		String url = "http://127.0.0.1:" + source.getAddress().getPort() + "/jokes";
		// Each line of the list has the form "group|url", here for the group 幽默笑话.
		Files.write(Paths.get("mellaro_word", "SpiderList.txt"), ("幽默笑话|" + url + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);
		Files.write(Paths.get("mellaro_word", "BlackList.txt"), "forbidden\n".getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);
		int stored = rows("MellaRo");
		int queued = rows("words");
		try {
			// The first pass logs 2 new items, and both the MellaRo and words tables grow by 2.
			assertTrue(onePass().contains("update from " + url + ",update count: 2-"));
			assertEquals(stored + 2, rows("MellaRo"));
			assertEquals(queued + 2, rows("words"));
			assertEquals(0, SimpleDefaultDBHelper.getInstance().getTableCount(
					"select count(0) from MellaRo where content like '%forbidden%'", new String[0]));

			// A second pass over the same page adds nothing, so items already stored are not
			// stored again.
			assertTrue(onePass().contains("update from " + url + ",update count: 0-"));
			assertEquals(stored + 2, rows("MellaRo"));
		} finally {
			source.stop(0);
		}
	}

	@Test
	public void spiderEndedByAPluginErrorCanBeStartedAgain() throws Exception {
		Path src = Files.createTempDirectory("failing").resolve("SpiderConfig.java");
		// getName returns the name of the nested handler class, whose handleMellaro always throws.
		Files.write(src, ("package dorvenix.plugins; public class SpiderConfig implements dorvenix.plugins.handler.iSpiderConfig {"
				+ " public String getName() { return \"dorvenix.plugins.SpiderConfig$Failing\"; }"
				+ " public String getVersion() { return \"1\"; } public String getWriter() { return \"test\"; }"
				+ " public static class Failing implements dorvenix.plugins.handler.iSpiderHandler {"
				+ " public String getType() { return \"failing\"; }"
				+ " public boolean handleMellaro(String url, java.util.List<android.liu.bean.MellaRo> list) {"
				+ " throw new IllegalStateException(\"plugin failed\"); } } }").getBytes(StandardCharsets.UTF_8));
		pluginJar("failing.jar", src.toFile());
		Files.write(Paths.get("mellaro_word", "SpiderList.txt"), "failing|http://127.0.0.1:9/none\n".getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);
		stopRunningSpider();
		try {
			RobotSpiderService.getInstance().start();
			Thread worker = RobotSpiderService.thread;
			worker.join(10000);
			// The plug-in's exception ends the spider thread within the wait.
			assertFalse(worker.isAlive());

			RobotSpiderService.getInstance().start();
			Thread again = RobotSpiderService.thread;
			// Starting again must create a new thread rather than reuse the ended one. A null
			// thread is allowed.
			assertNotSame(worker, again);
			if (again != null) {
				again.join(10000);
			}
		} finally {
			new File("plugin", "failing.jar").delete();
		}
	}

	@Test
	public void loaderLoadsEveryHashSeparatedHandlerOfEachJar() throws Exception {
		stubJar();
		Path src = Files.createTempDirectory("variant").resolve("SpiderConfig.java");
		// getName lists the same handler twice with '#' marks and a blank piece. Together with
		// linespider.jar from stubJar, the loader must end with three handlers.
		Files.write(src, ("package dorvenix.plugins; public class SpiderConfig implements dorvenix.plugins.handler.iSpiderConfig {"
				+ " public String getName() { return \"dorvenix.plugins.LineSpiderHandler# #dorvenix.plugins.LineSpiderHandler#\"; }"
				+ " public String getVersion() { return \"2\"; } public String getWriter() { return \"test\"; } }")
				.getBytes(StandardCharsets.UTF_8));
		pluginJar("variant.jar", src.toFile(), new File(STUB, "LineSpiderHandler.java"));
		try {
			SpiderHandlerManager manager = new SpiderHandlerManager();
			new SpiderLoader(manager).loadPlugins();
			assertEquals(3, manager.handlerList.size());
		} finally {
			new File("plugin", "variant.jar").delete();
		}
	}

	@Test
	public void addMellaroKeepsItemsWithAFieldOrLongContentOnce() {
		List<MellaRo> list = new ArrayList<>();
		MellaRo shortText = new MellaRo();
		// The trimmed content alone is refused. A non-empty _field makes the same item acceptable,
		// and adding that object a second time is refused.
		shortText._content = "  twenty characters!  ";
		assertFalse(SpiderHandlerTools.addMellaro(list, shortText));
		shortText._field = "http://127.0.0.1/pic";
		assertTrue(SpiderHandlerTools.addMellaro(list, shortText));
		assertFalse(SpiderHandlerTools.addMellaro(list, shortText));

		MellaRo longText = new MellaRo();
		// This content is 21 characters, and it is kept without a field. It is still refused a
		// second time.
		longText._content = "twenty-one characters";
		assertTrue(SpiderHandlerTools.addMellaro(list, longText));
		assertFalse(SpiderHandlerTools.addMellaro(list, longText));
		// A null item is refused, and the list ends with the two accepted items.
		assertFalse(SpiderHandlerTools.addMellaro(list, null));
		assertEquals(2, list.size());
	}

	@Test
	public void getKeyKeepsShortStringsAndPicksCharactersOfLongOnes() {
		// A 15-character string comes back whole. A 20-character string comes back as 10
		// characters, and the second argument changes the result.
		assertEquals("fifteen chars!!", SpiderHandlerTools.getKey("fifteen chars!!", 0));
		assertEquals("adegijmoqt", SpiderHandlerTools.getKey("abcdefghijklmnopqrst", 0));
		assertEquals("beegijmoqt", SpiderHandlerTools.getKey("abcdefghijklmnopqrst", 1));
	}
}
