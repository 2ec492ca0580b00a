package cn.jpush.example;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * The current time in the given SimpleDateFormat pattern.
	 */
	public static String getFormatTime(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	/**
	 * True when time a comes before time b, both read in the given format; false when either
	 * can't be read.
	 */
	public static boolean isBefore(String a, String b, String format) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			return sdf.parse(a).before(sdf.parse(b));
		} catch (Exception e) {
			LogTools.log("", e);
			return false;
		}
	}
}
