/*
 * Loads option values and labels from a query and hands them to Select to build the list. setConn
 * and setSQL must be called before buildSelect runs.
 */
package waf.web.control;

import java.sql.ResultSet;
import java.util.ArrayList;

import waf.web.db.WebDB;

/**
 * 由SQL填充的下拉框: 第1列为选项值, 第2列为显示值(只有一列时两者相同)
 */
public class RSSelect extends Select {
	protected String strConn = "";
	protected String strSQL = "";

	public void setConn(String strConn) {
		this.strConn = strConn;
	}

	public void setSQL(String strSQL) {
		this.strSQL = strSQL;
	}

	@Override
	protected void buildSelect() throws Exception {
		ArrayList<String> values = new ArrayList<String>();
		ArrayList<String> displays = new ArrayList<String>();
		WebDB webDB = new WebDB(response);
		try {
			webDB.Connect(strConn);
			ResultSet rs = webDB.GetResultSet(strSQL);
			while (rs != null && rs.next()) {
				values.add(rs.getString(1));
				// Only the first two columns are read; the column count is fetched again for every
				// row.
				displays.add(rs.getString(rs.getMetaData().getColumnCount() > 1 ? 2 : 1));
			}
		} finally {
			// Close runs even when the query throws, and the arrays are set only after a full
			// read.
			webDB.Close();
		}
		setValueArray(values.toArray(new String[0]));
		setDisplayArray(displays.toArray(new String[0]));
		// Called last so the parent builds the list from the arrays just loaded.
		super.buildSelect();
	}
}
