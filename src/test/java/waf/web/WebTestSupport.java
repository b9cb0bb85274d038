/*
 * Gives web tests a database and a JSP page context. bindDataSource registers one pooled MariaDB
 * DataSource in a mock JNDI context under JNDI_NAME on its first call, then runs the given SQL
 * statements through WebDB. page wraps a request in a mock page context whose response writes
 * UTF-8.
 */
package waf.web;

import javax.naming.NamingException;

import org.apache.commons.dbcp2.BasicDataSource;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;


/**
 * Binds a MariaDB DataSource under JNDI_NAME, as a servlet container does, and builds mock pages.
 */
@SuppressWarnings("deprecation")
public class WebTestSupport {
	public static final String JNDI_NAME = "java:comp/env/jdbc/waf";
	/**
	 * Later calls skip the binding and only run their SQL.
	 */
	private static boolean bound = false;

	/**
	 * synchronized so two callers cannot both pass the bound check and each build a naming
	 * context.
	 */
	public static synchronized void bindDataSource(String... sqls) throws NamingException {
		if (!bound) {
			BasicDataSource ds = new BasicDataSource();
			// The URL names no database, so statements and bean SQL must qualify tables with their
			// database, as the tests do.
			ds.setUrl("jdbc:mariadb://127.0.0.1:3306/");
			ds.setUsername("root");
			ds.setPassword("");
			SimpleNamingContextBuilder.emptyActivatedContextBuilder().bind(JNDI_NAME, ds);
			bound = true;
		}
		for (String sql : sqls) {
			// A statement WebDB reports as failed stops setup with that statement as the message,
			// and earlier statements stay applied.
			if (!waf.web.db.WebDB.executeSQL(JNDI_NAME, sql)) {
				throw new IllegalStateException(sql);
			}
		}
	}

	public static MockPageContext page(MockHttpServletRequest request) {
		MockHttpServletResponse response = new MockHttpServletResponse();
		response.setCharacterEncoding("UTF-8");
		return new MockPageContext(new MockServletContext(), request, response);
	}
}
