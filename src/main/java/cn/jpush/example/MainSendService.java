/*
 * Runs a background loop that pushes messages out of the database and pauses during fixed daily
 * time windows. The static thread field and the instance flag control the loop together: start or
 * main create a worker over the singleton only when no thread is registered, run loops while flag
 * is true, and exit clears both. Each pass sends outside the windows or sleeps three minutes
 * inside them, then sleeps the configured sender interval if the table is empty, and starts
 * RobotSpiderService when it is not running. sendMsg draws the message type from getNextType, so
 * successive sends cycle through types 0 to MAX_COUNT-1.
 */
package cn.jpush.example;

import cn.mellaro.db.SimpleDefaultDBHelper;
import cn.mellaro.liu.robot.RobotSpiderService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;

public class MainSendService implements Runnable {
	boolean flag=false;
	static String format="HH:mm:ss";
	private static MainSendService instance;
	static long sleepTime=1*60*60*1000L;
	static long MIN=60000L;
	static long HOUR=60*MIN;
	/**
	 * main, start and the worker thread all go through this one lazily created instance.
	 */
	public static MainSendService getInstance() {
		if (instance == null) {
			instance = new MainSendService();
		}
		return instance;
	}
	
	MainSendService(){
		MAX_COUNT = 3;
	}
	
	static Thread thread = null;
	int currentType=1;
	int MAX_COUNT = 3;
	/**
	 * Starting from currentType=1 with MAX_COUNT 3 this yields 2, 0, 1, 2, and it always stays in
	 * 0..MAX_COUNT-1.
	 */
	int getNextType(){
		int co=currentType+1;
		co = co%MAX_COUNT;
		currentType=co;
		return currentType;
	}
	
	
	public static void main(String[] param) {
		// The null check keeps repeated calls from starting a second worker while one is
		// registered.
		if(thread==null){
			getInstance().flag=true;
			thread = new Thread(getInstance());
			thread.start();
		}
	}
	public void start() {
		if(thread==null){
			flag = true;
			thread = new Thread(getInstance());
			thread.start();
		}
		
	}
	
	public boolean isRunning(){
		if(!flag){
			// Calling exit here clears the thread field, so a later start can launch a new worker.
			exit();
			return false;
		}else{
			return true;
		}
	}
	
	public void exit(){
		flag = false;
		// The worker's own finally calls this too; stopping itself would skip clearing thread.
		if(thread != null && thread != Thread.currentThread()){
			try {
				thread.stop();
			} catch (Exception e) {
				LogTools.log("", e);
			}
		}
		// Cleared even when the worker calls this from its own finally, which lets start create a
		// fresh thread afterwards.
		thread = null;
	}

	
	public void run() {
		InitClass.init();
		LogTools.logToFile("--------------send server is start !------------------");
		
				try {
					// flag is checked once per pass, so after exit sets it false the loop ends
					// only when the current pass, including its sleeps, finishes.
					while (flag) {
						LogTools.log("thread",
								"send time,"
										+ DateUtil.getFormatTime("HH:mm:ss"));
						// Inside a sleep window the pass sleeps three minutes instead of sending;
						// the windows are listed in isSleepTime.
						boolean sleepflag = isSleepTime();
						if (!sleepflag) {
							sendLogic();
						} else {
							LogTools.log("thread", "not send time now !");
							customSleep(MIN*3);
						}
						
						//检测是否无消息,则休息一段时间
						try {
							// The emptiness check fetches every ID in tableName; with no rows the
							// worker sleeps getSenderSleepTime minutes, for example 5 gives 300000
							// ms.
							ArrayList<Map<String,String>> list = SimpleDefaultDBHelper.getInstance().executeSQLQuery("select ID from "
									+ SimpleDefaultDBHelper.tableName+";");
							int co = list.size();
							if(co==0){
								int sendersleep = Configs.getSenderSleepTime();
								LogTools.log("thread", "no data sleep "+sendersleep+" min now!");
								LogTools.logToFile("service", "no data sleep "+sendersleep+" min now!");
								customSleep(MIN * sendersleep);
							}
						} catch (SQLException e1) {
							// A failed query is only printed, and the loop goes on with its next
							// pass.
							e1.printStackTrace();
						}
						if (!RobotSpiderService.getInstance().isRunning()) {
							RobotSpiderService.getInstance().start();
						}
					}
				} catch (Exception e) {
					// Any other exception ends the loop; the finally block then logs the stop and
					// calls exit to reset the thread field.
					LogTools.logToFile("service", e);
				}finally{
					LogTools.logToFile("--------------send server is dead !------------------");
					exit();
				}
			}
	
	/**
	 * 是不是睡眠时间
	 */
	private boolean isSleepTime(){
		boolean sleepflag = false;
		// A time counts as inside a window when it is not before the start and is before the end;
		// 01:39 to 06:40 applies in every mode.
		if ((!DateUtil.isBefore(
				DateUtil.getFormatTime(format), "01:39:00", format)) && DateUtil.isBefore(
						DateUtil.getFormatTime(format), "06:40:00", format)) {
			sleepflag = true;
		}

		// In "crazy" mode the morning, afternoon and evening windows are skipped, leaving only the
		// early-morning pause.
		if(!"crazy".equals(Configs.getPro("sendmode", "default"))){
			// 上午时间检测
			if ((!DateUtil.isBefore(
					DateUtil.getFormatTime(format), "08:39:00", format)) && DateUtil.isBefore(
					DateUtil.getFormatTime(format), "11:30:00", format)) {
						sleepflag = true;
			}
			// 下午时间检测
			if ((!DateUtil.isBefore(
					DateUtil.getFormatTime(format), "13:30:00", format)) && DateUtil.isBefore(
					DateUtil.getFormatTime(format), "16:15:00", format)) {
				sleepflag = true;
			}
			// 晚上时间检测
			if ((!DateUtil.isBefore(
					DateUtil.getFormatTime(format), "18:30:00", format)) && DateUtil.isBefore(
					DateUtil.getFormatTime(format), "21:55:00", format)) {
				sleepflag = true;
			}
		}
		return sleepflag;
	
	}
	private void sendLogic(){
		int sendersleep = Configs.getSenderSleepTime();
		// 深夜时段发送两次
		if (isInTimeArea("21:55:00","23:59:00")) {
			sendMsg(sendersleep);
			sendMsg(sendersleep);
		} else
			sendMsg(sendersleep);
	}
	
	
	private boolean isInTimeArea(String firstTime,String lastTime){
		boolean inArea = false;
		if ((!DateUtil.isBefore(
				DateUtil.getFormatTime(format), firstTime, format)) && DateUtil.isBefore(
						DateUtil.getFormatTime(format), lastTime, format)) {
			inArea = true;
		} 
		return inArea;
	}
	private void sendMsg(int sleepMin) {
		// The windows are checked again because the first send's sleep in sendLogic may have run
		// into one.
		if (!isSleepTime()) {
			// The type advances on every call that gets past the window check; the sleep follows
			// only when sendFromDB returns more than zero, so otherwise the loop goes on without
			// pausing here.
			if (JPushClientSimpleApi.sendFromDB(1, getNextType()) > 0) {
				customSleep(MIN * sleepMin);
			}
		}
		
	}
	
	private void customSleep(long t){
		try {
			// An interruption ends the sleep early and is only logged.
			Thread.sleep(t);
		} catch (Exception e) {
			LogTools.log("", e);
		}
	}
}
