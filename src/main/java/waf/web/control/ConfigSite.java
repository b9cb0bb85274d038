/*
 * Carries the site-wide settings read from the waf_conf table of a named schema: login page and
 * title, default pages before and after login, site name, class package and project module name.
 * getConfig runs three getRowData queries on one Database wrapper over the caller's connection.
 * The first reads the five page and name columns, then one query each reads class_package and
 * project_module_name. None of the queries has a WHERE clause, so the values come from the row
 * getRowData returns for the whole table.
 */
package waf.web.control;

import java.sql.Connection;
import java.util.HashMap;

import waf.db.Database;

public class ConfigSite {
    /**
     * Every field starts as an empty string. getConfig overwrites them with HashMap.get results,
     * which are null for any column absent from the returned row.
     */
    private String loginPage = "";
    private String loginPageTitle = "";
    private String defaultPageBeforeLogin = "";
    private String defaultPageAfterLogin = "";
    private String siteName = "";
    private String classPackage = "";
    private String projectModuleName = "";
    
    public String getClassPackage() {
        return classPackage;
    }
    public void setClassPackage(String classPackage) {
        this.classPackage = classPackage;
    }
    public String getLoginPage() {
        return loginPage;
    }
    public void setLoginPage(String loginPage) {
        this.loginPage = loginPage;
    }
    public String getLoginPageTitle() {
        return loginPageTitle;
    }
    public void setLoginPageTitle(String loginPageTitle) {
        this.loginPageTitle = loginPageTitle;
    }
    public String getDefaultPageBeforeLogin() {
        return defaultPageBeforeLogin;
    }
    public void setDefaultPageBeforeLogin(String defaultPageBeforeLogin) {
        this.defaultPageBeforeLogin = defaultPageBeforeLogin;
    }
    public String getDefaultPageAfterLogin() {
        return defaultPageAfterLogin;
    }
    public void setDefaultPageAfterLogin(String defaultPageAfterLogin) {
        this.defaultPageAfterLogin = defaultPageAfterLogin;
    }
    public String getSiteName() {
        return siteName;
    }
    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }
    public static ConfigSite getConfig(Connection conn,String dbName) {
        String sql = "select login_page,login_page_title,default_page_before_login,default_page_after_login," +
                "site_name from "+dbName+".waf_conf ";
        ConfigSite config = new ConfigSite();

        Database db = new Database(conn);
        HashMap<String,String> row = db.getRowData(sql);
        config.setLoginPage(row.get("login_page"));
        config.setLoginPageTitle(row.get("login_page_title"));
        config.setDefaultPageBeforeLogin(row.get("default_page_before_login"));
        config.setDefaultPageAfterLogin(row.get("default_page_after_login"));
        config.setSiteName(row.get("site_name"));
        
        // Reassigning row drops the first map. Its five values must therefore be copied into
        // config before this query runs.
        sql = "select class_package from "+dbName+".waf_conf ";
        row = db.getRowData(sql);
        config.setClassPackage(row.get("class_package"));
        
        sql = "select project_module_name from "+dbName+".waf_conf ";
        row = db.getRowData(sql);
        // This is the last query, so projectModuleName is always set from it when the instance
        // comes from getConfig.
        config.setProjectModuleName(row.get("project_module_name"));

        return config;
    }
    public String getProjectModuleName() {
        return projectModuleName;
    }
    public void setProjectModuleName(String projectModuleName) {
        this.projectModuleName = projectModuleName;
    }

}
