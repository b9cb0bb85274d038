/*
 * Extends DataGrid with paging. It appends a "limit offset,count" clause to the list SQL and
 * prints page-navigation links and counts below the grid. BuildPageMenu reads page, pagesize and
 * totalrows from the stored query string and may run the count SQL through WebDB; it keeps the
 * resulting links in strPageStr. PrintHtml and GetHtml store the query string, connection name and
 * count SQL, call BuildPageMenu, and then delegate rendering to DataGrid with the limited SQL.
 * That order matters, because the offset depends on the page values BuildPageMenu sets. getToolbar
 * replaces the inherited toolbar with list, create and edit links keyed on waf_module and
 * waf_view.
 */
package waf.web.control;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import waf.convert.Converter;
import waf.web.bean.BaseBean;
import waf.web.db.WebDB;
import waf.web.dispatch.Dispatcher;

/**
 * 带有分页功能的表格
 *
 */
public class DataGridPage extends DataGrid {
    /**
     * The paging state is shared by BuildPageMenu and the render methods, and iCurrPage is
     * 1-based. iTotalRowCount comes either from the count SQL or from a totalrows pair carried in
     * the page links.
     */
    protected int iTotalRowCount = 0;
    protected int iCurrPage = 1;
    /**
     * The page, pagesize and totalrows pairs in this string drive BuildPageMenu. Every other pair
     * is copied into each page link.
     */
    protected String strQueryString = "";
    protected String strPageStr = "";
    protected String strCountSQL = "";
    protected boolean buildPageMenu = true;
    /**
     * When false, no count query runs and no totals are shown. The navigation is reduced to three
     * links.
     */
    protected boolean supportTotalRows = true;
    public static void main(String[] args) {
    }
    public boolean isEnableTotalRows() {
        return supportTotalRows;
    }
    /**
     * @param supportTotalRows
     * 如果值为false，则不统计总行数
     */
    public void enableTotalRows(boolean supportTotalRows) {
        this.supportTotalRows = supportTotalRows;
    }
    public boolean isBuildPageMenu() {
        return buildPageMenu;
    }
    /**
     * @param pageMenu 
     * 如果值为false，则不生成分页按钮
     */
    public void setBuildPageMenu(boolean pageMenu) {
        // When off, both BuildPageMenu and getToolbar return at once, so neither navigation nor
        // toolbar is produced.
        this.buildPageMenu = pageMenu;
    }
    public DataGridPage(String strConn) {
        // The connection name set here is replaced by the one passed to PrintHtml or GetHtml.
        this.strConn = strConn;
    }
    
    public DataGridPage() {
        
    }

    public DataGridPage(String strTableAttr, String strHeadTrAttr,
            String strHeadTdAttr, String strCycTrAttr, String strCycTdAttr,
            boolean bManage) {
        super(strTableAttr, strHeadTrAttr, strHeadTdAttr, strCycTrAttr,
                strCycTdAttr, bManage);
    }

    public void PrintHtml(BaseBean beanBase, ArrayList<GridField> lstField, String strConn, String strCountSQL, String strListSQL,
            String strQueryString) {
        PrintHtml(beanBase, lstField, strConn, strCountSQL, strListSQL,
                strQueryString,true);
    }
    
    /**
     * @param beanBase 用于处理新增、编辑、删除的javabean，可以为null
     * @param lstField 字段
     * @param strConn 数据库连接名
     * @param strCountSQL 统计记录数的SQL
     * @param strListSQL 列表的SQL语句
     * @param strQueryString retrieve参数
     * @param autoLimit 是否自动给strListSQL添加limit
     */
    public void PrintHtml(BaseBean beanBase, ArrayList<GridField> lstField, String strConn, String strCountSQL, String strListSQL,
            String strQueryString,boolean autoLimit) {
    	
    	try {
    		// Flushes the JSP writer before anything else is written. A failure is only printed,
    		// and rendering continues.
    		this.pageContext.getOut().flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

        // A null bean is skipped, so a read-only grid can be printed without one.
        if(beanBase != null)beanBase.setDataGrid(this);
        try {
            // A null query string keeps the current one, which SetPageInfo or an earlier call may
            // have set.
            if(strQueryString != null ) this.strQueryString = strQueryString;
            this.strConn = strConn;
            this.strCountSQL=strCountSQL;
            // Must run before the offset is computed. It sets iCurrPage and iPageSize from the
            // query string and may reset the page to 1 after counting.
            BuildPageMenu();
            
            // Only the relative paths waf/style<style>.jsp and waf/div.jsp reach
            // dispatcher.include.
            if (enableStyle) {
                Dispatcher dispatcher = new Dispatcher(request, response);
                String strVirDir = request.getContextPath();
                String strStyle = strVirDir+"/waf/style"+getStyle()+".jsp";//引入风格文件,如果没有风格文件,可以设置false,不加载.
                strStyle = "waf/style"+getStyle()+".jsp";
                String strDiv = strVirDir+"/waf/div.jsp";
                strDiv = "waf/div.jsp";
                dispatcher.include(strStyle);
                dispatcher.include(strDiv);
            }
            // An empty list SQL prints neither grid nor navigation, only the message.
            if(strListSQL.length() > 0 ) {
                // The offset comes from the 1-based page. Page 3 with a page size of 20 starts at
                // row 40, so the SQL gets " limit 40,20" unless autoLimit is false.
                int iStartRow = (this.iCurrPage - 1) * this.iPageSize;
                String strCurrListSQL = strListSQL;
                if(autoLimit){
                	strCurrListSQL = strCurrListSQL + " limit " + iStartRow + "," + this.iPageSize ;
                }

                super.PrintHtml(lstField, strConn, strCurrListSQL);
                println("<br>");
                // Navigation is printed only for the list and edit views, and an empty waf_view
                // counts as list.
                String view = Converter.str2Str(request.getParameter("waf_view"));
                if(view.length() == 0) view = "list";
                println("<center>");
                if(view.equalsIgnoreCase("list") || view.equalsIgnoreCase("edit")){
                	println(this.strPageStr);
                }
                println("</center>");
            }
            println(this.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public String GetHtml(BaseBean beanBase, ArrayList<GridField> lstField, String strConn, String strCountSQL, String strListSQL,
            String strQueryString) {
        // Unlike PrintHtml, this runs outside the try, so beanBase must not be null. This variant
        // always appends the limit and applies no style pages or view check.
        beanBase.setDataGrid(this);

        try {
            if(strQueryString != null ) this.strQueryString = strQueryString;
            this.strConn = strConn;
            this.strCountSQL=strCountSQL;
            BuildPageMenu();
            int iStartRow = (this.iCurrPage - 1) * this.iPageSize;
            String strCurrListSQL = strListSQL + " limit " + iStartRow + "," + this.iPageSize ;
            super.GetHtml(lstField, strConn, strCurrListSQL);
            // strHtml holds what DataGrid.GetHtml produced. The navigation is appended after a
            // line break.
            strHtml += "<BR>" + this.strPageStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strHtml;

    }

    public String GetHtml(String[] strColumnNameArray, String strConn, String strCountSQL, String strListSQL,
    String strQueryString) {
        try {
            if(strQueryString != null ) this.strQueryString = strQueryString;
            this.strConn = strConn;
            this.strCountSQL=strCountSQL;

            BuildPageMenu();
            int iStartRow = (this.iCurrPage - 1) * this.iPageSize;
            String strCurrListSQL = strListSQL + " limit " + iStartRow + "," + this.iPageSize ;
            // Renders from plain column names and takes no bean, so there is no null requirement
            // here.
            super.GetHtml(strColumnNameArray, strConn, strCurrListSQL);
            strHtml += "<BR>" + this.strPageStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strHtml;

    }

    public void SetPageInfo() {
        // Reads the raw request query string and parses it with the same rules as BuildPageMenu's
        // parsing pass. It also leaves strQueryString set for a later BuildPageMenu.
        strQueryString = request.getQueryString();

        if (strQueryString == null) strQueryString = "";
        String[] strArray1 = strQueryString.split("&");
        for (int i = 0; i < strArray1.length; i++) {
            String str = strArray1[i];
            String[] strArray2 = str.split("=");
            // A pair like "page=" splits into a single element and is ignored here, so the
            // previous value stays.
            if (strArray2.length > 1) {
                if (strArray2[0].equalsIgnoreCase("page")) {
                    if (strArray2[1].length() > 0) {
                        iCurrPage = Converter.str2Int(strArray2[1], 1);
                    } else {
                        iCurrPage = 1;
                    }
                }
                if (strArray2[0].equalsIgnoreCase("pagesize")) {
                    if (strArray2[1].length() > 0) {
                        iPageSize = Converter.str2Int(strArray2[1], 20);
                    } else {
                        iPageSize = 20;
                    }
                }
                if (strArray2[0].equalsIgnoreCase("totalrows")) {
                    if (strArray2[1].length() > 0) {
                        iTotalRowCount = Converter.str2Int(strArray2[1], iTotalRowCount);
                    }
                }

            }
        }

    }
    public void BuildPageMenu() {
    	
    	// With menus off nothing is parsed. iCurrPage and iPageSize keep their earlier values, and
    	// strPageStr stays as it was.
    	if(!isBuildPageMenu()){
    		return;
    	}

        String strParam = "";
        String strFirstPage = "";
        String strFrontPage = "";
        String strNextPage = "";
        String strLastPage = "";
        // Page links carry totalrows, so once the first request has counted, later pages reuse
        // that number instead of querying again.
        if (isEnableTotalRows() && strQueryString.indexOf("totalrows=") == -1 && strCountSQL.length() > 0) {
            // 如果查询条件中不包含totalrows字句 ，而且
            // 传了统计SQL进来，就执行SQL查询总记录数
            iCurrPage = 1; // 跳转到第一页

            // The parsing loop below still overrides the reset to page 1 when the query string
            // carries a page pair.
            String strTotalRowCount = null;
            WebDB webDB = new WebDB(response);
            try {

                webDB.Connect(strConn);
                String[] strRet = webDB.GetRowData(strCountSQL);
                // Only the first column is used. If no row comes back, parseInt(null) throws and
                // iTotalRowCount keeps its previous value.
                if (strRet != null && strRet.length > 0) strTotalRowCount = strRet[0];
                iTotalRowCount = Integer.parseInt(strTotalRowCount);
            } catch (Exception e) {
                // The error message is written into the response body rather than rethrown. The
                // connection is closed in finally either way.
                try {
                    if(getResponse() != null){
                        getResponse().getWriter().print(e.getMessage());
                    }
                } catch (IOException e1) {
                }
            } finally {
                webDB.Close();
            }

        }

        String[] strArray1 = strQueryString.split("&");
        int iTotalPageCount = 0;
        for (int i = 0; i < strArray1.length; i++) {
            String str = strArray1[i];
            String[] strArray2 = str.split("=");
            if (strArray2.length > 1) {
                if (strArray2[0].equalsIgnoreCase("page")) {
                    if (strArray2[1].length() > 0) {
                        iCurrPage = Converter.str2Int(strArray2[1], 1);
                    } else {
                        iCurrPage = 1;
                    }
                }
                if (strArray2[0].equalsIgnoreCase("pagesize")) {
                    if (strArray2[1].length() > 0) {
                        iPageSize = Converter.str2Int(strArray2[1], 20);
                    } else {
                        iPageSize = 20;
                    }
                }
                if (strArray2[0].equalsIgnoreCase("totalrows")) {
                    if (strArray2[1].length() > 0) {
                        iTotalRowCount = Converter.str2Int(strArray2[1], iTotalRowCount);
                    }
                }

            }
        }
        // A zero page size is replaced before dividing. The page count then rounds up: 45 rows at
        // 20 per page give 3 pages, 40 give 2, and 0 give 0.
        if (iPageSize == 0) iPageSize = 20;
        if (iTotalRowCount % iPageSize != 0) iTotalPageCount = (iTotalRowCount / iPageSize) + 1;
        else iTotalPageCount = iTotalRowCount / iPageSize;
        // This pass splits the query into the page pair, which seeds the four page targets, and
        // every other pair, which is gathered into strParam with a leading "&". For example,
        // "a=1&page=2" with 20 per page and 45 rows gives a first-link target of
        // "page=1&a=1&pagesize=20&totalrows=45".
        for (int i = 0; i < strArray1.length; i++) {
            String str = strArray1[i];
            String[] strArray2 = str.split("=");
            if (strArray2.length >= 1) {
                if (strArray2[0].equalsIgnoreCase("page")) {
                    strFirstPage += "page=1";
                    strFrontPage += "page=" + (iCurrPage - 1);
                    strNextPage += "page=" + (iCurrPage + 1);
                    strLastPage += "page=" + iTotalPageCount;

                } else {
                    strParam += "&" + str;
                }

            }
        }

        // pagesize and totalrows are added only when absent. The next page therefore keeps its
        // size and skips the count query.
        if (strParam.indexOf("pagesize") == -1) strParam += "&pagesize=" + iPageSize;
        if (strParam.indexOf("totalrows") == -1) strParam += "&totalrows=" + iTotalRowCount;
        // If the query had no page pair, the targets are built from the current page instead.
        if (strFirstPage.indexOf("page=") == -1) strFirstPage = "page=1" + strFirstPage;
        if (strLastPage.indexOf("page=") == -1) strLastPage = "page=" + iTotalPageCount;
        if (strFrontPage.indexOf("page=") == -1) strFrontPage = "page=" + (this.iCurrPage - 1);
        if (strNextPage.indexOf("page=") == -1) strNextPage = "page=" + (this.iCurrPage + 1);

        // Each target is escaped for the href, so "&" between pairs becomes "&amp;".
        strFirstPage = "<a href=\"?" + escapeAttr(strFirstPage + strParam) + "\">[\u7b2c\u4e00\u9875]</a>";
        strLastPage = "<a href=\"?" + escapeAttr(strLastPage + strParam) + "\">[\u672b\u4e00\u9875]</a>";
        strFrontPage = "<a href=\"?" + escapeAttr(strFrontPage + strParam) + "\">[\u4e0a\u4e00\u9875]</a>";
        strNextPage = "<a href=\"?" + escapeAttr(strNextPage + strParam) + "\">[\u4e0b\u4e00\u9875]</a>";
        // Above 1000 pages the last-page link is replaced by an empty string.
        if(iTotalPageCount > 1000)strLastPage = "";


        // Each matching case overwrites strPageStr. Where a first/previous or next/last target
        // would fall outside 1 to the page count, fixed unlinked labels replace those links. A
        // page beyond the page count matches no case and keeps the earlier strPageStr.
        if (iCurrPage == 1 && iTotalPageCount <= 1){
        	this.strPageStr = "[\u7b2c\u4e00\u9875] [\u4e0a\u4e00\u9875] [\u4e0b\u4e00\u9875] [\u672b\u4e00\u9875]";
        }
        if (iCurrPage == 1 && iTotalPageCount > 1) {
        	this.strPageStr = "[\u7b2c\u4e00\u9875] [\u4e0a\u4e00\u9875] " + strNextPage + " " + strLastPage;
        }
        if (iCurrPage > 1 && iCurrPage < iTotalPageCount) {
        	this.strPageStr = strFirstPage + " " + strFrontPage + " " + strNextPage + " " + strLastPage;
        }
        if (iCurrPage == iTotalPageCount && iTotalPageCount > 1) {
        	this.strPageStr = strFirstPage + " " + strFrontPage + " [\u4e0b\u4e00\u9875] [\u672b\u4e00\u9875]";
        }

        // Without count SQL, or with counting off, this overrides the cases above with three links
        // that are linked even on page 1.
        if (strCountSQL.length() == 0 || !isEnableTotalRows()) {
        	this.strPageStr = strFirstPage + " " + strFrontPage + " " + strNextPage;
        }

        // Removes the pair for the current count from the stored query string, but the "&" before
        // it remains: "a=1&totalrows=45" becomes "a=1&".
        strQueryString = strQueryString.replace("totalrows=" + iTotalRowCount, "");

        // The current page number is always appended. Page and row totals follow only when
        // counting is on.
        strPageStr += "\t\t\u7b2c " + iCurrPage + " \u9875";

        if (isEnableTotalRows() && strCountSQL.length() > 0) strPageStr += ",<font color=green>\u5f53\u524d\u67e5\u8be2\u6761\u4ef6\u4e0b</font> \u5171 " + iTotalPageCount
                + " \u9875, \u5171 " + iTotalRowCount + " \u6761  ";
        String strReqURL = "";
        strReqURL = request.getRequestURI();
        strReqURL += "?";
        if(request.getQueryString() != null){
	        try {
	            strReqURL += new String(request.getQueryString().getBytes("ISO8859-1"), "GBK");
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }
        }
        strReqURL = strReqURL.replace("&editmode=0", "");
        strReqURL = strReqURL.replace("&editmode=1", "");
        strReqURL = strReqURL.replace("editmode=0", "");
        strReqURL = strReqURL.replace("editmode=1", "");

        String strEditMode = request.getParameter("editmode");
        if (strEditMode == null || strEditMode.length() == 0) {
            strEditMode = "0"; //默认为0
        }
        String strAccount = "";
        if(pageContext.getSession() != null && pageContext.getSession().getAttribute("corpcode")!=null ){
            strAccount = (String)pageContext.getSession().getAttribute("corpcode");
        }
 
        if (editMenu && strEditMode.equalsIgnoreCase("1")) { 

        } else {

        }

    }
    @Override
    protected String getToolbar(){
        // Returns an empty toolbar when page menus are off, so the export toolbar is dropped too.
        if(!isBuildPageMenu()){
        	return "";
        }
        String strReqURL = "";
        strReqURL = request.getRequestURI();
        strReqURL += "?";
        if(request.getQueryString() != null){
	        try {
	            strReqURL += new String(request.getQueryString().getBytes("ISO8859-1"), "GBK");
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }
        }
        String ret = "";

        // A missing waf_module becomes the text "null" through String.valueOf before escaping.
        String module = escapeAttr(String.valueOf(request.getParameter("waf_module")));
        ret += "&nbsp;&nbsp;<a href=\"?waf_view=list&amp;waf_module=" + module + "\">\u5217\u8868</a> ";
        // The create and edit links appear only while the URL does not already show the create
        // view.
        if(strReqURL.indexOf("waf_view=create") <=0 ){
            if(bInsertFunc) ret += "&nbsp;&nbsp;<a href=\"?waf_view=create&amp;waf_module=" + module + "\">\u521b\u5efa</a>";
            if(bUpdateFunc || bDeleteFunc){
                // Without a waf_view pair, the edit view is appended to the current URL. Otherwise
                // a create or list view is rewritten to edit, keeping the other parameters.
                if(strReqURL.indexOf("waf_view=") < 0 ){
                	ret += "&nbsp;&nbsp;<a href=\"" + escapeAttr(strReqURL + "&waf_view=edit") + "\">\u7f16\u8f91</a>";
                }
                else{
                	ret += "&nbsp;&nbsp;<a href=\"" + escapeAttr(strReqURL.replace("waf_view=create", "waf_view=edit").replace("waf_view=list", "waf_view=edit")) + "\">\u7f16\u8f91</a>";
                }
            }
        }
        ret += this.getExportToolbar();
        return ret;
    }

    /**
     * Escapes the five HTML-special characters so a value can sit inside a double-quoted
     * attribute, and a null gives an empty string. For example, a=1&b="x" becomes
     * a=1&amp;b=&quot;x&quot;.
     */
    private static String escapeAttr(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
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
	 * @return the iCurrPage
	 */
	public int getCurrPage() {
		return iCurrPage;
	}

	/**
	 * @param iCurrPage the iCurrPage to set
	 */
	public void setCurrPage(int iCurrPage) {
		// A page set here is overwritten by BuildPageMenu when the query string carries a page
		// pair.
		this.iCurrPage = iCurrPage;
	}

}
