/*
 * Checks three command jobs by counting rows of the words table in both databases before and after
 * each one. The send step is checked through the bodies PushReceiver records. The tran and query
 * tmp jobs run through MellaroWindows.main with the same arguments a user would pass, and the
 * query's console output is captured to read the counts it logs.
 */
package cn.jpush.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.mellaro.db.DefaultDBHelper;
import cn.mellaro.db.SimpleDefaultDBHelper;
import cn.mellaro.db.TmpDBHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;

import org.junit.Test;

/** The commands service (its send step), tran and query tmp. */
public class CommandJobsTest {

	/**
	 * The condition is joined into the SQL as it stands, so callers pass only fixed literal
	 * conditions.
	 */
	static int count(DefaultDBHelper db, String where) {
		return db.getTableCount("select count(0) from words where " + where, new String[0]);
	}

	/** Holds the database's write lock, as another writer would, until closed. */
	static Connection lock(DefaultDBHelper db) throws Exception {
		// The connection is returned with its exclusive transaction still open, so the lock lasts
		// until the caller closes it, here in try-with-resources.
		Connection held = db.getDBConnection();
		held.createStatement().execute("begin exclusive");
		return held;
	}

	@Test
	public void serviceSendFromDbPushesAndRemovesTheQueuedRecord() throws Exception {
		PushReceiver receiver = PushReceiver.get();
		String content = "queued " + System.nanoTime();
		// The queue holds two type 4 rows: plain text that is not message JSON, then a real
		// message. The count of 2 assumes no earlier type 4 rows are left over.
		MellaroService.addWord("not a message", 4, false);
		MellaroService.addWord(ConfigTools.parseMellaRoToJsonStr("beauty", content, "", "", "", false), 4, false);
		assertEquals(2, count(SimpleDefaultDBHelper.getInstance(), "type = 4"));

		// A row that can't be read as a message is dropped, so it no longer holds the queue.
		assertEquals(0, JPushClientSimpleApi.sendFromDB(1, 4));
		// With the unreadable row gone, one more taken record is the real message, and the push
		// receiver accepts it.
		assertEquals(1, JPushClientSimpleApi.sendFromDB(1, 4));

		String body = receiver.find(content);
		assertNotNull(body);
		// The tag is the group name exactly as passed, "beauty", with no mapping applied on this
		// path.
		assertTrue(body.contains("\"tag\":[\"beauty\"]"));
		assertEquals(0, count(SimpleDefaultDBHelper.getInstance(), "type = 4"));
		// Every pushed row was removed, so a further call finds nothing and sends 0.
		assertEquals(0, JPushClientSimpleApi.sendFromDB(1, 4));
	}

	@Test
	public void tranMovesEveryTemporaryRowToTheMainDatabase() throws Exception {
		// Sixty rows of type 3 go into the temporary database, as the true flag selects.
		for (int i = 0; i < 60; i++) {
			MellaroService.addWord("tran " + i, 3, true);
		}
		int tmp = count(TmpDBHelper.getInstance(), "1=1");
		int main = count(SimpleDefaultDBHelper.getInstance(), "1=1");
		// While the main database takes no rows, they stay in the temporary one.
		try (Connection held = lock(SimpleDefaultDBHelper.getInstance())) {
			TransportLogicManager.trans();
		}
		assertEquals(tmp, count(TmpDBHelper.getInstance(), "1=1"));
		assertEquals(main, count(SimpleDefaultDBHelper.getInstance(), "1=1"));

		MellaroWindows.main(new String[] { "tran" });

		assertEquals(0, count(TmpDBHelper.getInstance(), "1=1"));
		assertEquals(main + tmp, count(SimpleDefaultDBHelper.getInstance(), "1=1"));
		// The last row added arrived once and kept its type.
		assertEquals(1, count(SimpleDefaultDBHelper.getInstance(), "content = 'tran 59' and type = 3"));
	}

	@Test
	public void queryTmpLogsTheTemporaryCountOfEachType() throws Exception {
		MellaroService.addWord("query 1", 5, true);
		MellaroService.addWord("query 2", 5, true);
		int five = count(TmpDBHelper.getInstance(), "type = 5");
		int zero = count(TmpDBHelper.getInstance(), "type = 0");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// Autoflush is on so every log line reaches the buffer before it is read.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			MellaroWindows.main(new String[] { "query", "tmp" });
		} finally {
			System.setOut(console);
		}
		String log = out.toString("UTF-8");
		// Each type is logged in the form "type = N ,count:M", with M compared against a direct
		// count.
		assertTrue(log, log.contains("type = 0 ,count:" + zero));
		assertTrue(log, log.contains("type = 5 ,count:" + five));
		// This proves both adds landed, so the type 5 check is not passing on an empty count.
		assertTrue(five >= 2);
	}
}
