/*
 * Reads and writes plain-text cache files: a key-value group list, a blacklist, a second map read
 * with its columns swapped, and a record file holding one JSON object per line.
 * writeMellaroToCache builds each line with parseMellaRoToJsonStr and appends it.
 * readMellaroFromCache reads the lines back through parseMellaroToJsonObj and drops those that
 * fail to parse. The group and record paths come from Configs, and the other two are fixed
 * relative to the working directory. Every reader swallows errors and returns what it collected,
 * which is empty when the file cannot be opened.
 */
package cn.jpush.example;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class ConfigTools {

	/**
	 * Property names written into each JSON record by parseMellaRoToJsonStr.
	 */
	public static final String TAG_MELLARO_Group = "mellaro_group";
	public static final String TAG_MELLARO_Content = "mellaro_content";
	public static final String TAG_MELLARO_imglink = "mellaro_imglink";
	public static final String TAG_MELLARO_link = "mellaro_link";
	public static final String TAG_MELLARO_date = "mellaro_date";
	public static final String TAG_MELLARO_test = "mellaro_test";

	public ConfigTools() {
	}

	public static boolean restoreMellaroConfig() {
		// Restoring means only deleting the cache; the result is the same as deleteMellaroCache.
		if (deleteMellaroCache())
			return true;
		return false;
	}

	public static boolean deleteMellaroCache() {
		File file;
		try {
			file = Configs.initWordPath();
			if (file == null)
				return false;
			// delete returns false when the file is missing or cannot be removed, so clearing an
			// absent cache reports failure; success also needs the second initWordPath call to
			// give a non-null file.
			if (!file.delete())
				return false;
			file = Configs.initWordPath();
			if (file == null)
				return false;
		} catch (Exception e) {
			LogTools.log("", e);
			return false;
		}
		return true;
	}

	public static HashMap<String, String> readWeiGroupFromCache() {
		HashMap<String, String> map = new HashMap<String, String>();
		BufferedReader br = null;
		InputStreamReader inputReader = null;
		try {

			File f = Configs.initGroupPath();
			if (f == null)
				return map;
			inputReader = new InputStreamReader(new FileInputStream(f),
					Configs.encodeSet);
			br = new BufferedReader(inputReader);
			String s1 = null;
			String[] strarrays = null;
			while ((s1 = br.readLine()) != null) {
				try {
					if (s1.startsWith("#"))
						continue;
					// split takes a regex, hence the escaped bar. "a|b|c" maps a to b, and a line
					// without a bar throws on index 1 and is skipped by the inner catch. A
					// repeated key keeps its last value, and only a # in the first column marks a
					// comment.
					strarrays = s1.split("\\|");
					map.put(strarrays[0], strarrays[1]);
				} catch (Exception e) {
				}
			}
		} catch (IOException e) {
		} catch (Exception e) {
			LogTools.log("", e);
		} finally {
			try {
				if (br != null)
					br.close();
				if (inputReader != null)
					inputReader.close();
			} catch (Exception e) {
				LogTools.log("", e);
			}

		}
		try {

			if (br != null)
				br.close();
		} catch (Exception e) {
		}
		return map;
	}

	public static ArrayList<String> readBlackListFromCache() {

		ArrayList<String> list = new ArrayList<String>();
		BufferedReader br = null;
		InputStreamReader inputReader = null;
		try {
			File f = new File("mellaro_word/BlackList.txt");
			if (f == null)
				return list;
			inputReader = new InputStreamReader(new FileInputStream(f),
					Configs.encodeSet);
			br = new BufferedReader(inputReader);
			String s1 = null;
			while ((s1 = br.readLine()) != null) {
				try {
					if (s1.startsWith("#"))
						continue;
					// Whitespace-only lines are skipped, but kept lines are stored untrimmed and
					// duplicates stay in the list.
					if (s1.trim().equals(""))
						continue;
					list.add(s1);
				} catch (Exception e) {
				}
			}
		} catch (IOException e) {
			// A missing file raises FileNotFoundException, an IOException, so the caller gets an
			// empty list.
			System.out.println(e);
		} catch (Exception e) {
			LogTools.log("", e);
		} finally {
			try {
				if (br != null)
					br.close();
				if (inputReader != null)
					inputReader.close();
			} catch (Exception e) {
				LogTools.log("", e);
			}

		}
		try {

			if (br != null)
				br.close();
		} catch (Exception e) {
		}
		return list;
	}

	public static HashMap<String, String> readSpiderListFromCache() {

		HashMap<String, String> map = new HashMap<String, String>();
		BufferedReader br = null;
		InputStreamReader inputReader = null;
		try {
			File f = new File("mellaro_word/SpiderList.txt");
			if (f == null)
				return map;
			inputReader = new InputStreamReader(new FileInputStream(f),
					Configs.encodeSet);
			br = new BufferedReader(inputReader);
			String s1 = null;
			String[] strarrays = null;
			while ((s1 = br.readLine()) != null) {
				try {
					if (s1.startsWith("#"))
						continue;
					strarrays = s1.split("\\|");
					// Columns are swapped relative to readWeiGroupFromCache: "x|y" stores y as the
					// key and x as the value.
					map.put(strarrays[1], strarrays[0]);
				} catch (Exception e) {
				}
			}
		} catch (IOException e) {
			System.out.println(e);
		} catch (Exception e) {
			LogTools.log("", e);
		} finally {
			try {
				if (br != null)
					br.close();
				if (inputReader != null)
					inputReader.close();
			} catch (Exception e) {
				LogTools.log("", e);
			}

		}
		try {

			if (br != null)
				br.close();
		} catch (Exception e) {
		}
		return map;
	}

	/**
	 * One JSON object per line, the format writeMellaroToCache appends.
	 */
	public static ArrayList<JsonObject> readMellaroFromCache() {
		ArrayList<JsonObject> list = new ArrayList<JsonObject>();
		BufferedReader br = null;
		InputStreamReader inputReader = null;
		try {
			File f = Configs.initWordPath();
			if (f == null)
				return list;
			// No charset is given, so the platform default is used; the PrintWriter in
			// writeMellaroToCache also encodes with that default, so the two match.
			inputReader = new InputStreamReader(new FileInputStream(f));
			br = new BufferedReader(inputReader);
			String s1 = null;
			JsonObject jsonObject = null;
			int sequence = 0;
			while ((s1 = br.readLine()) != null) {
				LogTools.log(s1);
				// Lines are trimmed before parsing. A blank line, or one that is not a JSON
				// object, comes back null and is left out, so list positions can differ from line
				// positions.
				jsonObject = parseMellaroToJsonObj(s1.trim(), sequence++);
				if (jsonObject != null)
					list.add(jsonObject);
			}
		} catch (IOException e) {

		} catch (Exception e) {
			LogTools.log("", e);
		} finally {
			try {
				if (br != null)
					br.close();
				if (inputReader != null)
					inputReader.close();
			} catch (Exception e) {
				LogTools.log("", e);
			}
		}
		try {

			if (br != null)
				br.close();
		} catch (Exception e) {
		}
		return list;
	}

	public static JsonObject parseMellaroToJsonObj(String str, int sequence) {
		JsonObject jsonObject = null;
		try {
			JsonParser jp = new JsonParser();
			// getAsJsonObject throws for arrays, primitives and the JsonNull that empty input
			// parses to, so each of these ends in the catch and yields null.
			jsonObject = jp.parse(str).getAsJsonObject();

		} catch (Exception e) {
			LogTools.log("", e);
			LogTools.logToFile("ConfigTools", "prase json error " + e.getMessage());
		}
		return jsonObject;
	}

	public static String readStringFromFile(String path) {
		BufferedReader br = null;
		InputStreamReader inputReader = null;
		StringBuilder sb = new StringBuilder();
		try {
			File f = new File(path);
			inputReader = new InputStreamReader(new FileInputStream(f),
					Configs.encodeSet);
			br = new BufferedReader(inputReader);
			String s1 = null;
			while ((s1 = br.readLine()) != null) {
				// Lines are joined with no separator, so a file holding "ab" and "cd" on two lines
				// yields "abcd"; an unreadable file yields an empty string.
				sb.append(s1);
			}
		} catch (IOException e) {
		} catch (Exception e) {
			LogTools.log("", e);
		} finally {
			try {
				if (br != null)
					br.close();
				if (inputReader != null)
					inputReader.close();
			} catch (Exception e) {
				LogTools.log("", e);
			}

		}
		try {

			if (br != null)
				br.close();
		} catch (Exception e) {
		}
		return sb.toString();
	}

	public static void writeMellaroToCache(String group, String content,
			String imglink, String link, String date, boolean test) {
		// Null or whitespace-only content writes nothing, so this method never adds a blank record
		// line.
		if (content == null || "".equals(content.trim()))
			return;
		FileOutputStream fs = null;
		PrintWriter pw = null;
		try {
			File file = Configs.initWordPath();
			if (file == null)
				return;
			// The true flag opens the file in append mode, so each call adds one line after the
			// existing records.
			fs = new FileOutputStream(file, true);
			pw = new PrintWriter(fs);
			pw.println(parseMellaRoToJsonStr(group, content, imglink, link,
					date, test));
			pw.flush();
		} catch (Exception e) {
			LogTools.logToFile("ConfigTools",
					"prase json io error " + e.getMessage());
		} finally {
			try {
				if (fs != null)
					fs.close();
				if (pw != null)
					pw.close();
			} catch (Exception e) {
			}
		}
		try {
			if (fs != null)
				fs.close();
			if (pw != null)
				pw.close();
		} catch (Exception e) {
		}
	}

	public static String parseMellaRoToJsonStr(String group, String content,
			String imglink, String link, String date, boolean test)
			throws JsonParseException {
		// test is stored as a JSON boolean rather than a string, so it reads back as true or
		// false.
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty(TAG_MELLARO_Group, group);
		jsonObject.addProperty(TAG_MELLARO_Content, content);
		jsonObject.addProperty(TAG_MELLARO_imglink, imglink);
		jsonObject.addProperty(TAG_MELLARO_link, link);
		jsonObject.addProperty(TAG_MELLARO_date, date);
		jsonObject.addProperty(TAG_MELLARO_test, Boolean.valueOf(test));
		// Compact toString escapes newlines inside values, so each record stays on a single line
		// for readMellaroFromCache.
		return jsonObject.toString();
	}

}
