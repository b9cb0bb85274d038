/*
 * Checks DataGrid and DataGridPage by rendering HTML from a real database reached through
 * WebTestSupport.JNDI_NAME. The class setup builds schema waf_grid_test once. Each test then wires
 * a fresh grid to mock request, response and page context through grid(), and enables features
 * with the Open* calls before GetHtml, PrintHtml or UpdateData. Request parameters such as
 * waf_view and waf_commit_update3 choose between the list, create form and edit form. All tests
 * share the three rows of t1, so any test that writes to t1 must remove its rows again.
 */
package waf.web.control;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

import waf.web.WebTestSupport;
import waf.web.db.WebDB;

public class DataGridTest {
	/**
	 * Columns come in the same order as the titles and GridFields the tests pass: id, name,
	 * amount, kind.
	 */
	static final String LIST_SQL = "select id,name,amount,kind from waf_grid_test.t1";

	@BeforeClass
	public static void setUp() throws Exception {
		// Dropping the schema first lets reruns start from the same rows. t1 holds amounts 1, 2
		// and 3 with kinds 1, 2 and 1. The last insert relies on MariaDB's seq_1_to_45 sequence
		// table to make rows row1 to row45 for the paging tests.
		WebTestSupport.bindDataSource("drop database if exists waf_grid_test", "create database waf_grid_test",
				"create table waf_grid_test.t1(id int auto_increment primary key, name varchar(20), amount int, kind int)",
				"insert into waf_grid_test.t1(name,amount,kind) values('a',1,1),('b',2,2),('c',3,1)",
				"create table waf_grid_test.kind(id int, title varchar(20))",
				"insert into waf_grid_test.kind values(1,'one'),(2,'two')",
				"create table waf_grid_test.many(id int auto_increment primary key, name varchar(20))",
				"insert into waf_grid_test.many(name) select concat('row', seq) from waf_grid_test.seq_1_to_45");
	}

	/**
	 * The generic return type hands back a DataGridPage as itself, with no cast. The response is
	 * cast to the mock type so tests can read its content and included URLs later.
	 */
	static <T extends DataGrid> T grid(T grid, MockHttpServletRequest request) {
		MockPageContext page = WebTestSupport.page(request);
		grid.setRequest(request);
		grid.setResponse((MockHttpServletResponse) page.getResponse());
		grid.setPageContext(page);
		return grid;
	}

	/**
	 * Amount is summed into the subtotal row. Kind's edit type 2 with a fill query renders as a
	 * select, with kind.id as each option value and title as its text.
	 */
	static ArrayList<GridField> fields() {
		GridField amount = new GridField("Amount");
		amount.setSubTotal(true);
		amount.setValueType(2);
		GridField kind = new GridField("Kind");
		kind.setEditType(2);
		kind.setFillSQL("select id,title from waf_grid_test.kind");
		return new ArrayList<GridField>(Arrays.asList(new GridField("ID"), new GridField("Name"), amount, kind));
	}

	@Test
	public void plainTableHasCellsAndManageLinks() {
		DataGrid grid = grid(new DataGrid(), new MockHttpServletRequest());
		grid.setManage(true);
		String html = grid.GetHtml(new String[] { "ID", "Name", "Amount", "Kind" }, WebTestSupport.JNDI_NAME, LIST_SQL);
		assertTrue(html, html.contains("<td align=center>Name </td>"));
		assertTrue(html, html.contains("<td >b</td>"));
		assertTrue(html, html.contains("<a href=\"?pagecmd=updateshow&id=3\">"));
		assertTrue(html, html.contains("<a href=\"?pagecmd=deletecommit&id=3\""));
		// Five pieces mean four "<tr " openings: one heading row plus the three rows of t1.
		assertEquals(5, html.split("<tr ").length);
	}

	@Test
	public void listViewHasQueryRowSubTotalAndJson() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setParameter("1", "2020-01-01 00:00:00");
		DataGrid grid = grid(new DataGrid(), request);
		grid.OpenSelectFunc(true);
		grid.enableGsonData(true);
		String html = grid.GetHtml(fields(), WebTestSupport.JNDI_NAME, LIST_SQL);
		assertTrue(html, html.contains("<select  style='' name=\"waf_f_t1__kind\"  id=\"\">\t<option value=\"\">全部</option>\t<option value=\"1\" >one</option>\t<option value=\"2\" >two</option></select>"));
		assertTrue(html, html.contains("<input type=text size=19 name=\"1\" value=\"2020-01-01 00:00:00\">"));
		assertTrue(html, html.matches(".*<input type=text size=19 name=\"2\" value=\"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\">.*"));
		assertTrue(html, html.contains("<input type=hidden name=waf_tablename value=\"waf_grid_test.t1\">"));
		// The subtotal cell under Amount is 1 + 2 + 3 = 6.
		assertTrue(html, html.contains("<tr> \t<td></td> \t<td align=center><b>总计</b></td> \t<td align=center></td> \t<td align=center>6</td>"));
		// Every value comes out as a JSON string, keyed by the lower-case column name.
		assertEquals("[{\"id\":\"1\",\"name\":\"a\",\"amount\":\"1\",\"kind\":\"1\"},{\"id\":\"2\",\"name\":\"b\",\"amount\":\"2\",\"kind\":\"2\"},"
				+ "{\"id\":\"3\",\"name\":\"c\",\"amount\":\"3\",\"kind\":\"1\"}]", grid.getJsonData());
		// The list view includes these two pages, in this order.
		assertEquals(Arrays.asList("waf/style1.jsp", "waf/div.jsp"), ((MockHttpServletResponse) grid.getResponse()).getIncludedUrls());
	}

	@Test
	public void createAndEditForms() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// waf_view=create makes GetHtml draw the insert form instead of the list.
		request.setParameter("waf_view", "create");
		DataGrid grid = grid(new DataGrid(), request);
		grid.OpenInsertFunc();
		String html = grid.GetHtml(fields(), WebTestSupport.JNDI_NAME, LIST_SQL);
		assertTrue(html, html.contains("<form action=\"?\" method=post name=frm_insert>"));
		assertTrue(html, html.contains("name='waf_f_t1__name' value=''"));
		assertTrue(html, html.contains("<option value=\"2\" >two</option>"));
		assertTrue(html, html.contains("name=waf_commit_insert2"));

		request = new MockHttpServletRequest();
		// This parameter selects the edit form. The query narrowed to id=2 makes row b its
		// content, and the kind select marks option 2 as selected.
		request.setParameter("waf_commit_update3", "edit");
		grid = grid(new DataGrid(), request);
		grid.OpenUpdateFunc();
		html = grid.GetHtml(fields(), WebTestSupport.JNDI_NAME, LIST_SQL + " where id=2");
		assertTrue(html, html.contains("<form action=\"?\" method=post name=frm_update>"));
		assertTrue(html, html.contains("name='waf_f_t1__name' value='b'"));
		// The hidden old_ field carries the stored value alongside the editable one.
		assertTrue(html, html.contains("<input type=hidden name=old_waf_f_t1__name value=\"b\">"));
		assertTrue(html, html.contains("<option value=\"2\"  selected>two</option>"));
		assertTrue(html, html.contains("name=waf_commit_update2"));
	}

	@Test
	public void editFormsEncodeStoredValues() throws Exception {
		// The stored name is x'"<b>, holding a single quote, a double quote and a tag.
		WebTestSupport.bindDataSource("create table waf_grid_test.quoted(id int, name varchar(20))",
				"insert into waf_grid_test.quoted values(1,'x''\"<b>')");
		ArrayList<GridField> fields = new ArrayList<GridField>(Arrays.asList(new GridField("ID"), new GridField("Name")));
		String sql = "select id,name from waf_grid_test.quoted";
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setParameter("waf_commit_update3", "edit");
		DataGrid grid = grid(new DataGrid(), request);
		grid.OpenUpdateFunc();
		String html = grid.GetHtml(fields, WebTestSupport.JNDI_NAME, sql);
		// Both the editable value and the hidden old value come out with all four characters
		// HTML-encoded.
		assertTrue(html, html.contains("name='waf_f_quoted__name' value='x&#39;&quot;&lt;b&gt;'"));
		assertTrue(html, html.contains("name=old_waf_f_quoted__name value=\"x&#39;&quot;&lt;b&gt;\""));

		request = new MockHttpServletRequest();
		// The waf_view=edit path writes the old field with double-quoted attribute values, and
		// checks the same encoding.
		request.setParameter("waf_view", "edit");
		grid = grid(new DataGrid(), request);
		grid.OpenUpdateFunc();
		html = grid.GetHtml(fields, WebTestSupport.JNDI_NAME, sql);
		assertTrue(html, html.contains("name=\"old_waf_f_quoted__name\" value=\"x&#39;&quot;&lt;b&gt;\""));
	}

	@Test
	public void columnsBeyondFieldListShowAsPlainCells() {
		DataGrid grid = grid(new DataGrid(), new MockHttpServletRequest());
		grid.OpenSelectFunc(false);
		// Only one GridField is given for four columns. The remaining columns still render, with
		// names built from the table and column, and hold their cell text.
		String html = grid.GetHtml(new ArrayList<GridField>(Arrays.asList(new GridField("ID"))), WebTestSupport.JNDI_NAME, LIST_SQL);
		assertTrue(html, html.contains("name='waf_f_t1__name'"));
		assertTrue(html, html.contains(">b</td>") && html.contains(">c</td>"));
	}

	@Test
	public void updateDataRunsOnlyOpenFunctions() {
		DataGrid grid = grid(new DataGrid(), new MockHttpServletRequest());
		grid.setConnstr(WebTestSupport.JNDI_NAME);
		// No function is open yet, so this insert must not reach the table, as the count of 0
		// below shows.
		grid.UpdateData("insert into waf_grid_test.t1(name) values('closed')");
		WebDB db = new WebDB();
		db.Connect(WebTestSupport.JNDI_NAME);
		assertEquals("0", db.GetRowData("select count(*) from waf_grid_test.t1 where name='closed'")[0]);
		grid.OpenInsertFunc();
		// After OpenInsertFunc the same call returns true and the row is written.
		assertTrue(grid.UpdateData("insert into waf_grid_test.t1(name) values('open')"));
		assertEquals("1", db.GetRowData("select count(*) from waf_grid_test.t1 where name='open'")[0]);
		// Removing the row keeps t1 at exactly three rows, which the JSON and subtotal checks
		// depend on, whatever order the tests run in.
		db.ExecuteSQL("delete from waf_grid_test.t1 where name='open'");
		db.Close();
	}

	@Test
	public void pagedGridShowsPageRowsAndMenu() {
		String[] titles = { "ID", "Name" };
		String count = "select count(*) from waf_grid_test.many";
		String list = "select id,name from waf_grid_test.many order by id";
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/many.jsp");
		DataGridPage page1 = grid(new DataGridPage(), request);
		page1.setPageSize(20);
		// With 45 rows and a page size of 20, the page count is ceil(45 / 20) = 3, and page 1
		// shows row1 to row20. The last argument is the query string, empty here.
		String html = page1.GetHtml(titles, WebTestSupport.JNDI_NAME, count, list, "");
		assertTrue(html, html.contains("<td >row1</td>") && html.contains("<td >row20</td>") && !html.contains("<td >row21</td>"));
		// The character class accepts either a bare & or &amp; between page and pagesize. On page
		// 1 the first and previous entries are plain text.
		assertTrue(html, html.matches(".*\\[第一页\\] \\[上一页\\] <a href=\"\\?page=2[&amp;]+pagesize=20&amp;totalrows=45\">\\[下一页\\]</a>.*"));
		assertTrue(html, html.contains("第 1 页") && html.contains("共 3 页, 共 45 条"));

		request = new MockHttpServletRequest("GET", "/app/many.jsp");
		request.setQueryString("page=3");
		DataGridPage page3 = grid(new DataGridPage(), request);
		page3.setPageSize(20);
		// Page 3 starts at row (3 - 1) * 20 + 1 = 41 and ends at the last row, 45.
		html = page3.GetHtml(titles, WebTestSupport.JNDI_NAME, count, list, "page=3");
		assertTrue(html, html.contains("<td >row41</td>") && html.contains("<td >row45</td>") && !html.contains("<td >row40</td>"));
		// On the last page only the previous entry is a link; next and last are plain text.
		assertTrue(html, html.contains("<a href=\"?page=2&amp;pagesize=20&amp;totalrows=45\">[上一页]</a> [下一页] [末一页]"));
		assertTrue(html, html.contains("第 3 页"));
	}

	@Test
	public void pagedGridTakesEmptyPageNumberAsFirstPage() {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/many.jsp");
		// An empty page value must fall back to page 1 rather than fail to parse.
		request.setQueryString("page=");
		DataGridPage grid = grid(new DataGridPage(), request);
		grid.setPageSize(20);
		String html = grid.GetHtml(new String[] { "ID", "Name" }, WebTestSupport.JNDI_NAME, "select count(*) from waf_grid_test.many",
				"select id,name from waf_grid_test.many order by id", "page=");
		assertTrue(html, html.contains("<td >row1</td>") && !html.contains("<td >row21</td>"));
		assertTrue(html, html.contains("<a href=\"?page=2&amp;pagesize=20&amp;totalrows=45\">[下一页]</a>") && html.contains("第 1 页"));
	}

	@Test
	public void pagedGridPrintsIntoPageWithStylePages() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/many.jsp");
		// waf_module must be carried into the create link shown below.
		request.setParameter("waf_module", "m1");
		DataGridPage grid = grid(new DataGridPage(), request);
		grid.setPageSize(20);
		grid.OpenInsertFunc();
		grid.OpenUpdateFunc();
		ArrayList<GridField> fields = new ArrayList<GridField>(Arrays.asList(new GridField("ID"), new GridField("Name")));
		// PrintHtml writes into the response instead of returning a string, so the content is read
		// back from the mock response.
		grid.PrintHtml(null, fields, WebTestSupport.JNDI_NAME, "select count(*) from waf_grid_test.many",
				"select id,name from waf_grid_test.many order by id", "");
		MockHttpServletResponse response = (MockHttpServletResponse) grid.getResponse();
		String html = response.getContentAsString();
		assertTrue(html, html.contains(">row20</td>") && !html.contains(">row21</td>"));
		assertTrue(html, html.contains("共 3 页, 共 45 条"));
		assertTrue(html, html.contains("<a href=\"?waf_view=create&amp;waf_module=m1\">创建</a>"));
		assertTrue(html, html.contains("waf_view=edit\">编辑</a>"));
		// containsAll is used instead of equality because only the presence of the two style pages
		// is checked here.
		assertTrue(response.getIncludedUrls().toString(), response.getIncludedUrls().containsAll(Arrays.asList("waf/style1.jsp", "waf/div.jsp")));
	}
}
