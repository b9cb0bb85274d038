/*
 * Wraps one JDBC connection, one reusable statement and the result set that statement last
 * produced, and adds static one-shot helpers that open a pooled connection by name, run SQL, read
 * the answer and close everything again. Connections come from DBPool by name unless the caller
 * passes its own; a caller's connection is never opened or closed here. SQL runs through
 * executeSQL on a shared statement, openRS takes that statement's result set into m_RS, and the
 * row and column getters read m_RS or a given result set, printing any SQLException and returning
 * "", 0, false or a given default. Batches queue SQL with addBatch and run as one transaction in
 * executeBatch.
 */
package waf.db;

import com.sun.rowset.CachedRowSetImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import waf.convert.Converter;
import waf.lang.reflect.ICallbackMethod;

public class Database
{
    /**
     * True when the connection came from the caller: openConn then returns true at once, and
     * closeConn and finalize leave the connection open.
     */
    private boolean bOuterConn = false;
	/**
	 * Name handed to DBPool.getConnection; an empty string makes openConn print a message and
	 * return false.
	 */
	private String strConn = "";
	/**
	 * Set to null by closeConn, so later calls such as executeSQL or addBatch see null and open a
	 * fresh pooled connection.
	 */
	private Connection m_Conn = null;
	/**
	 * Shared by queries, batches and generated-key inserts. Each new execution on it closes the
	 * result set it returned before, so a Database holds only one live result set at a time.
	 */
	private Statement statement = null;
	private HashMap<String, String> rowDataMap = null;
	/**
	 * Result set of the last openRS; it belongs to statement and is closed with it.
	 */
	private ResultSet m_RS = null;
    /**
     * Cleared at the start of executeSQL and executeSQLReturnId and set to the exception message
     * when they fail, so it describes only the latest call.
     */
    private String lastError = "";

	public static void main(String[] args) throws SQLException
	{
		byte[] cipher = {52, -25, -43, -48, 19, 72, 119, -128, -42, -89, 15, -11, 102, -108, -126, 37, 5, -64, 91, 97, -8, 100, 62, -127, -12, 59, -25, -83, -60, 112, 64, 14, 30, 67, -124, 63, 8,
			-57, -10, 66, -119, 106, 82, -88, -104, 35, -116, -34, 14, 96, 40, 64, -62, -51, -80, 43, -15, -29, 87, 2, -12, 100, -70, 11};

		System.out.println(Converter.bytes2Hex(cipher));

		ArrayList<HashMap<String, String>> lstMap = getRSData("mypc", "select id,stockcode from stock.stocklist limit 3");
		for (int i = 0; i < lstMap.size(); i++)
		{
			HashMap<String, String> map = lstMap.get(i);
			System.out.print(map.get("id"));
			System.out.print(";");
			System.out.println(map.get("stockcode"));
			
		}
		
		Database db = new Database("mypc",null);
		db.openConn();
		db.openRS("select stockcode from stock.stocklist limit 3");
		// A CachedRowSet copies the rows, so the read after closeConn below still returns the
		// copied value.
		CachedRowSet cachedRS = new CachedRowSetImpl();
		cachedRS.populate(db.getRS());
		db.firstRow();
		cachedRS.first();
		String str = "";
		str = cachedRS.getString("stockcode");
		db.closeConn();
		str = cachedRS.getString("stockcode");
		db.closeRS();
		
		db.openRS("select id,stockcode from stock.stocklist limit 3");
		db.closeRS();
		
		db.closeConn();
		
	}
	
    public Database()
    {
    }

	/**
	 * A non-null conn marks the connection as the caller's and leaves strConn unused by openConn;
	 * with a null conn, strConn names the pooled connection to open.
	 */
	public Database(String strConn, Connection conn)
	{
		this.strConn = strConn;
		if (conn != null)
		{
			bOuterConn = true;
			m_Conn = conn;
		}
	}

	public Database(Connection conn)
	{
		if (conn != null)
		{
			bOuterConn = true;
			m_Conn = conn;
		}
	}

	public Database(String strConn)
	{
		this.strConn = strConn;
	}
    
    public String getLastError()
    {
        return lastError;
    }
    
    public void setLastError(String error)
    {
        lastError = error;
    }

	/**
	 * 定位于第一条记录
	 * @return
	 */
	public boolean firstRow()
	{
        return firstRow(m_RS);
	}	

	/**
	 * Needs a scrollable result set; on a forward-only one first() throws, the error is printed
	 * and false is returned. A null rs also gives false.
	 */
	public static boolean firstRow(ResultSet rs)
	{
        boolean bRet = false;
		if (rs != null)
		{
			try
			{
				bRet = rs.first();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
        return bRet;	    
	}

	/**
	 * 移动到下一条记录
	 * 
	 * @return boolean:是否存在下一条记录
	 */
	public boolean nextRow()
	{
        return nextRow(m_RS);
	}

	/**
	 * Returns false both at the end of the rows and when next() throws, so callers that loop on it
	 * stop either way.
	 */
	public static boolean nextRow(ResultSet rs)
	{
        boolean bRet = false;
		if (rs != null)
		{
			try
			{
				bRet = rs.next();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
        return bRet;    
	}

	/**
	 * 关闭记录集
	 * 
	 * @return void
	 */
	public void closeRS()
	{
	    closeRS(m_RS);

	}

	public static void closeRS(ResultSet rs)
	{
		if (rs != null)
		{
			try
			{
				rs.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取列值(String)
	 * 
	 * @param columnName:列名
	 * @return String
	 */
	public String getString(String columnName)
	{
        return getString(m_RS, columnName);
	}

	/**
	 * Returns "" only when rs is null or the read fails; an SQL NULL value comes back as null, as
	 * JDBC getString defines.
	 */
	public static String getString(ResultSet rs, String columnName)
	{
        String strRet = "";
		if (rs != null)
		{
			try
			{
				strRet = rs.getString(columnName);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
        return strRet;    
	}

	/**
	 * 获取列值(String)
	 * 
	 * @param columnIndex:列索引
	 * @return String
	 */
	public String getString(int columnIndex)
	{
        return getString(m_RS, columnIndex);
	}

	/**
	 * Column indexes start at 1, as in JDBC.
	 */
	public static String getString(ResultSet rs, int columnIndex)
	{
        String strRet = "";
		if (rs != null)
		{
			try
			{
				strRet = rs.getString(columnIndex);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
        return strRet;   
	}

	/**
	 * 获取列值(int)
	 * 
	 * @param columnIndex:列索引
	 * @return int
	 */
	public int getInt(int columnIndex)
	{
        return getInt(m_RS, columnIndex);
	}
	public float getFloat(int columnIndex)
	{
        return getFloat(m_RS, columnIndex);
	}

	/**
	 * An SQL NULL value reads as 0, the same as a failed read.
	 */
	public static int getInt(ResultSet rs, int columnIndex)
	{
        int ret = 0;
		if (rs != null)
		{
			try
			{
				ret = rs.getInt(columnIndex);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
        return ret;   
	}

    public static long getLong(ResultSet rs, int columnIndex)
    {
        long ret = 0L;
        if (rs != null)
        {
            try
            {
                ret = rs.getLong(columnIndex);
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }
        return ret;   
    }
    
    public static boolean getBoolean(ResultSet rs, int columnIndex)
    {
        boolean ret = false;
        if (rs != null)
        {
            try
            {
                ret = rs.getBoolean(columnIndex);
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }
        return ret;   
    }

    public static float getFloat(ResultSet rs, int columnIndex)
	{
        float ret = 0f;
		if (rs != null)
		{
			try
			{
				ret = rs.getFloat(columnIndex);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
        return ret;   
	}

    public static double getDouble(ResultSet rs, int columnIndex)
    {
        double ret = 0;
        if (rs != null)
        {
            try
            {
                ret = rs.getDouble(columnIndex);
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }
        return ret;   
    }

	/**
	 * 获取列值(int)
	 * 
	 * @param columnName:列名
	 * @return int
	 */
	public int getInt(String columnName, int iDefault)
	{
        return getInt(m_RS, columnName,iDefault);
	}
	
	 /**
     * 获取列值(float)
     * 
     * @param columnName:列名
     * @return float
     */
    public float getFloat(String columnName, float fDefault)
    {
        return getFloat(m_RS, columnName,fDefault);
    }

	/**
	 * iDefault is returned only when rs is null or the read throws, for example for an unknown
	 * column; an SQL NULL still reads as 0 because JDBC getInt returns 0 for it.
	 */
	public static int getInt(ResultSet rs, String columnName, int iDefault)
	{
        int iRet = iDefault;
		if (rs != null)
		{
			try
			{
				iRet = rs.getInt(columnName);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
        return iRet;   
	}
	
	public static float getFloat(ResultSet rs, String columnName, float fDefault)
    {
        float iRet = fDefault;
        if (rs != null)
        {
            try
            {
                iRet = rs.getFloat(columnName);
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }
        return iRet;   
    }
   
    /**
     * The float default widens to double, so a default such as 0.1f comes back as about
     * 0.10000000149, not 0.1.
     */
    public static double getDouble(ResultSet rs, String columnName, float fDefault)
    {
        double iRet = fDefault;
        if (rs != null)
        {
            try
            {
                iRet = rs.getDouble(columnName);
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }
        return iRet;   
    }
	
	public static int getInt(ResultSet rs, String columnName)
    {
        return getInt(rs, columnName, 0);
    }
	
	public static float getFloat(ResultSet rs, String columnName)
    {
        return getFloat(rs, columnName, 0);
    }
	
    public static double getDouble(ResultSet rs, String columnName)
    {
        return getDouble(rs, columnName, 0);
    }
    
	/**
	 * 连接数据库
	 * 
	 * @return boolean
	 */
	public boolean openConn(String strConn)
	{
		setConnstr(strConn);
		return openConn();
	}

    
    /**
     * Unlike openConn, errors from closing the old connection or from DBPool propagate to the
     * caller.
     */
    public boolean openConnWithThrow(String strConn) throws Exception
    {
        setConnstr(strConn);
        return openConnWithThrow();
    }

	/**
	 * Static, so it affects every instance: while true, openConn and openConnWithThrow no longer
	 * fetch a connection from DBPool and leave m_Conn as it was.
	 */
	private static boolean isTorque = false;

	/**
	 * 连接数据库
	 * 
	 * @return boolean
	 */
	public boolean openConn()
	{
		boolean bRet = true;
		if (bOuterConn)
		{
			return true;
		}
		try
		{
			// Only an empty string is rejected here; a null strConn is passed on to DBPool.
			if (strConn != null && strConn.length() == 0)
			{
				System.out.println("null connstr");
				return false;
			}
            try
            {
                // An earlier connection still open on this object is closed first, so reopening
                // does not keep two connections.
                if (m_Conn != null && m_Conn.isClosed()==false)
                {
                    m_Conn.close();
                }
    			if (isTorque == false)
    			{
    				m_Conn = DBPool.getConnection(strConn);
    			}
            }
            catch (Exception ex)
            {
                // Errors from closing or from the pool are printed and make the result false.
                bRet = false;
                System.out.println(ex.getMessage());
            }
		}
		catch (Exception e)
		{
			bRet = false;
			System.out.println(e.getMessage());
		}

		return bRet;
	}
    /**
     * 连接数据库
     * 
     * @return boolean
     */
    public boolean openConnWithThrow() throws Exception
    {
        boolean bRet = true;
        if (bOuterConn)
        {
            return true;
        }
        if (strConn != null && strConn.length() == 0)
        {
            System.out.println("null connstr");
            return false;
        }
        if (m_Conn != null && m_Conn.isClosed() == false)
        {
            m_Conn.close();
        }
        if (isTorque == false)
        {
            m_Conn = DBPool.getConnection(strConn);
        }

        return bRet;
    }

    /**
	 * 关闭数据库
	 * 
	 * @return void
	 */
	public void closeConn()
	{
		// Result set and statement are closed before the connection they depend on; statement is
		// set to null so the next execution creates a new one.
		closeRS();
		closeStatement();
		try
		{
			// A caller's connection is left open; only a pooled connection opened here is closed
			// and cleared.
			if (!bOuterConn && m_Conn != null && m_Conn.isClosed() == false)
			{
				m_Conn.close();
                m_Conn = null;
			}
		}
		catch (SQLException e)
		{
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Returns false and records lastError when there is no connection; the earlier statement is
	 * already closed by then, so statement stays null.
	 */
	private boolean openPrepareStatement(String sql)
	{
		boolean bRet = false;
		try
		{
			if (statement != null)
			{
				statement.close();
				statement = null;
			}
			if (m_Conn != null)
			{
				// request generated keys so the inserted id can be read afterwards
                statement = m_Conn.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
                bRet = true;
			}
			else
			{
				System.out.println("openPrepareStatement: conn is null");
				setLastError("openPrepareStatement: conn is null");
			}

		}
		catch (SQLException e)
		{
			bRet = false;
			System.out.println(e.getMessage());
			setLastError(e.getMessage());
		}

		return bRet;
	}

	/**
	 * 打开Statement
	 * 
	 * @return boolean
	 */
	private boolean openStatement()
	{
		boolean bRet = false;
		try
		{
			if (statement != null)
			{
				statement.close();
				statement = null;
			}
			// A scroll-insensitive, read-only statement lets firstRow, getRowCount and getRowData
			// move the cursor with first() and last().
			statement = m_Conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		}
		catch (SQLException e)
		{
			bRet = false;
			System.out.println(e.getMessage());
		}
		return true;
	}

	private boolean closeStatement()
	{
		boolean bRet = true;
		if (statement != null)
		{
			try
			{
				statement.close();
				statement = null;
				bRet = true;
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				bRet = false;
			}
		}
		return bRet;

	}

	/**
	 * Each call takes a pooled connection by name, runs the SQL and releases the connection, so
	 * several calls do not share one transaction.
	 */
	public static boolean executeSQL(String conn, String sql)
	{
		boolean ret = true;
		Database db = new Database();
		db.openConn(conn);
		ret = db.executeSQL(sql);
		db.closeConn();
		return ret;
	}
	
	public static boolean executeSQLWithThrow(String conn, String sql) throws Exception
    {
        boolean ret = true;
        Database db = new Database();
        try
        {
            db.openConn(conn);
            ret = db.executeSQLWithThrow(sql);
        }
        finally
        {
            db.closeConn();
        }
        return ret;
    }
	
    public static long executeSQLReturnId(String conn, String sql)
    {
        long ret = 0;
        Database db = new Database();
        db.openConn(conn);
        ret = db.executeSQLReturnId(sql);
        db.closeConn();
        return ret;
    }

	/**
	 * The caller's connection stays open after closeConn; only the statement used here is closed.
	 */
	public static boolean executeSQL(Connection conn, String sql)
	{
		boolean ret = true;
		Database db = new Database(conn);
		ret = db.executeSQL(sql);
		db.closeConn();
		return ret;
	}

	/**
	 * Set when addBatch had to open the connection itself; executeBatch then closes it after
	 * running, whether it succeeded or not.
	 */
	private boolean autoOpened = false;

	/**
	 * Number of statements queued since the last successful batch run; zero makes executeBatch
	 * skip execution and return true.
	 */
	private int waitBatchSize = 0;

	/**
	 * Opens the connection lazily when none exists and creates the shared statement on first use;
	 * a failed open returns false and queues nothing.
	 */
	public boolean addBatch(String sql)
	{
		boolean bRet = true;
		if (m_Conn == null)
		{
			bRet = openConn();
			if (bRet == false)
			{
				return false;
			}
			autoOpened = true;
		}
		try
		{
			if (statement == null)
			{
				openStatement();
			}
			statement.addBatch(sql);
			waitBatchSize++;
		}
		catch (SQLException e)
		{
			bRet = false;
			System.out.println(e.getMessage());
		}
		return bRet;
	}

	/**
	 * The batch runs on one pooled connection in one transaction; statements that fail in addBatch
	 * are printed and skipped, and executeBatch's result is not returned.
	 */
	public static void executeBatch(String conn, List<String> sqlList)
	{
		if (sqlList.size() > 0)
		{
			Database db = new Database();
			db.openConn(conn);
			for (String sql : sqlList)
			{
				db.addBatch(sql);
			}
			db.executeBatch();

			db.closeConn();
		}
	}
    public static void executeBatchWithThrow(String conn, List<String> sqlList) throws Exception
    {
        if (sqlList.size() > 0)
        {
            Database db = new Database();
            try
            {
                db.openConnWithThrow(conn);
                for (String sql : sqlList)
                {
                    db.addBatch(sql);
                }
                db.executeBatchWithThrow();
            }
            finally
            {
                db.closeConn();
            }
        }
    }

	/**
	 * The caller's connection stays open; autoOpened stays false because a connection already
	 * exists.
	 */
	public static void executeBatch(Connection conn, List<String> sqlList)
	{
		if (sqlList.size() > 0)
		{
			Database db = new Database("", conn);
			for (String sql : sqlList)
			{
				db.addBatch(sql);
			}

			db.executeBatch();
		}
	}

    /**
     * Queued statements are cleared only after a successful run, so after a failure waitBatchSize
     * keeps its count.
     */
    public boolean executeBatchWithThrow() throws Exception
    {
        boolean ret = false;
        if (waitBatchSize > 0)
        {
            if (statement == null)
            {
                openStatement();
            }
            boolean oldAutoCommit = m_Conn.getAutoCommit();
            // Auto-commit is switched off so the whole batch is committed once. A failed batch is
            // rolled back. The caller's previous setting is restored afterwards.
            m_Conn.setAutoCommit(false);
            try
            {
                statement.executeBatch();

                // The check guards the commit in case the driver turned auto-commit back on during
                // the batch.
                if (m_Conn.getAutoCommit() == false)
                {
                    m_Conn.commit();
                }
            }
            catch (SQLException e)
            {
                m_Conn.rollback();
                throw e;
            }
            finally
            {
                m_Conn.setAutoCommit(oldAutoCommit);
            }
            ret = true;
            waitBatchSize = 0;
        }

        if (autoOpened)
        {
            closeConn();
            autoOpened = false;
        }
        return ret;
    }
    
	/**
	 * Returns false on an SQLException after rolling back; with nothing queued it returns true
	 * without touching the connection.
	 */
	public boolean executeBatch()
	{
	    //won't throw exception
		boolean ret = true;
		boolean oldAutoCommit = true;
		try
		{
			if (waitBatchSize > 0)
			{
				if (statement == null)
				{
					openStatement();
				}
				oldAutoCommit = m_Conn.getAutoCommit();
				m_Conn.setAutoCommit(false);
				statement.executeBatch();

				if (m_Conn.getAutoCommit() == false)
				{
					m_Conn.commit();
				}
				m_Conn.setAutoCommit(oldAutoCommit);
				ret = true;
				waitBatchSize = 0;
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			ret = false;
			// A failed batch is rolled back and the caller's auto-commit setting restored
			try
			{
				m_Conn.rollback();
				m_Conn.setAutoCommit(oldAutoCommit);
			}
			catch (SQLException e2)
			{
				e2.printStackTrace();
			}
		}

		//////if auto open the connection, no matter executed succed or failure,auto close and release
		if (autoOpened)
		{
			closeConn();
			autoOpened = false;
		}

		return ret;
	}
	
	/**
	 * Needs an open connection with auto-commit off; a connection that is null throws
	 * NullPointerException, which is not caught.
	 */
	public void rollBack()
	{
	    try
        {
            m_Conn.rollback();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
	}

	public void commit()
	{
		try
		{
			m_Conn.commit();
		}
		catch (SQLException e)
		{
			// A failed commit is recorded in lastError
			e.printStackTrace();
			setLastError(e.getMessage());
		}
	}

	/**
	 * Use with commit and rollBack to group several executeSQL calls into one transaction on the
	 * same connection.
	 */
	public void setAutoCommit(boolean autoCommit)
	{
		try
		{
			m_Conn.setAutoCommit(autoCommit);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

    /**
     * 执行SQL语句
     * 
     * @return boolean
     */
    public boolean executeSQLWithThrow(String sql) throws Exception
    {
        setLastError("");
        boolean bRet = false;
        if (m_Conn == null)
        {
            bRet = openConn();
            if (bRet == false)
            {
                return false;
            }
        }
        if (statement == null)
        {
            openStatement();
        }
        statement.execute(sql);
        return true;
    }

    /**
     * Returns 0 when the connection cannot be opened, the statement cannot be prepared, no row
     * changes, or the driver returns no key. For example, an insert of one row into a table with
     * an auto-increment key returns that key, read from column 1 of getGeneratedKeys.
     */
    public long executeSQLWithThrowReturnId(String sql) throws Exception
    {
        setLastError("");
        long id = 0;
        if (m_Conn == null)
        {
            boolean ret = openConn();
            if (ret == false)
            {
                return 0;
            }
        }
        // Each call prepares its own SQL. openPrepareStatement closes the statement of an earlier call.
        openPrepareStatement(sql);
        int rows = 0;
        if (statement instanceof PreparedStatement)
        {
            rows = ((PreparedStatement)statement).executeUpdate();
        }
        if (rows >= 1)
        {
            ResultSet rs = statement.getGeneratedKeys();
            if (rs != null)
            {
                if (rs.next())
                {
                    id = rs.getLong(1);
                }
                rs.close();
            }
        }
        return id;
    }

	/**
	 * 执行SQL语句
	 * 
	 * @return boolean
	 */
	public boolean executeSQL(String sql)
	{
        setLastError("");
		boolean bRet = true;
        try
        {
            bRet = executeSQLWithThrow(sql);
        }
        catch (Exception e)
        {
            bRet = false;
            System.out.println(e.getMessage());
            setLastError(e.getMessage());
            System.out.println("error:" + sql);
            System.out.println("----------------");
        }
		return bRet;
	}
	
	/**
	 * Errors are printed together with the SQL and kept in lastError; 0 is returned then, the same
	 * as when no key exists.
	 */
	public long executeSQLReturnId(String sql)
    {
	    setLastError("");
        long id = 0;
        try
        {
            id = executeSQLWithThrowReturnId(sql);
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
            setLastError(e.getMessage());
            System.out.println("error:" + sql);
            System.out.println("----------------");
        }
        return id;
    }

	/**
	 * 打开记录集
	 * 
	 * @param sql 待打开的SQL语句
	 */
	public void openRS(String sql)
	{
		// m_RS is cleared first, so a failed query leaves null rather than the earlier result; SQL
		// that returns no rows also leaves null, since getResultSet returns null for it.
		m_RS = null;
		if (executeSQL(sql))
		{
			if (statement != null)
			{
				try
				{
					m_RS = statement.getResultSet();
				}
				catch (Exception e)
				{
					System.out.println(e.getMessage());
				}
			}
		}
	}
	
    /**
     * Unlike openRS, m_RS is not cleared, so when execution throws it still holds the previous
     * result set.
     */
    public void openRSWithThrow(String sql) throws Exception
    {
        executeSQLWithThrow(sql);
        if (statement != null)
        {
            m_RS = statement.getResultSet();
        }
    }

	/**
	 * 获取数据集
	 * 
	 * @param sql :待执行的SQL语句
	 * @return ResultSet
	 */
	public ResultSet getRS(String sql)
	{
		openRS(sql);
		return m_RS;
	}

	public ResultSet getRS()
	{
		return m_RS;
	}

	/**
	 * 获取记录集的元数据
	 * 
	 * @return
	 */
	public ResultSetMetaData getMetaData()
	{
	    return getMetaData(m_RS);
	}
	public static ResultSetMetaData getMetaData(ResultSet rs)
	{
        
		ResultSetMetaData metaData = null;
		if (rs != null)
		{
			try
			{
				metaData = rs.getMetaData();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
        return metaData;
		        
	}

	/**
	 * 获取列数
	 * 
	 * @return int
	 */
	public int getColumnCount()
	{
		int iRet = 0;
		if (getMetaData() != null)
		{
			try
			{
				iRet = getMetaData().getColumnCount();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}

		return iRet;
	}

	/**
	 * 获取列名
	 * 
	 * @param column:索引
	 * @return
	 */
	public String getColumnName(int column)
	{
		String strRet = "";
		if (getMetaData() != null)
		{
			try
			{
				strRet = getMetaData().getColumnName(column);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		return strRet;
	}

	/**
	 * Reads from the current cursor onward, so call it right after openRS to get every row. Each
	 * row becomes a map keyed by column name; columns with the same name keep only the last value.
	 */
	public ArrayList<HashMap<String, String>> getRSData()
	{
		ArrayList<HashMap<String, String>> lstMap = new ArrayList<HashMap<String, String>>();
		getMetaData();
		int iColumnCount = this.getColumnCount();
		while (nextRow())
		{
			HashMap<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < iColumnCount; i++)
			{
				map.put(getColumnName(i + 1), getString(i + 1));
			}
			lstMap.add(map);
		}
		return lstMap;
	}

    /**
     * The result set and the statement are closed here. The caller's connection stays open.
     */
    public static HashMap<String, String> getRowData(Connection conn, String sql)
    {
        HashMap<String,String> map = null;
        Database db = new Database(conn);
        ResultSet rs = db.getRS(sql);
        try
        {
            map = getRowData(rs);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        if (rs != null)
        {
            try
            {
                rs.close();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }
        db.closeConn();
        return map;
    }

	/**
	 * The same as getRowData(String, String).
	 */
	public static HashMap<String, String> getRow(String conn, String sql)
	{
		return getRowData(conn, sql);
	}
    /**
     * Returns an empty map when the query gives no rows or fails, and null only when reading the
     * row throws.
     */
    public static HashMap<String, String> getRowData(String conn, String sql)
    {
        HashMap<String, String> map = null;
        Database db = new Database();
        db.openConn(conn);
        db.openRS(sql);
        try
        {
            map = getRowData(db.getRS());
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        db.closeRS();
        db.closeConn();
        return map;
    }
	/**
	 * Errors from opening the connection or running the query are printed rather than thrown; only
	 * an SQLException from reading the row reaches the caller.
	 */
	public static HashMap<String, String> getRowDataWithThrow(String conn, String sql) throws Exception
    {
        HashMap<String, String> map = null;
        Database db = new Database();
        db.openConn(conn);
        db.openRS(sql);
        map = getRowData(db.getRS());
        db.closeRS();
        db.closeConn();
        return map;
    }

	/**
	 * Runs on this object's connection, opening one lazily, and leaves both connection and result
	 * set open for the caller to close.
	 */
	public HashMap<String, String> getRowData(String sql)
	{
		HashMap<String, String> map = null;
		ResultSet rs = getRS(sql);//use current opened connection object
		try
		{
			map = getRowData(rs);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return map;
	}

	public HashMap<String, String> getRowDataWithThrow(String sql) throws Exception
	{
	    HashMap<String, String> map = null;
	    ResultSet rs = getRS(sql);//use current opened connection object
	    map = getRowData(rs);
	    return map;
	}

	public static String getDbDateTime(String conn)
	{
		String ret = "";
		String sql = "select now()";
		ret = getString(conn, sql);
		return ret;
	}

	/**
	 * Returns the first column of the first row, or "" when there is no row. getDbDateTime uses it
	 * for the database server's current time.
	 */
	public static String getString(String conn, String sql)
	{
		String ret = "";
		Database db = new Database();
		db.openConn(conn);
		db.openRS(sql);
		ResultSet rs = db.getRS();
		if (firstRow(rs))
		{
			ret = getString(rs, 1);
		}
		db.closeRS();
		db.closeConn();
		return ret;
	}

	public static String getString(Connection conn, String sql)
	{
		String ret = "";
		Database db = new Database(conn);
		db.openRS(sql);
		if (db.firstRow())
		{
			ret = db.getString(1);
		}
		db.closeRS();
		db.closeConn();
		return ret;
	}

	public static int getInt(Connection conn, String sql)
	{
		int ret = 0;
		Database db = new Database(conn);
		db.openRS(sql);
		if (db.firstRow())
		{
			ret = db.getInt(1);
		}
		db.closeRS();
		db.closeConn();
		return ret;
	}

	/**
	 * The default applies only when no row comes back; a first row holding NULL gives 0. The
	 * connection named by conn is opened lazily by executeSQL and closed by closeConn.
	 */
	public static int getInt(String conn, String sql, int defaultValueIfNull)
	{
		int ret = defaultValueIfNull;
		Database db = new Database(conn);
		db.openRS(sql);
		if (db.firstRow())
		{
			ret = db.getInt(1);
		}
		db.closeRS();
		db.closeConn();
		return ret;
	}
	
    public static int getInt(Connection conn, String sql, int defaultValueIfNull)
    {
        int ret = defaultValueIfNull;
        Database db = new Database(conn);
        db.openRS(sql);
        if (db.firstRow())
        {
            ret = db.getInt(1);
        }
        db.closeRS();
        db.closeConn();
        return ret;
    }
	
	public static float getFloat(Connection conn, String sql)
	{
		float ret = 0;
		Database db = new Database(conn);
		db.openRS(sql);
		if (db.firstRow())
		{
			ret = db.getFloat(1);
		}
		db.closeRS();
		db.closeConn();
		return ret;
	}

	/**
	 * True when the query returns at least one row; a failed query also gives false.
	 */
	public static boolean exists(Connection conn, String sql)
	{
	    boolean ret = false;
	    Database db = new Database(conn);
	    db.openRS(sql);
        ResultSet rs = db.getRS();
	    if (firstRow(rs))
        {
            ret = true;
        }
        else
        {
            ret = false;
        }
	    db.closeRS();
	    db.closeConn();
	    return ret;
	}

	public static boolean exists(String conn, String sql)
    {
        boolean ret = false;
        Database db = new Database();
        db.openConn(conn);
        db.openRS(sql);
        ResultSet rs = db.getRS();
        if (firstRow(rs))
        {
            ret = true;
        }
        else
        {
            ret = false;
        }
        db.closeRS();
        db.closeConn();
        return ret;
    }

	public static int getInt(String conn, String sql)
	{
		int ret = 0;
		Database db = new Database();
		db.openConn(conn);
		db.openRS(sql);
		ResultSet rs = db.getRS();
		if ((firstRow(rs)))
		{
			ret = getInt(rs, 1);
		}
		db.closeRS();
		db.closeConn();
		return ret;
	}
	public static long getLong(String conn, String sql)
    {
        long ret = 0;
        Database db = new Database();
        db.openConn(conn);
        db.openRS(sql);
        ResultSet rs =db.getRS();
        if ((firstRow(rs)))
        {
            ret = getLong(rs, 1);
        }
        db.closeRS();
        db.closeConn();
        return ret;
    }

	public static boolean getBoolean(String conn, String sql)
	{
	    boolean ret = false;
	    Database db = new Database();
	    db.openConn(conn);
	    db.openRS(sql);
	    ResultSet rs =db.getRS();
	    if ((firstRow(rs)))
	    {
	        ret = getBoolean(rs, 1);
	    }
	    db.closeRS();
	    db.closeConn();
	    return ret;
	}

	public static double getDouble(String conn, String sql)
	{
	    double ret = 0.0;
	    Database db = new Database();
	    db.openConn(conn);
	    db.openRS(sql);
	    ResultSet rs = db.getRS();
	    if ((firstRow(rs)))
	    {
	        ret = getDouble(rs, 1);
	    }
	    db.closeRS();
	    db.closeConn();
	    return ret;
	}

	/**
	 * rs must be non-null and positioned on a row; the cursor is not moved, which suits use inside
	 * forEachRow.
	 */
	public static HashMap<String, String> getCurrRowData(ResultSet rs) throws SQLException
	{
	    //must have a record,
		HashMap<String, String> map = new HashMap<String, String>();
		ResultSetMetaData metaData = getMetaData(rs);
		for (int i = 0; i < metaData.getColumnCount(); i++)
		{
			map.put(metaData.getColumnName(i + 1), getString(rs, i + 1));
		}

		return map;
	}
	/**
	 * Moves the cursor to the first row; a null or empty rs gives an empty map.
	 */
	public static HashMap<String, String> getRowData(ResultSet rs) throws SQLException
	{
		HashMap<String, String> map = new HashMap<String, String>();

		if (rs != null && rs.first())
		{
			ResultSetMetaData metaData = getMetaData(rs);
			for (int i = 0; i < metaData.getColumnCount(); i++)
			{
				map.put(metaData.getColumnName(i + 1), getString(rs, i + 1));
			}
		}
		return map;
	}

	public static ArrayList<HashMap<String, String>> getRows(String conn, String sql)
	{
	    return getRSData(conn, sql);
	}

	public static ArrayList<HashMap<String, String>> getRowsWithThrow(String conn, String sql) throws Exception
    {
        return getRSDataWithThrow(conn, sql);
    }
	public static ArrayList<HashMap<String, String>> getRSData(String conn, String sql)
	{
        ArrayList<HashMap<String, String>> lstMap = new ArrayList<HashMap<String, String>>();
        Database db = new Database(conn,null);
        db.openConn();
        db.openRS(sql);
        lstMap = db.getRSData();
        db.closeRS();
        db.closeConn();
        db = null;
        return lstMap;
	}
	
    public static ArrayList<HashMap<String, String>> getRSDataWithThrow(String conn, String sql) throws Exception
    {
        ArrayList<HashMap<String, String>> lstMap = new ArrayList<HashMap<String, String>>();
        Database db = new Database(conn,null);
        try
        {
            db.openConn();
            db.openRSWithThrow(sql);
            lstMap = db.getRSData();
            db.closeRS();
        }
        finally
        {
            db.closeConn();
        }
        db = null;
        return lstMap;
    }

	public static ArrayList<HashMap<String, String>> getRSData(Connection conn, String sql)
	{
		ArrayList<HashMap<String, String>> lstMap = new ArrayList<HashMap<String, String>>();
		Database db = new Database("",conn);
		//create self default connection but with  the  outerconn will be ignore.
		db.openConn();
		db.openRS(sql);
		lstMap = db.getRSData();
		db.closeRS();
		db.closeConn();
		db = null;
		return lstMap;
	}

	/**
	 * Uses this object's connection and leaves it open; only the result set is closed.
	 */
	public ArrayList<HashMap<String, String>> getRSData(String sql)
	{
		ArrayList<HashMap<String, String>> lstMap = new ArrayList<HashMap<String, String>>();
		openRS(sql);
		lstMap = getRSData();
		closeRS();
		return lstMap;
	}


	/**
	 * Moves the cursor to the last row and returns its number, for example 3 for a three-row
	 * result; an empty result gives 0, and no result set gives -1. Call firstRow afterwards before
	 * reading rows from the start.
	 */
	public int getRowCount()
	{
		int iRet = -1;
		if (m_RS != null)
		{
			try
			{
				m_RS.last();
				iRet = m_RS.getRow();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		return iRet;
	}

	/**
	 * 获取连接字符串
	 * 
	 * @return String
	 */
	public String getConnstr()
	{
		return strConn;
	}

	/**
	 * 设置连接字符串
	 * 
	 * @param strConn: 连接字符串
	 * @return void
	 */
	public void setConnstr(String strConn)
	{
		this.strConn = strConn;
	}

	/**
	 * 获取连接
	 * 
	 * @return Connection
	 */
	public Connection getConn()
	{
		return m_Conn;
	}

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		// A pooled connection still open when the object is collected is closed here; a caller's
		// connection is left alone.
		if (!bOuterConn && m_Conn != null && m_Conn.isClosed() == false)
		{
			m_Conn.close();
			m_Conn = null;
		}
	}

	public void forEachRow(ICallbackMethod method)
	{
		forEachRow(m_RS, method);
	}

	public static void forEachRow(String conn, String sql, ICallbackMethod method)
	{
		Database db = new Database();
		db.openConn(conn);
		db.openRS(sql);
		ResultSet rs = db.getRS();
		forEachRow(rs, method);
		db.closeRS();
		db.closeConn();
	}

	/**
	 * The callback gets the result set on each row in turn; it must return a non-null Boolean, and
	 * false stops the loop early. A null rs runs no callbacks.
	 */
	public static void forEachRow(ResultSet rs, ICallbackMethod method)
	{
		while (nextRow(rs))
		{
			boolean ret = (Boolean)method.execute(rs);

			if (ret == false)
			{
				break;
			}
		}
	}
    /**
     * !!!very important:
     * escape single quote and escape
     * in mysql, unsafe function can not escape the back slash,say:
     * insert into table values("c:\\\\")
     * must escape back slash again.
     * but if this parameter must be wrapped by addslashes, will escape again.
     * so at last must be call safevalue() to change the single quote to istra single quote
     * @param content
     * @return
     */
	public static String formatContentForMysql(String content)
	{
	    // Backslashes are doubled first and quotes escaped second, so the backslash added before
	    // each quote is not doubled again. For example, a'b\c becomes a\'b\\c.
	    String ret = Converter.str2Str(content);
		ret = ret.replaceAll("\\\\", "\\\\\\\\");
		ret = ret.replaceAll("'", "\\\\'");
		return ret;
	}
	
	public static String escape_mysql(String value)
    {
	    String ret = Converter.str2Str(value);
        ret = ret.replaceAll("\\\\", "\\\\\\\\");
        ret = ret.replaceAll("'", "\\\\'");
        return ret;
    }
	
    public static String safeValue(String content)
    {
        String ret = Converter.str2Str(content);
        // Each single quote becomes the typographic quote U+2018, so the text no longer holds a
        // character that can end an SQL string literal.
        return ret.replace("'", "\u2018");
    }

	public static boolean isTorque()
	{
		return isTorque;
	}

	/**
	 * Changes the static flag for all instances, including connections opened later by other
	 * threads.
	 */
	public static void setTorque(boolean isTorque)
	{
		Database.isTorque = isTorque;
	}

}
