package waf.web.db;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import waf.convert.Converter;

public class WebDB {
	private String strConn = "";
	private Connection dbConn = null;
	private Statement statement = null;
	private HttpServletResponse response = null;

	public WebDB(HttpServletResponse response) {
		this.setResponse(response);
	}

	public WebDB() {
	}

	public static void main(String[] args) {

	}

	/**
	 * 重新连接数据库
	 * 
	 * @param strConn
	 *            连接字符串
	 * @return 成功或失败
	 */
	public boolean Connect(String strConn) {
		// 设置连接字符串
		setConnstr(strConn);
		return Connect();
	}

	private static boolean isTorque = false;

	public static boolean isTorque() {
		return isTorque;
	}

	public static void setTorque(boolean isTorque) {
		WebDB.isTorque = isTorque;
	}

	/**
	 * 使用当前连接字符串连接数据库
	 * 
	 * @return 成功或失败
	 */
	public boolean Connect() {
		boolean bRet = true;
		Context initContext = null;
		try {
			// Only an empty string with a response attached stops early. Otherwise the name goes
			// to the JNDI lookup as is.
			if (strConn != null && strConn.length() == 0 && response != null) {
				response.getWriter().println("数据库连接字符串为空<br>");
				return false;
			}
			// isTorque is static and shared by every instance. When it is set, no connection is
			// made and true is returned with dbConn unchanged.
			if (!isTorque) {
				initContext = new InitialContext();
				Object obj = null;
				// A failed lookup is logged and makes Connect return false, leaving dbConn null.
				try {
					obj = initContext.lookup(strConn);
				} catch (Exception e) {
					e.printStackTrace();
					bRet = false;
				}

				DataSource dataSource = null;
				if (obj != null) {
					dataSource = (DataSource) obj;
				}
				if (dataSource != null) {
					// A failure here reaches the outer catch and makes Connect return false. A
					// connection of an earlier Connect goes back to the pool first.
					Close();
					dbConn = dataSource.getConnection();
				}
			}

		} catch (Exception e) {
			bRet = false;
			try {
				if (response != null) {
					response.getWriter().print(e.getMessage());
				}
			} catch (IOException e1) {
			}

		}
		return bRet;
	}

	/**
	 * 断开当前数据库连接
	 * 
	 * @return String 执行结果
	 */
	public String Close() {
		// Returns "0" on success, otherwise the driver's error message.
		String strRet = "0";
		try {
			if (dbConn != null)
				dbConn.close();
			// The next query connects again.
			dbConn = null;
		} catch (SQLException e) {
			strRet = e.getMessage();
			try {
				if (response != null) {
					response.getWriter().print(strRet);
				}
			} catch (IOException e1) {
			}
		}
		return strRet;
	}

	/**
	 * 执行SQL语句
	 * 
	 * @param webConn
	 *            连接字符串
	 * @param sql
	 *            SQL语句
	 * @return boolean
	 */
	public static boolean executeSQL(String webConn, String sql) {
		// Opens, runs and closes on each call, so only the success flag comes back and no rows can
		// be read.
		WebDB webDB = new WebDB();
		webDB.Connect(webConn);
		boolean ret = webDB.ExecuteSQL(sql);
		webDB.Close();
		return ret;
	}

	/**
	 * 执行SQL语句
	 * 
	 * @param strSQL
	 *            SQL语句
	 * @return boolean 执行结果
	 */
	public boolean ExecuteSQL(String strSQL) {
		boolean bRet = true;
		if (this.dbConn == null) {
			bRet = Connect();
			if (bRet == false || this.dbConn == null)
				return false;
		}
		try {
			// A scrollable result set lets GetRowData call first(). The statement stays in a field
			// so GetResultSet can read its result, and the next call closes and replaces it.
			if (statement != null)
				statement.close();
			statement = dbConn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			statement.execute(strSQL);
		} catch (SQLException e) {
			bRet = false;
			e.printStackTrace();
			System.out.println(strSQL);
			if (response != null) {
				try {
					response.getWriter().print(Converter.htmlEscape(e.getMessage(), false));
					response.getWriter().print(Converter.htmlEscape(strSQL, false));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return bRet;
	}

	/**
	 * 获取SQL得到的结果集
	 * 
	 * @param strSQL
	 *            SQL语句
	 * @return ResultSet
	 */
	public ResultSet GetResultSet(String strSQL) {
		ResultSet resultSet = null;
		if (ExecuteSQL(strSQL)) {
			if (statement != null) {
				try {
					// Null when the SQL produced an update count instead of rows.
					resultSet = statement.getResultSet();
				} catch (SQLException e) {
					if (response != null) {
						try {
							response.getWriter().print(e.getMessage());
						} catch (IOException e1) {
						}
					}
				}
			}
		}
		return resultSet;
	}

	/**
	 * 获取唯一一行数据
	 * 
	 * @param strSQL
	 *            SQL语句
	 * @return String[] 第一行各列的值
	 */
	public String[] GetRowData(String strSQL) {
		// Null when execution fails, no row exists, or reading fails. Otherwise the first row
		// only, with 1-based columns moved to 0-based slots.
		String[] strArray = null;
		// 获取结果集
		ResultSet resultSet = GetResultSet(strSQL);
		if (resultSet != null) {
			try {
				// 获取元数据
				ResultSetMetaData metaData = resultSet.getMetaData();
				// 得到列总数
				int iColumnCount = metaData.getColumnCount();
				// 移动到第一行数据
				if (resultSet.first()) {
					strArray = new String[iColumnCount];
					for (int i = 0; i < iColumnCount; i++) {
						strArray[i] = resultSet.getString(i + 1);
					}
					return strArray;
				}
			} catch (SQLException e) {
				String strRet = e.getMessage();
				try {
					if (response != null) {
						response.getWriter().print(strRet);
					}
				} catch (IOException e1) {
				}
			}
		}
		return strArray;
	}

	/**
	 * strConn get 参数
	 * 
	 * @return the strConn
	 */
	public String getConnstr() {
		return strConn;
	}

	/**
	 * 数据库连接字符串,直接支持字符型变量
	 * 
	 * @param strConn
	 *            the strConn to set
	 */
	public void setConnstr(String strConn) {
		this.strConn = strConn;
	}

	/**
	 * dbConn get 参数
	 * 
	 * @return the dbConn
	 */
	public Connection getConn() {
		return dbConn;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}
}
