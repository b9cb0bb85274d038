/*
 * Base class for JSP page beans that turn a posted DataGrid form into SQL and drive the grid that
 * renders it. Each constructor takes the request and response from the PageContext and reads four
 * permission flags from the session. OnCommit is the entry point. It asks the subclass for the
 * grid and answers a CSV export request. Otherwise it gathers every "waf_f_" parameter into
 * index-aligned new/old SQLField lists and dispatches, by which submit button is present, to
 * insert, update, delete or select. Select paths only build strListSQL and strCountSQL, which
 * GetDataGrid or PrintDataGrid later hand to the grid; write paths run the statement, add an audit
 * row and redirect.
 */
package waf.web.bean;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

import waf.convert.Converter;
import waf.datatype.DataType;
import waf.db.Database;
import waf.db.SQLField;
import waf.db.SQLFormatter;
import waf.file.IniFileManager;
import waf.web.control.DataGrid;
import waf.web.control.DataGridPage;
import waf.web.control.GridField;

/**
 * Subclasses supply the grid, the login name and the column list; the list query is concatenated
 * in the order select, from, whereJoin, whereAnd, afterWhere.
 */
abstract public class BaseBean {
	protected HttpServletRequest request = null;
	protected HttpServletResponse response = null;
	protected PageContext pageContext = null;

	/**
	 * Set in OnCommit from the page's own SQL and used as the target table of every insert, update
	 * and delete.
	 */
	protected String strTableName = "";
	/**
	 * Empty until an OnCommitSelect variant runs, so rendering the grid before OnCommit passes
	 * empty SQL.
	 */
	protected String strCountSQL = "";
	protected String strListSQL = "";

	/**
	 * Null until the subclass assigns it in setDataGrid() or through the setter; OnCommit
	 * dereferences it right after the CSV branch.
	 */
	protected DataGridPage dataGrid = null;

	protected String strSelect = "";
	protected String strFrom = "";
	/**
	 * The five-argument constructor guarantees a where clause here, so the fragment from
	 * GetSelectSQL can be appended; the two-argument constructor leaves it empty.
	 */
	protected String strWhereJoin = "";
	protected String strWhereAnd = "";
	protected String strAfterWhere = "";

	/**
	 * Must be filled by setLoginName() before any write, because it goes into each audit row.
	 */
	protected String strLoginName = "";

	protected String jsonData = "";

	// 权限标志位
	protected boolean bSelect = false;
	/**
	 * All four flags start false and stay false when their session attribute is absent.
	 */
	protected boolean bInsert = false;
	protected boolean bUpdate = false;
	protected boolean bDelete = false;
	
	public String getJsonData() {
		return jsonData;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}	

	/**
	 * strWhereJoin is trimmed, so it must not be null; an empty or blank value becomes " where 1=1
	 * ".
	 */
	public BaseBean(PageContext pageContext, String strFieldList,
			String strFrom, String strWhereJoin, String strAfterWhere) {
		request = (HttpServletRequest) pageContext.getRequest();
		response = (HttpServletResponse) pageContext.getResponse();
		this.pageContext = pageContext;

		this.strSelect = strFieldList;
		this.strFrom = strFrom;
		this.strWhereJoin = strWhereJoin;
		this.strAfterWhere = strAfterWhere;

		if (this.strWhereJoin.trim().length() == 0) {
			this.strWhereJoin = " where 1=1 ";
		}

		// 取得会话权限值
		Object obj;
		String str;
		// An attribute whose toString() is "1" (any case) sets its flag true, for example a String
		// "1" or an Integer 1; any other present value sets it false.
		HttpSession session = pageContext.getSession();
		obj = session.getAttribute("waf_select");
		str = "";
		if (obj != null) {
			str = obj.toString();
			if (str.equalsIgnoreCase("1")) {
				this.bSelect = true;
			} else {
				this.bSelect = false;
			}
		}

		obj = session.getAttribute("waf_insert");
		str = "";
		if (obj != null) {
			str = obj.toString();
			if (str.equalsIgnoreCase("1")) {
				this.bInsert = true;
			} else {
				this.bInsert = false;
			}
		}

		obj = session.getAttribute("waf_update");
		str = "";
		if (obj != null) {
			str = obj.toString();
			if (str.equalsIgnoreCase("1")) {
				this.bUpdate = true;
			} else {
				this.bUpdate = false;
			}
		}

		obj = session.getAttribute("waf_delete");
		str = "";
		if (obj != null) {
			str = obj.toString();
			if (str.equalsIgnoreCase("1")) {
				this.bDelete = true;
			} else {
				this.bDelete = false;
			}
		}
	}

	/**
	 * Only the select list is set; strFrom, strWhereJoin and strAfterWhere stay empty and get no "
	 * where 1=1 " default, so the subclass must fill them before select SQL is built.
	 */
	public BaseBean(PageContext pageContext, String strFieldList) {
		request = (HttpServletRequest) pageContext.getRequest();
		response = (HttpServletResponse) pageContext.getResponse();
		this.pageContext = pageContext;

		this.strSelect = strFieldList;

		// 取得会话权限值
		Object obj;
		String str;
		HttpSession session = pageContext.getSession();
		obj = session.getAttribute("waf_select");
		str = "";
		if (obj != null) {
			str = obj.toString();
			if (str.equalsIgnoreCase("1")) {
				this.bSelect = true;
			} else {
				this.bSelect = false;
			}
		}

		obj = session.getAttribute("waf_insert");
		str = "";
		if (obj != null) {
			str = obj.toString();
			if (str.equalsIgnoreCase("1")) {
				this.bInsert = true;
			} else {
				this.bInsert = false;
			}
		}

		obj = session.getAttribute("waf_update");
		str = "";
		if (obj != null) {
			str = obj.toString();
			if (str.equalsIgnoreCase("1")) {
				this.bUpdate = true;
			} else {
				this.bUpdate = false;
			}
		}

		obj = session.getAttribute("waf_delete");
		str = "";
		if (obj != null) {
			str = obj.toString();
			if (str.equalsIgnoreCase("1")) {
				this.bDelete = true;
			} else {
				this.bDelete = false;
			}
		}
	}

	abstract protected void setDataGrid();

	abstract protected void setLoginName();

	abstract protected ArrayList<GridField> getFieldList();

	/**
	 * Appends an HTML line break, then print adds a newline.
	 */
	protected void println(String str) {
		this.print(str + "<br>");
	}

	/**
	 * Writes straight to the response writer; an IOException is printed and swallowed, so callers
	 * cannot tell the write failed.
	 */
	protected void print(String str) {
		PrintWriter out = null;
		try {
			out = this.response.getWriter();
			out.println(str);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Emits a script that reloads the enclosing frame's page, for use when this response runs
	 * inside a child frame.
	 */
	public void refreshParent() {
		PrintWriter out = null;
		try {
			out = this.response.getWriter();
			out.println("<script language=javascript>parent.location.reload();</script>");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when the response has already been completed (CSV download, delete, update or
	 * a redirect), telling the JSP not to render the grid; true means carry on rendering.
	 */
	public boolean OnCommit() throws UnsupportedEncodingException {
		setDataGrid();

		// 处理查询/添加/修改/删除按钮
		if (request.getParameter("waf_commit_select") != null) {
		} else if (request.getParameter("waf_commit_insert1") != null) {
		} else if (request.getParameter("waf_commit_update1") != null) {
		} else if (request.getParameter("waf_commit_delete") != null) {
		}

		// 处理导出按钮
		if (request.getParameter("waf_commit_tocvs") != null) {
			// The title and value lists come from hidden form fields the grid filled; the body is
			// written as GBK text with a CSV attachment name.
			response.setContentType("application/x-msdownload;charset=GBK");
			response.setHeader("Content-Disposition", "attachment;filename=data.csv");

			String strTitleList = request.getParameter("waf_cvs_titlelist");
			String strValueList = request.getParameter("waf_cvs_valuelist");

			strTitleList = Converter.str2Str(strTitleList);
			strValueList = Converter.str2Str(strValueList);

			strTitleList = Converter.iso2Gbk(strTitleList);
			strValueList = Converter.iso2Gbk(strValueList);

			// DataGrid以@@@@@结束每一行(隐藏域里放不下换行),这里还原为CSV的换行
			strValueList = strValueList.replace("@@@@@", "\r\n");
			try {
				response.getWriter().print(strTitleList + "\r\n" + strValueList);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Stops before login lookup and field parsing, so no page markup is appended to the
			// download.
			return false;
		}

		// Called only after the export check, so export works without a login name, but every
		// write path below needs it.
		setLoginName();

		boolean bRet = true;
		String strName = "";
		String strNewValue = "";
		String strOldValue = "";
		String strDBFieldName = "";
		boolean bMark = true;

		// Parameter order is whatever the container yields; lstNew and lstOld stay index-aligned
		// because each matching parameter adds one entry to both.
		Enumeration Names = request.getParameterNames();
		ArrayList<SQLField> lstNew = new ArrayList<SQLField>();
		ArrayList<SQLField> lstOld = new ArrayList<SQLField>();

		// 处理各输入框
		while (Names.hasMoreElements()) {
			strName = (String) Names.nextElement();
			// Only names starting with "waf_f_" are fields; replace strips every occurrence, e.g.
			// "waf_f_user__name" becomes "user__name".
			if (strName.indexOf("waf_f_") == 0) {
				strDBFieldName = strName.replace("waf_f_", "");
				strNewValue = Converter.str2Str(request.getParameter(strName));
				strNewValue = this.format(strNewValue);
				// The pre-edit value travels in a parallel field named "old_" plus the same
				// parameter name.
				strOldValue = Converter.str2Str(request.getParameter("old_"
						+ strName));
				strOldValue = this.format(strOldValue);

				/**
				 * 输入框数据类型： 1:字符串;2:数值
				 * */
				int iValueType = DataType.String;
				// 是否启用html编辑的标志
				int iFlag = 0;
				String enableHtmlEditName = "waf_enable_html_"
						+ strDBFieldName;
				iFlag = Converter.str2Int(request.getParameter(enableHtmlEditName), 0);

				// 查询模式
				int iQueryMode = 1;
				// Defaults to 1 and is overridden only when "w_qm_<field>" is reported as an
				// integer by Converter.str2Int.
				String strQueryMode = request.getParameter("w_qm_"
						+ strDBFieldName);
				if (Converter.str2Int(strQueryMode)) {
					iQueryMode = Integer.parseInt(strQueryMode);
				}

				// 设置输入框数据类型
				String strValueTypeEditName = "w_ft_" + strDBFieldName;
				if (Converter
						.str2Int(request.getParameter(strValueTypeEditName))) {
					iValueType = Integer.parseInt(request
							.getParameter(strValueTypeEditName));
				}
				// 根据输入框标志设定是否加单引号标志
				switch (iValueType) {
				case DataType.String:
					bMark = true;
					break;
				case DataType.Number:
					bMark = false;
					break;
				case DataType.Datetime:
					bMark = true;
					break;
				default:
					bMark = true;
					break;
				}

				SQLField sqlField = new SQLField(strDBFieldName, strNewValue,
						iValueType, bMark);
				// Without a valid "w_qm_" parameter the SQLField keeps its own default query mode.
				if (Converter.str2Int(strQueryMode)) {
					sqlField.setQueryMode(iQueryMode);
				}
				lstNew.add(sqlField);
				lstOld.add(new SQLField(strDBFieldName, strOldValue, iValueType, bMark));
			}
		}

		// 处理各命名参数;至此，已取得处理主表用的参数列表：SQLField的列表lstNew

		// 主表取自本页自己的SQL(与DataGrid表单中的waf_tablename同为from后的第一个表), 不取客户端提交的值
		strTableName = SQLFormatter.parseTableName(strSelect + " " + strFrom);
		dataGrid.setTableName(strTableName);

		// 流程转到点
		String view = Converter.str2Str(request.getParameter("waf_view"));
		// Insert is checked first, then update, update3 and delete, so if a form posts several
		// buttons the earliest in this order wins.
		if (request.getParameter("waf_commit_insert1") != null
				|| request.getParameter("waf_commit_insert2") != null) {
			// 添加
			bRet = OnCommitInsert(lstNew);
		} else if (request.getParameter("waf_commit_update1") != null
				|| request.getParameter("waf_commit_update2") != null) {
			// 修改
			bRet = OnCommitUpdate(lstNew, lstOld);
		} else if (request.getParameter("waf_commit_update3") != null) {
			// 按关键字修改，最后再执行一下select就行了
			bRet = OnCommitSelect(lstNew, true);
		} else if (request.getParameter("waf_commit_delete") != null) {
			// 删除
			OnCommitDelete(lstNew);
			// OnCommitDelete has already redirected, so rendering must stop.
			bRet = false;
		} else {
			// The view name is compared ignoring case; create and edit both end in building select
			// SQL.
			if (view.equalsIgnoreCase("create")) {
				// 添加界面
				bRet = OnCreateView(lstNew);
			} else if (view.equalsIgnoreCase("edit")) {
				// 修改界面
				bRet = OnEditView(lstNew);
			} else {
				// 查询
				bRet = OnCommitSelect(lstNew);
			}
		}

		return bRet;
	}

	/**
	 * Re-decodes only when the configured WebServer is "tomcat" (any case) and the string is
	 * non-empty. The bytes are taken as ISO-8859-1 and decoded with DBCharset, or "gbk" when that
	 * setting is empty; null or empty input comes back unchanged. Both settings are read again on
	 * every call.
	 */
	private String format(String str) throws UnsupportedEncodingException {
		String strRet = str;

		String charsetName = IniFileManager.readString("DBCharset");
		String webServer = IniFileManager.readString("WebServer");
		// 根据不同web服务器，自动转换中文编码
		if (webServer != null
				&& webServer.equalsIgnoreCase("tomcat")) {
			if (str != null && str.length() > 0) {
				if (charsetName != null && charsetName.length() > 0) {
					strRet = new String(str.getBytes("iso-8859-1"), charsetName);
				} else {
					strRet = new String(str.getBytes("iso-8859-1"), "gbk");
				}
			}
		}

		return strRet;
	}

	/**
	 * 取得列表多行数据的html内容
	 * 
	 * */
	public String GetDataGrid() {
		// 设置栏目列表
		ArrayList<GridField> lstField = null;
		// Uses strCountSQL and strListSQL from the last select; the raw query string is passed
		// along to the grid.
		lstField = getFieldList();

		// 生成table区
		String strRet = dataGrid.GetHtml(this, lstField, dataGrid.getConnstr(), strCountSQL,
				strListSQL, request.getQueryString());

		System.out.println(strRet);
		return strRet;
	}

	public void PrintDataGrid() {
		// 设置栏目列表
		ArrayList<GridField> lstField = null;
		lstField = getFieldList();

		// Prints directly instead of returning HTML, then copies the grid's JSON into this bean.
		dataGrid.PrintHtml(this, lstField, dataGrid.getConnstr(), strCountSQL, strListSQL, request.getQueryString());
		System.out.println(dataGrid.getJsonData());
		setJsonData(dataGrid.getJsonData());
	}	

	/**
	 * 查询执行完之后，流程转到添加界面
	 * 
	 * @param lst
	 *            :SQL字段队列
	 * @return boolean：是否执行成功
	 */
	protected boolean OnCreateView(ArrayList<SQLField> lst) {
		return this.OnCommitSelect(lst);
	}

	/**
	 * 查询执行完之后，流程转到修改界面
	 * 
	 * @param lst
	 *            :SQL字段队列
	 * @return boolean：是否执行成功
	 */
	protected boolean OnEditView(ArrayList<SQLField> lst) {
		return this.OnCommitSelect(lst, false);
	}

	/**
	 * 查询数据库，并放在dataGrid对应属性中
	 * 
	 * @param lst
	 *            :SQL字段队列
	 * @return boolean：是否执行成功
	 */
	protected boolean OnCommitSelect(ArrayList<SQLField> lst) {
		// The count query drops strSelect and strAfterWhere. With select "select a", from "from
		// t", whereJoin " where 1=1 ", a fragment "and a='x'" and afterWhere "order by a", the
		// list query is "select a from t  where 1=1  and a='x' order by a" and the count is
		// "select count(*) from t  where 1=1  and a='x'".
		strWhereAnd = SQLFormatter.GetSelectSQL(strTableName, lst);

		strListSQL = strSelect + " " + strFrom + " " + strWhereJoin + " "
				+ strWhereAnd + " " + strAfterWhere;
		strCountSQL = "select count(*) " + strFrom + " " + strWhereJoin + " "
				+ strWhereAnd;

		return true;
	}

	/**
	 * 查询数据库，并放在dataGrid对应属性中
	 * 
	 * @param lst
	 *            :SQL字段队列
	 * @return boolean：是否执行成功
	 */
	protected boolean OnCommitSelect(ArrayList<SQLField> lst,
			boolean forUpdateDetailView) {
		// Builds exactly the same strings as the one-argument overload; the flag does not change
		// them.
		strWhereAnd = SQLFormatter.GetSelectSQL(strTableName, lst);

		strListSQL = strSelect + " " + strFrom + " " + strWhereJoin + " "
				+ strWhereAnd + " " + strAfterWhere;
		strCountSQL = "select count(*) " + strFrom + " " + strWhereJoin + " "
				+ strWhereAnd;

		return true;
	}

	/**
	 * 执行添加数据库流程完毕后，流程转到指定界面或列表界面
	 * 
	 * @return boolean：是否执行成功
	 */
	protected boolean Redirect() {
		// Returns false once a redirect is sent, and true only when sendRedirect throws.
		boolean bRet = true;

		String strEditMode = request.getParameter("editmode");

		if (strEditMode == null || strEditMode.length() == 0) {
			strEditMode = "";
		} else {
			strEditMode = "editmode=1";
		}

		String strURL = "";
		try {
			// 根据insert完之后的行为属性，设定流程转向
			if (dataGrid.getAfterInsert().length() > 0) {
				// A configured after-insert page such as "done.jsp" becomes
				// "done.jsp?afterinsert=1".
				strURL = dataGrid.getAfterInsert() + "?afterinsert=1";
				response.sendRedirect(strURL);
			} else {
				// 默认是显示列表界面
				strURL = request.getParameter("referer_page");
				strURL = request.getServletPath();
				strURL = request.getRequestURI();

				// 对多模块的情况进行处理
				strURL = strURL + "?waf_module="
						+ request.getParameter("waf_module");

				response.sendRedirect(strURL);
			}

			bRet = false;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bRet;
	}

	/**
	 * 执行添加数据库流程
	 * 
	 * @param lst
	 *            :SQL字段队列
	 * @return boolean：是否执行成功
	 */
	protected boolean OnCommitInsert(ArrayList<SQLField> lst) {
		boolean bRet = true;

		// The insert runs through the grid, then an audit row records the login name, servlet
		// path, operation name and the statement text.
		String strSQL = SQLFormatter.GetInsertSQL(this.strTableName, lst);
		dataGrid.UpdateData(strSQL);

		String strLogSQL = "";
		// Each value is passed through Database.escape_mysql because the statement text itself
		// contains quotes; now() supplies the timestamp.
		strLogSQL = "insert into sms_conf.log_oplist(loginname,filename,opname,sqlstr,logindate) values('";
		strLogSQL += Database.escape_mysql(strLoginName);
		strLogSQL += "','";
		strLogSQL += Database.escape_mysql(request.getServletPath());
		strLogSQL += "','";
		strLogSQL += "insert";
		strLogSQL += "','";
		strLogSQL += Database.escape_mysql(strSQL);
		strLogSQL += "',now())";
		dataGrid.LogUpdate(strLogSQL);

		// 执行完数据库后，刷新按钮跳转
		bRet = Redirect();

		return bRet;
	}

	/**
	 * 执行添加数据库流程
	 * 
	 * @param lst
	 *            :SQL字段队列
	 * @param redirect
	 *            :标志insert界面提交后是否执行redirect
	 * @return boolean：是否执行成功
	 */
	protected boolean OnCommitInsert(ArrayList<SQLField> lst, boolean redirect) {
		// Same as the one-argument insert, except that when redirect is false it returns true so
		// the page keeps rendering.
		boolean bRet = true;

		String strSQL = SQLFormatter.GetInsertSQL(this.strTableName, lst);

		dataGrid.UpdateData(strSQL);

		String strLogSQL = "";
		strLogSQL = "insert into sms_conf.log_oplist(loginname,filename,opname,sqlstr,logindate) values('";
		strLogSQL += Database.escape_mysql(strLoginName);
		strLogSQL += "','";
		strLogSQL += Database.escape_mysql(request.getServletPath());
		strLogSQL += "','";
		strLogSQL += "insert";
		strLogSQL += "','";
		strLogSQL += Database.escape_mysql(strSQL);
		strLogSQL += "',now())";
		dataGrid.LogUpdate(strLogSQL);

		// 执行完数据库后，刷新按钮跳转
		if (redirect) {
			bRet = Redirect();
		}

		return bRet;
	}

	/**
	 * 执行修改数据库流程
	 * 
	 * @param lstNew
	 *            :新值SQL字段队列
	 * @param lstOld
	 *            :旧值SQL字段队列
	 * @return boolean：是否执行成功
	 */
	protected boolean OnCommitUpdate(ArrayList<SQLField> lstNew,
			ArrayList<SQLField> lstOld) {
		// The statement gets both the new values and the pre-edit values, together with
		// strWhereJoin.
		String strSQL = SQLFormatter.GetUpdateSQL(this.strTableName, lstNew,
				this.strWhereJoin, lstOld);

		dataGrid.UpdateData(strSQL);

		String strLogSQL = "";
		strLogSQL = "insert into sms_conf.log_oplist(loginname,filename,opname,sqlstr,logindate) values('";
		strLogSQL += Database.escape_mysql(strLoginName);
		strLogSQL += "','";
		strLogSQL += Database.escape_mysql(request.getServletPath());
		strLogSQL += "','";
		strLogSQL += "update";
		strLogSQL += "','";
		strLogSQL += Database.escape_mysql(strSQL);
		strLogSQL += "',now())";
		dataGrid.LogUpdate(strLogSQL);

		// 执行完数据库后，刷新按钮跳转
		String strURL = getRefererPage();
		try {
			// 通过客户端跳转刷新界面
			response.sendRedirect(strURL);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 执行删除数据库流程
	 * 
	 * @param lst
	 *            :SQL字段队列
	 */
	protected void OnCommitDelete(ArrayList<SQLField> lst) {
		String strSQL = SQLFormatter.GetDeleteSQL(this.strTableName, lst);

		// The statement is echoed into the response body before the redirect is sent.
		println(Converter.iso2Gbk(strSQL));

		dataGrid.UpdateData(strSQL);

		String strLogSQL = "";
		strLogSQL = "insert into sms_conf.log_oplist(loginname,filename,opname,sqlstr,logindate) values('";
		strLogSQL += Database.escape_mysql(strLoginName);
		strLogSQL += "','";
		strLogSQL += Database.escape_mysql(request.getServletPath());
		strLogSQL += "','";
		strLogSQL += "delete";
		strLogSQL += "','";
		strLogSQL += Database.escape_mysql(strSQL);
		strLogSQL += "',now())";
		dataGrid.LogUpdate(strLogSQL);

		// 执行完数据库后，刷新按钮跳转
		String strURL = getRefererPage();
		try {
			// 通过客户端跳转刷新界面
			response.sendRedirect(strURL);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 表单带回的referer_page(本页的"?查询串", 或本页URI及其"?查询串"); 缺少或指向别处时回到本页
	 */
	private String getRefererPage() {
		// Accepted: a bare "?query", the exact request URI, or the URI followed by "?". For URI
		// "/app/a.jsp", "/app/a.jsp?p=2" and "?p=2" are kept, while "/other.jsp" or a missing
		// value become "/app/a.jsp".
		String strURL = request.getParameter("referer_page");
		String strURI = request.getRequestURI();
		if (strURL == null || !(strURL.startsWith("?") || strURL.equals(strURI) || strURL.startsWith(strURI + "?"))) {
			strURL = strURI;
		}
		return strURL;
	}

	/**
	 * The field is a DataGridPage but is returned as its DataGrid type.
	 */
	public DataGrid getDataGrid() {
		return dataGrid;
	}

	public void setDataGrid(DataGridPage dataGrid) {
		this.dataGrid = dataGrid;
	}

	/**
	 * 根据form的命名规则，取得对应字段的值
	 */
	public String getFormFieldValue(String table, String field) {
		// ("user", "name") reads "waf_f_user__name"; an absent parameter yields null, and on an
		// encoding error the undecoded value is returned.
		String value = "";

		String name = "waf_f_" + table + "__" + field;

		value = this.request.getParameter(name);

		try {
			value = format(value);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return value;
	}
}
