/*
 * Stores new MellaRo items in the MellaRo table and queues the JSON form of each stored item
 * through MellaroService.addWord. addMellaRoToDB walks the list from last to first, drops items
 * whose content contains any blacklist string, skips keys already present, fills in a missing time
 * and sequence, sets the group and converts the field with ImageTools before writing. isKeyExist
 * runs the same key count on its own. The method returns how many items it stored.
 */
package cn.jpush.example;

import android.liu.bean.MellaRo;
import android.liu.utils.ImageTools;

import cn.mellaro.db.SimpleDefaultDBHelper;

import java.util.ArrayList;
import java.util.List;

public class MellaRoTools {
	
	
	/**
	 * True when the MellaRo table holds the key.
	 */
	public static boolean isKeyExist(String key){
		return SimpleDefaultDBHelper.getInstance().getTableCount(
				"select Count(Key) from MellaRo where Key = ?", new String[] { key }) > 0;
	}
	
	public static int addMellaRoToDB(List<MellaRo> mellaRoList, String group,ArrayList<String> blackList){
		int co=0;
		String sql = " replace into MellaRo(Key,content,title,time,remark,oriTime,type,sequence,field,wgroup,MellaRoGroupID,link)  values(?,?,?,?,?,?,?,?,?,?,?,?);";
		try {
			int i=0;
			int len = mellaRoList.size();
			items:
			for (int posi = len - 1; posi >= 0;posi--) {
				MellaRo mellaRo = mellaRoList.get(posi);
				// Items with null content skip the blacklist check entirely.
				if(mellaRo._content!=null)
				for(String str:blackList){
					if(mellaRo._content.contains(str)){
						// One matching blacklist string is enough to drop the item and move on to
						// the next one.
						continue items;
					}
				}
				int count = SimpleDefaultDBHelper
								.getInstance().getTableCount(
								"select Count(Key) from MellaRo where Key = ?",
								new String[] { mellaRo._Key });
				// Only keys not yet in MellaRo get written, so the replace acts as an insert here.
				if (count <= 0) {
					// A negative time or sequence marks it as unset; the shared counter i keeps
					// the filled values distinct within one call.
					if(mellaRo._time<0){
						mellaRo._time = System.currentTimeMillis()+i++;
					}
					if(mellaRo._sequence<0){
						mellaRo._sequence=i++;
					}
					mellaRo._group = group;
					if(mellaRo._field!=null&&!"".equals(mellaRo._field))
					mellaRo._field = ImageTools.getUrlByMimeType(mellaRo._field);
					
					SimpleDefaultDBHelper
							.getInstance().executeSQLByArray(
									sql,
									new String[] { mellaRo._Key, mellaRo._content,
											mellaRo._title, mellaRo._time + "",
											mellaRo._remark, mellaRo._oriTime + "",
											mellaRo._type + "",
											mellaRo._sequence + "",
											mellaRo._field, mellaRo._group,
											mellaRo._groupID +"", mellaRo._link });
					String jstr =ConfigTools.parseMellaRoToJsonStr(group, mellaRo._content, mellaRo._field, mellaRo._link, mellaRo._oriTime, false);
					MellaroService.addWord(jstr, mellaRo._type, false);
					co++;
				}
			}
			// co counts items stored and queued before any exception, and the catch returns the same
			// partial count.
			return co;
		} catch (Exception e) {
			LogTools.logToFile("dbmanager", e);
			System.out.println(e);
		}
		return co;
	}
}
