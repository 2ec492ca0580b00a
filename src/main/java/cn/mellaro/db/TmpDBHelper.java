/*
 * Lazily created singleton over data\dataSourceTmp.db; the first getInstance runs the default
 * schema scripts.
 */
package cn.mellaro.db;

public class TmpDBHelper extends DefaultDBHelper {
	private static TmpDBHelper instance;

	public static TmpDBHelper getInstance() {
		if (instance == null) {
			instance = new TmpDBHelper();
		}
		return instance;
	}

	@Override
	public String getDBName() {
		return "data\\dataSourceTmp.db";
	}
}
