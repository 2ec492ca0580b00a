package cn.jpush.example;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Properties;

/**
 * Paths and settings. Every file lives under mellaro_word/, relative to the working directory.
 */
public class Configs {

	public static final String WORD_DIR = "mellaro_word";
	/** Charset of the group, blacklist, spider list and log files; the encode menu changes it. */
	public static String encodeSet = "UTF-8";
	public static boolean DEBUG = true;

	private static HashMap<String, String> weiGroup;

	/**
	 * The message cache file, created with its folder when missing. Null when it can't be made.
	 */
	public static File initWordPath() {
		return createIfMissing(new File(WORD_DIR, "word.txt"));
	}

	/**
	 * The group file, lines "key|value"; null when it is missing.
	 */
	public static File initGroupPath() {
		File f = new File(WORD_DIR, "group.txt");
		return f.exists() ? f : null;
	}

	public static String getLogFilePath() {
		return WORD_DIR + File.separator + "log.txt";
	}

	/**
	 * The log file, created when missing. Null when it can't be made.
	 */
	public static File initLogFile() {
		return createIfMissing(new File(getLogFilePath()));
	}

	private static File createIfMissing(File f) {
		try {
			if (!f.exists()) {
				f.getAbsoluteFile().getParentFile().mkdirs();
				f.createNewFile();
			}
			return f;
		} catch (Exception e) {
			LogTools.log("", e);
			return null;
		}
	}

	/**
	 * The group map, read once and kept.
	 */
	public static HashMap<String, String> getWeiGroupFromCache() {
		if (weiGroup == null) {
			weiGroup = ConfigTools.readWeiGroupFromCache();
		}
		return weiGroup;
	}

	/**
	 * Reads the group file again under the current encodeSet and keeps the new map.
	 */
	public static HashMap<String, String> getWeiGroupFromCacheNew() {
		weiGroup = ConfigTools.readWeiGroupFromCache();
		return weiGroup;
	}

	/**
	 * A setting of mellaro_word/config.properties, read afresh on every call, or def when it is
	 * not set.
	 */
	public static String getPro(String key, String def) {
		Properties pro = new Properties();
		Reader reader = null;
		try {
			reader = new InputStreamReader(new FileInputStream(new File(WORD_DIR, "config.properties")), "UTF-8");
			pro.load(reader);
		} catch (Exception e) {
			LogTools.log("settings not read: " + e);
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception e) {
			}
		}
		return pro.getProperty(key, def).trim();
	}

	/** Minutes the send service rests after a send and while the table is empty. */
	public static int getSenderSleepTime() {
		return Integer.parseInt(getPro("sendersleep", "10"));
	}

	/** Minutes the spider rests between passes. */
	public static int getSpiderSleepTime() {
		return Integer.parseInt(getPro("spidersleep", "60"));
	}
}
