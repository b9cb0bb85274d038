/*
 * Holds one displayed row of the waf_module table in a given schema: code, name, page title and a
 * split flag. It loads such rows through waf.db.Database over a connection the caller supplies.
 * getConfig fetches one module by its code. getModuleList fetches every row with display=1, sorted
 * by the orders column.
 */
package waf.web.control;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import waf.db.Database;

public class ConfigModule {
    private String code = "";
    private String name = "";
    private String pageTitle = "";
    private boolean withSplit = false;
    public ConfigModule() {

    }
    public boolean isWithSplit() {
        return withSplit;
    }
    public void setWithSplit(boolean withSplit) {
        this.withSplit = withSplit;
    }
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getPageTitle() {
        return pageTitle;
    }
    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }
    public static ConfigModule getConfig(Connection conn,String dbName, String code) {

        // 转义引号和反斜杠，防止SQL注入
        String safeCode = code == null ? null : code.replace("\\", "\\\\").replace("'", "''");
        String sql;
        // The schema name is prefixed to the table as given. Only code is escaped before it is
        // quoted into the condition.
        sql = "select code,name,page_title from "+dbName+".waf_module where 1=1 and display=1 " +
                "and code='"+safeCode+"'";
        ConfigModule config = new ConfigModule();

        Database db = new Database(conn);
        HashMap<String,String> row = db.getRowData(sql);
        // Only code, name and page title are copied here. with_split is not selected, so withSplit
        // keeps its false default.
        config.setCode(row.get("code"));
        config.setName(row.get("name"));
        config.setPageTitle(row.get("page_title"));

        return config;
    }
    public static List<ConfigModule> getModuleList(Connection conn, String dbName) {
        String sql;
        sql = "select code,name,page_title,with_split from "+dbName+".waf_module where 1=1 and display=1 " +
                "order by orders ";
        // Rows are added in query order, so callers receive modules already sorted by orders.
        List<ConfigModule> ret = new ArrayList<ConfigModule>();

        Database db = new Database(conn);
        ArrayList<HashMap<String,String>> rows = db.getRSData(sql);
        for(HashMap<String,String> row : rows) {
            ConfigModule module = new ConfigModule();
            module.setCode(row.get("code"));
            module.setName(row.get("name"));
            module.setPageTitle(row.get("page_title"));
            // Only the text "1" counts as split. A null, "0" or any other value leaves withSplit
            // false.
            if(row.get("with_split")!=null && row.get("with_split").equalsIgnoreCase("1")){
                module.setWithSplit(true);
            } else {
                module.setWithSplit(false);
            }
            ret.add(module);
        }
        return ret;
    }

}
