/*
 * Builds an HTML data grid from a SQL query. The markup is either collected in a buffer and
 * returned as a string, or written straight to the JSP output, depending on bGeneralHtml. GetHtml
 * and PrintHtml store the connection and SQL, and Build opens a WebDB connection and passes the
 * result set to the Build overload that writes the page. The request parameter waf_view picks the
 * list, create (insert form) or edit view, and waf_commit_update3 switches to a one-record edit
 * form. GridField entries are matched to result columns by position. Rendering accumulates CSV
 * title/value strings and column totals in fields, which the subtotal row and export toolbar read
 * afterwards; request, response and pageContext must be set before building.
 */
package waf.web.control;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

import waf.convert.Converter;
import waf.db.SQLFormatter;
import waf.file.IniFileManager;
import waf.json.JsonUtil;
import waf.web.db.WebDB;
import waf.web.dispatch.Dispatcher;

public class DataGrid {
	/**
	 * HTML attribute fragments spliced as-is into the table, header row, header cell and
	 * per-row/per-cell tags. The six-argument constructor and the setters replace them.
	 */
	protected String strTableAttr = "align=center width=100% ";
	protected String strHeadTrAttr = "align=center";
	protected String strHeadTdAttr = "align=center";
	protected String strCycTrAttr = "";
	protected String strCycTdAttr = "";
	/**
	 * strConn is used by Build, UpdateData and as the fallback connection for per-field selects;
	 * strLogConn is used only by LogUpdate.
	 */
	protected String strConn = "";
	protected String strLogConn = "";
	protected String strListSQL = "";
	/**
	 * Accumulate CSV-style fields, each quoted and followed by a comma. buildPreviewTr ends every
	 * value row with "@@@@@". Nothing here clears them, so repeated builds on one instance keep
	 * appending.
	 */
	protected String strTitleList = "";
	protected String strValueList = "";
	protected String strAfterInsert = "";

	public static final String strSplitTag1 = "waf_\t";
	public static final String strSplitTag2 = "waf_";

	protected boolean enableExportCSV = false;

	/**
	 * Running sum per result column (zero-based), sized and zeroed at the start of the list Build;
	 * buildPreviewTr adds every cell that parses as a float.
	 */
	protected Float[] fAryTotal = null;
	/**
	 * Cached output: the GetHtml overloads build only while this is null, so a second GetHtml on
	 * the same instance returns the first result until setHtml(null) is called.
	 */
	protected String strHtml = null;
	   
	/**
	 * bManage and its two sub-flags are read only by the String[] Build overload, which uses them
	 * to add edit and delete link columns.
	 */
	protected boolean bManage = false;
	protected boolean bManageUpdate = true;
	protected boolean bManageDelete = true;
	/**
	 * The insert, update and delete flags decide both which forms are rendered and which
	 * statements UpdateData will run. bSelectFunc adds the search row, and bTimeSelectFunc adds
	 * the date pickers to it.
	 */
	protected boolean bInsertFunc = false;
	protected boolean bUpdateFunc = false;
	protected boolean bDeleteFunc = false;
	protected boolean bSelectFunc = false;
	protected boolean bTimeSelectFunc = false; //是否时间查询
	/**
	 * Zero-based column indexes to hide, wrapped in commas, e.g. ",0,3," hides the first and
	 * fourth columns. The test is indexOf(","+i+","), so the string needs a leading and trailing
	 * comma.
	 */
	protected String strHideField = "";

	/**
	 * When true, the list Build serialises the result set with Converter.rs2Json, stores it in
	 * jsonData and embeds it in a hidden textarea named waf_jsondata.
	 */
	protected boolean enableGsonData = false;
	protected String jsonData = "";
	public String getJsonData() {
		return jsonData;
	}
	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}
	public boolean isEnableGsonData() {
		return enableGsonData;
	}
	public void enableGsonData(boolean enableGsonData) {
		this.enableGsonData = enableGsonData;
	}
	public boolean isEnableExportCSV() {
		return enableExportCSV;
	}
	public void setEnableExportCSV(boolean enableExportCSV) {
		this.enableExportCSV = enableExportCSV;
	}
	public boolean isEnableStyle() {
		return enableStyle;
	}
	public void setEnableStyle(boolean enableStyle) {
		this.enableStyle = enableStyle;
	}
	public void setPageSize(int pageSize) {
		this.iPageSize = pageSize;
	}
	public int getPageSize(){
		return iPageSize;
	}
	public boolean isEditMenu() {
		return editMenu;
	}
	public void setEditMenu(boolean editMenu) {
		this.editMenu = editMenu;
	}
	
	/**
	 * Runs the given statement on the log connection and returns ExecuteSQL's result. Unlike
	 * UpdateData, it does not look at the command word.
	 */
	public boolean LogUpdate(String strSQL){
		boolean bRet = true;
		WebDB webDB = new WebDB(response);
		webDB.Connect(this.strLogConn);
		bRet = webDB.ExecuteSQL(strSQL);			
		webDB.Close();	
		
		return bRet;
	}
	/**
	 * Returns true without touching the database when the statement's command is not enabled,
	 * because bRet starts as true and is changed only inside the bValid branch.
	 */
	public boolean UpdateData(String strSQL){
		boolean bRet = true;
		
		boolean bValid = false;
		// trim comes first so the split yields the command word rather than an empty string, e.g.
		// "  UPDATE t SET a=1" gives "UPDATE", which is then compared ignoring case.
		String strCmd = strSQL.trim();
		strCmd = strCmd.split("\\s")[0];
		if(this.bInsertFunc == true && strCmd.equalsIgnoreCase("insert") ){
			bValid = true;
		}
		if(this.bUpdateFunc == true && strCmd.equalsIgnoreCase("update") ){
			bValid = true;
		}
		if(this.bDeleteFunc == true && strCmd.equalsIgnoreCase("delete") ){
			bValid = true;
		}
		
		// A connection is opened only when a permitted insert, update or delete command was
		// recognised.
		if(bValid){
			WebDB webDB = new WebDB(response);
			webDB.Connect(this.strConn);
			bRet = webDB.ExecuteSQL(strSQL);			
			webDB.Close();
		}
		return bRet;
	}
	/**
	 * Sets the four edit flags in one call; bTimeSelectFunc is left as it was.
	 */
	public void SetEditFunc(boolean bInsert, boolean bUpdate, boolean bDelete, boolean bSelect){
		this.bInsertFunc = bInsert;
		this.bUpdateFunc = bUpdate;
		this.bDeleteFunc = bDelete;
		this.bSelectFunc = bSelect;
	}
	/**
	 * Turns on the search row, and the date-range pickers too when bTimeQuery is true.
	 */
	public void OpenSelectFunc(boolean bTimeQuery){
		this.bSelectFunc = true;
		this.bTimeSelectFunc = bTimeQuery;
	}
	public void CloseSelectFunc(){
		this.bSelectFunc = false;
		this.bTimeSelectFunc = false;
	}
	public void OpenInsertFunc(){
		this.bInsertFunc = true;
	}
	public void CloseInsertFunc(){
		this.bInsertFunc = false;
	}
	public void OpenUpdateFunc(){
		this.bUpdateFunc = true;
	}
	public void CloseUpdateFunc(){
		this.bUpdateFunc = false;
	}
	public void OpenDeleteFunc(){
		this.bDeleteFunc = true;
	}
	public void CloseDeleteFunc(){
		this.bDeleteFunc = false;
	}
	/**
	 * Must be supplied through the setters before building. response feeds WebDB and error output,
	 * request supplies every parameter read here, and pageContext receives output when
	 * bGeneralHtml is false.
	 */
	protected HttpServletResponse response = null;
	protected HttpServletRequest  request = null;
	protected PageContext pageContext = null;
	
	/**
	 * Date pickers for the search row: the first two are created lazily on first use, while the
	 * third appears only after setDateSelect3 or initDateSelect3.
	 */
	DateSelect dateSelect1 = null;
	DateSelect dateSelect2 = null;
	DateSelect dateSelect3 = null;
	/**
	 * Captions placed around the date range and the third picker; their getters turn null into "".
	 */
	protected String dateinterPreTitle;
	protected String dateinterSuffTitle;
	protected String dateSelect3PreTitle;
	protected String dateSelect3SuffTitle;
	
	public DataGrid(){
		
	}
	/**
	 * Sets all five attribute fragments and the manage flag; the remaining fields keep their
	 * defaults.
	 */
	public DataGrid(String strTableAttr, String strHeadTrAttr, String strHeadTdAttr,
			String strCycTrAttr, String strCycTdAttr, boolean bManage){
		this.strTableAttr = strTableAttr;
		this.strHeadTrAttr = strHeadTrAttr;
		this.strHeadTdAttr = strHeadTdAttr;
		this.strCycTrAttr = strCycTrAttr;
		this.strCycTdAttr = strCycTdAttr;
		this.bManage = bManage;
	}  
	
	/**
	 * Uses the simple String[] rendering path, where header captions come from the array or, when
	 * it is null, from the metadata. Exceptions are only printed, so the result is null if no
	 * build ever completed.
	 */
	public String GetHtml(String[] strColumnNameArray, String strConn, String strListSQL){
		this.bGeneralHtml = true;
		try {
			this.strConn = strConn;
			this.strListSQL = strListSQL;
			if(this.strHtml == null) {
				Build(strColumnNameArray);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return strHtml;
	}
	/**
	 * Fetches the list SQL's result set and delegates to the String[] renderer. Errors are written
	 * to the response instead of being rethrown, and the finally block closes the connection on
	 * every path.
	 */
	protected void Build(String[] strColumnNameArray) throws Exception{
		WebDB webDB = new WebDB(response);
		try{
			webDB.Connect(this.strConn);
			ResultSet resultSet = webDB.GetResultSet(this.strListSQL);		
			
			Build(strColumnNameArray, resultSet);
			
			resultSet.close();
		}catch(Exception ex){
			try {
				if(this.response != null){
					response.getWriter().print(ex.getMessage());
				}
			} catch (IOException e) {
			}
		}finally{
			webDB.Close();
		}
	}
	
	
	/**
	 * Same flow as the String[] variant but for the GridField renderer; it also prints the stack
	 * trace before writing the message to the response.
	 */
	protected void Build(ArrayList<GridField>lstField) throws Exception{
		WebDB webDB = new WebDB(response);
		try{
			webDB.Connect(this.strConn);
			ResultSet resultSet = webDB.GetResultSet(this.strListSQL);		
			
			Build(lstField, resultSet);
			
			resultSet.close();
		}catch(Exception ex){
			ex.printStackTrace();
			try {
				if(this.response != null){
					response.getWriter().print(ex.getMessage());
				}
			} catch (IOException e) {
			}
		}finally{
			webDB.Close();
		}
	}
	/**
	 * Streams the grid directly through pageContext and ignores the strHtml cache, so every call
	 * rebuilds. The response writer is flushed first so that output already buffered there is sent
	 * ahead of the JSP output.
	 */
	public void PrintHtml(ArrayList<GridField>lstField, String strConn, String strListSQL){
		try{
			response.getWriter().flush();
		}catch(IOException e2){
			e2.printStackTrace();
		}
		this.bGeneralHtml = false;
		try {
			this.strConn = strConn;
			this.strListSQL = strListSQL;
			Build(lstField);
		}catch(Exception e) {
			try{
				if(this.response != null){
					this.response.getWriter().print(e.getMessage());
					// After an error message the writer is closed, which ends the response body.
					this.response.getWriter().close();
				}
			}catch(IOException e2){}
		}
		
	}
	/**
	 * Buffered counterpart of PrintHtml. It builds only when nothing is cached and writes any
	 * exception message to the response.
	 */
	public String GetHtml(ArrayList<GridField>lstField, String strConn, String strListSQL){
		this.bGeneralHtml = true;
		try {
			this.strConn = strConn;
			this.strListSQL = strListSQL;
			if(this.strHtml == null) {
				Build(lstField);
			}
		}catch(Exception e) {
			try{
				if(this.response != null){
					this.response.getWriter().print(e.getMessage());
				}
			}catch(IOException e2){}
		}
		return strHtml;
	}
	
	public static void main(String[] args){
		for(int i=0; i<100; i++){
			
		}
	}
	/**
	 * Main renderer for the GridField path. The create view with insert enabled returns an insert
	 * form. A waf_commit_update3 submission with update enabled returns an edit form. Any other
	 * request gets the table: an optional title, an optional search row, a header, one row per
	 * record, an optional totals row, optional JSON and the toolbar.
	 */
	protected void Build(ArrayList<GridField> lstField, ResultSet resultSet) throws Exception{
		// An empty waf_view value is treated as "list".
		String view = Converter.str2Str(request.getParameter("waf_view"));
		if(view.length()==0){
			view = "list";
		}
		ResultSetMetaData	metaData = resultSet.getMetaData();
		int iColumnCount = metaData.getColumnCount();
		
		// One total slot per result column, so index m here lines up with column m+1 in the
		// metadata.
		fAryTotal = new Float[iColumnCount];
		for(int m=0; m<fAryTotal.length; m++) {
			fAryTotal[m] = 0.0f;
		}
		
		StringBuffer strBuffer = new StringBuffer(2048);
		
		int i = 0;
		boolean bFieldName = false;
		
		// Includes the style JSP matching the style number, e.g. iStyle 1 gives "waf/style1.jsp",
		// plus the div JSP. The relative paths assigned last are the ones passed to the
		// dispatcher.
		if(this.enableStyle) {
			Dispatcher dispatcher = new Dispatcher(request, response);
			
			String strVirDir = request.getContextPath();
			String strStyle = strVirDir + "/waf/style" + getStyle() + ".jsp";
			strStyle = "waf/style" + getStyle() + ".jsp";
			String strDiv = strVirDir + "/waf/div.jsp";
			strDiv = "waf/div.jsp";
			dispatcher.include(strStyle);
			dispatcher.include(strDiv);
		}

		// These two branches replace the whole grid with a single form and return before the table
		// is opened. waf_commit_update3 is the name of the edit button on each preview row in the
		// edit view.
		if(bInsertFunc && view.equalsIgnoreCase("create")){
			buildInsertForm(strBuffer, lstField, resultSet);
			strHtml = strBuffer.toString();
			return;
		}else{
			if(  bUpdateFunc && request.getParameter("waf_commit_update3") != null){
				buildEditForm(strBuffer, lstField, resultSet);
				strHtml = strBuffer.toString();
				return;
			}
		}
		// An optional ConfigModule stored as a request attribute supplies a centred page title.
		ConfigModule configModule = (ConfigModule)request.getAttribute("waf_config_module");
		if(configModule != null){
			 Output(strBuffer, "<center><b>"+configModule.getPageTitle()+"</b></center>");
		}
		Output(strBuffer, "<table "+strTableAttr+" border=\"0\"> ");
		
		// 处理查询list
		if(bSelectFunc) buildSelectTr(strBuffer, lstField, resultSet);
		
		// When insert is enabled, double-clicking the header row calls the page script OnInsert.
		String strInsertEvent = "";
		if(bInsertFunc)
			strInsertEvent = " ondblclick=OnInsert(this) ";
		Output(strBuffer, "	<tr "+strHeadTrAttr+
					"  onmouseover=OnTrMouseOver(this)  onmouseout=OnTrMouseOut(this) "+
					strInsertEvent+" > ");
		
		// If any GridField has a non-empty field name, the header captions come from the GridField
		// names; otherwise they come from the metadata column names.
		for(i = 0; lstField != null && i < lstField.size(); i ++){
			GridField field = lstField.get(i);
			if(field.getFieldName() != null && field.getFieldName().length() > 0){
				bFieldName = true;
				break;
			}
		}
		// Empty cell that lines up with the search-button column in the rows below.
		if(bSelectFunc) Output(strBuffer, "		<td></td>");
		if(bFieldName == false){
			// Columns beyond the GridField list get a plain metadata caption. Listed columns get
			// no header cell when hidden or of edit type 4 (hidden input).
			for(i = 0; i < iColumnCount; i ++){
				if(lstField!=null && i < lstField.size()){
					GridField field = lstField.get(i);
					if(lstField.get(i) == null || lstField.get(i).isShow() ) {
						
					}
					String strCommentTextArea = "";
					String strCommentEvent = "";
					// A field comment, or edit type 3, stores the comment in a hidden textarea,
					// and the header cell shows it via showPreviewTxtMoreInfo on mouse move.
					if(field.getComment().length() > 0 || field.getEditType()==3){
						strCommentTextArea = "<textarea id='temp_0"+i+"' style='display:none'>"+field.getComment()+"</textarea>";
						strCommentEvent = "  onmousemove=\"showPreviewTxtMoreInfo('temp_0"+i+"')\"";
					}
					if(field.isShow() && field.getEditType() != 4){
						Output(strBuffer, "		<td "+strHeadTdAttr+strCommentEvent+"><b>"+metaData.getColumnName(i+1)+"</b>"+strCommentTextArea+"</td>");
						// Each CSV title doubles embedded double quotes, then turns single quotes
						// into double quotes, so the list can sit inside the single-quoted hidden
						// input of the export form.
						this.strTitleList += "\""+metaData.getColumnName(i+1).replace("\"", "\"\"").replace("'", "\"" )+"\",";
					}
				}else{
					Output(strBuffer, "		<td "+strHeadTdAttr+"><b>"+metaData.getColumnName(i+1)+"</b> </td>");
					this.strTitleList += "\""+metaData.getColumnName(i+1).replace("\"", "\"\"").replace("'", "\"" )+"\",";
				}
			}
		}else{
			// Here only the GridField list is walked, so the header cells follow the list rather
			// than the result's column count.
			for(i = 0; lstField!=null && i < lstField.size(); i ++){
				GridField field = lstField.get(i);
				String strFieldName = "";
				strFieldName = field.getFieldName();
				boolean bHiddenEdit = false;
				
				
				if(field.getEditType() == 4 ) bHiddenEdit = true;
				if(field.isShow() == true && bHiddenEdit == false ){
					Output(strBuffer, "		<td id='id_td0"+i+"'  "+(strHeadTdAttr)+" ><b>"+strFieldName+"</b></td>");

					this.strTitleList += "\""+strFieldName.replace("\"", "\"\"").replace("'", "\"")+"\",";
				}
			}
		}
		// waf_view is re-read from the request. The edit view adds two blank header cells above
		// the per-row edit and delete buttons.
		view = Converter.str2Str(request.getParameter("waf_view"));
		if( view.equalsIgnoreCase("edit")){
			Output(strBuffer, "		<td>&nbsp</td>");
			Output(strBuffer, "		<td>&nbsp</td>");
			
		}
				
		Output(strBuffer, "	</tr> ");
		
		// One-based row counter; buildPreviewTr uses it to make element ids and form names.
		int iLine = 0;
		// first() needs a scrollable result set. An empty result writes no data rows and no totals
		// row.
		if(resultSet.first()!=false){					
			do{ 
				iLine ++;
				buildPreviewTr(strBuffer, iLine, lstField, resultSet);
				
				// When edit buttons are enabled, the response buffer is flushed after each row.
				if(this.bDeleteFunc || this.bUpdateFunc){
					response.flushBuffer();
				}
			}while(resultSet.next() != false);

			// Totals row: column 0 carries the label. Another column shows its sum only when its
			// GridField has subtotal on and the sum is non-zero. E.g. 1234.5 is formatted as
			// "1234.50", and cut to "1234" when isSubTotalFloatFormat is false.
			if(this.bSubTotal){
				Output(strBuffer, "	<tr> ");
				// Blank cell matching the search column so the totals line up with the data.
				if(bSelectFunc) Output(strBuffer, "	<td></td> ");
				
				for(int m=0; m<iColumnCount; m++) {
					if(m == 0){
						Output(strBuffer, "	<td align=center><b>总计</b></td> ");
					}else{
						 if(lstField != null && m < lstField.size() && lstField.get(m).isSubTotal() && fAryTotal[m] - 0.0f != 0.0f){
							 String strValue = "";
							 DecimalFormat	fd = new DecimalFormat("0.00");  
							 strValue = fd.format(fAryTotal[m]);
							 if(lstField.get(m).isSubTotalFloatFormat() == false && strValue.indexOf(".") > 0){
								 strValue = strValue.substring(0, strValue.indexOf("."));
							 }
							 Output(strBuffer, "	<td align=center>"+strValue+"</td> ");
						 }else{
							 Output(strBuffer, "	<td align=center></td> ");
						 }
					}
				}
			
				Output(strBuffer, "	</tr> ");
			}
		}
		if(this.isEnableGsonData()){
			String json = Converter.rs2Json(resultSet);
			this.setJsonData(json);
			Output(strBuffer, "<textarea id=waf_jsondata name=waf_jsondata style=display:none>"+json+"</textarea>");
		}
		Output(strBuffer, "</table>");
		// The toolbar sits right-aligned under the table; it is built last because the export form
		// embeds the CSV strings filled while the rows were rendered.
		Output(strBuffer, "<p align=right>"+this.getToolbar()+"</p>");
		strHtml = strBuffer.toString();
	}
	/**
	 * Assembles the toolbar below the grid; it holds only the export part, and subclasses may
	 * override it to add more.
	 */
	protected String getToolbar(){
		String toolbar = "";
		toolbar += getExportToolbar();
		
		return toolbar;
	}
	/**
	 * When enabled, adds a link that submits a hidden form to tocsv.jsp in a new window. The form
	 * posts the accumulated title and value lists in single-quoted attributes.
	 */
	protected String getExportToolbar(){
		String export = "";
		if(this.isEnableExportCSV()){
			export = "&nbsp;&nbsp;";
			export += "<a href=\"javascript:frm_tocvs.submit();\">数据导出</a>";
			export += "<form action=./tocsv.jsp method=post name=frm_tocvs target=_blank>";
			export += "<input type=hidden name=waf_commit_tocvs value=tocvs>";
			export += "<input type=hidden name=waf_cvs_titlelist value='"+this.strTitleList+"'>";
			export += "<input type=hidden name=waf_cvs_valuelist value='"+this.strValueList+"'>";
			export += "</form>";
		}
		return export;
	}
	/**
	 * Escapes the five HTML-special characters for use in attribute values or text, e.g. a<b'c
	 * becomes a&lt;b&#39;c; null is returned as null.
	 */
	private static String attrEncode(String s){
		if(s == null) return null;
		StringBuilder sb = new StringBuilder(s.length());
		for(int k = 0; k < s.length(); k++){
			char c = s.charAt(k);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	/**
	 * Decodes raw column bytes using the DBCharset ini setting, then the session attribute
	 * waf_db_charset, then UTF-8; null bytes give "". Reading the session attribute goes through
	 * request.getSession().
	 */
	private String bin2str(byte[] b) throws UnsupportedEncodingException{
		String strRet = "";
		
		String charsetName = IniFileManager.readString("DBCharset");
		if((charsetName==null || charsetName.length()==0) && this.request.getSession().getAttribute("waf_db_charset") != null){
			charsetName = this.request.getSession().getAttribute("waf_db_charset").toString();
		}
		
		if(b != null){
			if(charsetName != null && charsetName.length() > 0){
				strRet = new String(b, charsetName);
			}else{
				strRet = new String(b, "utf-8");
			}
		}
		return strRet;
	}
	/**
	 * Writes the GET search form frm_query. It carries editmode (default "0"), waf_module and one
	 * input per searchable column. The inputs are named like the edit inputs, so a submitted
	 * search refills them from the request on the next render. Each column also gets hidden w_ft_
	 * (value type) and w_qm_ (query mode) inputs.
	 */
	protected void buildSelectTr(StringBuffer strBuffer, ArrayList<GridField> lstField, ResultSet resultSet) throws Exception{
		ResultSetMetaData	metaData = resultSet.getMetaData();
		int iColumnCount = metaData.getColumnCount();
		
		String strEditEvent = "";
		String strTrDisplayStyle = "";
		
		Output(strBuffer, "		<form action=\"?\" method=get name=frm_query>  ");
		String strEditMode = request.getParameter("editmode");
		if(	 strEditMode == null || strEditMode.length() == 0 )
			strEditMode = "0";
		
		Output(strBuffer, "		<input type=hidden name=\"editmode\" value=\""+attrEncode(strEditMode)+"\">  ");
		Output(strBuffer, "		<input type=hidden name=\"waf_module\" value=\""+attrEncode(request.getParameter("waf_module"))+"\">  ");
		
		// Date-range cell spans the column count plus two, e.g. 5 result columns give colspan 7,
		// covering the search-button columns at both ends.
		if(this.bTimeSelectFunc == true){
			String strDateSelect = "";
			if(this.dateSelect1 == null){
				this.initDateSelect1();
			}
			
			String strDateSelect1 = this.dateSelect1.GetHtml();
			
			if(this.dateSelect2 == null){
				this.initDateSelect2();
			}
			String strDateSelect2 = this.dateSelect2.GetHtml();
			
			String strDateSelect3 = "";
			if(this.dateSelect3 != null){
				strDateSelect3 = this.dateSelect3.GetHtml();
			}
			
			strDateSelect = getDateinterPreTitle()+"&nbsp;"+strDateSelect1 + " ===> " + strDateSelect2+"&nbsp;"+getDateinterSuffTitle()+
							"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+
							getDateSelect3PreTitle()+"&nbsp"+strDateSelect3 + getDateSelect3SuffTitle();
			       

			Output(strBuffer, "			<td "+this.strCycTdAttr+" colspan='"+(iColumnCount+2)+"'> ");
			Output(strBuffer, "			"+strDateSelect);
			Output(strBuffer, "			</td> ");
			Output(strBuffer, "		</tr> ");
			
		}
		
		Output(strBuffer, "		<tr "+this.strCycTrAttr+" id='id_tr_select' style=\"display:'"+strTrDisplayStyle+"';background:#A9B592\" "+strEditEvent+"> ");
		
		if(bSelectFunc) Output(strBuffer, "		<td align=center id=id_waf_commitselect1 style=display:''><input type=submit name=waf_commit_select value='搜' ></td>");
		
		// The table name parsed from the list SQL is posted with the form as waf_tablename.
		String strTableName = SQLFormatter.parseTableName(this.strListSQL);
		
		// Declared once and reassigned per column inside the loop below.
		int iEditType = 3;
		int iEditLength = 15;
		String strEditName = "";
		String strReadOnlyAttr = "";
		String strQueryMode = "1";
		boolean bShowMoreInfo = false;
		boolean bReadOnly = false;
		String strDBFieldName = "";
		
		String strConn;
		
		// Columns are matched to GridFields by index. A listed column with search disabled gets an
		// empty cell, or nothing when it is a hidden type-4 field.
		for(int i = 0; i < iColumnCount; i ++){
			boolean bShow = true;
			GridField field = null;
			if(lstField!=null && i < lstField.size()){
				field = lstField.get(i);
				if(field.isShow() == false ) bShow = false;
				iEditType = field.getEditType();
				if(field.isSelectFunc() == false ) {
					if(iEditType != 4)
						Output(strBuffer, "		<td></td>");
					continue;
				}
			}
			// 字段列表之外的列按缺省字段处理
			if(field == null) field = new GridField("");
			if(bShow){
				strConn = "";
				if(field != null){
					strConn = field.getConnStr();
					iEditType = field.getEditType();
					iEditLength = field.getEditLength();
					bReadOnly = field.isReadOnly();
					bShowMoreInfo = field.isShowMoreInfo();
					strQueryMode = field.getQueryMode() + "";
					strEditName = field.getEditName();
					
					
					// Without an explicit edit name, the input name is "waf_f_" + table + "__" +
					// column, with parentheses replaced. E.g. table t and column count(id) give DB
					// name "t__count_lk-id_rk-" and input "waf_f_t__count_lk-id_rk-".
					if(field.getEditName().length()>0){
						strEditName = field.getEditName();
						strDBFieldName = strEditName;
					}else{
						String strColumnName = metaData.getColumnName(i+1);
						strColumnName = strColumnName.replace("(", "_lk-");
						strColumnName = strColumnName.replace(")", "_rk-");
						
						metaData.getTableName(i+1);
						strEditName = metaData.getTableName(i+1) + "__" + strColumnName;
						strDBFieldName = strEditName;
						strEditName = "waf_f_" + strEditName;
					}
					Output(strBuffer, "			<input type=hidden name=w_ft_"+strDBFieldName+" value=\""+field.getValueType()+"\">");
					field.isAutoCommit();
				}else{
					String strColumnName = metaData.getColumnName(i+1);
					strColumnName = strColumnName.replace("(", "_lk-");
					strColumnName = strColumnName.replace(")", "_rk-");
					strEditName = metaData.getTableName(i+1) + "__" + strColumnName;
					strEditName = "waf_f_" + strEditName;
				}
				Output(strBuffer, "			<input type=hidden name=w_qm_"+strDBFieldName+" value=\""+strQueryMode+"\">");
				// A field without its own connection string uses the grid's connection.
				if(strConn.length() == 0) strConn = this.strConn;
				// The current search value is read back from the request under the same input name
				// and converted with Converter.iso2Gbk.
				String strEditValue = Converter.iso2Gbk(request.getParameter(strEditName));
				String strTdAttr = this.strCycTdAttr;
				strTdAttr = field.getTdAttr();
				if(field.getTdAttr().length() > 0 ){
					strTdAttr = field.getTdAttr();
				}
				
				if(iEditType != 4)
					Output(strBuffer, "		<td "+strTdAttr+">");
				// In the search row every edit type except select (2) and hidden (4) becomes a
				// plain text box, so a textarea field (3) is searched through a single-line input.
				if(iEditType != 4 && iEditType != 2 ){
					iEditType = 1;
				}
				
				String fieldValue = field.getValue();
				if(field.isEnableHtml() && fieldValue.length() > 0){
					fieldValue = Converter.htmlEscape(fieldValue, false);
				}
				switch(iEditType){					
					case 1:
						Output(strBuffer, "			<input "+strReadOnlyAttr+" type=text size='"+iEditLength+"' name='"+strEditName+"' value=\""+attrEncode(strEditValue)+"\">");
						break;
					case 2:
						String strSelectAttr = "";
						if(bShowMoreInfo){
							strSelectAttr = " onmousemove=showSelectMoreInfo(this) ";
						}
						
						// Dropdown filled by the field's fill SQL, with a leading "all" option of
						// empty value. In direct-output mode the select prints itself at once and
						// strSelect stays empty.
						RSSelect select = new RSSelect();
						select.setAttr(strSelectAttr);
						select.setResponse(this.getResponse());
						select.setPageContext(pageContext);
						select.setName(strEditName);
						select.setConn(strConn);
						select.setSQL(field.getFillSQL());
						select.setTipDisplay("全部");
						select.setTipValue("");
						select.setSelectedOption(this.request, "");
						select.setWidth(field.getEditLength()*1);
						String strSelect = "";
						if(bGeneralHtml){
							strSelect = select.getHtml();
						}else{
							select.PrintHtml();
						}
						
						Output(strBuffer, "			"+strSelect);
						break;
					// Type 4 posts the field's preset value as a hidden input, so it constrains
					// the search without being shown.
					case 4:
						Output(strBuffer, "			<input type=hidden name='"+strEditName+"' value='"+fieldValue+"'>");
						break;
					
				}
				if(iEditType != 4)
					Output(strBuffer, field.getSuffixText()+"		</td>");
			}
		}
		// A second submit button closes the row, matching the one at its start.
		if(bSelectFunc) Output(strBuffer, "		<td align=center id=id_waf_commitselect1 style=display:''><input type=submit name=waf_commit_select value='搜' ></td>");
						
		String view = Converter.str2Str(request.getParameter("waf_view"));
		if( view.equalsIgnoreCase("edit")){
			Output(strBuffer, "		<td  style=display:''></td>");
		}
		Output(strBuffer, "		<input type=hidden name=waf_tablename value=\""+strTableName+"\">");
		Output(strBuffer, "		</tr> ");
		Output(strBuffer, "		<tr> ");
		Output(strBuffer, "			<td colspan='"+(iColumnCount+2)+"'>  ");
		Output(strBuffer, "			</td> ");
		Output(strBuffer, "		</tr> ");
		Output(strBuffer, "		</form> ");
	}
	
	
	/**
	 * Single output point: appends to the buffer in buffered mode, or prints a line to the JSP
	 * writer otherwise; every render method writes through it.
	 */
	public void Output(StringBuffer strBuffer, String strLine){
		if(this.bGeneralHtml){
			strBuffer.append(strLine);
		}else{
			println(strLine);
		}
	}
	/**
	 * Needs pageContext; an IOException is printed and otherwise swallowed.
	 */
	public void println(String strLine) {
		try {
			this.pageContext.getOut().println(strLine);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void print(String strLine) {
		try {
			this.pageContext.getOut().print(strLine);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Writes the POST insert form frm_insert as a two-column table, with the caption on the left
	 * and an input on the right. Hidden editmode, waf_module and referer_page (the query string,
	 * decoded from ISO8859-1 bytes as GBK) go along with it. Submission is named
	 * waf_commit_insert2.
	 */
	protected void buildInsertForm(StringBuffer strBuffer, ArrayList<GridField> lstField, ResultSet resultSet) throws Exception{
		if(bInsertFunc == false) return;
		ResultSetMetaData	metaData = resultSet.getMetaData();
		int iColumnCount = metaData.getColumnCount();
		
		String strTrDisplayStyle = "";
		
		String strQueryString = request.getQueryString();
		if( request.getParameter("waf_commit_insert") != null ){
			strTrDisplayStyle = "''";
		}else{
			strTrDisplayStyle = "'none'";
		}
		if(strQueryString != null && strQueryString.indexOf("waf_commit_insert") != -1 ){
			strTrDisplayStyle = "''";
		}else{
			strTrDisplayStyle = "'none'";
		}
		strTrDisplayStyle = "''";
		
		Output(strBuffer, "<table align=center>");
		
		Output(strBuffer, "		<form action=\"?\" method=post name=frm_insert>  ");
		String strEditMode = request.getParameter("editmode");
		if(	 strEditMode == null || strEditMode.length() == 0 )
			strEditMode = "0";
		Output(strBuffer, "		<input type=hidden name=\"editmode\" value=\""+attrEncode(strEditMode)+"\">  ");
		
		Output(strBuffer, "		<input type=hidden name=\"waf_module\" value=\""+attrEncode(request.getParameter("waf_module"))+"\">  ");
		
		
		String strReqURL = "";
		if(request.getQueryString() != null){
			strReqURL += "?" + new String(request.getQueryString().getBytes("ISO8859-1"), "GBK");
		}
		Output(strBuffer, "		<input type=hidden name=\"referer_page\" value=\""+attrEncode(strReqURL)+"\">  ");
		
		String strTableName = SQLFormatter.parseTableName(this.strListSQL);
		
		
		String strFirstEditName = "";
		
		// Listed columns with insert disabled produce no row at all.
		for(int i = 0; i < iColumnCount; i ++){
			boolean bShow = true;
			GridField field = null;
			int iEditType = 3;
			int iEditLength = 15;
			String strEditName = "";
			String strReadOnlyAttr = "";
			boolean bShowMoreInfo = false;
			boolean bReadOnly = false;
			if(lstField!=null && i < lstField.size()){
				field = lstField.get(i);
				if(field.isShow() == false ) bShow = false;
				iEditType = field.getEditType();
				strEditName = field.getFieldName();
				if(field.isInsertFunc() == false  ) continue;
			}
			if(field == null) field = new GridField("");
			Output(strBuffer, "<tr>");
				Output(strBuffer, "<td>");
					
					Output(strBuffer, field.getFieldName());
				Output(strBuffer, "</td>");
				
				Output(strBuffer, "<td>");
			String strConn = "";
			if(field != null){
				strConn = field.getConnStr();
				
				iEditType = field.getEditType();
				iEditLength = field.getEditLength();
				
				// The input width is set to 60 here, whatever the field's own edit length.
				iEditLength = 60;
				
				
				bReadOnly = field.isReadOnly();
				bShowMoreInfo = field.isShowMoreInfo();
				strEditName = field.getEditName();
				String strDBFieldName = "";
				
				if( field.getEditName().length() > 0 ){
					strEditName = field.getEditName();
					strDBFieldName = strEditName;
				}else{
					String strColumnName = metaData.getColumnName(i+1);
					strColumnName = strColumnName.replace("(", "_lk-");
					strColumnName = strColumnName.replace(")", "_rk-");
				
					strEditName = metaData.getTableName(i+1) + "__" + strColumnName;
					
					metaData.getTableName(i+1);
					strDBFieldName = strEditName;
					strEditName = "waf_f_" + strEditName;
				}
				Output(strBuffer, "			<input type=hidden name=w_ft_"+strDBFieldName+" value=\""+field.getValueType()+"\">");
				field.isAutoCommit();
			}else{
				String strColumnName = metaData.getColumnName(i+1);
				strColumnName = strColumnName.replace("(", "_lk-");
				strColumnName = strColumnName.replace(")", "_rk-");
				strEditName = metaData.getTableName(i+1) + "__" + strColumnName;
				strEditName = "waf_f_" + strEditName;
			}
			if(strConn.length() == 0) strConn = this.strConn;
			// The value starts from the same-named request parameter, and the field's preset value
			// takes over when it is non-empty.
			String strEditValue = attrEncode(Converter.iso2Gbk(request.getParameter(strEditName)));
			
			if( field != null && field.getValue().length() > 0){
				strEditValue = field.getValue();
			}
			if(strFirstEditName.length() == 0 && field != null && field.isShow()){
				strFirstEditName = strEditName;
			}
			String strTdAttr = this.strCycTdAttr;
			strTdAttr = field.getTdAttr();
			if(field.getTdAttr().length() > 0 ){
				strTdAttr = field.getTdAttr();
			}
			switch(iEditType){
				case 1:
					
					// A text field with a fill SQL takes its default from the first column of that
					// query's first row, read over a separate connection.
					if( field.getFillSQL().length() > 0 ){
						WebDB db = new WebDB();
						db.Connect(strConn);
						String[] result = db.GetRowData(field.getFillSQL());
						if(result != null && result.length > 0){
							strEditValue = result[0];
						}
						db.Close();
					}
					Output(strBuffer, "			<input "+strReadOnlyAttr+" type=text size='"+iEditLength+"' name='"+strEditName+"' value='"+strEditValue+"' "+field.getEditAttr()+">");
					break;
				case 2:
					String strSelectAttr = field.getEditAttr();
					if(bShowMoreInfo){
						strSelectAttr += " onmousemove=showSelectMoreInfo(this) ";
					}
					
					RSSelect select = new RSSelect();
					select.setAttr(strSelectAttr);
					select.setResponse(this.getResponse());
					select.setPageContext(pageContext);
					select.setName(strEditName);
					select.setConn(strConn);
					select.setSQL(field.getFillSQL());
					select.setSelectedOption(this.request, field.getValue());
					String strSelect = "";
					if(bGeneralHtml){
						strSelect = select.getHtml();
					}else{
						select.PrintHtml();
					}
					
					Output(strBuffer, "			"+strSelect);
					
					break;
				case 3:
					String strTextAreaAttr = field.getEditAttr();
					Output(strBuffer, "			<textarea "+strReadOnlyAttr+" id='id_area_0_"+i+"' rows=8 cols='"+iEditLength+"' name='"+strEditName+"' "+strTextAreaAttr+" >"+strEditValue+"</textarea>");
					break;
				case 4:
					Output(strBuffer, "			<input type=hidden name='"+strEditName+"' value='"+strEditValue+"'>");
					break;
			}
			// Hidden flags keyed by the input name tell the receiving page to treat the value as
			// HTML or formatted JSON.
			if(field.isEnableHtml()){
				Output(strBuffer, "			<input type=hidden name=\"waf_enable_html_"+strEditName+"\" value=1>");
			}
			if(field.isEnableFormatJson()){
				Output(strBuffer, "			<input type=hidden name=\"waf_enable_format_json_"+strEditName+"\" value=1>");
			}
			Output(strBuffer, "</td>");
		Output(strBuffer, "</tr>");
		}
		if(bUpdateFunc == false){
		}
				
		
		Output(strBuffer, "		<input type=hidden name=waf_tablename value=\""+strTableName+"\">");
		Output(strBuffer, "		<tr><td></td><td><center><input type=submit name=waf_commit_insert2 value='提交' ></center></td></tr>");
		Output(strBuffer, "		</table> ");
		Output(strBuffer, "		</form> ");

		String commit = request.getParameter("waf_commit_insert");
	}
	
	/**
	 * Renders the first record of the result set as the POST update form frm_update, submitted as
	 * waf_commit_update2. Listed columns with update disabled are skipped. Each shown field also
	 * carries an old_ hidden input with its original value. An empty result set prints an error
	 * line instead.
	 */
	protected void buildEditForm(StringBuffer strBuffer, ArrayList<GridField> lstField, ResultSet resultSet) throws Exception{
		if(bUpdateFunc == false) return;
		ResultSetMetaData	metaData = resultSet.getMetaData();
		// first() positions the cursor on the record whose values fill the form.
		if(resultSet.first()==false){
			Output(strBuffer, "发生错误，请联系技术支持");
			return;
		}
		int iColumnCount = metaData.getColumnCount();
		
		String strTrDisplayStyle = "";
		
		String strQueryString = request.getQueryString();
		if( request.getParameter("waf_commit_insert") != null ){
			strTrDisplayStyle = "''";
		}else{
			strTrDisplayStyle = "'none'";
		}
		if(strQueryString != null && strQueryString.indexOf("waf_commit_insert") != -1 ){
			strTrDisplayStyle = "''";
		}else{
			strTrDisplayStyle = "'none'";
		}
		strTrDisplayStyle = "''";
		
		Output(strBuffer, "<table align=center>");
		
		Output(strBuffer, "		<form action=\"?\" method=post name=frm_update>  ");
		Output(strBuffer, "		<input type=hidden name=\"waf_module\" value=\""+attrEncode(request.getParameter("waf_module"))+"\">  ");
		String strEditMode = request.getParameter("editmode");
		if(	 strEditMode == null || strEditMode.length() == 0 )
			strEditMode = "0";
		Output(strBuffer, "		<input type=hidden name=\"editmode\" value=\""+attrEncode(strEditMode)+"\">  ");
		
		String strReqURL = "";
		if(request.getQueryString() != null){
			strReqURL += "?" + new String(request.getQueryString().getBytes("ISO8859-1"), "GBK");
		}
		// referer_page is passed through from the submitting preview-row form, which set it to the
		// list page's URL.
		String referer = request.getParameter("referer_page");
		Output(strBuffer, "		<input type=hidden name=\"referer_page\" value=\""+attrEncode(referer)+"\">  ");
		
		String strTableName = SQLFormatter.parseTableName(this.strListSQL);
		
		
		String strFirstEditName = "";
		
		for(int i = 0; i < iColumnCount; i ++){
			boolean bShow = true;
			GridField field = null;
			int iEditType = 3;
			int iEditLength = 15;
			String strEditName = "";
			String strReadOnlyAttr = "";
			String enabled = "enabled";
			boolean bShowMoreInfo = false;
			boolean bReadOnly = false;
			if(lstField!=null && i < lstField.size()){
				field = lstField.get(i);
				if(field.isUpdateFunc() == false  ) continue;
				if(field.isShow() == false ) bShow = false;
				iEditType = field.getEditType();
				strEditName = field.getFieldName();
				if(field.isInsertFunc() == false  ){
				}
			}
			if(field == null) field = new GridField("");
			Output(strBuffer, "<tr>");
				Output(strBuffer, "<td>");
					if(iEditType != 4)
						Output(strBuffer, field.getFieldName());
				Output(strBuffer, "</td>");
				
				Output(strBuffer, "<td>");
			String strConn = "";
			String strDBFieldName = "";
			if(field != null){
				if(iEditType == 2){
					field.isUpdateFunc();
				}
				
				strConn = field.getConnStr();
				
				iEditType = field.getEditType();
				iEditLength = field.getEditLength();
				
				// The input width is set to 80 here, whatever the field's edit length.
				iEditLength = 80;
				
				
				bReadOnly = field.isReadOnly();
				bShowMoreInfo = field.isShowMoreInfo();
				strEditName = field.getEditName();
				
				// Fields marked read-only get the readonly attribute.
				if( bReadOnly || field.isUpdateFunc()==false ){
					strReadOnlyAttr = "readonly";
				}else{
					strReadOnlyAttr = "";
				}
				
				if( field.getEditName().length() > 0 ){
					strEditName = field.getEditName();
					strDBFieldName = strEditName;
				}else{
					String strColumnName = metaData.getColumnName(i+1);
					strColumnName = strColumnName.replace("(", "_lk-");
					strColumnName = strColumnName.replace(")", "_rk-");
				
					strEditName = metaData.getTableName(i+1) + "__" + strColumnName;
					
					metaData.getTableName(i+1);
					strDBFieldName = strEditName;
					strEditName = "waf_f_" + strEditName;
				}
				Output(strBuffer, "			<input type=hidden name=w_ft_"+strDBFieldName+" value=\""+field.getValueType()+"\">");
				if(field.isEnableHtml()){
					Output(strBuffer, "			<input type=hidden name=\"waf_enable_html_"+strDBFieldName+"\" value=1>");
				}
				if(field.isEnableFormatJson()){
					Output(strBuffer, "			<input type=hidden name=\"waf_enable_format_json_"+strDBFieldName+"\" value=1>");
				}
				field.isAutoCommit();
			}else{
				String strColumnName = metaData.getColumnName(i+1);
				strColumnName = strColumnName.replace("(", "_lk-");
				strColumnName = strColumnName.replace(")", "_rk-");
				strEditName = metaData.getTableName(i+1) + "__" + strColumnName;
				strEditName = "waf_f_" + strEditName;
			}
			if(strConn.length() == 0) strConn = this.strConn;
			String strEditValue = Converter.iso2Gbk(request.getParameter(strEditName));
			// The database value replaces whatever came in the request, so the form shows the
			// stored record.
			strEditValue = resultSet.getString(i+1);
			
			String oldValue = strEditValue;
			
			String enableHtmlEditName = "waf_enable_html_"+strDBFieldName;
			String enableJsonFormatEditName = "waf_enable_format_json_"+strDBFieldName;
			// The HTML and JSON flags are read from the request, i.e. from the hidden waf_enable_*
			// inputs posted by the preview row, not from the GridField. A posted 1 selects
			// htmlEscape instead of attrEncode.
			int enableHtml = Converter.str2Int(request.getParameter(enableHtmlEditName), 0);
			int enableJsonFormat = Converter.str2Int(request.getParameter(enableJsonFormatEditName), 0);
			if(enableHtml == 1){
				oldValue = Converter.htmlEscape(oldValue, false);
			}
			if( field != null && field.getValue().length() > 0){
			}
			if(strEditName.equalsIgnoreCase("waf_f_tbl_source_info__update_time")){
				int i1 = 0;
			}
			// A non-empty edit-form value on the field overrides the stored value shown in the
			// input; old_ still carries the database value.
			if( field.getEditFormValue().length() > 0){
				strEditValue = field.getEditFormValue();
			}
			if(strFirstEditName.length() == 0 && field != null && field.isShow()){
				strFirstEditName = strEditName;
			}
			String strTdAttr = this.strCycTdAttr;
			strTdAttr = field.getTdAttr();
			if(field.getTdAttr().length() > 0 ){
				strTdAttr = field.getTdAttr();
			}
			switch(iEditType){
				case 1:
					if(enableHtml == 1){
						strEditValue = Converter.htmlEscape(strEditValue, false);
					}else{
						strEditValue = attrEncode(strEditValue);
					}
					Output(strBuffer, "			<input "+strReadOnlyAttr+" type=text size='"+iEditLength+"' name='"+strEditName+"' value='"+strEditValue+"' "+field.getEditAttr()+">");
					
					// With JSON formatting on, a formatted, escaped copy of the original value is
					// shown under the input for reading.
					if(enableJsonFormat == 1){
						Output(strBuffer, "			<br>"+Converter.htmlView(enableHtml == 1 ? JsonUtil.format(oldValue) : attrEncode(JsonUtil.format(oldValue)))+"");
					}
					break;
				case 2:
					if(field.isUpdateFunc()){
						String strSelectAttr = field.getEditAttr();
						if(bShowMoreInfo){
							strSelectAttr += " onmousemove=showSelectMoreInfo(this) ";
						}
						
						
						RSSelect select = new RSSelect();
						select.setReadOnly(field.isReadOnly());
						select.setAttr(strSelectAttr);
						select.setResponse(this.getResponse());
						select.setPageContext(pageContext);
						select.setName(strEditName);
						select.setConn(strConn);
						select.setSQL(field.getFillSQL());
						select.setSelectedOption(this.request, strEditValue);
						String strSelect = "";
						if(bGeneralHtml){
							strSelect = select.getHtml();
						}else{
							select.PrintHtml();
						}
						
						Output(strBuffer, "			"+strSelect);
					}
					
					break;
				case 3:
					String strTextAreaAttr = field.getEditAttr();
					if(enableHtml == 1){
						strEditValue = Converter.htmlEscape(strEditValue, false);
					}else{
						strEditValue = attrEncode(strEditValue);
					}
					Output(strBuffer, "			<textarea "+strReadOnlyAttr+" id='id_area_0_"+i+"' rows=8 cols='"+iEditLength+"' name='"+strEditName+"' "+strTextAreaAttr+" >"+strEditValue+"</textarea>");
					
					if(enableJsonFormat == 1){
						Output(strBuffer, "			<br>"+Converter.htmlView(enableHtml == 1 ? JsonUtil.format(oldValue) : attrEncode(JsonUtil.format(oldValue)))+"");
					}
					break;
				case 4:
					Output(strBuffer, "			<input type=hidden name='"+strEditName+"' value='"+attrEncode(strEditValue)+"'>");
					break;
			}

			// The pre-edit value is posted as old_<name>, escaped the same way as the visible
			// value.
			Output(strBuffer, "			<input type=hidden name=old_"+strEditName+" value=\""+(enableHtml == 1 ? oldValue : attrEncode(oldValue))+"\">");
			Output(strBuffer, "</td>");
		Output(strBuffer, "</tr>");
		}
		if(bUpdateFunc == false){
		}
				
		
		Output(strBuffer, "		<input type=hidden name=waf_tablename value=\""+strTableName+"\">");
		Output(strBuffer, "		<tr><td></td><td><center><input type=submit name=waf_commit_update2 value='提交' ></center></td></tr>");
		Output(strBuffer, "		</table> ");
		Output(strBuffer, "		</form> ");

	}
	
	/**
	 * Simple renderer for the String[] path. Captions come from the array or the metadata. Each
	 * value is re-decoded from ISO-8859-1 bytes as GBK, and the optional edit/delete link columns
	 * use the first column as the record id.
	 */
	protected void Build(String[] strColumnNameArray, ResultSet resultSet) throws Exception{
		int	i = 0;
		ResultSetMetaData	metaData = resultSet.getMetaData();
		int iColumnCount = metaData.getColumnCount();
		
		StringBuffer strBuffer = new StringBuffer(512);
		
		Output(strBuffer, "<table "+strTableAttr+" border=\"0\"> ");
		Output(strBuffer, "	<tr "+strHeadTrAttr+"> ");
		
		if(strColumnNameArray != null){
			for(i = 0; i < strColumnNameArray.length; i ++){
				// strHideField indexes apply to both the header and the data cells, so hiding
				// column i removes it from both.
				if(this.strHideField.indexOf(","+i+",") == -1)
					Output(strBuffer, "		<td "+strHeadTdAttr+">"+strColumnNameArray[i]+" </td>");
			}
		}else{
			for(i = 0; i < iColumnCount; i ++){
				if(this.strHideField.indexOf(","+i+",") == -1){
					String strColumnName = metaData.getColumnName(i+1);
					strColumnName = strColumnName.replace("(", "_lk-");
					strColumnName = strColumnName.replace(")", "_rk-");
					
					Output(strBuffer, "		<td "+strHeadTdAttr+">"+metaData.getColumnName(i+1)+" </td>");
				}
			}
		}
		
		if(bManage && bManageUpdate)
			Output(strBuffer, "		<td>修改</td>");
		if(bManage && bManageDelete)
			Output(strBuffer, "		<td>删除</td>");
		Output(strBuffer, "	</tr> ");
		
		if(resultSet.first()==false){
			
		}else{
			do{
				Output(strBuffer, "	<tr "+strCycTrAttr+"> ");
				for(i = 0; i < iColumnCount; i ++){
					if(this.strHideField.indexOf(","+i+",") == -1){
						String strRet = resultSet.getString(i+1);
						// Only non-null values are re-decoded; a SQL NULL is concatenated as the
						// text "null".
						if(strRet != null)
							strRet = new String(strRet.getBytes("ISO-8859-1"),"GBK");
						Output(strBuffer, "		<td "+strCycTdAttr+">"+strRet+"</td>");
					}
				}
				if(bManage && bManageUpdate)
					Output(strBuffer, "		<td "+strCycTdAttr+"> <a href=\"?pagecmd=updateshow&id="+resultSet.getString(1)+"\">修改</a> </td>");
				if(bManage && bManageDelete)
					Output(strBuffer, "		<td "+strCycTdAttr+"> <a href=\"?pagecmd=deletecommit&id="+resultSet.getString(1)+"\" onClick=\"return window.confirm('确认要删除ID为 "+resultSet.getString(1)+" 的记录吗?');\" >删除</a> </td>");
				Output(strBuffer, "	</tr> ");
				
			}while(resultSet.next() != false);
		}
		
		Output(strBuffer, "</table>");
		
		strHtml = strBuffer.toString();
	}

	public boolean isManage() {
		return bManage;
	}

	public void setManage(boolean manage) {
		this.bManage = manage;
	}

	public String getCycTdAttr() {
		return strCycTdAttr;
	}

	public void setCycTdAttr(String strCycTdAttr) {
		this.strCycTdAttr = strCycTdAttr;
	}

	public String getCycTrAttr() {
		return strCycTrAttr;
	}

	public void setCycTrAttr(String strCycTrAttr) {
		this.strCycTrAttr = strCycTrAttr;
	}

	public String getHeadTdAttr() {
		return strHeadTdAttr;
	}

	public void setHeadTdAttr(String strHeadTdAttr) {
		this.strHeadTdAttr = strHeadTdAttr;
	}

	public String getHeadTrAttr() {
		return strHeadTrAttr;
	}

	public void setHeadTrAttr(String strHeadTrAttr) {
		this.strHeadTrAttr = strHeadTrAttr;
	}

	public String getHtml() {
		return strHtml;
	}

	public void setHtml(String strHtml) {
		this.strHtml = strHtml;
	}

	public String getTableAttr() {
		return strTableAttr;
	}

	public void setTableAttr(String strTableAttr) {
		this.strTableAttr = strTableAttr;
	}

	public boolean isBManageDelete() {
		return bManageDelete;
	}

	public void setManageDelete(boolean manageDelete) {
		this.bManageDelete = manageDelete;
	}

	public boolean isBManageUpdate() {
		return bManageUpdate;
	}

	public void setManageUpdate(boolean manageUpdate) {
		this.bManageUpdate = manageUpdate;
	}

	public HttpServletResponse getResponse() {
		return response;
	}
	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}
	protected int iStyle = 1;
	public int getStyle() {
		return iStyle;
	}
	public void setStyle(int iStyle) {
		this.iStyle = iStyle;
	}
	/**
	 * True collects output in the buffer, false writes through pageContext. GetHtml and PrintHtml
	 * set it before building.
	 */
	protected boolean bGeneralHtml = true;
	protected boolean editMenu = true;
	protected int iPageSize = 0;
	protected boolean enableStyle = true;
	public String getListSQL() {
		return strListSQL;
	}
	public void setListSQL(String strListSQL) {
		this.strListSQL = strListSQL;
	}
	public HttpServletRequest getRequest() {
		return request;
	}
	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}
	public String getConnstr() {
		return strConn;
	}
	public void setConnstr(String strConn) {
		this.strConn = strConn;
	}
	public String getLogConntr() {
		return strLogConn;
	}
	public void setLogConnstr(String strLogConn) {
		this.strLogConn = strLogConn;
	}
	public PageContext getPageContext() {
		return pageContext;
	}
	public void setPageContext(PageContext pageContext) {
		this.pageContext = pageContext;
	}
	
	
	/**
	 * Replaces any existing first picker, built with name "1" and the request; getDateSelect1 and
	 * buildSelectTr call this when the picker is still null.
	 */
	public DateSelect initDateSelect1() {
		this.dateSelect1 = new DateSelect("1");
		this.dateSelect1.SetDiff(this.request, "1",  0, 0, 0, 0, 15);
		return this.dateSelect1;
	}
	public DateSelect getDateSelect1() {
		if(this.dateSelect1 == null){
			this.initDateSelect1();
		}
		return dateSelect1;
	}
	public void setDateSelect1(DateSelect dateSelect1) {
		this.dateSelect1 = dateSelect1;
	}
	/**
	 * Same as the first picker but with name "2" and -15 as the last SetDiff argument instead of
	 * 15.
	 */
	public DateSelect initDateSelect2() {
		this.dateSelect2 = new DateSelect("2");
		this.dateSelect2.SetDiff(this.request, "2",  0, 0, 0, 0, -15);
		return this.dateSelect2;
	}
	public DateSelect getDateSelect2() {
		if(this.dateSelect2 == null){
			this.initDateSelect2();
		}
		return dateSelect2;
	}
	public void setDateSelect2(DateSelect dateSelect2) {
		this.dateSelect2 = dateSelect2;
	}
	public String getAfterInsert() {
		return strAfterInsert;
	}
	public void setAfterInsert(String strAfterInsert) {
		this.strAfterInsert = strAfterInsert;
	}
	/**
	 * Totals row is on by default; EnableSubTotal switches it.
	 */
	private boolean bSubTotal = true;
	public boolean isSubTotal() {
		return bSubTotal;
	}
	
	
	public void EnableSubTotal(boolean subTotal) {
		this.bSubTotal = subTotal;
	}
	/**
	 * Renders one data row. In the edit view the row is its own POST form, holding hidden copies
	 * of the values plus edit and delete buttons; its edit button posts waf_commit_update3, which
	 * makes the next Build show the edit form. Display cells are truncated, labelled, escaped and
	 * styled per GridField, and each value also feeds the CSV list and the column totals.
	 */
	protected void buildPreviewTr(StringBuffer strBuffer, int iLine, ArrayList<GridField> lstField, ResultSet resultSet) throws Exception{
		String view = Converter.str2Str(request.getParameter("waf_view"));
		
		// 保存当前url，编辑时填入referer_page
		String strReqURL = "";
		// The current URL, with the query string decoded from ISO8859-1 bytes as GBK, is stored as
		// referer_page so the edit form can carry the list address onward.
		strReqURL = request.getRequestURI();
		if(request.getQueryString() != null){
			strReqURL += "?" + new String(request.getQueryString().getBytes("ISO8859-1"), "GBK");
		}
		
		ResultSetMetaData	metaData = resultSet.getMetaData();
		int iColumnCount = metaData.getColumnCount();
		
		String strEditEvent = "";

		String strLineNumber = iLine + "";
		if(strLineNumber.length() == 1){
			strLineNumber = "0" + strLineNumber;
		}
		String strFormName = "frm_pre_edit_"+strLineNumber;
		if(bUpdateFunc || bDeleteFunc){
			strEditEvent = "ondblclick=OnEdit('"+strFormName+"')";
		}
		Output(strBuffer, "	<tr "+strCycTrAttr+" id='id_tr"+strLineNumber+"' onmouseover=OnTrMouseOver(this)  onmouseout=OnTrMouseOut(this) onclick=OnTrClick(this) "+strEditEvent+"> ");
		
		if( view.equalsIgnoreCase("edit")) {
			Output(strBuffer, "		<form action=\"?\" method=post name='"+strFormName+"' >  ");
			Output(strBuffer, "		<input type=hidden name=\"referer_page\" value=\""+attrEncode(strReqURL)+"\">  ");
			Output(strBuffer, "		<input type=hidden name=\"waf_module\" value=\""+attrEncode(request.getParameter("waf_module"))+"\">  ");
		}
		
		String strTdID = "";
		
		
		if(bSelectFunc) {
			strTdID = "id='id_read_td"+strLineNumber+"-1"+"'  ";
			Output(strBuffer, "		<td align=center id="+strTdID+" style=display:''></td>");
		}
		
		for(int i = 0; i < iColumnCount; i ++){
			boolean bShow = true;
			boolean bHiddenEdit = false;
			GridField field = null;
			
			String strTdIDName = "id_read_td"+strLineNumber+i;
			strTdID = "id='"+strTdIDName+"'";
			// A SQL NULL yields the text "null" for the CSV list and hidden inputs, while the
			// visible cell gets an empty display value.
			byte[] b = resultSet.getBytes(i+1);
			String strRet = "";
			String displayValue = "";
			if(b==null){
				strRet = "null";
				displayValue = "";
			}else{
				strRet = bin2str(b);
				displayValue = strRet;
			}
			
			String strEditName = "";
			String strDBFieldName = "";
			if(lstField!=null && i < lstField.size()){
				field = lstField.get(i);
				if(field.isShow() == false ) bShow = false;
				if(field.getEditType() == 4 ) bHiddenEdit = true;
				int iEditType = field.getEditType();
				// A listed column with preview disabled keeps an empty cell, unless it is a hidden
				// type-4 field, so the columns stay aligned.
				if( field.isPreviewFunc() == false ){
					if(iEditType != 4)
						Output(strBuffer, "		<td "+strTdID+"></td>");
					continue;
				}
			}
			if(field == null) field = new GridField("");
			
			if( field != null && field.getEditName().length() > 0 ){
				strEditName = field.getEditName();
				strDBFieldName = strEditName;
			}else{
				String strColumnName = metaData.getColumnName(i+1);
				strColumnName = strColumnName.replace("(", "_lk-");
				strColumnName = strColumnName.replace(")", "_rk-");
				
				strDBFieldName = metaData.getTableName(i+1) + "__" + strColumnName;
				
				strEditName = "waf_f_" + strDBFieldName;
			}
			
			// Value escaped for the hidden inputs: htmlEscape for HTML-enabled fields, otherwise
			// attrEncode.
			String escapeValue = attrEncode(strRet);
			if(field.isEnableHtml()){
				escapeValue = Converter.htmlEscape(strRet, false);
			}
			if( view.equalsIgnoreCase("edit")) {
				// Fields that take part in update or delete post their value twice, as the input
				// name and as old_<name>, along with their value type and format flags.
				if(field.isDeleteFunc()|| field.isUpdateFunc()){
					if(field.isEnableHtml()){
						Output(strBuffer, "			<input type=hidden name=\"waf_enable_html_"+strDBFieldName+"\" value=1>");
					}
					if(field.isEnableFormatJson()){
						Output(strBuffer, "			<input type=hidden name=\"waf_enable_format_json_"+strDBFieldName+"\" value=1>");
					}
					
					Output(strBuffer, "			<input type=hidden name=\"w_ft_"+strDBFieldName+"\" value=\""+field.getValueType()+"\">");
					Output(strBuffer, "			<input type=hidden name=\""+strEditName+"\" value=\""+escapeValue+"\">");
					Output(strBuffer, "			<input type=hidden name=\"old_"+strEditName+"\" value=\""+escapeValue+"\">");
				}
			}
			if(bShow && bHiddenEdit==false ){
				
				// The raw value joins the CSV list with the same quote rules as the titles.
				this.strValueList += "\""+strRet.replace("\"", "\"\"").replace("'", "\"" )+"\",";
				if( i == iColumnCount - 1 ){
					this.strValueList = this.strValueList;
				}
				String strRetLeft = "";
				try {
					// Values that parse as floats add to this column's total; text such as "abc"
					// or the NULL marker "null" throws and is skipped.
					fAryTotal[i] += Float.parseFloat(strRet);
				}catch (Exception ex){
				}
				// Placeholder tokens in the data, e.g. waf_row_edit, are replaced with display
				// labels before truncation.
				if(strRet!=null){
					strRet = strRet.replace("waf_detail", "详细信息");
					strRet = strRet.replace("waf_tousu", "投诉");
					strRet = strRet.replace("waf_row_update", "修改");
					strRet = strRet.replace("waf_row_delete", "删除");
					strRet = strRet.replace("waf_row_edit", "编辑");
					strRet = strRet.replace("waf_jianguan", "监管");
					
					// Left then right truncation, negative lengths disabling each. E.g. "abcdefgh"
					// with left 5 gives "abcde", then right 3 gives "cde".
					if(field != null && field.getTxtLeftLen() >= 0 && strRet.length() > field.getTxtLeftLen()){
						strRetLeft = strRet.substring(0, field.getTxtLeftLen());
						
						strRetLeft = strRetLeft + "";
					}else{
						strRetLeft = strRet;
					}
					if(field != null && field.getTxtRightLen() >= 0 && strRetLeft.length() > field.getTxtRightLen()){
						strRetLeft = strRetLeft.substring(strRetLeft.length() - field.getTxtRightLen(), strRetLeft.length());
					
					}
				}
				// An optional per-field callback transforms the shortened text before formatting
				// and escaping.
				if(field != null && field.getCallback() != null){
					strRetLeft = field.getCallback().fun(strRetLeft);
				}
				
				if(field.isEnableFormatJson()){
					strRetLeft = JsonUtil.format(strRetLeft);
				}
				if(field.isEnableHtml()){
					strRetLeft = Converter.htmlEscape(strRetLeft, false);
					strRetLeft = Converter.htmlView(strRetLeft);
				}
				
				String strTdAttr = this.strCycTdAttr;
				
				if(field != null && field.getTdAttr().length() > 0 ){
					strTdAttr = field.getTdAttr();
				}
				if(field.getSuffixText().length() > 0){
					int i1 = 0;
				}
				
				String fontLeft = "";
				String fontRight = "";
				// A font tag wraps the cell only when a colour or size is set, and both attributes
				// go into the same tag.
				if(field.getFontColor().length() > 0 || field.getFontSize().length() > 0){
					fontLeft = "<font ";
				}
				if(field.getFontColor().length() > 0){
					fontLeft += " color="+field.getFontColor()+" ";
				}
				if(field.getFontSize().length() > 0){
					fontLeft += " size="+field.getFontSize()+" ";
				}
				if(field.getFontColor().length() > 0 || field.getFontSize().length() > 0){
					fontLeft += ">";
					fontRight += "</font>";
				}
				// When the text was shortened and show-more-info is on, the full value goes into a
				// hidden textarea with id temp_<line><column>, shown on mouse move.
				if(field != null && field.isShowMoreInfo() == true && field.getEditType() != 2 && strRet.length() > 0){
					if(strRet.length() > strRetLeft.length()){
						Output(strBuffer, "		<td "+strTdID+"  "+strTdAttr+" onmousemove=\"showPreviewTxtMoreInfo('temp_"+strLineNumber+i+"')\">"+strRetLeft+"<textarea id='temp_"+strLineNumber+i+"' style='display:none'>"+strRet+"</textarea>"+"</td>");
					}else{
						
						String value = "";
						// In this branch a NULL column shows only the suffix text.
						if(b == null){
							value = field.getSuffixText();
						}else{
							value = strRetLeft+field.getSuffixText();
						}
						Output(strBuffer, "		<td "+strTdID+"  "+strTdAttr+" >"+fontLeft+value+fontRight+"</td>");
					}
				}else{
					Output(strBuffer, "		<td "+strTdID+"  "+strTdAttr+">"+fontLeft+strRetLeft+field.getSuffixText()+fontRight+"</td>");
					
				}
				
				// For select fields, a script replaces the cell text with the label of the option
				// whose value matches, taken from the search form's dropdown. It does so only when
				// the search row, and so frm_query, exists.
				if(field != null && field.getEditType() == 2){
					Output(strBuffer, "			<script language=javascript>");
					if(bSelectFunc){
						Output(strBuffer, "			"+strTdIDName+".innerText=getSelectText(frm_query."+strEditName+",'"+strRet+"')+'"+field.getSuffixText()+"';");
					}
					Output(strBuffer, "			</script>");
				}
				
			}
		}
		// Marks the end of this record in the CSV value list.
		this.strValueList += "@@@@@";
		
		String strTableName = SQLFormatter.parseTableName(this.strListSQL);
		if( view.equalsIgnoreCase("edit")){
			Output(strBuffer, "			<input type=hidden name=waf_tablename value=\""+strTableName+"\">");
		}
		// Update and delete buttons submit this row's form; deletion asks for confirmation first.
		if( view.equalsIgnoreCase("edit")) {
			if(bUpdateFunc)
				Output(strBuffer, "		<td align=center id=id"+strLineNumber+"_updatecommit style=display:''><input type=submit name=waf_commit_update3 value=编辑></td>");
			if(bDeleteFunc)
				Output(strBuffer, "		<td align=center id=id"+strLineNumber+"_deletecommit style=display:''><input type=submit name=waf_commit_delete value=删除 onClick=\"if(!confirm('确认提交删除请求吗？')) { return false;}\"></td>");
		}
		if( view.equalsIgnoreCase("edit")) {
			Output(strBuffer, "			</form> ");
		}
		Output(strBuffer, "	</tr> ");
	}
	private String message = "";
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	private String tableName = "";
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public DateSelect getDateSelect3() {
		return dateSelect3;
	}
	public void setDateSelect3(DateSelect dateSelect3) {
		this.dateSelect3 = dateSelect3;
	}
	public DateSelect initDateSelect3() {
		this.dateSelect3 = new DateSelect("3");
		this.dateSelect3.SetDiff(this.request, "3",  0, 0, 0, 0, -15);
		return this.dateSelect3;
	}
	public String getDateinterPreTitle() {
		if(dateinterPreTitle == null) dateinterPreTitle = "";
		return dateinterPreTitle;
	}
	public void setDateinterPreTitle(String dateinterPreTitle) {
		this.dateinterPreTitle = dateinterPreTitle;
	}
	public String getDateinterSuffTitle() {
		if(dateinterSuffTitle == null) dateinterSuffTitle = "";
		return dateinterSuffTitle;
	}
	public void setDateinterSuffTitle(String dateinterSuffTitle) {
		this.dateinterSuffTitle = dateinterSuffTitle;
	}
	public String getDateSelect3PreTitle() {
		if(dateSelect3PreTitle == null) dateSelect3PreTitle = "";
		return dateSelect3PreTitle;
	}
	public void setDateSelect3PreTitle(String dateSelect3PreTitle) {
		this.dateSelect3PreTitle = dateSelect3PreTitle;
	}
	public String getDateSelect3SuffTitle() {
		if(dateSelect3SuffTitle == null) dateSelect3SuffTitle = "";
		return dateSelect3SuffTitle;
	}
	public void setDateSelect3SuffTitle(String dateSelect3SuffTitle) {
		this.dateSelect3SuffTitle = dateSelect3SuffTitle;
	}
}
