package cn.jpush.example;

public class Debug {

	/**
	 * Prints to the console when Configs.DEBUG is on.
	 */
	public static void dLog(String msg) {
		if (Configs.DEBUG) {
			LogTools.log("Debug", msg);
		}
	}
}
