/*
 * Moves rows from the temporary database to the main one in batches of 50. trans reads the
 * temporary row count once, then on each pass reads up to 50 rows, inserts their content and type
 * into the main table in one executeSQL call, and deletes those IDs from the temporary database
 * only after the insert returns. The number of passes is the count divided by 50, rounded up: 120
 * rows give passes of 50, 50 and 20. The result is true if any batch was inserted.
 */
package cn.jpush.example;

import cn.mellaro.db.SimpleDefaultDBHelper;
import cn.mellaro.db.TmpDBHelper;

import java.util.ArrayList;
import java.util.Map;

public class TransportLogicManager {

	public static void main(String[] args) {
		trans();
	}
	/**
	 * Counts by fetching every ID; a failed query yields 0, which trans treats as nothing to move.
	 */
	static int getTmpCount(){
		ArrayList<Map<String,String>> list ;
		int co=0;
		try {
			list = TmpDBHelper.getInstance().executeSQLQuery("select ID from "
					+ TmpDBHelper.tableName+";");
			co = list.size();
			if(co==0){
				LogTools.logToFile("TransportLogicManager", "no data  ");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return co;
	}
	/**
	 * 把临时库中的数据分批转移到正式库
	 */
	public static boolean trans() {
		boolean flag = false;
		int maxco = getTmpCount();
		LogTools.log("total data count:"+maxco);
		if (maxco == 0) {
			LogTools.log("no data to tran ok");
			return false;
		}
		int count=50;
		while(maxco>0){
			ArrayList<String[]> insertData = new ArrayList<>();
			String[] tmpdata = null;
			try {
				ArrayList<Map<String, String>> listda;
				ArrayList<String> deleteIds = new ArrayList<>();
				listda = TmpDBHelper.getInstance().executeSQLQuery(
						"select ID,content,type from " + TmpDBHelper.tableName+"   limit 0,?;",
						new String[]{count+""});
				try {
					for (Map<String, String> map : listda) {
						String id = map.get("ID");
						deleteIds.add(id);
						tmpdata = new String[] { map.get("content"), map.get("type") };
						insertData.add(tmpdata);
					}
					SimpleDefaultDBHelper.getInstance().executeSQL(
							"insert into " + SimpleDefaultDBHelper.tableName + "(content,type) values(?,?)", insertData );
					// flag stays true once any batch succeeds, even if later batches fail.
					flag = true;
				} catch (Exception e) {
					LogTools.log("", e);
					// Rows the main database did not take stay in the temporary one.
					deleteIds.clear();
				}
				for (String id : deleteIds) {
					TmpDBHelper
							.getInstance().executeSQLByArray(
									"delete from " + SimpleDefaultDBHelper.tableName + " where ID = ? ",
									new String[] { id });
				}
				LogTools.log("tran count:" + deleteIds.size());
				LogTools.logToFile("tran count:" + deleteIds.size());
			} catch (Exception e) {
				LogTools.log("", e);
			}
					
			// The counter drops by a full batch whether or not the batch moved, so a failed batch
			// is not retried in this call.
			maxco-=count;
		}
		return flag;
	}
}
