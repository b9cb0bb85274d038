/*
 * Renders one HTML checkbox, preceded by its display text, and writes it to the JSP page output.
 * The checked state can be set directly or taken from a request parameter, with a supplied default
 * as fallback. getHtml builds the markup from the stored state, and printHtml writes it through
 * the page context given to the constructor.
 */
package waf.web.control;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

public class CheckBox {
    private String strName = "";
    private String strDisplay = "";
    private boolean bChecked = false;
    private String strHtml = "";
    private String strAttr = "";

    protected PageContext pageContext = null;
    public static void main(String[] args) {
        
    }
    public CheckBox(String strName, String strDisplay,PageContext pageContext ) {
        this.strName = strName;
        this.strDisplay = strDisplay;
        this.pageContext = pageContext;
    }
    public String getHtml() {
        String strChecked = "";
        if (bChecked) {
            strChecked = "checked";
        }
        else {
            strChecked = "";
        }
        // strAttr goes in as raw attribute text. For example, display "Agree", name "ok", checked
        // and an empty attr give "Agree<input type=checkbox  name=ok checked >".
        strHtml = strDisplay + "<input type=checkbox " + strAttr + " name=" + strName + " " + strChecked + " >";
        return strHtml;
    }

    public void printHtml() {
        strHtml = this.getHtml();
        this.println(strHtml);
    }

    public void setDefault(HttpServletRequest request, boolean bChecked) {
        if(request != null && request.getParameter(strName) != null) {
            // A checked box with no value attribute is submitted as "on". Any other value for this
            // name, compared case-insensitively, leaves the box unchecked.
            if (request.getParameter(strName).equalsIgnoreCase("on")) {
                this.bChecked = true;
            }
            else {
                this.bChecked = false;
            }
        }
        else {
            // 请求中没有该参数时使用传入的默认值
            this.bChecked = bChecked;
        }
    }

    public boolean isChecked() {
        return bChecked;
    }
    public void setChecked(boolean checked) {
        bChecked = checked;
    }
    public void println(String strLine) {
        try {
            // An IOException from the JSP writer is printed and swallowed, so callers get no
            // failure signal.
            this.pageContext.getOut().println( strLine );
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public String getAttr() {
        return strAttr;
    }
    public void setAttr(String strAttr) {
        this.strAttr = strAttr;
    }

}
