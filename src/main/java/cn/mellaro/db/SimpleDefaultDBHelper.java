/*
 * Lazily created singleton over data\dataSource.db; the first getInstance runs the default schema
 * scripts.
 */
package cn.mellaro.db;

public class SimpleDefaultDBHelper extends DefaultDBHelper {
	private static SimpleDefaultDBHelper instance;

	public static SimpleDefaultDBHelper getInstance() {
		if (instance == null) {
			instance = new SimpleDefaultDBHelper();
		}
		return instance;
	}

	@Override
	public String getDBName() {
		return "data\\dataSource.db";
	}
}
