/*
 * Reports row counts from the databases to the console or the log file. query counts types 0 to 5
 * in either the temporary or the main database, and the logCurrentData variants count a single
 * type in the main database's tableName, the String form mapping three names to types 0, 1 and 2.
 * logandGetCurrentDataWords and logandGetCurrentData count whole tables and return the number. The
 * count methods swallow their failures and return 0.
 */
package cn.jpush.example;

import cn.mellaro.db.SimpleDefaultDBHelper;
import cn.mellaro.db.TmpDBHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TestQueryData {
	
	public static void query(boolean tmp){
		try {
			// Types 0 to 5; the first failure stops the remaining counts.
			for(int i=0;i<6;i++){
				logTypeDataCount(i, tmp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void logTypeDataCount(int type,boolean tmp) throws SQLException{
		int co;
		ArrayList<Map<String, String>> lists ;
		// tmp selects TmpDBHelper, but both branches query the table named by
		// SimpleDefaultDBHelper.tableName.
		if(tmp)
			lists = TmpDBHelper.getInstance().executeSQLQuery("select ID from "
					+ SimpleDefaultDBHelper.tableName+" where type = "+type+";");
		else 
			lists = SimpleDefaultDBHelper.getInstance().executeSQLQuery("select ID from "
					+ SimpleDefaultDBHelper.tableName+" where type = "+type+";");
		// The count is the size of the fetched ID list, so every matching row is loaded to count
		// it.
		co= lists.size();
		LogTools.log("type = "+type +" ,count:"+co);
	}
	/**
	 * 输出现有库中的数据状态
	 */
	public static  void logCurrentDataStatus(){
		// Logs the whole mellaro count first, then types 0, 1 and 2 under their labels.
		logandGetCurrentDataWords(true);
		logCurrentData(0, "笑话");
		logCurrentData(1, "搞笑图片");
		logCurrentData(2, "一日一美女");
	}
	public static int logCurrentData(int type,String name){
		int co=0;
		try {
			// The type is concatenated into the SQL text, which is why an empty parameter array is
			// passed.
			co = SimpleDefaultDBHelper.getInstance().getTableCount("select count(0) from "
					+ SimpleDefaultDBHelper.tableName+" where type = "+type+";", new String[0]);
			LogTools.logToFile("db name = " + name+"(type="+type+") ,count:"+co);
		} catch (Exception e) {
		}
		return co;
	}
	
	public static int logCurrentData(String key){
		int co=0;
		HashMap<String,Integer> map = new HashMap<>();
		map.put("幽默笑话", 0);
		map.put("搞笑趣图", 1);
		map.put("一日一美女", 2);
		try {
			co = SimpleDefaultDBHelper.getInstance().getTableCount("select count(0) from "
					+ SimpleDefaultDBHelper.tableName+" where type = "+map.get(key)+";", new String[0]);
			LogTools.logToFile("current status db name = " + key+"(type="+map.get(key)+") ,count:"+co);
		} catch (Exception e) {
		}
		map.clear();
		return co;
	}
	public static int logandGetCurrentDataWords(boolean log ){
		int co=0;
		try {
			// Counts the mellaro table by its fixed name, not by tableName.
			co = SimpleDefaultDBHelper.getInstance().getTableCount("select count(0) from mellaro ;", new String[0]);
			if(log)
				LogTools.logToFile("db all mellaro  count:"+co);
		} catch (Exception e) {
		}
		return co;
	}
	
	public static int logandGetCurrentData(boolean log ){
		int co=0;
		try {
			co = SimpleDefaultDBHelper.getInstance().getTableCount("select count(0) from "
					+ SimpleDefaultDBHelper.tableName+" ;", new String[0]);
			// The log flag only decides whether the count is written to the file; the count is
			// returned either way.
			if(log)
				LogTools.logToFile("db current words  count:"+co);
		} catch (Exception e) {
		}
		return co;
	}
}
