/*
 * Checks WebDB against schema waf_ctl_test through the JNDI data source, then the HTML written by
 * Select and CheckBox. WebDB is tested for a good read, a failing statement, error echo into a
 * response and an unknown data source name. Select and CheckBox are tested both as returned
 * strings and as output printed into a mock page context.
 */
package waf.web.control;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

import waf.web.WebTestSupport;
import waf.web.db.WebDB;

public class WebControlTest {
	@BeforeClass
	public static void setUp() throws Exception {
		WebTestSupport.bindDataSource("drop database if exists waf_ctl_test", "create database waf_ctl_test",
				"create table waf_ctl_test.t1(id int, name varchar(20))", "insert into waf_ctl_test.t1 values(7,'seven')");
	}

	@Test
	public void webDBReadsThroughJndiDataSource() throws Exception {
		WebDB db = new WebDB();
		assertTrue(db.Connect(WebTestSupport.JNDI_NAME));
		assertArrayEquals(new String[] { "7", "seven" }, db.GetRowData("select id,name from waf_ctl_test.t1"));
		// A statement on a missing table yields false rather than an exception.
		assertFalse(db.ExecuteSQL("select * from waf_ctl_test.missing"));
		assertEquals("0", db.Close());

		MockHttpServletResponse response = new MockHttpServletResponse();
		// Given a response, WebDB writes failing SQL into it, HTML-encoded, as the assertion after
		// Close shows.
		WebDB page = new WebDB(response);
		page.Connect(WebTestSupport.JNDI_NAME);
		assertFalse(page.ExecuteSQL("select '<b>' from waf_ctl_test.missing"));
		page.Close();
		assertTrue(response.getContentAsString(), response.getContentAsString().contains("select &#39;&lt;b&gt;&#39; from waf_ctl_test.missing"));

		WebDB unknown = new WebDB();
		// An unknown name leaves no connection, and later statements return false instead of
		// throwing.
		assertFalse(unknown.Connect("java:comp/env/jdbc/none"));
		assertNull(unknown.getConn());
		assertFalse(unknown.ExecuteSQL("select 1"));
	}

	@Test
	public void selectWritesTipSelectedPaddedAndReadOnlyOptions() throws Exception {
		Select select = new Select();
		select.setName("kind");
		select.setList(Arrays.asList("1", "2", "3"));
		select.setTipDisplay("all");
		select.setTipValue("");
		select.setSelectedOption("2");
		// Full length 3 left-pads each value with zeros, so "1" becomes "001". The selected value
		// "2" still matches "002", and the padded "003" matches too.
		select.setFullLength(3);
		String html = select.getHtml();
		assertTrue(html, html.startsWith("<select  style='' name=\"kind\"  id=\"\">\t<option value=\"\">all</option>"));
		assertTrue(html, html.contains("<option value=\"001\" >001</option>"));
		assertTrue(html, html.contains("<option value=\"002\"  selected>002</option>"));
		select.setSelectedOption("003");
		assertTrue(select.getHtml().contains("<option value=\"003\"  selected>003</option>"));
		select.setSelectedOption("2");

		// Read-only mode disables the select and turns every unselected value into an empty
		// optgroup, so only the selected option can be chosen.
		select.setReadOnly(true);
		html = select.getHtml();
		assertTrue(html, html.contains("class=disabled"));
		assertTrue(html, html.contains("<optgroup label='003'> </optgroup>"));
		assertFalse(html, html.contains("<option value=\"003\""));

		MockPageContext page = WebTestSupport.page(new MockHttpServletRequest());
		Select printed = new Select();
		printed.setPageContext(page);
		printed.setList(Arrays.asList("x"));
		printed.setSelectedOption("");
		// PrintHtml writes into the page context's output, and an empty selection marks no option.
		printed.PrintHtml("p");
		assertTrue(((MockHttpServletResponse) page.getResponse()).getContentAsString().contains("<option value=\"x\" >x</option>"));
	}

	@Test
	public void checkBoxTakesRequestValueOrDefault() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setParameter("agree", "on");
		MockPageContext page = WebTestSupport.page(request);
		CheckBox box = new CheckBox("agree", "Agree", page);
		// A request value of "on" checks the box even though the default is false.
		box.setDefault(request, false);
		assertEquals("Agree<input type=checkbox  name=agree checked >", box.getHtml());
		box.printHtml();
		assertTrue(((MockHttpServletResponse) page.getResponse()).getContentAsString().contains("name=agree checked"));

		CheckBox other = new CheckBox("other", "", page);
		// With no parameter the default applies. The explicit "off" below then overrides that
		// default.
		other.setDefault(request, true);
		assertTrue(other.isChecked());
		request.setParameter("other", "off");
		other.setDefault(request, true);
		assertFalse(other.isChecked());
	}
}
