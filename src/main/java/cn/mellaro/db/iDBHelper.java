/*
 * Contract for helpers that name a database and open connections to it, plus a setup hook that
 * receives a connection.
 */
package cn.mellaro.db;

import java.sql.Connection;
import java.sql.SQLException;

public interface iDBHelper {
	public void initDB(Connection conn)throws SQLException;
	/**获取数据库连接
	 * @return
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	public Connection getDBConnection() throws ClassNotFoundException,
	SQLException;
	public String getDBName();
	

	


}
