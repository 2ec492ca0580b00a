package cn.jpush.example;

import cn.mellaro.db.SimpleDefaultDBHelper;
import cn.mellaro.db.TmpDBHelper;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

public class MellaroService {

	public static void main(String[] args) {

	}
	
	public static void addWord(String str,int type,boolean tmp){
		ArrayList<String > list = new ArrayList<>();
		list.add(str);
		ArrayList<Integer> types = new ArrayList<>();
		types.add(type);
		addWord(list, types,tmp);
	}

	/**
	 * types is matched to list by index and must be at least as long. A shorter types list or a failed
	 * insert throws to the caller.
	 */
	public static void addWord(ArrayList<String > list,ArrayList<Integer> types,boolean tmp){
		try {
			ArrayList<String[]> listdata = new ArrayList<>();
			int i=0;
			for (String str : list) {
				listdata.add(new String[]{str,types.get(i++)+""});
			}
			// Both branches insert into SimpleDefaultDBHelper.tableName; tmp only selects the
			// helper.
			if (!tmp)
				SimpleDefaultDBHelper
						.getInstance()
						.executeSQL(
								"insert into "
										+ SimpleDefaultDBHelper.tableName
										+ "(content,type) values ( ?,?);",
								listdata);
			else
				TmpDBHelper
						.getInstance()
						.executeSQL(
								"insert into "
										+ SimpleDefaultDBHelper.tableName
										+ "(content,type) values ( ?,?);", listdata);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
			
	}

	/**
	 * Reads up to count rows of the given type and deletes the ones returned, so each row is
	 * handed out once.
	 */
	public static ArrayList<JsonObject> readMellaroFromCache(int count,int type){
		ArrayList<JsonObject> list = new ArrayList<JsonObject>();
		try {
			ArrayList<Map<String, String>> listda;
			String s1 = null;
			JsonObject jsonObject = null;
			int co = 0;
			ArrayList<String> deleteIds = new ArrayList<>();
			listda = SimpleDefaultDBHelper.getInstance().executeSQLQuery(
					"select ID,content from " + SimpleDefaultDBHelper.tableName
							+ " where type =? limit 0,?;",
					new String[] { type+"",count+"" });
			// If parsing throws partway, the rows read up to it are deleted and the later ones stay.
			try {
				for (Map<String, String> map : listda) {
					String id = map.get("ID");
					// Rows that fail to parse can never be sent: they are deleted too, not returned.
					deleteIds.add(id);
					s1 = map.get("content");
					jsonObject = ConfigTools.parseMellaroToJsonObj(s1.trim(),co++);
					if(jsonObject!=null){
						list.add(jsonObject);
					}
				}
			} catch (Exception e) {
				LogTools.log("", e);
			}
			for (String id : deleteIds) {
				SimpleDefaultDBHelper
						.getInstance().executeSQLByArray(
								"delete from " + SimpleDefaultDBHelper.tableName + " where ID = ? ",
								new String[] { id });
			}
		} catch (Exception e) {
			LogTools.log("", e);
		}
		return list;
	}
}
