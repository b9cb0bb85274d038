/*
 * Keeps named DBCP data sources in a static map that load fills from XML and getConnection reads.
 * When nothing has loaded yet, the first getConnection loads dbpool.xml from the run directory.
 * loaded becomes true only after a parse succeeds, so a missing or broken file makes every later
 * call try again.
 */
package waf.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.dbcp2.BasicDataSource;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 命名连接池, 由dbpool.xml配置:
 * <dbpool><pool name="mypc" driver="..." url="..." user="..." password=""/></dbpool>
 */
public class DBPool {
	private static Map<String, BasicDataSource> poolMap = new HashMap<String, BasicDataSource>();
	private static boolean loaded = false;

	/**
	 * 读取xml文件中的连接池, 同名的池被替换
	 */
	public static synchronized void load(String xmlPath) {
		try {
			NodeList pools = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new java.io.File(xmlPath)).getElementsByTagName("pool");
			for (int i = 0; i < pools.getLength(); i++) {
				Element pool = (Element) pools.item(i);
				BasicDataSource ds = new BasicDataSource();
				ds.setDriverClassName(pool.getAttribute("driver"));
				ds.setUrl(pool.getAttribute("url"));
				ds.setUsername(pool.getAttribute("user"));
				ds.setPassword(pool.getAttribute("password"));
				// put returns the pool stored earlier under the same name, which is closed once
				// its replacement is in place. A pool with no name attribute is stored under "",
				// because getAttribute returns an empty string for a missing attribute.
				BasicDataSource old = poolMap.put(pool.getAttribute("name"), ds);
				if (old != null) {
					old.close();
				}
			}
			loaded = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从命名连接池取得连接; 未加载过配置时先加载运行目录下的dbpool.xml
	 */
	public static Connection getConnection(String name) throws SQLException {
		if (!loaded) {
			load(waf.system.System.getRunPath(DBPool.class) + "dbpool.xml");
		}
		BasicDataSource ds = poolMap.get(name);
		if (ds == null) {
			// Unknown names fail here instead of returning null; the tests rely on this exception.
			throw new SQLException("unknown pool: " + name);
		}
		return ds.getConnection();
	}
}
