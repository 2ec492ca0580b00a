/*
 * Background crawler that loops while flag is true, with one static thread shared by the
 * singleton. On each pass it reloads plugins through SpiderLoader into a reused
 * SpiderHandlerManager and hands each configured URL to it. Sources whose
 * TestQueryData.logCurrentData count exceeds 40 are skipped. Collected items are stored with
 * MellaRoTools against the URL's key and a blacklist. After a configured pause in minutes it
 * restarts MainSendService if that has stopped. start launches the thread only when none is
 * recorded, and exit clears flag and the thread reference so that start can launch a new one.
 */
package cn.mellaro.liu.robot;

import android.liu.bean.MellaRo;

import cn.jpush.example.ConfigTools;
import cn.jpush.example.Configs;
import cn.jpush.example.DateUtil;
import cn.jpush.example.JPushClientSimpleApi;
import cn.jpush.example.LogTools;
import cn.jpush.example.MainSendService;
import cn.jpush.example.TestQueryData;
import cn.jpush.example.MellaRoTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RobotSpiderService implements Runnable {
	
	/**
	 * Loop condition for run; start sets it and exit clears it.
	 */
	boolean flag=false;
	static String format="HH:mm:ss";
	RobotSpiderService(){
		// Runs after the field initializer, so the group cache size always replaces the default of
		// 4.
		MAX_COUNT=Configs.getWeiGroupFromCache().size();
	}

	private static RobotSpiderService instance ;
	
	public static RobotSpiderService getInstance() {
		if(instance==null){
			instance= new RobotSpiderService();
		}
		return instance;
	}
	
	static Thread thread=null;
	/**
	 * 3,600,000 ms, the same as HOUR; MIN is 60,000 ms.
	 */
	static long sleepTime=3600000;
	static long MIN=1000*60;
	static long HOUR=MIN*60;
	int currentType=1;
	int MAX_COUNT=4;
	/**
	 * Cycles currentType through 0 to MAX_COUNT-1. Starting at 1 with MAX_COUNT 4, it yields 2, 3, 0, 1.
	 * A MAX_COUNT of 0 throws ArithmeticException.
	 */
	int getNextType(){
		int co=currentType+1;
		co=co%MAX_COUNT;
		
		currentType=co;
		return co;
	}
	public static void main(String[] args) {
		RobotSpiderService.getInstance().start();
	}
	
	public void start(){
		if(thread==null){
			flag=true;
			// The thread runs the singleton, so state read in run belongs to that instance.
			thread=new Thread(RobotSpiderService.getInstance());
			thread.start();
		}
	}
	/**
	 * Reporting false also runs exit, which resets the thread reference for a later start.
	 */
	public boolean isRunning() {
		if(!flag){
			this.exit();
			return false;
		}
		return true;
	}
	public void exit() {
		flag=false;
		// The worker's own finally calls this too; stopping itself would skip clearing thread.
		if(thread!=null&&thread!=Thread.currentThread()){
			try{
				thread.stop();
			}catch(Exception e){
				LogTools.log("", e);
			}
			
		}
		// Cleared in every case so the next start creates a fresh thread.
		thread=null;
	}
	
	
	@Override
	public void run() {
		LogTools.logToFile("--------------robot server is start !------------------");
		
		
		try{
			// Both objects are created once and reused, while loadPlugins runs each pass so plugin
			// jar changes take effect.
			SpiderHandlerManager mSpiderHandlerManager=null;
			SpiderLoader loader=null;
			while(flag){
				LogTools.log("thread", "prase time,"+DateUtil.getFormatTime(format));
				
				LogTools.logToFile( "--------------------start prase time:"+DateUtil.getFormatTime(format)+"-------------------");

				if(mSpiderHandlerManager==null){
					mSpiderHandlerManager=new SpiderHandlerManager();
				}
				if(loader==null){
					loader=new SpiderLoader(mSpiderHandlerManager);
				}
				loader.loadPlugins();
				// A single list is reused; clearing it after each URL keeps items stored under
				// that URL's key only.
				ArrayList<MellaRo> outDataList=new ArrayList<MellaRo>();
				
				ArrayList<String> blackList=ConfigTools.readBlackListFromCache();
				
				HashMap<String,String> map=ConfigTools.readSpiderListFromCache();
				Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					String url=entry.getKey();
					String key=entry.getValue();
					LogTools.log("thread","prase "+key+"("+url+")"+DateUtil.getFormatTime(format) );
					int countdata=TestQueryData.logCurrentData(key);
					if(countdata>40){
						continue;
					}
					
					// The handled flag is ignored; whatever any handler added to the list is
					// stored.
					mSpiderHandlerManager.handleMellaro(url, outDataList);
					
					int co=MellaRoTools.addMellaRoToDB(outDataList, key, blackList);
				 outDataList.clear();
				 
				 LogTools.logToFile("---------update from "+url+",update count: "+co+"----------------");
				}
				LogTools.log("", " end prase now ---"+DateUtil.getFormatTime(format)+"--------------------------");
				TestQueryData.logCurrentDataStatus();
				LogTools.logToFile( "---------------------end prase now ---------------------------");
					try {
						// The config value is in minutes, so 30 gives 30 × 60,000 = 1,800,000 ms.
						customSleep(MIN*Configs.getSpiderSleepTime());
					} catch (Exception e) {
						e.printStackTrace();
					}
				if(!MainSendService.getInstance().isRunning()){
					MainSendService.getInstance().start();
				}
				
			}
			
		}catch(Exception e){
			// 异常时直接结束线程
			LogTools.logToFile("robot", e);
		}finally{
			// Any exception leaves the loop, and exit then resets flag and the thread so the
			// service can be started again.
			LogTools.logToFile( "--------------robot server is dead !------------------");
			this.exit();
		}
		
		
	}
	
	

	/**
	 * True when the current time falls inside any of the four windows, as judged by
	 * DateUtil.isBefore.
	 */
	private boolean isSleepTime() {
		boolean sleepflag=false;
		// At 09:00 the second window matches, since 09:00 is not before 08:39 but is before 11:30;
		// at 07:00 no window matches.
		if(
			!DateUtil.isBefore(DateUtil.getFormatTime(format), "01:39:00", format)
			&& DateUtil.isBefore(DateUtil.getFormatTime(format), "06:40:00", format)
			){
			sleepflag=true;
		}

		if(
			!DateUtil.isBefore(DateUtil.getFormatTime(format), "08:39:00", format)
			&& DateUtil.isBefore(DateUtil.getFormatTime(format), "11:30:00", format)
			){
			sleepflag=true;
		}

		if(
			!DateUtil.isBefore(DateUtil.getFormatTime(format), "13:30:00", format)
			&& DateUtil.isBefore(DateUtil.getFormatTime(format), "16:15:00", format)
			){
			sleepflag=true;
		}

		if(
			!DateUtil.isBefore(DateUtil.getFormatTime(format), "18:30:00", format)
			&& DateUtil.isBefore(DateUtil.getFormatTime(format), "21:55:00", format)
			){
			sleepflag=true;
		}

		return sleepflag;
	}

	/**
	 * Between 21:55 and 23:59 it sends twice, pausing 4 and then 6 minutes after each send that
	 * delivers; otherwise it sends once with a 17-minute pause.
	 */
	private void sendLogic(){
		if(isInTimeArea("21:55:00","23:59:00")){
			//夜晚
			sendMsg(4);
			sendMsg(6);
		}else{
			//早上
			sendMsg(17);
		}
	}
	
	private boolean isInTimeArea(String firstTime,String lastTime){
		boolean inArea=false;
		if(!DateUtil.isBefore(DateUtil.getFormatTime(format), firstTime, format)
				&& DateUtil.isBefore(DateUtil.getFormatTime(format), lastTime, format)
				){
				inArea=true;
			}
		
		return inArea;
	}


	/**
	 * Outside the windows each call advances currentType through getNextType, whether or not
	 * anything is sent.
	 */
	private void sendMsg(int sleepMin) {
		if(!isSleepTime()){
			//是否在可以发送时间段内
    		if(JPushClientSimpleApi.sendFromDB(1, getNextType())>0){
    			//若有数据被发送，则休眠 sleepMin 分钟
    			customSleep(MIN*sleepMin);
    			
    		}
    	}
	}
	
	/**
	 * An interrupt is logged and swallowed, so only flag ends the crawl loop.
	 */
	private void customSleep(long t){
		try{
			Thread.sleep(t);
		}catch(Exception e){
			LogTools.log("", e);
		}
	}


}
