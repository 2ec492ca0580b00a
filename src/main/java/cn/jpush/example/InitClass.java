package cn.jpush.example;

import cn.mellaro.db.SimpleDefaultDBHelper;
import cn.mellaro.db.TmpDBHelper;

/**
 * What the send service needs before its loop: the settings read and both databases opened, which
 * runs their schema script.
 */
public class InitClass {

	public static void init() {
		LogTools.logToFile("init", "sendmode=" + Configs.getPro("sendmode", "default") + ", sendersleep="
				+ Configs.getSenderSleepTime() + ", spidersleep=" + Configs.getSpiderSleepTime());
		SimpleDefaultDBHelper.getInstance();
		TmpDBHelper.getInstance();
	}
}
