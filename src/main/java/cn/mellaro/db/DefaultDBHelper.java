/*
 * Abstract SQLite helper whose subclasses supply only the database file name through getDBName.
 * Every operation opens a fresh connection with getDBConnection, runs one statement and closes the
 * connection again. The default constructor builds the schema by running two script files in
 * order, sql.txt and then defaultsql.txt, each split into single statements. Queries return rows
 * as lists of column-name to string maps. Most errors are printed and swallowed, but executeSQL
 * with a parameter list wraps any failure in an SQLException.
 */
package cn.mellaro.db;

import cn.jpush.example.ConfigTools;
import cn.jpush.example.LogTools;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class DefaultDBHelper implements iDBHelper {

	public static String tableName = "words";

	/**
	 * 默认初始化数据 表
	 */
	public DefaultDBHelper() {
		// The constructor reaches getDBName through executeSQL before the subclass is built, so an
		// override must not depend on subclass fields.
		String sql = ConfigTools.readStringFromFile("mellaro_word/sql.txt");
		String sqlconfig = ConfigTools
				.readStringFromFile("mellaro_word/defaultsql.txt");
		// Any exception ends the setup at the failing statement, so the later statements and the
		// whole second script are skipped.
		try {
			// The split is a plain semicolon cut, so a script must use semicolons only to end
			// statements.
			execMultipleSQL(sql.split(";"));
			execMultipleSQL(sqlconfig.split(";"));

		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	public DefaultDBHelper(String sql) {
		try {
			execMultipleSQL(sql.split(";"));
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * Skips null, blank and comment pieces; a piece such as "# note\nCREATE TABLE t(a)" starts
	 * with '#' and is skipped whole, including the CREATE. Each kept piece runs on its own
	 * connection.
	 */
	private void execMultipleSQL( String[] sql) throws SQLException {

		for (String s : sql) {
			if (s != null && s.trim().length() > 0
					&& !s.trim().startsWith("#"))
				executeSQL(s);
		}
	}

	/**
	 * Does nothing here; the constructors never call it.
	 */
	public void initDB(Connection conn) throws SQLException {
	}

	public Connection getDBConnection() throws ClassNotFoundException,
			SQLException {
		// Loading the driver class by name registers it with DriverManager, and this throws
		// ClassNotFoundException if the SQLite driver jar is absent.
		Class.forName("org.sqlite.JDBC");
		// A relative name resolves against the working directory.
		return DriverManager
				.getConnection("jdbc:sqlite:" + this.getDBName()); // 获取连接
	}

	public boolean executeSQL(String sql) throws SQLException {
		// An empty list sends the SQL down the plain Statement branch, so it must contain no
		// placeholders.
		return executeSQL(sql, new ArrayList<String[]>());
	}

	public boolean executeSQLByArray(String sql, String[] data)
			throws SQLException {
		ArrayList<String[]> list = new ArrayList<String[]>();
		// With null data the list stays empty, so the SQL runs as a plain statement.
		if (data != null) {
			list.add(data);
		}
		return executeSQL(sql, list);
	}

	public ArrayList<Map<String, String>> executeSQLQuery(String sql)
			throws SQLException {
		// A null parameter array selects the plain Statement branch.
		return executeSQLQuery(sql, null);
	}

	public ArrayList<Map<String, String>> executeSQLQuery(String sql,
			String[] param) throws SQLException {

		// Stays null when no connection is obtained or the query fails, while zero matching rows
		// give an empty list.
		ArrayList<Map<String, String>> list = null;

		Connection my_conn = null;
		Statement stat = null;
		ResultSet rs = null;
		PreparedStatement prep = null;
		try {
			my_conn = this.getDBConnection();

			if (my_conn != null) {

				try {

					// An empty array still takes the prepared branch.
					if (param != null) {
						prep = my_conn.prepareStatement(sql);
						for (int i = 0; i < param.length; i++) {
							// JDBC placeholders are 1-based, so param[0] binds the first '?', and
							// every value is bound as a string.
							prep.setString(i + 1, param[i]);
						}
						rs = prep.executeQuery();
						list = rawQuery(rs);
						prep.close();
					} else {
						stat = my_conn.createStatement(
								ResultSet.TYPE_FORWARD_ONLY,
								ResultSet.CONCUR_READ_ONLY);
						rs = stat.executeQuery(sql); // 根据Sql语句创建记录结果集
																// 查询
						list = rawQuery(rs);
						stat.close();
					}
				} catch (Exception e) {
					System.out.println(e.toString());
				} finally {
					// Closing in finally releases the connection even when the query throws; a
					// failing close is caught by the outer handler.
					my_conn.close();
				}
			}
		} catch (Exception e) {
			rs = null;
			System.out.println(e.toString());
		}
		return list;
	}

	/**
	 * 取查询的数据
	 * 
	 * @param rs
	 * @return
	 */
	public ArrayList<Map<String, String>> rawQuery(ResultSet rs) {

		// Rows are read until next() is false; on an error the rows read so far are returned.
		ArrayList<Map<String, String>> result = new ArrayList<Map<String, String>>();
		try {
			ResultSetMetaData rsm = rs.getMetaData();

			int columnCount = rsm.getColumnCount();
			while (rs.next()) {
				// LinkedHashMap keeps column order, but two columns with the same name, such as id
				// from both sides of a join, share one key and the later value wins.
				Map<String, String> map = new LinkedHashMap<String, String>();
				for (int i = 0; i < columnCount; i++) {
					String colName = rsm.getColumnName(i + 1);
					map.put(colName, rs.getString(i+1));
				}
				result.add(map);

			}
		} catch (Exception e) {
			LogTools.log("", e);
		}

		return result;
	}

	/**
	 * The statement is prepared once and executed once per parameter array. For example, two
	 * arrays of two values give two executeUpdate calls. A failing statement throws; false means
	 * no connection was obtained.
	 */
	public boolean executeSQL(String sql, ArrayList<String[]> list)
			throws SQLException {
		Connection my_conn = null;
		try {
			my_conn = this.getDBConnection();
		} catch (Exception e) {
			my_conn = null;
			System.out.println(e.toString());
		}
		// Stays false only when getDBConnection failed; its exception has already been printed.
		boolean flag = false;
		if (my_conn != null) {

			try {
				Statement stat = my_conn.createStatement();
				// A null or empty list runs the SQL once without binding anything.
				if (list == null || list.size() == 0) {
					stat.executeUpdate(sql);// 执行sql语句创建表，或者插入记录
					stat.close();
				} else {
					PreparedStatement prep = my_conn.prepareStatement(sql);
					String[] data = null;
					for (int j = 0; j < list.size(); j++) {
						data = list.get(j);
						for (int i = 0; i < data.length; i++) {
							prep.setString(i + 1, data[i]);
						}
						prep.executeUpdate();
					}
					prep.close();

				}
			} catch (Exception e) {
				// Every failure, SQLException included, is rewrapped; the finally block closes the
				// connection before it propagates.
				throw new SQLException(e);
			} finally {
				my_conn.close();
			}
			// true once every statement ran; a failed statement throws
			flag = true;
		}
		return flag;
	}

	/**
	 * Reads the first column of the first row as an int, so a result of "12" gives 12. No row or a
	 * failed query gives 0, and a non-numeric value throws NumberFormatException.
	 */
	public int getTableCount(String sql, String[] param) {

		String str = this.getStringBySingleColumn(sql, param);
		int count = 0;
		if (str != null && !"".equals(str)) {
			count = Integer.parseInt(str);
		} else {
			count = 0;
		}
		return count;
	}

	/**
	 * Returns an empty string when there is no row or the query fails. A SQL NULL in the first
	 * column comes back as null.
	 */
	public String getStringBySingleColumn(String sql, String[] param) {
		String result = "";
		Connection my_conn = null;
		Statement stat = null;
		ResultSet rs = null;
		PreparedStatement prep = null;
		try {
			my_conn = this.getDBConnection();

			if (my_conn != null) {

				try {

					if (param != null) {
						prep = my_conn.prepareStatement(sql);
						for (int i = 0; i < param.length; i++) {
							prep.setString(i + 1, param[i]);
						}
						rs = prep.executeQuery();
						try {
							if (rs.next()) {
								result = rs.getString(1);
							}
						} catch (Exception e) {
							LogTools.log("", e);
						}
						prep.close();
					} else {
						stat = my_conn.createStatement(
								ResultSet.TYPE_FORWARD_ONLY,
								ResultSet.CONCUR_READ_ONLY);
						rs = stat.executeQuery(sql);
						try {
							if (rs.next()) {
								result = rs.getString(1);
							}
						} catch (Exception e) {
							LogTools.log("", e);
						}
						stat.close();
					}
				} catch (Exception e) {
					System.out.println(e.toString());
				} finally {
					my_conn.close();
				}
			}
		} catch (Exception e) {
			rs = null;
			System.out.println(e.toString());
		}
		return result;
	}

}
