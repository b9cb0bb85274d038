/*
 * Integration tests against a live MySQL database, reached through the waftest pool defined in
 * dbpool-test.xml. setUp recreates waf_db_test with three stock rows, and the read tests assume
 * exactly those rows. Each test that adds stock rows therefore deletes or rolls them back, so the
 * counts hold whatever order JUnit runs the tests in. The tests cover static and instance Database
 * calls, error reporting, connection release on failure, escaping, and site and module settings.
 */
package waf.db;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.dbcp2.BasicDataSource;

import org.junit.BeforeClass;
import org.junit.Test;

import waf.web.control.ConfigModule;
import waf.web.control.ConfigSite;

public class DatabaseTest {
	static final String POOL = "waftest";

	@BeforeClass
	public static void setUp() throws Exception {
		// The pool file comes from the test classpath. Loading it also marks DBPool as loaded, so
		// getConnection will not look for dbpool.xml in the run directory.
		DBPool.load(DatabaseTest.class.getResource("/dbpool-test.xml").getPath());
		// Dropping the database first makes each run start from the same three rows, with ids 1 to
		// 3. The volume 5000000000 is above the int range, so it needs getLong.
		for (String sql : new String[] { "drop database if exists waf_db_test", "create database waf_db_test",
				"create table waf_db_test.stock(id int auto_increment primary key, code varchar(20), price double, active tinyint, volume bigint)",
				"insert into waf_db_test.stock(code,price,active,volume) values('600000',10.5,1,5000000000),('600036',20.25,0,2),('000001',3,1,3)" }) {
			assertTrue(sql, Database.executeSQL(POOL, sql));
		}
	}

	@Test
	public void readsRowsAndScalarsThroughNamedPool() {
		ArrayList<HashMap<String, String>> rows = Database.getRows(POOL, "select code,price from waf_db_test.stock order by id");
		assertEquals(3, rows.size());
		assertEquals("600036", rows.get(1).get("code"));
		// Values come back as strings, so price 20.25 compares as "20.25".
		assertEquals("20.25", rows.get(1).get("price"));
		assertEquals("000001", Database.getRowData(POOL, "select code from waf_db_test.stock where id=3").get("code"));
		// With several rows, getString returns the first column of the first row.
		assertEquals("600000", Database.getString(POOL, "select code from waf_db_test.stock order by id"));
		assertEquals(3, Database.getInt(POOL, "select count(*) from waf_db_test.stock"));
		assertEquals(5000000000L, Database.getLong(POOL, "select volume from waf_db_test.stock where id=1"));
		assertEquals(20.25, Database.getDouble(POOL, "select price from waf_db_test.stock where id=2"), 0.0001);
		assertTrue(Database.getBoolean(POOL, "select active from waf_db_test.stock where id=1"));
		assertTrue(Database.exists(POOL, "select 1 from waf_db_test.stock where code='600036'"));
		assertFalse(Database.exists(POOL, "select 1 from waf_db_test.stock where code='none'"));

		Database db = new Database(POOL);
		db.openConn();
		db.openRS("select * from waf_db_test.stock");
		// getRowCount counts the rows of the result set opened by openRS.
		assertEquals(3, db.getRowCount());
		db.closeConn();
	}

	@Test
	public void executesStatementsAndReportsErrors() {
		// The generated key is returned, so the row can be read back by id.
		long id = Database.executeSQLReturnId(POOL, "insert into waf_db_test.stock(code) values('900001')");
		assertEquals("900001", Database.getString(POOL, "select code from waf_db_test.stock where id=" + id));

		Database.executeBatch(POOL, Arrays.asList("insert into waf_db_test.stock(code) values('b1')",
				"insert into waf_db_test.stock(code) values('b2')"));
		assertEquals(2, Database.getInt(POOL, "select count(*) from waf_db_test.stock where code like 'b%'"));

		Database db = new Database(POOL);
		// A failed statement returns false and keeps the driver message; the next successful call
		// resets the message to "".
		assertFalse(db.executeSQL("select * from waf_db_test.no_such_table"));
		assertTrue(db.getLastError().contains("no_such_table"));
		assertTrue(db.executeSQL("delete from waf_db_test.stock where code like 'b%' or code='900001'"));
		assertEquals("", db.getLastError());
		db.closeConn();
	}

	@Test
	public void eachReturnIdCallRunsItsOwnSql() {
		Database db = new Database(POOL);
		long first = db.executeSQLReturnId("insert into waf_db_test.stock(code) values('r1')");
		long second = db.executeSQLReturnId("insert into waf_db_test.stock(code) values('r2')");
		db.closeConn();
		assertEquals("r2", Database.getString(POOL, "select code from waf_db_test.stock where id=" + second));
		// Consecutive ids, with the second row holding r2, show that each call inserts its own
		// statement rather than repeating an earlier one.
		assertEquals(first + 1, second);
		Database.executeSQL(POOL, "delete from waf_db_test.stock where code like 'r%'");
	}

	@Test
	public void failuresReachTheCaller() throws Exception {
		assertFalse(new Database("no_such_pool").openConn());
		try {
			new Database().openConnWithThrow("no_such_pool");
			fail();
		} catch (SQLException e) {
		}

		try (Connection conn = DBPool.getConnection(POOL)) {
			// The second statement fails, so the whole batch is rolled back: p1 is absent, and
			// auto-commit is back on for the shared connection.
			Database.executeBatch(conn, Arrays.asList("insert into waf_db_test.stock(code) values('p1')",
					"insert into waf_db_test.no_such_table values(1)"));
			assertTrue(conn.getAutoCommit());
			assertEquals(0, Database.getInt(conn, "select count(*) from waf_db_test.stock where code='p1'"));
			Database db = new Database(conn);
			// Committing on a closed connection records an error instead of throwing.
			conn.close();
			db.commit();
			assertNotEquals("", db.getLastError());
		}

		// Reflection reads the active count of the test pool. The count must be unchanged after
		// each throwing call, which shows that the failing paths hand their connections back.
		Field pools = DBPool.class.getDeclaredField("poolMap");
		pools.setAccessible(true);
		BasicDataSource ds = ((Map<String, BasicDataSource>) pools.get(null)).get(POOL);
		int active = ds.getNumActive();
		String bad = "insert into waf_db_test.no_such_table values(1)";
		for (Callable<?> call : Arrays.<Callable<?>>asList(() -> Database.executeSQLWithThrow(POOL, bad),
				() -> Database.getRSDataWithThrow(POOL, bad), () -> {
					Database.executeBatchWithThrow(POOL, Arrays.asList(bad));
					return null;
				})) {
			try {
				call.call();
				fail();
			} catch (SQLException e) {
			}
		}
		assertEquals(active, ds.getNumActive());
	}

	@Test
	public void forEachRowStopsWhenCallbackAnswersFalse() {
		List<String> seen = new ArrayList<String>();
		// Returning false from the callback stops the loop, so the third row is never read.
		Database.forEachRow(POOL, "select code from waf_db_test.stock order by id", param -> {
			String code = Database.getString((ResultSet) param, 1);
			seen.add(code);
			return !code.equals("600036");
		});
		assertEquals(Arrays.asList("600000", "600036"), seen);
	}

	@Test(expected = SQLException.class)
	public void unknownPoolIsRefused() throws SQLException {
		DBPool.getConnection("no_such_pool");
	}

	@Test
	public void escapedTextIsStoredAsTyped() {
		String text = "it's c:\\temp\\";
		// A quote and backslashes survive the round trip through both escape_mysql and
		// formatContentForMysql.
		assertTrue(Database.executeSQL(POOL, "insert into waf_db_test.stock(code) values('" + Database.escape_mysql(text) + "')"));
		assertTrue(Database.executeSQL(POOL, "insert into waf_db_test.stock(code) values('" + Database.formatContentForMysql(text + "2") + "')"));
		assertTrue(Database.exists(POOL, "select 1 from waf_db_test.stock where code='" + Database.escape_mysql(text) + "'"));
		assertEquals(text + "2", Database.getString(POOL, "select code from waf_db_test.stock where code like '%2'"));
		// safeValue swaps the straight quote for a left single quotation mark instead of escaping
		// it.
		assertEquals("it\u2018s", Database.safeValue("it's"));
		// Removes every row added after the three seed rows.
		Database.executeSQL(POOL, "delete from waf_db_test.stock where id>3");
	}

	@Test
	public void readsSiteAndModuleSettings() throws Exception {
		// These tables get no cleanup because setUp drops the whole database on the next run.
		for (String sql : new String[] {
				"create table waf_db_test.waf_conf(login_page varchar(50), login_page_title varchar(50), default_page_before_login varchar(50),"
						+ " default_page_after_login varchar(50), site_name varchar(50), class_package varchar(50), project_module_name varchar(50))",
				"insert into waf_db_test.waf_conf values('login.jsp','Login','index.jsp','main.jsp','Demo','com.demo','demo')",
				"create table waf_db_test.waf_module(code varchar(20), name varchar(50), page_title varchar(50), with_split int, display int, orders int)",
				"insert into waf_db_test.waf_module values('m2','Orders','Order list',1,1,2),('m1','Users','User list',0,1,1),('m3','Hidden','Hidden',0,0,0)" }) {
			assertTrue(sql, Database.executeSQL(POOL, sql));
		}
		try (Connection conn = DBPool.getConnection(POOL)) {
			ConfigSite site = ConfigSite.getConfig(conn, "waf_db_test");
			assertEquals("login.jsp", site.getLoginPage());
			assertEquals("main.jsp", site.getDefaultPageAfterLogin());
			assertEquals("com.demo", site.getClassPackage());
			assertEquals("demo", site.getProjectModuleName());

			ConfigModule module = ConfigModule.getConfig(conn, "waf_db_test", "m2");
			assertEquals("Orders", module.getName());
			assertEquals("Order list", module.getPageTitle());
			// m3, the only row with display 0, gives an object without a code.
			assertNull(ConfigModule.getConfig(conn, "waf_db_test", "m3").getCode());

			// m3 is left out of the list, and m1 comes first even though m2 was inserted first.
			List<ConfigModule> modules = ConfigModule.getModuleList(conn, "waf_db_test");
			assertEquals(2, modules.size());
			assertEquals("m1", modules.get(0).getCode());
			assertFalse(modules.get(0).isWithSplit());
			assertTrue(modules.get(1).isWithSplit());
		}
	}
}
