/*
 * Tests BaseBean's handling of posted forms through ItemBean, a subclass over table
 * waf_bean_test.t1 with a DataGridPage on the test DataSource. Each test rebuilds the schema with
 * three rows (a/xyz/1, b/xy/2, b/q/3) and sets form parameters on a mock POST to /app/items.jsp.
 * It then runs OnCommit and checks the table, the operation log in sms_conf.log_oplist, or the
 * redirect. Field parameters are named waf_f_ plus table and column joined by two underscores,
 * with old_, w_ft_ and w_qm_ companions. The last test calls SQLFormatter directly.
 */
package waf.web.bean;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import javax.servlet.jsp.PageContext;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import waf.db.SQLField;
import waf.db.SQLFormatter;
import waf.web.WebTestSupport;
import waf.web.control.DataGridPage;
import waf.web.control.GridField;
import waf.web.db.WebDB;

public class BaseBeanTest {
	/**
	 * A page bean of the kind a library user writes.
	 */
	static class ItemBean extends BaseBean {
		/**
		 * Passed as the second SetEditFunc flag. When false, an update post leaves the row
		 * unchanged.
		 */
		boolean updateOpen = true;

		ItemBean(PageContext pageContext) {
			// The select, from, where and order clauses are given separately, and the where part
			// is empty.
			super(pageContext, "select id,name,note,amount", "from waf_bean_test.t1", "", "order by id");
		}

		@Override
		protected void setDataGrid() {
			// The same JNDI name serves the grid's data and its operation log.
			DataGridPage grid = new DataGridPage(WebTestSupport.JNDI_NAME);
			grid.setRequest(request);
			grid.setResponse(response);
			grid.setPageContext(pageContext);
			grid.setLogConnstr(WebTestSupport.JNDI_NAME);
			grid.SetEditFunc(true, updateOpen, true, true);
			setDataGrid(grid);
		}

		@Override
		protected void setLoginName() {
			// Log rows are found by this login name, and setUp deletes them before each test.
			strLoginName = "tester";
		}

		@Override
		protected ArrayList<GridField> getFieldList() {
			// One GridField per selected column, in the order of the select.
			return new ArrayList<GridField>(Arrays.asList(new GridField("ID"), new GridField("Name"), new GridField("Note"), new GridField("Amount")));
		}
	}

	MockHttpServletRequest request;

	@Before
	public void setUp() throws Exception {
		// The test database is dropped and recreated every time, so ids restart at 1 to 3 and a
		// new insert gets id 4.
		WebTestSupport.bindDataSource("drop database if exists waf_bean_test", "create database waf_bean_test",
				"create table waf_bean_test.t1(id int auto_increment primary key, name varchar(40), note varchar(40), amount int)",
				"insert into waf_bean_test.t1(name,note,amount) values('a','xyz',1),('b','xy',2),('b','q',3)",
				"create database if not exists sms_conf",
				"create table if not exists sms_conf.log_oplist(loginname varchar(20), filename varchar(100), opname varchar(20), sqlstr text, logindate datetime)",
				"delete from sms_conf.log_oplist where loginname='tester'");
		request = new MockHttpServletRequest("POST", "/app/items.jsp");
		// The servlet path, not the full URI, is what the delete test finds in the log's filename
		// column.
		request.setServletPath("/items.jsp");
		request.setParameter("waf_tablename", "waf_bean_test.t1");
		request.setParameter("waf_module", "m1");
	}

	/**
	 * Each call builds a fresh bean on a new page context and response, so a redirect from an
	 * earlier commit is not seen.
	 */
	ItemBean commit() throws Exception {
		ItemBean bean = new ItemBean(WebTestSupport.page(request));
		bean.OnCommit();
		return bean;
	}

	static String query(String sql) {
		WebDB db = new WebDB();
		db.Connect(WebTestSupport.JNDI_NAME);
		String[] row = db.GetRowData(sql);
		db.Close();
		// Returns the first row joined with '|', or null when the query yields no row.
		return row == null ? null : String.join("|", row);
	}

	@Test
	public void queryPostSelectsMatchingRows() throws Exception {
		request.setParameter("waf_f_t1__name", "b");
		request.setParameter("waf_f_t1__note", "y");
		// w_qm_ 2 on note asks for a substring match, which mode 2 turns into like '%...%' in the
		// last test. Of the three rows only b/xy has name b and a note containing y, so the count
		// is 1.
		request.setParameter("w_qm_t1__note", "2");
		ItemBean bean = commit();
		assertEquals("1", query(bean.strCountSQL));
		String html = bean.GetDataGrid();
		assertTrue(html, html.contains(">xy</td>"));
		assertFalse(html, html.contains(">xyz</td>") || html.contains(">q</td>"));
	}

	@Test
	public void insertStoresValueAsTypedAndRedirects() throws Exception {
		request.setParameter("waf_commit_insert2", "submit");
		// The quote and backslashes must reach the row unchanged, and the logged SQL shows them
		// escaped with backslashes.
		request.setParameter("waf_f_t1__name", "O'Brien c:\\temp\\");
		request.setParameter("waf_f_t1__amount", "5");
		// w_ft_ 2 gives amount type 2, so the logged SQL has 5 unquoted.
		request.setParameter("w_ft_t1__amount", "2");
		ItemBean bean = commit();
		assertEquals("O'Brien c:\\temp\\|5", query("select name,amount from waf_bean_test.t1 where id=4"));
		// After an insert, the redirect is the request URI plus the waf_module parameter.
		assertEquals("/app/items.jsp?waf_module=m1", ((MockHttpServletResponse) bean.response).getRedirectedUrl());
		assertEquals("insert|insert into waf_bean_test.t1(name,amount) values('O\\'Brien c:\\\\temp\\\\',5)",
				query("select opname,sqlstr from sms_conf.log_oplist where loginname='tester'"));
	}

	@Test
	public void postedTableNameDoesNotChooseTable() throws Exception {
		WebTestSupport.bindDataSource("create table waf_bean_test.t2(id int auto_increment primary key, name varchar(40))");
		// The posted waf_tablename names t2, but the row must still go into t1, the table of the
		// bean's own SQL.
		request.setParameter("waf_tablename", "waf_bean_test.t2");
		request.setParameter("waf_commit_insert2", "submit");
		request.setParameter("waf_f_t1__name", "d");
		commit();
		assertEquals("0", query("select count(*) from waf_bean_test.t2"));
		assertEquals("d", query("select name from waf_bean_test.t1 where id=4"));
	}

	@Test
	public void refererPageStaysOnThisPage() throws Exception {
		request.setParameter("waf_f_t1__id", "2");
		request.setParameter("old_waf_f_t1__id", "2");
		for (String commitName : new String[] { "waf_commit_update2", "waf_commit_delete" }) {
			request.setParameter(commitName, "submit");
			// as the grid's edit list and edit form write it
			request.setParameter("referer_page", "/app/items.jsp?waf_module=m1&waf_view=edit");
			// A referer_page on this page is followed as given, while one on another host is
			// replaced by the request URI without its query.
			assertEquals("/app/items.jsp?waf_module=m1&waf_view=edit", ((MockHttpServletResponse) commit().response).getRedirectedUrl());
			request.setParameter("referer_page", "http://other.example/x");
			assertEquals("/app/items.jsp", ((MockHttpServletResponse) commit().response).getRedirectedUrl());
			request.removeParameter(commitName);
		}
	}

	@Test
	public void updateChangesPostedRowUnlessClosed() throws Exception {
		request.setParameter("waf_commit_update2", "submit");
		request.setParameter("referer_page", "?waf_view=edit");
		request.setParameter("waf_f_t1__id", "2");
		request.setParameter("old_waf_f_t1__id", "2");
		request.setParameter("w_ft_t1__id", "2");
		request.setParameter("waf_f_t1__name", "b2");
		request.setParameter("old_waf_f_t1__name", "b");
		ItemBean bean = new ItemBean(WebTestSupport.page(request));
		// With updates closed the row keeps name b. The next commit uses a fresh bean with
		// updateOpen true and changes it.
		bean.updateOpen = false;
		bean.OnCommit();
		assertEquals("b", query("select name from waf_bean_test.t1 where id=2"));

		bean = commit();
		assertEquals("b2", query("select name from waf_bean_test.t1 where id=2"));
		// Row 3 also had name b and stays untouched, so the where clause does not match on the old
		// name alone.
		assertEquals("b", query("select name from waf_bean_test.t1 where id=3"));
		assertEquals("?waf_view=edit", ((MockHttpServletResponse) bean.response).getRedirectedUrl());
	}

	@Test
	public void deleteRemovesRowAndWritesLog() throws Exception {
		request.setParameter("waf_commit_delete", "delete");
		request.setParameter("referer_page", "?waf_view=edit");
		// Only the row with id 1 and note xyz is deleted, leaving two rows.
		request.setParameter("waf_f_t1__id", "1");
		request.setParameter("waf_f_t1__note", "xyz");
		request.setParameter("w_ft_t1__id", "2");
		commit();
		assertEquals("2", query("select count(*) from waf_bean_test.t1"));
		assertNull(query("select id from waf_bean_test.t1 where id=1"));
		// The log records the servlet path and the operation name.
		assertEquals("/items.jsp|delete", query("select filename,opname from sms_conf.log_oplist where loginname='tester'"));
	}

	@Test
	public void csvExportAnswersTitleAndValueLists() throws Exception {
		request.setParameter("waf_commit_tocvs", "tocvs");
		request.setParameter("waf_cvs_titlelist", "\"ID\",\"Name\",");
		// Rows are separated by @@@@@, and the answer puts the title line and each row on its own
		// CRLF-terminated line.
		request.setParameter("waf_cvs_valuelist", "\"1\",\"a\",@@@@@\"2\",\"b\",@@@@@");
		ItemBean bean = new ItemBean(WebTestSupport.page(request));
		// OnCommit returns false once it has written the CSV as an attachment.
		assertFalse(bean.OnCommit());
		MockHttpServletResponse response = (MockHttpServletResponse) bean.response;
		assertEquals("attachment;filename=data.csv", response.getHeader("Content-Disposition"));
		assertEquals("\"ID\",\"Name\",\r\n\"1\",\"a\",\r\n\"2\",\"b\",\r\n", response.getContentAsString());
	}

	@Test
	public void sqlFormatterRules() {
		// The third argument is the field type. Type 1 values are quoted, and type 2 values such
		// as 12 are not, though a non-numeric one like 'n/a' still is.
		SQLField name = new SQLField("t1__name", "it's", 1, true);
		SQLField amount = new SQLField("t1__amount", "12", 2, false);
		// The _lk- and _rk- markers in the name become parentheses in the column, giving count(x).
		SQLField badNumber = new SQLField("t1__count_lk-x_rk-", "n/a", 2, false);
		SQLField nullNote = new SQLField("t1__note", "null", 1, true);
		SQLField other = new SQLField("t2__name", "x", 1, true);
		SQLField empty = new SQLField("t1__code", "", 1, true);
		empty.setQueryMode(2);
		ArrayList<SQLField> fields = new ArrayList<SQLField>(Arrays.asList(name, amount, badNumber, nullNote, other, empty));

		// parseTableName returns the word after FROM and stops before the join.
		assertEquals("test.t1", SQLFormatter.parseTableName("select a,b FROM test.t1 left join t2 on 1=1 where x=1"));
		// An insert keeps "null" as a quoted string and writes an empty value as ''.
		assertEquals("insert into test.t1(name,amount,count(x),note,code) values('it\\'s',12,'n/a','null','')",
				SQLFormatter.GetInsertSQL("test.t1", fields));
		// In delete and update conditions, a "null" value becomes is null. The insert, delete and
		// update strings leave out the t2 field.
		assertEquals("delete from test.t1 where 1=1 and name='it\\'s' and amount=12 and count(x)='n/a' and note is null and code=''",
				SQLFormatter.GetDeleteSQL("test.t1", fields));
		// The update sets every t1 field and appends the conditions from the last list to the
		// given where text.
		assertEquals("update t1 set name='it\\'s',amount=12,count(x)='n/a',note='null',code='' where 1=1 and note is null",
				SQLFormatter.GetUpdateSQL("t1", fields, "where 1=1", new ArrayList<SQLField>(Arrays.asList(nullNote, other))));
		// Query mode 2 turns name into a like '%...%' match. Select conditions are prefixed with
		// their table, t2.name is included, and the empty code field in mode 2 is left out.
		name.setQueryMode(2);
		assertEquals(" and t1.name like '%it\\'s%' and t1.amount=12 and t1.count(x)='n/a' and t1.note is null and t2.name='x'",
				SQLFormatter.GetSelectSQL("t1", fields));
	}
}
